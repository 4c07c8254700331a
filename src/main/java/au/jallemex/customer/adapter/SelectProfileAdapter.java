/*
 * Lists customer profiles inside SelectProfileDialog and turns a tap into changes on
 * CustomerUtils.newBooking. A personal profile sets the residential contact type at once. A
 * business profile is fetched on a background thread with the customer id and access code read
 * from CUSTOMER_SETTING in the constructor. Its business name, industry type, id and address are
 * then copied into the booking. A selection that finishes does so through dismissRingProgress,
 * which closes the dialog and reports success or failure to generalCallback. A list holding one
 * profile is selected automatically on its first bind.
 */
package au.jallemex.customer.adapter;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.dialog.SelectProfileDialog;
import au.jallemex.customer.response.CustomerPersonalBusinessProfileResponse;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public class SelectProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

 private ArrayList<CustomerSelectProfileResponse.SelectProfileObject> profiles;
 private AppCompatActivity activity;
private SelectProfileDialog dialog;
private GeneralCallback generalCallback;
    /**
     * "" when no access code is stored.
     */
    private String access_token;
    /**
     * -1 when no customer id is stored.
     */
    private int customer_id;
    /**
     * Set by the first automatic selection so that later binds of a one-row list do not trigger it
     * again.
     */
    private boolean autoSelected;
    public SelectProfileAdapter(ArrayList<CustomerSelectProfileResponse.SelectProfileObject> profiles, AppCompatActivity activity, SelectProfileDialog dialog, GeneralCallback generalCallback) {
        this.profiles = profiles;
        this.activity = activity;
        this.dialog = dialog;
        this.generalCallback = generalCallback;
        // The preferences are read once here, so changes made after construction are not seen by
        // this adapter.
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", 0);
        customer_id = sharedPreferences.getInt("customer_id", -1);
        access_token = sharedPreferences.getString("access_code", "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.customer_item_select_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured by the listener below, so the tap acts on the profile bound at this position.
        int adapterPosition = holder.getAdapterPosition();
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        mHolder.rl_add_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is disabled at once to block repeated taps. The offline branch
                // re-enables it directly, and the online branch passes it to
                // CustomerUtils.enableClick.
                mHolder.rl_add_profile.setEnabled(false);
                // When offline, only a no-internet message is shown; the dialog stays open and
                // generalCallback is not called.
                if (MainApplication.isConnected) {
                    // Compared ignoring case, as in the display code below, so "personal" and
                    // "Personal" behave alike.
                    if (profiles.get(adapterPosition).getProfileType().equalsIgnoreCase("Personal")) {
                        // A personal profile sets only the contact type and then ends the
                        // selection through dismissRingProgress.
                        CustomerUtils.newBooking.setContactType(activity.getString(R.string.residential));
                        dismissRingProgress(mHolder.ll_select, true);
                    } else {
                        // The row's ll_select view serves as the progress bar for the fetch.
                        getBusinessProfile(String.valueOf(profiles.get(adapterPosition).getProfileId()), mHolder.ll_select);
                    }
                    CustomerUtils.enableClick(mHolder.rl_add_profile);
                } else {
                    mHolder.rl_add_profile.setEnabled(true);
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        // with a single profile it is selected right away, on the first bind only
        if (this.getItemCount() == 1 && !autoSelected) {
            autoSelected = true;
            // performClick runs the listener set above, so the listener must be set before this
            // line; it applies only when the list has one item.
            mHolder.rl_add_profile.performClick();
        }
        {
            try {
                // The address and card lines are hidden on every row, recycled ones included.
                mHolder.tv_profile_address.setVisibility(View.GONE);
                mHolder.tv_profile_card.setVisibility(View.GONE);
                if (profiles.get(adapterPosition).getProfileType().equalsIgnoreCase("personal")) {
                    mHolder.itvIcon.setText(activity.getString(R.string.md_person));
                } else {
                    mHolder.itvIcon.setText(activity.getString(R.string.md_work));

                }
                mHolder.tv_profile_name.setText(profiles.get(adapterPosition).getProfileType());
                mHolder.tv_profile_email.setText(profiles.get(adapterPosition).getProfileEmail());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }


    /**
     * The request runs on a background thread; profile_id must be numeric text, because parseInt
     * throws otherwise and the catch below ends the selection as failed.
     */
    private void getBusinessProfile(String profile_id, ViewGroup bar) {

        // Offline, the selection ends as failed, which closes the dialog, and an alert asks the
        // user to retry.
        if (MainApplication.isConnected) {
            Thread  tr = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Only posts to the UI thread, so the bar may become visible after the
                        // request has started.
                        showRingProgress(bar);
                        // A blocking network call, which is why this runs off the main thread.
                        CustomerPersonalBusinessProfileResponse personalBusinessProfileResponse = RequestWrapper.getCustomerBusinessProfile(access_token, customer_id, "business", Integer.parseInt(profile_id));
                        // An unauthorised or null reply skips filling the booking, closes the
                        // dialog and reports the failure through dismissRingProgress.
                        if (personalBusinessProfileResponse != null && personalBusinessProfileResponse.getAuthrezed()) {
                            CustomerPersonalBusinessProfileResponse.PersonalProfile basicProfile = personalBusinessProfileResponse.getBasicProfile();
                            if (basicProfile != null) {
                                CustomerUtils.newBooking.setBusinessName(basicProfile.getBusiness_name());
                                CustomerUtils.newBooking.setPropertyTypeID(String.valueOf(basicProfile.getIndustry_type_id()));
                                // The string comes from MainApplication.sLastActivity because this
                                // code runs on the worker thread.
                                CustomerUtils.newBooking.setContactType(MainApplication.sLastActivity.getString(R.string.commercial));
                                CustomerUtils.newBooking.setProfile_id(basicProfile.getId());
                                CustomerUtils.setNewBookingCustomerAddress(basicProfile.getUnit_lot_number()
                                        , basicProfile.getPostcode(), basicProfile.getStreet_address(), basicProfile.getStreet_number()
                                        , basicProfile.getSuburb());
                            }
                            // The selection ends whether or not the basic profile was present,
                            // as failed without it.
                            dismissRingProgress(bar, basicProfile != null);
                        } else {
                            dismissRingProgress(bar, false);
                        }

                    } catch (Exception e) {
                        dismissRingProgress(bar, false);
                        e.printStackTrace();
                    }

                }

            });
            tr.start();

        } else {
            dismissRingProgress(bar, false);
            MsgWrapper.showAlertDialog(activity.getString(R.string.No_Connection), activity.getString(R.string.check_internet_connection_and_click_try_again), activity);
        }
    }

    /**
     * Nothing is shown when no last activity is tracked.
     */
    private void showRingProgress(View bar) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (bar != null) {
                            bar.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Besides hiding the bar, this dismisses the dialog and calls the general callback, so every
     * call is treated as the end of a selection: onSuccess when a profile was selected, else
     * onFailed.
     */
    private void dismissRingProgress(View bar, boolean selected) {
        // With no tracked activity nothing happens: the dialog stays open and generalCallback is
        // never called.
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        if (bar != null) {
                            bar.setVisibility(View.GONE);
                        }
                        // The dialog is dismissed before the callback runs; if dismiss throws, the
                        // catch below skips the callback.
                        dialog.dismiss();
                        if (generalCallback!=null)
                        {
                            if (selected) {
                                generalCallback.onSuccess();
                            } else {
                                generalCallback.onFailed();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    /**
     * Looks up the profile row's views once per holder; ll_select is the view that shows progress
     * while a business profile loads.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_profile_name;
        TextView tv_profile_email;
        TextView tv_profile_card;
        RelativeLayout rl_add_profile;
        TextView tv_profile_address;
        IconTextView itvIcon;
        ViewGroup ll_select;

        private ItemViewHolder(View itemView) {
            super(itemView);
            tv_profile_name = (TextView) itemView.findViewById(R.id.tv_profile_name);
            tv_profile_email = (TextView) itemView.findViewById(R.id.tv_profile_email);
            tv_profile_card = (TextView) itemView.findViewById(R.id.tv_profile_card);
            rl_add_profile = (RelativeLayout) itemView.findViewById(R.id.rl_add_profile);
            tv_profile_address = (TextView) itemView.findViewById(R.id.tv_profile_address);
            itvIcon = (IconTextView) itemView.findViewById(R.id.customer_item_select_profile_itvIcon);
            ll_select= (ViewGroup) itemView.findViewById(R.id.ll_select);
        }
    }
}
