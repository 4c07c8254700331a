package au.jallemex.app.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * The reminder to finish a started job; once the job is finished, the finish-job screen stops it
 * and removes its notification.
 */
public class FinishJobAlarmReceiver extends BookingAlarmReceiver {

    public static final String ACTION_FINISH_JOB = "au.jallemex.app.FINISH_JOB_ALARM";

    /** Cancels the booking's reminder and removes its notification. */
    public static void stopAlarmAndNotification(Context context, int bookingId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = alarmIntent(context, FinishJobAlarmReceiver.class, ACTION_FINISH_JOB, bookingId, null);
        if (alarmManager != null) {
            alarmManager.cancel(alarm);
        }
        alarm.cancel();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(ACTION_FINISH_JOB, bookingId);
        }
    }
}
