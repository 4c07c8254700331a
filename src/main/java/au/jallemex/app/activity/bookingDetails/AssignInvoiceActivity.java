package au.jallemex.app.activity.bookingDetails;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.db.table.Booking;

/**
 * Assigning a booking's invoice to the field worker's own invoice (extra booking_id): the booking
 * and the field worker's share of it.
 */
public class AssignInvoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.invoice_assign);
        Booking booking = Booking.getByID(getIntent().getIntExtra("booking_id", 0));
        if (booking != null) {
            TextView tv_subtitle = findViewById(R.id.tv_subtitle);
            tv_subtitle.setText(booking.getBooking_num() + ": " + Utils.setCurrency() + Utils.precision.format(booking.getmContractor_share()));
            tv_subtitle.setVisibility(View.VISIBLE);
        }
    }
}
