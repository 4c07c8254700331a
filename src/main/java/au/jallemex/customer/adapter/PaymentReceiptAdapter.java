/*
 * Binds each payment to a row showing date, type and total. The currency symbol and date format
 * are fixed at construction with fallbacks: a null symbol prints nothing, and a null or empty
 * format gives "dd/MM/yyyy".
 */
package au.jallemex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.Payments;
import au.jallemex.customer.utils.CustomerUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The payments of a receipt (the invoice's Payments): date in the company's date format, the
 * payment type and the amount with its tip and surcharge.
 */
public class PaymentReceiptAdapter extends RecyclerView.Adapter<PaymentReceiptAdapter.ViewHolder> {

    private final ArrayList<Serializable> payments;
    private final String currency_symbol;
    private final SimpleDateFormat dateFormat;

    public PaymentReceiptAdapter(ArrayList<Serializable> payments, String currency_symbol, String date_format) {
        this.payments = payments;
        this.currency_symbol = currency_symbol == null ? "" : currency_symbol;
        // Locale.US keeps month names and digits in US English whatever the device locale. An
        // invalid pattern throws here, in the constructor, not at bind time.
        this.dateFormat = new SimpleDateFormat(date_format == null || date_format.isEmpty() ? "dd/MM/yyyy" : date_format, Locale.US);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_item_payment_receipt, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The list is typed as Serializable, but every item must be a Payments or this cast
        // throws.
        Payments payment = (Payments) payments.get(position);
        // A payment with no creation date shows an empty date rather than failing.
        holder.tv_date.setText(payment.getCreated() != null ? dateFormat.format(payment.getCreated()) : "");
        holder.tv_type.setText(payment.getPayment_type());
        // The shown total adds tip and surcharge to the base amount. For example, 100 + 10 + 1.5
        // gives 111.5, which is then formatted by CustomerUtils.precision.
        double amount = payment.getAmount() + payment.getTip_amount() + payment.getSurcharge_amount();
        holder.tv_amount.setText(CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(amount));
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_date, tv_type, tv_amount;

        ViewHolder(View view) {
            super(view);
            tv_date = view.findViewById(R.id.tv_date);
            tv_type = view.findViewById(R.id.tv_type);
            tv_amount = view.findViewById(R.id.tv_amount);
        }
    }
}
