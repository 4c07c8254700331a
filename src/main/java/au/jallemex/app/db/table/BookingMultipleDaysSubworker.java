/*
 * A subworker sent on a visit (a visit's "subworkers"), stored in the
 * "booking_multiple_days_subworker" table with back-references to the visit and its booking.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "booking_multiple_days_subworker")
public class BookingMultipleDaysSubworker {

    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * The database assigns this value on insert, so a new object holds 0 until it has been saved.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * With foreignAutoRefresh, every subworker read from the table also loads its whole Booking in
     * an extra query.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    /**
     * Without auto-refresh, only the visit's id is filled in when a row is read, and its other
     * fields stay empty.
     */
    @DatabaseField(foreign = true, columnName = "booking_multiple_days_id")
    private BookingMultipleDays bookingMultipleDays;

    @SerializedName("subworker_id")
    @DatabaseField(columnName = "subworker_id")
    private int subworker_id;

    /**
     * ORMLite needs this no-argument constructor to build an object for each row it reads.
     */
    public BookingMultipleDaysSubworker() {
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void setBookingMultipleDays(BookingMultipleDays bookingMultipleDays) {
        this.bookingMultipleDays = bookingMultipleDays;
    }

    /**
     * Any error is recorded to Crashlytics and printed, not thrown, so a caller cannot tell a
     * failed save from one that worked.
     */
    public static void save(BookingMultipleDaysSubworker subworker) {
        try {
            MainApplication.bookingMultipleDaysSubworkerDao.createOrUpdate(subworker);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes the subworkers of every visit of the booking.
     */
    public static void delete(int bookingId) {
        // The match is on the booking column alone, and the visit column plays no part; a failure
        // is logged and swallowed, leaving the rows in place.
        try {
            DeleteBuilder<BookingMultipleDaysSubworker, Integer> deleteBuilder = MainApplication.bookingMultipleDaysSubworkerDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
