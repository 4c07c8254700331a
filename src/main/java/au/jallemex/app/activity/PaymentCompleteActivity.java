package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Booking;

/**
 * Shown after a card payment was taken: the booking's amount paid so far and the balance still
 * due, as the backend returned them; Done goes back.
 */
public class PaymentCompleteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_complete);
        TextView tv_paid = findViewById(R.id.tv_payment_complete_paid);
        TextView tv_balance = findViewById(R.id.tv_payment_complete_balance);

        Booking booking = Booking.getByID(getIntent().getIntExtra("booking_id", 0));
        if (booking != null) {
            tv_paid.setText(getString(R.string.payment_complete_paid, Utils.setCurrency() + Utils.precision.format(booking.getPaid_amount())));
            tv_balance.setText(getString(R.string.payment_complete_balance, Utils.setCurrency() + Utils.precision.format(Booking.getBalanceDue(booking))));
        }

        findViewById(R.id.tv_payment_complete_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
