/*
 * Lists a mix of CustomerPlaceHistory entries and other Serializable items in a single row layout.
 * Only history rows react to taps. A tap sets result code 66 on the hosting activity and finishes
 * it. The result carries the place's coordinates and state, the isAddEdit and place_type given at
 * construction, and isFromSearch set to true.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.customer.db.CustomerPlaceHistory;

import java.io.Serializable;
import java.util.List;

/**
 * The addresses picked lately (CustomerPlaceHistory) and a closing text row. Tapping an address
 * returns it to the map screen as a search result does (result 66, with its state).
 */
public class NewServiceAddressAdapter extends RecyclerView.Adapter<NewServiceAddressAdapter.ViewHolder> {
    private final List<Serializable> items;
    private final Activity activity;
    /**
     * Echoed back unchanged in every result this adapter sets.
     */
    private final int isAddEdit;
    private final String place_type;

    /** The fragment and the dialog are for a list shown inside one; the search screen shows it itself. */
    public NewServiceAddressAdapter(List<Serializable> items, Fragment fragment, Activity activity, int isAddEdit, String place_type, DialogFragment dialog) {
        this.items = items;
        this.activity = activity;
        this.isAddEdit = isAddEdit;
        this.place_type = place_type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.customer_item_business_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Serializable item = items.get(position);
        if (item instanceof CustomerPlaceHistory) {
            final CustomerPlaceHistory place = (CustomerPlaceHistory) item;
            holder.tv_address.setText(place.getBooking_address());
            holder.tv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("isAddEdit", isAddEdit);
                    intent.putExtra("latitude", place.getLat());
                    intent.putExtra("longitude", place.getLon());
                    intent.putExtra("state", place.getState());
                    intent.putExtra("isFromSearch", true);
                    intent.putExtra("place_type", place_type);
                    // The result reaches the caller only if this activity was started for a
                    // result.
                    activity.setResult(66, intent);
                    activity.finish();
                }
            });
        } else {
            // Other items show their toString. The listener is cleared because a recycled holder
            // may still carry a history row's listener, which would return that earlier place.
            holder.tv_address.setText(String.valueOf(item));
            holder.tv_address.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_address;

        ViewHolder(View itemView) {
            super(itemView);
            tv_address = itemView.findViewById(R.id.tv_address);
        }
    }
}
