/*
 * Shows each BookingSelectedProperties as one text row and, for an existing booking, lets a tap
 * reopen the choice of properties. The tap fetches the customer's properties on a background
 * thread using the customer access code stored in shared preferences. It then shows
 * SelectCustomerPropertiesDialog on the UI thread with the booking, the customer and the callback.
 * The activity must be a FragmentActivity for the dialog to be shown.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.db.table.BookingSelectedProperties;
import au.jallemex.app.dialog.SelectCustomerPropertiesDialog;
import au.jallemex.app.interfaces.OnSaveCustomerProperties;

import java.util.List;

/**
 * The properties of a booking (or of a booking being made), one "name: values" row each. The
 * customer, booking, edit flag and callback are those of the screen that shows them; a tap on a
 * row of a booking asks which of the customer's properties it is for (SelectCustomerPropertiesDialog),
 * whose saved booking goes to the callback.
 */
public class CustomerBookingPropertiesAdapter extends RecyclerView.Adapter<CustomerBookingPropertiesAdapter.ViewHolder> {
    private final Activity activity;
    private final List<BookingSelectedProperties> properties;
    /**
     * Both are sent in the properties request and handed to the dialog.
     */
    private final int customerId, bookingId;
    /**
     * Given to the dialog, which reports the saved choice through it.
     */
    private final OnSaveCustomerProperties onSaveCustomerProperties;

    public CustomerBookingPropertiesAdapter(Activity activity, List<BookingSelectedProperties> properties, int customerId, int bookingId,
                                            boolean editable, OnSaveCustomerProperties onSaveCustomerProperties) {
        this.activity = activity;
        this.properties = properties;
        this.customerId = customerId;
        this.bookingId = bookingId;
        this.onSaveCustomerProperties = onSaveCustomerProperties;
    }

    /** The customer's properties, then the dialog that sends the chosen ones to the booking. */
    private void chooseProperties() {
        // Read on the calling thread before the request starts; the code falls back to an empty
        // string if none is stored.
        final String accessToken = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because it is a network request.
                final GetCustomerProperties response = RequestWrapper.getCustomerProperties("customer", accessToken, customerId, bookingId);
                // A failed request, or one with no property list, ends quietly with no dialog and
                // no message.
                if (response == null || response.getCustomerProperities() == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first argument is always true here. The cast needs the activity to
                        // be a FragmentActivity, or showing the dialog throws.
                        SelectCustomerPropertiesDialog.getInstance(true, bookingId, customerId, response.getCustomerProperities(), onSaveCustomerProperties)
                                .show(((FragmentActivity) activity).getSupportFragmentManager(), "SelectCustomerPropertiesDialog");
                    }
                });
            }
        }).start();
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
        // A property with a value reads "name: value", for example "Colour: Red"; with no value or
        // an empty one, only the name is shown.
        if (property.getValue() != null && !property.getValue().isEmpty()) {
            text = text + ": " + property.getValue();
        }
        holder.tv_property.setText(text);
        holder.tv_property.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 is treated as a booking that does not exist yet, so the tap does nothing.
                if (bookingId != 0) {
                    chooseProperties();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; it is read directly each time.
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
