/*
 * Shows the customer's chat list: a fixed entry opens the office discussion, and the booking chats
 * are fetched on a worker thread and handed to BookingChatsListAdapter on the UI thread. The fetch
 * runs from onCreateView when the arguments allow it, and again when a discussion started with
 * request code 1 returns. Each fetch replaces the adapter with one built from that response alone.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerBookingsWithLastConversationResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.DiscussionBookingActivity;
import au.jallemex.customer.adapter.BookingChatsListAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * The customer's chats: the chat with the office (DiscussionBookingActivity with "office"), then
 * each booking with the last message of its discussion (get-customer-bookings-with-last-conversation),
 * opening the discussion. A customer without bookings (argument "hasBooking" false) has no booking chats.
 */
public class ChatFragment extends Fragment {

    private RecyclerView rv_chats;
    private TextView tv_empty;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_chat, container, false);
        rv_chats = view.findViewById(R.id.rv_chats);
        // A RecyclerView lays out nothing without a layout manager, so it is set here, before any
        // adapter arrives.
        rv_chats.setLayoutManager(new LinearLayoutManager(getContext()));
        tv_empty = view.findViewById(R.id.tv_empty);
        view.findViewById(R.id.tv_office_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DiscussionBookingActivity.class).putExtra("office", true));
            }
        });
        // Missing arguments count as no bookings: nothing is fetched, and tv_empty keeps whatever
        // visibility the layout gives it.
        if (getArguments() != null && getArguments().getBoolean("hasBooking", false)) {
            getChats();
        }
        return view;
    }

    /**
     * Offline, only the no-connection message is shown and the current list stays as it is; a
     * missing token or id is sent as an empty string or 0.
     */
    private void getChats() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        SharedPreferences settings = requireContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final FormBody.Builder form = new FormBody.Builder()
                .add("access_token", settings.getString("access_code", ""))
                .add("customer_id", settings.getInt("customer_id", 0) + "")
                .add("user_role", "customer");
        // Android forbids network calls on the main thread, so the request runs on a plain thread
        // and only the view updates go back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerBookingsWithLastConversationResponse response = RequestWrapper.getCustomerBookingsWithLastConversationResponse(form);
                // The fragment may have been detached while the request ran; with no host activity
                // there is no UI thread to post to, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Serializable> chats = new ArrayList<>();
                        // A null response and a null result both end as an empty list, which shows
                        // tv_empty rather than an error.
                        if (response != null && response.getResultObject() != null) {
                            chats.addAll(response.getResultObject());
                        }
                        tv_empty.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
                        rv_chats.setAdapter(new BookingChatsListAdapter(chats, ChatFragment.this));
                    }
                });
            }
        }).start();
    }

    /** Back from a discussion (request 1): its last message may have changed. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 triggers a reload; the office chat is started without a result, so
        // closing it leaves the list as it was.
        if (requestCode == 1) {
            getChats();
        }
    }
}
