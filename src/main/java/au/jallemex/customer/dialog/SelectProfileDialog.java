/*
 * Bottom sheet that fetches the customer's profiles and shows them for selection. setData reads
 * the customer id and access token from the CUSTOMER_SETTING preferences. onCreateView hides the
 * add-profile row and calls getProfile, which shows a spinner, requests all profiles on a
 * background thread and posts view changes back through the fragment's activity. When profiles
 * come back, setProfile drops the first one and passes the rest, this dialog and the
 * GeneralCallback to SelectProfileAdapter. An empty list, an unauthorised or null response, an
 * exception or a missing connection each dismiss the sheet. The unauthorised or null response and
 * the missing connection also show an alert.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.adapter.SelectProfileAdapter;
import au.jallemex.customer.response.CustomerSelectProfileResponse;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class SelectProfileDialog extends BottomSheetDialogFragment {
    /**
     * Passed to SelectProfileAdapter unchanged; this class never calls it itself.
     */
    GeneralCallback generalCallback;
    private int customer_id;
    private String access_token;
    private SelectProfileAdapter adapter;
    /**
     * Starts empty; getProfile replaces it wholesale with the response list, and setProfile then
     * trims it.
     */
    private ArrayList<CustomerSelectProfileResponse.SelectProfileObject> profiles = new ArrayList<>();

    private View view;

    private RelativeLayout rl_add_profile;
    Activity activity;

    private RecyclerView rv_profiles;
    private NestedScrollView nsv_profile;
    private ProgressBar pb_loading_profile;

    public static BottomSheetDialogFragment newInstance(Activity activity, GeneralCallback generalCallback) {
        SelectProfileDialog fragment = new SelectProfileDialog();
        fragment.setData(activity, generalCallback);
        return fragment;
    }

    public void setData(Activity activity, GeneralCallback generalCallback) {
        this.activity = activity;
        this.generalCallback = generalCallback;
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", android.content.Context.MODE_PRIVATE);
        // -1 when no customer id has been stored; the value is still sent with the request as is.
        customer_id = sharedPreferences.getInt("customer_id", -1);
        access_token = sharedPreferences.getString("access_code", "");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Uses the inflater passed in, so the view also inflates when the system recreates the dialog.
        view = inflater.inflate(R.layout.customer_activity_select_profile, container, false);
        rl_add_profile = view.findViewById(R.id.rl_add_profile);
        rv_profiles = view.findViewById(R.id.rv_profiles);
        pb_loading_profile = view.findViewById(R.id.pb_loading_profile);
        nsv_profile = view.findViewById(R.id.nsv_profile);
        rv_profiles.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rv_profiles.setNestedScrollingEnabled(false);
        // The add-profile row is always hidden in this sheet.
        rl_add_profile.setVisibility(View.GONE);
        // Must come after the findViewById calls, since getProfile toggles nsv_profile and
        // pb_loading_profile straight away on the calling thread.
        getProfile();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getProfile() {
        if (MainApplication.isConnected) {
            // The spinner replaces the scroll view while the request runs; each result branch
            // below restores the scroll view and hides the spinner.
            nsv_profile.setVisibility(View.GONE);
            pb_loading_profile.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The string "all" is passed as the third argument of the request.
                        CustomerSelectProfileResponse customerSelectProfileResponse = RequestWrapper.getCustomerSelectProfile(access_token, customer_id, "all");
                        // A null response, or one where getAuthrezed is false, takes the
                        // server-error branch below.
                        if (customerSelectProfileResponse != null && customerSelectProfileResponse.getAuthrezed()) {
                            profiles = customerSelectProfileResponse.getProfiles();

                            if (profiles != null && !profiles.isEmpty()) {
                                // getActivity is null once the fragment is detached, so the
                                // visibility change is skipped in that case rather than posted.
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nsv_profile.setVisibility(View.VISIBLE);
                                            pb_loading_profile.setVisibility(View.GONE);
                                        }
                                    });
                                // Called after the visibility change has been queued; setProfile
                                // posts its own work to a UI thread.
                                setProfile();
                            } else {
                                // Authorised but with no profiles: there is nothing to choose, so
                                // the sheet closes without an alert.
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nsv_profile.setVisibility(View.VISIBLE);
                                            pb_loading_profile.setVisibility(View.GONE);
                                            dismissAllowingStateLoss();

                                        }
                                    });
                            }
                        } else {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nsv_profile.setVisibility(View.VISIBLE);
                                        pb_loading_profile.setVisibility(View.GONE);
                                    }
                                });
                            dismissAllowingStateLoss();
                            // The alert uses the server-error and try-again strings, with the
                            // fragment's current activity passed as its context.
                            MsgWrapper.showAlertDialog(getString(R.string.Server_error), getString(R.string.try_again_later), getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception is recorded in Crashlytics as well as printed, then the
                        // sheet closes without an alert.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nsv_profile.setVisibility(View.VISIBLE);
                                    pb_loading_profile.setVisibility(View.GONE);
                                    dismissAllowingStateLoss();
                                }
                            });
                    }
                }
            }).start();
        } else {
            // When offline, nothing is requested; the sheet closes and a no-connection alert is
            // shown.
            dismissAllowingStateLoss();
            MsgWrapper.showAlertDialog(getString(R.string.No_Connection), getString(R.string.check_internet_connection_and_click_try_again), getActivity());
        }
    }

    private void setProfile() {
        try {
            // Posts through MainApplication.sLastActivity rather than through this fragment's
            // activity.
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops the first profile before display, so a response with three profiles
                    // shows two rows. getProfile calls this only with a non-empty list, so index 0
                    // exists; a single-profile response shows an empty list.
                    profiles.remove(0);
                    adapter = new SelectProfileAdapter(profiles, MainApplication.sLastActivity, SelectProfileDialog.this, generalCallback);
                    rv_profiles.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
