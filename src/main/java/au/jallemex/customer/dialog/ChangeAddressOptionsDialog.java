/*
 * Shows a bottom sheet where the customer picks the location for the booking being built: the
 * stored current address, a saved address from the server, or another place found through map
 * search. The sheet must be created through newInstance so that setData supplies the activity,
 * isAddEdit flag and callback, and onCreateView dismisses itself when they are absent. For
 * registered accounts getCustomerAddress fetches addresses on a background thread, moves home and
 * work to the top, and hands the shared list to the adapter on the UI thread. Each choice writes
 * into the shared CustomerUtils.newBooking and reports through GeneralCallback. A separate chain,
 * resetAddressDialog to showSelectLocationDialog to openMapView, asks the server for the business
 * type to choose between map search and the business-address screen.
 */
package au.jallemex.customer.dialog;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.activity.CustomerSelectBusinessAddressActivity;
import au.jallemex.customer.activity.SavedAddressesActivity;
import au.jallemex.customer.activity.SearchAddressOnMapActivity;
import au.jallemex.customer.adapter.SavedAddressesAdapter;
import au.jallemex.customer.response.CompanyBusinessAddress;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class ChangeAddressOptionsDialog extends BottomSheetDialogFragment {
    /**
     * Root of the inflated sheet layout, kept so onCreateView can return it after wiring the
     * views.
     */
    private View view;
    /**
     * Host activity given through setData; used to inflate views, run UI work and build intents.
     */
    Activity activity;
    GeneralCallback generalCallback;
    /**
     * Passed unchanged as the "isAddEdit" extra to the map search screen.
     */
    int isAddEdit;
    /**
     * One progress bar per place type; showOrHideProgress picks the bar from the place_type
     * string.
     */
    private ProgressBar pb_other_location, pb_current_location, pb_home_location, pb_work_location;
    TextView tv_home_location, tv_work_location, tv_current_address;

    RecyclerView rv_saved_addresses;
    SavedAddressesAdapter savedAddressesAdapter;
    private ProgressBar pb_loading;
    /**
     * Single list instance shared by the fetch thread and the adapter; it is cleared and refilled
     * on each fetch, not replaced.
     */
    ArrayList<BookingAddress> bookingAddresses = new ArrayList<>();

    /**
     * Fields are set by setData rather than fragment arguments, so a fragment recreated by the
     * system has a null activity and closes itself in onCreateView.
     */
    public static BottomSheetDialogFragment newInstance(Activity activity, int isAddEdit, GeneralCallback generalCallback) {
        ChangeAddressOptionsDialog changeAddressOptionsDialog = new ChangeAddressOptionsDialog();
        changeAddressOptionsDialog.setData(activity, isAddEdit, generalCallback);
        return changeAddressOptionsDialog;
    }

    public void setData(Activity activity, int isAddEdit, GeneralCallback generalCallback) {
        this.activity = activity;
        this.isAddEdit = isAddEdit;
        this.generalCallback = generalCallback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        // A recreated instance has no activity or callback, so it dismisses without state checks
        // and returns no view.
        if (activity == null) {
            dismissAllowingStateLoss();
            return null;
        }
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // A transparent window background lets the layout's own shape show at the sheet corners.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = activity.getLayoutInflater().inflate(R.layout.customer_dialog_change_address_options, container, false);

        ViewGroup rl_other_location = view.findViewById(R.id.rl_other_location);
       pb_other_location = view.findViewById(R.id.pb_other_location);
        pb_current_location = view.findViewById(R.id.pb_current_location);
        pb_home_location = view.findViewById(R.id.pb_home_location);
        pb_work_location = view.findViewById(R.id.pb_work_location);
        tv_current_address = view.findViewById(R.id.tv_current_address);
        ViewGroup rl_current_location = view.findViewById(R.id.rl_current_location);
        rv_saved_addresses = view.findViewById(R.id.rv_saved_addresses);
        pb_loading = view.findViewById(R.id.pb_loading);

        // Read once when the view is created; the click listener below uses this captured value
        // even if the stored address changes later.
        BookingAddress curretBookingAddress = CustomerUtils.getCurrentAddress(activity);

        setCurrentLocation(curretBookingAddress);


        rl_current_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // setCurrentLocation writes the enter_location text when there is no usable
                    // address, so matching that text means there is nothing to copy and the
                    // customer must search with place type "current".
                    if (tv_current_address.getText().equals(getString(R.string.enter_location))) {
                        openSearchAddressOnMap("current");
                    } else {
                        // A null booking address is passed as an empty string; the other fields
                        // are copied as they are.
                        CustomerUtils.setNewBookingAddress(curretBookingAddress.getBooking_address() != null ? curretBookingAddress.getBooking_address() : "", curretBookingAddress.getUnit_lot_number(), curretBookingAddress.getState(),
                                curretBookingAddress.getPostcode(),
                                curretBookingAddress.getStreet_address(),
                                curretBookingAddress.getStreet_number(),
                                curretBookingAddress.getSuburb(),
                                "", curretBookingAddress.getCountry_code(),
                                curretBookingAddress.getLat(), curretBookingAddress.getLon());
                        // The booking is marked as having an address before the callback, so the
                        // caller sees the updated state when onSuccess(1) runs.
                        CustomerUtils.newBooking.setAddressSelected(true);
                        if (generalCallback != null) {
                            generalCallback.onSuccess(1);
                        }
                    }
                    // Reached on both branches; the state-loss variant avoids an exception if the
                    // host has already saved its state.
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Guests get no saved-address list and no request is made; only account logins trigger
        // getCustomerAddress.
        boolean isRegistered = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(MainApplication.getContext());
        if (!isRegistered) {
            rv_saved_addresses.setVisibility(View.GONE);

        } else {
            rv_saved_addresses.setVisibility(View.VISIBLE);
            rv_saved_addresses.setNestedScrollingEnabled(false);//this need for scrolling recycler view
            // Vertical list; nested scrolling is off so the sheet, not the list, handles
            // scrolling.
            rv_saved_addresses.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            getCustomerAddress();
        }

        rl_other_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A null place type adds no "place_type" extra, and in showOrHideProgress it
                    // selects pb_other_location.
                    openSearchAddressOnMap(null);
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return view;
    }


    /**
     * Fetches the customer's saved addresses off the main thread and rebuilds the list with home
     * first and work second.
     */
    private void getCustomerAddress() {
        // Token and customer id come from the "CUSTOMER_SETTING" preferences; when missing they
        // default to "" and -1 and the request is still sent with those values.
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);

        final String access_token = sharedPreferences.getString("access_code", "");
        final int customer_id = sharedPreferences.getInt("customer_id", -1);


        // The network call must not run on the main thread; every view change from here goes
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When offline, the list is left as it was and only the no-connection message
                    // is shown.
                    if (MainApplication.isConnected) {
                        // Clearing first keeps repeated fetches from duplicating entries in the
                        // list the adapter is bound to.
                        bookingAddresses.clear();
                        showProgress();

                        MsgTypeResponse getCustomerAddress = RequestWrapper.getCustomerAddress(access_token, customer_id, 0);

                        // A null response, null list or empty list leaves the list empty, and the
                        // steps below then add placeholders only.
                        if (getCustomerAddress != null && getCustomerAddress.getAddresses() != null && !getCustomerAddress.getAddresses().isEmpty()) {
                            bookingAddresses.addAll(getCustomerAddress.getAddresses());
                        }

                        BookingAddress homeAddress = null;
                        BookingAddress workAddress = null;

                        // Labels are compared case-insensitively; if several entries share a
                        // label, the last one found wins.
                        for (int i = 0; i < bookingAddresses.size(); i++) {
                            if (bookingAddresses.get(i).getMarker_label() != null && !bookingAddresses.get(i).getMarker_label().equalsIgnoreCase("") && bookingAddresses.get(i).getMarker_label().equalsIgnoreCase("home")) {
                                homeAddress = bookingAddresses.get(i);
                            } else if (bookingAddresses.get(i).getMarker_label() != null && !bookingAddresses.get(i).getMarker_label().equalsIgnoreCase("") && bookingAddresses.get(i).getMarker_label().equalsIgnoreCase("work")) {
                                workAddress = bookingAddresses.get(i);
                            }

                        }

                        // Work is moved to index 0 before home, so home then pushes it to index 1.
                        // Example: [A, Home, B, Work] becomes [Work, A, Home, B], then [Home,
                        // Work, A, B]. An empty list ends as two placeholder entries that have
                        // only their marker label set.
                        if (workAddress == null) {
                            BookingAddress bookingAddress = new BookingAddress();
                            bookingAddress.setMarker_label("work");
                            bookingAddresses.add(0, bookingAddress);
                        } else {
                            // The found entry is removed before it is reinserted at the front, so
                            // it is not listed twice.
                            bookingAddresses.remove(workAddress);
                            bookingAddresses.add(0, workAddress);
                        }

                        if (homeAddress == null) {
                            BookingAddress bookingAddress = new BookingAddress();
                            bookingAddress.setMarker_label("home");
                            bookingAddresses.add(0, bookingAddress);
                        } else {
                            bookingAddresses.remove(homeAddress);
                            bookingAddresses.add(0, homeAddress);
                        }

                        // setAdapter and dismissProgress both post to the same UI thread, so the
                        // list is bound before the loading bar hides.
                        setAdapter();


                        dismissProgress();
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Builds a new adapter over the shared list on the UI thread; a save in the adapter closes the
     * sheet and calls onSuccess() when its own isAddEdit argument is 0, otherwise onSuccess(1).
     */
    private void setAdapter() {
        // With no last activity the post is skipped and the list stays unbound.
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        savedAddressesAdapter = new SavedAddressesAdapter(bookingAddresses, MainApplication.sLastActivity, new SavedAddressesActivity.onChangeCustomerAddress() {
                            @Override
                            public void onSave(int isAddEdit) {
                                dismissAllowingStateLoss();
                                if (isAddEdit == 0) {
                                    if (generalCallback != null)
                                        generalCallback.onSuccess();
                                } else {
                                    if (generalCallback != null)
                                        generalCallback.onSuccess(1);
                                }
                            }

                            @Override
                            public void onDelete() {

                            }

                        });
                        rv_saved_addresses.setAdapter(savedAddressesAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the list loading bar from the fetch thread; nothing happens if there is no last
     * activity.
     */
    private void showProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    pb_loading.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Hides the list loading bar; same posting rule as showProgress.
     */
    private void dismissProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    pb_loading.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Confirmation dialog using the change_postcode message; Yes starts the business-type check
     * for the given place type and No only closes it. Touches outside do not close it.
     */
    private void resetAddressDialog(String place_type) {
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null)
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.general_confirm_dialog);
            TextView Title = (TextView) dialog.findViewById(R.id.Title);
            TextView subTitle = (TextView) dialog.findViewById(R.id.subTitle);
            TextView Yes = (TextView) dialog.findViewById(R.id.Yes);
            TextView No = (TextView) dialog.findViewById(R.id.No);
            subTitle.setText(getResources().getString(R.string.change_postcode));
            Title.setVisibility(View.VISIBLE);

            Yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   showSelectLocationDialog(place_type);
                    dialog.dismiss();
                }
            });
            No.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Guards against showing a dialog that is already on screen.
            if (!dialog.isShowing())
                dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a place type to its bar: null to other, then "current", "home" or "work" matched
     * case-insensitively. Any other string changes no bar. The change is posted through the field
     * activity, not sLastActivity.
     */
    private void showOrHideProgress(final String place_type, final boolean isShow) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProgressBar pb = null;
                    if (place_type == null) {
                        pb = pb_other_location;
                    } else if (place_type.equalsIgnoreCase("current")) {
                        pb = pb_current_location;
                    } else if (place_type.equalsIgnoreCase("home")) {
                       pb = pb_home_location;
                    } else if (place_type.equalsIgnoreCase("work")) {
                       pb = pb_work_location;
                    }

                    if (pb != null) {
                        if (isShow) {
                            pb.setVisibility(View.VISIBLE);
                        } else {
                            pb.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On a background thread, asks the server for the business type. "mobile" sets a mobile work
     * type and opens map search, and "fixed" sets a fixed work type and opens the business-address
     * screen. Any other value prompts the customer. A null response or null type is treated as
     * mobile.
     */
    private void showSelectLocationDialog(final String place_type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showOrHideProgress(place_type, true);
                    final CompanyBusinessAddress getCompanyBusinessResponse = RequestWrapper.getCompanyBusinessAddressCustomerGuest();

                    if (getCompanyBusinessResponse != null && getCompanyBusinessResponse.getBusiness_type() != null) {
                        if (getCompanyBusinessResponse.getBusiness_type().equalsIgnoreCase("mobile")) {
                            CustomerUtils.newBooking.setWork_type(NewBooking.WorkType.mobile);
                            openMapView(true, place_type);
                        } else if (getCompanyBusinessResponse.getBusiness_type().equalsIgnoreCase("fixed")) {
                            CustomerUtils.newBooking.setWork_type(NewBooking.WorkType.fixed);
                            openMapView(false, place_type);
                        } else {
                            // The prompt needs the UI thread. Confirm means fixed and cancel means
                            // mobile, and each closes both the prompt and the sheet.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    View view = View.inflate(activity, R.layout.dialog_with_never_ask_me_again_and_vertical_btns, null);

                                    final TextView tvTitle = view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_tvTitle);
                                    final TextView tvMessage = view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_tvMsg);

                                    final TextView tvConfirm = view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnYes);
                                    final TextView tvCancel = view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnNo);
                                    final TextView tvKeep = view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_keep);

                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.setView(view);
                                    alertDialog.setCancelable(true);

                                    tvTitle.setText(R.string.select_location_title);
                                    tvMessage.setText(R.string.select_location_msg_customer);
                                    tvConfirm.setText(R.string.work_location_customer);
                                    tvCancel.setText(R.string.my_location);
                                    tvKeep.setText(getString(R.string.keep_current));
                                    // The keep option is made visible and wired only when the
                                    // booking already uses a property address. It keeps the mobile
                                    // setting without opening any screen.
                                    if (CustomerUtils.newBooking.isSelectPropertyAddress()) {
                                        tvKeep.setVisibility(View.VISIBLE);
                                        tvKeep.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                CustomerUtils.newBooking.setMobileOrFixedSelected(true);
                                                CustomerUtils.newBooking.setWork_type(NewBooking.WorkType.mobile);
                                                alertDialog.dismiss();
                                                dismissAllowingStateLoss();
                                            }
                                        });
                                    }
                                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CustomerUtils.newBooking.setWork_type(NewBooking.WorkType.fixed);
                                            openMapView(false, place_type);
                                            alertDialog.dismiss();
                                            dismissAllowingStateLoss();

                                        }
                                    });
                                    tvCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CustomerUtils.newBooking.setWork_type(NewBooking.WorkType.mobile);
                                            openMapView(true, place_type);
                                            alertDialog.dismiss();
                                            dismissAllowingStateLoss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }
                    } else {
                        CustomerUtils.newBooking.setWork_type(NewBooking.WorkType.mobile);
                        openMapView(true, place_type);
                    }
                    // This runs as soon as the branch returns, so in the prompt branch the bar
                    // hides while the prompt is still waiting for a choice.
                    showOrHideProgress(place_type, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Stores isMobile in the booking's mobileOrFixedSelected flag, then opens map search for
     * mobile or the business-address screen for fixed, and closes the sheet.
     */
    private void openMapView(boolean isMobile, String place_type) {
        try {
            CustomerUtils.newBooking.setMobileOrFixedSelected(isMobile);
            if (isMobile) {
                openSearchAddressOnMap(place_type);
            } else {
                startActivity(new Intent(activity, CustomerSelectBusinessAddressActivity.class));
            }
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Started from this fragment with request code 1000; the place_type extra is added only when
     * it is non-null.
     */
    private void openSearchAddressOnMap(String place_type) {
        Intent intent = new Intent(activity, SearchAddressOnMapActivity.class);
        intent.putExtra("isAddEdit", isAddEdit);
        if (place_type != null)
            intent.putExtra("place_type", place_type);
        startActivityForResult(intent, 1000);
    }

    /**
     * A null or empty address shows the enter_location text, which the current-location click
     * listener later tests. For example, "" shows the placeholder and a click opens map search.
     */
    private void setCurrentLocation(BookingAddress currentBookingAddress) {
        if (currentBookingAddress.getBooking_address() != null && !currentBookingAddress.getBooking_address().equalsIgnoreCase("")) {
            tv_current_address.setText(currentBookingAddress.getBooking_address());
        }else{
            tv_current_address.setText(getString(R.string.enter_location));
        }
    }

    /**
     * Same rule as setCurrentLocation, applied to the home label.
     */
    private void setHomeLocation(BookingAddress bookingAddress) {
        if (bookingAddress.getBooking_address() != null && !bookingAddress.getBooking_address().equalsIgnoreCase("")) {
            tv_home_location.setText(bookingAddress.getBooking_address());
        }else{
            tv_home_location.setText(getString(R.string.enter_location));
        }
    }

    /**
     * Same rule as setCurrentLocation, applied to the work label.
     */
    private void setWorkLocation(BookingAddress bookingAddress) {
        if (bookingAddress.getBooking_address() != null && !bookingAddress.getBooking_address().equalsIgnoreCase("")) {
            tv_work_location.setText(bookingAddress.getBooking_address());
        }else{
            tv_work_location.setText(getString(R.string.enter_location));
        }
    }
}
