package au.jallemex.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Downloads the field worker's bookings batch by batch in the background after the sync screen
 * loaded the first one. The sync screen writes the next batch number ("count") and whether the
 * server sent the last batch ("last_request") to the "COUNT" preferences; this service goes on from
 * there. At the end "count" goes back to "0", so that bookings saved later set their own alarms,
 * and when every batch was stored the booking alarms are set once.
 */
public class GetDataByCount extends Service {

    private static final String PREFERENCES = "COUNT";
    /** How often the first batch's result is looked for while the sync screen is still storing it. */
    private static final long POLL_MILLIS = 500;

    private volatile boolean stopped;

    public static void runService(Context context) {
        context.startService(new Intent(context, GetDataByCount.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, GetDataByCount.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean all;
                    try {
                        all = downloadAll();
                    } finally {
                        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("count", "0").apply();
                    }
                    if (all) {
                        ContractorDashBoardNew.prepareLeaveNowAlarms();
                        ContractorDashBoardNew.preparePreviousDayAlarm();
                        ContractorDashBoardNew.prepareAwaitingUpdateBookingAlarm();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    /** True when every batch was stored. */
    private boolean downloadAll() throws InterruptedException {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        while (!stopped && MainApplication.getLoginUser() != null) {
            String count = preferences.getString("count", "0");
            if (count.equals("0")) {
                // The sync screen has not stored the first batch yet.
                Thread.sleep(POLL_MILLIS);
                continue;
            }
            if (preferences.getBoolean("last_request", true)) {
                return true;
            }
            GetAllBookingResponse response = MainApplication.gson.fromJson(RequestWrapper.getBookingsByCount(count), GetAllBookingResponse.class);
            if (response == null || response.getAuthrezed() == null || !response.getAuthrezed()
                    || response.getResultAllBookingObject() == null) {
                return false;
            }
            ArrayList<Booking> bookings = response.getResultAllBookingObject().getBookings();
            if (bookings != null && !bookings.isEmpty()) {
                Booking.saveBookings(bookings);
            }
            RequestWrapper.postUpdateSync(bookings);
            preferences.edit()
                    .putBoolean("last_request", response.getIs_last_request())
                    .putString("count", String.valueOf(Integer.parseInt(count) + 1))
                    .apply();
        }
        return false;
    }
}
