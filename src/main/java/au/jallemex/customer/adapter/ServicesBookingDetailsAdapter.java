/*
 * Builds one multi-line string per service and places it in the single TextView of
 * simple_selectable_list_item, found by android.R.id.text1. Settings are read once from the
 * "CUSTOMER_SETTING" preferences at construction: the currency symbol, and whether to list
 * workers.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.ServiceTechnicians;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.List;

/**
 * The services of a booking: name, quantity and total. On the booking's details (isBookingDetails)
 * a row also names the field workers doing the service, when the company shows their names.
 */
public class ServicesBookingDetailsAdapter extends RecyclerView.Adapter<ServicesBookingDetailsAdapter.ViewHolder> {
    private final List<BookingService> services;
    private final Activity activity;
    private final boolean showWorkers;
    private final String currency_symbol;

    public ServicesBookingDetailsAdapter(List<BookingService> services, Activity activity, Booking booking, boolean isBookingDetails, int visit_id) {
        this.services = services;
        this.activity = activity;
        SharedPreferences prefs = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        currency_symbol = prefs.getString("currency_symbol", "");
        // Workers are listed only when both hold: the caller passes isBookingDetails, and the
        // preference is true. A missing preference counts as false.
        showWorkers = isBookingDetails && prefs.getBoolean("show_contractor_name", false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.simple_selectable_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookingService service = services.get(position);
        StringBuilder text = new StringBuilder(service.getService_name());
        // A null or empty quantity drops the " x " part. Example: name "Lawn mowing", quantity
        // "2", total 80 and symbol "$" gives "Lawn mowing x 2   $" followed by precision's form of
        // 80.
        if (service.getQuantity() != null && !service.getQuantity().isEmpty()) {
            text.append(" x ").append(service.getQuantity());
        }
        text.append("   ").append(CustomerUtils.fromHtml(currency_symbol)).append(CustomerUtils.precision.format(service.getTotal()));
        if (showWorkers && service.getTechnicians_arr() != null) {
            for (ServiceTechnicians technician : service.getTechnicians_arr()) {
                // Each worker goes on its own line. The first name is used unless it is null; only
                // then is the display name used, so an empty first name still wins.
                text.append("\n").append(technician.getFirst_name() != null ? technician.getFirst_name() : technician.getDisplay_name());
            }
        }
        holder.tv_service.setText(text);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_service;

        ViewHolder(View view) {
            super(view);
            tv_service = view.findViewById(android.R.id.text1);
        }
    }
}
