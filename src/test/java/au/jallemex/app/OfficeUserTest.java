package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import au.jallemex.app.activity.SplashScreenActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.office.activity.OfficeUserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J95, J96, J98 and the office user's push registration (J10). */
public class OfficeUserTest extends AppTest {

    private static SharedPreferences officePreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("office_user_preference", Context.MODE_PRIVATE);
    }

    @Test
    public void lastOfficePageOpensAgainAtStart() {
        String page = RequestWrapper.FILE_PATH + "office/bookings?mobile_id=5&hide=1";
        officePreferences().edit().putString("last_url_visited", page).apply();
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OfficeUserActivity.class.getName(), next.getComponent().getClassName());

        OfficeUserActivity office = start(OfficeUserActivity.class, next);
        WebView portal = office.findViewById(R.id.wv_office);
        assertEquals(page, shadowOf(portal).getLastLoadedUrl());
        // J10: the device is registered for the office user's push, which carries no access token
        await(() -> backend.collection("devices").toString().contains("\"user_role\":\"office_user\""));
    }

    @Test
    public void visitedPageIsKeptAndSwitchingAccountForgetsTheOfficeUser() {
        officePreferences().edit().putBoolean("is_switch_account", true).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficeUserActivity.class)
                .putExtra("url", RequestWrapper.FILE_PATH + "office/index?hide=1");
        OfficeUserActivity office = start(OfficeUserActivity.class, intent);
        WebView portal = office.findViewById(R.id.wv_office);
        String visited = RequestWrapper.FILE_PATH + "office/customers";
        shadowOf(portal).getWebViewClient().onPageFinished(portal, visited);
        assertEquals(visited, officePreferences().getString("last_url_visited", ""));

        shadowOf(office).clickMenuItem(1);
        Intent login = shadowOf(office).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("switchAccount", false));
        assertEquals("", officePreferences().getString("last_url_visited", ""));
    }
}
