/*
 * Drives the splash activity under Robolectric and checks where the start leads. Each test seeds
 * the onboarding preference, the local user table or the backend's collections before the splash
 * starts. It then waits for the splash's version-check request and ends the splash video by hand,
 * reading the next started activity. Onboarding, the dashboard or profile setup follow from that
 * seeded state. A server version above the build's version code holds the start behind an update
 * dialog.
 */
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
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.VideoView;

import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.SetupProfileActivity;
import au.jallemex.app.activity.SplashScreenActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.activity.CustomerOnboardingActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, its version check and where it leads. */
public class SplashStartTest extends AppTest {

    /**
     * Waits only until the backend has recorded a "check-app-version" request, not for its answer,
     * so later steps run after the splash has sent its check.
     */
    private SplashScreenActivity launch() {
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        await(() -> backend.lastRequests.containsKey("check-app-version"));
        return splash;
    }

    private static Intent endVideo(Activity splash) {
        VideoView video = splash.findViewById(R.id.vw_splash_screen);
        // Invoking the shadow's completion listener plays the part of the video finishing;
        // getNextStartedActivity then gives the intent the splash started, or null when it started
        // none.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return shadowOf(splash).getNextStartedActivity();
    }

    // the splash plays its video, then onboarding is shown once
    @Test
    public void firstLaunchShowsOnboardingOnce() {
        SplashScreenActivity splash = launch();
        // The video URI's last path segment is a resource id; parsing it and asking for its
        // resource name checks which raw resource plays.
        Uri video = Uri.parse(shadowOf((VideoView) splash.findViewById(R.id.vw_splash_screen)).getVideoURIString());
        assertEquals("au.jallemex.app:raw/preloader", splash.getResources().getResourceName(Integer.parseInt(video.getLastPathSegment())));
        assertEquals(CustomerOnboardingActivity.class.getName(), endVideo(splash).getComponent().getClassName());
        // The preference reads true when absent, so false here shows the splash wrote it after
        // choosing onboarding.
        assertFalse(splash.getSharedPreferences("customer_app_on_boarding", Context.MODE_PRIVATE)
                .getBoolean("show_customer_app_on_boarding", true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storedFieldWorkerGoesToTheDashboard() throws Exception {
        // Turning onboarding off first lets the stored user decide the destination.
        RuntimeEnvironment.getApplication().getSharedPreferences("customer_app_on_boarding", Context.MODE_PRIVATE)
                .edit().putBoolean("show_customer_app_on_boarding", false).apply();
        User user = new User();
        user.setUser_id(7);
        user.setAccess_token("tok-worker-7");
        MainApplication.userDao.create(user);
        assertEquals(ContractorDashBoardNew.class.getName(), endVideo(launch()).getComponent().getClassName());
    }

    // a new field worker sets up the bio and travel radius (offline first: nothing is sent), then reaches the dashboard
    @Test
    public void newFieldWorkerSetsUpTheProfileFirst() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("customer_app_on_boarding", Context.MODE_PRIVATE)
                .edit().putBoolean("show_customer_app_on_boarding", false).apply();
        User user = new User();
        user.setUser_id(7);
        user.setAccess_token("tok-worker-7");
        user.setNew_user(true);
        MainApplication.userDao.create(user);
        // Finds the backend's seeded account carrying the same token; get() throws if the seed has
        // none.
        JsonObject account = backend.collection("users").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(u -> "tok-worker-7".equals(u.get("access_token").getAsString())).findFirst().get();
        // Marks the server-side account as new, alongside the local new_user flag set above.
        account.addProperty("step_indicator", true); // the server's new worker
        Intent toSetup = endVideo(launch());
        assertEquals(SetupProfileActivity.class.getName(), toSetup.getComponent().getClassName());
        SetupProfileActivity setup = start(SetupProfileActivity.class, toSetup);
        assertTrue(RequestWrapper.getAppFlags().getFlags().isStep_indicator()); // what a sign-in's sync reads as new
        ((EditText) setup.findViewById(R.id.ed_bio)).setText("Gas fitter too.");
        ((EditText) setup.findViewById(R.id.ed_travel_radius)).setText("25");
        // Connectivity is off only for the first click and restored before the asserts, so the
        // second click can reach the backend.
        MainApplication.isConnected = false;
        setup.findViewById(R.id.btn_continue).performClick();
        MainApplication.isConnected = true;
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // No recorded "edit-bio" request proves the offline click sent nothing.
        assertFalse(backend.lastRequests.containsKey("edit-bio"));

        setup.findViewById(R.id.btn_continue).performClick();
        next(setup, ContractorDashBoardNew.class);
        // The first "profiles" record's contractorInfo holds what was typed; the radius comes back
        // as the text "25".
        JsonObject saved = backend.collection("profiles").get(0).getAsJsonObject().getAsJsonObject("contractorInfo");
        assertEquals("Gas fitter too.", saved.get("additional_info").getAsString());
        assertEquals("25", saved.get("travel_radius").getAsString());
        // Reads the local user table again to see the new-user flag cleared after saving.
        assertFalse(User.getUserDataBase().isNew_user());
        // a new sign-in goes to the dashboard: the server no longer counts the worker as new
        assertFalse(RequestWrapper.getLogin("worker@jallemex.example", "worker123", "device-1", 1, "Fieldworker").getResultObject().isStep_indicator());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndHoldsTheStart() {
        JsonObject version = backend.collection("app_versions").get(0).getAsJsonObject();
        // One above the build's version code makes the server's version newer than the installed
        // app.
        version.addProperty("version", BuildConfig.VERSION_CODE + 1);
        version.addProperty("update_type", "force");
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A forced update dialog cannot be cancelled, and the null next intent shows the video's
        // end starts nothing while it shows.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(endVideo(splash));
    }

    @Test
    public void optionalUpdateDismissedAfterTheVideoMovesOn() {
        JsonObject version = backend.collection("app_versions").get(0).getAsJsonObject();
        // Only the version is raised here; update_type stays as seeded, and the test treats that
        // as an optional update.
        version.addProperty("version", BuildConfig.VERSION_CODE + 1);
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(endVideo(splash)); // the start waits while the dialog shows
        // Cancelling plays the user's "not now".
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // "not now"
        // Idling the main looper runs the work the cancel posted before the next started activity
        // is read; onboarding follows because the preference was never set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CustomerOnboardingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
