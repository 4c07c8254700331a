/*
 * Shows one booking service line in the add-service form, with its category and service pickers
 * hidden, and lets its quantity and unit price be changed. load() fills the form and the shared
 * fields bookingId, taxRateId and taxValue. save() then posts those with the line through
 * RequestWrapper.addEditDeleteBookingAndroid on a worker thread. On success the bookings the
 * server returns are stored and the result goes back on the UI thread; otherwise an error shows.
 * groupTax is a static helper, separate from the screen's flow, that derives a booking's tax lines
 * from its service totals and stores them.
 */
package au.jallemex.app.activity.bookingDetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.BookingService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * Edits a service line of a booking (extras bookingID, bookingServiceID, isFromTodayProcess): its
 * quantity and unit price. save() stores a line on the booking through the server and closes with
 * RESULT_OK, "bookingId" and "bookingServiceId". groupTax rebuilds a booking's tax lines from its
 * services when the server can't.
 */
public class EditServiceActivity extends BaseActivity {
    protected EditText et_quantity, et_price;
    protected TextView tv_error, tv_save;
    protected ProgressBar pb_save;
    /**
     * Set from the bookingID extra in load() and posted as booking_id; it is 0 when the extra is
     * missing.
     */
    protected int bookingId;
    /** The line's tax rate (its id and percent), sent with the line. */
    protected int taxRateId;
    protected double taxValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        et_quantity = findViewById(R.id.et_quantity);
        et_price = findViewById(R.id.et_price);
        tv_error = findViewById(R.id.tv_error);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pb_save);
        // load() fills the form and wires the save button, so all views are found before it runs.
        load();
    }

    /** Shows the line that the extras name, to be edited. */
    protected void load() {
        // The line's service is fixed, so the shared layout's category and service pickers are
        // hidden.
        findViewById(R.id.sp_category).setVisibility(View.GONE);
        findViewById(R.id.sp_service).setVisibility(View.GONE);
        bookingId = getIntent().getIntExtra("bookingID", 0);
        final BookingService service = BookingService.getBookingServiceByID(getIntent().getIntExtra("bookingServiceID", 0));
        // An unknown line closes the screen before the save button gets a listener.
        if (service == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(service.getService_name());
        et_quantity.setText(service.getQuantity());
        et_price.setText(Utils.precision.format(service.getUnit_price()));
        // The line's tax rate is kept unchanged and sent back with the edited line.
        taxRateId = service.getTax_rate_id();
        taxValue = service.getTax_rate_value();
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(service.getId(), service.getServiceID(), service.getService_name());
            }
        });
    }

    /**
     * Saves the line (lineId 0 adds one) with the quantity and unit price entered, and stores the
     * booking the server returns.
     */
    protected void save(final int lineId, final int serviceId, final String serviceName) {
        // Quantity is posted as the trimmed text, such as "2.50", while the unit price is posted
        // as the parsed double, such as "40.0".
        final String quantity = et_quantity.getText().toString().trim();
        double amount, price;
        try {
            amount = Double.parseDouble(quantity);
            price = Double.parseDouble(et_price.getText().toString().trim());
        } catch (NumberFormatException e) {
            // If either value fails to parse, both are set to -1 so the check below rejects the
            // form.
            amount = -1;
            price = -1;
        }
        // Quantity must be above zero, while a price of zero is allowed. For example, quantity 0
        // or price -5 shows the same error.
        if (amount <= 0 || price < 0) {
            tv_error.setText(R.string.service_quantity_invalid);
            tv_error.setVisibility(View.VISIBLE);
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        tv_error.setVisibility(View.GONE);
        // total is quantity times price passed through Utils.roundTwoDecimals; for example, 2.5 ×
        // 40 = 100.
        final FormBody.Builder post = new FormBody.Builder()
                .add("booking_id", "" + bookingId)
                .add("service_id", "" + serviceId)
                .add("service_name", "" + serviceName)
                .add("quantity", quantity)
                .add("unit_price", "" + price)
                .add("total", "" + Utils.roundTwoDecimals(amount * price))
                .add("tax_rate_id", "" + taxRateId)
                .add("tax_value", "" + taxValue);
        // No id parameter is sent when lineId is 0, so the request names no existing line to
        // update.
        if (lineId != 0) {
            post.add("id", "" + lineId);
        }
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SaveBookingOFResponse response = RequestWrapper.addEditDeleteBookingAndroid(post);
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    // Success needs every link: a response, isSuccess exactly TRUE (a null Boolean
                    // counts as false), and a result that carries a bookings list.
                    final boolean saved = response != null && Boolean.TRUE.equals(response.getIsSuccess())
                            && response.getResult() != null && response.getResult().getBookings() != null;
                    if (saved) {
                        // The returned bookings are stored on the worker thread before the screen
                        // closes, so a caller reading bookingId finds the updated line.
                        Booking.saveBookings(response.getResult().getBookings());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (saved) {
                                // bookingServiceId is lineId as passed in, so it is 0 after an
                                // add.
                                setResult(RESULT_OK, new Intent().putExtra("bookingId", bookingId).putExtra("bookingServiceId", lineId));
                                finish();
                            } else {
                                tv_error.setText(R.string.something_went_wrong);
                                tv_error.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception, like a failed response, ends in the generic error on the UI
                    // thread with the button restored.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_error.setText(R.string.something_went_wrong);
                            tv_error.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Replaces the booking's tax lines with one line per tax rate of its services: the rate in
     * percent and the tax in the services' totals at that rate (taken out of the totals when the
     * company's prices include tax, added on top otherwise). The lines are stored for bookingId.
     */
    public static void groupTax(Booking booking, int bookingId) {
        // LinkedHashMap keeps rates in the order they are first met among the services. Equal
        // rates, as Double keys, merge into one sum.
        Map<Double, Double> taxByRate = new LinkedHashMap<>();
        boolean includeTax = MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isInclude_tax();
        if (booking.getBookingService() != null) {
            for (BookingService service : booking.getBookingService()) {
                double rate = service.getTax_rate_value();
                // Services with a zero or negative rate add no tax line.
                if (rate <= 0) {
                    continue;
                }
                // Worked example at rate 10 and total 110: with tax included, 110 × 10 / 110 = 10;
                // with tax added on top, 110 × 10 / 100 = 11. A missing login user counts as tax
                // added on top.
                double tax = includeTax ? service.getTotal() * rate / (100 + rate) : service.getTotal() * rate / 100;
                Double sum = taxByRate.get(rate);
                taxByRate.put(rate, (sum == null ? 0 : sum) + tax);
            }
        }
        // Old lines are deleted before the new ones are saved, so a booking with no taxed services
        // ends with no tax lines and an empty list.
        BookingDifferentTaxRate.delete(bookingId);
        ArrayList<BookingDifferentTaxRate> taxRates = new ArrayList<>();
        for (Map.Entry<Double, Double> entry : taxByRate.entrySet()) {
            // Each rate's sum goes through Utils.roundTwoDecimals once, after summing, not service
            // by service.
            BookingDifferentTaxRate taxRate = new BookingDifferentTaxRate(entry.getKey(), Utils.roundTwoDecimals(entry.getValue()));
            taxRate.setBooking(booking);
            taxRate.save();
            taxRates.add(taxRate);
        }
        // The in-memory booking gets the same list that was saved, so it matches the store without
        // a reload.
        booking.setDifferent_tax_rate(taxRates);
    }
}
