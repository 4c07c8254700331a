/*
 * Lists the refunds of one stored invoice that are not marked deleted, and offers edit or delete
 * on a tapped row. Editing opens AddRefundActivity for a result. Deleting calls
 * RequestWrapper.removeRefunds on a background thread and saves the bookings the server returns.
 * Both paths end in showRefunds, which re-reads the invoice from local storage instead of patching
 * the list. The refunds field and the rows keep the same order, so a row position picks its
 * refund.
 */
package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Refunds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * The refunds of an invoice (refundType 1, extra invoiceId). A refund is changed in AddRefundActivity
 * or deleted on the server; the updated booking the server sends back is saved and the list redrawn.
 */
public class RefundActivity extends BaseActivity {
    /**
     * Marks the edit request, so onActivityResult reacts only to AddRefundActivity's answer.
     */
    private static final int EDIT_REFUND_REQUEST_CODE = 22;
    /**
     * Read from the invoiceId extra, 0 when absent; every lookup passes it to
     * Invoice.getInvoiceByID.
     */
    private int invoiceId;
    private final ArrayList<Refunds> refunds = new ArrayList<>();
    private ListView lv_items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.invoice_refunds);
        invoiceId = getIntent().getIntExtra("invoiceId", 0);
        lv_items = findViewById(R.id.lv_items);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes refunds directly because showRefunds adds to refunds and to the
                // rows together, skipping deleted refunds in both.
                showActions(refunds.get(position));
            }
        });
        showRefunds();
    }

    /**
     * Clears first so repeated calls don't duplicate rows; a missing invoice or refund list gives
     * no rows and shows the empty label.
     */
    private void showRefunds() {
        refunds.clear();
        ArrayList<String> rows = new ArrayList<>();
        Invoice invoice = Invoice.getInvoiceByID(invoiceId);
        if (invoice != null && invoice.getRefunds() != null) {
            for (Refunds refund : invoice.getRefunds()) {
                if (!refund.getIs_deleted()) {
                    refunds.add(refund);
                    // A row shows amount plus tip, e.g. an amount of 40 and a tip of 5 show as 45
                    // after the currency sign, then approved or pending approval.
                    rows.add(getString(R.string.refund_row, Utils.setCurrency(), Utils.precision.format(refund.getAmount() + refund.getRefund_tip()),
                            refund.getIs_approved() ? getString(R.string.approved) : getString(R.string.pending_approval)));
                }
            }
        }
        findViewById(R.id.tv_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        lv_items.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
    }

    private void showActions(final Refunds refund) {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.edit), getString(R.string.delete)}, (dialog, which) -> {
                    // The invoice is looked up again at tap time because both actions need its
                    // booking's id; without an invoice or a booking the tap does nothing.
                    Invoice invoice = Invoice.getInvoiceByID(invoiceId);
                    if (invoice == null || invoice.getBooking() == null) {
                        return;
                    }
                    if (!MainApplication.isConnected) {
                        MsgWrapper.MsgNoInternetConnection();
                    } else if (which == 0) {
                        // The refund's current amount, tip and description go along so the edit
                        // screen starts from them.
                        Intent intent = new Intent(this, AddRefundActivity.class);
                        intent.putExtra("bookingID", invoice.getBooking().getId());
                        intent.putExtra("invoiceID", invoiceId);
                        intent.putExtra("refundID", refund.getId());
                        intent.putExtra("amount", refund.getAmount());
                        intent.putExtra("refund_tip", refund.getRefund_tip());
                        intent.putExtra("description", refund.getDescription());
                        startActivityForResult(intent, EDIT_REFUND_REQUEST_CODE);
                    } else {
                        delete(invoice.getBooking().getId(), refund.getId());
                    }
                })
                .show();
    }

    /**
     * A null response or result object ends silently with the list unchanged; otherwise the list
     * is redrawn from storage and a snackbar shows the server's message, or refund_deleted when it
     * sends none.
     */
    private void delete(final int bookingId, final int refundId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AddPaymentResponse response = RequestWrapper.removeRefunds(bookingId, refundId);
                    if (response == null || response.getResultObject() == null) {
                        return;
                    }
                    AddPaymentResponse.ResultObject result = response.getResultObject();
                    // Bookings are saved only for a success result that carries them; any other
                    // result still redraws, from the unchanged store.
                    if (result.getType() == AddPaymentResponse.ResultType.success && result.getResultAllBookingObject() != null) {
                        Booking.saveBookings(result.getResultAllBookingObject().getBookings());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRefunds();
                            MsgWrapper.showSnackBar(lv_items, result.getMessage() != null ? result.getMessage() : getString(R.string.refund_deleted));
                        }
                    });
                } catch (Exception e) {
                    // A failure is only recorded to Crashlytics and logged; the screen shows
                    // nothing.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an edit that ended with RESULT_OK redraws, and its "message" extra becomes the
        // snackbar text.
        if (requestCode == EDIT_REFUND_REQUEST_CODE && resultCode == RESULT_OK) {
            showRefunds();
            MsgWrapper.showSnackBar(lv_items, data.getStringExtra("message"));
        }
    }
}
