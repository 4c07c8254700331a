/*
 * Turns a list of BookingAddress items into item_saved_addresses rows, picking each row's layout,
 * icon, label and click action from the host activity's type, the item's address details and its
 * marker label. A tap ends in one of three places. It can start SearchAddressOnMapActivity for
 * result with request code 1000. It can show CustomerMissingAddressForNewBookingDialog on
 * MainApplication.sLastActivity's fragment manager. Or it can copy the address into
 * CustomerUtils.newBooking. Saves and deletes are reported to the host through
 * onChangeCustomerAddress, which may be null. A save is reported with 1, or with 0 when the
 * picking mode only opened the map.
 */
package au.jallemex.customer.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.interfaces.OnSaveMissingAddress;
import au.jallemex.customer.activity.SavedAddressesActivity;
import au.jallemex.customer.activity.SearchAddressOnMapActivity;
import au.jallemex.customer.dialog.CustomerMissingAddressForNewBookingDialog;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;

/**
 * Shows saved addresses in two modes: inside SavedAddressesActivity each row opens an edit dialog
 * (an empty home or work slot the map), and in any other activity each row picks that address for
 * the new booking.
 */
public class SavedAddressesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed in, so the rows reflect this same list; each position is one row, the "add
     * more address" row included.
     */
    ArrayList<BookingAddress> bookingAddresses;
    /**
     * Its runtime type decides the row mode in onBindViewHolder; it also starts the map screen and
     * supplies strings.
     */
    AppCompatActivity activity;
    /**
     * May be null; every call on it is checked first.
     */
    SavedAddressesActivity.onChangeCustomerAddress onChangeCustomerAddress;

    public SavedAddressesAdapter(ArrayList<BookingAddress> bookingAddresses, AppCompatActivity activity, SavedAddressesActivity.onChangeCustomerAddress onChangeCustomerAddress) {
        this.bookingAddresses = bookingAddresses;
        this.activity = activity;
        this.onChangeCustomerAddress = onChangeCustomerAddress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_addresses, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder makes only ItemViewHolder, whatever the view type, so this cast holds
        // for every row.
        ItemViewHolder itemHolder = ((ItemViewHolder) holder);
        BookingAddress bookingAddress = bookingAddresses.get(position);
        if (activity instanceof SavedAddressesActivity) {
            itemHolder.iv_arrow.setVisibility(View.VISIBLE);
            itemHolder.iv_address_icon.setImageResource(R.drawable.ic_location_on_gray_666_24dp);
            // an item whose details are "saved_addresses" is the "add more address" row
            if (bookingAddress.getAddress_details() != null && bookingAddress.getAddress_details().equalsIgnoreCase("saved_addresses")) {
                // Both sections are set on each branch because holders are recycled, so a holder
                // that last showed the other kind of row must be switched back.
                itemHolder.rl_address.setVisibility(View.GONE);
                itemHolder.rl_add_more_address.setVisibility(View.VISIBLE);
                itemHolder.rl_add_more_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Add mode (isAddEdit 0) with place type "add_saved_addresses"; the result
                        // goes to the activity's onActivityResult under request code 1000, not to
                        // this adapter.
                        Intent intent = new Intent(activity, SearchAddressOnMapActivity.class);
                        intent.putExtra("isAddEdit", 0);
                        intent.putExtra("place_type", "add_saved_addresses");
                        activity.startActivityForResult(intent, 1000);
                    }
                });
            } else {
                itemHolder.rl_add_more_address.setVisibility(View.GONE);
                itemHolder.rl_address.setVisibility(View.VISIBLE);
                // The formatted address is the default main line; for home and work it is replaced
                // just below.
                itemHolder.tv_address.setText(CustomerUtils.getAddressBar(bookingAddress));
                // a home or work slot shows its label over its address, or over "enter location"
                // while it has none, and then opens the map with its place type
                final boolean isSlot = "home".equalsIgnoreCase(bookingAddress.getMarker_label()) || "work".equalsIgnoreCase(bookingAddress.getMarker_label());
                // Both flags are final and captured by the click listener, so the click action is
                // fixed at bind time. Example: a marker label of "Home" with an empty address bar
                // gives isSlot true and isEmptySlot true. The hint then reads enter_location, the
                // main line reads R.string.home, and a tap opens the map with place_type "Home".
                final boolean isEmptySlot = isSlot && CustomerUtils.getAddressBar(bookingAddress).isEmpty();
                // A row that is not a slot gets an empty hint, so a recycled holder keeps no text
                // from an earlier slot.
                itemHolder.tv_hint_address.setText(isEmptySlot ? activity.getText(R.string.enter_location) : isSlot ? CustomerUtils.getAddressBar(bookingAddress) : "");
                if (isSlot) {
                    // isSlot covers only "home" and "work", so anything that is not home here is
                    // work.
                    itemHolder.tv_address.setText(activity.getText("home".equalsIgnoreCase(bookingAddress.getMarker_label()) ? R.string.home : R.string.work));
                }
                itemHolder.rl_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty slot never opens the edit dialog; the map is opened instead and
                        // the tap ends there.
                        if (isEmptySlot) {
                            Intent intent = new Intent(activity, SearchAddressOnMapActivity.class);
                            intent.putExtra("isAddEdit", 0);
                            intent.putExtra("place_type", bookingAddress.getMarker_label());
                            activity.startActivityForResult(intent, 1000);
                            return;
                        }
                        try {
                            // The dialog is built for the row's address in "edit_saved_addresses"
                            // mode. Its save and delete are passed on to onChangeCustomerAddress,
                            // with save always reported as 1; the values handed to onSave are not
                            // used here.
                            DialogFragment customerAddressMissingDialog = CustomerMissingAddressForNewBookingDialog.getInstance(bookingAddress, 0.0, 0.0, new OnSaveMissingAddress() {
                                @Override
                                public void onSave(String unit_lot_number, String postCode, BookingAddress bookingAddress) {
                                    if (onChangeCustomerAddress != null) {
                                        onChangeCustomerAddress.onSave(1);
                                    }
                                }

                                @Override
                                public void onDelete() {
                                    if (onChangeCustomerAddress != null) {
                                        onChangeCustomerAddress.onDelete();
                                    }
                                }
                            }, 0, null, 0, 0, 0, "edit_saved_addresses");


                            // The dialog goes on the last tracked activity rather than on
                            // this.activity, and nothing is shown when that activity is null or
                            // finishing.
                            if (MainApplication.sLastActivity != null && !MainApplication.sLastActivity.isFinishing()) {
                                FragmentManager fm = MainApplication.sLastActivity.getSupportFragmentManager();
                                Fragment oldFragmentDialog = fm.findFragmentByTag("CustomerMissingAddressForNewBookingDialog");
                                // A dialog already added under this tag is still open, for example
                                // after a quick double tap, so no second one is stacked.
                                if (oldFragmentDialog != null && oldFragmentDialog.isAdded()) {
                                    return;
                                }
                                if (oldFragmentDialog == null && !customerAddressMissingDialog.isAdded() && !customerAddressMissingDialog.isVisible()) {
                                    // Flushes queued fragment transactions so that show works on
                                    // the fragment manager's current state.
                                    fm.executePendingTransactions();
                                    customerAddressMissingDialog.show(fm, "CustomerMissingAddressForNewBookingDialog");
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while building or showing the dialog is only logged, and
                            // the tap then has no visible effect.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // All three visibilities are reset here because the holder may come from a row bound
            // differently.
            itemHolder.rl_address.setVisibility(View.VISIBLE);
            itemHolder.rl_add_more_address.setVisibility(View.GONE);
            itemHolder.iv_arrow.setVisibility(View.GONE);

            String addressBar = CustomerUtils.getAddressBar(bookingAddress);
            // This hint text is what the click listener below compares against to choose between
            // opening the map and selecting the address.
            if (addressBar.equalsIgnoreCase("")) {
                itemHolder.tv_hint_address.setText(activity.getText(R.string.enter_location));
            }
            // Home and work rows show their label as the main line and the address, or
            // enter_location, as the hint.
            if (bookingAddress.getMarker_label() != null && !bookingAddress.getMarker_label().equalsIgnoreCase("") && bookingAddress.getMarker_label().equalsIgnoreCase("home")) {
                itemHolder.iv_address_icon.setImageResource(R.drawable.ic_baseline_home_24);
                itemHolder.tv_address.setText(activity.getText(R.string.home));
                itemHolder.tv_hint_address.setVisibility(View.VISIBLE);
                if (!addressBar.equalsIgnoreCase("")) {
                    itemHolder.tv_hint_address.setText(addressBar);
                }
            } else if (bookingAddress.getMarker_label() != null && !bookingAddress.getMarker_label().equalsIgnoreCase("") && bookingAddress.getMarker_label().equalsIgnoreCase("work")) {
                itemHolder.iv_address_icon.setImageResource(R.drawable.ic_work_24_gray_666);
                itemHolder.tv_address.setText(activity.getText(R.string.work));
                itemHolder.tv_hint_address.setVisibility(View.VISIBLE);
                if (!addressBar.equalsIgnoreCase("")) {
                    itemHolder.tv_hint_address.setText(addressBar);
                }
            } else {
                // For any other label the hint is hidden, so the click check below can never match
                // and a tap always selects the address, even an empty one.
                itemHolder.iv_address_icon.setImageResource(R.drawable.ic_location_on_gray_666_24dp);
                itemHolder.tv_hint_address.setText("");
                itemHolder.tv_hint_address.setVisibility(View.GONE);
                itemHolder.tv_address.setText(addressBar);
            }

            itemHolder.rl_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice is made from what the hint shows at click time. For example, a
                    // "work" row with an empty address bar has a visible enter_location hint, so
                    // the tap opens the map with place_type "work".
                    if (itemHolder.tv_hint_address.getVisibility() == View.VISIBLE && itemHolder.tv_hint_address.getText().toString().equalsIgnoreCase(MainApplication.getContext().getString(R.string.enter_location))) {
                        Intent intent = new Intent(activity, SearchAddressOnMapActivity.class);
                        intent.putExtra("isAddEdit", 0);
                        if (bookingAddress.getMarker_label() != null) {
                            intent.putExtra("place_type", bookingAddress.getMarker_label());
                        }
                        activity.startActivityForResult(intent, 1000);

                        if (onChangeCustomerAddress != null) {
                            // Sent straight after starting the map, before any result has come
                            // back.
                            onChangeCustomerAddress.onSave(0);
                        }
                    } else {
                        // A null booking_address is passed as ""; the other fields are passed to
                        // the new booking as they are.
                        CustomerUtils.setNewBookingAddress(
                                bookingAddress.getBooking_address() != null ? bookingAddress.getBooking_address() : "",
                                bookingAddress.getUnit_lot_number(),
                                bookingAddress.getState(),
                                bookingAddress.getPostcode(),
                                bookingAddress.getStreet_address(),
                                bookingAddress.getStreet_number(),
                                bookingAddress.getSuburb(),
                                "",
                                bookingAddress.getCountry_code(),
                                bookingAddress.getLat(),
                                bookingAddress.getLon());
                        // The address is marked as selected before the host is told, with 1, that
                        // it changed.
                        CustomerUtils.newBooking.setAddressSelected(true);
                        if (onChangeCustomerAddress != null) {
                            onChangeCustomerAddress.onSave(1);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return bookingAddresses.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, for reuse on every bind.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup rl_address;
        private ViewGroup rl_add_more_address;
        private TextView tv_address;
        private ImageView iv_arrow;
        private ImageView iv_address_icon;
        private TextView tv_hint_address;

        private ItemViewHolder(View itemView) {
            super(itemView);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            rl_add_more_address = (ViewGroup) itemView.findViewById(R.id.rl_add_more_address);
            rl_address = (ViewGroup) itemView.findViewById(R.id.rl_address);
            iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            iv_address_icon = (ImageView) itemView.findViewById(R.id.iv_address_icon);
            tv_hint_address = (TextView) itemView.findViewById(R.id.tv_hint_address);
        }
    }
}
