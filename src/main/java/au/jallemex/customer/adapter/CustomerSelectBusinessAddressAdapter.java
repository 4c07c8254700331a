/*
 * Writes the picked address into the shared booking being made, held statically in
 * CustomerUtils.newBooking, and closes the activity. No result intent is set, so the choice
 * travels only through that shared object. Each row is just the address text, and the tap handler
 * looks the address up again by the row's current position.
 */
package au.jallemex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.BusinessAddress;
import au.jallemex.customer.activity.CustomerSelectBusinessAddressActivity;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.List;

/**
 * The company's business addresses, one row each; the tapped one becomes the address of the
 * booking being made (a fixed-place booking) and the screen closes.
 */
public class CustomerSelectBusinessAddressAdapter extends RecyclerView.Adapter<CustomerSelectBusinessAddressAdapter.ViewHolder> {
    private final CustomerSelectBusinessAddressActivity activity;
    private final List<BusinessAddress> addresses;

    public CustomerSelectBusinessAddressAdapter(CustomerSelectBusinessAddressActivity activity, List<BusinessAddress> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.customer_item_business_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.tv_address.setText(addresses.get(position).getAddress());
        holder.tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up by the position at tap time, so a recycled holder picks the address it
                // currently shows.
                CustomerUtils.newBooking.setBookingStreet(addresses.get(holder.getAbsoluteAdapterPosition()).getAddress());
                // Marks the booking's address as chosen along with the street text. Only the
                // address string is copied, not the BusinessAddress itself.
                CustomerUtils.newBooking.setAddressSelected(true);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_address;

        ViewHolder(View itemView) {
            super(itemView);
            tv_address = itemView.findViewById(R.id.tv_address);
        }
    }
}
