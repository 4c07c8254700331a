package au.jallemex.app.receiver;

import android.content.Context;

/**
 * The reminder to finish a started job; once the job is finished, the finish-job screen stops it
 * and removes its notification.
 */
public class FinishJobAlarmReceiver extends BookingAlarmReceiver {

    public static final String ACTION_FINISH_JOB = "au.jallemex.app.FINISH_JOB_ALARM";

    /** Cancels the booking's reminder and removes its notification. */
    public static void stopAlarmAndNotification(Context context, int bookingId) {
        stop(context, FinishJobAlarmReceiver.class, ACTION_FINISH_JOB, bookingId);
    }
}
