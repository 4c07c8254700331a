/*
 * Lets the user enter a refund amount, a tip and a description for an invoice, and posts them as a
 * new refund or as an edit of an existing one, depending on whether refundID is nonzero. onCreate
 * works out the refundable limit from the locally stored booking and invoice, and it prefills the
 * fields when an old amount was passed. The save click checks both numbers and hands them to save.
 * save posts from a background thread, then either stores the returned bookings and finishes, or
 * shows the server's message in tv_error.
 */
package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Refunds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;

/**
 * Adds a refund to a booking's invoice (extras bookingID, invoiceID), or changes one (refundID and its
 * amount, refund_tip and description). The amount may be up to what was paid less the invoice's other
 * refunds. The server's answer carries the updated booking, which is saved; the screen then returns
 * RESULT_OK with the server's "message".
 */
public class AddRefundActivity extends BaseActivity {
    private EditText et_amount, et_refund_tip, et_description;
    private TextView tv_error, tv_save;
    private ProgressBar pb_save;
    private int bookingID, invoiceID, refundID;
    /**
     * Upper bound for the refund amount: the booking's paid amount less the non-deleted refunds on
     * the invoice other than the one being edited.
     */
    private double refundable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_refund);
        et_amount = findViewById(R.id.et_amount);
        et_refund_tip = findViewById(R.id.et_refund_tip);
        et_description = findViewById(R.id.et_description);
        tv_error = findViewById(R.id.tv_error);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pb_save);
        bookingID = getIntent().getIntExtra("bookingID", 0);
        invoiceID = getIntent().getIntExtra("invoiceID", 0);
        refundID = getIntent().getIntExtra("refundID", 0);
        double oldAmount = getIntent().getDoubleExtra("amount", 0);
        Booking booking = Booking.getByID(bookingID);
        if (booking == null) {
            finish();
            return;
        }
        refundable = booking.getPaid_amount();
        Invoice invoice = Invoice.getInvoiceByID(invoiceID);
        if (invoice != null && invoice.getRefunds() != null) {
            for (Refunds other : invoice.getRefunds()) {
                // Skipping the edited refund makes its own old amount available again; e.g. paid
                // 100, another refund of 30 and this one at 20 gives 70, so the edit may raise it
                // to 70. For a new refund, refundID is 0 and the other refunds are all subtracted.
                if (!other.getIs_deleted() && other.getId() != refundID) {
                    refundable -= other.getAmount();
                }
            }
        }
        ((TextView) findViewById(R.id.tv_paid)).setText(getString(R.string.billing_paid) + ": " + Utils.setCurrency() + Utils.precision.format(booking.getPaid_amount()));
        // A positive old amount signals an edit, so the fields are filled from the extras; the
        // description goes through Utils.decodeRequestObjects for display, while save sends it
        // through Utils.fixRequestObjects.
        if (oldAmount > 0) {
            et_amount.setText(Utils.precision.format(oldAmount));
            et_refund_tip.setText(Utils.precision.format(getIntent().getDoubleExtra("refund_tip", 0)));
            et_description.setText(Utils.decodeRequestObjects(getIntent().getStringExtra("description")));
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double amount = parse(et_amount);
                // An empty tip counts as 0, and a non-numeric one parses to -1 and fails the tip <
                // 0 test; the tip is not counted against refundable.
                double tip = et_refund_tip.getText().toString().trim().isEmpty() ? 0 : parse(et_refund_tip);
                // Both failures show the same message, which quotes the refundable limit.
                if (amount <= 0 || amount > Utils.roundTwoDecimals(refundable) || tip < 0) {
                    tv_error.setText(getString(R.string.refund_amount_invalid, Utils.setCurrency() + Utils.precision.format(refundable)));
                    tv_error.setVisibility(View.VISIBLE);
                } else if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else {
                    tv_error.setVisibility(View.GONE);
                    save(amount, tip, et_description.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Returns -1 for empty or non-numeric text; both callers' checks treat that value as invalid.
     */
    private static double parse(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void save(final double amount, final double tip, final String description) {
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder post = new FormBody.Builder()
                            .add("booking_id", "" + bookingID)
                            .add("invoice_id", "" + invoiceID)
                            .add("amount", "" + amount)
                            .add("refund_tip", "" + tip)
                            .add("description", Utils.fixRequestObjects(description));
                    EditPaymentResponse response;
                    // A nonzero refundID adds the id and uses the edit endpoint; otherwise the
                    // form goes to postAddEditRefund as a new refund.
                    if (refundID != 0) {
                        post.add("id", "" + refundID);
                        response = RequestWrapper.postEditRefund(post);
                    } else {
                        response = RequestWrapper.postAddEditRefund(post);
                    }
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    // A null response returns with the progress dismissed and no message shown.
                    if (response == null) {
                        return;
                    }
                    if (response.getType() == Utils.MessageType.success) {
                        if (response.getResultAllBookingObject() != null) {
                            Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                        }
                        final Intent data = new Intent();
                        // The caller gets the server's message, or the refund_added text when the
                        // server sends none.
                        data.putExtra("message", response.getMsg() != null ? response.getMsg() : getString(R.string.refund_added));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        });
                    } else {
                        // The message is read on the worker thread, and only the view update is
                        // posted to the UI thread.
                        final String msg = response.getMsg();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_error.setText(msg);
                                tv_error.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Exceptions are recorded to Crashlytics and the progress dismissed; the
                    // screen stays open with no message.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
