/*
 * Loads one booking from the server on a worker thread and fills the screen's text views from it
 * on the UI thread. The loaded Booking is kept in a field. The pay, receipt, call and rate
 * handlers check that field before acting, so taps made before the load ends do nothing; the forms
 * button needs only the id. After a payment the booking comes back through updatBooking, which may
 * be called off the main thread, or through onActivityResult: request 101 reloads the booking and
 * request 201 is handed to the open pay-now dialog. The "CUSTOMER_SETTING" preferences supply the
 * access code, customer id, currency symbol and date format for every request and display.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.ServiceTechnicians;
import au.jallemex.customer.dialog.ConfirmPayNowDialog;
import au.jallemex.customer.dialog.ContractorRatingListDialog;
import au.jallemex.customer.dialog.DialogCallContractor;
import au.jallemex.customer.dialog.ViewReceiptDialog;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;

/**
 * The details of a booking that is on today (extras "booking_id", "visit_id", "booking_num",
 * "booking_status"): its number, status, time, address and services, from the server; from here
 * the customer calls the field workers or the office (DialogCallContractor), rates a field worker
 * (ContractorRatingListDialog), fills the company's forms (ContractorRatingActivity, "forms"),
 * pays the invoice's balance (ConfirmPayNowDialog, or a gateway's screen from it: request 101;
 * payment methods: request 201) and sees the receipt (ViewReceiptDialog).
 */
public class TodayBookingDetailsActivity extends CustomerBaseActivity {
    /**
     * Read from the "booking_id" extra, 0 when missing; sent to the server and passed to the call
     * dialog and the forms screen.
     */
    private int booking_id;
    /**
     * Null until the first load succeeds or updatBooking is called; the button handlers use it as
     * their guard.
     */
    private Booking booking;
    /**
     * tv_booking_balance is only set when the booking has invoices, so otherwise it keeps the
     * layout's text.
     */
    private TextView tv_booking_num, tv_booking_status, tv_booking_time, tv_booking_address, tv_services, tv_booking_balance;
    /**
     * Visible only while getBooking's request runs; it is hidden again whether the request
     * succeeds or fails.
     */
    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_today_booking_details);
        ((TextView) findViewById(R.id.tv_back)).setText(R.string.booking_details);
        // The shared top bar's search button is not used on this screen.
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_booking_num = findViewById(R.id.tv_booking_num);
        tv_booking_status = findViewById(R.id.tv_booking_status);
        tv_booking_time = findViewById(R.id.tv_booking_time);
        tv_booking_address = findViewById(R.id.tv_booking_address);
        tv_services = findViewById(R.id.tv_services);
        pb_loading = findViewById(R.id.pb_loading);
        tv_booking_balance = findViewById(R.id.tv_booking_balance);
        findViewById(R.id.tv_pay_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payNow reads the booking's customer and business profile on its worker thread,
                // and the dialog needs an invoice to pay, so both must already be loaded.
                if (booking != null && booking.getInvoices() != null) {
                    payNow();
                }
            }
        });
        findViewById(R.id.tv_receipt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (booking != null) {
                    // The receipt dialog gets the saved currency symbol and date format, each an
                    // empty string when never saved.
                    SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                    ViewReceiptDialog.getInstance(booking, prefs.getString("currency_symbol", ""), prefs.getString("date_format", ""))
                            .show(getSupportFragmentManager(), "ViewReceiptDialog");
                }
            }
        });
        findViewById(R.id.tv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling needs the services, because the call dialog lists the people on them.
                if (booking != null && booking.getBookingService() != null) {
                    DialogCallContractor.getInstance(booking, false, booking_id).show(getSupportFragmentManager(), "DialogCallContractor");
                }
            }
        });
        findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (booking != null && booking.getBookingService() != null) {
                    // The saved access code is read at tap time, so a code saved later is still
                    // picked up.
                    String access_token = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
                    // The rating dialog gets each field worker of all the services once; the
                    // services are copied into a new ArrayList because getServiceTechnicians takes
                    // that type.
                    ContractorRatingListDialog.newInstance(booking, getServiceTechnicians(new ArrayList<>(booking.getBookingService())), access_token, 0)
                            .show(getSupportFragmentManager(), "ContractorRatingListDialog");
                }
            }
        });
        findViewById(R.id.tv_forms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens even before the booking loads, because the forms screen is given only
                // the "forms" flag and the booking id.
                startActivity(new Intent(TodayBookingDetailsActivity.this, ContractorRatingActivity.class)
                        .putExtra("forms", true).putExtra("booking_id", booking_id));
            }
        });

        // The listeners above read booking_id when tapped, not when set, so reading the id here is
        // still in time for them.
        booking_id = getIntent().getIntExtra("booking_id", 0);
        // The number and status from the extras show at once and are replaced by the server's
        // values in updatBooking.
        tv_booking_num.setText(getIntent().getStringExtra("booking_num"));
        tv_booking_status.setText(getIntent().getStringExtra("booking_status"));
        getBooking();
    }

    private void getBooking() {
        // When offline, only a message is shown: the progress bar never appears and booking stays
        // as it was.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        // The preferences are read on the UI thread and handed to the worker as final values.
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String access_token = prefs.getString("access_code", "");
        final int customer_id = prefs.getInt("customer_id", 0);
        pb_loading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking call, so it runs off the main thread; the ids go as strings, with 0
                // for a missing customer id.
                final CustomerGetBookingDetailsResponse response = RequestWrapper.getCustomerBookingDetails(booking_id + "", access_token, customer_id + "", getPackageName());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_loading.setVisibility(View.GONE);
                        // Only the first booking of the result list is shown. A null response,
                        // null result or empty list gives a server error and leaves the shown
                        // booking unchanged.
                        if (response != null && response.getResult() != null && response.getResult().getResult() != null && !response.getResult().getResult().isEmpty()) {
                            updatBooking(response.getResult().getResult().get(0));
                        } else {
                            MsgWrapper.MsgServerErrors();
                        }
                    }
                });
            }
        }).start();
    }

    /** The customer's saved cards, then the pay-now dialog with the default one. */
    private void payNow() {
        // When offline, the dialog is not opened.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        final String access_token = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // booking is read on the worker thread; the click handler has already checked that
                // it and its invoices are set.
                final CustomerPaymentMethodsResponse response = RequestWrapper.getCustomerPaymentMethods(access_token, booking.getCustomer().getId(), booking.getBusinessProfileId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<CustomerPaymentMethod> methods = new ArrayList<>();
                        CustomerPaymentMethod defaultMethod = null;
                        // Deleted methods are left out. The default is the kept method whose id
                        // equals the default id, so if the default is deleted, defaultMethod stays
                        // null. Example: ids 5 (deleted) and 7 with default 5 gives the list [7]
                        // and a null default. If several matched, the last would win.
                        if (response != null && response.getCustomer_payment_methods() != null) {
                            for (CustomerPaymentMethod method : response.getCustomer_payment_methods()) {
                                if (!method.getIsDeleted()) {
                                    methods.add(method);
                                    defaultMethod = method.getId() == response.getDefault_payment_method_id() ? method : defaultMethod;
                                }
                            }
                        }
                        // The dialog opens even when the request failed, with an empty list and a
                        // null default; this activity is passed in as its caller.
                        ConfirmPayNowDialog.getInstance(booking, defaultMethod, TodayBookingDetailsActivity.this, methods, "")
                                .show(getSupportFragmentManager(), "ConfirmPayNowDialog");
                    }
                });
            }
        }).start();
    }

    /** Shows the booking as the server now has it (also after a payment, from the pay-now dialog's thread). */
    public void updatBooking(final Booking booking) {
        // Off the main thread it re-posts itself and returns, so views are only touched on the UI
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatBooking(booking);
                }
            });
            return;
        }
        // Stored before the views are updated, so the button handlers act on the newest booking.
        this.booking = booking;
        if (booking.getInvoices() != null) {
            // The saved symbol is run through fromHtml so that any HTML entities in it show as
            // characters.
            String currency = CustomerUtils.fromHtml(getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("currency_symbol", "")).toString();
            // The balance line holds the invoice number and the currency symbol followed by
            // Booking.getBalanceDue formatted with CustomerUtils.precision.
            tv_booking_balance.setText(getString(R.string.cpay_booking_balance, booking.getInvoices().getInvoice_number(),
                    currency + CustomerUtils.precision.format(Booking.getBalanceDue(booking))));
        }
        tv_booking_num.setText(booking.getBooking_num());
        tv_booking_status.setText(booking.getStatus());
        if (booking.getBooking_start() != null) {
            // The date, two spaces, then the start time; " - " and the end time are added only
            // when there is an end. With no start, the time view keeps its old text.
            String time = Utils.getDateFormat(true).format(booking.getBooking_start()) + "  " + Utils.getTimeFormat().format(booking.getBooking_start());
            if (booking.getBooking_end() != null) {
                time = time + " - " + Utils.getTimeFormat().format(booking.getBooking_end());
            }
            tv_booking_time.setText(time);
        }
        tv_booking_address.setText(booking.getBooking_address());
        StringBuilder services = new StringBuilder();
        if (booking.getBookingService() != null) {
            for (BookingService service : booking.getBookingService()) {
                // A newline goes only between names, so "Clean" and "Repair" give "Clean\nRepair";
                // null or no services give an empty text.
                services.append(services.length() == 0 ? "" : "\n").append(service.getService_name());
            }
        }
        tv_services.setText(services.toString());
    }

    /** Back from rating a field worker (ContractorRatingListDialog's request). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ContractorRatingListDialog.CONTRACTOR_RATING_ACTIVITY && resultCode == RESULT_OK) {
            // The snackbar is anchored on the booking number view.
            MsgWrapper.showSnackBar(tv_booking_num, getString(R.string.bookings_rating_saved));
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The gateway's page ended with success, so the booking is reloaded to show the new
            // balance; a cancelled payment changes nothing.
            getBooking();
        } else if (requestCode == 201) {
            // the pay-now dialog opened the payment methods from this screen: it takes their result
            Fragment dialog = getSupportFragmentManager().findFragmentByTag("ConfirmPayNowDialog");
            // The dialog is found by the tag payNow showed it with; if it has been closed, the
            // result is dropped.
            if (dialog != null) {
                dialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** The field workers of the services, each once. */
    public static ArrayList<ServiceTechnicians> getServiceTechnicians(ArrayList<BookingService> services) {
        // The result keeps first-seen order. Example: services A [c1, c2] and B [c2, c3] give [c1,
        // c2, c3], with c2 taken from A.
        ArrayList<ServiceTechnicians> technicians = new ArrayList<>();
        ArrayList<Integer> seen = new ArrayList<>();
        for (BookingService service : services) {
            // Services without field workers add nothing.
            if (service.getTechnicians_arr() == null) {
                continue;
            }
            for (ServiceTechnicians technician : service.getTechnicians_arr()) {
                // Duplicates are judged by contractor id, not by object, so the same worker on two
                // services appears once.
                if (!seen.contains(technician.getContractor_id())) {
                    seen.add(technician.getContractor_id());
                    technicians.add(technician);
                }
            }
        }
        return technicians;
    }
}
