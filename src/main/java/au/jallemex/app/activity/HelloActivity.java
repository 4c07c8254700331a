/*
 * Runs the loading screen shown after sign-in. A looping preloader video and a shimmer play while
 * background threads pull booking statuses, app flags and bookings from the server into the local
 * database. The bookings thread joins the flags thread, kept in the static sFlagsThread, before
 * reading the user's new-user flag, and then opens either the profile setup screen or the
 * contractor dashboard. Failures surface through MsgError, whose OK button stops the count
 * service, logs out on the server and locally, and returns to a login screen. The static helpers
 * each call one RequestWrapper endpoint and store the result through a table class, and most of
 * them mark success under a web-service key in shared preferences.
 */
package au.jallemex.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AllowedBookingStatusResponse;
import au.jallemex.app.api.respone.BookingStatusCountResponse;
import au.jallemex.app.api.respone.CallOutFeeResponse;
import au.jallemex.app.api.respone.ComplaintTypesRespones;
import au.jallemex.app.api.respone.ContractorServicesResponse;
import au.jallemex.app.api.respone.FormsQuestionResponse;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.api.respone.GetAllUnavailablesResponse;
import au.jallemex.app.api.respone.GetBookingStatusResponse;
import au.jallemex.app.api.respone.GetFlagsResponse;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.api.respone.PaymentTypesResponse;
import au.jallemex.app.api.respone.RejectQuestionsResposne;
import au.jallemex.app.api.respone.ServiceAvailabilityResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllNotification;
import au.jallemex.app.db.table.AllPropertyType;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingStatus;
import au.jallemex.app.db.table.BookingStatusCount;
import au.jallemex.app.db.table.BusinessAddress;
import au.jallemex.app.db.table.ComplaintType;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.ContractorServicesCategories;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.PaymentType;
import au.jallemex.app.db.table.QuestionForms;
import au.jallemex.app.db.table.RejectQuestions;
import au.jallemex.app.db.table.ServiceAvailabilityItem;
import au.jallemex.app.db.table.ServicesTaxRate;
import au.jallemex.app.db.table.Setting;
import au.jallemex.app.db.table.Unavailable;
import au.jallemex.app.db.table.User;
import au.jallemex.app.service.GetDataByCount;
import au.jallemex.app.singleton.ProfileSignelton;
import au.jallemex.customer.activity.LoginActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import okhttp3.FormBody;

/**
 * The static helpers below use no instance state. Where they need resources or a Context, they go
 * through MainApplication.sLastActivity, so they rely on some activity having been recorded there.
 */
public class HelloActivity extends BaseActivity {

    private final int ACCESS_MENU_ON_BOARDING_TYPE = 0;
    /**
     * Assigned in onAfterViewCreated during onCreate and used in onResume, which the activity
     * lifecycle always runs after onCreate, so it is set by the time the video starts.
     */
    VideoView vwDownloading;
    /**
     * Holds the flags thread most recently started by saveFlags. It is volatile so that the write
     * made on the UI thread is seen by the bookings thread that joins it. It is static because
     * saveFlags is static, and each call replaces the previous reference.
     */
    private static volatile Thread sFlagsThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup comes before super.onCreate and setContentView because requestFeature must
        // be called before any content is set; calling it afterwards makes Android throw.
        afterInject();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        // The stored registration id is posted on its own thread, so the network call does not
        // hold up onCreate.
        sendRegistrationId(SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());
        // Runs after setContentView because it looks up the shimmer and video views by id, and
        // those lookups return null before the layout is inflated.
        onAfterViewCreated();
    }

    public void afterInject() {
        // Fullscreen hides the status bar while the loading screen is up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // getActionBar can return null when the theme provides no action bar, and hiding is
        // skipped in that case.
        if (getActionBar() != null)
            getActionBar().hide();
    }

    /**
     * Starts three independent background jobs: booking statuses, flags and bookings. Their order
     * here does not guarantee which one finishes first. In particular, getDataInBackground reads
     * isNew_user() on the login user, which saveFlags updates, so it waits for the flags thread
     * before picking the screen.
     */
    public void onAfterViewCreated() {
        ShimmerFrameLayout downloadingtv = findViewById(R.id.downloadingtv);
        vwDownloading = findViewById(R.id.vw_downloading_screen);
        downloadingtv.startShimmerAnimation();

        getBookingStatusCounts();
        saveFlags();
        getDataInBackground();
        // Runs on the UI thread right after the three threads start, without waiting for any of
        // them.
        MainApplication.setDateFormat();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failure in notch handling or video setup is recorded and the screen carries on without
        // the video, so loading proceeds either way.
        try {
            Utils.handleTheNotch(this);
            String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.preloader;
            Uri uri = Uri.parse(uriPath);
            // The URI is set again on every onResume, so the clip starts over each time the screen
            // comes back to the front.
            vwDownloading.setVideoURI(uri);
            vwDownloading.start();
            // Looping is switched on once the player is prepared, so the clip keeps repeating for
            // as long as loading takes instead of stopping after one pass.
            vwDownloading.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Fetches bookings off the main thread and then routes the user onward. While online, a first
     * login asks for batch "1" and stores "1" under COUNT/count. Later logins ask only for updated
     * bookings. When offline, an error dialog is queued and no fetch, service start or parse
     * follows.
     */
    public void getDataInBackground() {
        // All network and database work runs on this thread, and navigation is started from it
        // too. Dialogs are shown through MsgError, which moves to the UI thread itself.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both connected branches overwrite this value. If a request returns null,
                    // Gson's fromJson returns null for a null string, and the method falls through
                    // to the please-try-again dialog below.
                    String StringResultAllBookingObject = "{}";

                    // The offline branch shows the dialog and stops here, so runService and the
                    // parse below are skipped.
                    if (MainApplication.isConnected) {
                        // A null login user throws here, and the general catch handles it by
                        // showing the error dialog.
                        if (MainApplication.getLoginUser().isFirstLogin()) {
                            SharedPreferences preferences =
                                    getSharedPreferences("COUNT",
                                            Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Written before the request, so it stays "1" if the fetch fails.
                            // After a successful parse it is replaced by "2".
                            editor.putString("count", String.valueOf(1));
                            editor.apply();
                            StringResultAllBookingObject =
                                    RequestWrapper.getBookingsByCount(String.valueOf(1));
                        } else {
                            // Returning users skip batch counting. For them, count changes only
                            // when the parse below succeeds and writes "2".
                            StringResultAllBookingObject =
                                    RequestWrapper.getUpdatedBookings();
                        }

                    } else {

                        // MsgError posts the dialog to the UI thread, and the return ends this
                        // thread. No navigation happens, and the user leaves only through the
                        // dialog's OK button.
                        MsgError(getString(R.string.Error),
                                getString(R.string.please_check_you_internet_connection_and_try_again));
                        return;
                    }
                    // The count-based background service is started only while online, before the
                    // first batch is parsed, so further batches can load while the user moves on.
                    GetDataByCount.runService(HelloActivity.this);
                    // Malformed JSON throws JsonSyntaxException, which the catch below handles by
                    // showing a dialog and clearing last_request.
                    GetAllBookingResponse getAllBookingResponse =
                            MainApplication.gson.fromJson(StringResultAllBookingObject, GetAllBookingResponse.class);
                    if (getAllBookingResponse != null) {
                        // getAuthrezed is unboxed here, so a null value throws and is handled by
                        // the general catch.
                        if (getAllBookingResponse.getAuthrezed()) {
                            GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject = getAllBookingResponse.getResultAllBookingObject();
                            if (resultAllBookingObject != null) {
                                ArrayList<Booking> Bookings = resultAllBookingObject.getBookings();
                                // An empty or null list saves nothing, but it still reaches
                                // postUpdateSync and the preference update below.
                                if (Bookings != null && Bookings.size() > 0) {
                                    Booking.saveBookings(Bookings);
                                }
                                // The received list is reported back through postUpdateSync even
                                // when it is empty or null.
                                RequestWrapper.postUpdateSync(Bookings);
                                SharedPreferences preferences =
                                        getSharedPreferences("COUNT",
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // On a first login, count moves from the "1" written above to "2".
                                // For a returning user it is set to "2" whatever it held before.
                                editor.putBoolean("last_request",
                                        getAllBookingResponse.getIs_last_request());
                                editor.putString("count", String.valueOf(2));
                                editor.apply();
                            }
                            // Saving the user and starting the status post have their own try, so
                            // a failure there is recorded but does not stop the navigation below.
                            try {
                                // Clearing first-login makes the next launch take the
                                // getUpdatedBookings branch instead of the batch request.
                                MainApplication.getLoginUser().setFirstLogin(false);
                                MainApplication.getLoginUser().setLastLogin(new Date());
                                MainApplication.userDao.createOrUpdate(MainApplication.getLoginUser());
                                // The online status is posted on a separate thread, so this thread
                                // goes straight on to navigation without waiting for that request.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String status =
                                                MainApplication.sLastActivity.getResources().getString(R.string.online);
                                        sendStatus(status);
                                    }
                                });
                                thread.start();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                            // Reading the volatile field once into a local makes the null check
                            // and the join use the same thread object.
                            Thread flagsThread = sFlagsThread;
                            if (flagsThread != null) {
                                // Blocks until the flags thread ends, because isNew_user below is
                                // written by saveFlags. If that thread already finished, join
                                // returns at once, and an interruption lands in the general catch.
                                flagsThread.join();
                            }
                            // new_user mirrors the step indicator flag that saveFlags copies. If
                            // saveFlags skipped its update, the value already held by the user is
                            // used.
                            if (MainApplication.getLoginUser().isNew_user()) {
                                // On API 23 and below, the next screen starts without task flags,
                                // and finishAffinity closes this activity and those below it with
                                // the same affinity. Above that, NEW_TASK with CLEAR_TASK clears
                                // the task. In both cases the loading screen leaves the back
                                // stack.
                                if (Build.VERSION.SDK_INT <= 23) {
                                    Intent newIntent =
                                            new Intent(MainApplication.sLastActivity,
                                                    SetupProfileActivity.class);
                                    startActivity(newIntent);
                                    finishAffinity();
                                } else {
                                    Intent newIntent =
                                            new Intent(MainApplication.sLastActivity,
                                                    SetupProfileActivity.class);
                                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(newIntent);
                                }
                            } else {
                                if (Build.VERSION.SDK_INT <= 23) {
                                    Intent intent =
                                            new Intent(MainApplication.sLastActivity, ContractorDashBoardNew.class);
                                    // The same two extras are passed on both API paths; only the
                                    // task handling differs.
                                    intent.putExtra("notFirstVisit", false);
                                    intent.putExtra("isFromLogin", true);
                                    // The dashboard is started through sLastActivity, so it opens
                                    // from whichever activity was recorded last rather than from
                                    // this one.
                                    MainApplication.sLastActivity.startActivity(intent);
                                    finishAffinity();

                                } else {
                                    Intent intent =
                                            new Intent(MainApplication.sLastActivity, ContractorDashBoardNew.class);
                                    intent.putExtra("notFirstVisit", false);
                                    intent.putExtra("isFromLogin", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    MainApplication.sLastActivity.startActivity(intent);
                                }
                            }
                        } else {
                            // An explicit false leaves the user on this screen with only the
                            // not-authorized dialog, and no navigation follows.
                            MsgWrapper.showNotAuthorizedDialog();
                        }
                    } else {
                        // Reached when the response body was null, so Gson produced no object.
                        HelloActivity.this.MsgError(getString(R.string.Error),
                                getString(R.string.please_try_again_later));
                    }
                } catch (JsonSyntaxException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    // Pressing OK on this dialog runs the logout steps in MsgError, so a parse
                    // failure ends the session.
                    HelloActivity.this.MsgError(getString(R.string.Error),
                            getString(R.string.try_again_later));
                    SharedPreferences preferences =
                            getSharedPreferences("COUNT",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // After any failure, last_request is stored as false, whatever value the
                    // server sent earlier.
                    editor.putBoolean("last_request", false);
                    editor.apply();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    HelloActivity.this.MsgError(getString(R.string.Error),
                            getString(R.string.try_again_later));
                    SharedPreferences preferences =
                            getSharedPreferences("COUNT",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("last_request", false);
                    editor.apply();
                }
            }
        });
        thread.start();
    }

    /**
     * Shows a two-line error dialog on the most recently recorded activity. It shows nothing and
     * returns when no activity is recorded.
     */
    public void MsgError(final String header, final String body) {
        if (MainApplication.sLastActivity == null)
            return;
        // Callers run on background threads, so the dialog is built on the UI thread of
        // sLastActivity.
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog;
                try {
                    dialog = new Dialog(MainApplication.sLastActivity);
                    // Touches outside the dialog do not close it. setCancelable keeps its default,
                    // though, so the back key can still dismiss the dialog without running the
                    // logout steps.
                    dialog.setCanceledOnTouchOutside(false);
                    // The title feature is removed before setContentView, which is the order
                    // Android requires for window features.
                    if (dialog.getWindow() != null)
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    // The transparent window background lets the layout's own background be the
                    // visible shape.
                    dialog.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.general_dialog);
                    // setLayout is applied after the content is set, so the dialog spans the
                    // screen width and wraps its height.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView title = dialog.findViewById(R.id.Title);
                    TextView body1 = dialog.findViewById(R.id.subTitle);
                    TextView ok = dialog.findViewById(R.id.ok);
                    title.setVisibility(View.VISIBLE);
                    body1.setVisibility(View.VISIBLE);
                    // setPadding takes pixels, so the gap above the body is 50 px at any screen
                    // density.
                    body1.setPadding(0, 50, 0, 0);
                    title.setText(header);
                    body1.setText(body);
                    // OK runs the logout steps in order: stop the count service, start the server
                    // logout, clear the local user and open a login screen, then close this
                    // activity.
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The application context is used, which stays valid after this
                            // activity finishes.
                            GetDataByCount.stopService(getApplicationContext());
                            // logoutFromServer only starts a thread, so the local logout below
                            // runs without waiting for the server calls.
                            logoutFromServer();
                            logoutFromApp();
                            // Closes this activity even though the dialog was shown on
                            // sLastActivity, which may be a different activity.
                            finish();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

        });
    }

    //This method to get all category and subCategry for this contractor from server
    public static void saveContractorServices() {
        // Pages are read from 1 upward until a short or empty page comes back, and a page with
        // fewer than 10 services is taken as the last. For example, 23 services load as pages of
        // 10, 10 and 3, stopping after page 3. With exactly 20, page 3 comes back empty and the
        // else branch stops the loop.
        boolean isLastPage = false;
        int page = 1;
        while (!isLastPage) {
            ContractorServicesResponse contractorServicesResponse =
                    RequestWrapper.getContractorServices(page);
            // Only the presence of an authorization value is checked, not that it is true. A null
            // response or a null value marks the key false and stops the loop, while pages already
            // saved stay stored.
            if (contractorServicesResponse != null && contractorServicesResponse.getAuthrezed() != null) {
                // Settings, tax rates and categories are taken from the first page only; later
                // pages add services alone.
                if (page == 1) {
                    Setting setting = new Setting();
                    setting.setProductRequired(contractorServicesResponse.getProductRequired());
                    setting.setProductVisibility(contractorServicesResponse.getProductVisibility());
                    // This Setting row is saved without clearing existing rows, whereas saveFlags
                    // deletes all settings before saving its own.
                    setting.save();
                    ArrayList<ServicesTaxRate> servicesTaxRates = contractorServicesResponse.getTaxRates();
                    if (servicesTaxRates != null) {
                        ServicesTaxRate.saveServicesTax(servicesTaxRates);
                    }
                    ArrayList<ContractorServicesCategories> contractorServicesCategories =
                            contractorServicesResponse.getCategories();
                    if (contractorServicesCategories != null) {
                        ContractorServicesCategories.saveContractorServicesCategories(contractorServicesCategories);
                    }
                }
                ArrayList<ContractorServices> contractorServicesList = contractorServicesResponse.getContractorServices();
                if (contractorServicesList != null && !contractorServicesList.isEmpty()) {
                    ContractorServices.saveContractorServices(contractorServicesList);
                    if (contractorServicesList.size() < 10) {
                        SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", true);
                        isLastPage = true;
                    }
                    // page is advanced even on the last page, but the loop ends because isLastPage
                    // is already set.
                    page++;
                } else {
                    SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", true);
                    isLastPage = true;
                }
            } else {
                SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                isLastPage = true;
            }
        }
    }

    /**
     * The booking-status key is set true whenever an authorization value is present, even if the
     * list is null. A null response leaves the key unchanged.
     */
    public static void saveBookingStatus() {
        GetBookingStatusResponse getBookingStatusResponse =
                RequestWrapper.getBookingStatus();
        if (getBookingStatusResponse != null) {
            if (getBookingStatusResponse.getAuthrezed() != null) {
                ArrayList<BookingStatus> getBookingStatus =
                        getBookingStatusResponse.getBookingStatus();
                if (getBookingStatus != null) {
                    BookingStatus.saveBookingStatus(getBookingStatus);
                }
                SharedPreferenceConstant.setSharedPreferenceWebService("booking-status",
                        true);
            }
        }
    }

    /**
     * The key becomes true only when a non-empty list is saved. An empty list leaves it unchanged,
     * and any exception sets it false.
     */
    public static void saveAllowedBookingStatus() {
        try {
            AllowedBookingStatusResponse currentBookingStatusResponse =
                    RequestWrapper.getAllowedBookingStatus();
            if (currentBookingStatusResponse != null && currentBookingStatusResponse.getAuthrezed() != null) {
                if (currentBookingStatusResponse.getAllowedBookingStatus() != null &&
                        !currentBookingStatusResponse.getAllowedBookingStatus().isEmpty()) {
                    AllowedBookingStatus.saveAllowBookingStatus(
                            currentBookingStatusResponse.getAllowedBookingStatus());

                    SharedPreferenceConstant.setSharedPreferenceWebService("allowed-booking-status"
                            , true);
                }
            }
        } catch (Exception ex) {
            SharedPreferenceConstant.setSharedPreferenceWebService("allowed-booking-status"
                    , false);
            ex.printStackTrace();
        }
    }

    /**
     * No authorization value is checked here. Any non-null response marks the key done, even when
     * it carries no forms.
     */
    public static void saveUpdateBookingQuestion() {
        FormsQuestionResponse formsQuestionResponse = RequestWrapper.getUpdateBookingQuestion();
        if (formsQuestionResponse != null) {
            ArrayList<QuestionForms> getQuestionForms = formsQuestionResponse.getForms();
            if (getQuestionForms != null && !getQuestionForms.isEmpty()) {
                QuestionForms.saveForms(getQuestionForms);
            }
            SharedPreferenceConstant.setSharedPreferenceWebService("update-booking-questions",
                    true);
        }
    }

    /*************************************************************************************************
     *Save all property type in local db*
     ************************************************************************************************/
    public static void saveAllPropertyType() {
        // Same pattern as saveBookingStatus: the key is marked once an authorization value is
        // present, whether or not a list came back.
        GetAllPropertyTypeResponse getAllPropertyTypeResponse =
                RequestWrapper.getAllPropertyType();
        if (getAllPropertyTypeResponse != null) {
            if (getAllPropertyTypeResponse.getAuthrezed() != null) {
                ArrayList<AllPropertyType> getAllPropertyType =
                        getAllPropertyTypeResponse.getAllPropertyTypes();
                if (getAllPropertyType != null) {
                    AllPropertyType.saveAllPropertyType(getAllPropertyType);
                }
                SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type",
                        true);
            }
        }
    }

    /**
     * Calls unRegistrationGcm and then posts the offline status, both on one background thread.
     * Errors there are only printed, so the local logout goes ahead regardless.
     */
    public void logoutFromServer() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestWrapper.unRegistrationGcm();
                    String status =
                            getString(R.string.offline);
                    sendStatus(status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    /**
     * Removes the stored user and clears the in-memory login user before opening the start screen,
     * so later getLoginUser calls return null.
     */
    private void logoutFromApp() {
        User.deleteUserFromDataBase();
        MainApplication.setLoginUser(null);

        Intent intent;
        // One specific package name opens MainActivityNew, and any other package opens
        // LoginActivity. trim drops surrounding whitespace before the comparison.
        if (this.getPackageName().trim().equals(("au.octopuspro.app"))) {
            intent = new Intent(this, MainActivityNew.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // count travels as the string "0", not as an int extra.
        intent.putExtra("count",
                String.valueOf(0));
        startActivity(intent);
    }

    /**
     * Applies flags only while connected, and only when the response is authorized and carries a
     * flags object. With no login user nothing is written, not even settings.
     */
    public static void saveFlags() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (MainApplication.isConnected) {
                        GetFlagsResponse getFlagsResponse =
                                RequestWrapper.getAppFlags();
                        // getAuthorized is checked for null before it is unboxed, so a missing
                        // value falls to the else branch instead of throwing.
                        if (getFlagsResponse != null &&
                                getFlagsResponse.getAuthorized() != null &&
                                getFlagsResponse.getAuthorized() && getFlagsResponse.getFlags() != null) {
                            User loginUser = MainApplication.getLoginUser();
                            if (loginUser != null) {
                                loginUser.setShow_property_type(getFlagsResponse.getFlags().isShow_property_type());
                                loginUser.setIs_use_twilio_account(getFlagsResponse.getFlags().isUse_twilio_account());
                                loginUser.setRequest_access_in_app(getFlagsResponse.getFlags().isRequest_access_in_app());
                                loginUser.setActivate_leave_now_alarm(getFlagsResponse.getFlags().isActivate_leave_now_alarm());
                                loginUser.setEnable_previous_day_alarm(getFlagsResponse.getFlags().isEnable_previous_day_alarm());
                                loginUser.setActivate_auto_checkin_checkout(getFlagsResponse.getFlags().isActivate_auto_checkin_checkout());
                                loginUser.setActivate_accept_reject_alarm(getFlagsResponse.getFlags().isActivate_accept_reject_alarm());
                                loginUser.setShow_customer_number(getFlagsResponse.getFlags().isShow_customer_number_in_app());
                                loginUser.setInclude_tax(getFlagsResponse.getFlags().isInclude_tax());
                                loginUser.setHide_full_address_in_app(getFlagsResponse.getFlags().isHide_full_address_in_app());
                                loginUser.setUpload_image_forms(getFlagsResponse.getFlags().isUpload_image_forms());
                                loginUser.setUploadImageMandatory(getFlagsResponse.getFlags().isIs_upload_image_mandatory());
                                loginUser.setShow_fieldworker_share(getFlagsResponse.getFlags().isShow_fieldworker_share());
                                loginUser.setShow_billing_info_for_fieldworker(getFlagsResponse.getFlags().isShow_billing_info_for_fieldworker());
                                loginUser.setCallOutFee(getFlagsResponse.getFlags().getCall_out_fee());
                                loginUser.setVatValue(getFlagsResponse.getFlags().getVatValue());
                                loginUser.setShow_free_parking(getFlagsResponse.getFlags().isShow_free_parking());
                                loginUser.setUser_time_zone(getFlagsResponse.getFlags().getTimezone());
                                loginUser.setWorkingType(getFlagsResponse.getFlags().getWork_type());
                                loginUser.setApiLoginId(getFlagsResponse.getFlags().getApiLoginId());
                                loginUser.setPublicAPIKey(getFlagsResponse.getFlags().getPublicAPIKey());
                                loginUser.setPayment_gateway(getFlagsResponse.getFlags().getPayment_gateway());
                                loginUser.setGateway_payment_id(getFlagsResponse.getFlags().getGateway_payment_id());
                                // new_user is taken from the step indicator flag.
                                // getDataInBackground reads it after joining this thread to choose
                                // between profile setup and the dashboard.
                                loginUser.setNew_user(getFlagsResponse.getFlags().isStep_indicator());
                                loginUser.setContractor_step(getFlagsResponse.getFlags().getContractor_step());
                                loginUser.setIs_universal_user(getFlagsResponse.getFlags().isUniversal_login());
                                loginUser.setHas_another_user_role(getFlagsResponse.getFlags().isHas_another_user_role());
                                loginUser.setMobile_send_estimate_flag(getFlagsResponse.getFlags().isMobile_send_estimate_flag());
                                loginUser.setActivate_today_process(getFlagsResponse.getFlags().isActivate_today_process());
                                loginUser.setService_always_accepted(getFlagsResponse.getFlags().isService_always_accepted());
                                loginUser.setGoogle_maps_api_key_for_mobile(getFlagsResponse.getFlags().getGoogle_maps_api_key_for_mobile());
                                loginUser.setAllow_fieldworker_add_customer(getFlagsResponse.getFlags().isAllow_fieldworker_add_customer());
                                loginUser.setAllow_fieldworker_add_booking(getFlagsResponse.getFlags().isAllow_fieldworker_add_booking());
                                loginUser.setAllow_fieldworker_add_invoice(getFlagsResponse.getFlags().isAllow_fieldworker_add_invoice());
                                loginUser.setAllow_fieldworker_add_estimate(getFlagsResponse.getFlags().isAllow_fieldworker_add_estimate());
                                loginUser.setCancellation_fee(getFlagsResponse.getFlags().getCancellation_fee());
                                loginUser.setSend_fieldworker_location_every(getFlagsResponse.getFlags().getSend_fieldworker_location_every());
                                loginUser.setSend_fieldworker_location_time_unit(getFlagsResponse.getFlags().getSend_fieldworker_location_time_unit());
                                loginUser.setUpload_photos_check_in(getFlagsResponse.getFlags().isUpload_photos_check_in());
                                loginUser.setType_upload_photos_check_in(getFlagsResponse.getFlags().getType_upload_photos_check_in());
                                loginUser.setUpload_photos_check_out(getFlagsResponse.getFlags().isUpload_photos_check_out());
                                loginUser.setType_upload_photos_check_out(getFlagsResponse.getFlags().getType_upload_photos_check_out());
                                loginUser.setAdd_custom_services(getFlagsResponse.getFlags().isAdd_custom_services());
                                loginUser.setEnable_second_address
                                        (getFlagsResponse.getFlags().isEnable_second_address());
                                loginUser.setEnable_third_address
                                        (getFlagsResponse.getFlags().isEnable_third_address());
                                loginUser.setSecond_address_label
                                        (getFlagsResponse.getFlags().getSecond_address_label());
                                loginUser.setThird_address_label
                                        (getFlagsResponse.getFlags().getThird_address_label());
                                loginUser.setTwilio_number
                                        (getFlagsResponse.getFlags().getTwilio_number());
                                loginUser.setShow_update_needed_in_app
                                        (getFlagsResponse.getFlags().getShow_update_needed_in_app());
                                loginUser.setHas_properties
                                        (getFlagsResponse.getFlags().isHas_properties());
                                loginUser.setAllow_customers_tip(getFlagsResponse.getFlags().isAllow_customers_tip());
                                loginUser.setTip_message(getFlagsResponse.getFlags().getTip_message());
                                loginUser.setShow_owner_section(getFlagsResponse.getFlags().isShow_owner_section());
                                loginUser.setAllow_subworkers(getFlagsResponse.getFlags().isAllow_subworkers());
                                loginUser.setHas_subworkers(getFlagsResponse.getFlags().isHas_subworkers());
                                loginUser.setSurcharge_enabled(getFlagsResponse.getFlags().isSurcharge_enabled());
                                loginUser.setUpload_text_note(getFlagsResponse.getFlags().getUpload_text_note());
                                loginUser.setShow_customer_forms(getFlagsResponse.getFlags().isShow_customer_forms());
                                loginUser.setShow_service_min_price(getFlagsResponse.getFlags().isShow_service_min_price());
                                loginUser.setAllow_assign_invoice(getFlagsResponse.getFlags().isAllow_assign_invoice());
                                loginUser.setWorkers_name_singular(getFlagsResponse.getFlags().getWorkers_name_singular());
                                loginUser.setRestrict_fieldworker_communication(getFlagsResponse.getFlags().isRestrict_fieldworker_communication());

                                // Each attachment path below replaces both the shared static value
                                // and the user's copy, but only when the server sends a non-empty
                                // string. Null or empty keeps the previous values.
                                if (getFlagsResponse.getFlags().getAttachments_path() != null && !getFlagsResponse.getFlags().getAttachments_path().equalsIgnoreCase("")) {
                                    // FILES_SERVER_PATH is a static field, so later requests in
                                    // this process use the new path.
                                    RequestWrapper.FILES_SERVER_PATH = getFlagsResponse.getFlags().getAttachments_path();
                                    loginUser.setAttachments_path(getFlagsResponse.getFlags().getAttachments_path());
                                }
                                if (getFlagsResponse.getFlags().getImage_attachment() != null && !getFlagsResponse.getFlags().getImage_attachment().equalsIgnoreCase("")) {
                                    Constants.IMAGE_ATTACHMENT = getFlagsResponse.getFlags().getImage_attachment();
                                    loginUser.setImage_attachment(getFlagsResponse.getFlags().getImage_attachment());
                                }
                                if (getFlagsResponse.getFlags().getCompany_image_attachment() != null && !getFlagsResponse.getFlags().getCompany_image_attachment().equalsIgnoreCase("")) {
                                    Constants.COMPANY_IMAGE_ATTACHMENT = getFlagsResponse.getFlags().getCompany_image_attachment();
                                    loginUser.setCompany_image_attachment(getFlagsResponse.getFlags().getCompany_image_attachment());
                                }
                                if (getFlagsResponse.getFlags().getAudio_attachment() != null && !getFlagsResponse.getFlags().getAudio_attachment().equalsIgnoreCase("")) {
                                    Constants.AUDIO_ATTACHMENT = getFlagsResponse.getFlags().getAudio_attachment();
                                    loginUser.setAudio_attachment(getFlagsResponse.getFlags().getAudio_attachment());
                                }
                                if (getFlagsResponse.getFlags().getFiles_attachment() != null && !getFlagsResponse.getFlags().getFiles_attachment().equalsIgnoreCase("")) {
                                    Constants.FILES_ATTACHMENT = getFlagsResponse.getFlags().getFiles_attachment();
                                    loginUser.setFiles_attachment(getFlagsResponse.getFlags().getFiles_attachment());
                                }
                                if (getFlagsResponse.getFlags().getUser_attachment() != null && !getFlagsResponse.getFlags().getUser_attachment().equalsIgnoreCase("")) {
                                    Constants.USER_ATTACHMENT = getFlagsResponse.getFlags().getUser_attachment();
                                    loginUser.setUser_attachment(getFlagsResponse.getFlags().getUser_attachment());
                                }
                                if (getFlagsResponse.getFlags().getCustomers_pic_attachment() != null && !getFlagsResponse.getFlags().getCustomers_pic_attachment().equalsIgnoreCase("")) {
                                    Constants.CUSTOMERS_PIC_ATTACHMENT = getFlagsResponse.getFlags().getCustomers_pic_attachment();
                                    loginUser.setCustomers_pic_attachment(getFlagsResponse.getFlags().getCustomers_pic_attachment());
                                }
                                if (getFlagsResponse.getFlags().getCustomer_property_attachment() != null && !getFlagsResponse.getFlags().getCustomer_property_attachment().equalsIgnoreCase("")) {
                                    Constants.CUSTOMER_PROPERTY_ATTACHMENT = getFlagsResponse.getFlags().getCustomer_property_attachment();
                                    loginUser.setCustomer_property_attachment(getFlagsResponse.getFlags().getCustomer_property_attachment());
                                }

                                // The user is persisted once, after every field is set, so a
                                // single write stores all the flags.
                                User.updateUser(loginUser);
                                // Settings are cleared and replaced by one row built from the
                                // product settings in the flags.
                                Setting.deleteAll();
                                Setting setting = new Setting();
                                setting.setProductRequired(getFlagsResponse.getFlags().getProduct_required());
                                setting.setProductVisibility(getFlagsResponse.getFlags().getProduct_visibility());
                                setting.save();
                                //save business addresses
                                if (getFlagsResponse.getFlags().getBusinessAddresses() != null && !getFlagsResponse.getFlags().getBusinessAddresses().isEmpty()) {

                                    BusinessAddress.saveBusinessAddress(getFlagsResponse.getFlags().getBusinessAddresses());
                                }
                            }

                        } else {
                            // This branch reads getAuthrezed, a different getter from the
                            // getAuthorized tested above. The dialog shows only when that value is
                            // present and false, so a null response shows nothing.
                            if (getFlagsResponse != null &&
                                    getFlagsResponse.getAuthrezed() != null &&
                                    !getFlagsResponse.getAuthrezed()) {
                                MsgWrapper.showNotAuthorizedDialog();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are only printed. The thread still ends, so the join in
                    // getDataInBackground returns.
                    e.printStackTrace();
                }
            }
        });
        // The field is set before start, so any join made after saveFlags returns waits on this
        // thread. onAfterViewCreated calls saveFlags before getDataInBackground on the same
        // thread, which guarantees that order.
        sFlagsThread = thread;
        thread.start();


    }


    /**
     * Fetches booking statuses and then allowed booking statuses, in that order, on one background
     * thread and only while connected. An exception thrown by the first call skips the second.
     */
    public void getBookingStatusCounts() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (MainApplication.isConnected) {
                        saveBookingStatus();
                        saveAllowedBookingStatus();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

        });
        thread.start();


    }

    /**
     * Stores the per-status counts for the given contractor id. Unlike most savers here, it sets
     * no web-service key.
     */
    public static void saveBookingStatusCounts(String contractor_id) {
        BookingStatusCountResponse bookingStatusCountResponse =
                RequestWrapper.getCounts(contractor_id);
        if (bookingStatusCountResponse != null && bookingStatusCountResponse.getAuthrezed() != null) {
            ArrayList<BookingStatusCount> bookingStatusCounts =
                    bookingStatusCountResponse.getBookingStatusCounts();
            if (bookingStatusCounts != null) {
                BookingStatusCount.saveBookingStatusCounts(bookingStatusCounts);
            }
        }
    }

    /**
     * Same authorization-presence pattern: payment-type is marked done even when the list is null.
     */
    public static void savePaymentsTypes() {
        PaymentTypesResponse paymentsTypsResponse =
                RequestWrapper.getPaymentTypes();
        if (paymentsTypsResponse != null) {

            if (paymentsTypsResponse.getAuthrezed() != null) {
                ArrayList<PaymentType> paymentTypes =
                        paymentsTypsResponse.getPaymentTypes();
                if (paymentTypes != null) {
                    PaymentType.savePaymentType(paymentTypes);
                }
                SharedPreferenceConstant.setSharedPreferenceWebService("payment-type",
                        true);
            }
        }
    }

    /**
     * Marks complaint-types done whenever an authorization value is present, and saves the list
     * only when it is non-null.
     */
    public static void saveComplaintType() {
        ComplaintTypesRespones complaintTypesRespones = RequestWrapper.getComplaintTypes();
        if (complaintTypesRespones != null) {

            if (complaintTypesRespones.getAuthrezed() != null) {
                ArrayList<ComplaintType> complaintTypes = complaintTypesRespones.getComplaintTypes();
                if (complaintTypes != null)
                    ComplaintType.saveComplaintType(complaintTypes);
                SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", true);
            }
        }
    }

    /**
     * Stores unavailable events and marks the Unavailable key. A null response or a null
     * authorization value leaves the key unchanged.
     */
    public static void saveUnavailable() {
        GetAllUnavailablesResponse getAllUnavailablesResponse = RequestWrapper.getAllUnavailableEvent();
        if (getAllUnavailablesResponse != null) {

            if (getAllUnavailablesResponse.getAuthrezed() != null) {
                ArrayList<Unavailable> unavailables = getAllUnavailablesResponse.getUnavailables();
                if (unavailables != null) {
                    Unavailable.saveUnavailable(unavailables);
                }
                SharedPreferenceConstant.setSharedPreferenceWebService("Unavailable", true);
            }
        }
    }

    /**
     * The key is set as soon as an authorization value exists, whether or not a list was saved.
     */
    public static void saveRejectQuestions() {
        RejectQuestionsResposne rejectQuestionsResposne =
                RequestWrapper.getAllRejectQuestions();
        if (rejectQuestionsResposne != null && rejectQuestionsResposne.getAuthrezed() != null) {
            ArrayList<RejectQuestions> rejectQuestions =
                    rejectQuestionsResposne.getRejectQuestions();
            if (rejectQuestions != null)
                RejectQuestions.saveRejectQuestionse(rejectQuestions);
            SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", true);
        }
    }

    /**
     * The fee defaults to 0 and is passed to UpdateCallOutFee whenever the request returns without
     * throwing. For example, a null response or a missing fee stores 0.
     */
    public static void saveCallOutFee() {
        try {

            CallOutFeeResponse callOutFeeResponse = RequestWrapper.getCallOutFee();
            double callOutFee = 0;
            if (callOutFeeResponse != null && callOutFeeResponse.getAuthrezed() != null && callOutFeeResponse.getCallOutFee() != null) {
                callOutFee = callOutFeeResponse.getCallOutFee();
            }
            User.UpdateCallOutFee(callOutFee);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Saves notifications and marks the Notification key whenever an authorization value is
     * present.
     */
    public static void saveNotification() {
        NotificationResponse notificationResponse = RequestWrapper.getAllNotification();
        if (notificationResponse != null) {
            if (notificationResponse.getAuthrezed() != null) {
                ArrayList<AllNotification> allNotifications = notificationResponse.getAllNotification();
                if (allNotifications != null) {
                    AllNotification.saveAllNotification(allNotifications);
                }
                SharedPreferenceConstant.setSharedPreferenceWebService("Notification", true);
            }
        }

    }

    /**
     * The profile from Utils.getProfileResponse is put in the singleton first and then read back,
     * so the singleton is replaced even when the response is unauthorized or empty.
     */
    public static void saveProfileData() {
        try {
            ProfileSignelton.INSTANCE.setProfileResponse(Utils.getProfileResponse());
            ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
            // getAuthrezed is unboxed last, after the null checks. A null value throws and is
            // recorded by the outer catch.
            if (profileResponse != null
                    && profileResponse.getUserProfileObject() != null
                    && profileResponse.getAuthrezed()) {
                MainApplication.getLoginUser().setUsername(profileResponse.getUserProfileObject().getDisplay_name());
                MainApplication.getLoginUser().setAvatar(profileResponse.getUserProfileObject().getAvatar());
                MainApplication.getLoginUser().setContractorRate(profileResponse.getUserProfileObject().getContractorRate());
                MainApplication.getLoginUser().setLat(profileResponse.getUserProfileObject().getLat());
                MainApplication.getLoginUser().setLon(profileResponse.getUserProfileObject().getLon());
                if (profileResponse.getContractorInfo() != null) {
                    MainApplication.getLoginUser().setStatus(profileResponse.getContractorInfo().getStatus());
                } else {
                    // Without contractor info, the status falls back to the online string from
                    // sLastActivity's resources.
                    MainApplication.getLoginUser().setStatus(MainApplication.sLastActivity.getString(R.string.online));
                }
                // The key is set true before the database write and reset to false if
                // UpdateProfile throws, so it stays true only when the write succeeds.
                SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", true);
                try {
                    User.UpdateProfile(MainApplication.getLoginUser());
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", false);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    //makes network calls, so run it on a background thread
    public static void saveUpdatedBooking() {
        // Deleted bookings are removed first, then new bookings are saved, then customers. Every
        // error is only printed.
        try {

            if (MainApplication.isConnected) {
                String StringResultAllBookingObject =
                        RequestWrapper.getUpdatedBookings();
                GetAllBookingResponse getAllBookingResponse =
                        MainApplication.gson.fromJson(StringResultAllBookingObject,
                                GetAllBookingResponse.class);
                if (getAllBookingResponse != null) {
                    if (getAllBookingResponse.getAuthrezed()) {
                        GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject = getAllBookingResponse.getResultAllBookingObject();
                        if (getAllBookingResponse.getDeleted_bookings() != null &&
                                !getAllBookingResponse.getDeleted_bookings().isEmpty()) {
                            for (int i = 0; i < getAllBookingResponse.getDeleted_bookings().size();
                                 i++) {
                                // Deletions are applied one booking id at a time, in the order the
                                // server listed them.
                                Booking.DeleteBookingByID(getAllBookingResponse.getDeleted_bookings().get(i).getBooking_id());
                            }
                        }

                        if (resultAllBookingObject != null) {
                            ArrayList<Booking> Bookings = resultAllBookingObject.getBookings();

                            if (Bookings != null && Bookings.size() > 0) {
                                // The explicit iterator lets bookings be removed during the loop
                                // without a ConcurrentModificationException, so postUpdateSync
                                // below receives only the bookings saved here.
                                for (Iterator<Booking> iterator = Bookings.iterator(); iterator.hasNext(); ) {
                                    Booking booking = iterator.next();
                                    // A booking is saved only when getBookingsNotSync returns null
                                    // for this user and id. Otherwise it is dropped from the list.
                                    if (Booking.getBookingsNotSync(MainApplication.getLoginUser(), booking.getId()) == null) {
                                        Log.i("HelloActivity", "Booking saved");
                                        // Each saved booking is linked to the current login user
                                        // before it is stored.
                                        booking.setUser(MainApplication.getLoginUser());
                                        booking.save();
                                    } else {
                                        iterator.remove();
                                    }
                                }
                            }
                            // postUpdateSync is called even when the list is null or every booking
                            // was dropped.
                            RequestWrapper.postUpdateSync(Bookings);
                            // The last-update time, in milliseconds since the epoch, is stored
                            // only when a login user exists.
                            if (MainApplication.getLoginUser() != null) {
                                User.saveLastUpdat(new Date().getTime(),
                                        MainApplication.getLoginUser().getId());
                            }
                        }
                        // Customers are saved whenever present, even if the booking result object
                        // was null.
                        if (getAllBookingResponse.getCustomers() != null && !getAllBookingResponse.getCustomers().isEmpty()) {
                            Customer.saveCustomers(getAllBookingResponse.getCustomers());
                        }

                    }
                }
                Log.i("sssssssssssssssssssss", "saveUpdatedBooking: ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * status_text is always sent empty. The local status changes only when the server answers
     * authorized with a success type, and Boolean.TRUE.equals treats a null authorization value as
     * false.
     */
    public static void sendStatus(String status) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("status_text", "");
        builder.add("status", status);
        MsgProfileResponse changeContractorStatusResponse = RequestWrapper.changeContractorStatus(builder);
        if (changeContractorStatusResponse != null
                && Boolean.TRUE.equals(changeContractorStatusResponse.getAuthrezed())
                && changeContractorStatusResponse.getType() != null) {
            // Any response type other than success leaves the local status untouched.
            switch (changeContractorStatusResponse.getType()) {
                case success:
                    try {
                        // On success the new status goes to shared preferences, the user row and
                        // the cached profile, so all three hold the same value. A failure partway
                        // through is recorded and stops the remaining updates.
                        SharedPreferenceConstant.setSharedPreferenceGoOnlineStatus(MainApplication.sLastActivity, status);
                        MainApplication.getLoginUser().setStatus(status);
                        User.UpdateStatus(MainApplication.getLoginUser());
                        if (ProfileSignelton.INSTANCE.getProfileResponse() != null &&
                                ProfileSignelton.INSTANCE.getProfileResponse().getContractorInfo() != null) {
                            ProfileSignelton.INSTANCE.getProfileResponse().getContractorInfo().setStatus(status);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The key is set true even when the item list is empty. A null authorization value or a null
     * item list throws and is recorded by the catch.
     */
    public static void saveServiceAvailabilityData() {
        try {

            ServiceAvailabilityResponse availabilityResponse = RequestWrapper.getAllServicesAvailability();
            if (availabilityResponse != null && availabilityResponse.getAuthrezed()) {
                ArrayList<ServiceAvailabilityItem> serviceAvailabilityItems = availabilityResponse.getServiceAvailabilityItems();
                if (!serviceAvailabilityItems.isEmpty()) {
                    ServiceAvailabilityItem.saveAllServices(serviceAvailabilityItems);
                }
                SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", true);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Posts the id only when a user is logged in, and records any error.
     */
    public static void checkDeviceRegistered(String gcm_registration_id) {
        try {
            if (MainApplication.getLoginUser() != null) {
                RequestWrapper.postGcmRegistrationID(gcm_registration_id);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike checkDeviceRegistered, this posts the id without checking for a login user.
     */
    private void sendRegistrationId(final String regId) {
        Thread regThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RequestWrapper.postGcmRegistrationID(regId);
            }
        });
        regThread.start();
    }
}
