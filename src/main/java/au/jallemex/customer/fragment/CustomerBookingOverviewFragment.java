/*
 * Builds the last review page of the customer booking flow and sends the finished booking to the
 * server. newInstance reads settings from the CUSTOMER_SETTING preferences into fields before any
 * view exists. onViewCreated, and later refresh, then draw each section from the shared static
 * booking in CustomerUtils (newBooking and newBookingServicesList): schedule, addresses,
 * instructions, contacts, properties, services, prices and the payment card. The section setters
 * run in a fixed order because setPrice totals the list that setServices assigns, and the
 * surcharge reads the deposit that setPrice computes. Promo checks, surcharge lookups and
 * submissions run on plain threads and post view changes back through runOnUiThread.
 * prepareBookingObject with sendObjectToServer creates or updates a booking, while
 * saveBookingDataByCustomer confirms an existing estimate and may open a payment page.
 */
package au.jallemex.customer.fragment;

import static au.jallemex.app.Utils.MsgWrapper.MsgServerErrors;
import static au.jallemex.app.Utils.MsgWrapper.MsgshowErrorDialog;
import static au.jallemex.app.Utils.MsgWrapper.dismissRingProgress;
import static au.jallemex.app.Utils.MsgWrapper.showRingProgress;
import static au.jallemex.customer.activity.MakeBookingActivity.bokNo;
import static au.jallemex.customer.activity.MakeBookingActivity.booking_id;
import static au.jallemex.customer.activity.MakeBookingActivity.onCompleteBooking;
import static au.jallemex.customer.utils.CustomerSharedPreferenceConstant.getSharedPreferencePromoCode;
import static au.jallemex.customer.utils.CustomerSharedPreferenceConstant.setSharedPreferenceCustomerFirstTimeOffer;
import static au.jallemex.customer.utils.CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode;
import static au.jallemex.customer.utils.CustomerUtils.fixRequestObjects;
import static au.jallemex.customer.utils.CustomerUtils.fixViewMobilePhoneNumberString;
import static au.jallemex.customer.utils.CustomerUtils.fromHtml;
import static au.jallemex.customer.utils.CustomerUtils.getUDID;
import static au.jallemex.customer.utils.CustomerUtils.newBooking;
import static au.jallemex.customer.utils.CustomerUtils.newBookingServicesList;
import static au.jallemex.customer.utils.CustomerUtils.sdfDateToSend;
import static au.jallemex.customer.utils.CustomerUtils.setHardwareAcceleratedON;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.adapter.bookingdetails.CustomerBookingPropertiesAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CompanySurchargeSetting;
import au.jallemex.app.api.respone.SurchargeValues;
import au.jallemex.app.api.respone.customer.CheckReferralCodeValidityResponse;
import au.jallemex.app.api.respone.customer.CustomerAddBillingInfoDataResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.BookingSelectedProperties;
import au.jallemex.app.db.table.ContractorAttribute;
import au.jallemex.app.db.table.ContractorAttributeListValue;
import au.jallemex.app.db.table.ServicesTaxRate;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.activity.NotTodayBookingDetailsActivity;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceWebViewActivity;
import au.jallemex.customer.adapter.BookingOverviewServiceAdapter;
import au.jallemex.customer.adapter.InstructionsImagesAdapter;
import au.jallemex.customer.dialog.RepeatedBookingsStartEndDatesConfirmation;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerBookingOverviewFragment extends Fragment implements IOnNextClickListener {
    /**
     * Built in setData from the stored pattern strings. setAvailability formats the start date
     * with the first formatter and both start and end times with the second, so both must be
     * non-null before the view is drawn.
     */
    private SimpleDateFormat sdfDateFormat, sdfTimeFormat;
    /**
     * After setServices runs, this field refers to the shared newBookingServicesList itself, not a
     * copy. setPrice and checkIsFreeService therefore total exactly the services the adapter
     * shows, and any change made elsewhere to that list shows up on the next setPrice.
     */
    ArrayList<NewBookingServices> mDataSet = new ArrayList<NewBookingServices>();

    /**
     * Filled from preferences, or from newBooking when the stored value is null or empty. It is
     * sent with the surcharge lookup and with update-mode submissions.
     */
    String access_token;
    /**
     * Taken from preferences, or from newBooking when the stored id is 0. It is used by the
     * surcharge lookup and sent as customer_id when an existing booking is updated.
     */
    int customer_id;
    TextView tv_availability_edit, tv_address_edit, tv_instructions_edit,tv_contact_edit, tv_payments_edit, tv_primary_contacts, tv_s_contacts, tv_ss_contacts, tv_card_num, tv_estimate_total, tv_payment_surcharge, tv_payment_surcharge_value, tv_gst, tv_gst_label,
            tv_note, tv_promo, tv_promo_label, tv_sub_total, tv_total_discount_label, tv_total_discount, tv_deposit_required, tv_deposit_required_value,
            tv_payment_required_value, tv_yes_parking, tv_no_parking, tv_edit_service, tv_instructions_selected,tv_properities_edit, tv_package_number_bookings_value_in_price,
            tv_package_total_title, tv_package_total, tv_first_booking_date_title, tv_number_of_bookings_title, tv_package_number_booking_value, tv_view_schedule_date, tv_total_title ,tv_date_time_selected, tv_address_selected;
    AppCompatEditText ed_promo_code;
    RecyclerView rv_services, rl_instructions_image,rv_properities;
    ViewGroup rl_package_details,rl_payments , rl_properities, rl_sub_total, rl_deposit_required, rl_payment_required,rl_payment_surcharge, rl_price_details, rl_free_parking;
    TextInputLayout til_promo_code;
    /**
     * Set to true while a submission is in progress. It returns to false when the worker thread
     * finishes or when building the JSON booking fails.
     */
    public boolean isConfirm = false;
    ProgressBar pb_confirm, pb_promo_code,pb_properities_edit;
    View viewLayout;
    private String currency_symbol;
    /**
     * Set true by a successful promo check or when an existing booking is opened for editing, and
     * false by any edit of the promo field, an error response or an exception. Both submit methods refuse to run while the
     * promo field holds text and this flag is false. An unauthorised or empty check response
     * leaves it unchanged.
     */
    boolean isValidPromo;
    /**
     * Read from preferences as an int flag and compared with 1 in setPromoCode.
     */
    int isPromoCodeEnable;
    int isFirstTimeOfferEnable;
    /**
     * When true, the service subtotals are taken to already contain tax: the total equals the
     * pre-tax sum and the tax lines use the include_tax label. When false, the summed tax is added
     * on top.
     */
    boolean include_tax;
    /**
     * Combined with gateway_payment_id (neither 7 nor 10) to decide whether the deposit rows and
     * the payment-card section are shown at all.
     */
    boolean view_payment_form;
    boolean isShow_free_parking;
    boolean isUpload_image_forms;
    /**
     * The total after tax and before any promo deduction, saved by every setPrice call. A promo
     * check sends it to the server as the order amount.
     */
    double total_before_first_time_offer;
    int gateway_payment_id;
    /**
     * Only "percent" and "fixed" (compared case-insensitively) change the deposit; any other value
     * leaves deposit_required_amount as it was.
     */
    String payment_type;
    /**
     * Only "deposit" or "full_payment" (case-insensitive) sets a deposit in setPrice; any other
     * value shows no deposit rows.
     */
    String payment_type_name;
    /**
     * Holds the percentage when payment_type is "percent", or the currency amount when it is
     * "fixed".
     */
    double payment_amount;
    /**
     * The total after the promo, stored by setPrice and sent as total_amount by
     * saveBookingDataByCustomer. setPrice's local variable of the same name shadows it until it is
     * copied here.
     */
    double total;
    /**
     * The deposit amount last computed by setPrice. It keeps its previous value, 0.0 at first,
     * when the payment settings match none of the cases. setSurchargeValue applies the surcharge
     * to this amount.
     */
    double deposit_required_amount=0.0;
    /**
     * Card type of the card shown in the payment section, set by setPaymentMethods.
     * getSurchargePercentage uses it to pick a surcharge rate, and treats null or empty as
     * "default".
     */
    String card_type;
    boolean surcharge_enabled ;
    /**
     * Stays null until a surcharge has been computed on the UI thread. While it is null,
     * saveBookingDataByCustomer sends no surcharge fields.
     */
    private SurchargeValues surchargeValue;
    /**
     * Surcharge rates per card name, cleared and refilled on the surcharge worker thread and read
     * by getSurchargePercentage on the UI thread.
     */
    ArrayList<SurchargeValues> surcharge_values = new ArrayList<>();

    /**
     * A fragment built only through this constructor never runs setData, so the formatters, the
     * payment flags and the currency symbol keep their defaults. Use newInstance to get a fully
     * set-up instance.
     */
    public CustomerBookingOverviewFragment() {
    }


    /**
     * Creates the fragment and loads every setting from the given context straight away, so the
     * fields are ready before onCreateView is called.
     */
    public static CustomerBookingOverviewFragment newInstance(Context context) {
        CustomerBookingOverviewFragment f = new CustomerBookingOverviewFragment();
        f.setData(context);
        return f;
    }

    /** Kept across a turn of the screen, so the settings that newInstance read stay. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }


    /**
     * Copies the customer settings into fields. Missing keys get defaults: an empty string, 0 or
     * false, except show_free_parking, which defaults to true. payment_amount is read through
     * Utils.getDouble, not a plain preference getter. The token and customer id fall back to
     * newBooking, so newBooking must already exist when this runs.
     */
    private void setData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        currency_symbol = prefs.getString("currency_symbol", "");
        isPromoCodeEnable = prefs.getInt("is_promo_code_enable", 0);
        isFirstTimeOfferEnable = prefs.getInt("is_first_time_offer_enable", 0);
        String date_format = prefs.getString("date_format", "");
        String time_format = prefs.getString("time_format", "");
        include_tax = prefs.getBoolean("include_tax", false);
        gateway_payment_id = prefs.getInt("gateway_payment_id", 0);
        view_payment_form = prefs.getBoolean("view_payment_form", false);
        isShow_free_parking = prefs.getBoolean("show_free_parking", true);
        isUpload_image_forms = prefs.getBoolean("upload_image_forms", false);
        surcharge_enabled = prefs.getBoolean("surcharge_enabled", false);
        payment_type_name = prefs.getString("payment_type_name", "");
        payment_type = prefs.getString("payment_type", "");
        payment_amount = Utils.getDouble(prefs, "payment_amount", 0.0);
        customer_id = prefs.getInt("customer_id", 0);
        access_token = prefs.getString("access_code", "");
        if (access_token == null || access_token.equalsIgnoreCase("")) {
            access_token = newBooking.getAccessToken();
        }
        if (customer_id == 0) {
            customer_id = newBooking.getCustomer_id();
        }

        // The date formatter uses Locale.ENGLISH and the time formatter Locale.US, so month names
        // and AM/PM markers do not follow the device language.
        sdfDateFormat = new SimpleDateFormat(date_format, Locale.ENGLISH);
        sdfTimeFormat = new SimpleDateFormat(time_format, Locale.US);
    }

    /**
     * Keeps the inflated root in viewLayout, because onViewCreated looks up every child view
     * through that field rather than through its view parameter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewLayout = inflater.inflate(R.layout.customer_fragment_booking_overview, container, false);
        return viewLayout;
    }

    /**
     * Binds all views, draws each section from newBooking, and then attaches listeners. The order
     * matters: setServices sets mDataSet before setPrice totals it, and setPaymentMethods comes
     * after setPrice because the surcharge is worked out from the deposit that setPrice stores.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Uses the window of MainApplication.sLastActivity, not getActivity(), so it affects
        // whichever activity the application last recorded.
        setHardwareAcceleratedON(MainApplication.sLastActivity.getWindow());
        tv_date_time_selected = (TextView) viewLayout.findViewById(R.id.tv_date_time_selected);
        tv_address_selected = (TextView) viewLayout.findViewById(R.id.tv_address_selected);
        tv_sub_total = (TextView) viewLayout.findViewById(R.id.tv_sub_total);
        tv_gst = (TextView) viewLayout.findViewById(R.id.tv_gst);
        tv_estimate_total = (TextView) viewLayout.findViewById(R.id.tv_estimate_total);
        ed_promo_code = (AppCompatEditText) viewLayout.findViewById(R.id.ed_promo_code);
        tv_primary_contacts = (TextView) viewLayout.findViewById(R.id.tv_primary_contacts);
        tv_s_contacts = (TextView) viewLayout.findViewById(R.id.tv_s_contacts);
        tv_ss_contacts = (TextView) viewLayout.findViewById(R.id.tv_ss_contacts);
        tv_card_num = (TextView) viewLayout.findViewById(R.id.tv_card_num);

        rv_services = (RecyclerView) viewLayout.findViewById(R.id.rv_services);
        tv_edit_service = (TextView) viewLayout.findViewById(R.id.tv_edit_service);
        rl_instructions_image = (RecyclerView) viewLayout.findViewById(R.id.rl_instructions_image);

        tv_gst_label = (TextView) viewLayout.findViewById(R.id.tv_gst_label);
        til_promo_code = (TextInputLayout) viewLayout.findViewById(R.id.til_promo_code);
        tv_promo_label = (TextView) viewLayout.findViewById(R.id.tv_promo_label);
        tv_promo = (TextView) viewLayout.findViewById(R.id.tv_promo);
        pb_confirm = (ProgressBar) viewLayout.findViewById(R.id.pb_confirm);
        pb_promo_code = (ProgressBar) viewLayout.findViewById(R.id.pb_promo_code);
        tv_total_discount_label = (TextView) viewLayout.findViewById(R.id.tv_total_discount_label);
        tv_total_discount = (TextView) viewLayout.findViewById(R.id.tv_total_discount);
        tv_availability_edit = (TextView) viewLayout.findViewById(R.id.tv_availability_edit);
        tv_address_edit = (TextView) viewLayout.findViewById(R.id.tv_address_edit);
        tv_instructions_edit = (TextView) viewLayout.findViewById(R.id.tv_instructions_edit);
        tv_contact_edit = (TextView) viewLayout.findViewById(R.id.tv_contact_edit);
        tv_payments_edit = (TextView) viewLayout.findViewById(R.id.tv_payments_edit);
        rl_payments = (ViewGroup) viewLayout.findViewById(R.id.rl_payments);
        rl_sub_total = (ViewGroup) viewLayout.findViewById(R.id.rl_sub_total);
        rl_price_details = (ViewGroup) viewLayout.findViewById(R.id.rl_price_details);
        tv_instructions_selected = (TextView)  viewLayout.findViewById(R.id.tv_instructions_selected);

        rl_properities = (ViewGroup) viewLayout.findViewById(R.id.rl_properities);
        rv_properities = (RecyclerView) viewLayout.findViewById(R.id.rv_properities);
        tv_properities_edit = (TextView) viewLayout.findViewById(R.id.tv_properities_edit);
        pb_properities_edit = (ProgressBar) viewLayout.findViewById(R.id.pb_properities_edit);
        // The properties edit link is always hidden on this page; properties can only be viewed
        // here.
        tv_properities_edit.setVisibility(View.GONE);

        tv_package_total_title = (TextView) viewLayout.findViewById(R.id.tv_package_total_title);
        tv_package_total = (TextView) viewLayout.findViewById(R.id.tv_package_total);
        rl_package_details = (ViewGroup) viewLayout.findViewById(R.id.rl_package_details);
        tv_package_number_bookings_value_in_price = (TextView) viewLayout.findViewById(R.id.tv_package_number_bookings_value_in_price);

        tv_first_booking_date_title = (TextView) viewLayout.findViewById(R.id.tv_first_booking_date_title);
        tv_number_of_bookings_title = (TextView) viewLayout.findViewById(R.id.tv_number_of_bookings_title);
        tv_package_number_booking_value = (TextView) viewLayout.findViewById(R.id.tv_package_number_booking_value);
        tv_view_schedule_date = (TextView) viewLayout.findViewById(R.id.tv_view_schedule_date);
        tv_total_title = (TextView) viewLayout.findViewById(R.id.tv_total_title);

        rl_free_parking = (ViewGroup) viewLayout.findViewById(R.id.rl_free_parking);
        tv_no_parking = (TextView) viewLayout.findViewById(R.id.tv_no_parking);
        tv_yes_parking = (TextView) viewLayout.findViewById(R.id.tv_yes_parking);
        tv_note = (TextView) viewLayout.findViewById(R.id.tv_note);
        rl_deposit_required = (ViewGroup) viewLayout.findViewById(R.id.rl_deposit_required);
        tv_deposit_required = (TextView) viewLayout.findViewById(R.id.tv_deposit_required);
        tv_deposit_required_value = (TextView) viewLayout.findViewById(R.id.tv_deposit_required_value);
        rl_payment_required = (ViewGroup) viewLayout.findViewById(R.id.rl_payment_required);
        tv_payment_required_value = (TextView) viewLayout.findViewById(R.id.tv_payment_required_value);
        rl_payment_surcharge = (ViewGroup) viewLayout.findViewById(R.id.rl_payment_surcharge);
        tv_payment_surcharge = (TextView) viewLayout.findViewById(R.id.tv_payment_surcharge);
        tv_payment_surcharge_value = (TextView) viewLayout.findViewById(R.id.tv_payment_surcharge_value);
        setAvailability();
        setAddress();
        setInstructions();
        setPrimaryContacts();
        setSContacts();
        setSsContacts();
        setProperities();
        setServices();
        // A nonzero referral discount on the booking means a code is already applied, so the
        // stored promo code is not loaded into the field.
        if(CustomerUtils.newBooking.getReferral_code_discount()==0) {
            setPromoCode();
        }
        // isAddEdit 2 is the edit path. The stored referral discount is applied again, the promo
        // field is hidden and locked with the stored code, and isValidPromo is set so that
        // submission accepts that code.
        if(MakeBookingActivity.isAddEdit==2){
            setPrice(CustomerUtils.newBooking.getReferral_code_discount());
            til_promo_code.setVisibility(View.GONE);
            ed_promo_code.setEnabled(false);
            // The text is set before the TextWatcher below is attached, so filling in the stored
            // code does not start a promo check.
            ed_promo_code.setText(CustomerUtils.newBooking.getReferral_code());
            isValidPromo = true;
        }else {
            setPrice(0.0);
        }
        setPaymentMethods();

        // Reacts to each change in the promo field. A code of 8 or more characters starts a server
        // check when the device is online, and every further character starts another one.
        // Clearing the field restores the undiscounted price and removes the error. A code of 1 to
        // 7 characters restores the price but leaves any error shown. For example, typing 9
        // characters runs two checks, one at the 8th and one at the 9th.
        ed_promo_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isValidPromo = false;
                if (!s.toString().equals("") && s.toString().length() >= 8) {
                    if (MainApplication.isConnected) {
                        // Passes the pre-promo total from the last setPrice call, so the server
                        // judges the discount against the full amount and not an already
                        // discounted one.
                        checkPromoCode(total_before_first_time_offer, s.toString(), CustomerUtils.response.getCustomerId());
                    }
                } else if (s.toString().equals("")) {
                    setPrice(0.0);
                    til_promo_code.setErrorEnabled(false);
                } else {
                    setPrice(0.0);
                }
            }
        });

        // Each edit link moves the host activity's view pager to the page whose fragment name is
        // given. When the fragment is detached or hosted by another activity, the click does
        // nothing.
        tv_availability_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null && getActivity() instanceof MakeBookingActivity){
                    ((MakeBookingActivity)getActivity()).view_pager.setCurrentItem(((MakeBookingActivity)getActivity()).getFragmentPosition("CustomerAvailabilityFragment"));
                }
            }
        });
        tv_address_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null && getActivity() instanceof MakeBookingActivity){
                    ((MakeBookingActivity)getActivity()).view_pager.setCurrentItem(((MakeBookingActivity)getActivity()).getFragmentPosition("CustomerLocationFragment"));
                }
            }
        });
        tv_instructions_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null && getActivity() instanceof MakeBookingActivity){
                    ((MakeBookingActivity)getActivity()).view_pager.setCurrentItem(((MakeBookingActivity)getActivity()).getFragmentPosition("CustomerInstructionsFragment"));
                }
            }
        });
        tv_contact_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null && getActivity() instanceof MakeBookingActivity){
                    ((MakeBookingActivity)getActivity()).view_pager.setCurrentItem(((MakeBookingActivity)getActivity()).getFragmentPosition("CustomerContactsFragment"));
                }
            }
        });
        tv_payments_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null && getActivity() instanceof MakeBookingActivity){
                    ((MakeBookingActivity)getActivity()).view_pager.setCurrentItem(((MakeBookingActivity)getActivity()).getFragmentPosition("CustomerPaymentMethodsFragment"));
                }
            }
        });
        tv_edit_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null && getActivity() instanceof MakeBookingActivity){
                    ((MakeBookingActivity)getActivity()).view_pager.setCurrentItem(((MakeBookingActivity)getActivity()).getFragmentPosition("ConfirmServicesFragment"));
                }
            }
        });
    }

    /**
     * Shows the property list from one of two sources. When editing, the booking's stored selected
     * properties are shown as they are. For a new booking, display rows are built from the
     * customer properties, with each property's value names joined by ", ". For example, values A
     * and B become "A, B", and a property with no values gets a row with its name only. The
     * section is hidden when there is nothing to show.
     */
    private void setProperities() {
        try {
            if (MakeBookingActivity.isAddEdit == 2) {
                if (newBooking.getBookingSelectedProperties() != null && !newBooking.getBookingSelectedProperties().isEmpty()) {
                    rl_properities.setVisibility(View.VISIBLE);
                    rv_properities.setLayoutManager(new LinearLayoutManager(getActivity()));
                    CustomerBookingPropertiesAdapter adapter = new CustomerBookingPropertiesAdapter(getActivity(), newBooking.getBookingSelectedProperties(), CustomerUtils.response.getCustomerId(), 0, false, null);
                    rv_properities.setAdapter(adapter);
                } else {
                    rl_properities.setVisibility(View.GONE);
                }
            } else {
                if (newBooking.getCustomerProperities() == null || newBooking.getCustomerProperities().isEmpty()) {
                    rl_properities.setVisibility(View.GONE);
                } else {
                    rl_properities.setVisibility(View.VISIBLE);
                    // This local list shadows the service field of the same name; the services
                    // list is not touched here.
                    ArrayList<BookingSelectedProperties> mDataSet = new ArrayList<BookingSelectedProperties>();
                    for (int i = 0; i < newBooking.getCustomerProperities().size(); i++) {
                        BookingSelectedProperties selectedProperties = new BookingSelectedProperties();
                        selectedProperties.setName(newBooking.getCustomerProperities().get(i).getProperty_name());
                        if (newBooking.getCustomerProperities().get(i).getValues() != null && !newBooking.getCustomerProperities().get(i).getValues().isEmpty()) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int j = 0; j < newBooking.getCustomerProperities().get(i).getValues().size(); j++) {
                                stringBuilder.append(newBooking.getCustomerProperities().get(i).getValues().get(j).getCustomer_property_name());
                                // The separator goes after every value except the last, so three
                                // values give two separators.
                                if (newBooking.getCustomerProperities().get(i).getValues().size() - 1 != j) {
                                    stringBuilder.append(", ");
                                }
                            }
                            selectedProperties.setValue(stringBuilder.toString());
                        }
                        mDataSet.add(selectedProperties);
                    }
                    if (!mDataSet.isEmpty()) {
                        rv_properities.setLayoutManager(new LinearLayoutManager(getActivity()));
                        CustomerBookingPropertiesAdapter adapter = new CustomerBookingPropertiesAdapter(getActivity(), mDataSet, CustomerUtils.response.getCustomerId(), 0, false, null);
                        rv_properities.setAdapter(adapter);
                    } else {
                        rl_properities.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * When a time is chosen, shows the start date on one line and "start - end" times on the next,
     * each in the stored patterns. For "decide later" it shows a hint instead. For a service
     * package it also shows the booking count and a link to the schedule, and hides the first-date
     * title and the link when the dates are still undecided.
     */
    private void setAvailability(){
        try {
            if (!newBooking.isDecide_later()) {
                // Start and end are epoch milliseconds; each is put into its own Calendar in the
                // device time zone before formatting.
                long start = newBooking.getStartTime();
                long end = newBooking.getEndTime();
                Calendar calStart = Calendar.getInstance();
                calStart.setTimeInMillis(start);

                Calendar calEnd = Calendar.getInstance();
                calEnd.setTimeInMillis(end);
                Log.i("setAvailability", " start " + start + " cal_start " + calStart.toString());
                String strFirstDate = sdfDateFormat.format(calStart.getTime()).toString();
                String strStartTime = sdfTimeFormat.format(calStart.getTime()).toString();
                String strEndTime = sdfTimeFormat.format(calEnd.getTime()).toString();
                StringBuilder dateTimeSelected = new StringBuilder();
                dateTimeSelected.append(strFirstDate);
                dateTimeSelected.append("\n");
                dateTimeSelected.append(strStartTime);
                dateTimeSelected.append(" - ");
                dateTimeSelected.append(strEndTime);
                tv_date_time_selected.setText(dateTimeSelected.toString());
            }else{
                // With "decide later" there are no times to format, so only the hint text is
                // shown.
                tv_date_time_selected.setText(getString(R.string.declide_later_hint));
            }
            if(newBooking.getServicePackage()!=null){
                tv_first_booking_date_title.setVisibility(View.VISIBLE);
                tv_number_of_bookings_title.setVisibility(View.VISIBLE);
                tv_package_number_booking_value.setVisibility(View.VISIBLE);
                tv_view_schedule_date.setVisibility(View.VISIBLE);
                // Everything was made visible just above; with undecided dates the first-date
                // title and the schedule link are hidden again.
                if (newBooking.isDecide_later()) {
                    tv_first_booking_date_title.setVisibility(View.GONE);
                    tv_view_schedule_date.setVisibility(View.GONE);
                }
                // For example, a package number of 4 gives "4 " followed by the bookings_ string.
                String bookingsCount = newBooking.getServicePackage().getNumber() + " " + getString(R.string.bookings_);
                tv_package_number_booking_value.setText(bookingsCount);
                tv_view_schedule_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Parses the stored package start and end date JSON into new lists and
                            // opens the confirmation dialog with mode value 2 and a callback that
                            // ignores every result. It is shown on the last recorded activity's
                            // fragment manager; failures here are only printed and not reported to
                            // Crashlytics.
                            RepeatedBookingsStartEndDatesConfirmation.getInstance(new ArrayList<>(Utils.parseJsonArrayToDateList(newBooking.getPackage_start_dates())),
                                            new ArrayList<>(Utils.parseJsonArrayToDateList(newBooking.getPackage_end_dates())),
                                            2,
                                            new GeneralCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onSuccess(int count) {

                                                }

                                                @Override
                                                public void onFailed() {

                                                }
                                            })
                                    .show(MainApplication.sLastActivity.getSupportFragmentManager(), "RepeatedBookingsStartEndDatesConfirmation");

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                tv_first_booking_date_title.setVisibility(View.GONE);
                tv_number_of_bookings_title.setVisibility(View.GONE);
                tv_package_number_booking_value.setVisibility(View.GONE);
                tv_view_schedule_date.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }
    /**
     * Builds one line per booking address from the unit, street number, street, suburb, postcode
     * and state, skipping parts that are null or blank after trimming. The unit is followed by ",
     * " and every other part by a space, so unit U and number N start the line as "U, N ".
     * Addresses are separated by a blank line.
     */
    private void setAddress(){
        try {
            List<BookingAddress> bookingAddresses = newBooking.getBookingAddresses();
            // With no addresses the text view keeps whatever it showed before, as nothing is
            // written to it.
            if(bookingAddresses!=null && !bookingAddresses.isEmpty()) {
                StringBuilder addressSelected = new StringBuilder();
                for (int i = 0; i < bookingAddresses.size(); i++) {
                    StringBuilder addressLine1 = new StringBuilder();
                    if (bookingAddresses.get(i).getUnit_lot_number() != null && !bookingAddresses.get(i).getUnit_lot_number().trim().equalsIgnoreCase("")) {
                        addressLine1.append(bookingAddresses.get(i).getUnit_lot_number());
                        addressLine1.append(", ");
                    }
                    if (bookingAddresses.get(i).getStreet_number() != null && !bookingAddresses.get(i).getStreet_number().trim().equalsIgnoreCase("")) {
                        addressLine1.append(bookingAddresses.get(i).getStreet_number());
                        addressLine1.append(" ");
                    }
                    if (bookingAddresses.get(i).getStreet_address() != null && !bookingAddresses.get(i).getStreet_address().trim().equalsIgnoreCase("")) {
                        addressLine1.append(bookingAddresses.get(i).getStreet_address());
                        addressLine1.append(" ");

                    }
                    if (bookingAddresses.get(i).getSuburb() != null && !bookingAddresses.get(i).getSuburb().trim().equalsIgnoreCase("")) {
                        addressLine1.append(bookingAddresses.get(i).getSuburb());
                        addressLine1.append(" ");

                    }
                    if (bookingAddresses.get(i).getPostcode() != null && !bookingAddresses.get(i).getPostcode().trim().equalsIgnoreCase("")) {
                        addressLine1.append(bookingAddresses.get(i).getPostcode());
                        addressLine1.append(" ");
                    }
                    if (bookingAddresses.get(i).getState() != null && !bookingAddresses.get(i).getState().trim().equalsIgnoreCase("")) {
                        addressLine1.append(bookingAddresses.get(i).getState());
                        addressLine1.append(" ");
                    }
                    addressSelected.append(addressLine1.toString());
                    // size - i equals 1 only for the last address, so separators go only between
                    // entries. With 3 addresses, i = 0 and i = 1 give 3 and 2 and add a blank
                    // line, while i = 2 gives 1 and adds none.
                    int addressPosition = bookingAddresses.size() - i;
                    if(addressPosition!=1){
                        addressSelected.append("\n\n");
                    }
                }

                tv_address_selected.setText(addressSelected.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);


        }
    }
    /**
     * Makes the two parking buttons act like a radio pair: both are reset to grey text, unselected
     * and a grey border, then only the given one is marked selected with white text on the blue
     * background.
     */
    private void setEnableButton(TextView selected) {
        try {
            tv_yes_parking.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_666));
            tv_no_parking.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_666));
            tv_yes_parking.setSelected(false);
            tv_no_parking.setSelected(false);
            tv_yes_parking.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_gray_border));
            tv_no_parking.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_gray_border));
            selected.setSelected(true);
            selected.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.white));
            selected.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_bule_selected));
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    /**
     * Opens a dialog for the instructions note, reusing the bio-editing layout with a new title
     * and hint. The existing note is pre-filled after HTML rendering. Save stores the raw typed
     * text in newBooking and copies it to tv_note only when it is not empty; Cancel just closes
     * the dialog.
     */
    private void leaveNoteDialog() {
        try {
            AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
            final View dialogView = View.inflate(getActivity(), R.layout.dialog_change_bio, null);
            final EditText ed_bio = (EditText) dialogView.findViewById(R.id.ed_bio);
            final TextView tv_save = (TextView) dialogView.findViewById(R.id.tv_save);
            final TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
            TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.leave_a_note));
            ed_bio.setHint(getString(R.string.anything_you_like_us_to_know));
            final AlertDialog dialog = build.create();
            dialog.setView(dialogView);
            ed_bio.requestFocus();
            // The keyboard is opened as the dialog appears because the text field has just been
            // given focus; both buttons hide it again before closing.
            CustomerUtils.showMyKeyboard();
            if (newBooking.getInstructions_note() != null && !newBooking.getInstructions_note().equalsIgnoreCase("")) {
                ed_bio.setText(CustomerUtils.fromHtml(newBooking.getInstructions_note()));
            }
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomerUtils.hideMyKeyboard(view);
                    dialog.dismiss();
                }
            });

            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerUtils.hideMyKeyboard(v);
                    String spinnerValue = ed_bio.getText().toString();
                    // The plain typed text is stored; it is rendered through fromHtml only for
                    // display.
                    newBooking.setInstructions_note(spinnerValue);
                    if (newBooking.getInstructions_note() != null && !newBooking.getInstructions_note().equalsIgnoreCase("")) {
                        tv_note.setText(CustomerUtils.fromHtml(newBooking.getInstructions_note()));
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Draws the instructions section. The edit link depends on the upload_image_forms setting. The
     * parking yes/no pair is shown when free-parking display is enabled, with its selection
     * written back to newBooking. The note label opens leaveNoteDialog. All services' temporary
     * image paths appear in one horizontal list.
     */
    private void setInstructions() {
        try {
            if(isUpload_image_forms){
                tv_instructions_edit.setVisibility(View.VISIBLE);
            }else {
                tv_instructions_edit.setVisibility(View.GONE);
            }
            if (isShow_free_parking) {
                rl_free_parking.setVisibility(View.VISIBLE);
                // The starting selection comes from the booking. The click handlers below write
                // the choice back to newBooking, so a submission sends what the user last tapped.
                if (newBooking.is_free_parking()) {
                    tv_yes_parking.setSelected(true);
                    setEnableButton(tv_yes_parking);
                } else {
                    tv_no_parking.setSelected(true);
                    setEnableButton(tv_no_parking);
                }
                tv_yes_parking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setEnableButton(tv_yes_parking);
                        newBooking.setIs_free_parking(true);
                    }
                });
                tv_no_parking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setEnableButton(tv_no_parking);
                        newBooking.setIs_free_parking(false);
                    }
                });
            } else {
                rl_free_parking.setVisibility(View.GONE);
            }
            tv_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leaveNoteDialog();
                }
            });
            if (newBooking.getInstructions_note() != null && !newBooking.getInstructions_note().equalsIgnoreCase("")) {
                tv_note.setText(CustomerUtils.fromHtml(newBooking.getInstructions_note()));
            }

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                rl_instructions_image.setLayoutManager(linearLayoutManager);
                ArrayList<String> tempImagesPath = new ArrayList<>();
                // Collects every service's temporary image paths in list order, so images from all
                // services share one strip; when there are none, the strip is hidden.
                for (NewBookingServices booking : newBookingServicesList) {
                    tempImagesPath.addAll(booking.getTempImagesPath());
                }
                if (!tempImagesPath.isEmpty()) {
                    rl_instructions_image.setVisibility(View.VISIBLE);
                    InstructionsImagesAdapter instructionsImagesAdapter = new InstructionsImagesAdapter(tempImagesPath, getActivity());
                    rl_instructions_image.setAdapter(instructionsImagesAdapter);
                } else {
                    rl_instructions_image.setVisibility(View.GONE);
                }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the primary contact as lines: the name, the business name (only when the contact type
     * is "Commercial", any case, and the name is not empty), then each non-empty mobile, phone and
     * email in that order. Mobiles and phones are formatted through
     * fixViewMobilePhoneNumberString; emails are shown as they are.
     */
    private void setPrimaryContacts() {
        try {
            StringBuilder primary_contact_txt = new StringBuilder();
            primary_contact_txt.append(newBooking.getFirstName());
            primary_contact_txt.append(" ");
            primary_contact_txt.append(newBooking.getLastName());
            if (newBooking.getContactType() != null &&
                    newBooking.getContactType().equalsIgnoreCase("Commercial")) {
                if (newBooking.getBusinessName() != null && !newBooking.getBusinessName().equalsIgnoreCase("")) {
                    primary_contact_txt.append("\n");
                    primary_contact_txt.append(newBooking.getBusinessName());
                }
            }
            if (newBooking.getMobile1() != null && !newBooking.getMobile1().equalsIgnoreCase("")) {
                primary_contact_txt.append("\n");
                primary_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getMobile1()));
            }
            if (newBooking.getMobile2() != null && !newBooking.getMobile2().equalsIgnoreCase("")) {
                primary_contact_txt.append("\n");
                primary_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getMobile2()));
            }
            if (newBooking.getMobile3() != null && !newBooking.getMobile3().equalsIgnoreCase("")) {
                primary_contact_txt.append("\n");
                primary_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getMobile3()));
            }
            if (newBooking.getPhone1() != null && !newBooking.getPhone1().equalsIgnoreCase("")) {
                primary_contact_txt.append("\n");
                primary_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getPhone1()));
            }
            if (newBooking.getPhone2() != null && !newBooking.getPhone2().equalsIgnoreCase("")) {
                primary_contact_txt.append("\n");
                primary_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getPhone2()));
            }
            if (newBooking.getPhone3() != null && !newBooking.getPhone3().equalsIgnoreCase("")) {
                primary_contact_txt.append("\n");
                primary_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getPhone3()));
            }
            if (newBooking.getEmail1() != null && !newBooking.getEmail1().equalsIgnoreCase("")) {
                primary_contact_txt.append("\n");
                primary_contact_txt.append(newBooking.getEmail1());
            }
            if (newBooking.getEmail2() != null && !newBooking.getEmail2().equalsIgnoreCase("")) {
                primary_contact_txt.append("\n");
                primary_contact_txt.append(newBooking.getEmail2());
            }
            if (newBooking.getEmail3() != null && !newBooking.getEmail3().equalsIgnoreCase("")) {
                primary_contact_txt.append("\n");
                primary_contact_txt.append(newBooking.getEmail3());
            }
            tv_primary_contacts.setText(primary_contact_txt.toString());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the second contact the same way as the primary one, from the s-prefixed fields. It
     * runs only when newBooking.getsFirstName() is non-null, and it hides the view when the built
     * text is blank after trimming or when any exception occurs.
     */
    private void setSContacts() {
        try {
            if (newBooking.getsFirstName() != null) {
                StringBuilder s_contact_txt = new StringBuilder();

                s_contact_txt.append(newBooking.getsFirstName());
                s_contact_txt.append(" ");
                s_contact_txt.append(newBooking.getsLastName());
                if (newBooking.getsMobile1() != null && !newBooking.getsMobile1().equalsIgnoreCase("")) {
                    s_contact_txt.append("\n");
                    s_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getsMobile1()));
                }
                    if (newBooking.getsMobile2() != null && !newBooking.getsMobile2().equalsIgnoreCase("")) {
                        s_contact_txt.append("\n");
                        s_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getsMobile2()));
                    }
                    if (newBooking.getsMobile3() != null && !newBooking.getsMobile3().equalsIgnoreCase("")) {
                        s_contact_txt.append("\n");
                        s_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getsMobile3()));
                    }
                    if (newBooking.getsPhone1() != null && !newBooking.getsPhone1().equalsIgnoreCase("")) {
                        s_contact_txt.append("\n");
                        s_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getsPhone1()));
                    }
                    if (newBooking.getsPhone2() != null && !newBooking.getsPhone2().equalsIgnoreCase("")) {
                        s_contact_txt.append("\n");
                        s_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getsPhone2()));
                    }
                    if (newBooking.getsPhone3() != null && !newBooking.getsPhone3().equalsIgnoreCase("")) {
                        s_contact_txt.append("\n");
                        s_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getsPhone3()));

                    }
                    if (newBooking.getsEmail1() != null && !newBooking.getsEmail1().equalsIgnoreCase("")) {
                        s_contact_txt.append("\n");
                        s_contact_txt.append(newBooking.getsEmail1());
                    }
                    if (newBooking.getsEmail2() != null && !newBooking.getsEmail2().equalsIgnoreCase("")) {
                        s_contact_txt.append("\n");
                        s_contact_txt.append(newBooking.getsEmail2());
                    }
                    if (newBooking.getsEmail3() != null && !newBooking.getsEmail3().equalsIgnoreCase("")) {
                        s_contact_txt.append("\n");
                        s_contact_txt.append(newBooking.getsEmail3());
                    }
                    // The view is first made visible and then hidden again if the text trims to
                    // nothing, so a contact left over from an earlier refresh is shown or hidden
                    // correctly.
                    tv_s_contacts.setVisibility(View.VISIBLE);
                    tv_s_contacts.setText(s_contact_txt.toString());
                    if (s_contact_txt.toString().trim().equalsIgnoreCase("")) {
                        tv_s_contacts.setVisibility(View.GONE);
                    }
            } else {
                tv_s_contacts.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            tv_s_contacts.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the additional contact from the Ss-prefixed fields, in the same line order as the
     * other contacts. It is hidden when getSsFirstName() is null, when the text trims to nothing,
     * or on an exception.
     */
    private void setSsContacts() {
        try {
            if (newBooking.getSsFirstName() != null) {
                StringBuilder ss_contact_txt = new StringBuilder();

                ss_contact_txt.append(newBooking.getSsFirstName());
                ss_contact_txt.append(" ");
                ss_contact_txt.append(newBooking.getSsLastName());
                if (newBooking.getSsMobile1() != null && !newBooking.getSsMobile1().equalsIgnoreCase("")) {
                    ss_contact_txt.append("\n");
                    ss_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getSsMobile1()));
                }
                if (newBooking.getSsMobile2() != null && !newBooking.getSsMobile2().equalsIgnoreCase("")) {
                    ss_contact_txt.append("\n");
                    ss_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getSsMobile2()));
                }
                if (newBooking.getSsMobile3() != null && !newBooking.getSsMobile3().equalsIgnoreCase("")) {
                    ss_contact_txt.append("\n");
                    ss_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getSsMobile3()));

                }
                if (newBooking.getSsPhone1() != null && !newBooking.getSsPhone1().equalsIgnoreCase("")) {
                    ss_contact_txt.append("\n");
                    ss_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getSsPhone1()));

                }
                if (newBooking.getSsPhone2() != null && !newBooking.getSsPhone2().equalsIgnoreCase("")) {
                    ss_contact_txt.append("\n");
                    ss_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getSsPhone2()));

                }
                    if (newBooking.getSsPhone3() != null && !newBooking.getSsPhone3().equalsIgnoreCase("")) {
                        ss_contact_txt.append("\n");
                        ss_contact_txt.append(fixViewMobilePhoneNumberString(newBooking.getSsPhone3()));

                    }
                    if (newBooking.getSsEmail1() != null && !newBooking.getSsEmail1().equalsIgnoreCase("")) {
                        ss_contact_txt.append("\n");
                        ss_contact_txt.append(newBooking.getSsEmail1());
                    }
                    if (newBooking.getSsEmail2() != null && !newBooking.getSsEmail2().equalsIgnoreCase("")) {
                        ss_contact_txt.append("\n");
                        ss_contact_txt.append(newBooking.getSsEmail2());
                    }
                    if (newBooking.getSsEmail3() != null && !newBooking.getSsEmail3().equalsIgnoreCase("")) {
                        ss_contact_txt.append("\n");
                        ss_contact_txt.append(newBooking.getSsEmail3());
                    }
                    tv_ss_contacts.setVisibility(View.VISIBLE);
                    tv_ss_contacts.setText(ss_contact_txt.toString());
                    if (ss_contact_txt.toString().trim().equalsIgnoreCase("")) {
                        tv_ss_contacts.setVisibility(View.GONE);
                    }
            } else {
                tv_ss_contacts.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            tv_ss_contacts.setVisibility(View.GONE);
        }
    }

    /**
     * Points mDataSet at the shared newBookingServicesList and binds it to a new adapter, which
     * also receives this fragment. A new adapter is made on every call, so refresh always redraws
     * the full list.
     */
    private void setServices(){
        try {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rv_services.setLayoutManager(linearLayoutManager);
            mDataSet = newBookingServicesList;
            BookingOverviewServiceAdapter mAdapter = new BookingOverviewServiceAdapter(mDataSet, this);
            rv_services.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Recomputes and shows every price line. The subtotals and discounts of all services are
     * summed. Services are grouped by distinct nonzero tax rate and each group's service tax is
     * summed. Tax is added unless it is already included, and the promo amount is subtracted. The
     * deposit is then derived from that total. Example: services of 100 and 50 at 10% with taxes
     * 10 and 5 give one tax line of 15 and, without included tax, a total of 165; a promo of 20
     * makes it 145.
     */
    public void setPrice(double promo) {
        try {
                // When every service is free, or there are none, the subtotal and price details
                // are hidden and no total is computed.
                if (!checkIsFreeService()) {
                    ArrayList<Double> tax_rate_value = new ArrayList<Double>();
                    ArrayList<ServicesTaxRate> mDataSetTaxrate = new ArrayList<ServicesTaxRate>();
                    rl_sub_total.setVisibility(View.VISIBLE);
                    rl_price_details.setVisibility(View.VISIBLE);
                    double total_without_tax = 0.0, total_discount = 0.0;
                    for (int i = 0; i < mDataSet.size(); i++) {
                        total_without_tax = total_without_tax + mDataSet.get(i).getSubTotal();
                        total_discount = total_discount + mDataSet.get(i).getTempTotalDiscount();
                        // The (int) cast means a rate below 1, such as 0.5, truncates to 0 and
                        // gets no tax line, although its amount still counts in the subtotal.
                        // contains() keeps each rate once, so two services at 10% give one entry.
                        if ((int) mDataSet.get(i).getTaxRate().getTaxRateValue() != 0 && !tax_rate_value.contains(mDataSet.get(i).getTaxRate().getTaxRateValue())) {
                            tax_rate_value.add(mDataSet.get(i).getTaxRate().getTaxRateValue());
                        }
                    }
                    for (int i = 0; i < tax_rate_value.size(); i++) {
                        double tax_value = 0;
                        for (int j = 0; j < mDataSet.size(); j++) {
                            // The boxed rate from the list is unboxed, so this compares numbers,
                            // not Double objects.
                            if (tax_rate_value.get(i) == mDataSet.get(j).getTaxRate().getTaxRateValue()) {
                                tax_value = tax_value + mDataSet.get(j).getTaxRate().getService_tax();
                            }
                        }
                        ServicesTaxRate taxRate = new ServicesTaxRate();
                        taxRate.setTaxRateValue(tax_rate_value.get(i));
                        taxRate.setService_tax(tax_value);
                        mDataSetTaxrate.add(taxRate);
                    }
                    StringBuilder tax_rate_percent = new StringBuilder();
                    StringBuilder separator = new StringBuilder();
                    String tax_text = "";
                    // The label text tells whether the listed tax is part of the subtotal or added
                    // to it; it is repeated in front of every rate line.
                    if (include_tax) {
                        tax_text = getString(R.string.include_tax);
                    } else {
                        tax_text = getString(R.string.total_tax_with);
                    }
                    double total_tax_price = 0.0;
                    // Builds two parallel texts, "label(rate%)" lines and currency amount lines,
                    // with a newline only between entries, so line N of the label matches line N
                    // of the amount view.
                    for (int i = 0; i < mDataSetTaxrate.size(); i++) {
                        tax_rate_percent.append(tax_text);
                        tax_rate_percent.append("(");
                        tax_rate_percent.append(CustomerUtils.precision.format(mDataSetTaxrate.get(i).getTaxRateValue()));
                        tax_rate_percent.append("%)");

                        separator.append(fromHtml(currency_symbol));

                        separator.append(CustomerUtils.precision5.format(mDataSetTaxrate.get(i).getService_tax()));
                        if (i < mDataSetTaxrate.size() - 1) {
                            tax_rate_percent.append("\n");
                            separator.append("\n");
                        }
                        total_tax_price = total_tax_price + mDataSetTaxrate.get(i).getService_tax();
                    }
                    tv_gst_label.setText(tax_rate_percent);
                    tv_gst.setText(separator);
                    String total_without_tax_str = "";
                    total_without_tax_str = fromHtml(currency_symbol) + CustomerUtils.precision5.format(total_without_tax);
                    tv_sub_total.setText(total_without_tax_str);
                    double total = 0.0;
                    // With tax included the total equals the pre-tax sum; otherwise every group's
                    // tax is added. For example, a subtotal of 150 with 15 tax gives 150 or 165.
                    if (include_tax) {
                        total = total_without_tax;
                    } else {
                        total = total_without_tax + total_tax_price;
                    }
                    // Saved before the promo deduction so that the next promo check is priced on
                    // the undiscounted total.
                    total_before_first_time_offer = total;
                    if (promo != 0.0) {
                        tv_promo_label.setVisibility(View.GONE);
                        tv_promo.setVisibility(View.GONE);
                        total = total - promo;
                    } else {
                        tv_promo_label.setVisibility(View.GONE);
                        tv_promo.setVisibility(View.GONE);
                    }
                    // The discount line shows only when the services' summed temporary discounts
                    // are nonzero; it is for display and is not subtracted from the total here.
                    if (total_discount != 0.0) {
                        tv_total_discount_label.setVisibility(View.VISIBLE);
                        tv_total_discount.setVisibility(View.VISIBLE);
                        tv_total_discount.setText(fromHtml(currency_symbol) + CustomerUtils.precision5.format(total_discount));
                    } else {
                        tv_total_discount_label.setVisibility(View.GONE);
                        tv_total_discount.setVisibility(View.GONE);
                    }
                    String promo_label = "";
                    promo_label = fromHtml(currency_symbol) + CustomerUtils.precision5.format(promo);
                    tv_promo.setText(promo_label);

                    // The deposit rows are filled only for gateway ids other than 7 and 10 and
                    // only when the payment form is enabled; otherwise deposit_required_amount
                    // keeps its previous value.
                    if (gateway_payment_id != 7 && gateway_payment_id != 10 && view_payment_form) {
                        String deposit_required_value = "";
                        String deposit_required_label = getString(R.string.deposit_required);
                        if (payment_type_name.equalsIgnoreCase("deposit")) {
                            rl_deposit_required.setVisibility(View.VISIBLE);
                            rl_payment_required.setVisibility(View.VISIBLE);
                            // For a percent deposit the label shows the rate and the amount is
                            // that share of the promo-adjusted total: 20% of 145 gives 29. For a
                            // fixed deposit the stored amount is used as it is, whatever the
                            // total.
                            if (payment_type.equalsIgnoreCase("percent")) {
                                deposit_required_label = getString(R.string.deposit_required) + " (" + CustomerUtils.precision.format(payment_amount) + "%)";
                                deposit_required_amount = (payment_amount / 100) * total;
                            } else if (payment_type.equalsIgnoreCase("fixed")) {
                                deposit_required_amount = payment_amount;
                            }

                        } else if (payment_type_name.equalsIgnoreCase("full_payment")) {
                            // For full payment the whole promo-adjusted total is required up
                            // front, so 145 gives 145.
                            rl_deposit_required.setVisibility(View.VISIBLE);
                            rl_payment_required.setVisibility(View.VISIBLE);
                            deposit_required_amount = total;
                        }
                        // The deposit row and the payment-required row get the same text here;
                        // setSurchargeValue later replaces the payment-required text with the
                        // deposit plus surcharge.
                        deposit_required_value = fromHtml(currency_symbol) + CustomerUtils.precision5.format(deposit_required_amount);
                        tv_deposit_required_value.setText(deposit_required_value);
                        tv_deposit_required.setText(deposit_required_label);
                        tv_payment_required_value.setText(deposit_required_value);
                    } else {
                        Log.i("ssssss", "do not show deposit because we did not support pay from customer in this case:");
                    }
                    String total_str = "";
                    total_str = fromHtml(currency_symbol) + CustomerUtils.precision5.format(total);
                    // Copies the local total into the field, because the local variable shadows it
                    // and submission reads the field.
                    this.total = total;
                    tv_estimate_total.setText(total_str);
                    // Shows the same total text in the host activity's own total view.
                    if (getActivity() != null) {
                        ((MakeBookingActivity) getActivity()).tv_total.setText(total_str);
                    }

                    // For a package, the main total becomes a per-booking figure and a package
                    // total of number × total is added. For example, 4 bookings at 145 give 580.
                    // The title gets a second, smaller grey line of the form "(total * 4
                    // bookings)".
                    if(newBooking.getServicePackage()!=null){
                        try{
                            rl_package_details.setVisibility(View.VISIBLE);
                            tv_total_title.setText(getString(R.string.total_per_booking));
                            int package_number = newBooking.getServicePackage().getNumber();
                            double package_total = package_number * total;
                            String package_total_txt = fromHtml(currency_symbol) + CustomerUtils.precision5.format(package_total);
                            tv_package_total.setText(package_total_txt);
                            tv_package_number_bookings_value_in_price.setText(String.valueOf(package_number));

                            // getDimensionPixelSize returns pixels, and AbsoluteSizeSpan(int)
                            // takes pixels, so the bracket line is drawn at that dimension's size.
                            int sizeInSp = getResources().getDimensionPixelSize(R.dimen.dimens_12);
                            int colorHint = ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666);
                            SpannableStringBuilder _package_total = new SpannableStringBuilder();
                            _package_total.append(getString(R.string.package_total)).append("\n");
                            String instaString = "(" + total_str + " * " + package_number + " " + getString(R.string.bookings_) + ")";
                            SpannableString instagramSpannable = new SpannableString(instaString);
                            instagramSpannable.setSpan(new AbsoluteSizeSpan(sizeInSp), 0, instaString.length(), 0);
                            instagramSpannable.setSpan(new ForegroundColorSpan(colorHint), 0, instaString.length(), 0);
                            _package_total.append(instagramSpannable);
                            tv_package_total_title.setText(_package_total, TextView.BufferType.SPANNABLE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        rl_package_details.setVisibility(View.GONE);
                    }
                } else {
                    // Free bookings show no price rows; the total fields keep their earlier
                    // values.
                    rl_sub_total.setVisibility(View.GONE);
                    rl_price_details.setVisibility(View.GONE);
                }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns false as soon as one service is not free. An empty list returns true, so a booking
     * with no services shows no prices.
     */
    private boolean checkIsFreeService() {
        for (int i = 0; i < mDataSet.size(); i++) {
            if (!mDataSet.get(i).getIs_free())
                return false;
        }
        return true;
    }
    /**
     * Fills the payment section for gateways other than 7 and 10 when the payment form is enabled.
     * It picks the card whose id matches the booking's selected method, or else the default card,
     * or else the first entry. It shows "creditcard ***" followed by the last four masked digits,
     * remembers the card type, and then starts the surcharge lookup when surcharges are enabled.
     */
    private void setPaymentMethods(){
        try{
            if(gateway_payment_id != 7 && gateway_payment_id != 10 && view_payment_form){
                rl_payments.setVisibility(View.VISIBLE);
                if(getActivity()!=null && getActivity() instanceof MakeBookingActivity && !((MakeBookingActivity)getActivity()).newBookingPaymentMethods.isEmpty()){
                    StringBuilder customer_credit_card = new StringBuilder();
                    for (int i = 0; i < ((MakeBookingActivity) getActivity()).newBookingPaymentMethods.size(); i++) {
                        if (((MakeBookingActivity) getActivity()).newBookingPaymentMethods.get(i) instanceof CustomerPaymentMethod) {
                            CustomerPaymentMethod customerPaymentMethod = (CustomerPaymentMethod) ((MakeBookingActivity) getActivity()).newBookingPaymentMethods.get(i);
                            // A nonzero selected id means the user chose a card, so only an exact
                            // id match counts; with no selection, the first entry marked as
                            // default is used.
                            if (newBooking.getSelected_payment_method_id() != 0) {
                                if (customerPaymentMethod != null && customerPaymentMethod.getId() == newBooking.getSelected_payment_method_id()) {
                                    String masked_card = "";
                                    try {
                                        // Takes the last four characters: a masked value ending in
                                        // 1234 gives "1234". A value shorter than four characters
                                        // makes substring throw, which is caught here, so only
                                        // "***" is shown.
                                        if(customerPaymentMethod.getMasked_card()!=null && !customerPaymentMethod.getMasked_card().isEmpty())
                                            masked_card = customerPaymentMethod.getMasked_card().substring(customerPaymentMethod.getMasked_card().length() - 4);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    customer_credit_card.append(getString(R.string.creditcard) + " ***" + masked_card);
                                    card_type = customerPaymentMethod.getCard_type();
                                    break;
                                }
                            } else {
                                if (customerPaymentMethod != null && customerPaymentMethod.isIs_default()) {
                                    String masked_card = "";
                                    try {
                                        if(customerPaymentMethod.getMasked_card()!=null && !customerPaymentMethod.getMasked_card().isEmpty())
                                            masked_card = customerPaymentMethod.getMasked_card().substring(customerPaymentMethod.getMasked_card().length() - 4);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    customer_credit_card.append(getString(R.string.creditcard) + " ***" + masked_card);
                                    card_type = customerPaymentMethod.getCard_type();
                                    newBooking.setSelected_payment_method_id(customerPaymentMethod.getId());
                                    break;
                                }
                            }
                        } else if (((MakeBookingActivity) getActivity()).newBookingPaymentMethods.get(i) instanceof CustomerAddBillingInfoDataResponse) {
                            // For billing-info entries the loop stops at the first one of this
                            // type. If a selected id is set and does not match, nothing is added,
                            // and the first-entry fallback below runs.
                            CustomerAddBillingInfoDataResponse customerPaymentMethod = (CustomerAddBillingInfoDataResponse) ((MakeBookingActivity) getActivity()).newBookingPaymentMethods.get(i);
                            if (customerPaymentMethod != null) {
                                if (newBooking.getSelected_payment_method_id() != 0) {
                                    if (customerPaymentMethod.getId() == newBooking.getSelected_payment_method_id()) {
                                        String masked_card = "";
                                        try {
                                            if(customerPaymentMethod.getMaskedCard()!=null && !customerPaymentMethod.getMaskedCard().isEmpty())
                                                masked_card = customerPaymentMethod.getMaskedCard().substring(customerPaymentMethod.getMaskedCard().length() - 4);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        customer_credit_card.append(getString(R.string.creditcard) + " ***" + masked_card);
                                        card_type = customerPaymentMethod.getCardType();
                                    }
                                    break;
                                } else {
                                    String masked_card = "";
                                    try {
                                        if(customerPaymentMethod.getMaskedCard()!=null && !customerPaymentMethod.getMaskedCard().isEmpty())
                                            masked_card = customerPaymentMethod.getMaskedCard().substring(customerPaymentMethod.getMaskedCard().length() - 4);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    customer_credit_card.append(getString(R.string.creditcard) + " ***" + masked_card);
                                    card_type = customerPaymentMethod.getCardType();
                                }
                                break;
                            }
                        }
                    }
                    // When no entry was chosen and the first payment method is a
                    // CustomerPaymentMethod, that first entry is shown.
                    if (customer_credit_card.toString().equalsIgnoreCase("") && ((MakeBookingActivity) getActivity()).newBookingPaymentMethods.get(0) instanceof CustomerPaymentMethod) {
                        CustomerPaymentMethod customerPaymentMethod = (CustomerPaymentMethod) ((MakeBookingActivity) getActivity()).newBookingPaymentMethods.get(0);
                        if (customerPaymentMethod != null) {
                            String masked_card = "";
                            try {
                                if(customerPaymentMethod.getMasked_card()!=null && !customerPaymentMethod.getMasked_card().isEmpty())
                                    masked_card = customerPaymentMethod.getMasked_card().substring(customerPaymentMethod.getMasked_card().length() - 4);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            customer_credit_card.append(getString(R.string.creditcard) + " ***" + masked_card);
                            card_type = customerPaymentMethod.getCard_type();
                            newBooking.setSelected_payment_method_id(customerPaymentMethod.getId());
                        }
                    }
                    tv_card_num.setText(customer_credit_card.toString());
                }
                // The surcharge is only looked up inside the payment-form branch; when disabled,
                // its row is hidden and surchargeValue stays null, so no surcharge is submitted.
                if(surcharge_enabled){
                    getCompanySurchargeSettingValues();
                } else{
                    rl_payment_surcharge.setVisibility(View.GONE);
                }
            }else {
                rl_payments.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }
    /**
     * Fetches the company's surcharge rates for the "customer" role on a new thread. Only a
     * success response with a non-empty rate list fills surcharge_values and triggers the UI
     * update. On any other outcome the list stays empty and the surcharge row keeps its earlier
     * visibility.
     */
    private void getCompanySurchargeSettingValues() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is cleared before the request, so rates from an earlier lookup are not
                // mixed with the new ones.
                surcharge_values.clear();
                CompanySurchargeSetting response = RequestWrapper.getCompanySurchargeSettingValues(access_token, customer_id, "customer");
                if (response != null && response.getType() == Utils.MessageType.success) {
                    if (response.getResult() != null && response.getResult().getSurcharge_values() != null && !response.getResult().getSurcharge_values().isEmpty()) {
                        surcharge_values.addAll(response.getResult().getSurcharge_values());
                        setSurchargeValue();
                    }
                }
            }
        }).start();
    }
    /**
     * Runs on the last recorded activity's UI thread and is skipped when that activity is null. It
     * computes the surcharge as the deposit times the card's rate, shows the rate and amount, sets
     * the payment-required value to deposit plus surcharge, and stores both for submission.
     * Example: a deposit of 29 at 2% gives 0.58, and 29.58 is required.
     */
    private void setSurchargeValue(){
        if(MainApplication.sLastActivity!=null){
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(surcharge_enabled ){
                            rl_payment_surcharge.setVisibility(View.VISIBLE);
                            String symbol = CustomerUtils.fromHtml(currency_symbol).toString();
                            double surcharge_percententage = getSurchargePercentage();
                            double surcharge_amount = ((deposit_required_amount * (surcharge_percententage/100)));
                            // The rate label uses Utils.precision while the amounts use
                            // CustomerUtils.precision, so their number formats can differ.
                            String txt_surcharge = Utils.capitalizeEachWord(getString(R.string.payment_surcharge)) + " ("+ Utils.precision.format(surcharge_percententage)+"%)";
                            tv_payment_surcharge.setText(txt_surcharge);

                            String txt_surcharge_amount = symbol + CustomerUtils.precision.format(surcharge_amount);
                            tv_payment_surcharge_value.setText(txt_surcharge_amount);

                            double total_required_amount = deposit_required_amount + surcharge_amount;
                            String txt_total_required_amount =  symbol + CustomerUtils.precision.format(total_required_amount) + " ";
                            tv_payment_required_value.setText(txt_total_required_amount);

                            surchargeValue = new SurchargeValues();
                            surchargeValue.setSurcharge_amount(surcharge_amount);
                            surchargeValue.setSurcharge_percentage(surcharge_percententage);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Chooses the surcharge rate for card_type, using "default" when the type is null or empty. A
     * "default" type always returns the first entry's rate, because the first pass either matches
     * or takes entry 0. Another type returns the first entry whose card name matches, ignoring
     * case, or 0.0 when none does. Example: rates [default 1.5, X 2.0] give 2.0 for type X and 0.0
     * for type Y.
     */
    private double getSurchargePercentage() {
        String cardType = "default";
        if (card_type!= null && !card_type.equalsIgnoreCase("")) {
            cardType = card_type;
        }
        for (int i = 0; i < surcharge_values.size(); i++) {
            Log.i("TAG", "getSurchargePercentage: card_number" + cardType);
            if (surcharge_values.get(i).getCard_name().equalsIgnoreCase(cardType)) {
                return surcharge_values.get(i).getSurcharge_percentage();
            } else if (cardType.equalsIgnoreCase("default")) {
                return surcharge_values.get(0).getSurcharge_percentage();
            }
        }
        return 0.0;
    }

    /**
     * Loads the promo code saved in preferences into the field and hides the input. Its other
     * branches hide the input as well. During the first draw the TextWatcher is not attached yet,
     * so setting the text checks nothing; during refresh it is attached, so a saved code of 8 or
     * more characters starts a server check.
     */
    private void setPromoCode() {
        try {
            String promo_code = getSharedPreferencePromoCode(MainApplication.getContext());
            if (!promo_code.equalsIgnoreCase("")) {
                til_promo_code.setVisibility(View.GONE);
                ed_promo_code.setText(promo_code);

            } else {
                if (isPromoCodeEnable == 1) {
                    til_promo_code.setVisibility(View.GONE);

                } else {
                    til_promo_code.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Draws every section again from the current newBooking in the same order as the first draw,
     * so it can be called after earlier pages change the booking. In edit mode it only disables
     * the promo layout; unlike the first draw, it leaves the field's text and isValidPromo as they
     * are.
     */
    public void refresh() {
        setAvailability();
        setAddress();
        setInstructions();
        setPrimaryContacts();
        setSContacts();
        setSsContacts();
        setProperities();
        setServices();
        if (newBooking.getReferral_code_discount() == 0) {
            setPromoCode();
        }
        if (MakeBookingActivity.isAddEdit == 2) {
            setPrice(newBooking.getReferral_code_discount());
            til_promo_code.setEnabled(false);
        } else {
            setPrice(0.0);
        }
        setPaymentMethods();
    }

    /**
     * Confirms an existing estimate and takes payment. It runs only when the promo field is empty
     * or holds a checked code; otherwise it shows the invalid-code error. On a worker thread it
     * posts a form with the total, surcharge, estimate id, package, promo, card token, parking and
     * notes. On success it stores the booking number and id, then opens the secure payment page or
     * completes the booking.
     */
    public void saveBookingDataByCustomer(final ProgressBar pb_confirm, final TextView tv_confirm) {
        if (ed_promo_code.getText().toString().equalsIgnoreCase("") || isValidPromo) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    showRingProgress(pb_confirm, tv_confirm);
                    isConfirm = true;
                    FormBody.Builder builder = new FormBody.Builder();

                    try{
                        // Customer properties are sent only for guest users or when they come from
                        // an unfinished quote. Each one is marked is_new true and carries its
                        // selection flag and an array of its field values.
                        if(newBooking.isIs_guest_user() || newBooking.isSave_customer_property_from_unfinished_quote()){
                            JSONArray customer_properties = new JSONArray();
                            if(newBooking.getNewCustomerProperty()!=null){
                                for (int i = 0; i < newBooking.getNewCustomerProperty().size(); i++) {
                                    JSONObject customer_property = new JSONObject();
                                    customer_property.put("property_id",newBooking.getNewCustomerProperty().get(i).getProperty_id());
                                    customer_property.put("is_selected",newBooking.getNewCustomerProperty().get(i).isIs_selected());
                                    customer_property.put("is_new",true);
                                    if(newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue()!=null){
                                        JSONArray fields = new JSONArray();
                                        for (int j = 0; j < newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue().size(); j++) {
                                            JSONObject field = new JSONObject();
                                            field.put("field_id",newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue().get(j).getField_id());
                                            field.put("field_value",newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue().get(j).getField_value());
                                            field.put("is_checkbox",newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue().get(j).getIs_checkbox());
                                            field.put("is_option",newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue().get(j).getIs_option());
                                            field.put("is_address",newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue().get(j).getIs_address());
                                            field.put("is_image",newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue().get(j).getIs_image());
                                            field.put("order",newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue().get(j).getOrder());
                                            field.put("value_extra_details",newBooking.getNewCustomerProperty().get(i).getCustomerPropertiesFieldsValue().get(j).getValue_extra_details());
                                            fields.put(field);
                                        }
                                        customer_property.put("fields",fields);
                                    }
                                    customer_properties.put(customer_property);
                                }
                            }
                            builder.add("customer_properties", customer_properties  + "");
                            builder.add("customer_id", newBooking.getCustomer_id() + "");
                        }
                    }catch (Exception e){
                        // A JSON failure while building the properties is only printed; the
                        // request still goes out, without customer_properties and customer_id.
                        e.printStackTrace();
                    }
                    builder.add("opcode", "5");
                    builder.add("total_amount", CustomerBookingOverviewFragment.this.total + "");
                    if(surchargeValue!=null){
                        builder.add("surcharge_amount", surchargeValue.getSurcharge_amount() + "");
                        builder.add("surcharge_percentage", surchargeValue.getSurcharge_percentage() + "");
                    }
                    builder.add("booking_id", newBooking.getEstimate_id());
                    builder.add("business_profile_id", String.valueOf(CustomerUtils.response.getProfile_id()) + "");
                    // The repeated and package date collections are sent in their toString form,
                    // not converted to a different format here.
                    builder.add("repeated_dates", newBooking.getRepeatedDates().toString());
                    builder.add("package_start_dates", newBooking.getPackage_start_dates().toString());
                    builder.add("package_end_dates", newBooking.getPackage_end_dates().toString());
                    JSONObject package_object = new JSONObject();
                    if(newBooking.getServicePackage()!=null){
                        // A package whose dates are still undecided is submitted with status
                        // "to_schedule".
                        if (newBooking.isDecide_later())
                            builder.add("status", "to_schedule");
                        try {
                            package_object.put("service_package_id", newBooking.getServicePackage().getService_package_id());
                            package_object.put("package_name", newBooking.getServicePackage().getService_package_name());
                            package_object.put("number", newBooking.getServicePackage().getNumber());
                            package_object.put("frequency", newBooking.getServicePackage().getFrequency());
                            package_object.put("frequency_duration", newBooking.getServicePackage().getFrequency_duration());
                            package_object.put("expiry", newBooking.getServicePackage().getExpiry());
                            package_object.put("service_id", newBooking.getServicePackage().getService_id());
                            package_object.put("selected_days", newBooking.getServicePackage().getSelected_days());
                            package_object.put("invoice_type", newBooking.getServicePackage().getInvoice_type());
                            // last_log_id is sent as a string, while the other package fields keep
                            // their own JSON types.
                            package_object.put("last_log_id", newBooking.getServicePackage().getLast_log_id() + "");
                            builder.add("package", package_object + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The code is sent only when it passed the check; an empty field adds no
                    // promo_code entry.
                    if (!ed_promo_code.getText().toString().equalsIgnoreCase("") && isValidPromo) {
                        builder.add("promo_code", fixRequestObjects(ed_promo_code.getText().toString() + ""));
                    }
                    builder.add("customer_card_token_id", newBooking.getSelected_payment_method_id() + "");
                    builder.add("free_parking", newBooking.is_free_parking() ? "Yes" : "No");
                    builder.add("notes", newBooking.getInstructions_note());
                    // A blocking network call, which is why the whole method body runs on its own
                    // thread.
                    NewBookingResponse response = RequestWrapper.confirmBookingAndPay(builder);
                    if (response != null && response.getType() != null) {
                        switch (response.getType()) {
                            case success:
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                dismissRingProgress(pb_confirm, tv_confirm);
                                                // The booking number and id go into static fields of
                                                // MakeBookingActivity, where later steps of the flow
                                                // read them.
                                                bokNo = response.getBooking_number();
                                                booking_id = response.getBooking_id();

                                                // The first-time-offer flag is set after both
                                                // success and error responses; the promo code is
                                                // stored only when it was valid.
                                                setSharedPreferenceCustomerFirstTimeOffer(getActivity(), true);
                                                if (isValidPromo) {
                                                    setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), ed_promo_code.getText().toString());
                                                }
                                            }catch (Exception e1){
                                                e1.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                // A non-empty secure URL means payment is still needed, so the
                                // payment web view opens with request code 101 on the last
                                // recorded activity, and the result is delivered to that activity.
                                // Without a URL the booking is completed at once.
                                if (response.getSecure_url() != null && !response.getSecure_url().equalsIgnoreCase("")) {
                                    Intent in = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceWebViewActivity.class);
                                    in.putExtra("secureUrl", response.getSecure_url());
                                    MainApplication.sLastActivity.startActivityForResult(in, 101);
                                    MainApplication.sLastActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                }else {
                                    try{
                                        onCompleteBooking();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        dismissRingProgress(pb_confirm, tv_confirm);
                                    }
                                }
                                break;
                            // An error response shows the server message in a dialog; the entered
                            // data stays on the page so the user can try again.
                            case error:
                                dismissRingProgress(pb_confirm, tv_confirm);
                                MsgshowErrorDialog(getString(R.string.Error), response.getMessage() + "");
                                setSharedPreferenceCustomerFirstTimeOffer(getActivity(), true);
                                break;
                        }
                    } else {
                        // A null response or a response without a type is treated as a server
                        // failure.
                        dismissRingProgress(pb_confirm, tv_confirm);
                        MsgServerErrors();
                    }
                    // These lines run after every branch, so the progress ring is dismissed and
                    // isConfirm is reset even on success, while the success UI work may still be
                    // queued.
                    dismissRingProgress(pb_confirm, tv_confirm);
                    isConfirm = false;
                }
            });
            thread.start();
        } else {
            til_promo_code.setError(getString(R.string.invalid_promo_code));
        }
    }

    /**
     * Builds the create or update JSON on the calling thread and passes it to sendObjectToServer.
     * The guard is the same as in saveBookingDataByCustomer. The JSON holds the profile ids,
     * edit-only booking and address data, customer details or an existing customer id, the promo,
     * times, addresses, and each service with its images and attributes. A JSONException resets
     * the progress ring and isConfirm without sending anything.
     */
    public void prepareBookingObject(final ProgressBar pb_confirm, final TextView tv_confirm_booking) {
        if (ed_promo_code.getText().toString().equalsIgnoreCase("") || isValidPromo) {
            showRingProgress(pb_confirm, tv_confirm_booking);
            isConfirm = true;
            JSONObject jsonObjNewBooking = new JSONObject();
            try {

                jsonObjNewBooking.put("profile_id", "" + fixRequestObjects(String.valueOf(CustomerUtils.response.getProfile_id())));
                jsonObjNewBooking.put("business_profile_id", "" + fixRequestObjects(String.valueOf(CustomerUtils.response.getProfile_id())));

                JSONArray booking_address_array = new JSONArray();
                // Only edits send booking_id and the full address list. multipleDay_id is left out
                // when the visit id is -2.
                if (MakeBookingActivity.isAddEdit == 2) {//edit booking
                    jsonObjNewBooking.put("booking_id", newBooking.getBooking_id());
                    if(newBooking.getVisit_id()!= -2)
                        jsonObjNewBooking.put("multipleDay_id", newBooking.getVisit_id());
                    List<BookingAddress> bookingAddresses = newBooking.getBookingAddresses();
                    if(bookingAddresses!=null && !bookingAddresses.isEmpty()) {
                        JSONObject jsonObjAddress;
                        for (int j = 0; j < bookingAddresses.size(); j++) {
                            jsonObjAddress = new JSONObject();
                            jsonObjAddress.put("marker_label", bookingAddresses.get(j).getMarker_label());
                            jsonObjAddress.put("street_address", bookingAddresses.get(j).getStreet_address() + "");
                            jsonObjAddress.put("street_number", bookingAddresses.get(j).getStreet_number());
                            jsonObjAddress.put("suburb", bookingAddresses.get(j).getSuburb());
                            jsonObjAddress.put("unit_lot_number", bookingAddresses.get(j).getUnit_lot_number());
                            jsonObjAddress.put("postcode", bookingAddresses.get(j).getPostcode());
                            jsonObjAddress.put("po_box", bookingAddresses.get(j).getPo_box());
                            jsonObjAddress.put("lat", bookingAddresses.get(j).getLat());
                            jsonObjAddress.put("lon", bookingAddresses.get(j).getLon());
                            jsonObjAddress.put("state", bookingAddresses.get(j).getState());
                            // A property type id of 0 is treated as unset and left out of that
                            // address object.
                            if (bookingAddresses.get(j).getProperty_type_id() != 0)
                                jsonObjAddress.put("property_type_id", bookingAddresses.get(j).getProperty_type_id() + "");
                            booking_address_array.put(jsonObjAddress);
                        }
                    }
                }

                // A known customer with a positive id is sent by id only. Otherwise, including
                // when CustomerUtils.response is null, the full contact details are sent so the
                // server can create the customer.
                if (CustomerUtils.response != null && CustomerUtils.response.getCustomerId() > 0) {
                        jsonObjNewBooking.put("customer_id", fixRequestObjects(CustomerUtils.response.getCustomerId() + ""));
                }
                else {
                    jsonObjNewBooking.put("customer_type", fixRequestObjects(newBooking.getContactType() + ""));
                    jsonObjNewBooking.put("customer_business_name", fixRequestObjects(newBooking.getBusinessName() + ""));
                    jsonObjNewBooking.put("customer_type_id", fixRequestObjects(newBooking.getPropertyTypeID() + ""));
                    jsonObjNewBooking.put("title", fixRequestObjects(newBooking.getPersonTitle() + ""));
                    jsonObjNewBooking.put("first_name", fixRequestObjects(newBooking.getFirstName() + ""));
                    jsonObjNewBooking.put("last_name", fixRequestObjects(newBooking.getLastName() + ""));
                    jsonObjNewBooking.put("mobile1", fixRequestObjects(newBooking.getMobile1() + ""));
                    jsonObjNewBooking.put("mobile2", fixRequestObjects(newBooking.getMobile2() + ""));
                    jsonObjNewBooking.put("phone1", fixRequestObjects(newBooking.getPhone1() + ""));
                    jsonObjNewBooking.put("phone2", fixRequestObjects(newBooking.getPhone2() + ""));
                    jsonObjNewBooking.put("email1", fixRequestObjects(newBooking.getEmail1() + ""));
                    jsonObjNewBooking.put("email2", fixRequestObjects(newBooking.getEmail2() + ""));

                    // The second contact uses the _0 suffix and the additional contact the _1
                    // suffix; their third mobile, phone and email are always sent empty.
                    if (newBooking.isSecondAddress()) {
                        jsonObjNewBooking.put("title_0", fixRequestObjects(newBooking.getsPersonTitle() + ""));
                        jsonObjNewBooking.put("first_name_0", fixRequestObjects(newBooking.getsFirstName() + ""));
                        jsonObjNewBooking.put("last_name_0", fixRequestObjects(newBooking.getsLastName() + ""));
                        jsonObjNewBooking.put("mobile1_0", fixRequestObjects(newBooking.getsMobile1() + ""));
                        jsonObjNewBooking.put("mobile2_0", fixRequestObjects(newBooking.getsMobile2() + ""));
                        jsonObjNewBooking.put("mobile3_0", "");
                        jsonObjNewBooking.put("phone1_0", fixRequestObjects(newBooking.getsPhone1() + ""));
                        jsonObjNewBooking.put("phone2_0", fixRequestObjects(newBooking.getsPhone2() + ""));
                        jsonObjNewBooking.put("phone3_0", "");
                        jsonObjNewBooking.put("email1_0", fixRequestObjects(newBooking.getsEmail1() + ""));
                        jsonObjNewBooking.put("email2_0", fixRequestObjects(newBooking.getsEmail2() + ""));
                        jsonObjNewBooking.put("email3_0", "");
                    }

                    if (newBooking.isAdditionalAddress()) {
                        jsonObjNewBooking.put("title_1", "" + fixRequestObjects(newBooking.getSsPersonTitle()));
                        jsonObjNewBooking.put("first_name_1", fixRequestObjects(newBooking.getSsFirstName() + ""));
                        jsonObjNewBooking.put("last_name_1", fixRequestObjects(newBooking.getSsLastName() + ""));
                        jsonObjNewBooking.put("mobile1_1", fixRequestObjects(newBooking.getSsMobile1() + ""));
                        jsonObjNewBooking.put("mobile2_1", fixRequestObjects(newBooking.getSsMobile2() + ""));
                        jsonObjNewBooking.put("mobile3_1", "");
                        jsonObjNewBooking.put("phone1_1", fixRequestObjects(newBooking.getSsPhone1() + ""));
                        jsonObjNewBooking.put("phone2_1", fixRequestObjects(newBooking.getSsPhone2() + ""));
                        jsonObjNewBooking.put("phone3_1", "");
                        jsonObjNewBooking.put("email1_1", fixRequestObjects(newBooking.getSsEmail1() + ""));
                        jsonObjNewBooking.put("email2_1", fixRequestObjects(newBooking.getSsEmail2() + ""));
                        jsonObjNewBooking.put("email3_1", "");
                    }
                }
                if (!ed_promo_code.getText().toString().equalsIgnoreCase("") && isValidPromo) {
                    jsonObjNewBooking.put("promo_code", fixRequestObjects(ed_promo_code.getText().toString() + ""));
                }
                jsonObjNewBooking.put("company_id", Constants.COMPANY_ID);
                jsonObjNewBooking.put("description", fixRequestObjects(newBooking.getInstructions_note() + ""));
                if (newBooking.is_free_parking()) {
                    jsonObjNewBooking.put("free_parking", "1");
                } else {
                    jsonObjNewBooking.put("free_parking", "0");
                }
                // Epoch milliseconds are turned into whole seconds by integer division, so
                // 1,234,567 ms becomes "1234".
                jsonObjNewBooking.put("booking_start", fixRequestObjects(newBooking.getStartTime() / 1000 + ""));
                jsonObjNewBooking.put("booking_end", fixRequestObjects(newBooking.getEndTime() / 1000 + ""));
                jsonObjNewBooking.put("postcode", fixRequestObjects(newBooking.getBookingPostCode() + ""));
                jsonObjNewBooking.put("customer_unit_lot_number", fixRequestObjects(newBooking.getUnitNumber() + ""));
                jsonObjNewBooking.put("customer_street_number", fixRequestObjects(newBooking.getStreetNumber() + ""));
                jsonObjNewBooking.put("customer_street_address", fixRequestObjects(newBooking.getStreetName() + ""));
                jsonObjNewBooking.put("customer_suburb", fixRequestObjects(newBooking.getSubUrb() + ""));
                jsonObjNewBooking.put("customer_postcode", fixRequestObjects(newBooking.getPostCode() + ""));

                jsonObjNewBooking.put("booking_unit_lot_number", fixRequestObjects(newBooking.getBookingUnitNumber() + ""));
                jsonObjNewBooking.put("booking_street_number", fixRequestObjects(newBooking.getBookingStreetNumber() + ""));
                jsonObjNewBooking.put("booking_street_address", fixRequestObjects(newBooking.getBookingStreetName() + ""));
                jsonObjNewBooking.put("booking_suburb", fixRequestObjects(newBooking.getBookingSubUrb() + ""));
                jsonObjNewBooking.put("booking_postcode", fixRequestObjects(newBooking.getBookingPostCode() + ""));

                jsonObjNewBooking.put("property_type_id", fixRequestObjects(newBooking.getBookingPropertyTypeId()));
                jsonObjNewBooking.put("state", "" + fixRequestObjects(newBooking.getBookingState()));
                jsonObjNewBooking.put("lat", newBooking.getBookingLatitude());
                jsonObjNewBooking.put("lon", newBooking.getBookingLongitude());
                jsonObjNewBooking.put("suburb", "" + fixRequestObjects(newBooking.getBookingSubUrb()));
                // JSONObject.put replaces an existing key, so this later postcode and suburb pair
                // overwrites the values put above.
                jsonObjNewBooking.put("postcode", "" + fixRequestObjects(newBooking.getBookingPostCode()));


                // Starts true and becomes false as soon as one service is not free; with no
                // services it stays true and is sent as is_free.
                boolean is_free_total = true;
                JSONArray jsonArrayServices = new JSONArray();
                JSONArray jsonArrayImagesServices = new JSONArray();
                List<NewBookingServices> bookingServices = newBooking.getNewBookingServices();
                HashMap<Integer, Integer> hashMap = new HashMap<>();
                if(bookingServices!=null && bookingServices.size()>0) {
                    JSONObject jsonObjService;
                    for (int i = 0; i < bookingServices.size(); i++) {
                        if (!bookingServices.get(i).getIs_free())
                            is_free_total = false;
                        jsonObjService = new JSONObject();

                        jsonObjService.put("service_id", fixRequestObjects(bookingServices.get(i).getServiceID() + ""));
                        jsonObjService.put("is_free", fixRequestObjects(bookingServices.get(i).getIs_free() + ""));
                        jsonObjService.put("quantity", fixRequestObjects(bookingServices.get(i).getTempSize() + ""));
                        jsonObjService.put("service_rate", fixRequestObjects(bookingServices.get(i).getSelectedServiceRateID() + ""));
                        jsonObjService.put("unit_price", fixRequestObjects(bookingServices.get(i).getTempPrice() + ""));
                        jsonObjService.put("min_price", fixRequestObjects(bookingServices.get(i).getMinPrice() + ""));
                        jsonObjService.put("service_time", fixRequestObjects(bookingServices.get(i).getEstimate_hours() + ""));
                        // Tax rate id and value are sent for edits only.
                        if (MakeBookingActivity.isAddEdit == 2) {
                            jsonObjService.put("tax_rate_id", fixRequestObjects(bookingServices.get(i).getTaxRate().getTaxRateId() + ""));
                            jsonObjService.put("tax_value", fixRequestObjects(bookingServices.get(i).getTaxRate().getTaxRateValue() + ""));
                        }
                        // Numbers repeated services in order: the first occurrence of a service id
                        // gets clone 0, and each later one gets the next number. For example, ids
                        // 5, 7, 5 give clones 0, 0, 1.
                        Integer count_ = hashMap.get(bookingServices.get(i).getServiceID());
                        if(count_==null){
                            hashMap.put(bookingServices.get(i).getServiceID(),0);
                            jsonObjService.put("clone", 0);
                        }
                        else {
                            count_ = count_+1;
                            hashMap.put(bookingServices.get(i).getServiceID(),count_);
                            jsonObjService.put("clone", count_);
                        }

                        JSONObject jsonObjImage;
                        // Each uploaded image path becomes an entry with its service id, and all
                        // services' images go into one array sent apart from the booking object.
                        for (String imagePath : bookingServices.get(i).getServerImagesPath()) {
                            jsonObjImage = new JSONObject();

                            jsonObjImage.put("image_id", imagePath);
                            jsonObjImage.put("service_id", fixRequestObjects(bookingServices.get(i).getServiceID() + ""));
                            jsonArrayImagesServices.put(jsonObjImage);
                        }

                        List<ContractorAttribute> attributeList = bookingServices.get(i).getServiceAttributeList();
                        JSONArray jsonArrayAttributes = new JSONArray();
                        JSONObject jsonObjAttribute;
                        if(attributeList!=null && attributeList.size()>0){
                            for (ContractorAttribute attribute : attributeList) {
                                jsonObjAttribute = new JSONObject();
                                // Single-choice attributes send one value id and cost, or empty
                                // strings when no value is chosen. Multi-choice attributes send
                                // parallel arrays of value ids and costs. Any other type sends the
                                // attribute's default value and cost.
                                switch (attribute.getContractor_attribute_type()) {
                                    case dropdown:
                                    case Enum:
                                        jsonObjAttribute.put("attribute_id", fixRequestObjects("" + attribute.getAttribute_id()));
                                        Collection<ContractorAttributeListValue> contractorAttributeListValue = attribute.getContractorAttributeListValue();
                                        if (contractorAttributeListValue != null && !contractorAttributeListValue.isEmpty()) {
                                            // Each put replaces the previous value, so when
                                            // several values are present only the last one
                                            // iterated is sent.
                                            for (ContractorAttributeListValue attribute_value : contractorAttributeListValue) {
                                                jsonObjAttribute.put("value_id", fixRequestObjects("" + attribute_value.getAttribute_value_id()));
                                                jsonObjAttribute.put("cost", attribute_value.getCost());
                                            }
                                        } else {
                                            jsonObjAttribute.put("value_id", "");
                                            jsonObjAttribute.put("cost", "");
                                        }
                                        break;
                                    case set:
                                    case multiselect:
                                        contractorAttributeListValue = attribute.getContractorAttributeListValue();
                                        jsonObjAttribute.put("attribute_id", fixRequestObjects("" + attribute.getAttribute_id()));
                                        JSONArray jsonArrayValue = new JSONArray();
                                        JSONArray jsonArrayCost = new JSONArray();
                                        if (contractorAttributeListValue != null && !contractorAttributeListValue.isEmpty()) {
                                            for (ContractorAttributeListValue attribute_value : contractorAttributeListValue) {
                                                jsonArrayValue.put(attribute_value.getAttribute_value_id());
                                                jsonArrayCost.put(attribute_value.getCost());
                                            }
                                        }
                                        jsonObjAttribute.put("value_id", jsonArrayValue);
                                        jsonObjAttribute.put("cost", jsonArrayCost);
                                        break;
                                    default:
                                        jsonObjAttribute.put("attribute_id", fixRequestObjects("" + attribute.getAttribute_id()));
                                        jsonObjAttribute.put("value_id", fixRequestObjects("" + attribute.getContractor_attribute_default_value()));
                                        jsonObjAttribute.put("cost", fixRequestObjects("" + attribute.getCost()));
                                        break;
                                }
                                jsonArrayAttributes.put(jsonObjAttribute);
                            }
                        }
                        jsonObjService.put("attributes", jsonArrayAttributes);
                        jsonArrayServices.put(jsonObjService);
                    }
                }
                jsonObjNewBooking.putOpt("services", jsonArrayServices);

                sendObjectToServer(is_free_total,jsonObjNewBooking, jsonArrayImagesServices, booking_address_array,pb_confirm, tv_confirm_booking);


            } catch (JSONException e) {
                // Nothing has been sent at this point, so the progress ring and isConfirm are
                // reset here instead of by a worker thread.
                FirebaseCrashlytics.getInstance().recordException(e);
                dismissRingProgress(pb_confirm, tv_confirm_booking);
                e.printStackTrace();
                isConfirm = false;
            }
        } else {
            til_promo_code.setError(getString(R.string.invalid_promo_code));
        }
    }

    /**
     * Posts the booking JSON, the image list, the device id and the free flag on a worker thread;
     * edits also send the address array, token, customer id, a changes flag and update mode. On
     * success it stores the booking number and id, records the promo, deletes the local images,
     * and then opens the booking details for an edit or moves to the next page for a new booking.
     */
    private void sendObjectToServer(final boolean is_free_total, final JSONObject jsonObjNewBooking, final JSONArray jsonArrayImagesServices,final JSONArray booking_address_array, final ProgressBar pb_confirm, final TextView tv_confirm_booking) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("booking_images", jsonArrayImagesServices.toString());
                builder.add("booking_object", jsonObjNewBooking.toString());
                builder.add("user_ip", getUDID(MainApplication.getContext()));
                builder.add("is_free", is_free_total + "");

                // Only edits send the token and customer id; a new booking relies on the customer
                // data inside the booking object.
                if (MakeBookingActivity.isAddEdit == 2) {
                    builder.add("booking_address_array", booking_address_array.toString());
                    builder.add("access_token", access_token);
                    builder.add("customer_id", "" + customer_id);
                    builder.add("booking_services_changes_flag", "1");
                    builder.add("mode", "update");
                }

                NewBookingResponse response = RequestWrapper.sendNewBookingData(builder);
                if (response != null && response.getType() != null) {
                    switch (response.getType()) {
                        case success:
                            setSharedPreferenceCustomerFirstTimeOffer(getActivity(), true);
                            dismissRingProgress(pb_confirm, tv_confirm_booking);
                            // For this request the booking number is read from getResult(), while
                            // saveBookingDataByCustomer reads getBooking_number().
                            bokNo = response.getResult();
                            booking_id = response.getBooking_id();
                            if(getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(isValidPromo) {
                                                setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), ed_promo_code.getText().toString());
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        try {
                                            CustomerUtils.deleteImages();
                                            if(MakeBookingActivity.isAddEdit==2){
                                                int visit_id = newBooking.getVisit_id();
                                                Calendar calStart = Calendar.getInstance();
                                                long booking_start = newBooking.getStartTime();
                                                calStart.setTimeInMillis(booking_start);
                                                // The start date and the current date are both
                                                // formatted with sdfDateToSend; equal strings mean
                                                // the booking is today, which decides which details
                                                // screen opens.
                                                String date_from =  sdfDateToSend.format(calStart.getTime()).toString();
                                                Calendar cal_date = Calendar.getInstance();
                                                cal_date.set(Calendar.HOUR_OF_DAY, 0);
                                                cal_date.set(Calendar.MINUTE, 0);
                                                cal_date.set(Calendar.SECOND, 0);
                                                cal_date.set(Calendar.MILLISECOND, 0);
                                                Calendar cal_today = Calendar.getInstance();
                                                String date_to = sdfDateToSend.format(cal_today.getTime()).toString();
                                                if (date_from.equalsIgnoreCase(date_to)) {
                                                    Intent intent = new Intent(MainApplication.sLastActivity, TodayBookingDetailsActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    // The first booking in the response supplies the id,
                                                    // number and status passed to the details screen.
                                                    intent.putExtra("booking_id", response.getBookings().getBooking().get(0).getId());
                                                    intent.putExtra("visit_id", visit_id);
                                                    intent.putExtra("booking_num", response.getBookings().getBooking().get(0).getBooking_num());
                                                    intent.putExtra("booking_status", response.getBookings().getBooking().get(0).getStatus());
                                                    MainApplication.sLastActivity.startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(MainApplication.sLastActivity, NotTodayBookingDetailsActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra("booking_id", response.getBookings().getBooking().get(0).getId());
                                                    intent.putExtra("visit_id", visit_id);
                                                    intent.putExtra("booking_num", response.getBookings().getBooking().get(0).getBooking_num());
                                                    intent.putExtra("booking_status", response.getBookings().getBooking().get(0).getStatus());
                                                    MainApplication.sLastActivity.startActivity(intent);
                                                }
                                                // The shared booking state is reset only after the
                                                // details screen has been started.
                                                CustomerUtils.resetCompleteBooking();
                                            }
                                            else {
                                                // For a new booking, success moves on by simulating
                                                // a tap on the activity's next button.
                                                MakeBookingActivity.fb_next.performClick();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            dismissRingProgress(pb_confirm, tv_confirm_booking);
                                        }
                                    }
                                });
                            }
                            break;
                        case error:
                            dismissRingProgress(pb_confirm, tv_confirm_booking);
                            MsgshowErrorDialog(getString(R.string.Error), response.getMessage() + "");
                            setSharedPreferenceCustomerFirstTimeOffer(getActivity(), true);
                            break;

                    }
                } else {
                    dismissRingProgress(pb_confirm, tv_confirm_booking);
                    MsgServerErrors();
                }
                // These lines run after every branch, so progress is dismissed and isConfirm
                // cleared whatever the outcome.
                dismissRingProgress(pb_confirm, tv_confirm_booking);
                isConfirm = false;
            }
        });
        thread.start();
    }

    /**
     * Empty implementation; this page does nothing when given the parent activity.
     */
    @Override
    public void onNextClick(MakeBookingActivity parent) {

    }

    /**
     * Always returns true, so this page adds no check of its own before the next step.
     */
    @Override
    public boolean onNextClick() {
        return true;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    /**
     * Changes only the stored symbol; shown amounts pick it up the next time setPrice runs.
     */
    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    /**
     * Can be called from any thread because it posts to the last recorded activity's UI thread;
     * nothing happens when that activity is null.
     */
    private void showPromoProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_promo_code.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Checks a promo code on a worker thread, sending the customer id, the code and the pre-promo
     * total. It acts only when the response is authorised and has a type. Success clears the
     * error, redraws prices with the returned discount and marks the code valid. Error saves the
     * code as not valid, shows the server message and marks it invalid. An exception also marks it
     * invalid, and the progress spinner is always hidden.
     */
    private void checkPromoCode(double total_, String promo_code, int customer_id) {
        showPromoProgress();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final CheckReferralCodeValidityResponse codeValidityResponse = RequestWrapper.CheckReferralCodeValidity
                            (customer_id, promo_code, total_);
                    if (codeValidityResponse != null && codeValidityResponse.getAuthrezed()) {
                        if (codeValidityResponse.getType() != null) {
                            switch (codeValidityResponse.getType()) {
                                case success:
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    til_promo_code.setErrorEnabled(false);
                                                    setPrice(codeValidityResponse.getReferral_code_discount());
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }
                                        });
                                    }
                                    // Set on this worker thread just after the price update is
                                    // queued, so the flag can turn true before the new price is
                                    // drawn.
                                    isValidPromo = true;
                                    break;
                                case error:
                                    // The rejected code is saved in preferences before the error
                                    // message is shown.
                                    setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promo_code);
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    til_promo_code.setError(codeValidityResponse.getMsg() + " ");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }
                                        });
                                    }
                                    isValidPromo = false;
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isValidPromo = false;
                } finally {
                    // Runs on every path, including unauthorised or typeless responses, so the
                    // spinner never stays visible.
                    dismissPromoProgress();
                }
            }
        });
        thread.start();
    }

    /**
     * Like showPromoProgress, it posts to the last recorded activity's UI thread and does nothing
     * when that activity is null.
     */
    private void dismissPromoProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_promo_code.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
