/*
 * Binds each BookingService to a row and opens EditServiceActivity when the row is tapped, passing
 * the booking's id and the service's id. The result goes back to the fragment when one is given,
 * and otherwise to the activity, under the same request code. The list is read directly, so a
 * caller that changes it must call notifyDataSetChanged.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.bookingDetails.EditServiceActivity;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;

import java.util.ArrayList;

/**
 * The service lines of a booking's billing (the billing tab or the invoice details): name, quantity
 * times unit price, and line total. A tap opens the line in EditServiceActivity, for a result
 * (request code 3001) to the fragment or activity that shows the list.
 */
public class BookingDetailsBillingServicesListBaseAdapter extends BaseAdapter {
    /**
     * The code the fragment's or activity's onActivityResult receives when the edit screen closes.
     */
    private static final int EDIT_SERVICE_REQUEST_CODE = 3001;
    private final Activity activity;
    private final Fragment fragment;
    private final ArrayList<BookingService> services;
    private final Booking booking;

    public BookingDetailsBillingServicesListBaseAdapter(Activity activity, FragmentManager fragmentManager, ArrayList<BookingService> services, Booking booking) {
        // This constructor keeps no fragment, so taps are always started from the activity.
        this(activity, (Fragment) null, services, booking);
    }

    public BookingDetailsBillingServicesListBaseAdapter(Activity activity, Fragment fragment, ArrayList<BookingService> services, Booking booking) {
        this.activity = activity;
        this.fragment = fragment;
        this.services = services;
        this.booking = booking;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public BookingService getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the services' own ids, not their positions.
        return services.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.row_billing_service, parent, false);
        final BookingService service = services.get(position);
        String name = service.getService_name();
        // A non-blank item title takes the place of the service name.
        if (service.getItem_title() != null && !service.getItem_title().trim().isEmpty()) {
            name = service.getItem_title();
        }
        ((TextView) view.findViewById(R.id.tv_service_name)).setText(name);
        // A service with no quantity shows as 1, so a row reads "1 x " followed by the currency
        // and the formatted unit price.
        String quantity = service.getQuantity() != null ? service.getQuantity() : "1";
        ((TextView) view.findViewById(R.id.tv_service_details)).setText(quantity + " x " + Utils.setCurrency() + Utils.precision.format(service.getUnit_price()));
        ((TextView) view.findViewById(R.id.tv_service_total)).setText(Utils.setCurrency() + Utils.precision.format(service.getTotal()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EditServiceActivity.class);
                // The edit screen receives the ids under the keys "bookingID" and
                // "bookingServiceID"; booking must be non-null by the time a row is tapped.
                intent.putExtra("bookingID", booking.getId());
                intent.putExtra("bookingServiceID", service.getId());
                // A given fragment takes the request, so the result goes back to it and not to its
                // host activity.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, EDIT_SERVICE_REQUEST_CODE);
                } else {
                    activity.startActivityForResult(intent, EDIT_SERVICE_REQUEST_CODE);
                }
            }
        });
        return view;
    }
}
