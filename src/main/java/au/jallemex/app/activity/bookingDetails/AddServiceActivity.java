package au.jallemex.app.activity.bookingDetails;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.db.table.Booking;

/**
 * Adding a service to a booking (extra bookingId): the booking the service is for.
 */
public class AddServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.billing_add_service);
        Booking booking = Booking.getByID(getIntent().getIntExtra("bookingId", 0));
        if (booking != null) {
            TextView tv_subtitle = findViewById(R.id.tv_subtitle);
            tv_subtitle.setText(booking.getBooking_num());
            tv_subtitle.setVisibility(View.VISIBLE);
        }
    }
}
