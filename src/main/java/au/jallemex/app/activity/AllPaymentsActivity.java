/*
 * Shows an invoice's non-deleted payments from the local store and lets the user edit a payment's
 * amount or delete the payment through the server. showPayments rebuilds the payments list and the
 * row texts together, so a tapped row's position picks the matching Payments object for
 * showActions. Both actions go through send, which runs the request on a background thread, saves
 * the bookings returned on success and then redraws the list on the UI thread.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Payments;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * The payments of an invoice (extra invoiceID). A payment's amount can be changed or the payment
 * deleted on the server; the updated booking the server sends back is saved and the list redrawn.
 */
public class AllPaymentsActivity extends BaseActivity {
    private int invoiceID;
    /**
     * Holds only the non-deleted payments, in the same order as the list rows, so a clicked
     * position indexes it directly; each showPayments call rebuilds it.
     */
    private final ArrayList<Payments> payments = new ArrayList<>();
    private ListView lv_items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.invoice_payments);
        invoiceID = getIntent().getIntExtra("invoiceID", 0);
        lv_items = findViewById(R.id.lv_items);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showActions(payments.get(position));
            }
        });
        showPayments();
    }

    private void showPayments() {
        // Clearing and refilling both lists from the stored invoice keeps row positions aligned
        // with payments after each server change.
        payments.clear();
        ArrayList<String> rows = new ArrayList<>();
        Invoice invoice = Invoice.getInvoiceByID(invoiceID);
        if (invoice != null && invoice.getPayments() != null) {
            for (Payments payment : invoice.getPayments()) {
                if (!payment.getIs_deleted()) {
                    payments.add(payment);
                    // A payment with no type name shows only the currency before its amount; each
                    // row also says whether the payment is approved or pending.
                    String type = payment.getPayment_type() != null ? payment.getPayment_type() + " " : "";
                    rows.add(getString(R.string.refund_row, type + Utils.setCurrency(), Utils.precision.format(payment.getAmount()),
                            payment.getIs_approved() ? getString(R.string.approved) : getString(R.string.pending_approval)));
                }
            }
        }
        // The empty view shows when the invoice is missing, has no payments, or has only deleted
        // ones.
        findViewById(R.id.tv_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        lv_items.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
    }

    private void showActions(final Payments payment) {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.edit), getString(R.string.delete)}, (dialog, which) -> {
                    // The invoice is read again at click time to get the booking id that both
                    // requests need; without an invoice or a booking the choice does nothing.
                    Invoice invoice = Invoice.getInvoiceByID(invoiceID);
                    if (invoice == null || invoice.getBooking() == null) {
                        return;
                    }
                    final int bookingId = invoice.getBooking().getId();
                    if (!MainApplication.isConnected) {
                        MsgWrapper.MsgNoInternetConnection();
                    } else if (which == 0) {
                        final EditText et_amount = new EditText(this);
                        et_amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        et_amount.setText(Utils.precision.format(payment.getAmount()));
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.edit_amount)
                                .setView(et_amount)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.billing_save, (d, w) -> {
                                    // Utils.ParseDouble only gates the entry; the trimmed text
                                    // itself is sent as the amount, so the server gets the number
                                    // as typed, e.g. "45.50".
                                    if (Utils.ParseDouble(et_amount.getText().toString()) <= 0) {
                                        MsgWrapper.showSnackBar(lv_items, getString(R.string.invalid_number));
                                        return;
                                    }
                                    FormBody.Builder post = new FormBody.Builder()
                                            .add("id", "" + payment.getId())
                                            .add("booking_id", "" + bookingId)
                                            .add("amount", et_amount.getText().toString().trim());
                                    // An edit passes its form, so the booking and payment ids
                                    // given to send go unused and are left 0.
                                    send(post, 0, 0, getString(R.string.payment_updated));
                                })
                                .show();
                    } else {
                        // A delete passes no form, which makes send call removePayments with the
                        // booking and payment ids.
                        send(null, bookingId, payment.getId(), getString(R.string.payment_deleted));
                    }
                })
                .show();
    }

    /** Sends an edit (post) or, without one, the delete of the payment; then redraws the list. */
    private void send(final FormBody.Builder post, final int bookingId, final int paymentId, final String done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Whether a form was passed decides between the edit request and the delete
                    // request.
                    final EditPaymentResponse response = post != null ? RequestWrapper.getEditPayments(post)
                            : RequestWrapper.removePayments(bookingId, paymentId);
                    if (response == null) {
                        return;
                    }
                    // The local store is updated only by a successful answer that carries
                    // bookings; the list is redrawn either way from whatever is stored.
                    if (response.getType() == Utils.MessageType.success && response.getResultAllBookingObject() != null) {
                        Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPayments();
                            // The server's message comes first; the done text is shown only when
                            // the server sends none, and that includes a non-success answer.
                            MsgWrapper.showSnackBar(lv_items, response.getMsg() != null ? response.getMsg() : done);
                        }
                    });
                } catch (Exception e) {
                    // A failed request is recorded to Crashlytics, and the list is left as it was
                    // with no message shown.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
