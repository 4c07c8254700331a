/*
 * Lists the customer's bookings as text rows and routes taps: a row opens that booking's details
 * through CustomerBookingsAdapter.detailsIntent, and two links open the bookings to schedule or
 * hand the make-booking action to the host MenuItemsActivity. The bookings are fetched on a worker
 * thread in onCreateView and copied into the bookings field on the UI thread, in the same pass and
 * order that builds the rows, so a list position indexes both. Under MenuItemsActivity the
 * fragment registers itself for back presses.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.CustomerBookingsActivity;
import au.jallemex.customer.adapter.CustomerBookingsAdapter;
import au.jallemex.customer.interfaces.IOnBackPressedWithBooleanListener;
import au.jallemex.customer.response.CustomerGetAllBookingResponse;

import java.util.ArrayList;

/**
 * The customer's bookings (get-all-bookings, first page), each opening its details, the link to the
 * bookings still to schedule, and the make-booking control (viewLayout's layout_make_booking) that
 * starts a new booking.
 */
public class MyBookingFragment extends Fragment implements IOnBackPressedWithBooleanListener {

    public View viewLayout;
    private ListView lv_bookings;
    /**
     * Written only on the UI thread, together with the adapter rows, so the position given to the
     * click listener finds the matching booking here.
     */
    private final ArrayList<Booking> bookings = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewLayout = inflater.inflate(R.layout.customer_fragment_my_booking, container, false);
        lv_bookings = viewLayout.findViewById(R.id.lv_bookings);
        // The empty view shows whenever the list has no adapter or no rows, so an offline start
        // and a failed fetch both show tv_empty.
        lv_bookings.setEmptyView(viewLayout.findViewById(R.id.tv_empty));
        lv_bookings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(CustomerBookingsAdapter.detailsIntent(getActivity(), bookings.get(position)));
            }
        });
        viewLayout.findViewById(R.id.tv_to_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CustomerBookingsActivity.class).putExtra("status", "to_schedule"));
            }
        });
        viewLayout.findViewById(R.id.tv_make_booking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only MenuItemsActivity can start a booking; under any other host the tap does
                // nothing.
                if (getActivity() instanceof MenuItemsActivity) {
                    ((MenuItemsActivity) getActivity()).onMakeBookingClick();
                }
            }
        });
        // Only MenuItemsActivity routes back presses to this fragment, through
        // setOnBackPressedFragment.
        if (getActivity() instanceof MenuItemsActivity) {
            ((MenuItemsActivity) getActivity()).setOnBackPressedFragment(this);
        }
        getBookings();
        return viewLayout;
    }

    /**
     * Offline, the message is shown and no adapter is set, so the list stays on its empty view.
     */
    private void getBookings() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        SharedPreferences settings = requireContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final int customerId = settings.getInt("customer_id", 0);
        // The app mode sent with the request is the package name of the running app.
        final String appMode = requireContext().getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerGetAllBookingResponse response = RequestWrapper.getCustomerBookingsByStatus("1", accessToken, customerId + "", "", appMode);
                // Without a host activity the fragment has been detached during the request, and
                // the response is discarded.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bookings.clear();
                        // Each level of the nested result may be null; any null leaves bookings
                        // empty, so a failed request looks the same as having no bookings.
                        if (response != null && response.getResult() != null && response.getResult().getResult() != null) {
                            bookings.addAll(response.getResult().getResult());
                        }
                        ArrayList<String> rows = new ArrayList<>();
                        for (Booking booking : bookings) {
                            // A row is the booking number, a dash and the status, then the address
                            // on a second line; for example number 1024, status Pending, address 5
                            // High St gives "1024 - Pending" over "5 High St".
                            rows.add(booking.getBooking_num() + " - " + booking.getStatus() + "\n" + booking.getBooking_address());
                        }
                        // The callback can run after the fragment is detached; getContext() is
                        // then null, the ArrayAdapter can't be built, and the update is skipped.
                        if (getContext() != null) {
                            lv_bookings.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_selectable_list_item, rows));
                        }
                    }
                });
            }
        }).start();
    }

    /** Nothing of its own to close: back goes to the home's own handling. */
    @Override
    public boolean onBackPressedWithBoolean() {
        return false;
    }
}
