/*
 * Shows a bottom sheet of call rows for one booking: an office row, which is left out in chat
 * mode, followed by one row for each technician on the booking. getInstance passes the booking,
 * chat flag and booking ID to setBookingService, which also loads company details and call
 * settings from the CUSTOMER_SETTING preferences. When the booking is present, onCreateView builds
 * the rows straight away; when it is absent, such as after the system re-creates the fragment,
 * getBookingDetailsThenCall fetches the booking on a background thread and builds the rows on the
 * UI thread. Each row's click either opens ClientActivity for an in-app call or opens the phone
 * dialer, depending on the use_twilio_account setting.
 */
package au.jallemex.customer.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.ServiceTechnicians;
import au.jallemex.app.twilio.ClientActivity;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.utils.CheckAndRequestPermission;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class DialogCallContractor extends BottomSheetDialogFragment {
    /**
     * Starts as an empty string, so it is still non-null if reading the settings throws before the
     * logo is assigned.
     */
    String company_logo = "";
    String company_name, company_mobile1;
    String accessToken;
    String brand_app;
    /**
     * Assigned each time a row is built and read later by the click handlers; when it is null, a
     * click on the dialer path does nothing.
     */
    TelephonyManager tm;
    /**
     * Derived from the booking's services; it stays null until a booking is known, either from
     * setBookingService or from the fetch.
     */
    ArrayList<ServiceTechnicians> serviceTechnicians;
    TextView tvTitle;
    ProgressBar pbLoadingBooking;
    LinearLayout item;
    /**
     * Used as the ID for the details request and as the item_id extra of technician calls.
     */
    int bookingID;
    Booking booking;
    boolean is_use_twilio_account;
    private boolean show_contractor_name;
    private String workers_name_singular;

    /**
     * When true, the office row is not added, so only technicians can be called.
     */
    boolean isChat;

    public DialogCallContractor() {
        // Empty constructor required for dialog fragment.
    }

    /**
     * Setup goes through setBookingService. isChat and bookingID are also kept as fragment
     * arguments, so if the system re-creates this fragment the booking is fetched by ID.
     */
    public static DialogCallContractor getInstance(Booking booking, boolean isChat, int bookingID) {
        DialogCallContractor dialogCallContractor = new DialogCallContractor();
        dialogCallContractor.setBookingService(booking, isChat, bookingID);
        Bundle args = new Bundle();
        args.putBoolean("isChat", isChat);
        args.putInt("bookingID", bookingID);
        dialogCallContractor.setArguments(args);
        return dialogCallContractor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are not restored when the fragment is re-created, so a null booking means setup
        // is rebuilt from the arguments and the booking is later fetched by ID.
        if (booking == null && getArguments() != null) {
            setBookingService(null, getArguments().getBoolean("isChat"), getArguments().getInt("bookingID"));
        }
    }

    /**
     * Stores the inputs and reloads every setting on each call, so calling it again with the same
     * values is harmless; workers_name_singular defaults to "Fieldworker" and the boolean settings
     * default to false.
     */
    public void setBookingService(Booking booking, boolean isChat, int bookingID) {
        this.booking = booking;
        this.bookingID = bookingID;
        this.isChat = isChat;
        // On an exception the remaining settings keep their earlier values, which is null for most
        // of them.
        try {
            SharedPreferences shared = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            accessToken = (shared.getString("access_code", ""));
            company_name = (shared.getString("company_name", ""));
            company_mobile1 = (shared.getString("mobile1updated", ""));
            is_use_twilio_account = shared.getBoolean("use_twilio_account", false);
            company_logo = shared.getString("company_LOGO", "");
            show_contractor_name = shared.getBoolean("show_contractor_name", false);
            workers_name_singular = shared.getString("workers_name_singular", "Fieldworker");
            // Sent as the brand parameter of the booking details request.
            brand_app = MainApplication.getContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (booking != null) {
            // The booking's services are copied into a new list before the technicians are derived
            // from them.
            serviceTechnicians = TodayBookingDetailsActivity.getServiceTechnicians(new ArrayList<>(booking.getBookingService()));

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // Keeps the soft keyboard hidden when the sheet opens.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflates with the inflater of MainApplication.sLastActivity, which must be an Activity
        // or the cast throws.
        final View v = ((Activity) MainApplication.sLastActivity).getLayoutInflater().inflate(R.layout.customer_dialog_call, container, false);
        item = (LinearLayout) v.findViewById(R.id.rootLinear);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        pbLoadingBooking = (ProgressBar) v.findViewById(R.id.pb_loading_booking);

        // Clears the container so the rows are built only from the steps below.
        item.removeAllViews();

        // With a booking already known, the progress bar is hidden and the rows are built at once.
        if (booking != null) {
            tvTitle.setVisibility(View.VISIBLE);
            pbLoadingBooking.setVisibility(View.GONE);
            item.setVisibility(View.VISIBLE);

            if (!isChat) {
                setCallCompany(item);
            }
            // Positions start at 1, so with names hidden the second technician is labelled with
            // the call text, the singular worker name and 2, for example "Fieldworker 2".
            int count = 0;
            for (ServiceTechnicians serviceTechnicians : serviceTechnicians) {
                count += 1;
                setCallContractor(item, serviceTechnicians, count);
            }

        } else {
            // Without a booking, the rows are built only after the fetch succeeds.
            getBookingDetailsThenCall();
        }

        return v;
    }

    /**
     * Adds one technician row to item; its click handler keeps references to that technician and
     * to bookingID.
     */
    private void setCallContractor(final LinearLayout item, final ServiceTechnicians serviceTechnicians, int position) {
        final View serviceView = ((Activity) MainApplication.sLastActivity).getLayoutInflater().inflate(R.layout.customer_contact_contractor_item, (ViewGroup) ((Activity) MainApplication.sLastActivity).findViewById(R.id.ll_customer_contact_contractor_item));

        try {
            TextView tvContractorName = serviceView.findViewById(R.id.tvContractorName);
            // tm is set here, on a technician row, and also on the office row.
            tm = (TelephonyManager) MainApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

            // show_contractor_name selects between the technician's first name and the generic
            // worker name plus the row position.
            tvContractorName.setText(show_contractor_name ? ((Activity) MainApplication.sLastActivity).getString(R.string.call) + " " + serviceTechnicians.getFirst_name() : ((Activity) MainApplication.sLastActivity).getString(R.string.call) + " " + workers_name_singular + " " + position);


            serviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decision order: when the in-app call setting is on and the device is
                    // connected, an in-app call starts; when the setting is on but the device is
                    // offline, the company call dialog is shown; when the setting is off, the
                    // phone dialer is used.
                    if (is_use_twilio_account) {
                        if (MainApplication.isConnected) {
                            int sdkVersion = Build.VERSION.SDK_INT;
                            if (sdkVersion >= Build.VERSION_CODES.M) {
                                String[] mPermission = {Manifest.permission.RECORD_AUDIO};
                                // Without microphone permission the call is not started; the
                                // request result arrives in onRequestPermissionsResult, and the
                                // user must tap the row again after granting.
                                if (!CheckAndRequestPermission.hasPermissions(getActivity(), mPermission)) {
                                    CheckAndRequestPermission.requestCallAndMicPermissionFromDialog(DialogCallContractor.this);
                                } else {
                                    Intent intent = new Intent(MainApplication.sLastActivity, ClientActivity.class);
                                    // call_place is 2 for technician rows and 3 for the office
                                    // row; the technician's mobile, contractor ID, name and avatar
                                    // go along with the booking ID.
                                    intent.putExtra("call_place", 2);
                                    intent.putExtra("phoneNumber", serviceTechnicians.getMobile());
                                    intent.putExtra("contractor_id", serviceTechnicians.getContractor_id());
                                    intent.putExtra("customer_Name", serviceTechnicians.getFirst_name());
                                    intent.putExtra("customer_avatar", serviceTechnicians.getAvatar());
                                    intent.putExtra("item_id", bookingID);
                                    intent.putExtra("item_type", "booking");
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(MainApplication.sLastActivity, ClientActivity.class);
                                intent.putExtra("call_place", 2);
                                intent.putExtra("phoneNumber", serviceTechnicians.getMobile());
                                intent.putExtra("contractor_id", serviceTechnicians.getContractor_id());
                                intent.putExtra("customer_Name", serviceTechnicians.getFirst_name());
                                intent.putExtra("customer_avatar", serviceTechnicians.getAvatar());
                                intent.putExtra("item_id", bookingID);
                                intent.putExtra("item_type", "booking");
                                startActivity(intent);
                            }
                        } else {
                            MsgWrapper.showCallToCompanyFromCustomerDialog(getContext());
                        }

                    } else {
                        if (tm != null) {
                            // PHONE_TYPE_NONE means the device has no phone radio, so a
                            // not-supported message is shown instead of the dialer.
                            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                MsgWrapper.MsgDeviceNotSupportCall();
                            } else {
                                // ACTION_DIAL only opens the dialer with the number filled in and
                                // does not place the call, so it needs no call permission.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceTechnicians.getMobile()));
                                v.getContext().startActivity(intent);
                            }
                        }
                    }



                }
            });

        } catch (Exception e) {
            // Errors are logged and sent to Crashlytics, and the row is still added below even if
            // its setup failed.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        item.addView(serviceView);
    }

    /**
     * Builds the office row from the company name, logo and mobile1updated number read in
     * setBookingService; the click handler follows the same decision order as the technician rows.
     */
    private void setCallCompany(final LinearLayout item) {
        final View serviceView = ((Activity) MainApplication.sLastActivity).getLayoutInflater().inflate(R.layout.customer_contact_contractor_item, (ViewGroup) ((Activity) MainApplication.sLastActivity).findViewById(R.id.ll_customer_contact_contractor_item));

        try {
            TextView tvContractorName = serviceView.findViewById(R.id.tvContractorName);
            tm = (TelephonyManager) MainApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

            tvContractorName.setText(((Activity) MainApplication.sLastActivity).getString(R.string.call) + " " + company_name);


            serviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (is_use_twilio_account) {
                        if (MainApplication.isConnected) {
                            int sdkVersion = Build.VERSION.SDK_INT;
                            if (sdkVersion >= Build.VERSION_CODES.M) {
                                String[] mPermission = {Manifest.permission.RECORD_AUDIO};
                                if (!CheckAndRequestPermission.hasPermissions(getActivity(), mPermission)) {
                                    CheckAndRequestPermission.requestCallAndMicPermissionFromDialog(DialogCallContractor.this);
                                } else {
                                    Intent intent = new Intent(MainApplication.sLastActivity, ClientActivity.class);
                                    intent.putExtra("call_place", 3);
                                    intent.putExtra("customer_Name", company_name);
                                    intent.putExtra("customer_avatar", company_logo);
                                    intent.putExtra("phoneNumber", company_mobile1);
                                    // The office call is not tied to a booking, so item_id is 0
                                    // and item_type is "office".
                                    intent.putExtra("item_id", 0);
                                    intent.putExtra("item_type", "office");
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(MainApplication.sLastActivity, ClientActivity.class);
                                intent.putExtra("call_place", 3);
                                intent.putExtra("customer_Name", company_name);
                                intent.putExtra("customer_avatar", company_logo);
                                intent.putExtra("phoneNumber", company_mobile1);
                                intent.putExtra("item_id", 0);
                                intent.putExtra("item_type", "office");
                                startActivity(intent);
                            }
                        } else {

                            MsgWrapper.showCallToCompanyFromCustomerDialog(getContext());
                        }

                    } else {
                        if (tm != null) {
                            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                MsgWrapper.MsgDeviceNotSupportCall();
                            } else {
                                // Dials the company number from the settings, which is an empty
                                // string when that setting was never stored.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + company_mobile1));
                                v.getContext().startActivity(intent);
                            }
                        }

                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        item.addView(serviceView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 9 is handled; if a permission was denied with "never ask again"
        // selected, a dialog points the user to the app settings, and if it was granted nothing
        // happens until the next tap.
        switch (requestCode) {
            case 9:
                if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    boolean isNeverAskSelected = CheckAndRequestPermission.isNeverAskSelected(permissions, getActivity());
                    if (isNeverAskSelected) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(getActivity(),
                                ((Activity) MainApplication.sLastActivity).getString(R.string.msgWrapper_grant_call_phone_and_microphone_access_click_on_setting));
                    }
                }
        }
    }

    /**
     * When offline, the sheet is dismissed and a no-connection alert is shown; when online, the
     * progress bar replaces the rows while the request runs on a new thread.
     */
    public void getBookingDetailsThenCall() {

        if (MainApplication.isConnected) {
            pbLoadingBooking.setVisibility(View.VISIBLE);
            item.setVisibility(View.GONE);

            new Thread(new Runnable() {
                public void run() {
                    CustomerGetBookingDetailsResponse customerGetBookingDetailsResponse;
                    try {
                        // The token and customer ID are read again here; customer_id defaults to 0
                        // when it is not stored.
                        SharedPreferences shared = ((Activity) MainApplication.sLastActivity).getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                        String accessToken_ = (shared.getString("access_code", ""));
                        int customerId = (shared.getInt("customer_id", 0));
                        customerGetBookingDetailsResponse = RequestWrapper.getCustomerBookingDetails(bookingID + "", accessToken_, String.valueOf(customerId), brand_app);
                        // A missing response, result or result list at any level dismisses the
                        // sheet and shows a try-again error.
                        if (customerGetBookingDetailsResponse == null || customerGetBookingDetailsResponse.getResult() == null || customerGetBookingDetailsResponse.getResult().getResult() == null) {
                            dismissAllowingStateLoss();
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.please_try_again_later));
                        } else {
                            // Only the first entry of the result list is used as the booking.
                            Booking booking = (Booking) customerGetBookingDetailsResponse.getResult().getResult().get(0);
                            // When the fragment is no longer attached, getActivity is null and no
                            // rows are built.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pbLoadingBooking.setVisibility(View.GONE);
                                        item.setVisibility(View.VISIBLE);
                                        // Rows are built in the same order as onCreateView: the
                                        // office row first unless in chat mode, then technicians
                                        // numbered from 1.
                                        if (!isChat) {
                                            setCallCompany(item);
                                        }

                                        // Stores the technicians in the field so they are
                                        // available after the fetch.
                                        serviceTechnicians = TodayBookingDetailsActivity.getServiceTechnicians(new ArrayList<>(booking.getBookingService()));
                                        int count = 0;
                                        for (ServiceTechnicians serviceTechnicians : serviceTechnicians) {
                                            count += 1;
                                            setCallContractor(item, serviceTechnicians, count);
                                        }

                                    }
                                });
                            }

                        }

                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                        // Any exception, including a failed request, dismisses the sheet with an
                        // error, but only while the fragment is still attached.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissAllowingStateLoss();
                                    MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.please_try_again_later));
                                }
                            });
                        }
                    }
                }
            }).start();
        } else {
            dismissAllowingStateLoss();
            MsgWrapper.showAlertDialog(getString(R.string.No_Connection), getString(R.string.check_internet_connection_and_click_try_again), getActivity());

        }

    }




}
