/*
 * Tests signing in end to end under Robolectric against the backend inherited from AppTest. It
 * covers the password form and role routing, Google and Facebook sign-in, password reset, the
 * first sync the dashboard runs, and the sign-out after a failed sync, and it calls
 * RequestWrapper.getLogin directly. Each test starts signed out, with a fixed device id and
 * notification permission granted. Helpers fill in and submit the form, wait for the next started
 * screen while answering a dialog met on the way, wait for a message dialog by its text, and read
 * the backend's users and devices collections.
 */
package au.jallemex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.office.activity.OfficeUserActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Signing in (and getLogin itself), the first sync and signing out. */
public class SignInTest extends AppTest {

    /**
     * Runs before every test. No user is signed in, the device id reads "device-1" (the same id
     * passed to getLogin below), and the notification permission is already granted.
     */
    @Before
    public void signedOut() {
        MainApplication.setLoginUser(null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Starts a fresh sign-in screen, fills in both fields and presses sign in. It does not wait,
     * so callers wait on the outcome themselves.
     */
    private static LoginActivity logIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.ed_email)).setText(email);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The class of the next screen the app starts; a time-zone question on the way is answered "no". */
    private static String nextScreen() {
        // A one-slot array lets the lambda hand the intent out, since a lambda may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is still showing has its no button pressed; if the latest dialog
            // is gone, null skips the click.
            View no = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnNo);
            if (no != null) {
                no.performClick();
            }
            // getNextStartedActivity removes the intent it returns, so each call reports a screen
            // started after the previous one.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0].getComponent().getClassName();
    }

    /** The shown message dialog with this text (it is waited for). */
    private static Dialog shown(String message) {
        Dialog[] found = new Dialog[1];
        await(() -> {
            // Every shown dialog is scanned. Dialogs without subTitle are passed over, and a later
            // match replaces an earlier one.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.subTitle);
                if (text != null && message.equals(text.getText().toString())) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The field of the backend's account of this email that has it, or null. */
    private String account(String email, String field) {
        // Returns the field from the first account with this email that has it. Accounts with the
        // email but without the field are skipped, so null means no matching account holds the
        // field.
        for (JsonElement user : backend.collection("users")) {
            JsonObject account = user.getAsJsonObject();
            if (email.equals(account.get("email").getAsString()) && account.has(field)) {
                return account.get(field).getAsString();
            }
        }
        return null;
    }

    /**
     * True when a device has this access token and, unless status is null, a status field equal to
     * it. A null status matches any device with the token.
     */
    private boolean deviceKept(String token, String status) {
        for (JsonElement device : backend.collection("devices")) {
            JsonObject d = device.getAsJsonObject();
            if (d.get("access_token").getAsString().equals(token) && (status == null || (d.has("status") && d.get("status").getAsString().equals(status)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logInIsRoutedByRole() {
        // A password of only spaces is reported as required on its layout, just as an empty one
        // would be.
        LoginActivity login = logIn("worker@jallemex.example", "  ");
        TextInputLayout password = login.findViewById(R.id.tin_password);
        await(() -> "Password required".equals(String.valueOf(password.getError())));
        logIn("worker@jallemex.example", "wrong");
        shown("The email or password you entered is incorrect");

        // Each role lands on its own screen: office to OfficeUserActivity, customer to
        // MenuItemsActivity and field worker to HelloActivity. logIn opens a new sign-in screen
        // for each attempt.
        logIn("office@jallemex.example", "office123");
        assertEquals(OfficeUserActivity.class.getName(), nextScreen());
        logIn("customer@jallemex.example", "customer123");
        assertEquals(MenuItemsActivity.class.getName(), nextScreen());
        await(() -> deviceKept("tok-customer-11", null)); // the customer's device is registered for push
        logIn("worker@jallemex.example", "worker123");
        assertEquals(HelloActivity.class.getName(), nextScreen());
        // The field worker's token from the backend is kept on the signed-in user.
        assertEquals("tok-worker-7", MainApplication.getLoginUser().getAccess_token());
    }

    @Test
    public void firstSyncStoresTheBookingsAndRegistersForPush() throws Exception {
        // Stores a push token where the sync reads it; the registration request below must carry
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferenceConstant.FCM_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString(SharedPreferenceConstant.KEY_FCM_REGISTRATION_ID, "fcm-token-1").apply();
        logIn("worker@jallemex.example", "worker123");
        nextScreen();
        // Started activities are not launched here, so HelloActivity is built by hand and then
        // starts the dashboard.
        Robolectric.buildActivity(HelloActivity.class).setup();
        assertEquals(ContractorDashBoardNew.class.getName(), nextScreen());
        // the dashboard, opened from the sign-in, syncs the lists that the screens read
        Robolectric.buildActivity(ContractorDashBoardNew.class, new Intent().putExtra("isFromLogin", true)).setup();
        // Waits for the profile request and for stored question forms before the bookings are
        // counted.
        await(() -> backend.lastRequests.containsKey("profile") && count(MainApplication.questionFormsDao) > 0);
        // Only backend bookings whose contractor_id is 7 are expected in the local booking table.
        assertEquals(backend.collection("bookings").asList().stream().filter(b -> b.getAsJsonObject().has("contractor_id")
                && b.getAsJsonObject().get("contractor_id").getAsInt() == 7).count(), MainApplication.bookingDao.countOf());
        // The sync also sets the user's gateway payment id, fills the booking status table and
        // marks the worker Online on the backend.
        await(() -> MainApplication.getLoginUser().getGateway_payment_id() == 5);
        await(() -> count(MainApplication.bookingStatusDao) == backend.collection("booking_statuses").size());
        await(() -> "Online".equals(account("worker@jallemex.example", "status")));
        // the device's push token is registered for the field worker
        await(() -> deviceKept("tok-worker-7", null));
        // The push registration request sends the token stored above as devicetoken.
        assertEquals("fcm-token-1", backend.lastRequests.get("register-mobile-ios").get("devicetoken"));
    }

    /**
     * Returns -1 when counting fails, so the waits above keep waiting instead of throwing.
     */
    private static long count(Dao<?, Integer> dao) {
        try {
            return dao.countOf();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void getLoginAnswersTheSeededFieldWorker() {
        // getLogin takes the email, password, device id and role text. A right password returns
        // the token and display name; a wrong one returns an unauthorised answer with the message
        // the screen shows.
        LoginResponse worker = RequestWrapper.getLogin("worker@jallemex.example", "worker123", "device-1", 1, "Fieldworker");
        assertEquals("fieldworker", worker.getUser_role());
        assertEquals("tok-worker-7", worker.getResultObject().getAccess_token());
        assertEquals("Sam Fieldworker", worker.getResultObject().getDisplay_name());
        LoginResponse wrong = RequestWrapper.getLogin("worker@jallemex.example", "wrong", "device-1", 1, "Fieldworker");
        assertFalse(wrong.getAuthrezed());
        assertEquals("The email or password you entered is incorrect", wrong.getMsg());
    }

    @Test
    public void failedSyncLogsOut() {
        logIn("worker@jallemex.example", "worker123");
        nextScreen();
        // Offline, the sync started by HelloActivity fails. The flag is restored in finally, so
        // later tests stay connected even if the dialog never appears.
        MainApplication.isConnected = false;
        try {
            Robolectric.buildActivity(HelloActivity.class).setup();
            shown("Please check your internet connection and try again").findViewById(R.id.ok).performClick();
        } finally {
            MainApplication.isConnected = true;
        }
        // Confirming the dialog signs out: the app returns to sign-in, no user is kept, and the
        // backend marks the worker's device "delete".
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertNull(MainApplication.getLoginUser());
        await(() -> deviceKept("tok-worker-7", "delete"));
    }

    @Test
    public void passwordIsResetWithTheEmailedCode() {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.ed_email)).setText("worker@jallemex.example");
        login.findViewById(R.id.tv_forget_password).performClick();
        // Idling the main looper lets the reset dialog fragment attach before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("ResetPasswordByVerificationDialog")).requireView();
        TextInputLayout field = dialog.findViewById(R.id.tin_current_email);
        EditText input = dialog.findViewById(R.id.ed_current_email);
        View ok = dialog.findViewById(R.id.tv_save);

        // One field and one button serve three steps, told apart by the hint: email, then
        // verification code, then new password.
        ok.performClick();
        await(() -> "Verification code".equals(String.valueOf(field.getHint())));
        input.setText("12345");
        ok.performClick();
        // A wrong code shows an error and stays on the same step; the right code is read from the
        // backend account's activation_code.
        await(() -> "The verification code is not correct".equals(String.valueOf(field.getError())));
        input.setText(account("worker@jallemex.example", "activation_code"));
        ok.performClick();
        await(() -> "New password".equals(String.valueOf(field.getHint())));
        input.setText("newpass5");
        ok.performClick();
        await(() -> "newpass5".equals(account("worker@jallemex.example", "password")));
    }

    @Test
    public void oneEmailWithSeveralAccountsChoosesOne() {
        LoginActivity login = logIn("owner@jallemex.example", "owner123");
        // An email with two roles in one company opens a chooser listing both. Picking the first
        // opens the office screen with a dashboard URL built on RequestWrapper.FILE_PATH.
        await(() -> login.getSupportFragmentManager().findFragmentByTag("MultipleRolesInSameCompanyDialog") != null);
        AlertDialog roles = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("MultipleRolesInSameCompanyDialog")).getDialog();
        assertArrayEquals(new CharSequence[]{"Account Admin", "Customer"}, shadowOf(roles).getItems());
        shadowOf(roles).clickOnItem(0);
        Intent[] office = new Intent[1];
        await(() -> (office[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(OfficeUserActivity.class.getName(), office[0].getComponent().getClassName());
        assertEquals(RequestWrapper.FILE_PATH + "office/dashboard?mobile_id=22&hide=1", office[0].getStringExtra("url"));
    }

    /** Presses the sign-in button and returns the sign-in service's answer to the screen. */
    private static void signIn(Activity login, View button) {
        // The sign-in button starts a service activity. Its intent is taken and answered with
        // RESULT_OK and an empty intent, as if the service had returned.
        button.performClick();
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    /** The button inside Google's sign-in button, which takes the clicks. */
    private static View google(Activity login) {
        return ((ViewGroup) login.findViewById(R.id.btn_login_with_google)).getChildAt(0);
    }

    @Test
    public void googleAndFacebookSignInOpenTheCustomerHome() {
        LoginActivity login = start(LoginActivity.class, null);
        signIn(login, google(login));
        // Without the system property set, the Google sign-in ends in a failure message.
        shown("Logging in with Google failed");

        // With this property set, both sign-ins succeed for the given account and store a provider
        // uid on it. The property is cleared in finally so later tests run without it.
        System.setProperty("jallemex.signin.account", "gina@jallemex.example");
        try {
            signIn(login, google(login));
            assertEquals(MenuItemsActivity.class.getName(), nextScreen());
            assertNotNull(account("gina@jallemex.example", "google_uid"));

            LoginActivity again = start(LoginActivity.class, null);
            signIn(again, again.findViewById(R.id.rl_login_via_facebook));
            assertEquals(MenuItemsActivity.class.getName(), nextScreen());
            assertNotNull(account("gina@jallemex.example", "facebook_uid"));
        } finally {
            System.clearProperty("jallemex.signin.account");
        }
    }
}
