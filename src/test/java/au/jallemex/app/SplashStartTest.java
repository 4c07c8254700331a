package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.SplashScreenActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.activity.CustomerOnboardingActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the start, its version check and where it leads. */
public class SplashStartTest extends AppTest {

    private SplashScreenActivity launch() {
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        await(() -> backend.lastRequests.containsKey("check-app-version"));
        return splash;
    }

    private static Intent endVideo(Activity splash) {
        VideoView video = splash.findViewById(R.id.vw_splash_screen);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsOnboardingOnce() {
        SplashScreenActivity splash = launch();
        assertEquals(CustomerOnboardingActivity.class.getName(), endVideo(splash).getComponent().getClassName());
        assertFalse(splash.getSharedPreferences("customer_app_on_boarding", Context.MODE_PRIVATE)
                .getBoolean("show_customer_app_on_boarding", true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storedFieldWorkerGoesToTheDashboard() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("customer_app_on_boarding", Context.MODE_PRIVATE)
                .edit().putBoolean("show_customer_app_on_boarding", false).apply();
        User user = new User();
        user.setUser_id(7);
        user.setAccess_token("tok-worker-7");
        MainApplication.userDao.create(user);
        assertEquals(ContractorDashBoardNew.class.getName(), endVideo(launch()).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndHoldsTheStart() {
        JsonObject version = backend.collection("app_versions").get(0).getAsJsonObject();
        version.addProperty("version", BuildConfig.VERSION_CODE + 1);
        version.addProperty("update_type", "force");
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(endVideo(splash));
    }
}
