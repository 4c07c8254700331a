/*
 * Fills one row per booking service, reading the currency symbol from the owning overview fragment
 * at each bind so that the prices use whatever symbol the fragment holds at that moment. The
 * ViewHolder caches the name and price views, and onBindViewHolder fills them from the list entry
 * at the row's position. The list is kept by reference, so the adapter must be notified after the
 * list is changed.
 */
package au.jallemex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.fragment.CustomerBookingOverviewFragment;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;

/**
 * The services of the booking on its review page: the name, and the quantity, unit price and
 * amount in the review page's currency ("free" for a free service).
 */
public class BookingOverviewServiceAdapter extends RecyclerView.Adapter<BookingOverviewServiceAdapter.ViewHolder> {
    private final ArrayList<NewBookingServices> services;
    private final CustomerBookingOverviewFragment fragment;

    public BookingOverviewServiceAdapter(ArrayList<NewBookingServices> services, CustomerBookingOverviewFragment fragment) {
        this.services = services;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_overview_service, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewBookingServices service = services.get(position);
        holder.tv_service_name.setText(service.getServiceName());
        // A free service shows only the free label and skips the quantity and price text entirely.
        if (service.getIs_free()) {
            holder.tv_service_price.setText(R.string.free);
        } else {
            // The symbol is passed through CustomerUtils.fromHtml before use. A null symbol leaves
            // both prices with no prefix.
            String currency = fragment.getCurrency_symbol() == null ? "" : CustomerUtils.fromHtml(fragment.getCurrency_symbol()).toString();
            // Gives "size x unit price = subtotal": the size uses the precision format and both
            // money figures use precision5. For example, a size of 2 reads "2 x " + currency +
            // formatted unit price + " = " + currency + formatted subtotal. The subtotal is read
            // from the service, not multiplied here.
            String price = CustomerUtils.precision.format(service.getTempSize()) + " x " + currency + CustomerUtils.precision5.format(service.getTempPrice())
                    + " = " + currency + CustomerUtils.precision5.format(service.getSubTotal());
            holder.tv_service_price.setText(price);
        }
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_service_name, tv_service_price;

        ViewHolder(View view) {
            super(view);
            tv_service_name = view.findViewById(R.id.tv_service_name);
            tv_service_price = view.findViewById(R.id.tv_service_price);
        }
    }
}
