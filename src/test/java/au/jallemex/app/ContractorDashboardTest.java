package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.provider.Settings;

import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.NotificationActivity;
import au.jallemex.app.activity.profile.ProfileActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.office.activity.OfficeUserActivity;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The field worker's dashboard: its log out (J9), its menu (the profile, the notifications and the
 * switch to the office account, J98) and the booking alarms that storing a booking sets.
 */
public class ContractorDashboardTest extends AppTest {

    @Test
    public void logOutTellsTheServerAndForgetsTheFieldWorker() throws Exception {
        User user = new User();
        user.setUser_id(7);
        user.setAccess_token("tok-worker-7");
        MainApplication.userDao.create(user);
        MainApplication.setLoginUser(user);
        ContractorDashBoardNew dashboard = start(ContractorDashBoardNew.class, null);

        shadowOf(dashboard).clickMenuItem(1);
        await(dashboard::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertNull(User.getUserDataBase());
        assertEquals("tok-worker-7", backend.lastRequests.get("register-mobile-ios").get("access_token"));
        assertEquals("Offline", backend.lastRequests.get("change-contractor-status").get("status"));
    }

    @Test
    public void menuOpensTheProfileAndNotificationsAndSwitchesToTheOffice() throws Exception {
        User user = new User();
        user.setUser_id(7);
        user.setAccess_token("tok-worker-7");
        user.setHas_another_user_role(true); // the company's Account Admin, whose login was remembered
        RuntimeEnvironment.getApplication().getSharedPreferences("universal_login_data", 0).edit()
                .putString("username", "owner@jallemex.example").putString("password", "owner123").apply();
        MainApplication.userDao.create(user);
        MainApplication.setLoginUser(user);
        ContractorDashBoardNew dashboard = start(ContractorDashBoardNew.class, null);
        shadowOf(dashboard).clickMenuItem(2);
        assertEquals(ProfileActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(3);
        assertEquals(NotificationActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        shadowOf(dashboard).clickMenuItem(4);
        await(dashboard::isFinishing);
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("switchToOffice", false));
        assertNull(User.getUserDataBase());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LoginActivity office = start(LoginActivity.class, login);
        await(() -> shadowOf(office).peekNextStartedActivity() != null);
        assertEquals(OfficeUserActivity.class.getName(), shadowOf(office).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leaveNowAlarmRingsTheTravelTimeBeforeTheStart() {
        User user = new User();
        user.setActivate_leave_now_alarm(true);
        MainApplication.setLoginUser(user);
        // whole seconds: the start is stored as text to the second
        long start = (System.currentTimeMillis() / 1000 + 3 * 60 * 60) * 1000;
        Booking booking = new Booking();
        booking.setId(51);
        booking.setStatus("Scheduled");
        booking.setBooking_start(new Date(start));
        booking.setRealTravelTime(40);
        booking.save();

        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(start - 40 * 60 * 1000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }
}
