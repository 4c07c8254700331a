package au.jallemex.app.receiver;

import android.app.AlarmManager;
import android.content.Context;

/**
 * The reminder that a booking is awaiting the field worker's update: it repeats until the status
 * changes, when the status dialog stops it with stopAlarmAndNotification.
 */
public class AwaitingUpdateBookingAlarmReceiver extends BookingAlarmReceiver {

    /** Sets the booking's repeating reminder, first at the given time, then every hour. */
    public static void schedule(Context context, int bookingId, long firstAt, String text) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstAt, AlarmManager.INTERVAL_HOUR,
                    alarmIntent(context, AwaitingUpdateBookingAlarmReceiver.class, ACTION_AWAITING_UPDATE, bookingId, text));
        }
    }

    /** Cancels the booking's reminder and removes its notification. */
    public static void stopAlarmAndNotification(Context context, int bookingId) {
        stop(context, AwaitingUpdateBookingAlarmReceiver.class, ACTION_AWAITING_UPDATE, bookingId);
    }
}
