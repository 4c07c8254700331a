/*
 * Shows the customer or customer contact behind a booking, and lets the user call, text, email or
 * collect a signature from them. onCreate binds the views and reads booking_id, customer_id and
 * customer_contact_id from the intent. afterInject then loads the records from the local tables,
 * and afterViews wires the header, the edit button and the click handlers before showCustomerInfo
 * fills the details block. A customer_contact_id of -1 selects customer mode and any other value
 * selects contact mode; the action handlers branch on it to read either the Customer or the
 * CustomerContact fields. Server work runs on plain threads that hand view updates back through
 * runOnUiThread, and onActivityResult reloads the record after the edit screens return.
 */
package au.jallemex.app.activity.bookingDetails;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.CustomersSignature;
import au.jallemex.app.activity.DiscussionBookingActivity;
import au.jallemex.app.activity.SendEmailActivity;
import au.jallemex.app.adapter.bookingdetails.CustomerPropertiesEditContactBookingDetailsAdapter;
import au.jallemex.customer.adapter.ProfileCustomerCustomFieldAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CustomerProperities;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.TypeMsgResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.dialog.CallToCustomerDialog;
import au.jallemex.app.dialog.DialogAccessRequestConfirm;
import au.jallemex.app.dialog.EmailOptionsBottomSheetDialog;
import au.jallemex.app.dialog.SMSToCustomerDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.ChangeStatusBookingDetailsDialog;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.app.interfaces.GeneralCallbackString;
import au.jallemex.app.interfaces.SendEmailCallback;
import au.jallemex.app.interfaces.UpdateAction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * One onClick method serves as the listener for the signature, email, call, SMS and back views,
 * and dispatches on the view id.
 */
public class ContactBookingDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These three ids come from the intent extras and are -1 when an extra is absent.
     * customer_contact_id == -1 is the mode switch checked throughout: -1 means the customer
     * itself is shown, and any other value means one of its contacts is shown.
     */
    int booking_id;
    int customer_id;
    int customer_contact_id;
    /**
     * Loaded in afterInject only when booking_id > 0. The screen redirects to the dashboard
     * whenever this or customer is null, so the handlers below dereference both without checking.
     */
    private Booking booking;
    /**
     * Looked up in afterInject after the booking/customer guard. Several branches test it for null
     * instead of testing the mode, for example the final step of showCustomerInfo and the
     * custom-field list visibility in afterViews.
     */
    private CustomerContact customerContact;
    private Customer customer;
    TextView tvCustomerName;
    TextView tvCall;
    TextView tvSMS;
    TextView tvSignature;
    TextView tvEmail;
    TextView tvLabelEmail;
    TextView tvLabelSignature;
    ProgressBar pb_email;
    ProgressBar pb_signature;
    Toolbar myToolbar;
    TextView tv_back;
    TextView tv_edit;
    ImageView iv_customer_avatar;
    TextView tv_business_name;
    RecyclerView rv_customer_custom_field;
    ViewGroup top_view;
    TextView tvCustomerNameInfo;
    private ViewGroup ll_phone;

    private TextView tvAddress;
    private TextView tvBusinessNameInfo;

    private ViewGroup llAddress;
    private ViewGroup llCustomerInfo;
    private ViewGroup ll_name_info;

    private ViewGroup ll_business_name;
    private ViewGroup llEmail1;
    private ViewGroup llEmail2;
    private ViewGroup llEmail3;
    private ViewGroup ll_mobile1;
    private ViewGroup ll_mobile2;
    private ViewGroup ll_mobile3;
    private TextView tv_mobile1;
    private TextView tv_mobile2;
    private TextView tv_mobile3;
    private TextView tv_phone;
    private TextView tvEmail1;
    private TextView tvEmail2;
    private TextView tvEmail3;
    RecyclerView rv_customer_properties;
    private ViewGroup rl_properties;
    ProgressBar pb_load_properties;
    /**
     * Only read in onActivityResult: when it holds a ChangeStatusBookingDetailsDialog, results for
     * request code 368 are passed on to it.
     */
    DialogFragment changeStatusDialogFragment;

    /**
     * Shared layout flag that starts true. The details block, the property list and the
     * custom-field list each clear it when they show content. If it is still true when
     * changeViewToFull(...) is called, top_view is stretched to fill its parent.
     */
    boolean changeViewToFull = true;
    /**
     * Passed to EmailOptionsBottomSheetDialog for both the SMS and the email sheet. afterViews
     * switches it to "estimate" when the booking status matches the
     * untranslatable_statustabs_quoted string, compared case-insensitively.
     */
    String email_type = "booking";

    /**
     * Views are bound before anything else because afterViews, showCustomerInfo and the click
     * handlers read these fields directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        tvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
        tvCall = (TextView) findViewById(R.id.tv_call);
        tvSMS = (TextView) findViewById(R.id.tv_sms);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        pb_email = (ProgressBar) findViewById(R.id.pb_email);
        tvSignature = (TextView) findViewById(R.id.tv_signature);
        pb_signature = (ProgressBar) findViewById(R.id.pb_signature);
        tvLabelEmail = (TextView) findViewById(R.id.tv_label_email);
        tvLabelSignature = (TextView) findViewById(R.id.tv_label_signature);
        myToolbar = (Toolbar) findViewById(R.id.tb_contact);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        iv_customer_avatar = (ImageView) findViewById(R.id.iv_customer_avatar);
        tv_business_name = (TextView) findViewById(R.id.tv_business_name);
        rv_customer_custom_field = (RecyclerView) findViewById(R.id.rv_customer_custom_field);
        top_view = (ViewGroup) findViewById(R.id.top_view);

        tvCustomerNameInfo = findViewById(R.id.tvCustomerNameInfo);
        ll_phone = findViewById(R.id.ll_phone);

        tvAddress = findViewById(R.id.tvAddress);
        llAddress = findViewById(R.id.llAddress);
        ll_name_info = findViewById(R.id.ll_name_info);

        ll_business_name = findViewById(R.id.ll_business_name);
        llEmail1 = findViewById(R.id.llEmail1);
        llEmail2 = findViewById(R.id.llEmail2);
        llEmail3 = findViewById(R.id.llEmail3);
        ll_mobile1 = findViewById(R.id.ll_mobile1);
        ll_mobile2 = findViewById(R.id.ll_mobile2);
        ll_mobile3 = findViewById(R.id.ll_mobile3);
        tv_mobile1 = findViewById(R.id.tv_mobile1);
        tv_mobile2 = findViewById(R.id.tv_mobile2);
        tv_mobile3 = findViewById(R.id.tv_mobile3);
        tv_phone = findViewById(R.id.tv_phone);
        tvEmail1 = findViewById(R.id.tvEmail1);
        tvEmail2 = findViewById(R.id.tvEmail2);
        tvEmail3 = findViewById(R.id.tvEmail3);
        tvBusinessNameInfo = findViewById(R.id.tvBusinessNameInfo);

        llCustomerInfo = findViewById(R.id.llCustomerInfo);
        rv_customer_properties = findViewById(R.id.rv_customer_properties);
        rl_properties = findViewById(R.id.rl_properties);
        pb_load_properties = findViewById(R.id.pb_load_properties);
        // getIntExtra returns the given default of -1 for a missing key. A caller that omits
        // customer_contact_id therefore gets customer mode, and a missing booking_id skips the
        // booking lookup in afterInject.
        if (getIntent() != null) {
            try {
                booking_id = getIntent().getIntExtra("booking_id", -1);
                customer_id = getIntent().getIntExtra("customer_id", -1);
                customer_contact_id = getIntent().getIntExtra("customer_contact_id" ,-1 );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // afterInject must run before afterViews, because afterViews reads booking, customer and
        // customerContact to decide the edit button, the header name and the email type.
        afterInject();
        afterViews();
    }

    /**
     * Repeats the afterInject guard each time the screen resumes, so it goes to
     * ContractorDashBoardNew and closes whenever the booking or customer record is missing at that
     * point.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (booking == null || customer == null) {
            startActivity(new Intent(this, ContractorDashBoardNew.class));
            finish();
        }
    }

    /**
     * Fills booking, customer and customerContact from the local tables. Any exception is printed
     * and swallowed, which leaves those fields as they were, usually null; onResume then catches
     * that case.
     */
    public void afterInject() {

        try {
            // Ids of 0 or -1 never reach Booking.getByID, so booking stays null and the guard
            // below sends the user to the dashboard.
            if (booking_id > 0) {
                booking = Booking.getByID(booking_id);
            }

            customer = Customer.getCustomerByID(customer_id);
            // Starting the dashboard and calling finish() means the caller of afterInject still
            // continues into afterViews; the early return only skips the contact lookup.
            if (booking == null || customer == null) {
                startActivity(new Intent(this, ContractorDashBoardNew.class));
                finish();
                return;
            }
            // In customer mode this is called with -1. The checks elsewhere that test
            // customerContact for null rely on what this lookup returns.
            customerContact = CustomerContact.getCustomerContactByID(customer_contact_id );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the toolbar and picks email_type. It then branches on the mode to decide whether
     * tv_edit is shown and what the header name reads, attaches the shared click listener,
     * configures both RecyclerViews and finally calls showCustomerInfo, which may start the
     * background fetch of properties and custom fields.
     */
    public void afterViews() {

        setSupportActionBar(myToolbar);
        try {
            // Wrapped in try so that any exception here, such as one from a null status, is
            // printed and leaves email_type at "booking".
            if (booking.getStatus().equalsIgnoreCase(getString(R.string.untranslatable_statustabs_quoted)))
                email_type = "estimate";
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (customer_contact_id == -1) {
            // The edit button appears only when a login user exists whose role is not "subworker"
            // and the customer's own user_role is "contractor". Both role comparisons ignore case.
            // Any other combination hides it.
            if (customer != null &&
                    customer.getUser_role() != null && MainApplication.getLoginUser() != null && !MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker") && customer.getUser_role().equalsIgnoreCase("contractor")) {
                tv_edit.setVisibility(View.VISIBLE);
                tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Edit access runs through three gates in order. A job-request booking
                        // shows a snackbar. If
                        // BookingMultipleDays.canEditBookingIfVisitsIsAccepted fails, the
                        // "services must be accepted" snackbar appears. Only then does
                        // Utils.editRulesNew decide between opening the editor and asking for
                        // access.
                        if (!booking.isJob_request()) {
                            if (BookingMultipleDays.canEditBookingIfVisitsIsAccepted(booking.getId())) {
                                if (Utils.editRulesNew(booking)) {
                                    Intent intent = new Intent(ContactBookingDetailsActivity.this, EditContactBookingDetailsActivity.class);
                                    intent.putExtra("booking_id", booking.getId());
                                    intent.putExtra("customer_id", customer.getId());
                                    intent.putExtra("customer_contact_id", customer_contact_id);
                                    // Request code 2 marks a customer edit; onActivityResult
                                    // answers it by reloading the customer through
                                    // refreshBookingContacts.
                                    startActivityForResult(intent, 2);
                                } else {
                                    // Without edit rights, an access request dialog for this
                                    // booking is offered when online; offline, the access-request
                                    // message from MsgWrapper is shown instead.
                                    if (MainApplication.isConnected) {
                                        try {
                                            DialogAccessRequestConfirm accessRequestConfirm = new DialogAccessRequestConfirm();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("booking_id", booking.getId());
                                            accessRequestConfirm.setArguments(bundle);
                                            accessRequestConfirm.show(getSupportFragmentManager(), "AccessRequestConfirm");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    } else {
                                        MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                    }
                                }
                            } else {
                                try {
                                    // The text is read through MainApplication.sLastActivity
                                    // rather than this activity. setDuration(4000) replaces
                                    // LENGTH_LONG with four seconds, and setMaxLines(3) lets the
                                    // message wrap to three lines.
                                    Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG);

                                    snackbar.setDuration(4000);
                                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                    textView.setMaxLines(3);
                                    snackbar.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        } else {
                            MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                        }

                    }
                });
            } else {
                tv_edit.setVisibility(View.GONE);
            }
            if (customer != null) {
                String customer_name = "";
                // Utils.addressRules(booking) decides how much of the name is shown: when it
                // returns true the header reads "First Last", otherwise only the first name.
                if (Utils.addressRules(booking)) {
                    customer_name = customer.getFirst_name1() + " " + customer.getLast_name1();
                } else {
                    customer_name = customer.getFirst_name1();
                }
                tvCustomerName.setText(customer_name);
                // The business-name line is shown only when customer_type equals the commercial
                // string resource, ignoring case. A null customer_type hides it.
                if (customer.getCustomer_type() != null && customer.getCustomer_type().equalsIgnoreCase(getString(R.string.commercial))) {
                    tv_business_name.setVisibility(View.VISIBLE);
                    tv_business_name.setText(customer.getBusiness_name());
                } else {
                    tv_business_name.setVisibility(View.GONE);
                }
            }
        } else {
            // Contact mode applies the same edit rule as customer mode, but against the contact's
            // user_role. The whole branch sits in one try, so an exception here leaves the header
            // text and the edit button as the layout defined them.
            try {
                if (customerContact != null &&
                        MainApplication.getLoginUser() != null && !MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker") &&
                        customerContact.getUser_role() != null && customerContact.getUser_role().equalsIgnoreCase("contractor")) {
                    tv_edit.setVisibility(View.VISIBLE);
                    tv_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (!booking.isJob_request()) {
                                if (BookingMultipleDays.canEditBookingIfVisitsIsAccepted(booking.getId())) {
                                    if (Utils.editRulesNew(booking)) {
                                        Intent intent = new Intent(ContactBookingDetailsActivity.this, EditContactBookingDetailsActivity.class);
                                        intent.putExtra("booking_id", booking.getId());
                                        // The editor receives the contact's parent customer id
                                        // rather than customer_id from the intent, together with
                                        // the contact's own id.
                                        intent.putExtra("customer_id", customerContact.getCustomer().getId());
                                        intent.putExtra("customer_contact_id",customerContact.getId() );
                                        // Request code 1 marks a contact edit. onActivityResult
                                        // reports RESULT_OK back to the caller, then either closes
                                        // this screen when the contact was deleted or reloads it.
                                        startActivityForResult(intent, 1);
                                    } else {
                                        if (MainApplication.isConnected) {
                                            try {
                                                DialogAccessRequestConfirm accessRequestConfirm = new DialogAccessRequestConfirm();
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("booking_id", booking.getId());
                                                accessRequestConfirm.setArguments(bundle);
                                                accessRequestConfirm.show(getSupportFragmentManager(), "AccessRequestConfirm");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        } else {
                                            MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                        }
                                    }
                                } else {
                                    try {
                                        Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG);

                                        snackbar.setDuration(4000);
                                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                        textView.setMaxLines(3);
                                        snackbar.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            } else {
                                MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                            }
                        }
                    });
                } else {
                    tv_edit.setVisibility(View.GONE);
                }
                if (customerContact != null) {
                    String customer_name = "";
                    if (Utils.addressRules(booking)) {
                        customer_name = customerContact.getFirst_name() + " " + customerContact.getLast_name();
                    } else {
                        customer_name = customerContact.getFirst_name();
                    }
                    tvCustomerName.setText(customer_name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tvSignature.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        tvCall.setOnClickListener(this);
        tvSMS.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        // Both lists use vertical LinearLayoutManagers with nested scrolling turned off, so they
        // size to their content and scroll with the surrounding page instead of on their own.
        rv_customer_custom_field.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_customer_custom_field.setNestedScrollingEnabled(false);
        // Custom-field rows are made non-focusable so they do not take focus when the screen
        // opens.
        rv_customer_custom_field.setFocusable(false);
        rv_customer_custom_field.requestFocus();
        rv_customer_properties.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_customer_properties.setNestedScrollingEnabled(false);

        // Custom fields belong to the customer record, so the list is hidden whenever a contact
        // record is loaded.
        if (customerContact != null)
            rv_customer_custom_field.setVisibility(View.GONE);

        showCustomerInfo();
    }

    /**
     * Applies the customer's custom fields on the UI thread, because it is reached from the worker
     * thread in setCustomerPropertiesAndCustomField. With at least one field, it shows the list,
     * clears changeViewToFull and passes false, which leaves the layout as it is. Otherwise it
     * hides the list and passes on the current flag, which stretches top_view only if neither the
     * details block nor the properties cleared it first.
     */
    private void setCustomerCustomField() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (customer.getCustom_fields() != null && !customer.getCustom_fields().isEmpty()) {
                        rv_customer_custom_field.setVisibility(View.VISIBLE);
                        // The adapter gets a new ArrayList built from the custom fields, plus this
                        // activity and false.
                        final ProfileCustomerCustomFieldAdapter profileCustomerCustomFieldAdapter = new ProfileCustomerCustomFieldAdapter(new ArrayList<>(customer.getCustom_fields()), ContactBookingDetailsActivity.this, false);
                        rv_customer_custom_field.setAdapter(profileCustomerCustomFieldAdapter);
                        changeViewToFull = false;
                        changeViewToFull(changeViewToFull);
                    } else {
                        rv_customer_custom_field.setVisibility(View.GONE);
                        changeViewToFull(changeViewToFull);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on a new thread because it makes a blocking server request. Properties are requested
     * only when the device is online and the login user has properties. The custom-field step
     * follows whether or not that happened. Both results are posted to the UI thread in that
     * order, so the property runnable can clear changeViewToFull before the custom-field runnable
     * reads it.
     */
    public void setCustomerPropertiesAndCustomField() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The property section is made visible before the request starts, so its
                    // loading indicator shows while the worker thread waits.
                    if (MainApplication.isConnected && MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isHas_properties()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    rl_properties.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The request passes role "contractor", the login user's access token, the
                        // customer id and 0.
                        GetCustomerProperties customerProperties = RequestWrapper.getCustomerProperties("contractor", MainApplication.getLoginUser().getAccess_token(), customer.getId(), 0);
                        setCustomerProperties(customerProperties);

                    }
                    setCustomerCustomField();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the property list on the UI thread. On a successful, non-empty response, each
     * property becomes a header row followed by one row per value, with each value stamped with
     * its property's id. Any failure, empty list or exception hides the whole property section
     * instead.
     */
    private void setCustomerProperties(final GetCustomerProperties customerProperties) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An unsuccessful response, a null list and an empty list are all treated
                    // alike and fall through to hiding rl_properties.
                    if (customerProperties != null && customerProperties.isSuccess() && customerProperties.getCustomerProperities() != null && !customerProperties.getCustomerProperities().isEmpty()) {
                        try {
                            pb_load_properties.setVisibility(View.GONE);
                            changeViewToFull = false;
                            // items and view_type are parallel lists: view_type.get(i) tells the
                            // adapter how to draw items.get(i). For example, property A with
                            // values a1 and a2 followed by property B with no values gives items
                            // [A, a1, a2, B] and view_type [MAIN, DATA, DATA, MAIN].
                            ArrayList items = new ArrayList();
                            ArrayList<Integer> view_type = new ArrayList<>();
                            CustomerProperities temp;
                            if (customerProperties.getCustomerProperities() != null) {
                                for (int i = 0; i < customerProperties.getCustomerProperities().size(); i++) {
                                    temp = customerProperties.getCustomerProperities().get(i);
                                    items.add(temp);
                                    view_type.add(CustomerPropertiesEditContactBookingDetailsAdapter.VIEW_MAIN_PROPERTIES);
                                    // A null property entry is still added as a header row above,
                                    // but it contributes no value rows.
                                    if (temp != null) {
                                        if (temp.getValues() != null && !temp.getValues().isEmpty()) {
                                            for (int j = 0; j < temp.getValues().size(); j++) {
                                                // Copying the parent's property_id onto each value
                                                // lets the adapter link a value row back to its
                                                // property.
                                                temp.getValues().get(j).setProperty_id(temp.getProperty_id());
                                                items.add(temp.getValues().get(j));
                                                view_type.add(CustomerPropertiesEditContactBookingDetailsAdapter.VIEW_DATA_PROPERTIES);
                                            }
                                        }
                                    }
                                }
                                // The adapter receives the customer_id from the intent and null
                                // for its fourth argument.
                                CustomerPropertiesEditContactBookingDetailsAdapter customerPropertiesEditContactBookingDetailsAdapter = new CustomerPropertiesEditContactBookingDetailsAdapter(items, view_type, customer_id, null, ContactBookingDetailsActivity.this);
                                rv_customer_properties.setAdapter(customerPropertiesEditContactBookingDetailsAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This code already runs on the UI thread, where runOnUiThread executes
                        // the runnable at once, so rl_properties is hidden immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    rl_properties.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    // Exceptions while building the list also hide the section, so a half-filled
                    // list is not left on screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rl_properties.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Call, SMS and email share one pattern. Each logs the attempt to the server first,
        // refuses job-request bookings, then asks Utils.allowCommunication. If that denies
        // contact, the restriction popup offering a discussion appears.
        switch (v.getId()) {
            case R.id.tv_call:
                try {
                    // The activity log is sent before the booking is checked, so an attempt is
                    // recorded even when communication turns out to be restricted.
                    sendRestrictedNotification("call", booking.getId());
                    if (booking != null) {
                        if (!booking.isJob_request()) {
                            if (Utils.allowCommunication(booking)) {
                                try {
                                    // The dialog reports back through onSuccess, which here shows
                                    // the no-number snackbar on the toolbar; onFail does nothing.
                                    CallToCustomerDialog callToCustomerDialog = new CallToCustomerDialog(new GeneralCallbackString() {
                                        @Override
                                        public void onSuccess(String mobile_no) {
                                            try {
                                                MsgWrapper.showSnackBar(myToolbar, getString(R.string.there_is_no_number_for_this_customer));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFail() {

                                        }
                                    });
                                    // The dialog is only added while the activity is not
                                    // finishing. commitAllowingStateLoss lets the transaction go
                                    // through even after the activity state has been saved.
                                    if (!isFinishing()) {
                                        Bundle bundle = new Bundle();
                                        // In customer mode the dialog receives the customer's
                                        // numbers, name and avatar with contact id -1. In contact
                                        // mode it receives the contact's numbers and full name,
                                        // the parent customer's id and an empty avatar.
                                        if (customer_contact_id == -1) {
                                            bundle.putString("phone1", customer.getPhone1());
                                            bundle.putString("mobile1", customer.getMobile1());
                                            bundle.putString("mobile2", customer.getMobile2());
                                            bundle.putString("mobile3", customer.getMobile3());
                                            bundle.putInt("customer_id", customer.getId());
                                            bundle.putInt("customer_contact_id", -1);
                                            bundle.putString("customer_Name", customer.getName());
                                            bundle.putString("customer_avatar", customer.getCustomer_avatar());
                                        } else {
                                            bundle.putString("phone1", customerContact.getPhone1());
                                            bundle.putString("mobile1", customerContact.getMobile1());
                                            bundle.putString("mobile2", customerContact.getMobile2());
                                            bundle.putString("mobile3", customerContact.getMobile3());
                                            bundle.putInt("customer_id", customer.getId());
                                            bundle.putInt("customer_contact_id", customerContact.getId());
                                            bundle.putString("customer_Name", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                                            bundle.putString("customer_avatar", "");
                                        }
                                        // The call is tied to this booking through item_id and
                                        // item_type "booking".
                                        bundle.putInt("item_id", booking_id);
                                        bundle.putString("item_type", "booking");
                                        callToCustomerDialog.setArguments(bundle);
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.add(callToCustomerDialog, getClass().getSimpleName());
                                        transaction.commitAllowingStateLoss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            } else {
                                showRestrictFieldworkerCommunicationPopup(ContactBookingDetailsActivity.this, booking_id);
                            }
                        } else {
                            MsgWrapper.showSnackBar(tvCustomerName, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_sms:
                try {
                    sendRestrictedNotification("send_sms", booking.getId());
                    if (booking != null) {
                        if (!booking.isJob_request()) {
                            if (Utils.allowCommunication(booking)) {
                                try {
                                    // Only sendInvoicePreviewBookingEmail does anything in the SMS
                                    // sheet. The false argument is passed where the email sheet
                                    // passes has_updated_answers.
                                    EmailOptionsBottomSheetDialog.newInstance("send_sms", email_type, false, new SendEmailCallback() {
                                        @Override
                                        public void sendEstimateEmail() {

                                        }

                                        @Override
                                        public void sendInvoicePreviewBookingEmail(boolean sent_invoice, ProgressBar progressBar, EmailOptionsBottomSheetDialog emailOptionsBottomSheetDialog) {
                                            try {
                                                // With sent_invoice true, an existing invoice loads
                                                // the invoice SMS template; a booking without an
                                                // invoice dismisses the sheet and explains why. With
                                                // sent_invoice false, the booking SMS dialog opens
                                                // with an empty message.
                                                if (sent_invoice) {
                                                    if (booking.getInvoices() != null) {
                                                        getInvoiceSMS(progressBar, emailOptionsBottomSheetDialog);
                                                    } else {
                                                        emailOptionsBottomSheetDialog.dismissAllowingStateLoss();
                                                        MsgWrapper.showSnackBar(tvCustomerName, getString(R.string.sms_no_invoice_msg));
                                                    }
                                                } else {
                                                    openSMSToCustomerDialog("booking", booking_id, "");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }

                                        }

                                        @Override
                                        public void sendEmailForms() {

                                        }

                                        @Override
                                        public void sendJobPhotos() {

                                        }
                                    }).show(getSupportFragmentManager(), "send_sms");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showRestrictFieldworkerCommunicationPopup(ContactBookingDetailsActivity.this, booking_id);
                            }

                        } else {
                            MsgWrapper.showSnackBar(tvCustomerName, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_email:
                try {
                    sendRestrictedNotification("send_email", booking.getId());
                    // Set when the booking has a non-empty list of updated answers; the email
                    // sheet receives the flag.
                    boolean has_updated_answers = false;
                    if (booking.getUpdateBookingAnswers() != null && !booking.getUpdateBookingAnswers().isEmpty())
                        has_updated_answers = true;
                    if (booking != null) {
                        if (!booking.isJob_request()) {
                            if (Utils.allowCommunication(booking)) {
                                // Each option in the email sheet checks connectivity itself and
                                // shows the no-connection message when offline.
                                EmailOptionsBottomSheetDialog.newInstance("send_email", email_type, has_updated_answers, new SendEmailCallback() {
                                    @Override
                                    public void sendEstimateEmail() {
                                        if (MainApplication.isConnected) {
                                            sendEstimateEmailToUser();
                                        } else {
                                            MsgWrapper.MsgNoInternetConnection();
                                        }
                                    }

                                    @Override
                                    public void sendInvoicePreviewBookingEmail(boolean sent_invoice, ProgressBar progressBar, EmailOptionsBottomSheetDialog emailOptionsBottomSheetDialog) {
                                        if (sent_invoice) {
                                            try {
                                                if (MainApplication.isConnected) {
                                                    if (booking.getInvoices() != null) {
                                                        // A merged_invoice_id of 0 means the invoice stands
                                                        // alone, so its email content is fetched. Any other
                                                        // value means it is part of a merged invoice, and
                                                        // only a snackbar is shown.
                                                        if (booking.getInvoices().getMerged_invoice_id() == 0) {
                                                            getEmailContent(customerContact, pb_email, tvEmail);
                                                        } else {
                                                            MsgWrapper.showSnackBar(tvEmail, MainApplication.sLastActivity.getString(R.string.part_of_merged_invoce));
                                                        }
                                                    } else {
                                                        // A booking without an invoice first asks the server
                                                        // whether one can be created. Type 0 makes
                                                        // checkCanCreateInvoice continue into
                                                        // getEmailContent once the updated booking arrives.
                                                        checkCanCreateInvoice(0, pb_email, tvEmail);
                                                    }


                                                } else {
                                                    MsgWrapper.MsgNoInternetConnection();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // sent_invoice false means the booking preview email
                                            // is wanted instead of the invoice.
                                            Log.i("ContactDetailsActivity", "send preview booking email");
                                            if (MainApplication.isConnected) {
                                                sendBookingPreview();
                                            } else {
                                                MsgWrapper.MsgNoInternetConnection();
                                            }
                                        }
                                    }

                                    @Override
                                    public void sendEmailForms() {
                                        if (MainApplication.isConnected) {
                                            sendForms();
                                        } else {
                                            MsgWrapper.MsgNoInternetConnection();
                                        }
                                    }

                                    @Override
                                    public void sendJobPhotos() {
                                        if (MainApplication.isConnected) {
                                            // The photo email screen gets the booking id and the
                                            // primary email and full name of the customer or the
                                            // contact, depending on the mode.
                                            Intent intent = new Intent(ContactBookingDetailsActivity.this, SendEmailPhotosOfJobsActivity.class);
                                            intent.putExtra("booking_id", booking_id);
                                            if (customer_contact_id == -1) {
                                                intent.putExtra("to_emails", customer.getEmail1());
                                                intent.putExtra("to_name", customer.getFirst_name1() + " " + customer.getLast_name1());
                                            } else {

                                                intent.putExtra("to_emails", customerContact.getEmail1());
                                                intent.putExtra("to_name", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                                            }
                                            startActivity(intent);
                                        } else {
                                            MsgWrapper.MsgNoInternetConnection();
                                        }
                                    }
                                }).show(getSupportFragmentManager(), "send_email");
                            } else {
                                ContactBookingDetailsActivity.showRestrictFieldworkerCommunicationPopup(ContactBookingDetailsActivity.this, booking_id);
                            }

                        } else {
                            MsgWrapper.showSnackBar(tvCustomerName, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_signature:
                // The signature needs a connection and a booking that is not a job request. With
                // an invoice already present, the signature screen opens directly; otherwise
                // checkCanCreateInvoice with type 1 opens it after the server returns the updated
                // booking.
                if (MainApplication.isConnected) {
                    if (!booking.isJob_request()) {
                        if (booking.getInvoices() != null) {
                            Intent intent = new Intent(ContactBookingDetailsActivity.this, CustomersSignature.class);
                            if (customer_contact_id == -1) {
                                intent.putExtra("customerName", customer.getFirst_name1() + " " + customer.getLast_name1());
                            } else {
                                intent.putExtra("customerName", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                            }
                            intent.putExtra("booking_id", booking_id);
                            intent.putExtra("customerContactId", customer_contact_id);
                            intent.putExtra("customerId", customer_id);
                            startActivity(intent);
                        } else {
                            checkCanCreateInvoice(1, pb_signature, tvSignature);
                        }
                    } else {
                        MsgWrapper.showSnackBar(tvCustomerName, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
                break;
            // Back hides the keyboard and finishes with RESULT_OK, so the caller can refresh.
            case R.id.tv_back:
                Utils.hideMyKeyboard(v);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Static so other screens can log the same actions. It starts its own thread and returns at
     * once, and any result is ignored. It does nothing when offline, and failures are only
     * printed. The form sends role "contractor", the action name and the booking id as text.
     */
    public static void sendRestrictedNotification(String action_name, int booking_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MainApplication.isConnected) {
                        FormBody.Builder post = new FormBody.Builder();
                        post.add("user_role", "contractor");
                        post.add("action_name", action_name);
                        post.add("booking_id", "" + booking_id);
                        RequestWrapper.saveActivityLog(post);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows the restricted-communication dialog on MainApplication.sLastActivity's UI thread,
     * using that activity as the dialog's context. The context argument is only used to open the
     * booking discussion from the positive button. Both button labels are upper-cased, and the
     * negative button just dismisses.
     */
    public static void showRestrictFieldworkerCommunicationPopup(final Context context, final int booking_id) {
        try {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                    builder.setMessage(MainApplication.getContext().getString(R.string.restrected_communication_msg));
                    builder.setPositiveButton(MainApplication.getContext().getString(R.string.start_the_discussion).toUpperCase(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DiscussionBookingActivity.openDiscussion(context, booking_id, "booking");
                        }
                    });
                    builder.setNegativeButton(MainApplication.getContext().getString(R.string.close).toUpperCase(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the invoice SMS template on a worker thread after showing the given progress bar. It
     * needs a booking that has an invoice. Online, a successful non-empty template opens the SMS
     * dialog with item type "invoice" and the booking id, then dismisses the sheet. Offline, it
     * shows the no-connection message and dismisses the sheet.
     */
    private void getInvoiceSMS(final ProgressBar progressBar, final EmailOptionsBottomSheetDialog emailOptionsBottomSheetDialog) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if (booking != null && booking.getInvoices() != null)
                        if (MainApplication.isConnected) {
                            MsgResponse msgResponse = RequestWrapper.getSmsTemplate("invoice", booking.getInvoices().getId(), "send_invoice");
                            // An unsuccessful reply or an empty message opens no dialog, and the
                            // sheet is left open.
                            if (msgResponse != null && msgResponse.isSuccess() && msgResponse.getMessage() != null && !msgResponse.getMessage().equalsIgnoreCase("")) {
                                openSMSToCustomerDialog("invoice", booking_id, msgResponse.getMessage());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            emailOptionsBottomSheetDialog.dismissAllowingStateLoss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            MsgWrapper.MsgNoInternetConnection();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (emailOptionsBottomSheetDialog != null) {
                                            emailOptionsBottomSheetDialog.dismissAllowingStateLoss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Can be called from any thread, because the dialog is built and shown inside runOnUiThread.
     * The recipient bundle follows the same customer/contact rules as the call dialog. Callers
     * pass "booking" with an empty message, or "invoice" with the fetched template text.
     */
    private void openSMSToCustomerDialog(final String item_type, final int item_id, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    if (customer_contact_id == -1) {
                        bundle.putString("phone1", customer.getPhone1());
                        bundle.putString("mobile1", customer.getMobile1());
                        bundle.putString("mobile2", customer.getMobile2());
                        bundle.putString("mobile3", customer.getMobile3());
                        bundle.putInt("customer_id", customer.getId());
                        bundle.putInt("customer_contact_id", -1);
                        bundle.putString("customer_Name", customer.getName());
                        bundle.putString("customer_avatar", customer.getCustomer_avatar());
                    } else {
                        bundle.putString("phone1", customerContact.getPhone1());
                        bundle.putString("mobile1", customerContact.getMobile1());
                        bundle.putString("mobile2", customerContact.getMobile2());
                        bundle.putString("mobile3", customerContact.getMobile3());
                        bundle.putInt("customer_id", customer.getId());
                        bundle.putInt("customer_contact_id", customerContact.getId());
                        bundle.putString("customer_Name", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                        bundle.putString("customer_avatar", "");
                    }
                    // item_id is the booking id in both callers, even when item_type is "invoice".
                    bundle.putInt("item_id", item_id);
                    bundle.putString("item_type", item_type);
                    bundle.putString("msg", msg);
                    SMSToCustomerDialog smsToCustomerDialog = new SMSToCustomerDialog();
                    smsToCustomerDialog.setArguments(bundle);
                    smsToCustomerDialog.show(getSupportFragmentManager(), "smsToCustomerDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows the ring progress on the email button and then asks the server, on a worker thread, to
     * prepare the estimate email. A returned result object opens SendEmailActivity pre-filled with
     * type "estimate". A booking without an estimate gets a snackbar on the UI thread instead.
     */
    private void sendEstimateEmailToUser() {
        MsgWrapper.showRingProgress(pb_email, tvEmail);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (booking.getEstimates() != null) {
                        // The contact id argument is -1 in customer mode, matching the -1
                        // convention used by the intent extras.
                        TypeMsgResponse emailResponse = RequestWrapper.sendEstimateEmail(booking.getEstimates().getId(), customer.getId(), customer_contact_id == -1 ? -1 : customerContact.getId());
                        if (emailResponse != null && emailResponse.getResultObject() != null) {
                            Intent intent = new Intent(ContactBookingDetailsActivity.this, SendEmailActivity.class);
                            intent.putExtra("estimate_id", booking.getEstimates().getId());
                            intent.putExtra("path", emailResponse.getResultObject().getAttachment());
                            intent.putExtra("fullPath", emailResponse.getResultObject().getAttachment_full_path());
                            intent.putExtra("body", emailResponse.getResultObject().getBody());
                            intent.putExtra("subject", emailResponse.getResultObject().getSubject());
                            intent.putExtra("type", "estimate");
                            intent.putExtra("cc", emailResponse.getResultObject().getCc());
                            // In contact mode the recipient is the contact's first email. In
                            // customer mode it is the "to" address the server returned.
                            if (customer_contact_id != -1) {
                                intent.putExtra("to", customerContact.getEmail1());
                                intent.putExtra("toName", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                            } else {
                                intent.putExtra("to", emailResponse.getResultObject().getTo());
                                intent.putExtra("toName", customer.getFirst_name1() + " " + customer.getLast_name1());
                            }
                            startActivity(intent);
                        }
                        MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MsgWrapper.showSnackBar(myToolbar, getString(R.string.no_estimate_for_this_booking));
                                MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                            }
                        });
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks the server to prepare the forms email for this booking and customer, adding the contact
     * id only in contact mode. return_email_details=1 accompanies the request. When a result
     * object comes back, SendEmailActivity opens with type "forms" and the same recipient rules as
     * the estimate email.
     */
    private void sendForms() {
        MsgWrapper.showRingProgress(pb_email, tvEmail);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder post = new FormBody.Builder();
                    post.add("booking_id", "" + booking_id);
                    post.add("return_email_details", "1");
                    post.add("customer_id", "" + customer.getId());
                    if (customer_contact_id != -1) {
                        post.add("customer_contact_id", "" + customerContact.getId());
                    }
                    EmailResponse emailResponse = RequestWrapper.sendFormToCustomer(post);
                    if (emailResponse != null && emailResponse.getResultObject() != null) {
                        Intent intent = new Intent(ContactBookingDetailsActivity.this, SendEmailActivity.class);
                        intent.putExtra("booking_id", booking.getId());
                        intent.putExtra("path", emailResponse.getResultObject().getAttachment());
                        intent.putExtra("fullPath", emailResponse.getResultObject().getAttachment_full_path());
                        intent.putExtra("body", emailResponse.getResultObject().getBody());
                        intent.putExtra("subject", emailResponse.getResultObject().getSubject());
                        intent.putExtra("type", "forms");
                        intent.putExtra("cc", emailResponse.getResultObject().getCc());
                        if (customer_contact_id != -1) {
                            intent.putExtra("to", customerContact.getEmail1());
                            intent.putExtra("toName", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                        } else {
                            intent.putExtra("to", emailResponse.getResultObject().getTo());
                            intent.putExtra("toName", customer.getFirst_name1() + " " + customer.getLast_name1());
                        }
                        startActivity(intent);
                    }
                    MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Like sendForms, but with custom_preview=1 and the sendBookingPreview endpoint. A response of
     * error type shows its message in an error dialog when one is present. Otherwise a result
     * object opens SendEmailActivity with type "booking". The ring progress is dismissed
     * afterwards either way.
     */
    private void sendBookingPreview() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgWrapper.showRingProgress(pb_email, tvEmail);
                    FormBody.Builder post = new FormBody.Builder();
                    post.add("custom_preview", "1");
                    post.add("booking_id", "" + booking_id);
                    post.add("return_email_details", "1");
                    post.add("customer_id", "" + customer.getId());
                    if (customer_contact_id != -1) {
                        post.add("customer_contact_id", "" + customerContact.getId());
                    }
                    EmailResponse emailResponse = RequestWrapper.sendBookingPreview(post);
                    if (emailResponse != null && emailResponse.getType() == Utils.MessageType.error) {
                        if (emailResponse.getMsg() != null)
                            MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.Error), emailResponse.getMsg());
                    } else if (emailResponse != null && emailResponse.getResultObject() != null) {
                        Intent intent = new Intent(ContactBookingDetailsActivity.this, SendEmailActivity.class);
                        intent.putExtra("booking_id", booking.getId());
                        intent.putExtra("path", emailResponse.getResultObject().getAttachment());
                        intent.putExtra("fullPath", emailResponse.getResultObject().getAttachment_full_path());
                        intent.putExtra("body", emailResponse.getResultObject().getBody());
                        intent.putExtra("subject", emailResponse.getResultObject().getSubject());
                        intent.putExtra("type", "booking");
                        intent.putExtra("cc", emailResponse.getResultObject().getCc());
                        if (customer_contact_id != -1) {
                            intent.putExtra("to", customerContact.getEmail1());
                            intent.putExtra("toName", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                        } else {
                            intent.putExtra("to", emailResponse.getResultObject().getTo());
                            intent.putExtra("toName", customer.getFirst_name1() + " " + customer.getLast_name1());
                        }
                        startActivity(intent);
                    }
                    MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The parameters shadow the customerContact, pb_email and tvEmail fields, so the caller picks
     * which progress views are used. checkCanCreateInvoice passes whichever views it was given.
     * The request names the booking's invoice and the customer, and adds the parameter contact's
     * id only in contact mode.
     */
    public void getEmailContent(final CustomerContact customerContact, final ProgressBar pb_email, final TextView tvEmail) {
        MsgWrapper.showRingProgress(pb_email, tvEmail);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder post = new FormBody.Builder();
                    post.add("type", "invoice");
                    post.add("id", "" + booking.getInvoices().getId());
                    post.add("customer_id", "" + customer.getId());
                    if (customer_contact_id != -1) {
                        post.add("customer_contact_id", "" + customerContact.getId());
                    }
                    EmailResponse msgResponse = RequestWrapper.getEmailContent(post);

                    // Only an authorised response is acted on. A message means an error; otherwise
                    // resultObject holds the content. In any other case the progress is dismissed
                    // and a server error is shown.
                    if (msgResponse != null && msgResponse.getAuthrezed()) {
                        if (msgResponse.getMsg() != null) {
                            MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                            MsgWrapper.MsgshowErrorDialog("Error", msgResponse.getMsg());
                        } else if (msgResponse.getResultObject() != null) {
                            MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                            EmailResponse.ResultObject result = msgResponse.getResultObject();
                            String to = result.getTo();
                            String subject = result.getSubject();
                            String body = result.getBody();
                            String path = result.getAttachment_full_path();
                            String path_name = result.getAttachment();
                            String cc = result.getCc();
                            // When the login user may see billing info, the prepared email opens
                            // in SendEmailActivity for review. The two branches differ only in the
                            // recipient name. Otherwise the email is sent straight away through
                            // SendEmailWithAttachment.
                            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_billing_info_for_fieldworker()) {
                                if (customer_contact_id == -1) {
                                    Intent intent = new Intent(ContactBookingDetailsActivity.this, SendEmailActivity.class);
                                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                                    intent.putExtra("path", path_name);
                                    intent.putExtra("fullPath", path);
                                    intent.putExtra("to", to);
                                    intent.putExtra("cc", cc);
                                    intent.putExtra("body", body);
                                    intent.putExtra("subject", subject);
                                    intent.putExtra("toName", customer.getFirst_name1() + " " + customer.getLast_name1());
                                    intent.putExtra("type", "invoice");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ContactBookingDetailsActivity.this, SendEmailActivity.class);
                                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                                    intent.putExtra("path", path_name);
                                    intent.putExtra("fullPath", path);
                                    intent.putExtra("to", to);
                                    intent.putExtra("cc", cc);
                                    intent.putExtra("body", body);
                                    intent.putExtra("subject", subject);
                                    intent.putExtra("toName", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                                    intent.putExtra("type", "invoice");
                                    startActivity(intent);
                                }
                            } else {
                                // The full attachment path is the file passed on; the short
                                // attachment name is not used in this branch.
                                SendEmailWithAttachment(booking.getInvoices().getId(), path, to, cc, body, subject);
                            }
                        } else {
                            MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                            MsgWrapper.MsgWrongFromServer();
                        }
                    } else {
                        MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                        MsgWrapper.MsgWrongFromServer();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_email, tvEmail);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the invoice email directly on a worker thread, with the PDF attached by its full path.
     * to and cc are added only when non-null. Subject and body go through Utils.fixRequestObjects
     * first. A server message is shown as a snackbar on the toolbar when both the authorised flag
     * and the message are present.
     */
    public void SendEmailWithAttachment(final int invoiceID, final String fullPath, final String to, final String cc, final String body, final String subject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder post = new FormBody.Builder();
                    post.add("type", "invoice");
                    post.add("id", "" + invoiceID);
                    if (to != null)
                        post.add("to", to);
                    if (cc != null)
                        post.add("cc", cc);
                    post.add("subject", "" + Utils.fixRequestObjects(subject));
                    post.add("body", "" + Utils.fixRequestObjects(body));
                    post.add("pdf_attachment", "1");
                    post.add("attachment_full_path", fullPath);

                    MsgResponse msgResponse = RequestWrapper.sendEmailContent(post);
                    if (msgResponse != null) {
                        if (msgResponse.getAuthrezed() != null && msgResponse.getMsg() != null)
                            MsgWrapper.showSnackBar(myToolbar, msgResponse.getMsg());
                    }
                } catch (JsonSyntaxException ex) {
                    // A malformed JSON reply is only recorded to Crashlytics; other exceptions are
                    // also printed.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If there is no result data, contact_id stays 0 and refresh falls back to this screen's ids.
        int contact_id = 0;
        // isDelete is read from the editor's result and stays false when no data came back.
        boolean isDeleteContact = false;
        if (data != null) {
            contact_id = data.getIntExtra("contact_id", 0);
            isDeleteContact = data.getBooleanExtra("isDelete", false);
        }
        // Code 1 returns from the contact editor. The success result goes to the parent activity
        // when this one is embedded, otherwise to this activity. A deleted contact closes the
        // screen; otherwise the contact is reloaded by the returned id.
        if (requestCode == 1) {
            if (getParent() == null) {
                setResult(RESULT_OK);
            } else {
                getParent().setResult(RESULT_OK);
            }
            if (isDeleteContact) {
                finish();
            } else {
                refreshBookingContacts(contact_id);
            }
        } else if (requestCode == 2) {
            // Code 2 returns from the customer editor and only reloads; no result is set here.
            refreshBookingContacts(contact_id);
        } else if (requestCode == 368) {
            // forward the result to the change status dialog
            if (changeStatusDialogFragment != null && changeStatusDialogFragment instanceof ChangeStatusBookingDetailsDialog) {
                changeStatusDialogFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // super runs after the request codes are handled, so fragments of this activity still
        // receive the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the record shown in the header, then sets the name by the same addressRules choice
     * used in afterViews. Only customer mode refetches properties and custom fields, and the
     * details block is not redrawn here.
     */
    public void refreshBookingContacts(int contact_id) {
        // Missing ids fall back to this screen's own record. For example, in customer mode with
        // customer_id 57, a result carrying no contact_id gives 0, which becomes 57, and customer
        // 57 is reloaded.
        if (contact_id <= 0) {
            contact_id = customer_contact_id == -1 ? customer_id : customer_contact_id;
        }
        if (customer_contact_id == -1) {
            customer = Customer.getCustomerByID(contact_id);
            if (customer != null) {
                String customer_name = "";
                if (Utils.addressRules(booking)) {
                    customer_name = customer.getFirst_name1() + " " + customer.getLast_name1();
                } else {
                    customer_name = customer.getFirst_name1();
                }
                tvCustomerName.setText(customer_name);
                setCustomerPropertiesAndCustomField();
            }
        } else {
            customerContact = CustomerContact.getCustomerContactByID(contact_id);
            if (customerContact != null) {
                String customer_name = "";
                if (Utils.addressRules(booking)) {
                    customer_name = customerContact.getFirst_name() + " " + customerContact.getLast_name();
                } else {
                    customer_name = customerContact.getFirst_name();
                }
                tvCustomerName.setText(customer_name);
            }
        }
    }

    /**
     * type selects the follow-up once an invoice exists: 0 continues to the invoice email, 1 opens
     * the signature screen. A booking whose status matches the awaiting-update string skips the
     * server and offers the status-change dialog instead. Otherwise the server is asked on a
     * worker thread whether an invoice can be created for this booking.
     */
    public void checkCanCreateInvoice(final int type, final ProgressBar pb_loading, final TextView tv_load) {
        if (!booking.getStatus().equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
            MsgWrapper.showRingProgress(pb_loading, tv_load);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgProfileResponse response = RequestWrapper.checkCanCreateInvoiceForContractor(booking.getId());
                        if (response != null) {
                            // The reply type decides the path: error shows a message or the
                            // update-required dialog, and success replaces the local booking.
                            switch (response.getType()) {
                                case error:
                                    try {
                                        MsgWrapper.dismissRingProgress(pb_loading, tv_load);
                                        // The status is checked again here. When it matches
                                        // awaiting-update, the update-required dialog opens in
                                        // place of the server's error message.
                                        if (!booking.getStatus().equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
                                            MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.Error), response.getMsg());
                                        } else {
                                            MsgWrapper.updateRequiredDialog(new UpdateAction() {
                                                @Override
                                                public void onUpdate(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    try {
                                                        if (MainApplication.sLastActivity != null) {
                                                            // The status-change dialog is shown on
                                                            // MainApplication.sLastActivity with callbacks that
                                                            // do nothing, so this screen is not told when the
                                                            // status changes.
                                                            ChangeStatusBookingDetailsDialog.getInstance(booking.getId(), new GeneralCallback() {
                                                                @Override
                                                                public void onSuccess() {

                                                                }

                                                                @Override
                                                                public void onFailed() {

                                                                }

                                                                @Override
                                                                public void onSuccess(int user_role) {

                                                                }
                                                            }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "ChangeStatusDialog");
                                                        }
                                                    } catch (Exception e) {
                                                        dialog.dismiss();
                                                        e.printStackTrace();
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                        MsgWrapper.dismissRingProgress(pb_loading, tv_load);
                                    }
                                    break;
                                case success:
                                    // A success with an empty or null bookings list only dismisses
                                    // the progress.
                                    if (response.getResultAllBookingObject().getBookings() != null && !response.getResultAllBookingObject().getBookings().isEmpty()) {
                                        // The first returned booking replaces the in-memory one
                                        // and is saved locally. Later taps then find its invoice
                                        // and skip this server check.
                                        booking = response.getResultAllBookingObject().getBookings().get(0);
                                        booking.save();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The follow-up runs on the UI thread. Case 0
                                                // repeats the merged-invoice test from the email
                                                // button before fetching content. Case 1 builds the
                                                // same signature intent as the signature button.
                                                switch (type) {
                                                    case 0:
                                                        try {
                                                            if (booking.getInvoices().getMerged_invoice_id() == 0) {
                                                                getEmailContent(customerContact, pb_loading, tv_load);
                                                            } else {
                                                                MsgWrapper.dismissRingProgress(pb_loading, tv_load);
                                                                MsgWrapper.showSnackBar(tvEmail, MainApplication.sLastActivity.getString(R.string.part_of_merged_invoce));
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    case 1:
                                                        MsgWrapper.dismissRingProgress(pb_loading, tv_load);
                                                        Intent intent = new Intent(ContactBookingDetailsActivity.this, CustomersSignature.class);
                                                        if (customer_contact_id == -1) {
                                                            intent.putExtra("customerName", customer.getFirst_name1() + " " + customer.getLast_name1());
                                                        } else {
                                                            intent.putExtra("customerName", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                                                        }
                                                        intent.putExtra("booking_id", booking_id);
                                                        intent.putExtra("customerContactId", customer_contact_id);
                                                        intent.putExtra("customerId", customer_id);
                                                        startActivity(intent);
                                                        break;
                                                }
                                            }
                                        });
                                    }else {
                                        MsgWrapper.dismissRingProgress(pb_loading, tv_load);
                                    }
                                    break;
                            }

                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        MsgWrapper.dismissRingProgress(pb_loading, tv_load);
                        MsgWrapper.MsgWrongFromServer();
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Same update-required path as the error branch, reached without contacting the
            // server.
            MsgWrapper.updateRequiredDialog(new UpdateAction() {
                @Override
                public void onUpdate(DialogInterface dialog) {
                    dialog.dismiss();
                    try {
                        if (MainApplication.sLastActivity != null) {
                            ChangeStatusBookingDetailsDialog.getInstance(booking.getId(), new GeneralCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailed() {

                                }

                                @Override
                                public void onSuccess(int user_role) {

                                }
                            }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "ChangeStatusDialog");
                        }
                    } catch (Exception e) {
                        dialog.dismiss();
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }


    /**
     * Decides whether the details block is shown and fills it. Each row appears only when its
     * value is non-null and non-empty. Address and business name come from the customer in both
     * modes. When no contact record is loaded, it starts the properties and custom-field fetch;
     * otherwise it applies changeViewToFull at once.
     */
    public void showCustomerInfo() {
        try {
            boolean canEdit = false;
            // canEdit uses the same role rule as the edit button: a non-subworker login user and a
            // record whose user_role is "contractor".
            if (customer_contact_id == -1) {
                if (customer != null && customer.getUser_role() != null &&
                        MainApplication.getLoginUser() != null && !MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker") && customer.getUser_role().equalsIgnoreCase("contractor")) {
                    canEdit = true;
                }
            } else {
                // In contact mode this tests the contact's user_role for "contractor", as the
                // edit button does.
                if (customerContact != null &&
                        customerContact.getUser_role() != null && MainApplication.getLoginUser() != null && !MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker") && customerContact.getUser_role().equalsIgnoreCase("contractor")) {
                    canEdit = true;
                }
            }
            // The block is hidden only when the user cannot edit and does not have
            // show_customer_number, or when there is no login user. For example, a subworker with
            // show_customer_number off sees nothing, while a contractor viewing a contractor-role
            // customer sees it regardless of that flag.
            if (!canEdit && (MainApplication.getLoginUser() == null || !MainApplication.getLoginUser().isShow_customer_number())) {
                llCustomerInfo.setVisibility(View.GONE);
            } else {
                // The values start as empty strings so a missing record leaves every row hidden.
                String mobile1 = "", mobile2 = "", mobile3 = "";
                String email1 = "", email2 = "", email3 = "";
                // Showing the block clears the shared flag, so top_view keeps its layout size.
                changeViewToFull = false;
                String name = "", phone1 = "";
                llCustomerInfo.setVisibility(View.VISIBLE);
                if (customer_contact_id == -1) {
                    if (customer != null) {
                        mobile1 = customer.getMobile1();
                        mobile2 = customer.getMobile2();
                        mobile3 = customer.getMobile3();
                        email1 = customer.getEmail1();
                        email2 = customer.getEmail2();
                        email3 = customer.getEmail3();
                        phone1 = customer.getPhone1();
                        name = customer.getName();
                    }
                } else {

                    if (customerContact != null) {
                        mobile1 = customerContact.getMobile1();
                        mobile2 = customerContact.getMobile2();
                        mobile3 = customerContact.getMobile3();
                        email1 = customerContact.getEmail1();
                        email2 = customerContact.getEmail2();
                        email3 = customerContact.getEmail3();
                        phone1 = customerContact.getPhone1();
                        name = customerContact.getFirst_name() + " " + customerContact.getLast_name();
                    }
                }

                // The address text is set, but llAddress's visibility is left as the layout
                // defines it.
                if (customer != null) {
                    tvAddress.setText(customer.getAddress());

                    if (customer.getBusiness_name() != null && !customer.getBusiness_name().equalsIgnoreCase("")) {
                        ll_business_name.setVisibility(View.VISIBLE);
                        tvBusinessNameInfo.setText(customer.getBusiness_name());
                    } else {
                        ll_business_name.setVisibility(View.GONE);
                    }
                }

                // In contact mode the name is "First Last", which is non-empty even when both
                // parts are empty, because of the space between them.
                if (name != null && !name.equalsIgnoreCase("")) {
                    ll_name_info.setVisibility(View.VISIBLE);
                    tvCustomerNameInfo.setText(name);
                } else {
                    ll_name_info.setVisibility(View.GONE);
                }
                if (email1 != null && !email1.equalsIgnoreCase("")) {
                    llEmail1.setVisibility(View.VISIBLE);
                    tvEmail1.setText(email1);
                } else {
                    llEmail1.setVisibility(View.GONE);
                }
                if (email2 != null && !email2.equalsIgnoreCase("")) {
                    llEmail2.setVisibility(View.VISIBLE);
                    tvEmail2.setText(email2);
                } else {
                    llEmail2.setVisibility(View.GONE);
                }
                if (email3 != null && !email3.equalsIgnoreCase("")) {
                    llEmail3.setVisibility(View.VISIBLE);
                    tvEmail3.setText(email3);
                } else {
                    llEmail3.setVisibility(View.GONE);
                }
                // Mobile and phone numbers are reformatted for display by
                // Utils.fixViewMobilePhoneNumberString; the emails are shown as stored.
                if (mobile1 != null && !mobile1.equalsIgnoreCase("")) {
                    ll_mobile1.setVisibility(View.VISIBLE);
                    tv_mobile1.setText(Utils.fixViewMobilePhoneNumberString(mobile1));
                } else {
                    ll_mobile1.setVisibility(View.GONE);
                }
                if (mobile2 != null && !mobile2.equalsIgnoreCase("")) {
                    ll_mobile2.setVisibility(View.VISIBLE);
                    tv_mobile2.setText(Utils.fixViewMobilePhoneNumberString(mobile2));
                } else {
                    ll_mobile2.setVisibility(View.GONE);
                }
                if (mobile3 != null && !mobile3.equalsIgnoreCase("")) {
                    ll_mobile3.setVisibility(View.VISIBLE);
                    tv_mobile3.setText(Utils.fixViewMobilePhoneNumberString(mobile3));
                } else {
                    ll_mobile3.setVisibility(View.GONE);
                }
                if (phone1 != null && !phone1.equalsIgnoreCase("")) {
                    ll_phone.setVisibility(View.VISIBLE);
                    tv_phone.setText(Utils.fixViewMobilePhoneNumberString(phone1));
                } else {
                    ll_phone.setVisibility(View.GONE);
                }
            }
            // The branch tests whether a contact record is loaded rather than the mode. In contact
            // mode with a loaded contact, no server fetch happens and the flag is applied right
            // away.
            if (customerContact == null) {
                setCustomerPropertiesAndCustomField();
            } else {
                changeViewToFull(changeViewToFull);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the flag is true. It then gives top_view new RelativeLayout parameters of
     * MATCH_PARENT in both directions, which replace any earlier layout rules or margins on it. A
     * false flag leaves the layout untouched, and nothing here shrinks the view back.
     */
    private void changeViewToFull(boolean changeViewToFull) {
        if (changeViewToFull) {
            try {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                top_view.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
