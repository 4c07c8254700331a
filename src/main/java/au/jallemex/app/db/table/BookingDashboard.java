/*
 * One visit of a booking as the dashboard lists it: dates, visit number, contractor, subworker and
 * the contractor's answer (visit_status pending, accepted or declined). Booking.save() writes one
 * row per merged visit into the local "booking_dashboard" table; the counts below feed the
 * dashboard's "Rejected" and "Awaiting approval" tabs.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "booking_dashboard")
public class BookingDashboard {

    public static final String KEY_BOOKING_ID = "booking_id";
    public static final String KEY_CONTRACTOR_ID = "contractor_id";
    public static final String KEY_VISIT_STATUS = "visit_status";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @DatabaseField(columnName = KEY_BOOKING_ID, index = true)
    private int booking_id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "booking")
    private Booking booking;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "booking_multiple_days_id")
    private BookingMultipleDays bookingMultipleDays;

    @DatabaseField(columnName = "start_date", persisterClass = DateStringSQLiteType.class)
    private Date start_date;

    @DatabaseField(columnName = "end_date", persisterClass = DateStringSQLiteType.class)
    private Date end_date;

    @DatabaseField(columnName = "count_visit")
    private int countVisit;

    @DatabaseField(columnName = KEY_CONTRACTOR_ID)
    private int contractor_id;

    @DatabaseField(columnName = "subworker_id")
    private int subworker_id;

    @DatabaseField(columnName = KEY_VISIT_STATUS)
    private String visit_status;

    public BookingDashboard() {
    }

    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void setBookingMultipleDays(BookingMultipleDays bookingMultipleDays) {
        this.bookingMultipleDays = bookingMultipleDays;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }

    public void setCountVisit(int countVisit) {
        this.countVisit = countVisit;
    }

    public void setContractor_id(int contractor_id) {
        this.contractor_id = contractor_id;
    }

    public void setSubworker_id(int subworker_id) {
        this.subworker_id = subworker_id;
    }

    public void setVisit_status(String visit_status) {
        this.visit_status = visit_status;
    }

    /**
     * Deletes every dashboard row of the booking.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<BookingDashboard, Integer> deleteBuilder = MainApplication.bookingDashboardDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * How many bookings have a visit of the user still waiting for the user's answer (pending);
     * 0 without a user.
     */
    public static long getBookingsByWaitingApproveCount(User user) {
        if (user == null)
            return 0;
        return count("select COUNT(DISTINCT " + KEY_BOOKING_ID + ") from booking_dashboard where "
                + KEY_VISIT_STATUS + " = ? and " + KEY_CONTRACTOR_ID + " = ?", "pending", String.valueOf(user.getUser_id()));
    }

    /**
     * How many visits of the user have this answer (accepted, declined, pending); 0 without a
     * user.
     */
    public static long getBookingsDateByBookingAcceptStatusCount(User user, String acceptStatus) {
        if (user == null)
            return 0;
        return count("select COUNT(*) from booking_dashboard where " + KEY_VISIT_STATUS + " = ? and "
                + KEY_CONTRACTOR_ID + " = ?", acceptStatus, String.valueOf(user.getUser_id()));
    }

    private static long count(String sql, String... args) {
        try {
            return MainApplication.bookingDashboardDao.queryRawValue(sql, args);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return 0;
    }
}
