package au.jallemex.customer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.dialog.SelectBookingStartDialog;
import au.jallemex.customer.fragment.ConfirmServicesFragment;
import au.jallemex.customer.fragment.CustomerAvailabilityFragment;
import au.jallemex.customer.fragment.CustomerBookingOverviewFragment;
import au.jallemex.customer.fragment.CustomerContactsFragment;
import au.jallemex.customer.fragment.CustomerInstructionsFragment;
import au.jallemex.customer.fragment.CustomerLocationFragment;
import au.jallemex.customer.fragment.CustomerPaymentMethodsFragment;
import au.jallemex.customer.fragment.FormsFragment;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The booking wizard for the services in CustomerUtils.newBookingServicesList: the services
 * (ConfirmServicesFragment), the address (CustomerLocationFragment), the time
 * (CustomerAvailabilityFragment), the services' questions (FormsFragment), the instruction photos
 * when the company takes them (CustomerInstructionsFragment), the contacts and profile
 * (CustomerContactsFragment), the card when the company takes payments
 * (CustomerPaymentMethodsFragment) and the review (CustomerBookingOverviewFragment), in a pager,
 * under the booking's time (SelectBookingStartDialog) and over a bar with back, the total and
 * next. A signed-in customer's booking is a quote (estimate) on the server from the start; each
 * step keeps its part with it and the review's confirm turns it into a booking. A guest's quote
 * stays on the device until the guest has an account.
 */
public class MakeBookingActivity extends CustomerBaseActivity {
    /** 0 (or 1) a new booking, 2 a booking being edited, 3 a guest's quote. */
    public static int isAddEdit;
    /** The number and id of the booking once it is made. */
    public static String bokNo;
    public static int booking_id;
    /** The next (or confirm) button. */
    public static TextView fb_next;

    public ViewPager view_pager;
    public FragmentPagerAdapter adapter;
    public TextView tv_total;
    /** The customer's cards (CustomerPaymentMethod) for the review's payment section. */
    public ArrayList<Object> newBookingPaymentMethods = new ArrayList<>();

    private final ArrayList<Fragment> steps = new ArrayList<>();
    private IOnNextClickListener onNextClickListener;
    private IOnPrevClickListener onPrevClickListener;
    private TextView tv_prev, tv_booking_start;
    private ProgressBar pb_confirm;
    private ViewGroup ll_progress;
    private String access_token;
    private int customer_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_make_booking);
        NewBooking newBooking = CustomerUtils.newBooking;
        isAddEdit = newBooking.isIs_guest_user() ? 3 : getIntent().getIntExtra("isAddEdit", 0);
        bokNo = null;
        booking_id = 0;
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        access_token = prefs.getString("access_code", "");
        customer_id = prefs.getInt("customer_id", 0);

        ((TextView) findViewById(R.id.tv_back)).setText(R.string.make_a_booking);
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view_pager = findViewById(R.id.view_pager);
        tv_total = findViewById(R.id.tv_total);
        tv_prev = findViewById(R.id.tv_prev);
        tv_booking_start = findViewById(R.id.tv_booking_start);
        fb_next = findViewById(R.id.fb_next);
        pb_confirm = findViewById(R.id.pb_confirm);
        ll_progress = findViewById(R.id.ll_progress);

        if (newBooking.getStartTime() == 0) {
            newBooking.setDecide_later(true);
        }
        if (isAddEdit != 2) {
            setBookingAddress();
        }
        showBookingStart();
        tv_booking_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectBookingStartDialog.newInstance().show(getSupportFragmentManager(), "SelectBookingStartDialog");
            }
        });

        steps.add(new ConfirmServicesFragment());
        steps.add(new CustomerLocationFragment());
        steps.add(new CustomerAvailabilityFragment());
        ArrayList<UpdateBookingQuestions> questions = new ArrayList<>();
        for (NewBookingServices service : CustomerUtils.newBookingServicesList) {
            questions.addAll(service.getQuestions());
        }
        if (!questions.isEmpty()) {
            steps.add(FormsFragment.newInstance(questions));
        }
        if (prefs.getBoolean("upload_image_forms", false)) {
            steps.add(new CustomerInstructionsFragment());
        }
        steps.add(new CustomerContactsFragment());
        if (takesPayments(prefs)) {
            steps.add(new CustomerPaymentMethodsFragment());
        }
        steps.add(CustomerBookingOverviewFragment.newInstance(this));
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return steps.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                steps.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return steps.size();
            }
        };
        view_pager.setOffscreenPageLimit(steps.size());
        view_pager.setAdapter(adapter);
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStep(position);
            }
        });
        showStep(0);

        fb_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment step = steps.get(view_pager.getCurrentItem());
                if (step instanceof CustomerBookingOverviewFragment) {
                    confirm((CustomerBookingOverviewFragment) step);
                    return;
                }
                IOnNextClickListener listener = step instanceof IOnNextClickListener ? (IOnNextClickListener) step : onNextClickListener;
                if (listener == null) {
                    onNextClick(true);
                } else if (listener.onNextClick()) {
                    listener.onNextClick(MakeBookingActivity.this);
                }
            }
        });
        tv_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        createQuote();
        getPaymentMethods(prefs);
    }

    @Override
    protected void onDestroy() {
        if (fb_next == findViewById(R.id.fb_next)) {
            fb_next = null;
        }
        super.onDestroy();
    }

    public void setOnNextClickListener(IOnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    public void setOnPrevClickListener(IOnPrevClickListener onPrevClickListener) {
        this.onPrevClickListener = onPrevClickListener;
    }

    /** A step kept its part (moved): the wizard goes on to the next step. */
    public void onNextClick(boolean moved) {
        if (moved && view_pager.getCurrentItem() < steps.size() - 1) {
            view_pager.setCurrentItem(view_pager.getCurrentItem() + 1);
        }
    }

    /** A step kept its part (moved): the wizard goes back a step, or is left from the first. */
    public void onPrevClick(boolean moved) {
        if (!moved) {
            return;
        }
        if (view_pager.getCurrentItem() == 0) {
            leave();
        } else {
            view_pager.setCurrentItem(view_pager.getCurrentItem() - 1);
        }
    }

    /** The position of the step whose class has the given name; the current step when none has. */
    public int getFragmentPosition(String name) {
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getClass().getSimpleName().equals(name)) {
                return i;
            }
        }
        return view_pager.getCurrentItem();
    }

    @Override
    public void onBackPressed() {
        Fragment step = steps.get(view_pager.getCurrentItem());
        IOnPrevClickListener listener = step instanceof IOnPrevClickListener ? (IOnPrevClickListener) step : onPrevClickListener;
        if (listener == null || view_pager.getCurrentItem() == 0) {
            onPrevClick(true);
        } else if (listener.onPrevClick()) {
            listener.onPrevClick(this);
        }
    }

    /** The time picked in SelectBookingStartDialog: shown, and kept with the quote (opcode 2). */
    public void onBookingStartChanged() {
        showBookingStart();
        refreshOverview();
        Fragment step = steps.get(view_pager.getCurrentItem());
        if (step instanceof CustomerAvailabilityFragment && step.getView() != null) {
            ((CustomerAvailabilityFragment) step).show();
        }
        saveQuote("2", new FormBody.Builder()
                .add("decide_later", CustomerUtils.newBooking.isDecide_later() ? "1" : "0")
                .add("booking_start", CustomerUtils.sdfDateTimeToSend.format(new Date(CustomerUtils.newBooking.getStartTime())))
                .add("booking_end", CustomerUtils.sdfDateTimeToSend.format(new Date(CustomerUtils.newBooking.getEndTime()))), false);
    }

    /**
     * A step's part kept with the quote under the given opcode; with next, the wizard then goes
     * on. A booking being edited (2), a guest's quote (3) or a quote not yet made keeps it until
     * the booking is sent.
     */
    public void saveQuote(String opcode, final FormBody.Builder builder, final boolean next) {
        String estimate_id = CustomerUtils.newBooking.getEstimate_id();
        if (isAddEdit == 2 || isAddEdit == 3 || TextUtils.isEmpty(estimate_id)) {
            onNextClick(next);
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        builder.add("opcode", opcode).add("booking_id", estimate_id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NewBookingResponse response = RequestWrapper.saveBookingDataByCustomer(builder);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getSuccess() == 1) {
                            onNextClick(next);
                        } else if (response != null) {
                            MsgWrapper.MsgWrongFromServer();
                        } else {
                            MsgWrapper.MsgServerErrors();
                        }
                    }
                });
            }
        }).start();
    }

    /** The company takes payments with the booking: the customer's cards are asked for and chosen. */
    private boolean takesPayments(SharedPreferences prefs) {
        int gateway_payment_id = prefs.getInt("gateway_payment_id", 0);
        return isAddEdit != 3 && prefs.getBoolean("view_payment_form", false) && gateway_payment_id != 7 && gateway_payment_id != 10;
    }

    /**
     * The booking is made: the customer is told its number, the booking state is cleared and the
     * customer's bookings show again.
     */
    public static void onCompleteBooking() {
        final Activity activity = MainApplication.sLastActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(R.string.booking_made, bokNo), Toast.LENGTH_LONG).show();
                CustomerUtils.resetCompleteBooking();
                CustomerSharedPreferenceConstant.clearTempUnFinishedQuote(activity);
                Intent intent = new Intent(activity, MenuItemsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the payment page of a confirmed booking (CustomerBookingOverviewFragment)
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onCompleteBooking();
            finish();
        }
    }

    private void showStep(int position) {
        tv_prev.setText(position == 0 ? R.string.cancel : R.string.back);
        fb_next.setText(position == steps.size() - 1 ? R.string.confirm : R.string.next);
        if (steps.get(position) instanceof CustomerBookingOverviewFragment) {
            refreshOverview();
        }
    }

    private void refreshOverview() {
        Fragment last = steps.get(steps.size() - 1);
        if (last instanceof CustomerBookingOverviewFragment && last.getView() != null) {
            ((CustomerBookingOverviewFragment) last).refresh();
        }
    }

    private void showBookingStart() {
        tv_booking_start.setText(bookingStart());
    }

    /** The booking's time as the wizard shows it, or "decide later". */
    public String bookingStart() {
        NewBooking newBooking = CustomerUtils.newBooking;
        if (newBooking.isDecide_later()) {
            return getString(R.string.declide_later_hint);
        }
        return Utils.getDateFormat(true).format(newBooking.getStartTime()) + "  " + Utils.getTimeFormat().format(newBooking.getStartTime());
    }

    /** Confirms the booking on the review page: a quote is confirmed, any other booking sent. */
    private void confirm(CustomerBookingOverviewFragment overview) {
        if (bokNo != null) {
            onCompleteBooking();
        } else if (isAddEdit == 3) {
            // a guest books once signed up; the quote waits for that
            saveUnfinishedQuote();
            startActivity(new Intent(this, CreateAccountActivity.class));
            finish();
        } else if (!overview.isConfirm) {
            if (!MainApplication.isConnected) {
                MsgWrapper.MsgNoInternetConnection();
            } else if (!TextUtils.isEmpty(CustomerUtils.newBooking.getEstimate_id())) {
                overview.saveBookingDataByCustomer(pb_confirm, fb_next);
            } else {
                overview.prepareBookingObject(pb_confirm, fb_next);
            }
        }
    }

    /** Leaving the wizard: a guest's quote is kept for later. */
    private void leave() {
        if (isAddEdit == 3) {
            saveUnfinishedQuote();
        }
        finish();
    }

    /** The guest's services and address, as UnfinishedQuoteDialog brings them back. */
    private void saveUnfinishedQuote() {
        if (CustomerUtils.newBookingServicesList.isEmpty()) {
            return;
        }
        NewBooking newBooking = CustomerUtils.newBooking;
        Bundle quote = new Bundle();
        quote.putParcelableArrayList("bookingService", new ArrayList<>(CustomerUtils.newBookingServicesList));
        if (newBooking.getBookingAddresses() != null && !newBooking.getBookingAddresses().isEmpty()) {
            quote.putSerializable("bookingAddress", newBooking.getBookingAddresses().get(0));
        }
        CustomerSharedPreferenceConstant.setTempUnFinishedQuote(this, quote);
    }

    /** The review shows the booking's addresses: a new booking has the one it is made for. */
    public void setBookingAddress() {
        NewBooking newBooking = CustomerUtils.newBooking;
        BookingAddress address = new BookingAddress();
        address.setBooking_address(newBooking.getBookingStreet());
        address.setUnit_lot_number(newBooking.getBookingUnitNumber());
        address.setStreet_number(newBooking.getBookingStreetNumber());
        address.setStreet_address(newBooking.getBookingStreetName());
        address.setSuburb(newBooking.getBookingSubUrb());
        address.setState(newBooking.getBookingState());
        address.setPostcode(newBooking.getBookingPostCode());
        address.setLat(newBooking.getBookingLatitude());
        address.setLon(newBooking.getBookingLongitude());
        ArrayList<BookingAddress> addresses = new ArrayList<>();
        addresses.add(address);
        newBooking.setBookingAddresses(addresses);
    }

    /**
     * A signed-in customer's booking starts as a quote on the server with its services and
     * address; the steps keep their parts with it under its id.
     */
    private void createQuote() {
        final NewBooking newBooking = CustomerUtils.newBooking;
        if (isAddEdit == 2 || isAddEdit == 3) {
            return;
        }
        if (!TextUtils.isEmpty(newBooking.getEstimate_id())) {
            // a service added to the quote: the quote keeps all of them
            saveQuote("1", new FormBody.Builder().add("services", servicesJson().toString()), false);
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        final FormBody.Builder builder = new FormBody.Builder()
                .add("access_token", access_token)
                .add("customer_id", "" + customer_id)
                .add("business_profile_id", "" + (CustomerUtils.response != null ? CustomerUtils.response.getProfile_id() : 0))
                .add("booking_address", "" + CustomerUtils.getAddressBar(newBooking.getBookingAddresses().get(0)))
                .add("suburb", "" + newBooking.getBookingSubUrb())
                .add("state", "" + newBooking.getBookingState())
                .add("postcode", "" + newBooking.getBookingPostCode())
                .add("lat", "" + newBooking.getBookingLatitude())
                .add("lon", "" + newBooking.getBookingLongitude())
                .add("services", servicesJson().toString());
        if (newBooking.getServicePackage() != null) {
            builder.add("service_package_id", "" + newBooking.getServicePackage().getService_package_id());
        }
        ll_progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NewBookingResponse response = RequestWrapper.createEstimateByCustomer(builder);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_progress.setVisibility(View.GONE);
                        if (response != null && response.getType() == Utils.MessageType.success) {
                            newBooking.setEstimate_id("" + response.getBooking_id());
                        } else if (response != null) {
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), response.getMessage() + "");
                        } else {
                            MsgWrapper.MsgServerErrors();
                        }
                    }
                });
            }
        }).start();
    }

    /** The booking's services as the server keeps them. */
    private JSONArray servicesJson() {
        JSONArray services = new JSONArray();
        try {
            for (NewBookingServices service : CustomerUtils.newBookingServicesList) {
                JSONObject json = new JSONObject();
                json.put("service_id", service.getServiceID());
                json.put("service_name", service.getServiceName());
                json.put("service_rate", service.getSelectedServiceRateID());
                json.put("quantity", service.getTempSize());
                json.put("unit_price", service.getTempPrice());
                json.put("total", service.getSubTotal());
                json.put("is_free", service.getIs_free());
                if (service.getTaxRate() != null) {
                    json.put("tax_rate_id", service.getTaxRate().getTaxRateId());
                    json.put("tax_value", service.getTaxRate().getTaxRateValue());
                }
                services.put(json);
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return services;
    }

    /** The signed-in customer's cards, for the review's payment section when the company takes payments. */
    private void getPaymentMethods(SharedPreferences prefs) {
        if (!takesPayments(prefs)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerPaymentMethodsResponse response = RequestWrapper.getCustomerPaymentMethods(access_token, customer_id, 0);
                if (response == null || response.getCustomer_payment_methods() == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newBookingPaymentMethods.clear();
                        newBookingPaymentMethods.addAll(response.getCustomer_payment_methods());
                        refreshOverview();
                    }
                });
            }
        }).start();
    }

    /** The wizard's pager: its steps move by Next, Back and the review's Edit links, not by a swipe, an accessibility scroll or a key past a step's Next. */
    public static class StepPager extends ViewPager {
        public StepPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean canScrollHorizontally(int direction) {
            return false;
        }

        @Override
        public boolean executeKeyEvent(KeyEvent event) {
            return false;
        }
    }
}
