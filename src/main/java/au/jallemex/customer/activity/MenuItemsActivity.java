/*
 * Hosts the customer's main screen: a toolbar, a side drawer and one content container whose
 * fragment switches among bookings, payment, support, chat, notifications and promotions. The
 * starting fragment comes from the "fragmentType" intent extra. Each open method sets the title,
 * the toolbar widgets and fragmentIndex, then hands the fragment to replaceFragment, which reuses
 * a back stack entry named after the fragment class. The make-booking path runs MakeBooking and
 * may first fetch the customer on a worker thread; it then fills CustomerUtils.newBooking and goes
 * through branch and property selection before the categories screen opens. Worker threads post
 * back through MainApplication.sLastActivity, which onResume points at this activity.
 */
package au.jallemex.customer.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CompaniesResult;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.api.respone.customer.CustomerDetailsResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.dialog.SelectCustomerPropertiesDialog;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.app.interfaces.OnSaveCustomerProperties;
import au.jallemex.customer.dialog.SelectBranchDialog;
import au.jallemex.customer.dialog.UnfinishedQuoteDialog;
import au.jallemex.customer.fragment.menu.ChatFragment;
import au.jallemex.customer.fragment.menu.MyBookingFragment;
import au.jallemex.customer.fragment.menu.NotificationFragment;
import au.jallemex.customer.fragment.menu.PaymentFragment;
import au.jallemex.customer.fragment.menu.PromotionFragment;
import au.jallemex.customer.fragment.menu.SupportAndFeedbackFragment;
import au.jallemex.customer.fragment.mybooking.MyBookingDrawerFragment;
import au.jallemex.customer.interfaces.IOnBackPressedWithBooleanListener;
import au.jallemex.customer.interfaces.MenuDrawerListener;
import au.jallemex.customer.response.CustomerPersonalBusinessProfileResponse;
import au.jallemex.customer.response.FlagsResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Implements MenuDrawerListener so taps in the drawer menu land here. Most handlers catch every
 * Exception, report it to Crashlytics and print it, so a failure leaves the screen as it was
 * instead of closing the activity.
 */
public class MenuItemsActivity extends CustomerBaseActivity implements MenuDrawerListener {
    Toolbar toolbar;
    public TextView tv_menu, tvTitle;
    DrawerLayout drawer_layout;
    View drawer_fragment;
    RelativeLayout rl_search;
    LinearLayout llToolBar, rl_add_chat;
    FloatingSearchView floatingSearchView;
    /**
     * Registered by a fragment through setOnBackPressedFragment; onBackPressed asks it only while
     * fragmentIndex is MY_BOOKING_FRAGMENT, and a true return means the press was consumed.
     */
    IOnBackPressedWithBooleanListener onBackPressedFragment;
    /**
     * Progress overlay toggled by showProgress and dismissProgress, which worker threads call
     * during the customer and properties requests.
     */
    ViewGroup ll_progress;

    /**
     * Values for the "fragmentType" intent extra and for fragmentIndex; openFragment maps each one
     * to its open method, and any other value opens nothing.
     */
    private final int MY_BOOKING_FRAGMENT = 1;
    private final int PAYMENT_FRAGMENT = 2;
    private final int SUPPORT_AND_FEEDBACK_FRAGMENT = 3;
    private final int CHAT_FRAGMENT = 4;
    private final int NOTIFICATION_FRAGMENT = 5;
    private final int PROMOTION_FRAGMENT = 6;

    /**
     * Fragment chosen by the last open method. Only the open methods write it, so popping the back
     * stack through super.onBackPressed leaves it unchanged.
     */
    int fragmentIndex;
    /**
     * Read from the intent in onCreate; it defaults to the bookings list when the extra is absent.
     */
    public int fragmentType = MY_BOOKING_FRAGMENT;
    /**
     * True when the intent reports a freshly created account; onCreate then shows the
     * account-created dialog over the first fragment.
     */
    public boolean isLoggingUsingCreateAccount = false;
    /**
     * True only while chat is showing; each open method sets it just before invalidateOptionsMenu,
     * so the rebuilt options menu sees the new value.
     */
    public boolean hideMenuFlag;
    MyBookingDrawerFragment myBookingDrawerFragment;
    /**
     * The fragmentIndex in force before the latest open call; it starts at 0, which matches no
     * fragment constant.
     */
    int prefFragmentIndex = 0;
    /**
     * Assigned only in replaceFragment, so it stays null until the first fragment switch.
     * openFragment in onCreate makes that switch for every valid fragmentType.
     */
    FragmentManager manager;

    /**
     * Created once in onCreate and reused on every switch, together with chatFragment and
     * promotionFragment; notification, payment and support fragments are built fresh in their open
     * methods.
     */
    public MyBookingFragment myBookingFragment;
    public ChatFragment chatFragment;
    /**
     * Null until updateCustomerObject fetches it. MakeBooking checks it to decide whether to fetch
     * first or continue straight away.
     */
    public Customer customer;

    public NotificationFragment notificationFragment;
    public PromotionFragment promotionFragment;
    public PaymentFragment paymentFragment;

    public ArrayList<AllowedBookingStatus> allowedBookingStatus = new ArrayList<>();
    /**
     * Request code for CustomerProfileActivity; onActivityResult pairs it with result code 44 to
     * apply the edited profile.
     */
    public int REQUEST_CUSTOMER_PROFILE_ACTIVITY = 2000;

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_menu_items);

        llToolBar = findViewById(R.id.ll_toolbar);
        toolbar = findViewById(R.id.my_toolbar);
        rl_search = findViewById(R.id.rl_search);
        rl_add_chat = findViewById(R.id.rl_add_chat);
        tv_menu = findViewById(R.id.tv_menu);
        tvTitle = findViewById(R.id.tv_title);
        drawer_layout = findViewById(R.id.drawer_layout);
        drawer_fragment = findViewById(R.id.drawer_fragment);
        floatingSearchView = findViewById(R.id.floating_search_view);
        ll_progress = findViewById(R.id.ll_progress);

        llToolBar.setVisibility(View.VISIBLE);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        CustomerUtils.setHardwareAcceleratedON(getWindow());

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);

        CheckAndRequestPermission.shouldShowRequestNotificationPermission(MenuItemsActivity.this);

        // getFlags makes a network request, so it runs on a plain thread. Its result only lands in
        // shared preferences and nothing here waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getFlags();
            }
        }).start();

        if (getIntent() != null) {
            // Missing extras fall back to the defaults; the try keeps a malformed extra from
            // stopping onCreate.
            try {
                fragmentType = getIntent().getIntExtra("fragmentType", MY_BOOKING_FRAGMENT);
                isLoggingUsingCreateAccount = getIntent().getBooleanExtra("isLoggingUsingCreateAccount", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty or missing "time_zone" leaves the application default untouched; any other
        // value is passed to setDefaultTimeZoneFromUser.
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        String timezone = prefs.getString("time_zone", "");

        if (timezone != null && !timezone.equalsIgnoreCase("")) {
            MainApplication.setDefaultTimeZoneFromUser(timezone);
        }

        // customer is still null at this point, so the drawer gets an empty name;
        // updateCustomerObject and onActivityResult refresh it later.
        setDrawerCustomerName();

        /**
         * MyToolBar
         */
        tv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleMenu();
            }
        });

        // These instances must exist before openFragment runs, because the bookings, chat and
        // promotion open methods reuse them instead of creating new ones.
        myBookingFragment = new MyBookingFragment();
        chatFragment = new ChatFragment();
        promotionFragment = new PromotionFragment();

        openFragment();
        if (isLoggingUsingCreateAccount) {
            showSuccessMessage();
        }
    }

    /**
     * Looks up the drawer fragment by its container id. When that fragment is a
     * MyBookingDrawerFragment, the method caches it and shows the customer's name, or an empty
     * name when no customer is loaded. The user image is refreshed in both cases.
     */
    public void setDrawerCustomerName() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
            if (fragment != null) {
                if (fragment instanceof MyBookingDrawerFragment) {
                    myBookingDrawerFragment = ((MyBookingDrawerFragment) (fragment));
                    if (customer != null) {
                        myBookingDrawerFragment.setUserName(customer.getName());
                        myBookingDrawerFragment.setUserImage();
                    } else {
                        myBookingDrawerFragment.setUserName("");
                        myBookingDrawerFragment.setUserImage();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Dispatches fragmentType to the matching open method; an unknown value leaves the container
     * empty.
     */
    public void openFragment() {
        try {
            switch (fragmentType) {
                case MY_BOOKING_FRAGMENT:
                    openMyBookingFragment();
                    break;
                case PAYMENT_FRAGMENT:
                    openPaymentFragment();
                    break;
                case SUPPORT_AND_FEEDBACK_FRAGMENT:
                    openSupportAndFeedbackFragment();
                    break;
                case CHAT_FRAGMENT:
                    openChatFragment();
                    break;
                case NOTIFICATION_FRAGMENT:
                    openNotificationFragment();
                    break;
                case PROMOTION_FRAGMENT:
                    openPromotionFragment();
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openMyBookingFragment() {
        try {
            // Every open method saves the old index before setting its own, so prefFragmentIndex
            // trails fragmentIndex by exactly one switch.
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = MY_BOOKING_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.my_bookings));
            rl_search.setVisibility(View.VISIBLE);
            rl_add_chat.setVisibility(View.GONE);
            hideMenuFlag = false;
            // Called after hideMenuFlag changes so the framework rebuilds the options menu for the
            // new screen.
            invalidateOptionsMenu();

            if (myBookingFragment != null) {
                replaceFragment(myBookingFragment);
            }

            /**
             * Drawer
             */
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openNotificationFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = NOTIFICATION_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.notifications));
            rl_search.setVisibility(View.GONE);
            rl_add_chat.setVisibility(View.GONE);
            hideMenuFlag = false;
            invalidateOptionsMenu();

            /**
             * Replace fragment
             */

            notificationFragment = NotificationFragment.newInstance(MenuItemsActivity.this);

            if (notificationFragment != null) {
                replaceFragment(notificationFragment);
            }

            /**
             * Drawer
             */
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openPromotionFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = PROMOTION_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.promotions));
            rl_search.setVisibility(View.GONE);
            rl_add_chat.setVisibility(View.GONE);
            hideMenuFlag = false;
            invalidateOptionsMenu();

            /**
             * Replace fragment
             */
            if (promotionFragment != null) {
                replaceFragment(promotionFragment);
            }

            /**
             * Drawer
             */
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openPaymentFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = PAYMENT_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.payment));
            rl_search.setVisibility(View.GONE);
            rl_add_chat.setVisibility(View.GONE);
            hideMenuFlag = false;
            invalidateOptionsMenu();

            /**
             * Replace Fragment
             */
            paymentFragment = PaymentFragment.newInstance(MenuItemsActivity.this);
            replaceFragment(paymentFragment);

            /**
             * Drawer
             */
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openSupportAndFeedbackFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = SUPPORT_AND_FEEDBACK_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.my_booking_drawer_support_feedback));
            rl_search.setVisibility(View.GONE);
            rl_add_chat.setVisibility(View.GONE);
            hideMenuFlag = false;
            invalidateOptionsMenu();

            /**
             * Replace Fragment
             */
            SharedPreferences shared_settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            int customerId = shared_settings.getInt("customer_id", -1);
            Fragment fragment = SupportAndFeedbackFragment.newInstance(MenuItemsActivity.this, customerId);

            replaceFragment(fragment);

            /**
             * Drawer
             */
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void openChatFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = CHAT_FRAGMENT;
            tvTitle.setText(getResources().getString(R.string.my_booking_drawer_chat));
            rl_search.setVisibility(View.GONE);
            rl_add_chat.setVisibility(View.VISIBLE);
            // Chat is the only screen that sets hideMenuFlag to true, and it shows the add-chat
            // bar in place of the search box.
            hideMenuFlag = true;
            invalidateOptionsMenu();

            /**
             * Replace Fragment
             */
            SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            // hasBooking is true only when the stored booking_count is above zero: 0 gives false,
            // 3 gives true, and a missing count is read as 0.
            int bookingCount = prefs.getInt("booking_count", 0);
            boolean hasBooking = bookingCount > 0;

            Bundle bundle = new Bundle();
            bundle.putBoolean("hasBooking", hasBooking);
            // The argument bundle is replaced on the shared chat instance each time chat opens, so
            // the fragment sees the current booking count.
            chatFragment.setArguments(bundle);

            replaceFragment(chatFragment);

            /**
             * Drawer
             */
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Uses the fragment's class name as both its tag and its back stack name.
     * popBackStackImmediate(name, 0) pops every entry above the newest entry with that name and
     * returns true if anything was popped; the existing fragment is then shown again and no
     * transaction is made. Example: with the stack bookings, payment, chat, opening payment pops
     * chat and stops there. When nothing was popped and no fragment carries the tag, a replace is
     * pushed; when the tag already exists on top, the call does nothing.
     */
    public void replaceFragment(Fragment fragment) {
        try {
            String backStateName = fragment.getClass().getName();
            manager = getSupportFragmentManager();
            boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
            if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.fl_container, fragment, backStateName);
                ft.addToBackStack(backStateName);
                // commitAllowingStateLoss lets the switch proceed after onSaveInstanceState
                // instead of throwing, but the change may be lost if the activity is later
                // restored from saved state.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // updateCustomerObject, getCustomerProperties and openCategoriesPage post their UI work
        // through sLastActivity, so it is reset to this activity on every resume.
        MainApplication.sLastActivity = MenuItemsActivity.this;

        // When the booking flow has set the arrive-contact flag, the customer is fetched again
        // without starting a booking; updateCustomerObject clears the flag on success, so the
        // refetch happens once per arrival.
        if (CustomerUtils.newBooking != null && CustomerUtils.newBooking.isArriveContactFragment()) {
            updateCustomerObject(false);
        }
        // A stored company replaces the global Constants only when its ID is positive and its name
        // non-empty. For example, ID 7 with a name sets COMPANY_ID to "7"; otherwise the current
        // values stay.
        int companyID = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerCompanyId(MainApplication.getContext());
        String companyName = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerCompanyName(MainApplication.getContext());

        if (companyID > 0 && !companyName.equalsIgnoreCase("")) {
            Constants.COMPANY_NAME = companyName;
            Constants.COMPANY_ID = companyID + "";
        }
    }

    /**
     * Fetches customer details on a worker thread using the stored access_code and customer_id.
     * With make_booking true, the call comes from MakeBooking: the overlay is shown and, after the
     * drawer refresh, set-up continues with setCustomer and checkBranchesCompany on the main
     * thread. With false, only the avatar, email and first-time-offer flag are written to
     * preferences. When offline, only the no-connection message appears.
     */
    private void updateCustomerObject(boolean make_booking) {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (make_booking)
                            showProgress();

                        SharedPreferences shared_settings = getSharedPreferences("CUSTOMER_SETTING", 0);
                        int customerId = shared_settings.getInt("customer_id", -1);

                        CustomerDetailsResponse customerResponse = RequestWrapper.getCustomerDetails(shared_settings.getString("access_code", ""), String.valueOf(customerId), "customer");
                        // Only an authorized response that carries a customer object replaces
                        // customer. Any other response keeps the old value; for a booking, the
                        // overlay is hidden and no further step runs.
                        if (customerResponse != null && customerResponse.getAuthrezed() && customerResponse.getCustomerObject() != null) {
                            customer = customerResponse.getCustomerObject();
                            CustomerUtils.newBooking.setArriveContactFragment(false);
                            if (!make_booking) {
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerAvatar(MainApplication.sLastActivity, customer.getCustomer_avatar());
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerEmail(MainApplication.sLastActivity, customer.getEmail1());
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerFirstTimeOffer(MainApplication.sLastActivity, customer.isFirst_time_offer());

                            }
                            /**
                             * Show customer details in drawer
                             */
                            if (MainApplication.sLastActivity != null) {
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            setDrawerCustomerName();
                                            if (make_booking) {
                                                setCustomer();
                                                checkBranchesCompany();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });
                            }
                        }
                        // This is reached on both success and failure of the request, so the
                        // overlay is hidden either way. An exception thrown earlier in this block
                        // hides it in the catch below.
                        if (make_booking)
                            dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (make_booking)
                            dismissProgress();
                    }
                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Flips the drawer between open and closed; the toolbar menu button calls it.
     */
    public void ToggleMenu() {
        try {
            /**
             * Drawer
             */
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            } else {
                drawer_layout.openDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks in this order: close an open drawer; on the bookings screen let the registered
     * listener consume the press; at the last back stack entry ask for confirmation; otherwise pop
     * normally. Only the button returned by showAlertDialog finishes the activity, after
     * dismissing the dialog.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            } else if (fragmentIndex == MY_BOOKING_FRAGMENT) {
                // A false return means the fragment did not handle back. If no listener has been
                // registered, the call throws, the catch reports it and the press does nothing.
                if (!onBackPressedFragment.onBackPressedWithBoolean()) {
                    // A single entry means only the first fragment remains, and popping it would
                    // leave the container empty, so the exit prompt is shown instead.
                    if (manager.getBackStackEntryCount() == 1) {
                        MsgWrapper.showAlertDialog("", getString(R.string.logout_msg), getString(R.string.exit), getString(R.string.cancel), MenuItemsActivity.this).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MsgWrapper.dismissDialog();
                                MenuItemsActivity.this.finish();
                            }
                        });
                    } else
                        super.onBackPressed();
                }
            } else if (manager.getBackStackEntryCount() == 1) {
                MsgWrapper.showAlertDialog("", getString(R.string.logout_msg), getString(R.string.exit), getString(R.string.cancel), MenuItemsActivity.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MsgWrapper.dismissDialog();
                        MenuItemsActivity.this.finish();
                    }
                });
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * A user who came from account creation and has a saved unfinished quote with services sees
     * UnfinishedQuoteDialog first. Only its onSuccess(int) continues to MakeBooking; the other two
     * callbacks do nothing. Without such a quote, or when building or showing the dialog throws,
     * MakeBooking runs directly.
     */
    @Override
    public void onMakeBookingClick() {
        try {
            boolean loggedInFromCreateAccount = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(this);
            Bundle tempQuote = CustomerSharedPreferenceConstant.getTempUnFinishedQuote(this);

            ArrayList servicesList = null;
            if (tempQuote != null) {
                // The saved quote keeps its services under "bookingService"; the list is null when
                // that key is absent, which also sends the flow straight to MakeBooking.
                servicesList = tempQuote.getParcelableArrayList("bookingService");
            }
            if (loggedInFromCreateAccount && servicesList != null && !servicesList.isEmpty()) {
                try {
                    UnfinishedQuoteDialog unfinishedQuoteDialog = UnfinishedQuoteDialog.newInstance(new GeneralCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed() {

                        }

                        @Override
                        public void onSuccess(int key) {
                            MakeBooking();
                        }
                    });
                    unfinishedQuoteDialog.show(getSupportFragmentManager(), "UnfinishedQuoteDialog");
                } catch (Exception e) {
                    MakeBooking();
                    e.printStackTrace();
                }
            } else {
                MakeBooking();
            }
        } catch (Exception e) {
            MakeBooking();
            e.printStackTrace();
        }
    }

    @Override
    public void onLogOutClick() {
        try {
            // The logout flag passed here differs from onLogOutClickWithoutRestart, which passes
            // false and then calls finishAffinity to finish this activity and those below it in
            // the task.
            CustomerUtils.checkLogout(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLogOutClickWithoutRestart() {
        try {
            CustomerUtils.checkLogout(false);
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the customer's name to the invite screen, or an empty string when no customer is
     * loaded yet.
     */
    @Override
    public void onInviteFriendsClick() {
        try {
            Intent intent = new Intent(MenuItemsActivity.this, InviteFriendsActivity.class);
            if (customer != null) {
                intent.putExtra("customer_name", customer.getName());
            } else {
                intent.putExtra("customer_name", "");
            }
            startActivity(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onMyBookingClick() {
        openMyBookingFragment();
    }

    @Override
    public void onNotificationClick() {
        openNotificationFragment();
    }

    @Override
    public void onPaymentClick() {
        openPaymentFragment();
    }

    /**
     * Reaches into the bookings fragment's inflated view and does nothing while the fragment or
     * its viewLayout is null. A null argument fails when it is unboxed, and the catch reports the
     * error.
     */
    public void setMakeBookingLayoutVisibility(Boolean show) {
        try {
            if (myBookingFragment != null && myBookingFragment.viewLayout != null) {
                if (show)
                    myBookingFragment.viewLayout.findViewById(R.id.layout_make_booking).setVisibility(View.VISIBLE);
                else
                    myBookingFragment.viewLayout.findViewById(R.id.layout_make_booking).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * true paints layout_make_booking white and false makes it transparent, with the same null
     * guards and unboxing behaviour as setMakeBookingLayoutVisibility.
     */
    public void setMakeBookingLayoutBackgroundColor(Boolean isBackground) {
        try {
            if (myBookingFragment != null && myBookingFragment.viewLayout != null) {
                if (isBackground)
                    myBookingFragment.viewLayout.findViewById(R.id.layout_make_booking).setBackgroundColor(ContextCompat.getColor(MainApplication.getContext(), R.color.white));
                else
                    myBookingFragment.viewLayout.findViewById(R.id.layout_make_booking).setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Starts the profile screen for a result and closes the drawer; the edited profile comes back
     * through onActivityResult.
     */
    @Override
    public void onProfileClick() {
        try {
            Intent intent = new Intent(MenuItemsActivity.this, CustomerProfileActivity.class);
            startActivityForResult(intent, REQUEST_CUSTOMER_PROFILE_ACTIVITY);
            if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                drawer_layout.closeDrawer(drawer_fragment);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Applies the profile only for result code 44 on the profile request. Address, names, phones,
     * mobiles and emails are copied onto the cached customer, and name is rebuilt as first name, a
     * space and last name, so "Ann" and "Lee" become "Ann Lee". The drawer is refreshed
     * afterwards, and super runs for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_CUSTOMER_PROFILE_ACTIVITY && resultCode == 44) {
                CustomerPersonalBusinessProfileResponse.PersonalProfile personalProfile = (CustomerPersonalBusinessProfileResponse.PersonalProfile) data.getSerializableExtra("personalProfile");
                customer.setUnit_lot_number(personalProfile.getUnit_lot_number());
                customer.setStreet_address(personalProfile.getStreet_address());
                customer.setStreet_number(personalProfile.getStreet_number());
                customer.setPostcode(personalProfile.getPostcode());
                customer.setSuburb(personalProfile.getSuburb());
                customer.setCountry(personalProfile.getCountry_name());
                customer.setState(personalProfile.getState());
                customer.setLat(personalProfile.getLat());
                customer.setLon(personalProfile.getLon());
                customer.setFirst_name1(personalProfile.getFirst_name());
                customer.setLast_name1(personalProfile.getLast_name());
                customer.setName(personalProfile.getFirst_name() + " " + personalProfile.getLast_name());
                customer.setPhone1(personalProfile.getPhone1());
                customer.setPhone2(personalProfile.getPhone2());
                customer.setPhone3(personalProfile.getPhone3());
                customer.setMobile1(personalProfile.getMobile1());
                customer.setMobile2(personalProfile.getMobile2());
                customer.setMobile3(personalProfile.getMobile3());
                customer.setEmail1(personalProfile.getEmail1());
                customer.setEmail2(personalProfile.getEmail2());
                customer.setEmail3(personalProfile.getEmail3());
                setDrawerCustomerName();
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onSupportAndFeedbackClick() {
        openSupportAndFeedbackFragment();
    }

    @Override
    public void onChatClick() {
        openChatFragment();
    }

    @Override
    public void onPromotionClick() {
        openPromotionFragment();
    }

    /**
     * Needs a connection. It closes the drawer and then either fetches the customer first, with
     * the rest running asynchronously in updateCustomerObject, or, when a customer is cached, runs
     * setCustomer and checkBranchesCompany right away on the calling thread.
     */
    public void MakeBooking() {
        try {
            if (MainApplication.isConnected) {
                if (drawer_layout.isDrawerOpen(drawer_fragment)) {
                    drawer_layout.closeDrawer(drawer_fragment);
                }
                if (customer == null) {
                    updateCustomerObject(true);
                } else {
                    setCustomer();
                    checkBranchesCompany();
                }
            } else {
                MsgWrapper.MsgNoInternetConnection();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared booking and seeds it from customer: a one-line address, the separate
     * address parts, the unit number, the residential contact type and the customer itself. It
     * needs a non-null customer; both MakeBooking paths call it only after one is set.
     */
    private void setCustomer() {

        CustomerUtils.resetBooking();
        // Joins street number, street, state and postcode with spaces and skips null parts. For
        // example, "12", "Main St", "VIC", "3000" give "12 Main St VIC 3000", while a null
        // postcode leaves a trailing space. Suburb is passed separately and is not part of this
        // line.
        StringBuilder fullAddress = new StringBuilder();
        if (customer.getStreet_number() != null) {
            fullAddress.append(customer.getStreet_number()).append(" ");
        }

        if (customer.getStreet_address() != null) {
            fullAddress.append(customer.getStreet_address()).append(" ");
        }

        if (customer.getState() != null) {
            fullAddress.append(customer.getState()).append(" ");
        }

        if (customer.getPostcode() != null) {
            fullAddress.append(customer.getPostcode());
        }

        CustomerUtils.setNewBookingAddress(fullAddress.toString(), customer.getUnit_lot_number(), customer.getState(), customer.getPostcode(), customer.getStreet_address(), customer.getStreet_number(), customer.getSuburb(), customer.getCountry(), customer.getCountry_code(), customer.getLat(), customer.getLon());
        CustomerUtils.newBooking.setBookingUnitNumber(customer.getUnit_lot_number());
        CustomerUtils.newBooking.setContactType(getString(R.string.residential));

        CustomerUtils.newBooking.setCustomer(customer);
        CustomerUtils.setCustomerData(customer);
        CustomerUtils.setNewBookingCustomerAddress(customer.getUnit_lot_number(), customer.getPostcode(), customer.getStreet_address(), customer.getStreet_number(), customer.getSuburb());
    }

    /**
     * Posts the visibility change to the main thread so worker threads can call it;
     * dismissProgress does the reverse in the same way.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_progress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The multi-company build is detected by comparing the trimmed package name with
     * Constants.BRAND_APP_MULTI_COMPANY; only that build picks a branch before properties.
     */
    private void checkBranchesCompany() {
        if (getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY)) {
            openSelectBranchPopUp();
        } else {
            getCustomerProperties();
        }
    }

    /**
     * Runs on a worker thread. A booking resumed from an unfinished quote goes straight to
     * categories. Otherwise it requests the customer's properties under the overlay: a non-empty
     * list opens SelectCustomerPropertiesDialog, whose onSuccess opens categories, and an empty,
     * failed or null response opens categories at once. The overlay is hidden once the request
     * returns, before the user chooses in the dialog.
     */
    private void getCustomerProperties() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!CustomerUtils.newBooking.isFrom_unfinished_quote()) {
                    showProgress();

                    SharedPreferences shared_settings = getSharedPreferences("CUSTOMER_SETTING", 0);
                    final int customerId = shared_settings.getInt("customer_id", -1);
                    // Sent with the "customer" type, the stored access_code, the stored
                    // customer_id (-1 when absent) and 0 as the last argument.
                    GetCustomerProperties response = RequestWrapper.getCustomerProperties("customer", shared_settings.getString("access_code", ""), customerId, 0);
                    if (response != null && response.isSuccess() && response.getCustomerProperities() != null && !response.getCustomerProperities().isEmpty()) {
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // response is never reassigned, so the anonymous runnable
                                        // can capture it and read the property list on the main
                                        // thread.
                                        SelectCustomerPropertiesDialog.getInstance(false, 0, customerId, response.getCustomerProperities(), new OnSaveCustomerProperties() {
                                            @Override
                                            public void onSuccess() {
                                                openCategoriesPage();
                                            }

                                            @Override
                                            public void onEditFromBookingDetails(int position, String addressID, int isResidentialCommercial, int electric) {

                                            }

                                            @Override
                                            public void onSuccessFromBooking(Booking booking) {

                                            }
                                        }).show(getSupportFragmentManager(), "SelectCustomerPropertiesDialog");
                                    } catch (Exception e) {
                                        // If building or showing the dialog throws, categories
                                        // still open, so the booking flow keeps moving.
                                        openCategoriesPage();
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });
                        }
                    } else {
                        openCategoriesPage();
                    }
                    dismissProgress();
                } else {
                    openCategoriesPage();
                }
            }
        }).start();
    }

    /**
     * Starts AllCategoriesActivity with isAddEdit 0, posted to the main thread through
     * sLastActivity, so worker threads can call it directly.
     */
    private void openCategoriesPage() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MenuItemsActivity.this, AllCategoriesActivity.class);
                intent.putExtra("isAddEdit", 0);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows SelectBranchDialog on the main thread. Choosing a branch writes its ID, name and
     * country code into the global Constants before properties load; a failure loads properties
     * with the current company.
     */
    private void openSelectBranchPopUp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogFragment branchesDialog = SelectBranchDialog.newInstance(MenuItemsActivity.this, new SelectBranchDialog.OnSelectCallBack() {
                        @Override
                        public void onSelect(CompaniesResult companyResult) {
                            Constants.COMPANY_ID = companyResult.getCompany_id() + "";
                            Constants.COMPANY_NAME = companyResult.getCompany_name();
                            Constants.COUNTRY_NAME_CODE = companyResult.getCountry_code();

                            getCustomerProperties();
                        }

                        @Override
                        public void onFailed() {
                            getCustomerProperties();
                        }
                    });

                    // Nothing is shown while the activity is finishing, or when a dialog tagged
                    // SelectBranchDialog is already added, so repeated taps do not stack two
                    // pickers.
                    if (!MenuItemsActivity.this.isFinishing()) {
                        FragmentManager fm = getSupportFragmentManager();
                        Fragment alreadyExist = fm.findFragmentByTag("SelectBranchDialog");

                        if (alreadyExist != null && alreadyExist.isAdded()) {
                            return;
                        }

                        if (alreadyExist == null && !branchesDialog.isAdded() && !branchesDialog.isVisible()) {
                            // Runs any queued fragment transactions before this dialog's own show
                            // transaction is committed.
                            fm.executePendingTransactions();
                            branchesDialog.show(fm, "SelectBranchDialog");
                        }
                    }
                } catch (Exception e) {
                    // If the picker cannot be shown, the flow falls through to properties and
                    // hides the overlay.
                    e.printStackTrace();
                    getCustomerProperties();
                    dismissProgress();
                }
            }
        });
    }

    /**
     * Shows the account-created dialog pinned to the top of the screen on a transparent window
     * background; its OK button only dismisses it.
     */
    public void showSuccessMessage() {
        try {
            final Dialog dialog = new Dialog(MenuItemsActivity.this);

            // requestFeature must come before setContentView, or the window throws; the no-title
            // feature leaves the custom layout as the only content.
            if (dialog.getWindow() != null)
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.customer_dialog_account_created);
            dialog.getWindow().setGravity(Gravity.TOP);

            TextView tvTitle = dialog.findViewById(R.id.Title);
            TextView tvSubTitle = dialog.findViewById(R.id.subTitle);
            TextView tvDone = dialog.findViewById(R.id.tv_yes);

            tvDone.setText(getResources().getString(R.string.ok_got_it));
            tvSubTitle.setText(getResources().getString(R.string.all_booking_appear_here));
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(R.string.your_account_was_created_successfully_));
            tvDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing())
                dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 55 together with the never-ask choice means the system will not prompt again, so a
        // dialog directs the user to the app settings. Other request codes and outcomes are
        // ignored.
        if (requestCode == 55 && CheckAndRequestPermission.isNeverAskSelected(permissions, MenuItemsActivity.this)) {
            CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(MenuItemsActivity.this, getString(R.string.msgWrapper_grant_notifcations_only_access_click_on_setting));
        }
    }

    /**
     * A fragment calls this to take back presses on the bookings screen; each call replaces the
     * previous listener.
     */
    public void setOnBackPressedFragment(IOnBackPressedWithBooleanListener listener) {
        onBackPressedFragment = listener;
    }

    public IOnBackPressedWithBooleanListener getOnBackPressedFragment() {
        return onBackPressedFragment;
    }

    /**
     * Static and blocking. When online, it fetches the customer flags and stores them in
     * preferences; when offline or when the response is null, the stored flags stay as they are.
     * Exceptions are only printed.
     */
    public static void getFlags() {
        try {
            if (MainApplication.isConnected) {
                FlagsResponse flag = RequestWrapper.getCustomerFlags();
                if(flag!=null){
                    CustomerSharedPreferenceConstant.setSharedPreferenceFlags(MainApplication.getContext(), flag);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
