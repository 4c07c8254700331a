/*
 * Shows a bottom sheet that lists the payments of one booking's invoice. getInstance stores the
 * booking, currency symbol and date format in fields. onCreateView then copies the invoice's
 * payments into a list and gives it, with the symbol and format, to a PaymentReceiptAdapter that
 * fills a vertical RecyclerView.
 */
package au.jallemex.customer.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.adapter.PaymentReceiptAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewReceiptDialog extends BottomSheetDialogFragment {
    private Booking booking;
    /**
     * Passed unchanged to the adapter, which uses them to format each payment row.
     */
    private String currency_symbol, date_format;

    /**
     * The values are held only in fields, so a recreated fragment has a null booking and closes.
     */
    public void setBookingService(Booking booking, String currency_symbol, String date_format) {
        this.booking = booking;
        this.currency_symbol = currency_symbol;
        this.date_format = date_format;
    }

    public static ViewReceiptDialog getInstance(Booking booking, String currency_symbol, String date_format) {
        ViewReceiptDialog f = new ViewReceiptDialog();
        f.setBookingService(booking, currency_symbol, date_format);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means no view is built for a booking that was lost on recreation, while
        // the sheet is dismissed.
        if (booking == null) {
            dismissAllowingStateLoss();
            return null;
        }
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // A transparent window background leaves only the inflated receipt layout visible, and the
        // keyboard is kept hidden.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = MainApplication.sLastActivity.getLayoutInflater().inflate(R.layout.customer_payment_receipt, container, false);
        RecyclerView rvPayments = (RecyclerView) view.findViewById(R.id.rv_payments);
        rvPayments.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The payments are put into a new list, so the adapter does not hold the booking's own
        // list object. A missing invoice or payment list leaves it empty, and the adapter shows
        // zero rows instead of failing.
        ArrayList<Serializable> listPayments = new ArrayList<>();
        if (booking.getInvoices() != null && booking.getInvoices().getPayments() != null) {
            listPayments.addAll(booking.getInvoices().getPayments());
        }
        PaymentReceiptAdapter adapter = new PaymentReceiptAdapter(listPayments, currency_symbol, date_format);
        rvPayments.setAdapter(adapter);
        return view;
    }
}
