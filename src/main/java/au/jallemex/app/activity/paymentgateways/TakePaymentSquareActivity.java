package au.jallemex.app.activity.paymentgateways;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.db.table.Booking;

/**
 * Square point of sale for a booking (extra bookingID): the booking and its balance due, the amount
 * the point-of-sale device is to charge.
 */
public class TakePaymentSquareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.point_of_sale);
        Booking booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        if (booking != null) {
            TextView tv_subtitle = findViewById(R.id.tv_subtitle);
            tv_subtitle.setText(booking.getBooking_num() + "\n" + getString(R.string.billing_balance_due) + ": "
                    + Utils.setCurrency() + Utils.precision.format(Booking.getBalanceDue(booking)));
            tv_subtitle.setVisibility(View.VISIBLE);
        }
    }
}
