package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingContractorPayment;

import java.util.ArrayList;
import java.util.List;

/**
 * The field worker's share of a booking (extras booking_id, share_amount) and the payments made to
 * the field worker towards it: loaded from the server and stored, or the stored ones when offline.
 */
public class BreakDownPaymentsActivity extends BaseActivity {
    private int bookingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.invoice_my_earnings);
        bookingId = getIntent().getIntExtra("booking_id", 0);
        showShare(getIntent().getDoubleExtra("share_amount", 0));
        showPayments();
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BookingContractorPaymentResponse response = RequestWrapper.getBookingContractorPayment(bookingId);
                    if (response == null || response.getType() != Utils.MessageType.success || response.getContractorShare() == null) {
                        return;
                    }
                    BookingContractorPayment.delete(bookingId);
                    if (response.getContractorShare().getContractor_payments() != null) {
                        for (BookingContractorPayment payment : response.getContractorShare().getContractor_payments()) {
                            payment.setBooking_id(bookingId);
                            BookingContractorPayment.save(payment);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showShare(response.getContractorShare().getContractor_share());
                            showPayments();
                        }
                    });
                }
            }).start();
        }
    }

    private void showShare(double share) {
        TextView tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_subtitle.setText(Utils.setCurrency() + Utils.precision.format(share));
        tv_subtitle.setVisibility(View.VISIBLE);
    }

    private void showPayments() {
        ArrayList<String> rows = new ArrayList<>();
        List<BookingContractorPayment> payments = BookingContractorPayment.getBookingContractorPayment(bookingId);
        if (payments != null) {
            for (BookingContractorPayment payment : payments) {
                rows.add(getString(R.string.refund_row, Utils.setCurrency(), Utils.precision.format(payment.getAmount_paid()), payment.getContractor_invoice_status()));
            }
        }
        findViewById(R.id.tv_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.lv_items)).setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
    }
}
