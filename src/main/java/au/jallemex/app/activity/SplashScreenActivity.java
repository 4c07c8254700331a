/*
 * Runs the launch screen. It compares the device time zone with the one saved on the last launch
 * and restarts the process if it changed. It asks the server on a background thread whether an
 * update is needed. It then picks the next screen. A stored office URL sends the user to
 * OfficeUserActivity once any Firebase dynamic link is resolved. Otherwise a splash video plays
 * while referral codes and booking ids are read from the launch intent and dynamic link.
 * Navigation waits until the video has finished and any update dialog is closed, tracked through
 * videoCompleted and updateAlertDialog.
 */
package au.jallemex.app.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import au.jallemex.app.R;
import au.jallemex.app.Utils.ConnectionDetector;
import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.UploadedImage;
import au.jallemex.app.db.table.User;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.customer.activity.CustomerOnboardingActivity;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.office.activity.OfficeUserActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routing state is filled in by onCreate and the dynamic-link callbacks and read later by
 * openNextActivity, all on the main thread except the version check.
 */
public class SplashScreenActivity extends AppCompatActivity {
    VideoView vwSplashScreen;
    AlertDialog updateAlertDialog;
    private String TAG = "SplashScreenActivity";
    /**
     * Zero or less means no booking. A positive value sends a logged-in user to a booking screen
     * instead of the dashboard.
     */
    int bookingId = 0;
    boolean isRestart;
    boolean isLogin;
    boolean isSync;
    /**
     * Set only when the booking id came from the "/view/" path of a dynamic link. It chooses
     * PushNotificationToSpecificViewActivity over BookingDetailesActivityNew.
     */
    boolean from_dynamic_link = false;
    /**
     * Set when the splash video ends. The update dialog's dismiss listener checks it so navigation
     * waits for the video.
     */
    boolean videoCompleted = false;

    RelativeLayout rlContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        vwSplashScreen = findViewById(R.id.vw_splash_screen);
        rlContainer = findViewById(R.id.rlContainer);
        // Missing extras default to false, so a plain launcher start takes the full splash path.
        if (getIntent() != null) {
            try {
                isRestart = getIntent().getBooleanExtra("isRestart", false);
                isLogin = getIntent().getBooleanExtra("isLogin", false);
                isSync = getIntent().getBooleanExtra("isSync", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("ssssssssssssssss", "onCreate: " + TimeZone.getDefault());
        // The static reference is used as the Context for the update dialog, the time zone toast
        // and the restart alarm, so it must be set before those run.
        MainApplication.sLastActivity = this;
        String last_time_zone = SharedPreferenceConstant.getSpLastDeviceTimeZone(this);
        // The check runs only when a zone was saved earlier. It must come before
        // saveDeviceTimeZone, which overwrites the saved value and would make the comparison
        // always match.
        if (!last_time_zone.trim().equalsIgnoreCase("")) {
            Log.i("ssssssssssssssss", "last_time_zone: " + last_time_zone);
            checkLastDeviceTimeZone();
        }
        saveDeviceTimeZone();
        contin();
        try {
            // Upload records and image files are cleared only when no UploadImageService is
            // running, so an upload in progress keeps its data.
            if (!isMyServiceRunning(UploadImageService.class)) {
                Log.i("SplashScreenActivity", "SplashScreenActivity");

                // Database rows are removed before the files. A failure while deleting files is
                // reported to Crashlytics without undoing the row deletion.
                UploadedImage.delete();

                try {
                    Utils.deleteImages();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one LocaleManager returns before any resources are
        // loaded, so this activity's strings resolve through it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    private void saveDeviceTimeZone() {
        // Clearing the JVM default makes the next lookup read the system zone again, so a zone
        // cached earlier in the process is not saved by mistake.
        TimeZone.setDefault(null);
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        Log.i("ssssssssssssssss", "saveDeviceTimeZone: timeZone " + timeZone.getID());
        SharedPreferenceConstant.setSpLastDeviceTimeZone(this, timeZone.getID());
    }

    /**
     * The version check only starts a thread and returns, so init runs at once. The update dialog
     * may appear later while the video is playing.
     */
    private void contin() {
        checkVersion();
        init();
    }

    private void init() {


        Constants.setCompanyName();

        SharedPreferences preferences = getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);
        String last_url_visited = preferences.getString("last_url_visited", "");
        // A non-blank saved office URL skips the video, login and onboarding paths entirely.
        if (last_url_visited != null && !last_url_visited.trim().equalsIgnoreCase("")) {

            getDynamicLinks();


        } else {

            // A login request goes straight to HelloActivity without playing the video.
            if (isLogin) {
                Intent loghinIntent = new Intent(this, HelloActivity.class);
                startActivity(loghinIntent);
                finish();
            } else {
                // Referral codes are read both from the plain intent URI and, asynchronously, from
                // any dynamic link before the video starts.
                getPromoFormOther();
                getDynamicLinksForFieldworker();
                User loginUser = User.getUserDataBase();
                if (loginUser != null) {
                    MainApplication.setLoginUser(loginUser);
                    // A user id of -1 is treated as not logged in, so no sync starts for it.
                    if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_id() != -1) {
                        Utils.getSyncDataFromSplashScreen();
                    }
                }
                // Plays a bundled resource addressed by an android.resource URI built from this
                // package name.
                String screenUrl = "android.resource://" + getPackageName() + "/2131820546";
                vwSplashScreen.setVideoURI(Uri.parse(screenUrl));
                vwSplashScreen.start();
                vwSplashScreen.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoCompleted = true;
                        // If the update dialog is still showing, navigation is left to its dismiss
                        // listener, which sees videoCompleted as true. For example, the video ends
                        // at 3 s and the dialog is closed at 5 s, so the listener opens the next
                        // screen.
                        if (updateAlertDialog != null && !updateAlertDialog.isShowing()) {
                            openNextActivity();
                        } else if (updateAlertDialog == null) {
                            openNextActivity();
                        }
                    }
                });
            }
        }
    }

    private void getDynamicLinks() {

        // The listeners are bound to this activity, so the Tasks API drops them when the activity
        // stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        Log.i("ssssssssssssssssss", "START onSuccess");
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        // Only a real link replaces the stored URL. Without one, the URL saved on
                        // an earlier launch is reused.
                        if (deepLink != null && !deepLink.toString().equalsIgnoreCase("")) {
                            Log.i("ssssssssssssssssss", "onSuccess: save link " + deepLink);
                            SharedPreferences preferences = getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("last_url_visited", String.valueOf(deepLink));
                            editor.apply();
                        }

                        // Called on both success and failure, so the office flow always continues
                        // even when link lookup fails.
                        openOfficeUser();
                        Log.i("ssssssssssssssssss", "END onSuccess");

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                        Log.i("ssssssssssssssssss", "deeeeeeeeeeeeeeeeeeep onFailure");
                        openOfficeUser();
                    }
                });
    }

    private void openOfficeUser() {
        SharedPreferences preferences = getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);
        // The URL is read back from preferences, so it is either the link just saved or the one
        // from a previous launch.
        String last_url_visited = preferences.getString("last_url_visited", "");
        Intent loghinIntent = new Intent(this, OfficeUserActivity.class);
        loghinIntent.putExtra("url", last_url_visited);
        startActivity(loghinIntent);
        finish();

    }

    private void getDynamicLinksForFieldworker() {

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // A launch without a dynamic link ends here and leaves bookingId and
                        // from_dynamic_link unchanged.
                        if (pendingDynamicLinkData == null) {
                            Log.d(TAG, "getInvitation: no data");
                            return;
                        }
                        deepLink = pendingDynamicLinkData.getLink();
                        if (deepLink != null && !deepLink.toString().equalsIgnoreCase("")) {
                            // A nested "link" parameter is treated as an invitation, and its
                            // referralCode is saved as the promo code. Otherwise the outer URL is
                            // searched for a booking id.
                            if (deepLink.getQueryParameter("link") != null) {
                                Uri queryLink = Uri.parse(deepLink.getQueryParameter("link"));
                                if (queryLink.getQueryParameter("referralCode") != null) {
                                    String promoCode = queryLink.getQueryParameter("referralCode");
                                    CustomerSharedPreferenceConstant.setSharedPreferencePromoCode(MainApplication.getContext(), promoCode);
                                    Toast.makeText(SplashScreenActivity.this, " Your Referral code is " + promoCode, Toast.LENGTH_LONG)
                                            .show();
                                    Log.i(TAG, "promoCode " + " google " + promoCode);
                                }
                            } else {

                                try {
                                    String url = pendingDynamicLinkData.getLink().toString();
                                    // The flag is set before the pattern is tried, so it stays
                                    // true even when no booking id is found.
                                    from_dynamic_link = true;
                                    // Extract the last part after "/view/"
                                    Pattern pattern = Pattern.compile("/view/([^/]+)");
                                    Matcher matcher = pattern.matcher(url);

                                    if (matcher.find()) {
                                        String extractedPart = matcher.group(1);
                                        if (extractedPart != null) {
                                            String valueToRemove = "\\?.*"; // Regular expression pattern to match "?" and everything after it
                                            String result_ = extractedPart.replaceAll(valueToRemove, "");
                                            // openNextActivity reads bookingId when the video
                                            // ends, so this value is used only if the callback has
                                            // run by then.
                                            bookingId=Utils.ParseInteger(result_);
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }


    private void getPromoFormOther(){
        Intent intent = getIntent();
        // Only intents carrying a data URI can hold a referral code. A URI without referralCode
        // saves nothing and shows no toast.
        if (intent != null && intent.getData() != null) {

            Uri intentData = intent.getData();
            Log.i(TAG, "promoCode  other" + intentData.getEncodedPath());
            if (intentData.getQueryParameter("referralCode") != null) {
                String promoCode = intentData.getQueryParameter("referralCode");
                CustomerSharedPreferenceConstant.setSharedPreferencePromoCode(MainApplication.getContext(), promoCode);
                Toast.makeText(this, " Your Referral code is " + promoCode, Toast.LENGTH_LONG)
                        .show();
                Log.i(TAG, "promoCode  other" + promoCode);
            }

        }

    }


    private void openNextActivity() {

        SharedPreferences sharedPref = getSharedPreferences("customer_app_on_boarding", Context.MODE_PRIVATE);
        // Defaults to true, so the first launch shows onboarding. The flag is cleared right away,
        // so onboarding appears only once.
        boolean showOnBoarding = sharedPref.getBoolean("show_customer_app_on_boarding", true);

        if (showOnBoarding) {
            Intent loghinIntent = new Intent(this, CustomerOnboardingActivity.class);
            startActivity(loghinIntent);
            sharedPref.edit().putBoolean("show_customer_app_on_boarding", false).apply();
            finish();
        } else {
            User loginUser = User.getUserDataBase();
            if (loginUser != null) {
                MainApplication.setLoginUser(loginUser);


                // A booking_id query parameter in the launch URI replaces any id taken from a
                // dynamic link. A value that is not a number is ignored and the earlier id is
                // kept.
                Intent intent = getIntent();
                if (intent != null && intent.getData() != null) {

                    Uri intentData = intent.getData();
                    if (intentData.getQueryParameter("booking_id") != null) {
                        try {
                            bookingId = Integer.parseInt(intentData.getQueryParameter("booking_id"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }




                if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_id() != -1 && bookingId <= 0) {
                    if (MainApplication.getLoginUser().isNew_user()) {
                        // Up to Android M the new screen is started and the task is closed with
                        // finishAffinity. Newer versions start it with NEW_TASK and CLEAR_TASK,
                        // which removes this activity as part of clearing the task.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            startActivity(new Intent(MainApplication.sLastActivity, SetupProfileActivity.class));
                            finishAffinity();
                        } else {
                            Intent intent1 = new Intent(MainApplication.sLastActivity, SetupProfileActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent1);

                        }

                    } else {


                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            Intent intent1 = new Intent(SplashScreenActivity.this, ContractorDashBoardNew.class);
                            intent1.putExtra("isRestart", isRestart);
                            intent1.putExtra("isSync", isSync);

                            startActivity(intent1);
                            finishAffinity();
                        } else {
                            Intent intent1 = new Intent(SplashScreenActivity.this, ContractorDashBoardNew.class);
                            intent1.putExtra("isRestart", isRestart);
                            intent1.putExtra("isSync", isSync);

                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent1);

                        }

                    }
                }
                else {
                    // This branch also covers a user id of -1, so login is checked again before
                    // opening a booking.
                    if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_id() != -1 && bookingId > 0) {
                        if (from_dynamic_link){
                            Intent intent1 = new Intent(SplashScreenActivity.this, PushNotificationToSpecificViewActivity.class);
                            // This screen gets the booking id as a String with a fixed type value.
                            // BookingDetailesActivityNew below receives it as an int.
                            intent1.putExtra("bookingID", String.valueOf(bookingId));
                            intent1.putExtra("type", "assignment method alarm");
                            startActivity(intent1);
                            finish();
                        }
                        else {
                            Intent intent11 = new Intent(SplashScreenActivity.this, BookingDetailesActivityNew.class);
                            intent11.putExtra("bookingID", bookingId);
                            startActivity(intent11);
                            finish();
                        }

                    } else {
                        // A logged-in check that fails, or an id of -1 with any booking, falls
                        // back to MainActivityNew.
                        startActivity(new Intent(SplashScreenActivity.this, MainActivityNew.class));
                        finish();
                    }

                }

            } else {
                startActivity(new Intent(SplashScreenActivity.this, MainActivityNew.class));
                finish();
            }
        }
    }

    public void showUpdateVersionDialog(final MsgResponse msgResponse) {
        // checkVersion calls this from a worker thread, so the dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String message = getString(R.string.update_version);
                    // A non-empty message from the server replaces the default update text.
                    if (msgResponse.getMsg() != null && !msgResponse.getMsg().equalsIgnoreCase("")) {
                        message = msgResponse.getMsg();
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);

                    builder.setMessage(
                            message).setPositiveButton(R.string.upgrade,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(msgResponse
                                                    .getStoreLink())));
                                    // After the store page opens, every activity in the task is
                                    // finished and the process exits.
                                    finishAffinity();
                                    System.exit(2);
                                }
                            });

                    // For a "force" update the dialog cannot be cancelled, so the user can only
                    // leave through the upgrade button. A null update type throws, and the error
                    // is recorded instead of showing a dialog.
                    if (msgResponse.getUpdate_type().equalsIgnoreCase("force")) {
                        builder.setCancelable(false);
                    } else {
                        builder.setCancelable(true);
                    }
                    // Only a splash activity keeps the dialog and the dismiss hook that continues
                    // navigation. Other activities get a plain dialog.
                    if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof SplashScreenActivity) {
                        updateAlertDialog = builder.create();
                        updateAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (videoCompleted) {
                                    openNextActivity();
                                }
                            }
                        });
                        // Showing a dialog on a finishing activity would fail, so it is skipped in
                        // that case.
                        if (!MainApplication.sLastActivity.isFinishing()) {
                            updateAlertDialog.show();
                        }
                    } else {
                        AlertDialog alertDialog = builder.create();
                        if (!MainApplication.sLastActivity.isFinishing()) {
                            alertDialog.show();
                        }
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

    }

    public void checkVersion() {
        // The network request runs off the main thread. When offline, the check is skipped and no
        // dialog appears.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (ConnectionDetector.isOnline()) {
                    try {
                        final MsgResponse msgResponse = RequestWrapper
                                .checkAppVersion();
                        // A response of type success means an update is available. Type error
                        // means the app is current. A null response or type does nothing.
                        if (msgResponse != null && msgResponse.getType() != null)
                            switch (msgResponse.getType()) {

                                case success:
                                    Log.i(TAG, "App need update");
                                    showUpdateVersionDialog(msgResponse);
                                    break;
                                case error:
                                    Log.i(TAG, "App is updated");

                                    break;

                            }
                    } catch (Exception e) {

                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();

                    }
                }

            }
        }).start();
    }


    private void checkLastDeviceTimeZone() {
        // The current default zone is restored after the system zone is read, so this check does
        // not change the process default.
        TimeZone temp = TimeZone.getDefault();
        Log.i("ssssssssssssssss", "checkLastDeviceTimeZone: temp " + temp);
        TimeZone.setDefault(null);
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        TimeZone.setDefault(temp);

        String last_time_zone = SharedPreferenceConstant.getSpLastDeviceTimeZone(this);
        if (!timeZone.getID().equalsIgnoreCase(last_time_zone)) {

            SharedPreferenceConstant.setSpLastDeviceTimeZone(MainApplication.sLastActivity, timeZone.getID());

            Toast.makeText(MainApplication.sLastActivity, getString(R.string.diff_time_zone_restart_msg), Toast.LENGTH_LONG)
                    .show();
            // The 3500 ms delay leaves time for the toast to be seen before the process exits.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context mContext = MainApplication.sLastActivity;
                    Intent mStartActivity = mContext.getPackageManager().getLaunchIntentForPackage(MainApplication.sLastActivity.getPackageName());
                    PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                    AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    if (mgr != null) {
                        // The launch intent is scheduled one second ahead, so the app starts again
                        // after System.exit and reads the new zone from scratch.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);

                    }
                    System.exit(2);
                }
            }, 3500);

        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Every running service is checked by class name. On newer Android versions this list
            // holds only the caller's own services, which is enough here.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Resets the shared flag when this screen is destroyed. Any exception here, including
            // one from super.onDestroy, is ignored.
            Constants.user_not_authorized_dialog = false;
        } catch (Exception e) {

        }

    }
}
