/*
 * Shows a flat list in which each item is either a CustomerProperities heading or one of its
 * PropertyValue entries, chosen by the entry at the same index in view_type. Headings are bold and
 * not clickable. Value rows use the given click listener and carry the customer id as the row's
 * tag, so one shared listener can read which customer the row belongs to. Both lists are kept as
 * they are, so the caller must keep them the same length and in step.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.api.respone.CustomerProperities;

import java.util.ArrayList;

/**
 * A customer's properties as a flat list: each property (VIEW_MAIN_PROPERTIES, a
 * CustomerProperities) followed by its values (VIEW_DATA_PROPERTIES, its PropertyValues), with
 * view_type giving the kind of each item. A value row is clickable when a listener is given.
 */
public class CustomerPropertiesEditContactBookingDetailsAdapter extends RecyclerView.Adapter<CustomerPropertiesEditContactBookingDetailsAdapter.ViewHolder> {
    /**
     * A heading row; its item must be a CustomerProperities.
     */
    public static final int VIEW_MAIN_PROPERTIES = 0;
    /**
     * A value row; its item must be a CustomerProperities.PropertyValue.
     */
    public static final int VIEW_DATA_PROPERTIES = 1;

    /**
     * A list of mixed types; a wrong type at an index makes the cast in onBindViewHolder fail.
     */
    private final ArrayList items;
    private final ArrayList<Integer> view_type;
    private final int customer_id;
    private final View.OnClickListener onValueClick;
    private final Activity activity;

    public CustomerPropertiesEditContactBookingDetailsAdapter(ArrayList items, ArrayList<Integer> view_type, int customer_id, View.OnClickListener onValueClick, Activity activity) {
        this.items = items;
        this.view_type = view_type;
        this.customer_id = customer_id;
        this.onValueClick = onValueClick;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        return view_type.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_customer_property, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both kinds use the same layout, so the row is told apart only by its view type here.
        if (getItemViewType(position) == VIEW_MAIN_PROPERTIES) {
            holder.tv_property.setText(((CustomerProperities) items.get(position)).getProperty_name());
            holder.tv_property.setTypeface(null, Typeface.BOLD);
            // The click listener is cleared because a recycled holder may still have a value row's
            // listener.
            holder.itemView.setOnClickListener(null);
        } else {
            CustomerProperities.PropertyValue value = (CustomerProperities.PropertyValue) items.get(position);
            holder.tv_property.setText(value.getCustomer_property_name());
            holder.tv_property.setTypeface(null, Typeface.NORMAL);
            // The tag is the customer id, not the value, so the listener must find the tapped
            // value in some other way, such as through the holder's position.
            holder.itemView.setTag(customer_id);
            holder.itemView.setOnClickListener(onValueClick);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from items alone, so view_type must have at least as many entries.
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_property;

        ViewHolder(View itemView) {
            super(itemView);
            tv_property = itemView.findViewById(R.id.tv_property);
        }
    }
}
