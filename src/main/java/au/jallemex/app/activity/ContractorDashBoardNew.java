package au.jallemex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.profile.ProfileActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.User;
import au.jallemex.app.receiver.AwaitingUpdateBookingAlarmReceiver;
import au.jallemex.app.receiver.BookingAlarmReceiver;
import au.jallemex.app.service.GetDataByCount;
import au.jallemex.customer.activity.LoginActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The field worker's dashboard: the job requests and the stored bookings by status with their
 * counts, each opening its details, a menu to the profile and the notifications, the switch to
 * the office account and the log out.
 * Its static helpers set the booking alarms (leave now, the day before, awaiting update) from the
 * stored bookings.
 */
public class ContractorDashBoardNew extends BaseActivity {

    private static final int MENU_LOG_OUT = 1;
    private static final int MENU_PROFILE = 2;
    private static final int MENU_NOTIFICATIONS = 3;
    private static final int MENU_SWITCH_TO_OFFICE = 4;

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /** Runs the sync and the log out one after the other: a log out clears the user that a sync still running works on. */
    private static final ExecutorService WORK = Executors.newSingleThreadExecutor();

    private ListView lvBookings;
    private TextView tvNoBookings;
    private final List<Booking> bookings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractor_dashboard);
        setTitle(R.string.dashboard);
        TextView tvUserName = findViewById(R.id.tv_user_name);
        lvBookings = findViewById(R.id.lv_bookings);
        tvNoBookings = findViewById(R.id.tv_no_bookings);
        if (MainApplication.getLoginUser() == null) {
            MainApplication.setLoginUser(User.getUserDataBase());
        }
        if (MainApplication.getLoginUser() != null) {
            tvUserName.setText(MainApplication.getLoginUser().getUsername());
        }
        lvBookings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bookings.get(position) != null) {
                    openBooking(bookings.get(position).getId());
                }
            }
        });
        // The splash asks for a sync on restart, as the sign-in does for the lists its first sync
        // leaves; the list is shown again when it is done.
        if (getIntent().getBooleanExtra("isSync", false) || getIntent().getBooleanExtra("isFromLogin", false)) {
            WORK.execute(new Runnable() {
                @Override
                public void run() {
                    Utils.getSyncData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBookings();
                        }
                    });
                }
            });
        }
        int bookingId = getIntent().getIntExtra("bookingID", 0);
        if (bookingId > 0) {
            openBooking(bookingId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBookings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_PROFILE, Menu.NONE, R.string.profile_title);
        menu.add(Menu.NONE, MENU_NOTIFICATIONS, Menu.NONE, R.string.notifications);
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isHas_another_user_role()) {
            menu.add(Menu.NONE, MENU_SWITCH_TO_OFFICE, Menu.NONE, R.string.switch_account);
        }
        menu.add(Menu.NONE, MENU_LOG_OUT, Menu.NONE, R.string.log_out);
        return true;
    }

    /**
     * The profile and the notifications open. Log out: the server drops the device's push
     * registration and marks the worker offline, then the stored user goes and the login screen
     * opens; switching account signs the same person in there as their office user.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_PROFILE || item.getItemId() == MENU_NOTIFICATIONS) {
            startActivity(new Intent(this, item.getItemId() == MENU_PROFILE ? ProfileActivity.class : NotificationActivity.class));
            return true;
        }
        if (item.getItemId() != MENU_LOG_OUT && item.getItemId() != MENU_SWITCH_TO_OFFICE) {
            return super.onOptionsItemSelected(item);
        }
        final boolean switchToOffice = item.getItemId() == MENU_SWITCH_TO_OFFICE;
        final User user = MainApplication.getLoginUser();
        GetDataByCount.stopService(getApplicationContext());
        final String offline = getString(R.string.offline);
        WORK.execute(new Runnable() {
            @Override
            public void run() {
                RequestWrapper.unRegistrationGcm();
                HelloActivity.sendStatus(offline);
                Utils.logOutUserWithoutRestart();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ContractorDashBoardNew.this, LoginActivity.class);
                        intent.putExtra("switchToOffice", switchToOffice);
                        if (switchToOffice) {
                            intent.putExtra("email", user.getEmail()).putExtra("password", user.getPassword());
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
        return true;
    }

    private void openBooking(int bookingId) {
        Intent intent = new Intent(this, BookingDetailesActivityNew.class);
        intent.putExtra("bookingID", bookingId);
        startActivity(intent);
    }

    /**
     * The stored bookings by start: the job requests (their repeated bookings open from them)
     * apart, then the other bookings by status, a row with the count over each group.
     */
    private void showBookings() {
        bookings.clear();
        List<Booking> requests = new ArrayList<>();
        Map<String, List<Booking>> byStatus = new LinkedHashMap<>();
        try {
            for (Booking booking : MainApplication.bookingDao.queryBuilder().orderBy(Booking.KEY_BOOKING_START, true).query()) {
                if (!booking.isJob_request()) {
                    if (!byStatus.containsKey(booking.getStatus()))
                        byStatus.put(booking.getStatus(), new ArrayList<Booking>());
                    byStatus.get(booking.getStatus()).add(booking);
                } else if (booking.getParent_id() == null || booking.getParent_id() <= 0) {
                    requests.add(booking);
                }
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        List<String> rows = new ArrayList<>();
        if (!requests.isEmpty())
            addGroup(rows, getString(R.string.status_with_count, getString(R.string.job_requests), String.valueOf(requests.size())), requests);
        for (Map.Entry<String, List<Booking>> group : byStatus.entrySet())
            addGroup(rows, getString(R.string.status_with_count, group.getKey(), String.valueOf(group.getValue().size())), group.getValue());
        lvBookings.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        tvNoBookings.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The group's header row, then a row for each of its bookings; bookings holds null for the header. */
    private void addGroup(List<String> rows, String header, List<Booking> group) {
        rows.add(header);
        bookings.add(null);
        for (Booking booking : group) {
            String start = booking.getBooking_start() != null ? Utils.getDateTimeFormat().format(booking.getBooking_start()) : "";
            rows.add(booking.getBooking_num() + "  " + booking.getStatus() + "\n" + start);
            bookings.add(booking);
        }
    }

    /** The stored bookings (not job requests) that start after the given time. */
    private static List<Booking> bookingsStartingAfter(Date time) throws SQLException {
        QueryBuilder<Booking, Integer> queryBuilder = MainApplication.bookingDao.queryBuilder();
        queryBuilder.where().gt(Booking.KEY_BOOKING_START, time).and().eq(Booking.KEY_JOB_REQUEST, false);
        return queryBuilder.query();
    }

    /**
     * When the company turned it on, each coming booking gets an alarm at the time the field worker
     * must leave: its start less its travel time.
     */
    public static void prepareLeaveNowAlarms() {
        User user = MainApplication.getLoginUser();
        Context context = MainApplication.getContext();
        if (user == null || context == null || !user.isActivate_leave_now_alarm()) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            for (Booking booking : bookingsStartingAfter(new Date(now))) {
                long leaveAt = booking.getBooking_start().getTime() - booking.getRealTravelTime() * MINUTE;
                if (leaveAt > now) {
                    BookingAlarmReceiver.schedule(context, BookingAlarmReceiver.ACTION_LEAVE_NOW, booking.getId(), leaveAt,
                            context.getString(R.string.leave_now_alarm_msg, booking.getBooking_num()));
                }
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * When the company turned it on, each coming booking gets a reminder one day before it starts.
     */
    public static void preparePreviousDayAlarm() {
        User user = MainApplication.getLoginUser();
        Context context = MainApplication.getContext();
        if (user == null || context == null || !user.isEnable_previous_day_alarm()) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            for (Booking booking : bookingsStartingAfter(new Date(now + DAY))) {
                Date start = booking.getBooking_start();
                BookingAlarmReceiver.schedule(context, BookingAlarmReceiver.ACTION_PREVIOUS_DAY, booking.getId(), start.getTime() - DAY,
                        context.getString(R.string.previous_day_alarm_msg, booking.getBooking_num(), Utils.getDateTimeFormat().format(start)));
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each started booking still awaiting the field worker's update gets a repeating reminder, from
     * its end (or now, when it has ended) until its status changes.
     */
    public static void prepareAwaitingUpdateBookingAlarm() {
        Context context = MainApplication.getContext();
        List<Booking> awaiting = Booking.getBookingsAwaitingUpdate();
        if (context == null || awaiting == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Booking booking : awaiting) {
            long firstAt = booking.getBooking_end() != null ? Math.max(now, booking.getBooking_end().getTime()) : now;
            AwaitingUpdateBookingAlarmReceiver.schedule(context, booking.getId(), firstAt,
                    context.getString(R.string.awaiting_update_alarm_msg, booking.getBooking_num()));
        }
    }
}
