package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.BookingContractorPayment;

import java.util.ArrayList;
import java.util.List;

/**
 * The field worker's share of a booking (extras booking_id, share_amount) and the payments made to
 * the field worker towards it, as the invoice details last stored them.
 */
public class BreakDownPaymentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.invoice_my_earnings);
        TextView tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_subtitle.setText(Utils.setCurrency() + Utils.precision.format(getIntent().getDoubleExtra("share_amount", 0)));
        tv_subtitle.setVisibility(View.VISIBLE);
        ArrayList<String> rows = new ArrayList<>();
        List<BookingContractorPayment> payments = BookingContractorPayment.getBookingContractorPayment(getIntent().getIntExtra("booking_id", 0));
        if (payments != null) {
            for (BookingContractorPayment payment : payments) {
                rows.add(getString(R.string.refund_row, Utils.setCurrency(), Utils.precision.format(payment.getAmount_paid()), payment.getContractor_invoice_status()));
            }
        }
        findViewById(R.id.tv_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.lv_items)).setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
    }
}
