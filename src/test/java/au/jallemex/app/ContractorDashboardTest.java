package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.JobRequestRepeatedBookingsActivity;
import au.jallemex.app.activity.NotificationActivity;
import au.jallemex.app.activity.profile.ProfileActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.DatabaseHelper;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.office.activity.OfficeUserActivity;

import com.google.gson.JsonElement;
import com.j256.ormlite.dao.DaoManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The field worker's dashboard: its bookings by status and job requests, answering a job
 * request, its log out, its menu (the profile, the notifications and the switch to the
 * office account) and the booking alarms that storing a booking sets.
 */
public class ContractorDashboardTest extends AppTest {

    /** The seeded field worker as sign-in stores them, on the dashboard that the sign-in opens, which syncs. */
    private static ContractorDashBoardNew signedInDashboard() throws Exception {
        User user = new User();
        user.setUser_id(7);
        user.setAccess_token("tok-worker-7");
        user.setUser_role("fieldworker");
        MainApplication.userDao.create(user);
        MainApplication.setLoginUser(user);
        ContractorDashBoardNew dashboard = start(ContractorDashBoardNew.class, new Intent().putExtra("isFromLogin", true));
        await(() -> rows(dashboard.findViewById(R.id.lv_bookings)).contains("Job requests (1)"));
        return dashboard;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    // the job request apart (its repeated bookings open from it), the other bookings under their status and its count
    @Test
    public void showsTheJobRequestsApartAndTheBookingsByStatus() throws Exception {
        ContractorDashBoardNew dashboard = signedInDashboard();
        ListView list = dashboard.findViewById(R.id.lv_bookings);
        List<String> rows = rows(list);
        assertEquals("Job requests (1)", rows.get(0));
        assertTrue(rows.get(1).startsWith("B-483"));
        assertTrue(rows.contains("Completed (2)"));
        assertTrue(rows.contains("Confirmed (2)")); // B-101 and B-482: the confirmed job request B-483 is listed apart
        assertFalse(rows.stream().anyMatch(row -> row.startsWith("B-484")));
        int inProgress = rows.indexOf("In Progress (1)");
        assertTrue(rows.get(inProgress + 1).startsWith("B-401"));

        shadowOf(list).performItemClick(inProgress); // a header opens nothing
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        shadowOf(list).performItemClick(inProgress + 1);
        assertEquals(401, next(dashboard, BookingDetailesActivityNew.class).booking.getId());
    }

    /** B-483's details, whose Accept/Decline is tapped: the request screen opens from them. */
    private static BookingDetailesActivityNew openJobRequest(ContractorDashBoardNew dashboard) {
        shadowOf((ListView) dashboard.findViewById(R.id.lv_bookings)).performItemClick(1); // B-483
        BookingDetailesActivityNew details = next(dashboard, BookingDetailesActivityNew.class);
        details.findViewById(R.id.tv_accept_decline).performClick();
        return details;
    }

    /** The request screen closed onto the details: they follow the stored booking, no longer a request. */
    private static void assertNotOfferedAgain(BookingDetailesActivityNew details, JobRequestRepeatedBookingsActivity request) {
        shadowOf(details).receiveResult(request.getIntent(), shadowOf(request).getResultCode(), null);
        assertEquals(View.GONE, details.findViewById(R.id.tv_accept_decline).getVisibility());
    }

    // a job request opened from the dashboard: some of its repeated bookings taken, then declined, which needs a comment; once answered it is not offered again
    @Test
    public void answersAJobRequestOpenedFromTheDashboard() throws Exception {
        ContractorDashBoardNew dashboard = signedInDashboard();
        Booking.DeleteBookingByID(484); // not on the device: the screen fetches the repeated bookings
        BookingDetailesActivityNew details = openJobRequest(dashboard);
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        JobRequestRepeatedBookingsActivity request;
        synchronized (backend) { // the server's list held back until B-485, the one stored, is unticked: it is not taken
            request = start(JobRequestRepeatedBookingsActivity.class, shadowOf(details).getNextStartedActivity());
            shadowOf((ListView) request.findViewById(R.id.lv_items)).performItemClick(0);
        }
        ListView dates = request.findViewById(R.id.lv_items);
        await(() -> dates.getAdapter().getCount() == 2);
        assertTrue(rows(dates).get(0).startsWith("B-484  Pending\n10/07/2025"));
        assertTrue(rows(dates).get(1).startsWith("B-485  Pending\n17/07/2025"));
        request.findViewById(R.id.btn_accept).performClick();
        await(request::isFinishing);
        assertEquals("{\"484\":1,\"485\":0}", backend.lastRequests.get("accept-or-reject-booking").get("visits"));
        for (JsonElement kept : backend.collection("bookings")) { // each repeated booking keeps its own answer
            String id = kept.getAsJsonObject().get("original_booking_id").getAsString();
            if (id.equals("484")) {
                assertEquals("0", kept.getAsJsonObject().get("job_request").getAsString()); // taken
            } else if (id.equals("485")) {
                assertEquals("0", kept.getAsJsonObject().get("contractor_id").getAsString()); // not taken: no longer the worker's
            } else if (id.equals("483")) {
                assertEquals("0", kept.getAsJsonObject().get("job_request").getAsString()); // each visit answered: no longer a request
            }
        }
        assertNull(Booking.getByID(485)); // stored as the answer left them: the visit not taken gone, the taken one the worker's
        List<String> answered = rows(start(ContractorDashBoardNew.class, null).findViewById(R.id.lv_bookings));
        assertFalse(answered.contains("Job requests (1)"));
        assertTrue(answered.get(answered.indexOf("Pending (1)") + 1).startsWith("B-484"));
        assertNotOfferedAgain(details, request);
        JobRequestRepeatedBookingsActivity old = start(JobRequestRepeatedBookingsActivity.class, new Intent().putExtra("parent_id", 483)); // as an old notification opens it
        old.findViewById(R.id.btn_decline).performClick(); // a second answer, which the server refuses
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_comment)).setText("Away on leave");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.subTitle) != null);
        assertEquals("This booking is no longer a job request", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subTitle)).getText().toString());
        assertFalse(old.isFinishing());

        backend.reset(); // the request offered anew, to be declined
        ContractorDashBoardNew offered = start(ContractorDashBoardNew.class, new Intent().putExtra("isFromLogin", true));
        await(() -> rows(offered.findViewById(R.id.lv_bookings)).contains("Job requests (1)"));
        BookingDetailesActivityNew offeredDetails = openJobRequest(offered);
        JobRequestRepeatedBookingsActivity again = next(offeredDetails, JobRequestRepeatedBookingsActivity.class);
        again.findViewById(R.id.btn_decline).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText answer = (EditText) ((LinearLayout) dialog.findViewById(R.id.ll_questions)).getChildAt(0);
        assertEquals("Why can't you take this job?", answer.getHint().toString());
        answer.setText("Booked that week");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText comment = dialog.findViewById(R.id.ed_comment);
        assertNotNull(comment.getError());
        assertFalse(backend.lastRequests.containsKey("accept-or-reject-assigned-booking"));
        comment.setText("Away on leave");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(again::isFinishing);
        Map<String, String> sent = backend.lastRequests.get("accept-or-reject-assigned-booking");
        assertEquals("0", sent.get("is_accepted"));
        assertEquals("[484,485]", sent.get("booking_ids"));
        assertTrue(sent.get("answers").contains("Booked that week"));
        assertNull(Booking.getByID(483));
        assertNotOfferedAgain(offeredDetails, again); // gone
        assertTrue(offeredDetails.isFinishing()); // back to the dashboard: nothing of the declined booking left to tap
    }

    @Test
    public void logOutTellsTheServerAndForgetsTheFieldWorker() throws Exception {
        ContractorDashBoardNew dashboard = signedInDashboard();

        tapMenu(dashboard, "Log out");
        await(dashboard::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        for (Class<?> table : DatabaseHelper.TABLES) { // as a first sign-in finds them: the next account sees none of the worker's bookings
            assertEquals(0, DaoManager.createDao(MainApplication.helper.getConnectionSource(), table).countOf());
        }
        assertEquals("tok-worker-7", backend.lastRequests.get("register-mobile-ios").get("access_token"));
        assertEquals("Offline", backend.lastRequests.get("change-contractor-status").get("status"));
    }

    @Test
    public void menuOpensTheProfileAndNotificationsAndSwitchesToTheOffice() throws Exception {
        User user = new User();
        user.setUser_id(7);
        user.setAccess_token("tok-worker-7");
        user.setHas_another_user_role(true); // the company's Account Admin, as signed in
        user.setEmail("owner@jallemex.example");
        user.setPassword("owner123");
        MainApplication.userDao.create(user);
        MainApplication.setLoginUser(user);
        ContractorDashBoardNew dashboard = start(ContractorDashBoardNew.class, new Intent().putExtra("isFromLogin", true)); // it syncs
        assertEquals("Dashboard", dashboard.getSupportActionBar().getTitle().toString()); // the bar shows the screen's title
        tapMenu(dashboard, "Profile");
        assertEquals(ProfileActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        tapMenu(dashboard, "Notifications");
        assertEquals(NotificationActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        tapMenu(dashboard, "Switch account");
        await(dashboard::isFinishing);
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("switchToOffice", false));
        assertNull(User.getUserDataBase());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LoginActivity office = start(LoginActivity.class, login);
        await(() -> shadowOf(office).peekNextStartedActivity() != null);
        assertEquals(OfficeUserActivity.class.getName(), shadowOf(office).getNextStartedActivity().getComponent().getClassName());
        awaitBackgroundWork(); // the sync ran before the log out took its user: no fault reported
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").toString(), ShadowLog.getLogsForTag("Crashlytics").isEmpty());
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
