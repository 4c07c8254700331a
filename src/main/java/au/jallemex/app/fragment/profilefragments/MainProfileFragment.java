/*
 * Shows a contractor's profile: account, contact, bank, bio, travel radius, social networks,
 * custom fields, and one flattened RecyclerView of insurance, licence, owner, employee and
 * agreement sections. Display paths load the shared ProfileSignelton response into
 * profileResponse, then fan out to per-section setters that each guard against missing data and
 * catch their own exceptions. Pull to refresh fetches a new response on a worker thread, stores it
 * in the singleton and reapplies it on the UI thread. onActivityResult patches the working lists
 * and the response lists in place before addAllItemsToList rebuilds the flattened list. The bio
 * and travel radius dialogs post their changes on worker threads.
 */
package au.jallemex.app.fragment.profilefragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.profile.AddEditSocialNetworksActivity;
import au.jallemex.app.activity.profile.ProfileActivity;
import au.jallemex.app.activity.profile.UpdateAccountActivity;
import au.jallemex.app.activity.profile.UpdateBankActivity;
import au.jallemex.app.activity.profile.UpdateContactActivity;
import au.jallemex.app.activity.profile.UpdateCustomFieldActivity;
import au.jallemex.customer.adapter.ProfileCustomerCustomFieldAdapter;
import au.jallemex.app.adapter.profileAdapters.MyAccountTabRecyclerViewAdapter;
import au.jallemex.app.adapter.profileAdapters.SocialNetworksAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.ContractorAgreements;
import au.jallemex.app.api.respone.profile.ContractorEmployeeResponse;
import au.jallemex.app.api.respone.profile.ContractorInsuranceResponse;
import au.jallemex.app.api.respone.profile.ContractorLicenceResponse;
import au.jallemex.app.api.respone.profile.ContractorOwnerResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.CustomerCustomField;
import au.jallemex.app.db.table.User;
import au.jallemex.app.fontawesome.Roboto;
import au.jallemex.app.interfaces.CallbackRefreshProfile;
import au.jallemex.app.singleton.ProfileSignelton;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so the account, contacts, bank, bio and travel radius
 * cards registered in onCreateView share the one onClick switch below. The social network and
 * custom field cards get their own anonymous listeners instead.
 */
public class MainProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, where the
     * ones used as case labels of its single switch must stay distinct. REQUEST_EDIT_INSURANCE and
     * REQUEST_DELETE_INSURANCE are compared as result codes under REQUEST_UPDATE_INSURANCE. The
     * owner, insurance, licence and employee codes are only matched in this class and never sent
     * from it.
     */
    public static final int REQUEST_UPDATE_ACCOUNT = 1010;
    public static final int REQUEST_UPDATE_CONTACT = 1011;
    public static final int REQUEST_UPDATE_OWNER = 1012;
    public static final int REQUEST_UPDATE_BANK = 1013;
    public static final int REQUEST_UPDATE_INSURANCE = 1014;
    public static final int REQUEST_UPDATE_LICENCE = 1015;
    public static final int REQUEST_UPDATE_EMPLOYEE = 1016;
    public static final int REQUEST_DELETE_INSURANCE = 1017;
    public static final int REQUEST_EDIT_INSURANCE = 1018;
    public static final int REQUEST_EDIT_CUSTOM_FIELD = 1019;
    public static final int REQUEST_ADD_EDIT_SOCIAL_NETWORKS = 1020;

    /**
     * Container of the account section. setAccountInfo hides it for users whose role is subworker
     * and shows it for everyone else.
     */
    ViewGroup ll_my_account;
    private CardView cv_bio, cv_custom_field, cv_social_networks, cv_travel_radius;

    private TextView tv_bio, customFieldLabel, textNoCustomField,
            tvAddress, tvTimezone, tvEmail, tvMobile;

    private TextView tvUsername, tvBusinessName, tvABN, labelABN, tvACN, labelACN, tvGST, tvGSTDate, tv_vat,
            tv_vat_register;
    private TextView tvAccountNumber;
    private TextView tvBSB;
    private Roboto tvBankName;
    private TextView tv_no_social_networks;
    private TextView tv_travel_radius;
    public MainProfileFragment mainProfileFragment;
    /**
     * Working copies of the profile's sections, read by addAllItemsToList to build the flattened
     * list. setInsuranceLicenceOwnerEmployee refills each one only when its response list is
     * present and the login user's flags allow it, so a null response list leaves the previous
     * contents in place. The add, edit and delete helpers change these lists and the response
     * lists side by side.
     */
    private ArrayList<ContractorOwnerResponse> ownersDataList = new ArrayList<>();
    private ArrayList<ContractorEmployeeResponse> employeeDataList = new ArrayList<>();
    private ArrayList<ContractorInsuranceResponse> insuranceDataList = new ArrayList<>();
    private ArrayList<ContractorAgreements> contractorAgreementsList = new ArrayList<>();
    private ArrayList<ContractorLicenceResponse> licenceDataList = new ArrayList<>();
    /**
     * Created anew on every setInsuranceLicenceOwnerEmployee call around the same alltools and
     * types list objects, which addAllItemsToList clears and refills in place before notifying it.
     */
    public MyAccountTabRecyclerViewAdapter adapter;
    private CallbackRefreshProfile refresh;
    /**
     * Parallel lists for the adapter. alltools holds section titles, items, empty-section hints
     * and "footer" markers, and types holds the matching view-type code for each position. Every
     * section adds the same number of entries to both, so index n in one describes index n in the
     * other.
     */
    private List<Serializable> alltools = new ArrayList<>();
    private List<Integer> types = new ArrayList<>();
    private RecyclerView rvAccountDetails, rvFieldworkerCustomField, rv_social_networks;
    /**
     * The response every setter reads. setData takes it from the singleton only when it, or its
     * contractor info, is null. onResume, updatedData and several onActivityResult cases always
     * re-read the singleton.
     */
    private ProfileResponse profileResponse;
    private SwipeRefreshLayout srl_main_profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainProfileFragment = this;
    }

    @Nullable
    @Override
    @Deprecated
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root is not measured against container at
        // this point; the returned view is added by the fragment machinery.
        View view = View.inflate(getActivity(), R.layout.mian_profile_fragment, null);
        NestedScrollView scrollView = view.findViewById(R.id.scrollView);

        srl_main_profile = view.findViewById(R.id.srl_main_profile);
        // Resolves the primary colour through MainApplication.sLastActivity rather than the
        // fragment's own context, so that activity must be recorded before this view is created.
        srl_main_profile.setColorSchemeColors(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
        tvUsername = view.findViewById(R.id.tv_username);
        tvBusinessName = view.findViewById(R.id.tv_business_name);
        tvABN = view.findViewById(R.id.tv_ABN);
        tvACN = view.findViewById(R.id.tv_ACN);
        tvGST = view.findViewById(R.id.tv_GST);
        labelABN = view.findViewById(R.id.labelABN);
        labelACN = view.findViewById(R.id.labelACN);
        tv_vat = view.findViewById(R.id.tv_vat);
        tvGSTDate = view.findViewById(R.id.tv_GST_date);
        tv_vat_register = view.findViewById(R.id.tv_vat_register);
        tvAddress = view.findViewById(R.id.tv_address);
        tvTimezone = view.findViewById(R.id.tv_timezone);
        tvEmail = view.findViewById(R.id.tv_email);
        tvMobile = view.findViewById(R.id.tv_mobile);
        tvBankName = view.findViewById(R.id.tv_bank_name);
        tvBSB = view.findViewById(R.id.tv_BSB);
        tvAccountNumber = view.findViewById(R.id.tv_account_number);
        cv_bio = view.findViewById(R.id.cv_bio);
        customFieldLabel = view.findViewById(R.id.customFieldLabel);
        cv_custom_field = view.findViewById(R.id.cv_custom_field);
        textNoCustomField = view.findViewById(R.id.textNoCustomField);
        tv_bio = view.findViewById(R.id.tv_bio);
        rvAccountDetails = view.findViewById(R.id.main_profile_fragment_rvAccountDetails);
        rvFieldworkerCustomField = view.findViewById(R.id.rv_fieldworker_custom_field);
        TextView appVersion = view.findViewById(R.id.app_version);
        ll_my_account = view.findViewById(R.id.ll_my_account);
        rv_social_networks = view.findViewById(R.id.rv_social_networks);
        tv_no_social_networks = view.findViewById(R.id.tv_no_social_networks);
        cv_social_networks = view.findViewById(R.id.cv_social_networks);
        cv_travel_radius = view.findViewById(R.id.cv_travel_radius);
        tv_travel_radius = view.findViewById(R.id.tv_travel_radius);

        // Only these five cards route to the onClick switch below. The other cards get their
        // listeners in setSocialNetworks and setCustomerCustomField.
        view.findViewById(R.id.cv_account).setOnClickListener(this);
        view.findViewById(R.id.cv_contacts).setOnClickListener(this);
        view.findViewById(R.id.cv_bank).setOnClickListener(this);
        view.findViewById(R.id.cv_bio).setOnClickListener(this);
        view.findViewById(R.id.cv_travel_radius).setOnClickListener(this);
        // Keeps the soft keyboard hidden when this window gains focus. onResume repeats the call
        // for returns from other screens.
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setAppVersion(appVersion);
        // All three lists use the tolerant layout manager defined at the end of this class, which
        // prints an IndexOutOfBoundsException raised during layout instead of letting it escape.
        rvAccountDetails.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        rvFieldworkerCustomField.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        rv_social_networks.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        // With nested scrolling off, the lists leave scrolling to the enclosing NestedScrollView
        // and lay out as part of the page, so the pin-to-top listener below governs the whole
        // page.
        rvAccountDetails.setNestedScrollingEnabled(false);
        rvFieldworkerCustomField.setNestedScrollingEnabled(false);
        rv_social_networks.setNestedScrollingEnabled(false);

        // Sets the tax-number labels early from the login user. setAccountInfo sets them again,
        // and any exception here, such as a missing login user, is only printed.
        try {
            labelABN.setText(MainApplication.getLoginUser().getAbn_abbreviation());
            labelACN.setText(MainApplication.getLoginUser().getAcn_abbreviation());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keep the page pinned to the top while the profile activity disallows scrolling
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The static flag is read on every scroll event, so a change to it takes effect on
                // the next scroll without registering the listener again.
                if (!ProfileActivity.shouldScroll)
                    scrollView.scrollTo(0, 0);
            }
        });

        // A pull gesture goes through refresh to updatedData, which clears the spinner through
        // onLoadComplete, or directly when offline.
        srl_main_profile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Fills every section from whatever response is already available before the view is
        // returned, so the page shows data without waiting for a network refresh.
        setData();
        return view;
    }

    /**
     * Used by the swipe listener; it only delegates to updatedData.
     */
    private void refresh() {
        updatedData();
    }

    /**
     * Stops the swipe spinner. It is called last in the UI-thread part of updatedData, so it runs
     * after the sections have been reapplied.
     */
    private void onLoadComplete() {
        srl_main_profile.setRefreshing(false);
    }

    /**
     * Builds the label from the app name, " v", the version name, and then the version in
     * brackets. With version name 2.1 and version 45 it reads "<app name> v2.1(45)". A failure in
     * the Utils lookups is only printed and leaves the label as inflated.
     */
    private void setAppVersion(TextView appVersion) {
        try {
            appVersion.setText(getString(R.string.app_name) + " v" + Utils.getAppVersionName() + "(" + Utils.getAppVersion() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps a response that already has contractor info and otherwise loads the singleton's, then
     * runs every section setter in turn. Each setter checks for a null response or part before
     * using it, so a missing profile leaves views in their inflated or previous state.
     */
    private void setData() {
        if (profileResponse == null || profileResponse.getContractorInfo() == null)
            profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        setBio();
        setAccountInfo();
        setContactInfo();
        setBankInfo();
        setSocialNetworks();
        setInsuranceLicenceOwnerEmployee();
        setCustomerCustomField();
    }

    /**
     * When offline, it only stops the spinner. When online, it fetches on a new thread so the
     * network call stays off the UI thread, stores the result in the singleton, and then posts to
     * sLastActivity's UI thread to reapply the views. If the fetch throws, the exception is
     * recorded and the store is skipped.
     */
    public void updatedData() {
        if (MainApplication.isConnected) {
            try {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProfileResponse profileResponse1 = Utils.getProfileResponse();
                            ProfileSignelton.INSTANCE.setProfileResponse(profileResponse1);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                        // The UI work is posted to the last recorded activity rather than
                        // getActivity(), so it does not depend on this fragment's own host.
                        // Nothing is posted when no activity is recorded.
                        if (MainApplication.sLastActivity != null)
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-reads the singleton rather than the fetched local, so the
                                    // views show whatever the singleton holds after the store
                                    // above. That is the earlier response if the fetch threw.
                                    profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
                                    setData();

                                    if (profileResponse != null && profileResponse.getUserProfileObject() != null) {
                                        // Only a ProfileActivity host receives the completeness
                                        // value directly. The refresh callback on the next line
                                        // relies on onAttach, which assigns it only when the host
                                        // implements CallbackRefreshProfile.
                                        if (getActivity() != null && getActivity() instanceof ProfileActivity)
                                            ((ProfileActivity) getActivity()).RefreshCompleteness(profileResponse.getUserProfileObject().getProfileCompleteness());

                                        refresh.RefreshProfile(profileResponse.getUserProfileObject().getAvatar());
                                        setInsuranceLicenceOwnerEmployee();

                                        // Copies display name, avatar, rate, coordinates and
                                        // status onto the login user, then persists it with
                                        // User.UpdateProfile on a separate thread so that write
                                        // stays off the UI thread. Status falls back to the
                                        // localized online string when the response has no
                                        // contractor info.
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainApplication.getLoginUser().setUsername(profileResponse.getUserProfileObject().getDisplay_name());
                                                MainApplication.getLoginUser().setAvatar(profileResponse.getUserProfileObject().getAvatar());
                                                MainApplication.getLoginUser().setContractorRate(profileResponse.getUserProfileObject().getContractorRate());
                                                MainApplication.getLoginUser().setLat(profileResponse.getUserProfileObject().getLat());
                                                MainApplication.getLoginUser().setLon(profileResponse.getUserProfileObject().getLon());
                                                if (profileResponse.getContractorInfo() != null)
                                                    MainApplication.getLoginUser().setStatus(profileResponse.getContractorInfo().getStatus());
                                                else
                                                    MainApplication.getLoginUser().setStatus(MainApplication.sLastActivity.getString(R.string.online));

                                                User.UpdateProfile(MainApplication.getLoginUser());
                                            }
                                        });
                                        t.start();
                                    }
                                    // Runs whether or not the response had a user profile object,
                                    // so every refresh that reaches this runnable stops the
                                    // spinner.
                                    onLoadComplete();
                                }
                            });
                    }
                });
                t.start();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else
            srl_main_profile.setRefreshing(false);
    }


    /**
     * Builds a two-line address and prefixes the unit or lot number only when it is non-blank.
     * Unit U, number N, street S, suburb B, state T and postcode P give "U N S", a newline, then
     * "B T P"; a blank unit drops the leading "U ". The timezone comes from the login user, not
     * from the response.
     */
    private void setContactInfo() {
        try {
            if (profileResponse != null && profileResponse.getUserProfileObject() != null) {
                ProfileResponse.UserProfileObject userProfileObject = profileResponse.getUserProfileObject();
                String address;
                if (userProfileObject.getUnit_lot_number() != null && !userProfileObject.getUnit_lot_number().trim().equalsIgnoreCase(""))
                    address = userProfileObject.getUnit_lot_number() + " " + userProfileObject.getStreet_number() + " " + userProfileObject.getStreet_address() + "\n" + userProfileObject.getSuburb() + " " + userProfileObject.getState() + " " + userProfileObject.getPostcode();
                else
                    address = userProfileObject.getStreet_number() + " " + userProfileObject.getStreet_address() + "\n" + userProfileObject.getSuburb() + " " + userProfileObject.getState() + " " + userProfileObject.getPostcode();

                tvAddress.setText(address);
                tvTimezone.setText(MainApplication.getLoginUser().getUser_time_zone());
                tvEmail.setText(getAllEmails(userProfileObject));
                tvMobile.setText(getAllMobiles(userProfileObject));
                // A radius of exactly 0 leaves the text as it was. Any other radius is formatted
                // with Utils.precision, and the distance unit is appended with no space between
                // them.
                if (profileResponse.getContractorInfo() != null && profileResponse.getContractorInfo().getTravel_radius() != 0) {
                    String travelRadiusText = Utils.precision.format(profileResponse.getContractorInfo().getTravel_radius()) + Utils.getDistanceUnit();
                    tv_travel_radius.setText(travelRadiusText);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Shows the bank block only when account name, BSB and account number are all non-null. If any
     * one is null, the card shows the no-account placeholder in light grey, using Roboto Regular
     * from assets at 16 sp, and hides the BSB and account number rows. The filled branch sets text
     * and colour but not typeface or size.
     */
    private void setBankInfo() {
        try {
            if (profileResponse != null && profileResponse.getContractorInfo() != null && profileResponse.getContractorInfo().getAcount_name() != null &&
                    profileResponse.getContractorInfo().getBsb() != null &&
                    profileResponse.getContractorInfo().getAccount_number() != null) {
                tvBSB.setVisibility(View.VISIBLE);
                tvAccountNumber.setVisibility(View.VISIBLE);
                tvBankName.setText(profileResponse.getContractorInfo().getAcount_name());
                tvBankName.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_333));
                tvBSB.setText(profileResponse.getContractorInfo().getBsb());
                tvAccountNumber.setText(profileResponse.getContractorInfo().getAccount_number());
            } else {
                tvBankName.setText(getResources().getString(R.string.no_bank_account));
                tvBankName.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_ccc));

                Typeface myTypeface = Typeface.createFromAsset(MainApplication.sLastActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                tvBankName.setTypeface(myTypeface);
                tvBankName.setTextSize(16);
                tvBSB.setVisibility(View.GONE);
                tvAccountNumber.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * A non-blank bio is rendered through Utils.fromHtml. A blank or missing bio only turns the
     * text light grey and keeps whatever text the view already had; the bio dialog's save path
     * sets the darker colour back.
     */
    private void setBio() {
        if (profileResponse != null && profileResponse.getContractorInfo() != null && profileResponse.getContractorInfo().getAdditional_info() != null &&
                !profileResponse.getContractorInfo().getAdditional_info().trim().equalsIgnoreCase(""))
            tv_bio.setText(Utils.fromHtml(profileResponse.getContractorInfo().getAdditional_info()));
        else
            tv_bio.setTextColor(Color.parseColor("#cccccc"));

    }

    /**
     * Subworkers see no account section at all. For everyone else, the ABN and ACN labels and the
     * tax wording come from the login user. A VAT name beginning with gst, in any case, uses the
     * fixed GST strings; any other name is shown as is, so VAT gives "VAT" and "VAT " plus the
     * date-registered string. Any exception, including a null role or VAT name, is recorded and
     * stops the remaining fields from being set.
     */
    private void setAccountInfo() {
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker")) {
                ll_my_account.setVisibility(View.GONE);
            } else {
                ll_my_account.setVisibility(View.VISIBLE);
                if (MainApplication.getLoginUser() != null) {
                    labelABN.setText(MainApplication.getLoginUser().getAbn_abbreviation());
                    labelACN.setText(MainApplication.getLoginUser().getAcn_abbreviation());
                    if (MainApplication.getLoginUser().getVatName().toLowerCase().startsWith("gst")) {
                        tv_vat.setText(getString(R.string.gst_goods_and_services_tax));
                        tv_vat_register.setText(getString(R.string.gst_date_registered));
                    } else {
                        tv_vat.setText(MainApplication.getLoginUser().getVatName());
                        String vatRegisterText = MainApplication.getLoginUser().getVatName() + " " + getString(R.string.date_registered);
                        tv_vat_register.setText(vatRegisterText);
                    }
                }
                // The username comes from the user profile object and the remaining fields from
                // contractor info. The REQUEST_UPDATE_ACCOUNT path checks contractor info before
                // calling this method.
                if (profileResponse != null && profileResponse.getUserProfileObject() != null) {
                    tvUsername.setText(profileResponse.getUserProfileObject().getUsername());
                    tvBusinessName.setText(profileResponse.getContractorInfo().getBusinessName());
                    tvABN.setText(profileResponse.getContractorInfo().getAbn());
                    tvACN.setText(profileResponse.getContractorInfo().getAcn());
                    // GST is a boolean, shown as the localized yes or no string from the last
                    // activity.
                    tvGST.setText(profileResponse.getContractorInfo().getGst() ? MainApplication.sLastActivity.getString(R.string.yes) : MainApplication.sLastActivity.getString(R.string.no));

                    // The registration date is formatted with Utils.formatOrdinalIndicator. A null
                    // date, or one whose year is 1970 in the default-zone calendar, shows as an
                    // empty string.
                    if (profileResponse.getContractorInfo().getGst_data_regestered() != null) {
                        Calendar dateRegistered = Calendar.getInstance();
                        dateRegistered.setTime(profileResponse.getContractorInfo().getGst_data_regestered());
                        String dateText = Utils.formatOrdinalIndicator(dateRegistered);
                        if (dateRegistered.get(Calendar.YEAR) == 1970)
                            dateText = "";
                        tvGSTDate.setText(dateText);
                    } else
                        tvGSTDate.setText("");
                }


            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Copies each response list into its working list, subject to the login user's flags. Owners
     * are copied only when show_owner_section is on, employees only when allow_subworkers is on,
     * and agreements only for non-subworker roles; insurance and licences are always copied when
     * present. The adapter is created before addAllItemsToList runs because that method ends with
     * adapter.notifyDataSetChanged.
     */
    private void setInsuranceLicenceOwnerEmployee() {
        try {
            // The inner if has no braces but belongs to this outer one, so the owner list is
            // touched only when both conditions hold.
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_owner_section())
                if (profileResponse != null && profileResponse.getContractorOwner() != null) {
                    ownersDataList.clear();
                    ownersDataList.addAll(profileResponse.getContractorOwner());
                }
            if (profileResponse != null && profileResponse.getContractorEmployee() != null)
                if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isAllow_subworkers()) {
                    employeeDataList.clear();
                    employeeDataList.addAll(profileResponse.getContractorEmployee());
                }
            if (profileResponse != null && profileResponse.getContractorInsurance() != null) {
                insuranceDataList.clear();
                insuranceDataList.addAll(profileResponse.getContractorInsurance());
            }
            if (profileResponse != null && profileResponse.getContractorLicence() != null) {
                licenceDataList.clear();
                licenceDataList.addAll(profileResponse.getContractorLicence());
            }
            if (profileResponse != null && profileResponse.getContractorAgreements() != null && MainApplication.getLoginUser() != null && !MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker")) {
                contractorAgreementsList.clear();
                contractorAgreementsList.addAll(profileResponse.getContractorAgreements());
            }


            adapter = new MyAccountTabRecyclerViewAdapter(alltools, types);
            addAllItemsToList();
            rvAccountDetails.setAdapter(adapter);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Opens a dialog prefilled with the current bio, rendered from HTML. Save sends the raw text
     * through RequestWrapper.editBio on a new thread and posts UI changes back to sLastActivity.
     * On success the response's additional info is updated and the dialog closes. An error
     * re-enables Save and closes the dialog. No response re-enables Save, keeps the dialog open
     * and shows a server-error message.
     */
    private void changeBioDialog() {
        try {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
            View v = View.inflate(getActivity(), R.layout.dialog_change_bio, null);
            EditText ed_bio = v.findViewById(R.id.ed_bio);
            TextView tv_save = v.findViewById(R.id.tv_save);
            TextView tv_cancel = v.findViewById(R.id.tv_cancel);
            ProgressBar pb_loading = v.findViewById(R.id.pb_loading);
            android.app.AlertDialog dialog = dialogBuilder.create();
            dialog.setView(v);

            if (profileResponse != null && profileResponse.getContractorInfo() != null && profileResponse.getContractorInfo().getAdditional_info() != null &&
                    !profileResponse.getContractorInfo().getAdditional_info().trim().equalsIgnoreCase(""))
                ed_bio.setText(Utils.fromHtml(profileResponse.getContractorInfo().getAdditional_info()));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hideMyKeyboard(view);
                    dialog.dismiss();
                }
            });
            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save is disabled before the request is sent, so another tap cannot start a
                    // second edit while this one runs. The error and no-response paths turn it
                    // back on. When offline, only the no-connection message is shown and Save
                    // stays disabled.
                    tv_save.setEnabled(false);
                    tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));
                    // The text is read on the UI thread before the worker starts, so typing after
                    // the tap does not change what is sent.
                    String bio = ed_bio.getText().toString();
                    if (MainApplication.isConnected) {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MsgWrapper.showRingProgress(pb_loading, tv_save);
                                    MsgTypeResponse msgTypeResponse = RequestWrapper.editBio(bio);
                                    if (msgTypeResponse != null) {
                                        // Only the success and error types are handled. Any other
                                        // type leaves the dialog and the button as they are.
                                        switch (msgTypeResponse.getType()) {
                                            case success:
                                                // Stores the bio after Utils.decodeRequestObjects,
                                                // so the in-memory response keeps the decoded form
                                                // while the view below shows what was typed.
                                                if (profileResponse != null && profileResponse.getContractorInfo() != null)
                                                    profileResponse.getContractorInfo().setAdditional_info(Utils.decodeRequestObjects(bio));
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MsgWrapper.showSnackBar(v, msgTypeResponse.getMsg());
                                                        // Sets plain text here, not the Utils.fromHtml
                                                        // rendering that setBio uses.
                                                        tv_bio.setText(bio);
                                                        tv_bio.setTextColor(Color.parseColor("#666666"));
                                                        dialog.dismiss();
                                                    }
                                                });
                                                break;
                                            case error:
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tv_save.setEnabled(true);
                                                        tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                                        MsgWrapper.showSnackBar(v, msgTypeResponse.getMsg());
                                                        dialog.dismiss();
                                                    }
                                                });
                                                break;
                                        }
                                    } else {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tv_save.setEnabled(true);
                                                tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                            }
                                        });
                                        // These two MsgWrapper calls run on the worker thread
                                        // itself, not inside the posted runnable.
                                        MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                                        MsgWrapper.MsgWrongFromServer();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
                        t.start();
                    } else
                        MsgWrapper.MsgNoInternetConnection();
                    // Runs right after the thread starts, without waiting for the request's
                    // result.
                    Utils.hideMyKeyboard(v);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Follows the same flow as the bio dialog but sends the typed text through
     * RequestWrapper.updateContractorProfile and reports results as toasts. The unit label comes
     * from Utils.getDistanceUnit, and the field is prefilled only for a nonzero radius.
     * profileResponse must be set before this runs; a null one throws at the prefill check, the
     * outer catch records it, and no dialog appears.
     */
    private void changeTravelRadiusDialog() {
        try {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
            View v = View.inflate(getActivity(), R.layout.dialog_travel_radius, null);
            EditText ed_travel_radius = v.findViewById(R.id.ed_travel_radius);
            TextView tvTravelRadiusUnit = v.findViewById(R.id.tv_travel_radius_unit);
            TextView tv_save = v.findViewById(R.id.tv_save);
            TextView tv_cancel = v.findViewById(R.id.tv_cancel);
            ProgressBar pb_loading = v.findViewById(R.id.pb_loading);
            android.app.AlertDialog dialog = dialogBuilder.create();
            dialog.setView(v);
            tvTravelRadiusUnit.setText(Utils.getDistanceUnit());
            if (profileResponse.getContractorInfo() != null && profileResponse.getContractorInfo().getTravel_radius() != 0) {
                String travel_radius = Utils.precision.format(profileResponse.getContractorInfo().getTravel_radius()) + "";
                ed_travel_radius.setText(travel_radius);
            }

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hideMyKeyboard(view);
                    dialog.dismiss();
                }
            });
            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_save.setEnabled(false);
                    tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));
                    String travel_radius = ed_travel_radius.getText().toString();
                    if (MainApplication.isConnected) {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MsgWrapper.showRingProgress(pb_loading, tv_save);
                                    MsgTypeResponse msgTypeResponse = RequestWrapper.updateContractorProfile(travel_radius);
                                    if (msgTypeResponse != null) {
                                        switch (msgTypeResponse.getType()) {
                                            case success:
                                                if (profileResponse != null && profileResponse.getContractorInfo() != null)
                                                    profileResponse.getContractorInfo().setTravel_radius(Utils.ParseDouble(travel_radius));
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getContext(), msgTypeResponse.getMsg(), Toast.LENGTH_LONG).show();
                                                        String travelRadiusText = Utils.precision.format(Utils.ParseDouble(travel_radius)) + Utils.getDistanceUnit();
                                                        tv_travel_radius.setText(travelRadiusText);
                                                        dialog.dismiss();
                                                    }
                                                });
                                                break;
                                            case error:
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tv_save.setEnabled(true);
                                                        tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                                        Toast.makeText(getContext(), msgTypeResponse.getMsg(), Toast.LENGTH_LONG).show();
                                                        dialog.dismiss();
                                                    }
                                                });
                                                break;
                                        }
                                    } else {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tv_save.setEnabled(true);
                                                tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                            }
                                        });
                                        MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                                        MsgWrapper.MsgWrongFromServer();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
                        t.start();
                    } else
                        MsgWrapper.MsgNoInternetConnection();
                    Utils.hideMyKeyboard(view);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each account card opens its editor through
     * MainApplication.sLastActivity.startActivityForResult, so the result arrives at that
     * activity's onActivityResult. It reaches this fragment's onActivityResult only if that
     * activity passes it on. Bio and travel radius open dialogs in place instead.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cv_account: {
                Intent intent = new Intent(getActivity(), UpdateAccountActivity.class);
                MainApplication.sLastActivity.startActivityForResult(intent, REQUEST_UPDATE_ACCOUNT);
            }
            break;
            case R.id.cv_contacts: {
                Intent intent = new Intent(getActivity(), UpdateContactActivity.class);
                MainApplication.sLastActivity.startActivityForResult(intent, REQUEST_UPDATE_CONTACT);
            }
            break;
            case R.id.cv_bank: {
                Intent intent = new Intent(getActivity(), UpdateBankActivity.class);
                MainApplication.sLastActivity.startActivityForResult(intent, REQUEST_UPDATE_BANK);
            }
            break;
            case R.id.cv_bio:
                changeBioDialog();
                break;

            case R.id.cv_travel_radius:
                changeTravelRadiusDialog();
                break;
        }
    }

    /**
     * Dispatches on the request code. Account, contact, bank, licence, owner, employee and custom
     * field use result 1 for add or update, with 2 for edit and 3 for delete where those apply.
     * Insurance uses Activity.RESULT_OK for add and the insurance edit and delete constants as
     * result codes. Social networks act on any result that carries data. Each branch shows the
     * optional "msg" extra as a snackbar or toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_UPDATE_ACCOUNT:
                if (resultCode == 1) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();
                    // Account and contact re-read the singleton before redrawing only their own
                    // section.
                    profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();

                    if (profileResponse.getContractorInfo() != null)
                        setAccountInfo();
                }
                break;
            case REQUEST_UPDATE_CONTACT:
                if (resultCode == 1) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                    profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
                    if (profileResponse.getUserProfileObject() != null)
                        setContactInfo();

                }
                break;
            case REQUEST_UPDATE_INSURANCE:
                if (resultCode == Activity.RESULT_OK) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    // New insurance arrives serialized under "insurance" and goes to the top of
                    // both lists.
                    ContractorInsuranceResponse insurance = (ContractorInsuranceResponse) data.getSerializableExtra("insurance");
                    addIncurance(insurance);
                } else if (resultCode == REQUEST_EDIT_INSURANCE) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();

                    // insurance_id defaults to -1 when absent, which skips the edit. The
                    // replacement itself is matched by the id inside the serialized object, not by
                    // this extra.
                    int insuranceId = data.getIntExtra("insurance_id", -1);
                    if (insuranceId != -1) {
                        ContractorInsuranceResponse contractorInsuranceResponse = (ContractorInsuranceResponse) data.getSerializableExtra("insurance");
                        editInsurance(contractorInsuranceResponse);
                    }
                } else if (resultCode == REQUEST_DELETE_INSURANCE) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();
                    // Delete needs only the id. A value of -1 means the extra was absent, and
                    // nothing is removed.
                    int insuranceId = data.getIntExtra("insurance_id", -1);
                    if (insuranceId != -1) {
                        deleteIncurance(insuranceId);
                    }
                }
                break;
            case REQUEST_UPDATE_LICENCE:
                if (resultCode == 1) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();
                    // Licence results carry the object under "licenceObject" for all three
                    // outcomes, and edit and delete match it by id.
                    ContractorLicenceResponse licenceObject = (ContractorLicenceResponse) data.getSerializableExtra("licenceObject");
                    addLicence(licenceObject);
                } else if (resultCode == 2) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();

                    ContractorLicenceResponse licenceObject = (ContractorLicenceResponse) data.getSerializableExtra("licenceObject");
                    editLicence(licenceObject);
                } else if (resultCode == 3) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();
                    ContractorLicenceResponse licenceObject = (ContractorLicenceResponse) data.getSerializableExtra("licenceObject");
                    deleteLicence(licenceObject);
                }

                break;
            case REQUEST_UPDATE_OWNER:
                if (resultCode == 1) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();
                    // Owner results carry the object under "owner", and edit and delete locate it
                    // by contractor_owner_id.
                    ContractorOwnerResponse owner = (ContractorOwnerResponse) data.getSerializableExtra("owner");
                    addOwner(owner);
                } else if (resultCode == 2) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();
                    ContractorOwnerResponse owner = (ContractorOwnerResponse) data.getSerializableExtra("owner");
                    editOwner(owner);

                } else if (resultCode == 3) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();
                    ContractorOwnerResponse owner = (ContractorOwnerResponse) data.getSerializableExtra("owner");
                    deleteOwner(owner);
                }

                break;
            case REQUEST_UPDATE_BANK:
                if (resultCode == 1) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                    // Bank reapplies the fragment's current response without re-reading the
                    // singleton, unlike the account and contact cases.
                    if (profileResponse.getContractorInfo() != null)
                        setBankInfo();

                }
                break;
            case REQUEST_UPDATE_EMPLOYEE:
                if (resultCode == 1) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    // Employee results use the "employee" extra, and edit and delete match it on
                    // getEmployeeId.
                    ContractorEmployeeResponse employee = (ContractorEmployeeResponse) data.getSerializableExtra("employee");
                    addEmployee(employee);
                } else if (resultCode == 2) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    ContractorEmployeeResponse employeeResponse = (ContractorEmployeeResponse) data.getSerializableExtra("employee");
                    editEmployee(employeeResponse);

                } else if (resultCode == 3) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    ContractorEmployeeResponse employee = (ContractorEmployeeResponse) data.getSerializableExtra("employee");
                    deleteEmployee(employee);
                }
                break;
            case REQUEST_EDIT_CUSTOM_FIELD:
                if (resultCode == 1) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                    profileResponse = ProfileSignelton.INSTANCE.getProfileResponse(); // what the editor saved
                    if (profileResponse.getCustom_fields() != null)
                        setCustomerCustomField();

                }
                break;
            case REQUEST_ADD_EDIT_SOCIAL_NETWORKS:
                // Social network results are applied whenever data is present, whatever the result
                // code, and the section is then rebuilt from the singleton.
                if (data != null) {
                    String msg = data.getStringExtra("msg");
                    if (msg != null)
                        Snackbar.make(rvAccountDetails, msg, Snackbar.LENGTH_SHORT).show();
                    profileResponse = ProfileSignelton.INSTANCE.getProfileResponse(); // what the editor saved
                    setSocialNetworks();
                }
                break;
        }
        // Runs after every request code, including unknown ones. It pushes profile completeness
        // through the refresh callback, then rebuilds the flattened list so that list changes made
        // above become visible.
        if (profileResponse != null && profileResponse.getUserProfileObject() != null)
            refresh.RefreshCompleteness(profileResponse.getUserProfileObject().getProfileCompleteness());

        addAllItemsToList();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes insurance entries whose id equals insuranceId from the working list and from the
     * response's list. Each list is scanned on its own because the two can be different list
     * objects.
     */
    private void deleteIncurance(int insuranceId) {
        for (int i = 0; i < insuranceDataList.size(); i++) {
            if (insuranceDataList.get(i).getId() == insuranceId)
                insuranceDataList.remove(i);
        }
        if (profileResponse != null) {
            for (int i = 0; i < profileResponse.getContractorInsurance().size(); i++) {
                if (profileResponse.getContractorInsurance().get(i).getId() == insuranceId)
                    profileResponse.getContractorInsurance().remove(i);
            }
        }
    }

    /**
     * Puts the new insurance at index 0 of both lists and assumes profileResponse is set. When the
     * response has no list yet, a fresh working list holding just this item becomes the response's
     * list too, and from then on both fields refer to the same ArrayList.
     */
    private void addIncurance(ContractorInsuranceResponse insurance) {
        if (profileResponse.getContractorInsurance() == null) {
            insuranceDataList = new ArrayList<>();
            insuranceDataList.add(insurance);
            profileResponse.setContractorInsurance(insuranceDataList);
        } else {
            insuranceDataList.add(0, insurance);
            profileResponse.getContractorInsurance().add(0, insurance);
        }
    }

    /**
     * Joins the non-empty emails in order 1, 2, 3, where emails 2 and 3 are each preceded by a
     * newline. With email 1 = A, email 2 empty and email 3 = C, the result is "A", a newline, then
     * "C". The isEmpty test on email 1 and the comparison with "" on the others are the same
     * check.
     */
    private String getAllEmails(ProfileResponse.UserProfileObject profileProfileResponse) {
        StringBuilder emails = new StringBuilder();
        if (profileProfileResponse.getEmail1() != null && !profileProfileResponse.getEmail1().isEmpty())
            emails.append(profileProfileResponse.getEmail1());
        if (profileProfileResponse.getEmail2() != null && !profileProfileResponse.getEmail2().equals("")) {
            emails.append("\n");
            emails.append(profileProfileResponse.getEmail2());
        }
        if (profileProfileResponse.getEmail3() != null && !profileProfileResponse.getEmail3().equals("")) {
            emails.append("\n");
            emails.append(profileProfileResponse.getEmail3());
        }
        return emails.toString();
    }

    /**
     * Uses the same joining as getAllEmails, with each number passed through
     * Utils.fixViewMobilePhoneNumberString before it is appended.
     */
    private String getAllMobiles(ProfileResponse.UserProfileObject profileProfileResponse) {
        StringBuilder mobiles = new StringBuilder();
        if (profileProfileResponse.getMobile1() != null && !profileProfileResponse.getMobile1().isEmpty())
            mobiles.append(Utils.fixViewMobilePhoneNumberString(profileProfileResponse.getMobile1()));
        if (profileProfileResponse.getMobile2() != null && !profileProfileResponse.getMobile2().equals("")) {
            mobiles.append("\n");
            mobiles.append(Utils.fixViewMobilePhoneNumberString(profileProfileResponse.getMobile2()));
        }
        if (profileProfileResponse.getMobile3() != null && !profileProfileResponse.getMobile3().equals("")) {
            mobiles.append("\n");
            mobiles.append(Utils.fixViewMobilePhoneNumberString(profileProfileResponse.getMobile3()));
        }
        return mobiles.toString();
    }

    /**
     * Follows the addIncurance pattern for owners: the new owner goes to index 0 of both lists, or
     * into a new list shared with the response when the response had none.
     */
    private void addOwner(ContractorOwnerResponse owner) {
        if (profileResponse.getContractorOwner() == null) {
            ownersDataList = new ArrayList<>();
            ownersDataList.add(owner);
            profileResponse.setContractorOwner(ownersDataList);
        } else {
            ownersDataList.add(0, owner);
            profileResponse.getContractorOwner().add(0, owner);
        }
    }

    /**
     * Finds the owner's position separately in the working list and in the response list by
     * contractor_owner_id, then replaces it in both with the edited object. With working ids 7, 9
     * and 4, an edit of 9 gives i = 1, so 9 is replaced at index 1. In the response list, an id
     * that is not found leaves i2 at its initial 0.
     */
    private void editOwner(ContractorOwnerResponse owner) {
        int i2 = 0;
        int i = 0;
        for (i = 0; i < ownersDataList.size(); i++)
            if (ownersDataList.get(i).getContractor_owner_id() == owner.getContractor_owner_id())
                break;
        // Fall back to the first position when the owner is not found
        if (i == ownersDataList.size())
            i = 0;
        // Nothing changes, not even the working list, when profileResponse is null.
        if (profileResponse != null) {
            for (int j = 0; j < profileResponse.getContractorOwner().size(); j++)
                if (profileResponse.getContractorOwner().get(j).getContractor_owner_id() == owner.getContractor_owner_id()) {
                    i2 = j;
                    break;
                }
            profileResponse.getContractorOwner().remove(i2);
            profileResponse.getContractorOwner().add(i2, owner);
            ownersDataList.remove(i);
            ownersDataList.add(i, owner);
        }
    }

    /**
     * Removal counterpart of editOwner. It runs the same two lookups with the same index-0
     * defaults, then removes one entry from each list.
     */
    public void deleteOwner(ContractorOwnerResponse owner) {
        int i2 = 0;
        int i = 0;
        for (i = 0; i < ownersDataList.size(); i++)
            if (ownersDataList.get(i).getContractor_owner_id() == owner.getContractor_owner_id())
                break;
        if (i == ownersDataList.size())
            i = 0;
        if (profileResponse != null) {
            for (int j = 0; j < profileResponse.getContractorOwner().size(); j++)
                if (profileResponse.getContractorOwner().get(j).getContractor_owner_id() == owner.getContractor_owner_id()) {
                    i2 = j;
                    break;
                }
            profileResponse.getContractorOwner().remove(i2);
            ownersDataList.remove(i);
        }
    }

    /**
     * Employee version of deleteOwner, matching on getEmployeeId in both lists.
     */
    public void deleteEmployee(ContractorEmployeeResponse employee) {
        int i2 = 0;
        int i = 0;
        for (i = 0; i < employeeDataList.size(); i++)
            if (employeeDataList.get(i).getEmployeeId() == employee.getEmployeeId())
                break;
        if (i == employeeDataList.size())
            i = 0;
        if (profileResponse != null) {
            for (int j = 0; j < profileResponse.getContractorEmployee().size(); j++)
                if (profileResponse.getContractorEmployee().get(j).getEmployeeId() == employee.getEmployeeId()) {
                    i2 = j;
                    break;
                }
            profileResponse.getContractorEmployee().remove(i2);
            employeeDataList.remove(i);
        }
    }

    /**
     * Licence version of deleteOwner, matching on getId in both lists.
     */
    private void deleteLicence(ContractorLicenceResponse licenceData) {
        int i2 = 0;
        int i = 0;
        for (i = 0; i < licenceDataList.size(); i++)
            if (licenceDataList.get(i).getId() == licenceData.getId())
                break;
        if (i == licenceDataList.size())
            i = 0;

        if (profileResponse != null) {
            for (int j = 0; j < profileResponse.getContractorLicence().size(); j++)
                if (profileResponse.getContractorLicence().get(j).getId() == licenceData.getId()) {
                    i2 = j;
                    break;
                }
            profileResponse.getContractorLicence().remove(i2);
            licenceDataList.remove(i);
        }
    }

    /**
     * Licence version of addIncurance: the new licence goes to index 0 of both lists, or into a
     * new shared list when the response had none.
     */
    private void addLicence(ContractorLicenceResponse licenceObject) {
        if (profileResponse.getContractorLicence() == null) {
            licenceDataList = new ArrayList<>();
            licenceDataList.add(licenceObject);
            profileResponse.setContractorLicence(licenceDataList);
        } else {
            licenceDataList.add(0, licenceObject);
            profileResponse.getContractorLicence().add(0, licenceObject);
        }
    }

    /**
     * Licence version of editOwner: it replaces the entry at the matched index in each list, with
     * 0 used for a missed match.
     */
    private void editLicence(ContractorLicenceResponse licenceObject) {
        int i2 = 0;
        int i = 0;
        for (i = 0; i < licenceDataList.size(); i++)
            if (licenceDataList.get(i).getId() == licenceObject.getId())
                break;
        if (i == licenceDataList.size())
            i = 0;
        if (profileResponse != null) {
            for (int j = 0; j < profileResponse.getContractorLicence().size(); j++)
                if (profileResponse.getContractorLicence().get(j).getId() == licenceObject.getId()) {
                    i2 = j;
                    break;
                }
            profileResponse.getContractorLicence().remove(i2);
            profileResponse.getContractorLicence().add(i2, licenceObject);
            licenceDataList.remove(i);
            licenceDataList.add(i, licenceObject);
        }
    }

    /**
     * Unlike the other add helpers, it does nothing when profileResponse is null, so the working
     * list is also left unchanged.
     */
    private void addEmployee(ContractorEmployeeResponse employee) {
        if (profileResponse != null) {
            if (profileResponse.getContractorEmployee() == null) {
                employeeDataList = new ArrayList<>();
                employeeDataList.add(employee);
                profileResponse.setContractorEmployee(employeeDataList);
            } else {
                employeeDataList.add(0, employee);
                profileResponse.getContractorEmployee().add(0, employee);
            }
        }
    }

    /**
     * Employee version of editOwner, matching on getEmployeeId.
     */
    private void editEmployee(ContractorEmployeeResponse employee) {
        int i2 = 0;
        int i = 0;
        for (i = 0; i < employeeDataList.size(); i++)
            if (employeeDataList.get(i).getEmployeeId() == employee.getEmployeeId())
                break;
        if (i == employeeDataList.size())
            i = 0;
        if (profileResponse != null) {
            for (int j = 0; j < profileResponse.getContractorEmployee().size(); j++)
                if (profileResponse.getContractorEmployee().get(j).getEmployeeId() == employee.getEmployeeId()) {
                    i2 = j;
                    break;
                }
            profileResponse.getContractorEmployee().remove(i2);
            profileResponse.getContractorEmployee().add(i2, employee);
            employeeDataList.remove(i);
            employeeDataList.add(i, employee);
        }
    }

    /**
     * Insurance version of editOwner, matching on getId. The caller has already checked the
     * insurance_id extra.
     */
    private void editInsurance(ContractorInsuranceResponse insurance) {
        int i2 = 0;
        int i = 0;
        for (i = 0; i < insuranceDataList.size(); i++)
            if (insuranceDataList.get(i).getId() == insurance.getId())
                break;
        if (i == insuranceDataList.size())
            i = 0;
        if (profileResponse != null) {
            for (int j = 0; j < profileResponse.getContractorInsurance().size(); j++)
                if (profileResponse.getContractorInsurance().get(j).getId() == insurance.getId()) {
                    i2 = j;
                    break;
                }
            profileResponse.getContractorInsurance().remove(i2);
            profileResponse.getContractorInsurance().add(i2, insurance);
            insuranceDataList.remove(i);
            insuranceDataList.add(i, insurance);
        }
    }

    // View types: 0 = title, 1 = item, 2 = empty-section hint, 3 = footer
    private void addAllItemsToList() {
        try {
            // Clears both lists and refills them in place because the adapter holds these same
            // list objects. Two insurances and no licences give alltools [Insurance, ins1, ins2,
            // "footer", Licence, no-licence hint, "footer"] and types [0, 1, 1, 3, 0, 2, 3].
            alltools.clear();
            types.clear();

            alltools.add(MainApplication.sLastActivity.getString(R.string.insurance));
            types.add(0);
            if (insuranceDataList.size() > 0) {
                for (int i = 0; i < insuranceDataList.size(); i++) {
                    alltools.add(insuranceDataList.get(i));
                    types.add(1);
                }
                // The footer code is added here and its "footer" entry after the if/else, so both
                // lists end each section at the same length.
                types.add(3);
            } else {
                alltools.add(MainApplication.sLastActivity.getString(R.string.no_Insurance));
                types.add(2);
                types.add(3);
            }
            alltools.add("footer");

            alltools.add(MainApplication.sLastActivity.getString(R.string.licence_registration));
            types.add(0);
            if (licenceDataList.size() > 0) {
                for (int i = 0; i < licenceDataList.size(); i++) {
                    alltools.add(licenceDataList.get(i));
                    types.add(1);
                }
                types.add(3);
            } else {
                alltools.add(MainApplication.sLastActivity.getString(R.string.no_licence));
                types.add(2);
                types.add(3);
            }
            alltools.add("footer");

            // The owner section appears only when show_owner_section is on, which is the same flag
            // that controls filling ownersDataList.
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_owner_section()) {
                alltools.add(MainApplication.sLastActivity.getString(R.string.owner));
                types.add(0);
                if (ownersDataList.size() > 0) {
                    for (int i = 0; i < ownersDataList.size(); i++) {
                        alltools.add(ownersDataList.get(i));
                        types.add(1);
                    }
                    types.add(3);
                } else {
                    alltools.add(MainApplication.sLastActivity.getString(R.string.no_Owners));
                    types.add(2);
                    types.add(3);
                }
                alltools.add("footer");
            }

            // The employee section also requires a loaded response, which the other sections do
            // not.
            if (profileResponse != null && MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isAllow_subworkers()) {
                alltools.add(MainApplication.sLastActivity.getString(R.string.employee));
                types.add(0);
                if (employeeDataList.size() > 0) {
                    for (int i = 0; i < employeeDataList.size(); i++) {
                        alltools.add(employeeDataList.get(i));
                        types.add(1);
                    }
                    types.add(3);
                } else {
                    alltools.add(MainApplication.sLastActivity.getString(R.string.no_Employees));
                    types.add(2);
                    types.add(3);
                }
                alltools.add("footer");
            }
            // Agreements are left out for subworkers. An exception here, such as a null role, is
            // recorded and skips the final notify.
            if (MainApplication.getLoginUser() != null && !MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker")) {
                alltools.add(MainApplication.sLastActivity.getString(R.string.agreements));
                types.add(0);
                if (contractorAgreementsList.size() > 0) {
                    for (int i = 0; i < contractorAgreementsList.size(); i++) {
                        alltools.add(contractorAgreementsList.get(i));
                        types.add(1);
                    }
                    types.add(3);
                } else {
                    alltools.add(MainApplication.sLastActivity.getString(R.string.no_agreements));
                    types.add(2);
                    types.add(3);
                }
                alltools.add("footer");
            }
            // adapter must already be assigned. setInsuranceLicenceOwnerEmployee creates it just
            // before calling this method.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Both onAttach overloads make the same assignment, so refresh is set whichever one the
     * framework calls. It stays null when the host does not implement CallbackRefreshProfile, and
     * updatedData and onActivityResult rely on it being set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            try {
                if (activity instanceof CallbackRefreshProfile)
                    this.refresh = (CallbackRefreshProfile) activity;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context != null) {
            try {
                if (context instanceof CallbackRefreshProfile)
                    this.refresh = (CallbackRefreshProfile) context;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike setData, it always replaces profileResponse with the singleton's value on resume,
     * then rebuilds the flattened list. The other sections keep what they last showed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        setInsuranceLicenceOwnerEmployee();
    }


    /**
     * Registers the card's click listener again on every call, replacing the previous one. The
     * editor is started through getActivity() with REQUEST_ADD_EDIT_SOCIAL_NETWORKS. A non-empty
     * network list gets a new SocialNetworksAdapter; an empty or null list hides the RecyclerView
     * and shows the empty message.
     */
    private void setSocialNetworks() {
        try {
            cv_social_networks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.i("ccccccccccccc", "onClick: ");
                        Intent intent = new Intent(getActivity(), AddEditSocialNetworksActivity.class);
                        getActivity().startActivityForResult(intent, REQUEST_ADD_EDIT_SOCIAL_NETWORKS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (profileResponse != null && profileResponse.getSocial_networks() != null && !profileResponse.getSocial_networks().isEmpty()) {
                rv_social_networks.setVisibility(View.VISIBLE);
                tv_no_social_networks.setVisibility(View.GONE);
                SocialNetworksAdapter adapter = new SocialNetworksAdapter(profileResponse.getSocial_networks(), getActivity());
                rv_social_networks.setAdapter(adapter);
            } else {
                rv_social_networks.setVisibility(View.GONE);
                tv_no_social_networks.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only when the response says it has custom fields. The displayed list follows the
     * company's field definitions in their order, and each definition with a matching attribute_id
     * gets the user's values copied onto it; unmatched definitions are still shown, without
     * values. Company attributes 3 and 5 with a user value for 5 only give both fields, with
     * values on 5.
     */
    private void setCustomerCustomField() {
        try {
            if (profileResponse != null && profileResponse.getHasCustomFields() != null && profileResponse.getHasCustomFields()) {
                customFieldLabel.setVisibility(View.VISIBLE);
                cv_custom_field.setVisibility(View.VISIBLE);
                try {
                    ArrayList<CustomerCustomField> result = new ArrayList<>();
                    // new ArrayList copies only the list, so setCustomerCustomFieldValues below
                    // writes onto the response's own field objects.
                    ArrayList<CustomerCustomField> allFields = new ArrayList<>(
                            profileResponse.getCompany_custom_fields());
                    for (int i = 0; i < allFields.size(); i++) {
                        // The user's field list is copied again for each company field. The first
                        // match by attribute_id wins and ends the inner loop.
                        ArrayList<CustomerCustomField> customerCustomFields = new ArrayList<>(
                                profileResponse.getCustom_fields()
                        );
                        for (int j = 0; j < customerCustomFields.size(); j++) {
                            if (allFields.get(i).getAttribute_id() == customerCustomFields.get(j).getAttribute_id()) {
                                allFields.get(i).setCustomerCustomFieldValues(
                                        customerCustomFields.get(j).getCustomerCustomFieldValues()
                                );
                                break;
                            }
                        }
                        result.add(allFields.get(i));
                    }
                    if (!result.isEmpty()) {
                        rvFieldworkerCustomField.setVisibility(View.VISIBLE);
                        textNoCustomField.setVisibility(View.GONE);
                        ProfileCustomerCustomFieldAdapter adapter = new ProfileCustomerCustomFieldAdapter(result,
                                getActivity(), true);
                        rvFieldworkerCustomField.setAdapter(adapter);
                    } else {
                        rvFieldworkerCustomField.setVisibility(View.GONE);
                        textNoCustomField.setVisibility(View.VISIBLE);
                    }

                    // The edit listener is attached only in this branch, and its result goes to
                    // sLastActivity with REQUEST_EDIT_CUSTOM_FIELD.
                    cv_custom_field.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), UpdateCustomFieldActivity.class);
                            MainApplication.sLastActivity.startActivityForResult(intent, REQUEST_EDIT_CUSTOM_FIELD);

                        }
                    });
                } catch (Exception e) {
                    // An exception while merging, such as a null list, is only printed, and the
                    // label and card stay visible as set above.
                    e.printStackTrace();
                }
            } else {
                customFieldLabel.setVisibility(View.GONE);
                cv_custom_field.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A LinearLayoutManager whose layout pass prints an IndexOutOfBoundsException instead of
     * throwing it. The lists behind these adapters are cleared and refilled in place by
     * addAllItemsToList and the section setters. Other exception types still propagate.
     */
    private class WrapContentLinearLayoutManager extends LinearLayoutManager {

        private WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }
}
