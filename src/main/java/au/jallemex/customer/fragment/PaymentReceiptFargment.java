/*
 * Loads, on a background thread, the server's current copy of the booking for the payment held by
 * PaymentDetailsActivity. On the UI thread it then fills a summary of invoice number, paid amount
 * and balance due, and lists the invoice's payments through PaymentReceiptAdapter. With no
 * payment, no connection, a detached fragment or an empty result, the layout stays as inflated and
 * the list gets no adapter.
 */
package au.jallemex.customer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerPayment;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.adapter.PaymentReceiptAdapter;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.utils.CustomerUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The receipt of the payment PaymentDetailsActivity was opened with: the invoice's number, what is
 * paid and still due, and each payment made on it (from the booking as the server has it now).
 */
public class PaymentReceiptFargment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_payment_receipt, container, false);
        final TextView tv_receipt_summary = view.findViewById(R.id.tv_receipt_summary);
        final RecyclerView rv_payments = view.findViewById(R.id.rv_payments);
        rv_payments.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The host's payment is cast to CustomerPayment; another type throws.
        final CustomerPayment payment = (CustomerPayment) ((PaymentDetailsActivity) requireActivity()).payment;
        // Without a payment, no request is made.
        if (payment == null) {
            return view;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return view;
        }
        // Preferences are read on the main thread before the request, with "" and 0 when unset.
        SharedPreferences preferences = requireActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String access_token = preferences.getString("access_code", "");
        final String currency = preferences.getString("currency_symbol", "");
        final String date_format = preferences.getString("date_format", "");
        final int customer_id = preferences.getInt("customer_id", 0);
        final String brand_app = requireActivity().getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The package name is sent as brand_app with the booking id, token and customer
                // id, all as strings.
                final CustomerGetBookingDetailsResponse response = RequestWrapper.getCustomerBookingDetails(payment.getBooking_id() + "", access_token, customer_id + "", brand_app);
                // The activity is read after the request returns, since the fragment may have been
                // detached meanwhile; any missing part ends the load silently.
                FragmentActivity activity = getActivity();
                if (activity == null || response == null || response.getResult() == null || response.getResult().getResult() == null
                        || response.getResult().getResult().isEmpty()) {
                    return;
                }
                // Only the first booking of the result is used.
                final Booking booking = response.getResult().getResult().get(0);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Serializable> payments = new ArrayList<>();
                        // The summary is filled only when the invoice and its payments list both
                        // exist; otherwise the adapter gets an empty list.
                        if (booking.getInvoices() != null && booking.getInvoices().getPayments() != null) {
                            payments.addAll(booking.getInvoices().getPayments());
                            // The currency symbol goes through fromHtml so an HTML-encoded symbol
                            // displays as its character; the balance comes from
                            // Booking.getBalanceDue.
                            tv_receipt_summary.setText(getString(R.string.cpay_receipt_summary, booking.getInvoices().getInvoice_number(),
                                    CustomerUtils.fromHtml(currency) + CustomerUtils.precision.format(booking.getPaid_amount()),
                                    CustomerUtils.fromHtml(currency) + CustomerUtils.precision.format(Booking.getBalanceDue(booking))));
                            tv_receipt_summary.setVisibility(View.VISIBLE);
                        }
                        // Set in every case that reaches the UI thread, even with no payments.
                        rv_payments.setAdapter(new PaymentReceiptAdapter(payments, currency, date_format));
                    }
                });
            }
        }).start();
        return view;
    }
}
