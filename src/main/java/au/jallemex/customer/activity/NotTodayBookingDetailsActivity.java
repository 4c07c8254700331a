/*
 * Shows the details of one visit of a customer booking that is not today. It loads the booking
 * over the network, then fills in the schedule, services, contractors, forms, address, contacts,
 * properties, prices, instruction photos, payment methods and a map from it. Loading always runs
 * on a background thread in getBookingDetails, which stores the result in the shared booking field
 * and then calls setData on the UI thread. Every setter reads that field, and setDate stores the
 * chosen visit in visitDate for the reschedule, cancel and tracking actions. Swipe refresh, the
 * menu refresh item, the try-again button and dialog callbacks all lead back to getBookingDetails,
 * while onResume redraws from the cached booking. Actions that change the booking are replaced by
 * a switch-account dialog when the booking's company differs from Constants.COMPANY_ID.
 */
package au.jallemex.customer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.adapter.DiscussionImagesListAdapter;
import au.jallemex.app.adapter.bookingdetails.CustomerBookingPropertiesAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetBookingImagesResponse;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingSelectedProperties;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.Image;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.db.table.Refunds;
import au.jallemex.app.db.table.ServiceTechnicians;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.fragment.WorkAroundMapView;
import au.jallemex.app.interfaces.OnSaveCustomerProperties;
import au.jallemex.customer.activity.uploadphoto.CustomerAddImageBookingDetails;
import au.jallemex.customer.adapter.BookingDetailsPaymentMethodAdapter;
import au.jallemex.customer.adapter.ContactsBookingDetailsAdapter;
import au.jallemex.customer.adapter.FormsAnswerAdapter;
import au.jallemex.customer.adapter.InstructionsImagesBookingDetailsAdapter;
import au.jallemex.customer.adapter.ServicesBookingDetailsAdapter;
import au.jallemex.customer.dialog.CancelCustomerBookingDialog;
import au.jallemex.customer.dialog.RescheduleVisitDialog;
import au.jallemex.customer.dialog.SwitchAccountDialog;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements OnMapReadyCallback so that iniMap can pass the activity itself to getMapAsync.
 * Implements CancelCallBack so that the cancel dialog can report back through refreshCancel.
 */
public class NotTodayBookingDetailsActivity extends CustomerBaseActivity implements OnMapReadyCallback, CancelCustomerBookingDialog.CancelCallBack {
    /**
     * Request code for the suggested-time picker. showSelectAvailableTime starts that picker with
     * the same literal 1011, and onActivityResult reloads the booking when the picker returns
     * RESULT_OK.
     */
    public static final int REQUEST_SELECT_AVAILABLE_TIME = 1011;
    /**
     * Read from the launching Intent, falling back to 0 when the extra is absent. It is sent with
     * every booking, image and property request.
     */
    public int booking_id;
    /**
     * Id of the BookingMultipleDays entry this screen shows. setDate and setDateFirstView match it
     * against the booking's visits, and it is also handed to the services adapter and the photo
     * upload screen.
     */
    public int visit_id;
    /**
     * booking_status and booking_num come from the Intent and fill the header in onCreate before
     * loading finishes. setData later overwrites the header text from the loaded booking, but the
     * tracking screen still receives this Intent value of booking_num.
     */
    public String booking_status;
    public String booking_num;
    /**
     * Replaced by each successful load and by refreshDeleteService. All the set* methods
     * dereference it, which is why onResume checks that it and its customer are non-null before
     * calling setData.
     */
    public Booking booking;
    /**
     * include_tax chooses the wording of the tax label in setPrice. currency_symbol, passed
     * through CustomerUtils.fromHtml, prefixes every amount shown.
     */
    public boolean include_tax;
    public String currency_symbol;
    public int customer_id;
    /**
     * Read from the access_code preference and sent with every request made by this screen.
     */
    public String access_token;
    /**
     * Patterns for the sdfTimeFormat and sdfDateFormat formatters, which are built near the end of
     * onCreate.
     */
    public String time_format;
    public String date_format;
    /**
     * The visit being shown, chosen by visit_id in setDate. The reschedule and tracking handlers
     * read it when tapped, so it must already be set by then.
     */
    public BookingMultipleDays visitDate;
    SwipeRefreshLayout srlBookingDetaisl;
    LinearLayout customer_ll_awaiting_approval, ll_map, llTracking;
    TextView customer_txt_error_msg;
    ViewGroup rl_forms, rl_payment, rl_sub_total, rl_total, ll_booking_main_data, rl_upload_photos, ll_surcharge_amount, ll_refund, ll_call_out_fee, ll_unApprove, ll_discount, ll_gst, ll_error, ll_cancellation_fee;
    Button btn_try_again;
    LinearLayout ll_chat, ll_unApprove_refund;
    ViewGroup rl_properties, ll_tip_Amount, ll_minPrice;
    WorkAroundMapView mMapView;
    NestedScrollView nsv_main;
    Toolbar my_toolbar;
    TextView tv_booking_start_date, tv_booking_start_time, tv_visit_day, tv_visit_time, tv_address_selected,
            tv_bok_num,
            tv_sub_total,
            tv_paid_amount,
            tv_reschedule,
            tv_cancel,
            tv_bok_status,
            tv_message_us,
            tv_question, tv_instructions_choices, tv_visit_title, tv_surcharge_title,
            tv_promo_label, tv_tip_Amount, tv_unApprove,tv_refund,
            tv_promo, tv_estimate_total, tv_discount, tv_cancellation_fee, tv_call_out_fee,
            tv_gst_label, tv_gst, tv_unApprove_refund,tv_surcharge_amount;
    TextView tv_MinPrice, tv_view_recurring_bookings;
    RecyclerView rv_contacts,rv_contractor_avatar;
    RelativeLayout rl_booking_start_end;
    RecyclerView rv_services, rv_payments, rv_forms, rl_instructions_image, rv_properties;
    ProgressBar pb_loading_booking;
    InstructionsImagesBookingDetailsAdapter instructionsImagesAdapter;
    /**
     * Message shown when a reschedule or cancel is refused because the visit is too close to its
     * start.
     */
    String cancel_text_for_customer;
    /**
     * Read through CustomerSharedPreferenceConstant. setData shows the recurring bookings link
     * only when this is true.
     */
    boolean loginAsBooking;
    ImageView img_error_icon, iv_back;
    /**
     * When this flag is on, min_time_required_for_cancelation (a numeric string in hours, default
     * "0") sets how close to the start a reschedule or cancel is still allowed.
     */
    boolean allow_minimum_time_required_before_cancelation;
    String min_time_required_for_cancelation;
    /**
     * The app's package name, sent with the booking details request.
     */
    String brand_app;
    TextView tv_error_msg, tv_error_description;
    TextInputLayout til_promo_code;
    EditText ed_promo_code;
    /**
     * Request code for the photo upload screen. onActivityResult turns the images that screen
     * returns into local Image rows.
     */
    private final int REQUEST_CAMERA = 0;
    /**
     * Avatar of the visit's contractor. setDateFirstView fills it and the tracking click forwards
     * it.
     */
    private String contractor_avatar;
    /**
     * Intent flag that makes onBackPressed open a menu or login screen before finishing, instead
     * of only finishing.
     */
    public boolean isFromUploadImageService=false;
    /**
     * Preference that decides whether setContractorNameAndAvatar shows the "booking with" title
     * and the avatar row.
     */
    private boolean show_contractor_name;
    /**
     * Both formatters are built once in onCreate with the TimeZone object current at that moment.
     * A default zone set later does not reach them until the activity is created again.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdfDateFormat, sdfTimeFormat;

    /**
     * Holds the saved instance state from onCreate so that it can be forwarded to the map view's
     * onCreate.
     */
    Bundle bundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_booking_details);
        // Replaces the empty Bundle with the saved state, which is null on a first launch.
        bundle = savedInstanceState;
        // Every view is bound once here. Later methods assume these fields are non-null.
        ll_map = findViewById(R.id.ll_map);
        llTracking = findViewById(R.id.llTracking);
        mMapView = findViewById(R.id.mapView);
        nsv_main = findViewById(R.id.nsv_main);
        tv_bok_num = findViewById(R.id.tv_bok_num);
        tv_address_selected = findViewById(R.id.tv_address_selected);
        tv_gst = findViewById(R.id.tv_gst);
        tv_gst_label = findViewById(R.id.tv_gst_label);
        tv_message_us = findViewById(R.id.tv_message_us);
        tv_question = findViewById(R.id.tv_question);
        tv_sub_total = findViewById(R.id.tv_sub_total);
        tv_estimate_total = findViewById(R.id.tv_estimate_total);
        tv_booking_start_date = findViewById(R.id.booking_start_date);
        tv_booking_start_time = findViewById(R.id.booking_start_time);
        tv_visit_time = findViewById(R.id.tv_visit_time);
        tv_visit_day = findViewById(R.id.tv_visit_day);
        tv_visit_title = findViewById(R.id.tv_visit_title);
        tv_reschedule = findViewById(R.id.tv_reschedule);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_bok_status = findViewById(R.id.tv_bok_status);
        ll_chat = findViewById(R.id.ll_chat);
        customer_ll_awaiting_approval = findViewById(R.id.customer_ll_awaiting_approval);
        customer_txt_error_msg = findViewById(R.id.customer_txt_error_msg);
        rv_contacts = findViewById(R.id.rv_contacts);
        rl_booking_start_end = findViewById(R.id.rl_booking_start_end);
        rv_services = findViewById(R.id.rv_services);
        rv_contractor_avatar = findViewById(R.id.rvDiscusstionParticipants);
        rl_instructions_image = findViewById(R.id.rl_instructions_image);
        my_toolbar = findViewById(R.id.my_toolbar);
        rl_upload_photos = findViewById(R.id.rl_upload_photos);
        tv_instructions_choices = findViewById(R.id.tv_instructions_choices);
        pb_loading_booking = findViewById(R.id.pb_loading_booking);
        ll_booking_main_data = findViewById(R.id.ll_booking_main_data);
        rl_payment = findViewById(R.id.rl_payment);
        rv_payments = findViewById(R.id.rv_payments);
        ll_error = findViewById(R.id.ll_error);
        img_error_icon = findViewById(R.id.img_error_icon);
        tv_error_msg = findViewById(R.id.tv_error_msg);
        tv_error_description = findViewById(R.id.tv_error_description);
        btn_try_again = findViewById(R.id.btn_try_again);
        til_promo_code = findViewById(R.id.til_promo_code);
        ed_promo_code = findViewById(R.id.ed_promo_code);
        tv_promo_label = findViewById(R.id.tv_promo_label);
        tv_promo = findViewById(R.id.tv_promo);
        ll_cancellation_fee = findViewById(R.id.ll_cancellation_fee);
        tv_cancellation_fee = findViewById(R.id.tv_cancellation_fee);
        ll_call_out_fee = findViewById(R.id.ll_call_out_fee);
        tv_call_out_fee = findViewById(R.id.tv_call_out_fee);
        ll_discount = findViewById(R.id.ll_discount);
        tv_discount = findViewById(R.id.tv_discount);
        ll_unApprove = findViewById(R.id.ll_unApprove);
        tv_unApprove = findViewById(R.id.tv_unApprove);
        ll_refund = findViewById(R.id.ll_refund);
        tv_refund = findViewById(R.id.tv_refund);
        srlBookingDetaisl = findViewById(R.id.customer_activity_booking_details_srlBookingDetaisl);
        tv_MinPrice = findViewById(R.id.tv_MinPrice);
        ll_minPrice = findViewById(R.id.ll_minPrice);
        tv_paid_amount = findViewById(R.id.tv_paid_amount);
        ll_unApprove_refund = findViewById(R.id.ll_unApprove_refund);
        tv_unApprove_refund = findViewById(R.id.tv_unApprove_refund);
        iv_back = findViewById(R.id.iv_back);
        rl_forms = findViewById(R.id.rl_forms);
        rv_forms = findViewById(R.id.rv_forms);
        rl_sub_total = findViewById(R.id.rl_sub_total);
        rl_total = findViewById(R.id.rl_total);

        rv_properties = findViewById(R.id.rv_properties);
        rl_properties = findViewById(R.id.rl_properties);

        ll_gst = findViewById(R.id.ll_gst);
        tv_view_recurring_bookings = findViewById(R.id.tv_view_recurring_bookings);
        ll_tip_Amount=findViewById(R.id.ll_tip_Amount);
        tv_tip_Amount=findViewById(R.id.tv_tip_Amount);
        ll_surcharge_amount=findViewById(R.id.ll_surcharge_amount);
        tv_surcharge_title=findViewById(R.id.tv_surcharge_title);
        tv_surcharge_amount=findViewById(R.id.tv_surcharge_amount);
        // From here to the timezone block, values are read from the CUSTOMER_SETTING preferences.
        // Absent keys fall back to the defaults given, for example a customer id of 0 or a false
        // flag.
        brand_app=getPackageName();
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        access_token = prefs.getString("access_code", "");
        currency_symbol = prefs.getString("currency_symbol", "");
        date_format = prefs.getString("date_format", "");
        time_format = prefs.getString("time_format", "");
        customer_id=prefs.getInt("customer_id",0);
        include_tax=prefs.getBoolean("include_tax", false);
        show_contractor_name=prefs.getBoolean("show_contractor_name", false);
        allow_minimum_time_required_before_cancelation=prefs.getBoolean("allow_minimum_time_required_before_cancelation",false);
        min_time_required_for_cancelation=prefs.getString("min_time_required_for_cancelation","0");
        cancel_text_for_customer=prefs.getString("cancel_text_for_customer","");
        loginAsBooking = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsBooking(MainApplication.getContext());
        //timezone
        String timezone=prefs.getString("time_zone","");
        // A blank or absent zone keeps the device default. Otherwise the zone is passed to
        // MainApplication before the formatter setup further down reads TimeZone.getDefault().
        if(timezone!=null && !timezone.equalsIgnoreCase("")){
            MainApplication.setDefaultTimeZoneFromUser(timezone);
        }
        // Loading starts before the date formatters are built below. The UI work of
        // getBookingDetails is posted with runOnUiThread, and the main thread only runs it after
        // onCreate returns, so the formatters exist by the time setData uses them.
        if (getIntent() != null) {

            try {
                // A screen opened without these extras requests booking 0 and looks for visit 0.
                booking_id = getIntent().getIntExtra("booking_id", 0);
                visit_id = getIntent().getIntExtra("visit_id", 0);
                booking_num = getIntent().getStringExtra("booking_num");
                booking_status = getIntent().getStringExtra("booking_status");
                isFromUploadImageService= getIntent().getBooleanExtra("isFromUploadImageService",false);
                try {
                    // When online, the content is hidden, the spinner is shown and the load starts
                    // with the suggested-time prompt enabled. When offline, the no-connection
                    // error is shown, and its try-again button retries only once a connection
                    // exists.
                    if (MainApplication.isConnected) {

                        ll_booking_main_data.setVisibility(View.GONE);
                        ll_map.setVisibility(View.GONE);
                        llTracking.setVisibility(View.GONE);
                        pb_loading_booking.setVisibility(View.VISIBLE);
                        ll_error.setVisibility(View.GONE);
                        ll_chat.setEnabled(false);
                        getBookingDetails(true);
                    } else {
                        ll_booking_main_data.setVisibility(View.GONE);
                        ll_map.setVisibility(View.GONE);
                        llTracking.setVisibility(View.GONE);
                        pb_loading_booking.setVisibility(View.GONE);
                        ll_chat.setEnabled(false);
                        ll_error.setVisibility(View.VISIBLE);

                        // showErrorView only sets the icon and texts and wires the retry button.
                        // The ll_error container is made visible separately, just above this call.
                        showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null),
                                MainApplication.sLastActivity.getString(R.string.No_Connection),
                                MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));


                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Makes my_toolbar the action bar that the customer_today_menu items are inflated into.
        setSupportActionBar(my_toolbar);

        // Pull-to-refresh repeats the initial load. When online, the refresh spinner is stopped
        // later by getBookingDetails; when offline, it is stopped here straight away.
        srlBookingDetaisl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (MainApplication.isConnected) {
                    ll_error.setVisibility(View.GONE);
                    ll_booking_main_data.setVisibility(View.GONE);
                    ll_map.setVisibility(View.GONE);
                    llTracking.setVisibility(View.GONE);
                    ll_chat.setEnabled(false);
                    getBookingDetails(true);
                } else {
                    srlBookingDetaisl.setRefreshing(false);
                    ll_booking_main_data.setVisibility(View.GONE);
                    pb_loading_booking.setVisibility(View.GONE);
                    ll_map.setVisibility(View.GONE);
                    llTracking.setVisibility(View.GONE);
                    ll_chat.setEnabled(false);
                    ll_error.setVisibility(View.VISIBLE);

                    showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null),
                            MainApplication.sLastActivity.getString(R.string.No_Connection),
                            MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));

                }

            }
        });
        // Dates are formatted with the English locale and times with the US locale, so month names
        // and AM/PM markers do not follow the device language.
        sdfDateFormat = new SimpleDateFormat(date_format,
                Locale.ENGLISH);
        sdfTimeFormat = new SimpleDateFormat(
                time_format, Locale.US);
        sdfDateFormat.setTimeZone(TimeZone.getDefault());
        sdfTimeFormat.setTimeZone(TimeZone.getDefault());
        // The map view needs its lifecycle forwarded from the activity. This onCreate call pairs
        // with the onResume, onPause, onLowMemory and onDestroy forwarding further down.
        try {
            mMapView.onCreate(bundle);
            if (mMapView != null) {
                mMapView.setOnMovedListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (nsv_main != null) {
                            // Disallow the touch request for parent scroll on touch of child view
                            nsv_main.requestDisallowInterceptTouchEvent(true);
                        }
                        // Returning false leaves the touch event unconsumed, so the map still
                        // receives it for panning and zooming.
                        return false;
                    }
                });

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Each action below first checks that the booking's company matches Constants.COMPANY_ID;
        // if it does not, openSwitchAccountPopup is shown instead. The handlers read the booking
        // field, which the first successful load fills.
        try {
            tv_message_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!Constants.COMPANY_ID.equalsIgnoreCase(booking.getCompany_id())){
                        openSwitchAccountPopup();
                    }else {
                        // Disabled before launching the screen so that a second quick tap does
                        // nothing. onResume enables it again, and CustomerUtils.enableClick is
                        // also called right after the launch.
                        tv_message_us.setEnabled(false);
                        // Opens the discussion screen with the booking and the customer's id,
                        // number, status, phone, mobile and name as extras.
                        Intent intent = new Intent(NotTodayBookingDetailsActivity.this, DiscussionBookingActivity.class);
                        intent.putExtra("booking", (Parcelable) booking);
                        intent.putExtra("customer_id", booking.getCustomer().getId());
                        intent.putExtra("booking_id", booking.getId());
                        intent.putExtra("booking_num", booking.getBooking_num());
                        intent.putExtra("booking_status", booking.getStatus());
                        intent.putExtra("customer_phone1", booking.getCustomer().getPhone1());
                        intent.putExtra("customer_mobile", booking.getCustomer().getMobile1());
                        intent.putExtra("customer_name", booking.getCustomer().getName());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        CustomerUtils.enableClick(tv_message_us);
                    }
                }
            });
            // Same discussion launch as tv_message_us, started from the question link.
            tv_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!Constants.COMPANY_ID.equalsIgnoreCase(booking.getCompany_id())){
                        openSwitchAccountPopup();
                    }else {
                        tv_question.setEnabled(false);
                        Intent intent = new Intent(NotTodayBookingDetailsActivity.this, DiscussionBookingActivity.class);
                        intent.putExtra("booking", (Parcelable) booking);
                        intent.putExtra("customer_id", booking.getCustomer().getId());
                        intent.putExtra("booking_id", booking.getId());
                        intent.putExtra("booking_num", booking.getBooking_num());
                        intent.putExtra("booking_status", booking.getStatus());
                        intent.putExtra("customer_phone1", booking.getCustomer().getPhone1());
                        intent.putExtra("customer_mobile", booking.getCustomer().getMobile1());
                        intent.putExtra("customer_name", booking.getCustomer().getName());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        CustomerUtils.enableClick(tv_question);
                    }
                }
            });

            // Chat also checks connectivity before launching. It sends no phone or name extras,
            // and it is re-enabled at once when offline.
            ll_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(!Constants.COMPANY_ID.equalsIgnoreCase(booking.getCompany_id())){
                            openSwitchAccountPopup();
                        }else {
                            ll_chat.setEnabled(false);
                            if (MainApplication.isConnected) {

                                Intent intent = new Intent(NotTodayBookingDetailsActivity.this, DiscussionBookingActivity.class);
                                intent.putExtra("booking", (Parcelable) booking);
                                intent.putExtra("customer_id", booking.getCustomer().getId());
                                intent.putExtra("booking_id", booking.getId());
                                intent.putExtra("booking_num", booking.getBooking_num());
                                intent.putExtra("booking_status", booking.getStatus());
                                startActivity(intent);
                                CustomerUtils.enableClick(ll_chat);
                            } else {
                                MsgWrapper.MsgNoInternetConnection();
                                ll_chat.setEnabled(true);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Photo upload needs both a connection and a camera feature on the device. The upload
            // screen returns its images to onActivityResult under REQUEST_CAMERA.
            rl_upload_photos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!Constants.COMPANY_ID.equalsIgnoreCase(booking.getCompany_id())){
                        openSwitchAccountPopup();
                    }else {
                        rl_upload_photos.setEnabled(false);
                        if (MainApplication.isConnected) {
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                Intent intent = new Intent(NotTodayBookingDetailsActivity.this, CustomerAddImageBookingDetails.class);
                                intent.putExtra("booking_id", booking.getId());
                                // Passes visit_id along with the fixed flags isFirst true and
                                // isComplaint false.
                                intent.putExtra("isFirst", true);
                                intent.putExtra("customer_id", booking.getCustomer().getId());
                                intent.putExtra("booking", (Parcelable) booking);
                                intent.putExtra("isComplaint", false);
                                intent.putExtra("visit_id", visit_id);
                                startActivityForResult(intent, REQUEST_CAMERA);

                            } else {
                                // Without a camera, only a message is shown. The button is then
                                // re-enabled through enableClick just below.
                                MsgWrapper.MsgDeviceNotSupportCamera();
                            }
                            CustomerUtils.enableClick(rl_upload_photos);
                        } else {
                            rl_upload_photos.setEnabled(true);
                            MsgWrapper.MsgNoInternetConnection();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // If wiring any listener throws, these views are re-enabled so that none is left
            // disabled.
            rl_upload_photos.setEnabled(true);
            tv_message_us.setEnabled(true);
            ll_chat.setEnabled(true);
            e.printStackTrace();
        }

        // Shows the Intent's number and status until the loaded booking replaces them in setData.
        try {
            tv_bok_num.setText(booking_num);
            tv_bok_status.setText(booking_status);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // The back arrow goes through onBackPressed so that the upload-service redirect also
        // applies to it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    /**
     * Offers the suggested-times picker only when the booking has time suggestions and at least
     * one service has a technician marked as a general fieldworker. It is static and works on
     * MainApplication.sLastActivity, so the dialog and the picker launch belong to whichever
     * activity is current. For example, suggestions present with services [A with no technicians,
     * B with a general fieldworker] gives time-suggestion mode. With no suggestions, the dialog is
     * skipped whatever the technicians are.
     */
    public static void showSelectAvailableTime(final Booking booking){
        boolean isTimeSuggestionMode=false;
        if(booking !=null && booking.getTimeSuggestions() !=null && !booking.getTimeSuggestions().isEmpty()){
            if(booking.getBookingService() !=null && !booking.getBookingService().isEmpty()){
                // The collections are copied into lists before indexing. The inner break only
                // leaves the technicians loop, but once the flag is true nothing resets it.
                List<BookingService> bookingServices=new ArrayList<>(booking.getBookingService());
                for (int i=0;i<bookingServices.size();i++){
                    if(bookingServices.get(i).getTechnicians_arr() !=null && !bookingServices.get(i).getTechnicians_arr().isEmpty()){
                        List<ServiceTechnicians> technicians=new ArrayList<>(bookingServices.get(i).getTechnicians_arr());
                        for (int k=0;k<technicians.size();k++){
                            if(technicians.get(k).isIs_general_fieldworker()){
                                isTimeSuggestionMode=true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // A booking that does not qualify, or a missing current activity, means no dialog is
        // shown.
        if(isTimeSuggestionMode && MainApplication.sLastActivity !=null){
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MainApplication.sLastActivity)
                            .setTitle(MainApplication.sLastActivity.getString(R.string.confirm))
                            .setMessage("Do you want to select a suitable start time for your booking from the suggestions available times added by fieldworkers?")
                            .setPositiveButton(MainApplication.sLastActivity.getString(R.string.ok_).toUpperCase(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Started with request code 1011, which equals
                                    // REQUEST_SELECT_AVAILABLE_TIME. When a RESULT_OK result
                                    // reaches this activity's onActivityResult, the booking is
                                    // reloaded with the prompt turned off.
                                    Intent intent=new Intent(MainApplication.sLastActivity, SelectSuggestedAvailableTimeActivity.class);
                                    intent.putExtra("booking_id",booking.getId());
                                    MainApplication.sLastActivity.startActivityForResult(intent,1011);
                                }
                            })
                            .setNegativeButton(MainApplication.sLastActivity.getString(R.string.cancel_label).toUpperCase(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            });
        }
    }

    /**
     * Groups the booking's form answers by form id, keeping the order in which each id first
     * appears. A "Form<n>" string header goes before each group, so FormsAnswerAdapter receives
     * one mixed list of headers and answers. For example, answers with form ids 5, 7, 5 give ids
     * [5, 7] and the list "Form0", first answer, third answer, "Form1", second answer. With no
     * answers, the forms section is hidden.
     */
    private void setForms() {
        try {

            List<UpdateBookingAnswer> allForms = new ArrayList<>(booking.getUpdateBookingAnswers());
            List<Object> newData = new ArrayList<>();
            if (!allForms.isEmpty()) {
                rl_forms.setVisibility(View.VISIBLE);
                List<Integer> formId = new ArrayList<>();
                for (int x = 0; x < allForms.size(); x++) {
                    // Collects each distinct form id once, in first-seen order.
                    if (!formId.contains(allForms.get(x).getForm_id()))
                        formId.add(allForms.get(x).getForm_id());
                }
                if (!formId.isEmpty()) {
                    for (int i = 0; i < formId.size(); i++) {
                        newData.add("Form" + i);
                        List<UpdateBookingAnswer> currentFormGroup = new ArrayList<>();
                        for (int z = 0; z < allForms.size(); z++) {
                            // All answers are scanned once per form id, so the answers inside each
                            // group keep their original order.
                            if (allForms.get(z).getForm_id() == formId.get(i))
                                currentFormGroup.add(allForms.get(z));

                        }
                        newData.addAll(currentFormGroup);
                    }
                }

                // A new layout manager and adapter are created on every call, so each redraw
                // replaces the list completely.
                rv_forms.setLayoutManager(new LinearLayoutManager(NotTodayBookingDetailsActivity.this));
                FormsAnswerAdapter formsAnswerAdapter = new FormsAnswerAdapter(NotTodayBookingDetailsActivity.this, newData);
                rv_forms.setAdapter(formsAnswerAdapter);
            } else {
                rl_forms.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Formats each booking address as "unit/number street" or "number street", with "suburb state
     * postcode" on the next line, and puts a blank line between addresses. With no addresses, the
     * text view keeps whatever text it already had.
     */
    private void setAddress() {
        try {
            List<BookingAddress> bookingAddress = new ArrayList<>(booking.getAddresses());
            if (!bookingAddress.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < bookingAddress.size(); i++) {
                    // The unit prefix is added only when unit_lot_number is non-null and
                    // non-empty. For example, unit 2 and street number 15 give "2/15 " before the
                    // street name.
                    if (bookingAddress.get(i).getUnit_lot_number() != null && !bookingAddress.get(i).getUnit_lot_number().equalsIgnoreCase("")) {
                        stringBuilder.append(bookingAddress.get(i).getUnit_lot_number() + "/" + bookingAddress.get(i).getStreet_number() + " ").append(bookingAddress.get(i).getStreet_address()).append("\n").append(bookingAddress.get(i).getSuburb() + " " + bookingAddress.get(i).getState() + " " + bookingAddress.get(i).getPostcode());
                    } else {
                        stringBuilder.append(bookingAddress.get(i).getStreet_number() + " ").append(bookingAddress.get(i).getStreet_address()).append("\n").append(bookingAddress.get(i).getSuburb() + " " + bookingAddress.get(i).getState() + " " + bookingAddress.get(i).getPostcode());
                    }

                    // size - i equals 1 only for the last address, so the blank-line separator
                    // goes between addresses and never after the last one. For two addresses: i=0
                    // gives 2 and adds the separator, while i=1 gives 1 and adds none.
                    if ((bookingAddress.size() - i) != 1) {
                        stringBuilder.append("\n").append("\n");
                    }

                }
                String address = stringBuilder.toString();
                // The joined text passes through CustomerUtils.decodeRequestObjects before it is
                // displayed.
                address = CustomerUtils.decodeRequestObjects(address);
                tv_address_selected.setText(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Lists the customer's own name, emails and mobile as the first contact, followed by any extra
     * CustomerContact entries, and then starts the properties load. It also stores model into
     * booking; setData passes booking itself, so the field does not change on that path.
     */
    private void setCustomerAndContacts(Booking model) {
        try {

            booking = model;
            CustomerContact customerContactPrimary = new CustomerContact();
            customerContactPrimary.setFirst_name(model.getCustomer().getFirst_name1());
            customerContactPrimary.setLast_name(model.getCustomer().getLast_name1());
            customerContactPrimary.setEmail1(model.getCustomer().getEmail1());
            customerContactPrimary.setEmail2(model.getCustomer().getEmail2());
            customerContactPrimary.setEmail3(model.getCustomer().getEmail3());
            customerContactPrimary.setMobile1(model.getCustomer().getMobile1());
            List<CustomerContact> customerContactList = new ArrayList<>();
            customerContactList.add(customerContactPrimary);
            if (model.getCustomer().getCustomerContacts() != null) {
                customerContactList.addAll(model.getCustomer().getCustomerContacts());
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NotTodayBookingDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
            // Nested scrolling is turned off so that the contacts list scrolls together with the
            // page.
            rv_contacts.setNestedScrollingEnabled(false);
            rv_contacts.setLayoutManager(linearLayoutManager);
            ContactsBookingDetailsAdapter businessListAdapter = new ContactsBookingDetailsAdapter(customerContactList, NotTodayBookingDetailsActivity.this);
            rv_contacts.setAdapter(businessListAdapter);
            // The properties load is chained here, so it runs again every time the contacts are
            // redrawn.
            setProperties(model);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches the customer's property definitions on a background thread and shows, for each
     * property, the names of the values this booking selected. The selected ids come from the
     * booking's selected properties, whose value_ids are comma-separated strings. When offline,
     * the section is hidden and no request is made.
     */
    private void setProperties(Booking model) {
        if (MainApplication.isConnected) {
            // Shown straight away while the request runs. The UI-thread step below hides it again
            // if nothing comes back.
            rl_properties.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        final List<BookingSelectedProperties> properties_list = new ArrayList<>();

                        GetCustomerProperties getCustomerProperties = RequestWrapper.getCustomerProperties("customer", access_token, model.getCustomer().getId(), booking_id);
                        if (getCustomerProperties != null && getCustomerProperties.isSuccess() && getCustomerProperties.getCustomerProperities() != null && !getCustomerProperties.getCustomerProperities().isEmpty()) {
                            List<String> selectedValueIds = new ArrayList<>();
                            // Collects every selected value id as a string. For example, value_ids
                            // "3,8" on one entry and "12" on another give ["3", "8", "12"].
                            if (model.getSelectedProperties() != null && !model.getSelectedProperties().isEmpty()) {
                                List<BookingSelectedProperties> selectedPropertiesList = new ArrayList<>(model.getSelectedProperties());
                                for (int i = 0; i < selectedPropertiesList.size(); i++) {
                                    String value_ids = selectedPropertiesList.get(i).getValue_ids();
                                    if (value_ids != null && !value_ids.equalsIgnoreCase("")) {
                                        List<String> selectedValueIdsList = new ArrayList<>(Arrays.asList(value_ids.trim().split(",")));
                                        selectedValueIds.addAll(selectedValueIdsList);
                                    }
                                }
                            }
                            for (int i = 0; i < getCustomerProperties.getCustomerProperities().size(); i++) {
                                StringBuilder str_values = new StringBuilder();
                                StringBuilder str_value_ids = new StringBuilder();
                                BookingSelectedProperties bookingSelectedProperties = new BookingSelectedProperties();
                                bookingSelectedProperties.setName(getCustomerProperties.getCustomerProperities().get(i).getProperty_name());
                                if (getCustomerProperties.getCustomerProperities().get(i).getValues() != null && !getCustomerProperties.getCustomerProperities().get(i).getValues().isEmpty()) {

                                    for (int k = 0; k < getCustomerProperties.getCustomerProperities().get(i).getValues().size(); k++) {

                                        // A value is kept when its id, as a string, is in the
                                        // selected list. Example with values of ids 3, 5, 8 and
                                        // selected ["3", "8"]: at k=0 the name of 3 is appended
                                        // with no separator because nothing is joined yet; at k=2
                                        // ", " and then the name of 8 are appended. The result is
                                        // "name3, name8" with ids "3,8".
                                        if (selectedValueIds.contains(String.valueOf(getCustomerProperties.getCustomerProperities().get(i).getValues().get(k).getCustomer_property_id()).trim())) {
                                            if (str_value_ids.length() > 0) {
                                                str_values.append(", ");
                                                str_value_ids.append(",");
                                            }
                                            str_values.append(getCustomerProperties.getCustomerProperities().get(i).getValues().get(k).getCustomer_property_name());
                                            str_value_ids.append(getCustomerProperties.getCustomerProperities().get(i).getValues().get(k).getCustomer_property_id());
                                            // Value and value_ids are rewritten after every match,
                                            // so they always hold all the matches joined so far.
                                            bookingSelectedProperties.setValue(str_values.toString());
                                            bookingSelectedProperties.setValue_ids(str_value_ids.toString());
                                        }
                                    }
                                }
                                // Every property is added, even one with no selected values; in
                                // that case only its name is set.
                                properties_list.add(bookingSelectedProperties);
                            }
                        }

                        // The list was built on the worker thread; it is handed to the
                        // RecyclerView on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (!properties_list.isEmpty()) {
                                        rl_properties.setVisibility(View.VISIBLE);
                                        rv_properties.setLayoutManager(new LinearLayoutManager(MainApplication.sLastActivity));
                                        // The adapter receives the customer and booking ids and
                                        // the flag false. When an edit succeeds from the booking,
                                        // setProperties runs again with the returned booking, so
                                        // the list is rebuilt from a fresh request.
                                        CustomerBookingPropertiesAdapter customerBookingPropertiesAdapter = new CustomerBookingPropertiesAdapter(NotTodayBookingDetailsActivity.this, properties_list, model.getCustomer().getId(), booking_id, false, new OnSaveCustomerProperties() {
                                            @Override
                                            public void onSuccessFromBooking(Booking model) {
                                                setProperties(model);

                                            }

                                            @Override
                                            public void onEditFromBookingDetails(int position, String comment, int booking_property_id, int property_id) {

                                            }

                                            @Override
                                            public void onSuccess() {

                                            }
                                        });
                                        rv_properties.setAdapter(customerBookingPropertiesAdapter);
                                    } else {
                                        rl_properties.setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);

                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }).start();

        } else {
            rl_properties.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the price breakdown from the booking: the subtotal (raised to the minimum price when
     * that applies), tax lines, fees, discount, unapproved payments and refunds, refunds, tips,
     * surcharge, the estimated total and the paid amount. Each optional row is shown only when its
     * amount is non-zero; tips and surcharge are shown only when positive. For a free booking, the
     * subtotal and total sections are hidden and nothing else is touched.
     */
    private void setPrice() {

        try {
            if (!booking.getIs_free()) {

                rl_sub_total.setVisibility(View.VISIBLE);
                rl_total.setVisibility(View.VISIBLE);
                // With a referral code, the code is put into the disabled ed_promo_code. The promo
                // input, amount and label are hidden in both branches.
                if (booking.getReferral_code() != null && !booking.getReferral_code().equalsIgnoreCase("")) {
                    til_promo_code.setVisibility(View.GONE);
                    tv_promo.setVisibility(View.GONE);
                    tv_promo_label.setVisibility(View.GONE);
                    ed_promo_code.setEnabled(false);
                    ed_promo_code.setText(booking.getReferral_code());
                } else {
                    til_promo_code.setVisibility(View.GONE);
                    tv_promo.setVisibility(View.GONE);
                    tv_promo_label.setVisibility(View.GONE);
                }
                String promoPrice = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getReferral_code_discount());
                tv_promo.setText(promoPrice);
                double subTotal = booking.getSub_total();
                // The minimum price replaces the subtotal when the subtotal does not exceed it and
                // the booking says to consider it. For example, subtotal 40 with min price 60 and
                // considerMinPrice true shows 60 as the subtotal and shows the 60 min-price row. A
                // subtotal of 80 keeps 80 and hides the row.
                if (booking.getSub_total() <= booking.getMinPrice() && booking.getConsiderMinPrice()) {
                    subTotal = booking.getMinPrice();
                    String minPrice = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getMinPrice());
                    tv_MinPrice.setText(minPrice);
                    // A min price of 0 still becomes the subtotal when the subtotal is 0 or less,
                    // but its row stays hidden.
                    if (booking.getMinPrice() > 0) {
                        ll_minPrice.setVisibility(View.VISIBLE);
                    } else {
                        ll_minPrice.setVisibility(View.GONE);
                    }

                } else {
                    ll_minPrice.setVisibility(View.GONE);
                }

                // The estimated total starts from getQoute, not from the subtotal shown above.
                double total = booking.getQoute();
                String subTotalTxt = CustomerUtils.fromHtml(currency_symbol) + Utils.precision.format(subTotal);
                // Pending amounts are summed from the invoice's payments and refunds that are
                // neither approved nor deleted.
                double unApproved = getTotalOfUnapprovedPayments();
                double unApprovedRef=getTotalOfUnapprovedRefunds();
               double totalTips=booking.getTotal_tip_amount();
               double total_surcharge_amount=booking.getTotal_surcharge_amount();
                // One tax line per BookingDifferentTaxRate, as "<tax label>(<rate>%)" with its
                // amount. The labels and the amounts are joined with newlines the same way, so
                // they line up row by row in the two text views. For example, two rates give two
                // label lines and two amount lines.
                List<BookingDifferentTaxRate> list = new ArrayList<>(booking.getDifferent_tax_rate());
                if(!list.isEmpty()){
                    ll_gst.setVisibility(View.VISIBLE);
                    StringBuilder case_name= new StringBuilder();
                    StringBuilder tax_vale= new StringBuilder();
                    // include_tax chooses between the include_tax and total_tax_with labels.
                    String tax_label=include_tax?getString(R.string.include_tax):getString(R.string.total_tax_with);
                    for (int i = 0; i < list.size(); i++) {
                        case_name.append(tax_label).append("(").append(CustomerUtils.precision.format(list.get(i).getName())).append("%)");
                        tax_vale.append(CustomerUtils.fromHtml(currency_symbol)).append(CustomerUtils.precision.format(list.get(i).getValue()));
                        if (i < list.size() - 1) {
                            case_name.append("\n");
                            tax_vale.append("\n");
                        }

                    }
                    tv_gst_label.setText(case_name);
                    tv_gst.setText(tax_vale);
                }else {
                    ll_gst.setVisibility(View.GONE);
                }


                tv_sub_total.setText(subTotalTxt);
                String cancellationFee = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getCancellation_fee());
                tv_cancellation_fee.setText(cancellationFee);
                String callOutFee = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getCall_out_fee());
                tv_call_out_fee.setText(callOutFee);
                String discount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getDiscount_included());
                tv_discount.setText(discount);
                String approvedTxt = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(unApproved);
                tv_unApprove.setText(approvedTxt);
                // The refund row shows the booking's refund plus any refunded tips.
                String refundTxt = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getRefund()+booking.getTotal_tip_refund());
                tv_refund.setText(refundTxt);
                // Both the estimated total and the paid amount add tips and surcharge on top. For
                // example, quote 100, tips 10 and surcharge 2.5 give 112.5 before
                // CustomerUtils.precision formats it, and paid 50 with the same tips and surcharge
                // gives 62.5.
                String estimateTotalTxt = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(total+totalTips+total_surcharge_amount);
                tv_estimate_total.setText(estimateTotalTxt);
                String paidAmountTxt = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getPaid_amount()+totalTips+total_surcharge_amount);
                tv_paid_amount.setText(paidAmountTxt);
                String unApprovedTxt = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(unApprovedRef);
                tv_unApprove_refund.setText(unApprovedTxt);
                String tipsTxt = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(totalTips);
                String surchargeAmount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(total_surcharge_amount);
                // These rows are hidden only on an exact zero, so any non-zero amount, negative
                // ones included, is shown.
                if (booking.getCancellation_fee() == 0) {
                    ll_cancellation_fee.setVisibility(View.GONE);
                } else {
                    ll_cancellation_fee.setVisibility(View.VISIBLE);
                }
                if (booking.getCall_out_fee() == 0) {
                    ll_call_out_fee.setVisibility(View.GONE);
                } else {
                    ll_call_out_fee.setVisibility(View.VISIBLE);

                }
                if (booking.getDiscount_included() == 0) {
                    ll_discount.setVisibility(View.GONE);
                } else {
                    ll_discount.setVisibility(View.VISIBLE);
                }
                if (unApproved == 0) {
                    ll_unApprove.setVisibility(View.GONE);
                } else {
                    ll_unApprove.setVisibility(View.VISIBLE);
                }
                if (unApprovedRef == 0) {
                    ll_unApprove_refund.setVisibility(View.GONE);
                } else {
                    ll_unApprove_refund.setVisibility(View.VISIBLE);
                }
                if ((booking.getRefund()+booking.getTotal_tip_refund()) == 0) {
                    ll_refund.setVisibility(View.GONE);
                } else {
                    ll_refund.setVisibility(View.VISIBLE);
                }

                // The tip text is set only when the row becomes visible.
                if(totalTips>0){
                    tv_tip_Amount.setText(tipsTxt);
                    ll_tip_Amount.setVisibility(View.VISIBLE);
                }else{
                    ll_tip_Amount.setVisibility(View.GONE);
                }
                if(total_surcharge_amount>0){
                    tv_surcharge_amount.setText(surchargeAmount);
                    ll_surcharge_amount.setVisibility(View.VISIBLE);
                    // The surcharge title is the capitalised payment_surcharge text followed by
                    // the booking's surcharge percentage in brackets.
                    String surcharge_label=Utils.capitalizeEachWord(getString(R.string.payment_surcharge))+" ("+CustomerUtils.precision.format(booking.getTotal_surcharge_percentage())+"%)";
                    tv_surcharge_title.setText(surcharge_label);
                }else{
                    ll_surcharge_amount.setVisibility(View.GONE);
                }

            } else {
                rl_sub_total.setVisibility(View.GONE);
                rl_total.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
    /**
     * Takes an already fetched booking details response. On success, the first result replaces
     * booking, and the snackbar and a full redraw run on the current activity's UI thread. On
     * error, only the message is shown. A null response, or any other type, does nothing.
     */
    public void refreshDeleteService(final CustomerGetBookingDetailsResponse response) {
        if (response != null) {
            switch (response.getType()) {
                case success:
                    // A success response must carry at least one booking, because get(0) is called
                    // on it directly.
                    booking=response.getResult().getResult().get(0);
                    if(MainApplication.sLastActivity !=null){
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    MsgWrapper.showSnackBar(my_toolbar,response.getMsg());
                                    setData();
                                }catch (Exception e){
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    break;
                case error:
                    MsgWrapper.showSnackBar(my_toolbar,response.getMsg());
                    break;
            }
        }
    }
    /**
     * Shows the booking's services, with the booking and visit_id handed to the adapter, and then
     * builds the contractor title and avatars from the same list. A null service collection leaves
     * both sections untouched.
     */
    private void setServices() {

        try {
            if (booking.getBookingService() != null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NotTodayBookingDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
                rv_services.setLayoutManager(linearLayoutManager);
                List<BookingService> list = new ArrayList<>(booking.getBookingService());
                ServicesBookingDetailsAdapter servicesBookingDetailsAdapter = new ServicesBookingDetailsAdapter(list, NotTodayBookingDetailsActivity.this,booking,true,visit_id);
                rv_services.setAdapter(servicesBookingDetailsAdapter);
                setContractorNameAndAvatar(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }
    /**
     * Builds the "booking with" title and the avatar row from the technicians of all services,
     * counting each contractor id once in first-seen order. Both are hidden when
     * show_contractor_name is off or there are no services.
     */
    private void setContractorNameAndAvatar(List<BookingService> technicans_list) {
        try {
            if(show_contractor_name && technicans_list !=null && !technicans_list.isEmpty()){
                tv_visit_title.setVisibility(View.VISIBLE);
                rv_contractor_avatar.setVisibility(View.VISIBLE);
                List<String> contractor_avatar_list= new ArrayList<>();
                List<Object> contractor_names_list= new ArrayList<>();
                rv_contractor_avatar.setHasFixedSize(true);
                LinearLayoutManager horizontalLayout = new LinearLayoutManager(NotTodayBookingDetailsActivity.this, RecyclerView.HORIZONTAL, false);
                rv_contractor_avatar.setLayoutManager(horizontalLayout);
                 List<Integer> contractor_ids= new ArrayList<>();
                for (int j=0;j<technicans_list.size();j++){
                    BookingService bookingService=technicans_list.get(j);
                    if(bookingService.getTechnicians_arr() !=null && !bookingService.getTechnicians_arr().isEmpty()){
                        List<ServiceTechnicians> serviceTechniciansList= new ArrayList<>(bookingService.getTechnicians_arr());
                        for (int i=0;i<serviceTechniciansList.size();i++){
                            ServiceTechnicians technicians=serviceTechniciansList.get(i);
                            int contractor_id=technicians.getContractor_id();
                            // A contractor appearing on several services is listed once. Its
                            // non-blank first name is preferred, and the display name is used
                            // otherwise.
                            if(!contractor_ids.contains(contractor_id)){
                                if(technicians.getFirst_name()!=null && !technicians.getFirst_name().trim().equalsIgnoreCase("")){
                                    contractor_names_list.add(technicians.getFirst_name());
                                }else{
                                    contractor_names_list.add(technicians.getDisplay_name());
                                }
                                contractor_ids.add(technicians.getContractor_id());
                                contractor_avatar_list.add(technicians.getAvatar());
                            }

                        }
                    }
                }
                StringBuilder titleBuilder = new StringBuilder();
                titleBuilder.append(getString(R.string.booking_with)).append(" ");
                // Names are joined with ", ", and the localized "and" goes before the last one.
                // For three names X, Y, Z: i=0 is below size-2, so ", " follows; i=1 equals
                // size-2, so " and " follows; i=2 adds nothing. The result is "booking with X, Y
                // and Z". A single name gets no separator.
                for (int i=0;i<contractor_names_list.size();i++){
                    titleBuilder.append((String) contractor_names_list.get(i));
                    if(i<contractor_names_list.size()-2){
                        titleBuilder.append(", ");
                    }else if(i==contractor_names_list.size()-2){
                        titleBuilder.append(" ").append(getString(R.string.and)).append(" ");
                    }
                }

                tv_visit_title.setText(titleBuilder);
                // The avatar list is in the same order as the names.
                DiscussionImagesListAdapter discussionImagesListAdapter = new DiscussionImagesListAdapter(contractor_avatar_list, NotTodayBookingDetailsActivity.this,true);
                rv_contractor_avatar.setAdapter(discussionImagesListAdapter);
            }else{
                tv_visit_title.setVisibility(View.GONE);
                rv_contractor_avatar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Flattens the technicians of all services and returns the avatar of the first one whose
     * contractor id matches. It returns an empty string when there are no services or no match.
     */
    private String getContractorAvatar(int contractorId) {

        if (booking.getBookingService() != null) {
            List<ServiceTechnicians> contractors = new ArrayList<>();
            List<BookingService> services = new ArrayList<>(booking.getBookingService());
            for (int k = 0; k < services.size(); k++) {
                BookingService bookingService = services.get(k);
                if (bookingService.getTechnicians_arr() != null)
                    contractors.addAll(new ArrayList<>(bookingService.getTechnicians_arr()));
            }
            if (!contractors.isEmpty()) {
                for (ServiceTechnicians technicians:contractors) {
                    if (contractorId == technicians.getContractor_id()) {
                        return technicians.getAvatar();
                    }
                }
            }

        }
        return "";
    }

    /**
     * Redraws the visit date, time range and "next weekday" label. It uses the visitDate field
     * when that is set, and otherwise searches the booking's visits for visit_id. It also records
     * contractor_avatar of the visit shown for the tracking screen. It runs last in
     * setData, after setDate has already done the same display work and wired the buttons.
     */
    private void setDateFirstView() {

        try {
            // A local copy, so a visit found by the search below is not stored back into the
            // field.
            BookingMultipleDays visitDate = this.visitDate;
            List<BookingMultipleDays> bookingMultipleDaysList = new ArrayList<>();
            if (booking.getBookingMultipleDays() != null) {
                bookingMultipleDaysList.addAll(booking.getBookingMultipleDays());
            }

            // Sorts the visits by start date, earliest first. Every visit must have a non-null
            // start date.
            Collections.sort(bookingMultipleDaysList, new Comparator<BookingMultipleDays>() {
                @Override
                public int compare(BookingMultipleDays t1, BookingMultipleDays t2) {
                    return t1.getDateStart().compareTo(t2.getDateStart());
                }
            });

            if (visitDate == null) {
                for (BookingMultipleDays bookingMultipleDays : bookingMultipleDaysList) {
                    if (visit_id == bookingMultipleDays.getId()) {
                        visitDate = bookingMultipleDays;
                        contractor_avatar = getContractorAvatar(bookingMultipleDays.getContractor_id());
                        break;
                    }
                }
            }


            if (visitDate != null) {
                contractor_avatar = getContractorAvatar(visitDate.getContractor_id());
                rl_booking_start_end.setVisibility(View.VISIBLE);
                tv_visit_day.setVisibility(View.VISIBLE);
                tv_visit_time.setVisibility(View.VISIBLE);
                // Both calendars are set to midnight so that the comparison is by calendar day. A
                // visit later today therefore counts as today and hides the day label.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                Calendar cal = Calendar.getInstance();
                cal.setTime(visitDate.getDateStart());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                if (cal.getTimeInMillis() > today.getTimeInMillis()) {
                    tv_visit_day.setVisibility(View.VISIBLE);
                } else {
                    tv_visit_day.setVisibility(View.GONE);
                }

                tv_booking_start_date.setText(sdfDateFormat.format(visitDate.getDateStart()));
                tv_booking_start_time.setText(sdfTimeFormat.format(visitDate.getDateStart()) + " - " + sdfTimeFormat.format(visitDate.getDateEnd()));
                tv_visit_time.setText(sdfTimeFormat.format(visitDate.getDateStart()) + " - " + sdfTimeFormat.format(visitDate.getDateEnd()));
                // The 7-day check compares the exact start against now plus 7 days. For example,
                // with now Monday 10:00, a visit on Friday at 09:00 shows "next" and the weekday.
                // A visit the following Tuesday at 11:00 is after next Monday 10:00, so the label
                // is hidden.
                Calendar date = Calendar.getInstance();
                date.setTime(visitDate.getDateStart());
                Calendar next7 = Calendar.getInstance();
                next7.add(Calendar.DATE, 7);
                if (cal.getTimeInMillis() > today.getTimeInMillis()) {
                    if ((next7.getTime().compareTo(date.getTime())) < 0) {
                        tv_visit_day.setVisibility(View.GONE);
                    } else {
                        tv_visit_day.setText(MainApplication.sLastActivity.getString(R.string.next) + " " + CustomerUtils.sdfDay.format(visitDate.getDateStart()));
                    }
                }

            } else {
                rl_booking_start_end.setVisibility(View.GONE);
                tv_visit_day.setVisibility(View.GONE);
                tv_visit_time.setVisibility(View.GONE);
                tv_reschedule.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
            }
            // Runs last so that the to-schedule status can override the visibility set above.
            hideDateAndTimeViews();

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Puts the visit matching visit_id into the visitDate field, shows its date and time, wires
     * the reschedule and cancel actions, decides whether they are visible and enables tracking.
     * When no visit matches and the field is still null, the schedule views and both actions are
     * hidden.
     */
    private void setDate() {

        try {
            List<BookingMultipleDays> bookingMultipleDaysList = new ArrayList<>();
            if (booking.getBookingMultipleDays() != null) {
                bookingMultipleDaysList.addAll(booking.getBookingMultipleDays());
            }

            // Sorted earliest first; the cancel handler and cancel visibility below rely on index
            // 0 being the earliest visit.
            Collections.sort(bookingMultipleDaysList, new Comparator<BookingMultipleDays>() {
                @Override
                public int compare(BookingMultipleDays t1, BookingMultipleDays t2) {
                    return t1.getDateStart().compareTo(t2.getDateStart());
                }
            });
            // When no visit matches, visitDate keeps the value from an earlier call.
            for (BookingMultipleDays bookingMultipleDays : bookingMultipleDaysList) {
                if (visit_id == bookingMultipleDays.getId()) {
                    visitDate = bookingMultipleDays;
                    break;
                }
            }


            if (visitDate != null) {
                rl_booking_start_end.setVisibility(View.VISIBLE);
                tv_visit_day.setVisibility(View.VISIBLE);
                tv_visit_time.setVisibility(View.VISIBLE);
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                Calendar cal = Calendar.getInstance();
                cal.setTime(visitDate.getDateStart());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                if (cal.getTimeInMillis() > today.getTimeInMillis()) {
                    tv_visit_day.setVisibility(View.VISIBLE);
                } else {
                    tv_visit_day.setVisibility(View.GONE);
                }

                tv_booking_start_date.setText(sdfDateFormat.format(visitDate.getDateStart()));
                tv_booking_start_time.setText(sdfTimeFormat.format(visitDate.getDateStart()) + " - " + sdfTimeFormat.format(visitDate.getDateEnd()));
                tv_visit_time.setText(sdfTimeFormat.format(visitDate.getDateStart()) + " - " + sdfTimeFormat.format(visitDate.getDateEnd()));
                Calendar date = Calendar.getInstance();
                date.setTime(visitDate.getDateStart());
                Calendar next7 = Calendar.getInstance();
                next7.add(Calendar.DATE, 7);
                if (cal.getTimeInMillis() > today.getTimeInMillis()) {
                    if ((next7.getTime().compareTo(date.getTime())) < 0) {
                        tv_visit_day.setVisibility(View.GONE);
                    } else {
                        tv_visit_day.setText(MainApplication.sLastActivity.getString(R.string.next) + " " + CustomerUtils.sdfDay.format(visitDate.getDateStart()));
                    }
                }

                // Reschedule is allowed when the visit is far enough from its start, or whenever
                // the booking status is the to-schedule status.
                tv_reschedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!Constants.COMPANY_ID.equalsIgnoreCase(booking.getCompany_id())){
                            openSwitchAccountPopup();
                        }else {
                            tv_reschedule.setEnabled(false);
                            if (MainApplication.isConnected) {
                                try{
                                    boolean isTimeAllow=true;
                                    if(allow_minimum_time_required_before_cancelation){
                                        // min_time_required_for_cancelation is in hours, and an
                                        // hour is 3,600,000 ms, so "24" gives 86,400,000 ms.
                                        // Rescheduling is allowed only when this visit starts more
                                        // than that long from now; exactly at the limit, it is
                                        // refused.
                                        long minTimeInMilSec= (long) (Utils.ParseDouble(min_time_required_for_cancelation)*3600000);
                                        long currentTime= Calendar.getInstance().getTimeInMillis();
                                        long bookingStartTime=visitDate.getDateStart().getTime();
                                        if((bookingStartTime-currentTime)>minTimeInMilSec){
                                            isTimeAllow=true;
                                        }else{
                                            isTimeAllow=false;
                                        }
                                    }
                                    boolean allow_reschedule=isTimeAllow;
                                    // The to-schedule status, compared case-insensitively with the
                                    // untranslatable string, always allows the dialog.
                                    if(booking.getStatus() !=null && booking.getStatus().equalsIgnoreCase(NotTodayBookingDetailsActivity.this.getString(R.string.untranslatable_statustabs_to_schedule))){
                                        allow_reschedule=true;
                                    }
                                    if (allow_reschedule) {
                                        // Visit length in minutes. For example, a visit from 09:00
                                        // to 11:00 spans 7,200,000 ms, which divided by 60,000
                                        // gives 120.
                                        int durationMin = (int) (visitDate.getDateEnd().getTime() - visitDate.getDateStart().getTime()) / (60 * 1000);
                                        // The dialog receives the booking and the visit's start,
                                        // end, id, length and is_base flag. onEdit does nothing
                                        // here, and onRefresh reloads through refresh().
                                        RescheduleVisitDialog rescheduleDialog = RescheduleVisitDialog.newInstance(0,booking,visitDate.getDateStart(), visitDate.getDateEnd(), visitDate.getId(), durationMin, visitDate.is_base(),new RescheduleVisitDialog.RescheduleCallBack() {
                                            @Override
                                            public void onEdit(Date selectedVisitStartDate, Date selectedVisitEndDate, int contractorID) {
                                            }
                                            @Override
                                            public void onRefresh() {
                                                refresh();
                                            }
                                        });
                                        // Shown on the current activity's fragment manager under
                                        // the tag RescheduleDialog.
                                        rescheduleDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "RescheduleDialog");
                                    }else{
                                        // The custom cancel text is used when it is not blank, and
                                        // the built-in too-late message otherwise.
                                        if(cancel_text_for_customer!=null && !cancel_text_for_customer.trim().equalsIgnoreCase("")){
                                            MsgWrapper.showSnackBar(view,cancel_text_for_customer);
                                        }else{
                                            MsgWrapper.showSnackBar(view,getString(R.string.sorry_it_too_late_to_cancel_or_reschedule_this_booking));
                                        }
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                                CustomerUtils.enableClick(tv_reschedule);
                            } else {
                                MsgWrapper.MsgNoInternetConnection();
                                tv_reschedule.setEnabled(true);

                            }
                        }
                    }
                });

                // Cancel uses the same company and connectivity checks as reschedule. The dialog
                // reports back through refreshCancel.
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!Constants.COMPANY_ID.equalsIgnoreCase(booking.getCompany_id())){
                            openSwitchAccountPopup();
                        }else {
                            tv_cancel.setEnabled(false);

                            if (MainApplication.isConnected) {
                                try{
                                    boolean isTimeAllow=true;
                                    if(allow_minimum_time_required_before_cancelation){
                                        long minTimeInMilSec= (long) (Utils.ParseDouble(min_time_required_for_cancelation)*3600000);
                                        long currentTime= Calendar.getInstance().getTimeInMillis();
                                        // The time limit for cancelling is measured against the
                                        // earliest visit of the booking (index 0 after sorting),
                                        // not the visit shown, and the to-schedule status does not
                                        // bypass it.
                                        long bookingStartTime=bookingMultipleDaysList.get(0).getDateStart().getTime();
                                        if((bookingStartTime-currentTime)>minTimeInMilSec){
                                            isTimeAllow=true;
                                        }else{
                                            isTimeAllow=false;
                                        }
                                    }
                                    if(isTimeAllow){

                                        // The dialog receives only the booking id and the customer
                                        // id as arguments.
                                        CancelCustomerBookingDialog fm = new CancelCustomerBookingDialog();
                                        Bundle bungle = new Bundle();
                                        bungle.putInt("booking_id", booking.getId());
                                        bungle.putInt("customer_id", booking.getCustomer().getId());
                                        fm.setArguments(bungle);
                                        fm.show(MainApplication.sLastActivity.getSupportFragmentManager(), NotTodayBookingDetailsActivity.this.getResources().getString(R.string.cancel));
                                    }else{
                                        // The custom cancel text is used when it is not blank, and
                                        // the built-in too-late message otherwise.
                                        if(cancel_text_for_customer!=null && !cancel_text_for_customer.trim().equalsIgnoreCase("")){
                                            MsgWrapper.showSnackBar(view,cancel_text_for_customer);
                                        }else{
                                            MsgWrapper.showSnackBar(view,getString(R.string.sorry_it_too_late_to_cancel_or_reschedule_this_booking));
                                        }
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                                CustomerUtils.enableClick(tv_cancel);
                            } else {
                                tv_cancel.setEnabled(true);
                                MsgWrapper.MsgNoInternetConnection();

                            }
                        }
                    }
                });
                // Reschedule is shown only while this visit has not started. Cancel is shown only
                // while the earliest visit has not started, so once any visit of the booking has
                // begun, cancel is hidden.
                Calendar currentTime = Calendar.getInstance();
                long currentTimeInmill=currentTime.getTimeInMillis();
                if(visitDate.getDateStart().getTime()>currentTimeInmill){
                    tv_reschedule.setVisibility(View.VISIBLE);
                }else{
                    tv_reschedule.setVisibility(View.GONE);
                }
                if(!bookingMultipleDaysList.isEmpty()) {
                    if (bookingMultipleDaysList.get(0).getDateStart().getTime() > currentTimeInmill) {
                        tv_cancel.setVisibility(View.VISIBLE);
                    } else {
                        tv_cancel.setVisibility(View.GONE);
                    }
                }
                // Tracking is set up only when a visit was found.
                setTracking();
            } else {
                rl_booking_start_end.setVisibility(View.GONE);
                tv_visit_day.setVisibility(View.GONE);
                tv_visit_time.setVisibility(View.GONE);
                tv_reschedule.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
            }
            hideDateAndTimeViews();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * For a booking whose status equals the untranslatable to-schedule string (ignoring case), the
     * reschedule link becomes "schedule booking" and the date, time and cancel views are hidden.
     * Any other status restores the "reschedule" label.
     */
    private void hideDateAndTimeViews() {
        if(booking.getStatus() !=null && booking.getStatus().equalsIgnoreCase(getString(R.string.untranslatable_statustabs_to_schedule))){
            tv_reschedule.setVisibility(View.VISIBLE);
            tv_reschedule.setText(getString(R.string.schedule_booking));
            rl_booking_start_end.setVisibility(View.GONE);
            tv_visit_day.setVisibility(View.GONE);
            tv_visit_time.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
        }else{
            tv_reschedule.setText(getString(R.string.reschedule));
        }
    }

    /**
     * Opens SwitchAccountDialog for the booking's customer and company, and on success shows a
     * snackbar with the returned company name. Nothing is shown while the activity is finishing or
     * while a fragment tagged SwitchAccountDialog is already attached, so repeated taps open at
     * most one dialog.
     */
    private void openSwitchAccountPopup(){
        try {

            DialogFragment switchAccountDialog =SwitchAccountDialog.newInstance(this, booking.getCustomer().getId(),booking.getCompany_id(),booking.getCompany_business_name(), new SwitchAccountDialog.OnSuccessCallBack() {
                @Override
                public void onSuccess(String company) {
                    try{

                        MsgWrapper.showSnackBar(my_toolbar,getString(R.string.success_switch_session)+" "+company);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            if(!isFinishing()){
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment=fm.findFragmentByTag("SwitchAccountDialog");
                if (fragment != null && fragment.isAdded())return;
                if(fragment==null && !switchAccountDialog.isAdded() && !switchAccountDialog.isVisible()) {
                    fm.executePendingTransactions();
                    switchAccountDialog.show(fm, "SwitchAccountDialog");
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Re-enables the buttons that click handlers disabled before launching another screen, resumes
     * the map view and redraws from the cached booking. On the first resume the booking is usually
     * still null because loading is asynchronous, so the redraw applies to later resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            tv_reschedule.setEnabled(true);
            tv_message_us.setEnabled(true);
            rl_upload_photos.setEnabled(true);
            tv_cancel.setEnabled(true);
            mMapView.onResume();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        try {
            if (booking != null && booking.getCustomer() != null) {
                setData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Redraws every section from booking in a fixed order: services, date and actions, forms,
     * address, contacts and properties, prices, instructions and images, payment methods, then
     * setDateFirstView and the map. setDate must run before setDateFirstView because the latter
     * reuses visitDate. An exception stops the remaining steps and is reported to Crashlytics.
     */
    private void setData() {
        try {
            setServices();
            setDate();
            setForms();
            setAddress();
            setCustomerAndContacts(booking);
            setPrice();
            setInstruction();
            setPaymentMethods();
            setDateFirstView();
            // The map is initialised and shown only when CustomerUtils.checkPlayServices passes;
            // otherwise the map view is hidden.
            if (CustomerUtils.checkPlayServices()) {
                iniMap();
                mMapView.setVisibility(View.VISIBLE);
            } else {
                mMapView.setVisibility(View.GONE);
            }
            tv_bok_num.setText(booking.getBooking_num());
            // A booking flagged with is_change shows the pending-approval banner.
            if (booking.getIs_change()) {
                customer_ll_awaiting_approval.setVisibility(View.VISIBLE);
                customer_txt_error_msg.setText(MainApplication.sLastActivity.getString(R.string.pending_approval));


            } else {
                customer_ll_awaiting_approval.setVisibility(View.GONE);
            }
            tv_bok_status.setText(CustomerUtils.capitalizeEachWord(booking.getStatus()));
            // The recurring link appears for a booking with a non-null, non-zero parent_id, and
            // only when loginAsBooking is true. It opens the bookings list with the
            // view_recurring_bookings status and that parent id.
            if(booking.getParent_id() !=null && booking.getParent_id() !=0 && loginAsBooking){
                tv_view_recurring_bookings.setVisibility(View.VISIBLE);
            }else{
                tv_view_recurring_bookings.setVisibility(View.GONE);
            }
            tv_view_recurring_bookings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent= new Intent(NotTodayBookingDetailsActivity.this,CustomerBookingsActivity.class);
                    intent.putExtra("status","view_recurring_bookings");
                    intent.putExtra("parent_id",booking.getParent_id());
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Shows the tracking row when the visit's job status is 2, 3, 4 or 5, or when the visit is
     * marked visited. It never hides the row itself, so the reload paths hide llTracking before
     * each load. A tap opens the visit route timeline with the booking and visit details.
     */
    private void setTracking(){
        try {
            int visit_status = visitDate.getScheduled_visit_job_status();
            if(visit_status == 2 || visit_status == 3
                    || visit_status == 4 || visit_status == 5){
                llTracking.setVisibility(View.VISIBLE);
            }
            if(visitDate.isVisited()){
                llTracking.setVisibility(View.VISIBLE);
            }
            llTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(NotTodayBookingDetailsActivity.this,VisitRouteTimelineDetailsActivity.class);
                    intent.putExtra("booking_id",booking_id);
                    intent.putExtra("booking_num",booking_num);
                    intent.putExtra("booking_address",booking.getBooking_address());
                    intent.putExtra("contractor_id",visitDate.getContractor_id());
                    intent.putExtra("is_today",false);
                    intent.putExtra("contractor_avatar",contractor_avatar);
                    intent.putExtra("refresh_data",false);
                    // For the base visit, the string "0" is sent as visit_id instead of the
                    // visit's own id.
                    if(visitDate.is_base()){
                        intent.putExtra("visit_id","0");
                    }else{
                        intent.putExtra("visit_id",visitDate.getId());
                    }
                    intent.putExtra("booking_lat",booking.getLat());
                    intent.putExtra("booking_lon",booking.getLon());
                    startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resumes the map view, initialises the Maps SDK and requests the map asynchronously;
     * onMapReady receives it. Failures during initialisation are reported, but getMapAsync still
     * runs.
     */
    private void iniMap() {
        try {
            mMapView.onResume();
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        mMapView.getMapAsync(this);
    }

    /**
     * Forwards onPause to the map view, as the Maps MapView lifecycle requires.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            mMapView.onPause();
        } catch (Exception e) {
            Log.e("Map Exception", "Exception on Map onPause()");
        }
    }

    /**
     * Forwards the low-memory signal to the map view.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            mMapView.onLowMemory();
        } catch (Exception e) {
            Log.e("Map Exception", "Exception on Map onLowMemory()");
        }
    }

    /**
     * Forwards onDestroy to the map view so that its resources are released.
     */
    @Override
    protected void onDestroy() {
        try {
            mMapView.onDestroy();
        } catch (Exception e) {
            Log.e("Map Exception", "Exception on Map onDestroy()");
        }
        super.onDestroy();
    }

    /**
     * Clears earlier markers first because the map is requested again on every setData. It then
     * sets the UI options and places the booking marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.clear(); //clear old markers
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            fromBookings(googleMap);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * Marks the booking's lat/lon with a marker in the primary colour and moves the camera to zoom
     * level 10 over 1 ms, which is in effect a jump. The location button enabled in onMapReady is
     * switched off again here.
     */
    private void fromBookings(GoogleMap googleMap) {
        try {
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            LatLng bookingLocation = new LatLng(booking.getLat(), booking.getLon());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(bookingLocation);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomerUtils.getMarkerBitmapFromView(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary))));
            googleMap.addMarker(markerOptions);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bookingLocation, 10), 1, null);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }


    /**
     * Reload used by the reschedule dialog's onRefresh. It follows the same online and offline
     * branches as swipe refresh.
     */
    public void refresh(){
        try{
            if (MainApplication.isConnected) {
                ll_error.setVisibility(View.GONE);
                ll_booking_main_data.setVisibility(View.GONE);
                ll_map.setVisibility(View.GONE);
                llTracking.setVisibility(View.GONE);
                ll_chat.setEnabled(false);
                getBookingDetails(true);
            } else {
                srlBookingDetaisl.setRefreshing(false);
                ll_booking_main_data.setVisibility(View.GONE);
                pb_loading_booking.setVisibility(View.GONE);
                ll_map.setVisibility(View.GONE);
                llTracking.setVisibility(View.GONE);
                ll_chat.setEnabled(false);
                ll_error.setVisibility(View.VISIBLE);

                showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null),
                        MainApplication.sLastActivity.getString(R.string.No_Connection),
                        MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));

            }

        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Called by CancelCustomerBookingDialog after a cancel. It marks the cached booking and the
     * header as cancelled locally, without reloading, and redraws the prices.
     */
    @Override
    public void refreshCancel() {
        try {
            booking.setStatus(MainApplication.sLastActivity.getString(R.string.statustabs_cancelled));
            tv_bok_status.setText(MainApplication.sLastActivity.getString(R.string.statustabs_cancelled));
            setPrice();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * When the screen was opened from the upload image service, it first starts MenuItemsActivity
     * for an account login, or LoginWithBookingNumber otherwise. Both paths then finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if(isFromUploadImageService) {
                if (CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(this)) {
                    Intent intent = new Intent(this, MenuItemsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginWithBookingNumber.class);
                    intent.putExtra("from_login", true);
                    startActivity(intent);
                }
                finish();
            }else{
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Handles two results: images returned by the photo upload screen, and a chosen suggested
     * time, which triggers a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    try {
                        // Each returned ImageRequestObjectBookingDetails becomes a local Image.
                        // imageType, and service when non-empty, are parsed as integers; a
                        // non-numeric value throws and ends the loop in the catch below. count is
                        // 1 when there is a comment and 0 when there is not.
                        ArrayList<ImageRequestObjectBookingDetails> images = (ArrayList<ImageRequestObjectBookingDetails>) data.getSerializableExtra("images");
                        if (images != null) {
                            for (int i = 0; i < images.size(); i++) {
                                Image image = new Image();
                                image.setBooking(booking);
                                image.setTag(Integer.parseInt(images.get(i).getImageType()));
                                image.setIslocal(true);
                                image.setImagePath(images.get(i).getImageFile());
                                image.setImageComment(images.get(i).getComment() + "");
                                if (images.get(i).getService() != null && !images.get(i).getService().equalsIgnoreCase(""))
                                    image.setService(Integer.parseInt(images.get(i).getService()));
                                if (images.get(i).getComment() != null && !images.get(i).getComment().equalsIgnoreCase("")) {
                                    image.setCount(1);
                                } else {
                                    image.setCount(0);
                                }
                                image.setCreatedBy(booking.getCustomer().getFirst_name1());
                                image.setImageCreated(new Date());
                                // Each image is inserted at index 0, so returned images [a, b] end
                                // up as [b, a, older images...].
                                instructionImages.add(0, image);
                            }
                            rl_instructions_image.setVisibility(View.VISIBLE);
                            instructionsImagesAdapter = new InstructionsImagesBookingDetailsAdapter(instructionImages, NotTodayBookingDetailsActivity.this, booking);
                            rl_instructions_image.setAdapter(instructionsImagesAdapter);
                            // Setting isResume to false makes the next setInstruction skip the
                            // server fetch once, so these local images stay on screen. That call
                            // comes from onResume, which Android runs after onActivityResult.
                            isResume = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_AVAILABLE_TIME && resultCode == RESULT_OK) {
            // A chosen suggested time reloads the booking with the prompt off, so the picker is
            // not offered again.
            getBookingDetails(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the booking's images on a new thread when online and passes the response to
     * setImage; when offline, nothing happens.
     */
    public void getBookingImages(Booking model) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MainApplication.isConnected) {
                        GetBookingImagesResponse getBookingImagesResponse = RequestWrapper.getCustomerBookingImages(booking_id, model.getCustomer().getId(), access_token);
                        setImage(getBookingImagesResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        thread.start();
    }

    /**
     * Runs on the UI thread. Only an authorised response with images is used, and images whose
     * thumbnail path equals the number_zero string resource are dropped before display.
     */
    public void setImage(final GetBookingImagesResponse getBookingImagesResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (getBookingImagesResponse != null && getBookingImagesResponse.getAuthrezed()) {
                        List<Image> imageList = getBookingImagesResponse.getResult();
                        List<Image> finalImageList = new ArrayList<>();
                        if (imageList != null && !imageList.isEmpty()) {
                            for (int i = 0; i < imageList.size(); i++) {
                                Image image = imageList.get(i);
                                image.setBooking(booking);
                                if (!image.getThumbnailPath().equals(getResources().getString(R.string.number_zero))) {
                                    finalImageList.add(image);
                                }

                            }
                            setInstructionImages(finalImageList);
                        } else {
                            rl_instructions_image.setVisibility(View.GONE);
                        }
                    } else {
                        rl_instructions_image.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Shows yes only when free_parking equals 1, and no for any other value. It then prepares the
     * horizontal image strip and, unless an upload just returned, fetches the images.
     */
    private void setInstruction() {

        try {
            if (booking.getFree_parking() == 1) {
                tv_instructions_choices.setText(R.string.yes);
            } else {
                tv_instructions_choices.setText(R.string.no);
            }
            LinearLayoutManager horizontalLayout
                    = new LinearLayoutManager(NotTodayBookingDetailsActivity.this, RecyclerView.HORIZONTAL, false) {
                // Auto-measure lets the horizontal list size itself to its children inside the
                // scrolling page.
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
            rl_instructions_image.setLayoutManager(horizontalLayout);
            rl_instructions_image.setNestedScrollingEnabled(false);
            rl_instructions_image.setHasFixedSize(false);


            // After an upload result, isResume is false; this call resets it to true and skips the
            // fetch once, keeping the local images.
            if (isResume) {
                getBookingImages(booking);
            } else {
                isResume = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }


    }

    /**
     * Images shown in the instructions strip. It is filled from the server in
     * setInstructionImages, and uploaded images are put at the front in onActivityResult.
     */
    List<Image> instructionImages = new ArrayList<>();
    /**
     * True by default. onActivityResult sets it to false to skip one fetch cycle, and each skip
     * sets it back to true.
     */
    boolean isResume = true;

    /**
     * When isResume is true, replaces instructionImages with the fetched list. Otherwise it skips
     * this one update and resets the flag, so a fetch already in flight does not overwrite images
     * that were just uploaded.
     */
    private void setInstructionImages(List<Image> finalInstructionImages) {
        try {
            if (isResume) {
                instructionImages.clear();
                if (finalInstructionImages != null && !finalInstructionImages.isEmpty()) {
                    instructionImages.addAll(finalInstructionImages);
                    rl_instructions_image.setVisibility(View.VISIBLE);
                } else {
                    rl_instructions_image.setVisibility(View.GONE);
                }
                // The adapter receives finalInstructionImages directly, not the instructionImages
                // field.
                instructionsImagesAdapter = new InstructionsImagesBookingDetailsAdapter(finalInstructionImages, NotTodayBookingDetailsActivity.this, booking);
                rl_instructions_image.setAdapter(instructionsImagesAdapter);
            } else {
                isResume = true;
            }


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Loads the booking on a new thread and drives the screen from the result. First the refresh
     * spinner is stopped; then either the first booking is stored, the content is shown and
     * setData redraws it, or the server error view is shown. With isResume true, the
     * suggested-time prompt is offered after the redraw; onActivityResult passes false so that
     * coming back from the picker does not prompt again.
     */
    public synchronized void getBookingDetails(final boolean isResume) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    CustomerGetBookingDetailsResponse response = new CustomerGetBookingDetailsResponse();
                    if (MainApplication.isConnected) {
                        // The booking id and customer id are sent as strings, together with the
                        // package name.
                        response = RequestWrapper.getCustomerBookingDetails(booking_id + "", access_token, String.valueOf(customer_id),brand_app);
                        if(MainApplication.sLastActivity != null){
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(srlBookingDetaisl!=null)
                                        srlBookingDetaisl.setRefreshing(false);
                                }
                            });
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                srlBookingDetaisl.setRefreshing(false);
                                MsgWrapper.showErrorDialog(getString(R.string.please_check_you_internet_connection_and_try_again), NotTodayBookingDetailsActivity.this).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        NotTodayBookingDetailsActivity.this.finish();
                                    }
                                });
                            }
                        });
                    }
                    // Success requires a non-empty result list; only its first booking is used.
                    if (response != null && response.getResult() != null && response.getResult().getResult() != null && response.getResult().getResult().size() > 0) {

                        booking = response.getResult().getResult().get(0);
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    try {
                                        ll_booking_main_data.setVisibility(View.VISIBLE);
                                        ll_map.setVisibility(View.VISIBLE);
                                        pb_loading_booking.setVisibility(View.GONE);
                                        ll_chat.setEnabled(true);
                                        setData();
                                        if(isResume){
                                            showSelectAvailableTime(booking);
                                        }

                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                }
                            });


                        }


                    } else {

                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        ll_booking_main_data.setVisibility(View.GONE);
                                        ll_map.setVisibility(View.GONE);
                                        llTracking.setVisibility(View.GONE);
                                        pb_loading_booking.setVisibility(View.GONE);
                                        ll_chat.setEnabled(false);
                                        ll_error.setVisibility(View.VISIBLE);


                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }


                        // showErrorView posts its own work to the UI thread, so it is called here
                        // directly from the worker thread.
                        showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null),
                                MainApplication.sLastActivity.getString(R.string.Server_error),
                                MainApplication.sLastActivity.getString(R.string.try_again_later));
                    }


                } catch (final Exception e) {
                    // Any exception during the load or the parsing shows the same server error as
                    // an empty result.
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_booking_main_data.setVisibility(View.GONE);
                                ll_map.setVisibility(View.GONE);
                                llTracking.setVisibility(View.GONE);
                                pb_loading_booking.setVisibility(View.GONE);
                                ll_chat.setEnabled(false);
                                ll_error.setVisibility(View.VISIBLE);

                                showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null),
                                        MainApplication.sLastActivity.getString(R.string.Server_error),
                                        MainApplication.sLastActivity.getString(R.string.try_again_later));

                            }
                        });

                    }
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    /**
     * Lists the invoice's payment methods, or hides the payment section when there is no invoice
     * or the list is empty.
     */
    private void setPaymentMethods() {

        try {
            rv_payments.setLayoutManager(new LinearLayoutManager(NotTodayBookingDetailsActivity.this, LinearLayoutManager.VERTICAL, false));
            rv_payments.setNestedScrollingEnabled(false);
            if (booking.getInvoices() != null && booking.getInvoices().getPaymentMethod() != null && !booking.getInvoices().getPaymentMethod().isEmpty()) {
                BookingDetailsPaymentMethodAdapter bookingDetailsPaymentMethodAdapter = new BookingDetailsPaymentMethodAdapter(booking.getInvoices().getPaymentMethod(), NotTodayBookingDetailsActivity.this);
                rv_payments.setAdapter(bookingDetailsPaymentMethodAdapter);
                rl_payment.setVisibility(View.VISIBLE);
            } else {
                rl_payment.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Posts to the current activity's UI thread, sets the error icon and texts, and wires
     * try-again. The caller decides whether ll_error is visible.
     */
    private void showErrorView(final Drawable error, final String error_msg, final String error_description) {

        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    img_error_icon.setImageDrawable(error);
                    tv_error_msg.setText(error_msg);
                    tv_error_description.setText(error_description);


                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Try-again does nothing while offline. When online, it shows the
                            // spinner, hides the error and reloads with the prompt enabled.
                            if (MainApplication.isConnected) {
                                pb_loading_booking.setVisibility(View.VISIBLE);
                                ll_error.setVisibility(View.GONE);
                                getBookingDetails(true);
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });


    }

    /**
     * Sums amount plus tip plus surcharge over the invoice's payments that are neither approved
     * nor deleted, and returns 0 when there is no invoice or no payments. For example, an approved
     * payment of 50 and an unapproved one of 20 with tip 5 and surcharge 1 give 26.
     */
    private double getTotalOfUnapprovedPayments() {
        double totalUnapprovedAmount = 0.00;

        try {
            if (booking.getInvoices() != null && booking.getInvoices().getPayments() != null) {

                for (Payments payments : booking.getInvoices().getPayments()) {
                    if (!payments.getIs_approved() && !payments.getIs_deleted()) {
                        double amount=payments.getAmount()+payments.getTip_amount()+payments.getSurcharge_amount();
                        totalUnapprovedAmount += amount;
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return totalUnapprovedAmount;
    }
    /**
     * Sums amount plus refunded tip over the invoice's refunds that are neither approved nor
     * deleted. For example, an unapproved refund of 30 with a refunded tip of 4 gives 34, and a
     * deleted one adds nothing.
     */
    private double getTotalOfUnapprovedRefunds() {
        double totalUnapprovedAmount = 0.00;

        try {
            if (booking.getInvoices() != null && booking.getInvoices().getRefunds() != null) {

                for (Refunds refunds : booking.getInvoices().getRefunds()) {
                    if (!refunds.getIs_approved() && !refunds.getIs_deleted()) {
                        totalUnapprovedAmount += refunds.getAmount()+refunds.getRefund_tip();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return totalUnapprovedAmount;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.customer_today_menu, menu);
        return true;
    }

    /**
     * Only the refresh item is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The refresh item repeats the load from onCreate: the spinner and reload when online, the
        // no-connection error when offline.
        if (id == R.id.customer_today_menu_refresh) {
            try{
                if (MainApplication.isConnected) {
                    ll_booking_main_data.setVisibility(View.GONE);
                    ll_map.setVisibility(View.GONE);
                    llTracking.setVisibility(View.GONE);
                    pb_loading_booking.setVisibility(View.VISIBLE);
                    ll_error.setVisibility(View.GONE);
                    ll_chat.setEnabled(false);
                    getBookingDetails( true);
                } else {
                    ll_booking_main_data.setVisibility(View.GONE);
                    ll_map.setVisibility(View.GONE);
                    llTracking.setVisibility(View.GONE);
                    pb_loading_booking.setVisibility(View.GONE);
                    ll_chat.setEnabled(false);
                    ll_error.setVisibility(View.VISIBLE);

                    showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null),
                            MainApplication.sLastActivity.getString(R.string.No_Connection),
                            MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));


                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
