/*
 * Shows each payment method name in its own row, with underscores turned into spaces (so
 * "bank_transfer" becomes "bank transfer") before CustomerUtils.capitalizeEachWord, in the
 * platform's text1 view.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.List;

/**
 * The ways the booking's invoice can be paid (its payment methods), one per row.
 */
public class BookingDetailsPaymentMethodAdapter extends RecyclerView.Adapter<BookingDetailsPaymentMethodAdapter.ViewHolder> {
    /**
     * Held by reference, so the row count always follows the list's current size.
     */
    private final List<String> paymentMethods;
    private final Activity activity;

    public BookingDetailsPaymentMethodAdapter(List<String> paymentMethods, Activity activity) {
        this.paymentMethods = paymentMethods;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; RecyclerView attaches
        // it.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.simple_selectable_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_method.setText(CustomerUtils.capitalizeEachWord(paymentMethods.get(position).replace("_", " ")));
    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_method;

        ViewHolder(View view) {
            super(view);
            // The item layout must contain a view with android.R.id.text1, or onBindViewHolder
            // would meet a null view.
            tv_method = view.findViewById(android.R.id.text1);
        }
    }
}
