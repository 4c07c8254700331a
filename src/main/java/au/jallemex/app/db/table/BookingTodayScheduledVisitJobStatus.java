/*
 * A visit job-status change made while offline, kept in the local
 * "booking_today_scheduled_visit_job_status" table with the fields of the
 * "today-scheduled-visit-job-status" request, to be sent once the device is back online.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Only inserting is shown here. Each row is one queued request, identified by its generated id.
 */
@DatabaseTable(tableName = "booking_today_scheduled_visit_job_status")
public class BookingTodayScheduledVisitJobStatus {

    /**
     * Each queued change gets a new id. Repeated changes for the same visit are kept as separate
     * rows, in insert order, rather than replacing one another.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @DatabaseField(columnName = "scheduled_visit_job_status")
    private int scheduled_visit_job_status;

    @DatabaseField(columnName = "is_base")
    private boolean is_base;

    /**
     * visit_id and booking_id are plain ints, not foreign links. Deleting a booking through the
     * other tables leaves these rows in place.
     */
    @DatabaseField(columnName = "visit_id")
    private int visit_id;

    @DatabaseField(columnName = "booking_id")
    private int booking_id;

    /**
     * The time is stored as text by DateStringSQLiteType, as with the booking dates.
     */
    @DatabaseField(columnName = "job_status_time", persisterClass = DateStringSQLiteType.class)
    private Date job_status_time;

    @DatabaseField(columnName = "lat")
    private double lat;

    @DatabaseField(columnName = "lon")
    private double lon;

    @DatabaseField(columnName = "estimate_time_to_finish")
    private String estimate_time_to_finish;

    @DatabaseField(columnName = "estimated_time_arrival")
    private String estimated_time_arrival;

    /**
     * This is kept as an int, in the form the request takes, not as a boolean.
     */
    @DatabaseField(columnName = "change_job_status_to_running_late")
    private int change_job_status_to_running_late;

    public BookingTodayScheduledVisitJobStatus() {
    }

    /**
     * Queues one status change, with the same values RequestWrapper.getTodayScheduledVisitJobStatus
     * sends.
     */
    public static void saveBookingTodayScheduledVisitJobStatus(int scheduled_visit_job_status, boolean is_base, int visit_id,
                                                               int booking_id, Date job_status_time, double lat, double lon,
                                                               String estimate_time_to_finish, String estimated_time_arrival,
                                                               int change_job_status_to_running_late) {
        // A new object is built for every call, so nothing is shared between queued changes.
        BookingTodayScheduledVisitJobStatus item = new BookingTodayScheduledVisitJobStatus();
        item.scheduled_visit_job_status = scheduled_visit_job_status;
        item.is_base = is_base;
        item.visit_id = visit_id;
        item.booking_id = booking_id;
        item.job_status_time = job_status_time;
        item.lat = lat;
        item.lon = lon;
        item.estimate_time_to_finish = estimate_time_to_finish;
        item.estimated_time_arrival = estimated_time_arrival;
        item.change_job_status_to_running_late = change_job_status_to_running_late;
        try {
            // create() always inserts, never updates. If it fails, the change is reported to
            // Crashlytics and dropped without telling the caller.
            MainApplication.bookingTodayScheduledVisitJobStatusDao.create(item);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
