/*
 * Fetches the first page of notifications on a worker thread and shows each as a text row, keeping
 * the notification objects in a parallel list so a tapped position finds its notification. A tap
 * on a booking notification with a positive booking id starts a second request for that booking's
 * details. The first booking it returns opens the details screen through
 * CustomerBookingsAdapter.detailsIntent, and an empty or failed answer shows the booking-deleted
 * alert. Both requests read the session from CUSTOMER_SETTING and post back to the UI thread,
 * dropping the result if the fragment has lost its activity.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllNotification;
import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.adapter.CustomerBookingsAdapter;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;

/**
 * The customer's notifications (customer-notifications, first page): title and text of each; a
 * tap on one about a booking opens that booking's details, or tells that it was deleted.
 */
public class NotificationFragment extends Fragment {

    private ListView lv_items;
    /**
     * Filled on the UI thread in the same order as the rows, so it is indexed by list position.
     */
    private final ArrayList<AllNotification> notifications = new ArrayList<>();

    public static NotificationFragment newInstance(MenuItemsActivity activity) {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_list, container, false);
        lv_items = view.findViewById(R.id.lv_items);
        // The shared list layout's empty view gets the notification text here; it shows whenever
        // the adapter is missing or has no rows, including after an offline start.
        TextView tv_empty = view.findViewById(R.id.tv_empty);
        tv_empty.setText(R.string.no_notifications);
        lv_items.setEmptyView(tv_empty);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AllNotification notification = notifications.get(position);
                // Notifications of any other type, and booking ones with an id of 0 or less, do
                // nothing when tapped.
                if (notification.getItem_type() == AllNotification.NotificationType.booking && notification.getBooking_id() > 0) {
                    openBooking(notification.getBooking_id());
                }
            }
        });
        getNotifications();
        return view;
    }

    private void getNotifications() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        SharedPreferences settings = requireContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final int customerId = settings.getInt("customer_id", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NotificationResponse response = RequestWrapper.getCustomerNotificationByPageNumber(customerId, accessToken, 1);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<CharSequence> rows = new ArrayList<>();
                        // The old entries are cleared even when the new request fails, so a failed
                        // load shows the empty text rather than stale rows.
                        notifications.clear();
                        if (response != null && response.getAllNotification() != null) {
                            notifications.addAll(response.getAllNotification());
                            for (AllNotification notification : notifications) {
                                // The notification text is converted from HTML by
                                // CustomerUtils.fromHtml, but joining it to a String keeps only
                                // its characters, not any styling.
                                rows.add(notification.getTitle() + "\n" + CustomerUtils.fromHtml(notification.getNotification_text()));
                            }
                        }
                        // getContext() is null once the fragment is detached, and the adapter
                        // can't be built without it.
                        if (getContext() != null) {
                            lv_items.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_selectable_list_item, rows));
                        }
                    }
                });
            }
        }).start();
    }

    /** Loads the booking and opens its details screen as the bookings list does. */
    private void openBooking(final int bookingId) {
        // Offline, the tap only shows the no-connection message and no details screen opens.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        SharedPreferences settings = requireContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final int customerId = settings.getInt("customer_id", 0);
        final String appMode = requireContext().getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomerGetBookingDetailsResponse response = RequestWrapper.getCustomerBookingDetails(bookingId + "", accessToken, customerId + "", appMode);
                // Only the first booking of the result list is used; a null response, a null level
                // or an empty list all give null, which is then reported as a deleted booking.
                final Booking booking = response != null && response.getResult() != null && response.getResult().getResult() != null
                        && !response.getResult().getResult().isEmpty() ? response.getResult().getResult().get(0) : null;
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the posted runnable, because the fragment can
                        // detach between posting and running, and getString and startActivity both
                        // need it attached.
                        if (getActivity() == null) {
                            return;
                        }
                        if (booking == null) {
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Alert), getString(R.string.booking_deleted));
                        } else {
                            startActivity(CustomerBookingsAdapter.detailsIntent(getActivity(), booking));
                        }
                    }
                });
            }
        }).start();
    }
}
