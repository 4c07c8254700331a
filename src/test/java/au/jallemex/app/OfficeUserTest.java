/*
 * Checks how the app behaves for a signed-in office user: the splash screen reopening the last
 * portal page, the page being remembered and forgotten on log out, push registration, and
 * switching from the office account to the same email's customer or field-worker account and back.
 * The tests drive real activities under Robolectric against the in-process `backend`. Assertions
 * read its recorded requests and collections, the shared preference files and the intents each
 * screen starts. `logIn` and `switchFromTheOffice` chain the sign-in, the role dialog and the
 * portal's "Switch account" menu into one path.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.SplashScreenActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.office.activity.OfficeUserActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The office user's pages, logging out, the switch to their other accounts and their push registration. */
public class OfficeUserTest extends AppTest {

    /**
     * The office screens keep their state in this private preference file, so tests seed and read
     * "last_url_visited" and "is_switch_account" in it directly.
     */
    private static SharedPreferences officePreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);
    }

    @Test
    public void lastOfficePageOpensAgainAtStart() {
        // Any page path under the office portal will do; the point is that this exact string,
        // query included, comes back out unchanged.
        String page = RequestWrapper.FILE_PATH + "office/bookings?mobile_id=5&hide=1";
        officePreferences().edit().putString("last_url_visited", page).apply();
        // No intent is passed, so the splash screen decides where to go from stored state alone.
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        // Idling the main looper runs the splash screen's posted work, so it has already started
        // its next screen when that is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OfficeUserActivity.class.getName(), next.getComponent().getClassName());

        // Starting the portal with the splash screen's own intent checks that the stored page
        // travels through that intent into the web view.
        OfficeUserActivity office = start(OfficeUserActivity.class, next);
        WebView portal = office.findViewById(R.id.wv_office);
        assertEquals(page, shadowOf(portal).getLastLoadedUrl());
        // the device is registered for the office user's push, which carries no access token
        await(() -> backend.collection("devices").toString().contains("\"user_role\":\"office_user\""));
    }

    @Test
    public void visitedPageIsKeptAndLoggingOutForgetsTheOfficeUser() {
        // The switch flag is set so the log-out below is shown to go to a plain sign-in even for a
        // user who could switch accounts.
        officePreferences().edit().putBoolean("is_switch_account", true).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficeUserActivity.class)
                .putExtra("url", RequestWrapper.FILE_PATH + "office/index?hide=1");
        OfficeUserActivity office = start(OfficeUserActivity.class, intent);
        WebView portal = office.findViewById(R.id.wv_office);
        String visited = RequestWrapper.FILE_PATH + "office/customers";
        // Calling the web view client's `onPageFinished` makes the screen act as if that page had
        // just loaded, which is when it records `last_url_visited`.
        shadowOf(portal).getWebViewClient().onPageFinished(portal, visited);
        assertEquals(visited, officePreferences().getString("last_url_visited", ""));

        tapMenu(office, "Log out");
        // Logging out finishes asynchronously, so the test waits until a screen has been started
        // before taking it.
        await(() -> shadowOf(office).peekNextStartedActivity() != null);
        Intent login = shadowOf(office).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Neither switch extra may be present, so the login screen opens as a fresh sign-in rather
        // than a switch.
        assertFalse(login.hasExtra("switchToCustomer") || login.hasExtra("switchFromCustomerToContractor"));
        // The stored page is emptied, so a later splash start no longer reopens the portal as in
        // the first test.
        assertEquals("", officePreferences().getString("last_url_visited", ""));
    }

    /** The sign-in screen after pressing "Log in" with this email and password. */
    private static LoginActivity logIn(String email, String password) {
        // The device id and the notification permission are set before the screen starts, so both
        // are present when sign-in and push registration run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.ed_email)).setText(email);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        // Returns straight after the click; results arrive asynchronously, so callers await the
        // error, dialog or next screen.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Picks the office account among the email's accounts and switches from the portal to the other one. */
    private static LoginActivity switchFromTheOffice(LoginActivity login) {
        // The dialog appears only once the log-in reply lists several roles for the email, hence
        // the wait before it is looked up by tag.
        await(() -> login.getSupportFragmentManager().findFragmentByTag("MultipleRolesInSameCompanyDialog") != null);
        shadowOf((AlertDialog) ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("MultipleRolesInSameCompanyDialog")).getDialog()).clickOnItem(0);
        OfficeUserActivity office = next(login, OfficeUserActivity.class);
        // The office screen shows "Switch account" only while this flag is true, so it must be set
        // before the menu is tapped.
        assertTrue(officePreferences().getBoolean("is_switch_account", false)); // the menu offers "Switch account"
        tapMenu(office, "Switch account");
        return next(office, LoginActivity.class);
    }

    @Test
    public void officeUserSwitchesToTheirCustomerAccount() {
        // A password of a single space counts as missing and is stopped by the form with no switch
        // taking place.
        LoginActivity blank = logIn("owner@jallemex.example", " ");
        await(() -> "Password required".equals(String.valueOf(((TextInputLayout) blank.findViewById(R.id.tin_password)).getError())));

        LoginActivity customer = switchFromTheOffice(logIn("owner@jallemex.example", "owner123"));
        MenuItemsActivity home = next(customer, MenuItemsActivity.class);
        // `lastRequests` keeps the last body sent to each endpoint; the customer log-in reuses the
        // email typed at the office sign-in.
        assertEquals("owner@jallemex.example", backend.lastRequests.get("login-customer").get("email"));
        await(() -> text(home, R.id.tv_user_name).equals("Olive Owner")); // the drawer
        // the push token sent with the customer's log-in is kept
        assertTrue(backend.collection("devices").toString().contains("\"access_token\":\"tok-customer-23\""));
    }

    @Test
    public void officeUserSwitchesToTheirFieldWorkerAccount() {
        logIn("lead@jallemex.example", "lead12");
        // A wrong password shows the app's error dialog, whose subtitle carries the message.
        await(() -> ShadowDialog.getLatestDialog() != null
                && "The email or password you entered is incorrect".equals(text(ShadowDialog.getLatestDialog(), R.id.subTitle)));

        LoginActivity worker = switchFromTheOffice(logIn("lead@jallemex.example", "lead123"));
        HelloActivity sync = next(worker, HelloActivity.class);
        // The switch replaced the signed-in user with the field worker, whose token the backend
        // issued.
        assertEquals("tok-worker-25", MainApplication.getLoginUser().getAccess_token());
        // and back: the field worker's flags (company/get-flags) offer the switch on the dashboard's menu
        ContractorDashBoardNew dashboard = next(sync, ContractorDashBoardNew.class);
        assertTrue(MainApplication.getLoginUser().isHas_another_user_role());
        // Clearing the remembered sign-in makes the switch back rely only on the intent extra
        // checked below.
        RuntimeEnvironment.getApplication().getSharedPreferences("universal_login_data", 0).edit().clear().apply(); // as "Remember me" left unticked
        tapMenu(dashboard, "Switch account");
        LoginActivity office = next(dashboard, LoginActivity.class);
        assertTrue(office.getIntent().getBooleanExtra("switchToOffice", false));
        next(office, OfficeUserActivity.class);
        awaitBackgroundWork(); // the dashboard's sync and the log out reported no fault
        // Passing the Crashlytics logs as the message prints them if any fault was reported.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").toString(), ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }
}
