/*
 * Shows the customer's saved addresses with home and work always on top and an add row last, and
 * reloads the whole list after any change. getAddresses checks the connection, reads the token and
 * customer id from CUSTOMER_SETTING, and fetches on a worker thread. It reorders the results there
 * and then builds a new adapter on the UI thread. That adapter's save and delete callbacks, and a
 * result for request 1000, all call getAddresses again, so every change rebuilds the list from the
 * server.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.customer.adapter.SavedAddressesAdapter;

import java.util.ArrayList;

/**
 * The customer's saved addresses (home, work and others), each editable, and a row to add one on
 * the map; the list loads again after every change.
 */
public class SavedAddressesActivity extends CustomerBaseActivity {

    /** An address was saved (isAddEdit: 0 added, 1 edited) or deleted. */
    public interface onChangeCustomerAddress {
        /**
         * Called after an address is stored; the value says whether it was added (0) or edited
         * (1).
         */
        void onSave(int isAddEdit);

        void onDelete();
    }

    private RecyclerView rv_saved_addresses;
    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_saved_addresses);
        ((TextView) findViewById(R.id.tv_back)).setText(R.string.saved_addresses_title);
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv_saved_addresses = findViewById(R.id.rv_saved_addresses);
        pb_loading = findViewById(R.id.pb_loading);
        rv_saved_addresses.setLayoutManager(new LinearLayoutManager(this));
        getAddresses();
    }

    private void getAddresses() {
        // Offline, nothing loads: the spinner is not shown and the current list stays as it was.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        // A missing token or id is sent as "" or 0; the server's answer decides what that returns.
        final String access_token = prefs.getString("access_code", "");
        final int customer_id = prefs.getInt("customer_id", 0);
        pb_loading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null answer, or one without addresses, leaves the list with only the slots and
                // the add row.
                MsgTypeResponse response = RequestWrapper.getCustomerAddress(access_token, customer_id, 0);
                final ArrayList<BookingAddress> addresses = new ArrayList<>();
                if (response != null && response.getAddresses() != null) {
                    addresses.addAll(response.getAddresses());
                }
                // home, then work, lead the list, each an empty slot while none is saved
                for (String label : new String[]{"work", "home"}) {
                    BookingAddress slot = null;
                    for (BookingAddress address : addresses) {
                        // The inner loop does not stop at a match, so if several addresses share a
                        // label, the last one fills the slot and the others stay below. An address
                        // with no label never matches.
                        if (label.equalsIgnoreCase(address.getMarker_label())) {
                            slot = address;
                        }
                    }
                    if (slot == null) {
                        // With no saved address for the label, a blank address carrying only that
                        // label holds the slot.
                        slot = new BookingAddress();
                        slot.setMarker_label(label);
                    }
                    addresses.remove(slot);
                    addresses.add(0, slot);
                }
                // the last row adds an address
                BookingAddress addMore = new BookingAddress();
                // This value in the details field is the only thing that marks the extra row; it
                // has no other address data.
                addMore.setAddress_details("saved_addresses");
                addresses.add(addMore);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_loading.setVisibility(View.GONE);
                        // A fresh adapter is built on each load; its callbacks reload the list on
                        // both save and delete.
                        rv_saved_addresses.setAdapter(new SavedAddressesAdapter(addresses, SavedAddressesActivity.this, new onChangeCustomerAddress() {
                            @Override
                            public void onSave(int isAddEdit) {
                                getAddresses();
                            }

                            @Override
                            public void onDelete() {
                                getAddresses();
                            }
                        }));
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // an address added on the map (SavedAddressesAdapter's add row, or a home or work slot)
        if (requestCode == 1000) {
            getAddresses();
        }
    }
}
