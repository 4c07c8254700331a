package au.jallemex.app.activity.bookingDetails;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.BookingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A service line of a booking (extras bookingId, bookingServiceId): its name, quantity, unit price and
 * total. groupTax rebuilds a booking's tax lines from its services when the server can't.
 */
public class EditServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.edit);
        BookingService service = BookingService.getBookingServiceByID(getIntent().getIntExtra("bookingServiceId", 0));
        if (service != null) {
            TextView tv_subtitle = findViewById(R.id.tv_subtitle);
            tv_subtitle.setText(service.getService_name() + "\n" + service.getQuantity() + " x " + Utils.setCurrency()
                    + Utils.precision.format(service.getUnit_price()) + " = " + Utils.setCurrency() + Utils.precision.format(service.getTotal()));
            tv_subtitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the booking's tax lines with one line per tax rate of its services: the rate in
     * percent and the tax in the services' totals at that rate (taken out of the totals when the
     * company's prices include tax, added on top otherwise). The lines are stored for bookingId.
     */
    public static void groupTax(Booking booking, int bookingId) {
        Map<Double, Double> taxByRate = new LinkedHashMap<>();
        boolean includeTax = MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isInclude_tax();
        if (booking.getBookingService() != null) {
            for (BookingService service : booking.getBookingService()) {
                double rate = service.getTax_rate_value();
                if (rate <= 0) {
                    continue;
                }
                double tax = includeTax ? service.getTotal() * rate / (100 + rate) : service.getTotal() * rate / 100;
                Double sum = taxByRate.get(rate);
                taxByRate.put(rate, (sum == null ? 0 : sum) + tax);
            }
        }
        BookingDifferentTaxRate.delete(bookingId);
        ArrayList<BookingDifferentTaxRate> taxRates = new ArrayList<>();
        for (Map.Entry<Double, Double> entry : taxByRate.entrySet()) {
            BookingDifferentTaxRate taxRate = new BookingDifferentTaxRate(entry.getKey(), Utils.roundTwoDecimals(entry.getValue()));
            taxRate.setBooking(booking);
            taxRate.save();
            taxRates.add(taxRate);
        }
        booking.setDifferent_tax_rate(taxRates);
    }
}
