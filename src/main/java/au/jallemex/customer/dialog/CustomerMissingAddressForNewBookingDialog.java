/*
 * Fills the form from the given BookingAddress or, without one, from the address geocoded at lat
 * and lng, and loads the states of country_code into the spinner on a background thread. save()
 * rebuilds the address from the fields into bookingAddress or a new object and requires a state;
 * for the four saved-address types it goes to the server first, and for the others it is handed
 * back at once. Successful saves and deletes reach the caller through onSaveMissingAddress after
 * the dialog dismisses itself. Callbacks and spinner updates are posted to the main thread only
 * while the fragment has an activity.
 */
package au.jallemex.customer.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.interfaces.OnSaveMissingAddress;
import au.jallemex.customer.activity.SearchAddressOnMapActivity;
import au.jallemex.customer.response.CustomerStatesResponse;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;

/**
 * Completes an address that has no state, or edits a saved one: unit, street, suburb, postcode and
 * the state picked from the country's states. By place_type the completed address is saved as
 * one of the customer's addresses (home, work, add_saved_addresses, edit_saved_addresses, which
 * can also be deleted), becomes a property's address field (address_property, whose point can be
 * picked on the map) or the new booking's address (the booking pages and others).
 */
public class CustomerMissingAddressForNewBookingDialog extends DialogFragment {
    /**
     * Request code of the map pick; onActivityResult accepts a result only with this code and
     * SearchAddressOnMapActivity.RESULT_CODE_MAP_ACTIVITY.
     */
    private static final int REQUEST_PICK_ON_MAP = 555;

    /**
     * When set, address() writes the fields into this same object, so the caller's instance
     * changes on each save press, even one refused for a missing state.
     */
    BookingAddress bookingAddress;
    /**
     * A point of 0,0 counts as none: setAddress then skips geocoding.
     */
    protected double lat, lng;
    protected OnSaveMissingAddress onSaveMissingAddress;
    protected String place_type;

    EditText ed_unit_no, ed_street_number, ed_street_name, ed_suburb, ed_post_code;
    Spinner spr_states;
    TextView tv_state_error, tv_save, tv_delete;
    ProgressBar pb_save;
    /**
     * Decides which country's states are loaded; it is replaced by the edited address's code or
     * the geocoded one. country_name is only filled by geocoding, so an edited address reaches
     * useForBooking with "".
     */
    String country_code = Constants.COUNTRY_NAME_CODE;
    String country_name = "";

    /**
     * isAddEdit, the booking and its three numbers name a booking whose own address is edited;
     * the callers here complete a new address and pass none.
     */
    public static DialogFragment getInstance(BookingAddress bookingAddress, double lat, double lng, OnSaveMissingAddress onSaveMissingAddress,
                                             int isAddEdit, Booking booking, int bookingId, int visitId, int position, String place_type) {
        // Arguments go straight into fields rather than a Bundle, so they live only on this
        // instance.
        CustomerMissingAddressForNewBookingDialog dialog = new CustomerMissingAddressForNewBookingDialog();
        dialog.bookingAddress = bookingAddress;
        dialog.lat = lat;
        dialog.lng = lng;
        dialog.onSaveMissingAddress = onSaveMissingAddress;
        dialog.place_type = place_type;
        return dialog;
    }

    /**
     * Case-insensitive; these four types need the server save in save(), and a null type is none
     * of them.
     */
    boolean isSavedAddress() {
        return place_type != null && (place_type.equalsIgnoreCase("home") || place_type.equalsIgnoreCase("work")
                || place_type.equalsIgnoreCase("add_saved_addresses") || place_type.equalsIgnoreCase("edit_saved_addresses"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_dialog_missing_address, container, false);
        ed_unit_no = view.findViewById(R.id.ed_unit_no);
        ed_street_number = view.findViewById(R.id.ed_street_number);
        ed_street_name = view.findViewById(R.id.ed_street_name);
        ed_suburb = view.findViewById(R.id.ed_suburb);
        ed_post_code = view.findViewById(R.id.ed_post_code);
        spr_states = view.findViewById(R.id.spr_states);
        tv_state_error = view.findViewById(R.id.tv_state_error);
        tv_save = view.findViewById(R.id.tv_save);
        tv_delete = view.findViewById(R.id.tv_delete);
        pb_save = view.findViewById(R.id.pb_save);
        TextView tv_pick_by_map = view.findViewById(R.id.tv_pick_by_map);

        // Delete is offered only when editing a saved address, and the map pick only for a
        // property's address.
        tv_delete.setVisibility(place_type != null && place_type.equalsIgnoreCase("edit_saved_addresses") ? View.VISIBLE : View.GONE);
        tv_pick_by_map.setVisibility(place_type != null && place_type.equalsIgnoreCase("address_property") ? View.VISIBLE : View.GONE);
        if (bookingAddress != null) {
            showAddress(bookingAddress.getUnit_lot_number(), bookingAddress.getStreet_number(), bookingAddress.getStreet_address(),
                    bookingAddress.getSuburb(), bookingAddress.getPostcode());
            // A null or empty code keeps the default.
            if (bookingAddress.getCountry_code() != null && !bookingAddress.getCountry_code().isEmpty()) {
                country_code = bookingAddress.getCountry_code();
            }
            // The stored point wins unless it is 0,0: a stored 0,0 with -33.8,151.2 passed in
            // keeps -33.8,151.2.
            if (bookingAddress.getLat() != 0 || bookingAddress.getLon() != 0) {
                lat = bookingAddress.getLat();
                lng = bookingAddress.getLon();
            }
            // In this branch the fields come from the address itself; nothing is geocoded, and its
            // state is preselected once the list arrives.
            setStates(bookingAddress.getState());
        } else {
            setAddress(lat, lng);
        }

        tv_pick_by_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchAddressOnMapActivity.class);
                intent.putExtra("latitude", lat);
                intent.putExtra("longitude", lng);
                // Needs both coordinates nonzero, while setAddress needs only one: with lat -33.8
                // and lng 0 the point is geocoded but isFromSearch is false.
                intent.putExtra("isFromSearch", lat != 0 && lng != 0);
                intent.putExtra("place_type", place_type);
                startActivityForResult(intent, REQUEST_PICK_ON_MAP);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the dialog close even after its activity has saved its
                // state.
                dismissAllowingStateLoss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        return view;
    }

    private void showAddress(String unit, String number, String street, String suburb, String postcode) {
        ed_unit_no.setText(unit);
        ed_street_number.setText(number);
        ed_street_name.setText(street);
        ed_suburb.setText(suburb);
        ed_post_code.setText(postcode);
    }

    /** Fills the fields from the address found at the point, when there is one. */
    private void setAddress(double latitude, double longitude) {
        // Stays "" without a point or a geocoded address, so the spinner falls back to its hint.
        String state = "";
        if (latitude != 0 || longitude != 0) {
            // Runs on the calling thread, which from onCreateView and onActivityResult is the main
            // thread.
            Address address = Utils.getAddress(MainApplication.getContext(), latitude, longitude);
            if (address != null) {
                // The unit is cleared; street number, street name, suburb and postcode come from
                // the Address's subThoroughfare, thoroughfare, locality and postal code, any of
                // which may be null.
                showAddress("", address.getSubThoroughfare(), address.getThoroughfare(), address.getLocality(), address.getPostalCode());
                state = address.getAdminArea();
                if (address.getCountryCode() != null) {
                    country_code = address.getCountryCode();
                }
                if (address.getCountryName() != null) {
                    country_name = address.getCountryName();
                }
            }
        }
        setStates(state);
    }

    /**
     * Loads the country's states into the spinner and selects the given one; without it the
     * spinner shows a "State" hint, a last row past the count, which means none chosen.
     */
    private void setStates(final String state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks with the country code and an empty second argument; a null answer or null
                // list leaves the list empty, so the spinner holds only the hint.
                CustomerStatesResponse response = RequestWrapper.getCountryStates(country_code, "");
                final ArrayList<String> states = response != null && response.getStates() != null ? response.getStates() : new ArrayList<String>();
                // A detached fragment drops the result; the second check covers a fragment that
                // detaches before the posted runnable runs.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null) {
                                return;
                            }
                            // Looked up before the hint is appended, by exact match: with states
                            // NSW, VIC and state "VIC" the index is 1; with "Victoria" or "" it is
                            // -1, and the hint at position 2 is selected.
                            int index = states.indexOf(state);
                            states.add(getString(R.string.profile_state));
                            spr_states.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spr_item, R.id.tv_item, states) {
                                @Override
                                public int getCount() {
                                    // Hiding the last row keeps the hint out of the dropdown while
                                    // setSelection can still show it: three rows give a count of
                                    // 2.
                                    return super.getCount() - 1;
                                }
                            });
                            spr_states.setSelection(index >= 0 ? index : states.size() - 1);
                        }
                    });
                }
            }
        }).start();
    }

    private BookingAddress address() {
        BookingAddress address = bookingAddress != null ? bookingAddress : new BookingAddress();
        address.setUnit_lot_number(ed_unit_no.getText().toString());
        address.setStreet_number(ed_street_number.getText().toString());
        address.setStreet_address(ed_street_name.getText().toString());
        address.setSuburb(ed_suburb.getText().toString());
        address.setPostcode(ed_post_code.getText().toString());
        int state = spr_states.getSelectedItemPosition();
        // The hint sits at position getCount(), so it, like -1 for no selection, gives an empty
        // state: with NSW, VIC, State the count is 2 and position 2 yields "".
        address.setState(state >= 0 && state < spr_states.getCount() ? spr_states.getSelectedItem().toString() : "");
        address.setCountry_code(country_code);
        address.setLat(lat);
        address.setLon(lng);
        // The one-line address text is rebuilt from the parts on every save, replacing any earlier
        // text.
        address.setBooking_address(CustomerUtils.getAddressBar(address));
        return address;
    }

    private void save() {
        final BookingAddress address = address();
        // A state is required for every place type; without one nothing is sent or handed back.
        if (address.getState().isEmpty()) {
            tv_state_error.setText(getString(R.string.required));
            tv_state_error.setVisibility(View.VISIBLE);
            return;
        }
        tv_state_error.setVisibility(View.GONE);
        if (!isSavedAddress()) {
            // A property's address goes only to the callback; every other non-saved type also
            // becomes the new booking's address.
            if (place_type == null || !place_type.equalsIgnoreCase("address_property")) {
                useForBooking(address);
            }
            saved(address);
            return;
        }
        // Only the server save needs a connection; the booking and property paths above work
        // offline.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String access_token = prefs.getString("access_code", "");
        // Read from CUSTOMER_SETTING, defaulting to "" and 0 when absent.
        final int customer_id = prefs.getInt("customer_id", 0);
        // The address's own marker label wins; otherwise the place type, such as "home", becomes
        // the label.
        final String label = address.getMarker_label() != null && !address.getMarker_label().isEmpty() ? address.getMarker_label() : place_type;
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the address's customer_address_id, its parts, its one-line text and the
                // point as strings.
                final MsgTypeResponse response = RequestWrapper.saveCustomerAddress(access_token, customer_id, address.getCustomer_address_id(), label,
                        address.getBooking_address(), address.getUnit_lot_number(), address.getPostcode(), address.getState(), address.getStreet_address(),
                        address.getStreet_number(), address.getSuburb(), String.valueOf(lat), String.valueOf(lng));
                // The progress ring ends before the answer is judged, so it ends on every outcome.
                MsgWrapper.dismissRingProgress(pb_save, tv_save);
                if (response == null) {
                    MsgWrapper.MsgServerErrors();
                } else if (response.getType() == Utils.MessageType.success) {
                    // A zero id in the answer keeps the address's current id.
                    if (response.getCustomer_address_id() != 0) {
                        address.setCustomer_address_id(response.getCustomer_address_id());
                    }
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            saved(address);
                        }
                    });
                } else {
                    // On refusal the dialog stays open and shows the server's message.
                    MsgWrapper.showSnackBar(tv_save, response.getMsg());
                }
            }
        }).start();
    }

    /** The completed address becomes the address of the booking being made. */
    protected void useForBooking(BookingAddress address) {
        // country_name is "" unless the point was geocoded.
        CustomerUtils.setNewBookingAddress(address.getBooking_address(), address.getUnit_lot_number(), address.getState(), address.getPostcode(),
                address.getStreet_address(), address.getStreet_number(), address.getSuburb(), country_name, country_code, lat, lng);
        // Marks the shared new booking as having its address chosen.
        CustomerUtils.newBooking.setAddressSelected(true);
    }

    private void saved(BookingAddress address) {
        // Dismisses before the callback, so the caller acts on a dialog that is already closing.
        dismissAllowingStateLoss();
        if (onSaveMissingAddress != null) {
            onSaveMissingAddress.onSave(address.getState(), address.getPostcode(), address);
        }
    }

    private void delete() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String access_token = prefs.getString("access_code", "");
        final int customer_id = prefs.getInt("customer_id", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes by the id of the address the dialog opened with, not by the edited
                // fields.
                final MsgTypeResponse response = RequestWrapper.deleteCustomerAddress(access_token, customer_id, bookingAddress.getCustomer_address_id());
                if (response == null) {
                    MsgWrapper.MsgServerErrors();
                } else if (response.getType() == Utils.MessageType.success) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                            if (onSaveMissingAddress != null) {
                                onSaveMissingAddress.onDelete();
                            }
                        }
                    });
                } else {
                    // A refused delete leaves the dialog open with the server's message.
                    MsgWrapper.showSnackBar(tv_delete, response.getMsg());
                }
            }
        }).start();
    }

    private void runOnUi(Runnable runnable) {
        // Without an activity the runnable is dropped, and the callback with it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /** The point picked on the map (result 55) fills the address. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, other results and missing data are ignored; missing extras read as
        // 0.
        if (requestCode == REQUEST_PICK_ON_MAP && resultCode == SearchAddressOnMapActivity.RESULT_CODE_MAP_ACTIVITY && data != null) {
            lat = data.getDoubleExtra("latitude", 0);
            lng = data.getDoubleExtra("longitude", 0);
            // The new point is geocoded, overwriting the typed fields, and the states are reloaded
            // for the country found there.
            setAddress(lat, lng);
        }
    }
}
