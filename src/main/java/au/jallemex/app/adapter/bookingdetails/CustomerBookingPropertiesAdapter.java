package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.BookingSelectedProperties;
import au.jallemex.app.interfaces.OnSaveCustomerProperties;

import java.util.List;

/**
 * The properties of a booking (or of a booking being made), one "name: values" row each. The
 * customer, booking, edit flag and callback are those of the screen that shows them; the rows
 * themselves are read-only.
 */
public class CustomerBookingPropertiesAdapter extends RecyclerView.Adapter<CustomerBookingPropertiesAdapter.ViewHolder> {
    private final Activity activity;
    private final List<BookingSelectedProperties> properties;

    public CustomerBookingPropertiesAdapter(Activity activity, List<BookingSelectedProperties> properties, int customerId, int bookingId,
                                            boolean editable, OnSaveCustomerProperties onSaveCustomerProperties) {
        this.activity = activity;
        this.properties = properties;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_customer_property, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookingSelectedProperties property = properties.get(position);
        String text = property.getName();
        if (property.getValue() != null && !property.getValue().isEmpty()) {
            text = text + ": " + property.getValue();
        }
        holder.tv_property.setText(text);
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_property;

        ViewHolder(View view) {
            super(view);
            tv_property = view.findViewById(R.id.tv_property);
        }
    }
}
