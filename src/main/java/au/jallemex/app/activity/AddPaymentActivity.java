/*
 * Lets the user enter an amount and a description and record a payment on a booking. The payment
 * is posted from a background thread, and the screen finishes with the result once the server
 * accepts it. onCreate loads the booking from the local store, prefills the amount with its
 * balance due and, unless byCardReader says otherwise, starts loadPaymentTypes to fill
 * paymentTypes and the spinner. The save click checks the input against balanceDue and the loaded
 * types, then save posts the form to one of two endpoints, chosen by whether a payment type was
 * passed. Bookings the server returns are written to the local table before the screen closes.
 */
package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.PaymentTypesResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.PaymentType;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.FormBody;

/**
 * Records a payment taken by other means than a card gateway (cash, cheque, bank transfer...) on a
 * booking's invoice (extras bookingID, invoiceID). The amount may be up to the balance due; the
 * payment types come from the server. On success the updated booking is saved and the screen returns
 * RESULT_OK with the "amount" and the "paymentType". A card-reader payment (byCardReader) has no
 * payment type to pick and is recorded as a gateway payment.
 */
public class AddPaymentActivity extends BaseActivity {
    private EditText et_amount, et_description;
    private Spinner sp_payment_type;
    private TextView tv_error, tv_save;
    private ProgressBar pb_save;
    private int bookingID, invoiceID;
    /**
     * Set once in onCreate from the locally stored booking; it is both the prefilled amount and
     * the upper bound the click handler checks.
     */
    private double balanceDue;
    /**
     * Kept in the same order as the spinner's adapter names, so a spinner position indexes this
     * list directly; it is only written on the UI thread inside loadPaymentTypes.
     */
    private final ArrayList<PaymentType> paymentTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);
        et_amount = findViewById(R.id.et_amount);
        et_description = findViewById(R.id.et_description);
        sp_payment_type = findViewById(R.id.sp_payment_type);
        tv_error = findViewById(R.id.tv_error);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pb_save);
        bookingID = getIntent().getIntExtra("bookingID", 0);
        invoiceID = getIntent().getIntExtra("invoiceID", 0);
        Booking booking = Booking.getByID(bookingID);
        // Without a stored booking there is no balance to check against, so the screen closes; the
        // return keeps the rest of onCreate from running on a null booking.
        if (booking == null) {
            finish();
            return;
        }
        balanceDue = Booking.getBalanceDue(booking);
        ((TextView) findViewById(R.id.tv_balance)).setText(getString(R.string.billing_balance_due) + ": " + Utils.setCurrency() + Utils.precision.format(balanceDue));
        // The full balance due is prefilled, so saving at once pays the whole balance.
        et_amount.setText(Utils.precision.format(balanceDue));
        // A card-reader payment skips the type list: the spinner is hidden and no types are
        // fetched, which is why only this case may reach save with a null type.
        if (byCardReader()) {
            sp_payment_type.setVisibility(View.GONE);
        } else {
            loadPaymentTypes();
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double amount;
                try {
                    amount = Double.parseDouble(et_amount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // An empty or non-numeric entry becomes -1, which the amount <= 0 test below
                    // rejects with the same message as an out-of-range amount.
                    amount = -1;
                }
                // The amount must be above zero and no more than the balance due after
                // Utils.roundTwoDecimals; e.g. with a balance of 120.00, 0 and 120.01 are rejected
                // while 0.01 and 120.00 pass.
                if (amount <= 0 || amount > Utils.roundTwoDecimals(balanceDue)) {
                    showError(getString(R.string.payment_amount_invalid, Utils.setCurrency() + Utils.precision.format(balanceDue)));
                } else if (paymentTypes.isEmpty() && !byCardReader()) {
                    showError(getString(R.string.payment_type_required));
                } else if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else {
                    tv_error.setVisibility(View.GONE);
                    // The spinner position picks the matching PaymentType because both were filled
                    // in the same loop; a card-reader payment passes null, which routes save to
                    // the gateway endpoint.
                    save(amount, byCardReader() ? null : paymentTypes.get(sp_payment_type.getSelectedItemPosition()), et_description.getText().toString().trim());
                }
            }
        });
    }

    /** Whether the payment was taken on a card reader (Square's point of sale), which the backend records as a card payment. */
    protected boolean byCardReader() {
        return false;
    }

    private void showError(String msg) {
        tv_error.setText(msg);
        tv_error.setVisibility(View.VISIBLE);
    }

    private void loadPaymentTypes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs off the UI thread; on a null response or a null list nothing
                // changes, the spinner stays empty and saving stays blocked by the empty-list
                // check.
                final PaymentTypesResponse response = RequestWrapper.getPaymentTypes();
                if (response != null && response.getPaymentTypes() != null) {
                    // The fetched types are written to the local table here on the worker thread,
                    // before the UI update is posted.
                    PaymentType.savePaymentType(response.getPaymentTypes());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes a repeated load replace the list instead of
                            // adding duplicates; the list and the names are built in one loop so
                            // their positions stay aligned.
                            paymentTypes.clear();
                            ArrayList<String> names = new ArrayList<>();
                            for (PaymentType paymentType : response.getPaymentTypes()) {
                                paymentTypes.add(paymentType);
                                names.add(paymentType.getPayment_type());
                            }
                            sp_payment_type.setAdapter(new ArrayAdapter<>(AddPaymentActivity.this, R.layout.simple_selectable_list_item, names));
                        }
                    });
                }
            }
        }).start();
    }

    private void save(final double amount, final PaymentType paymentType, final String description) {
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // received_date is the device's current time formatted by
                    // Utils.sdfDateTime24hours, and amount is the double's default string form,
                    // e.g. 25.5 becomes "25.5".
                    FormBody.Builder post = new FormBody.Builder()
                            .add("received_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()))
                            .add("amount", "" + amount)
                            .add("description", Utils.fixRequestObjects(description))
                            .add("booking_id", "" + bookingID);
                    AddPaymentResponse response;
                    // A null type marks a card-reader payment, which goes to the gateway endpoint
                    // with only the shared fields; other payments also carry the invoice id and
                    // the chosen type's id and name.
                    if (paymentType == null) {
                        response = RequestWrapper.postGateWayAddPayment(post);
                    } else {
                        post.add("invoice_id", "" + invoiceID)
                                .add("payment_type_id", "" + paymentType.getId())
                                .add("payment_type", "" + paymentType.getPayment_type());
                        response = RequestWrapper.postAddPayment(post);
                    }
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    // A null response or result ends the thread with the progress dismissed and no
                    // message shown, and the screen stays open.
                    if (response == null || response.getResultObject() == null) {
                        return;
                    }
                    final AddPaymentResponse.ResultObject result = response.getResultObject();
                    if (result.getType() == AddPaymentResponse.ResultType.success) {
                        // The server's updated bookings are stored before finishing, so the caller
                        // reads fresh balances from the local table.
                        if (result.getResultAllBookingObject() != null) {
                            Booking.saveBookings(result.getResultAllBookingObject().getBookings());
                        }
                        final Intent data = new Intent();
                        data.putExtra("amount", "" + amount);
                        // The caller gets the amount as a string and, for a card-reader payment,
                        // the point_of_sale label in place of a type name.
                        data.putExtra("paymentType", paymentType == null ? getString(R.string.point_of_sale) : paymentType.getPayment_type());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-success result keeps the screen open and shows the
                                // server's message in the error view.
                                showError(result.getMessage());
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception during the request or the saving is recorded to Crashlytics
                    // and the progress dismissed; no message is shown to the user.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
