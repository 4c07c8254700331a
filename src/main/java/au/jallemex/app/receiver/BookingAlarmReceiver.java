/*
 * Each booking reminder is identified by three things: the receiver class, the action, which marks
 * its kind, and the booking id. alarmIntent builds the broadcast from those three. schedule and
 * the subclasses' schedule methods hand it to AlarmManager. onReceive turns the fired broadcast
 * into a notification tagged with the action and numbered by the booking id. stop rebuilds the
 * same broadcast to cancel it and removes the notification by the same tag and id. The text extra
 * only fills the notification; it plays no part in telling alarms apart.
 */
package au.jallemex.app.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import au.jallemex.app.R;
import au.jallemex.app.activity.BookingDetailesActivityNew;

/**
 * A booking reminder set by ContractorDashBoardNew's alarms ("leave now", "previous day"): when the
 * alarm fires it shows a notification that opens the booking.
 */
public class BookingAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_LEAVE_NOW = "au.jallemex.app.LEAVE_NOW_ALARM";
    public static final String ACTION_PREVIOUS_DAY = "au.jallemex.app.PREVIOUS_DAY_ALARM";
    public static final String ACTION_AWAITING_UPDATE = "au.jallemex.app.AWAITING_UPDATE_ALARM";
    private static final String CHANNEL_ID = "booking_alarms";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra falls back to booking 0.
        int bookingId = intent.getIntExtra("bookingID", 0);
        Intent open = new Intent(context, BookingDetailesActivityNew.class);
        open.putExtra("bookingID", bookingId);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the booking id, so each booking gets its own pending intent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same booking's intent is built again.
        PendingIntent content = PendingIntent.getActivity(context, bookingId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Notification channels exist only from Android O. Creating the channel on every alarm is
        // allowed, and an existing channel with this id is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.booking_alarms_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        // Tag and id together make one notification per kind per booking. For booking 42, a
        // leave-now and a previous-day notice show side by side, while a second leave-now notice
        // replaces the first. Auto-cancel removes it once tapped.
        manager.notify(intent.getAction(), bookingId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("text"))
                .setContentIntent(content)
                .setAutoCancel(true)
                .build());
    }

    /** The alarm of this kind (action) for the booking, as the receiver gets it. */
    static PendingIntent alarmIntent(Context context, Class<?> receiver, String action, int bookingId, String text) {
        // The component and action count when pending intents are matched, but extras do not. This
        // is why stop can rebuild a matching alarm with a null text.
        Intent intent = new Intent(context, receiver);
        intent.setAction(action);
        intent.putExtra("bookingID", bookingId);
        intent.putExtra("text", text);
        return PendingIntent.getBroadcast(context, bookingId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Cancels the booking's alarm of this kind (receiver, action) and removes its notification. */
    static void stop(Context context, Class<?> receiver, String action, int bookingId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = alarmIntent(context, receiver, action, bookingId, null);
        if (alarmManager != null) {
            // Removes the scheduled alarm from AlarmManager.
            alarmManager.cancel(alarm);
        }
        // Also cancels the pending intent itself, so nothing still holding it can fire it.
        alarm.cancel();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Must use the same action and booking id that onReceive notified with.
            manager.cancel(action, bookingId);
        }
    }

    /** Sets (or moves) the booking's alarm of this kind to the given time. */
    public static void schedule(Context context, String action, int bookingId, long triggerAt, String text) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // AlarmManager replaces an alarm whose pending intent matches. Setting booking 42's
            // leave-now alarm at 9:00 and then at 9:30 therefore leaves a single alarm, at 9:30.
            // From KitKat on, set is inexact, so the reminder may fire somewhat late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt,
                    alarmIntent(context, BookingAlarmReceiver.class, action, bookingId, text));
        }
    }
}
