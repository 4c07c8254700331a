/*
 * One service (id and clone) done on a merged visit (a visit's "service_ids_with_clone"), stored
 * in the "booking_service_ids_with_clone" table with back-references to the visit and its
 * booking.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Rows are filled from the service's JSON, which gives service_id and clone, and from setBooking
 * and setBookingMultipleDays, which give the links. Set both links before save so the row can be
 * found again.
 */
@DatabaseTable(tableName = "booking_service_ids_with_clone")
public class BookingServiceIdsWithClone {

    public static final String KEY_BOOKING_ID = "booking_id";
    public static final String KEY_BOOKING_MULTIPLE_DAYS_ID = "booking_multiple_days_id";
    public static final String KEY_SERVICE_ID = "service_id";
    public static final String KEY_CLONE = "clone";

    /**
     * The database assigns this id when the row is inserted. While it is still 0, save() inserts a
     * new row rather than updating an existing one.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * Only the booking's id is stored in booking_id. Because of foreignAutoRefresh, reading a row
     * also loads the whole Booking.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    /**
     * Without foreignAutoRefresh, a row read back holds a BookingMultipleDays object with only its
     * id filled in.
     */
    @DatabaseField(foreign = true, columnName = KEY_BOOKING_MULTIPLE_DAYS_ID)
    private BookingMultipleDays bookingMultipleDays;

    @SerializedName("service_id")
    @DatabaseField(columnName = KEY_SERVICE_ID)
    private int service_id;

    @SerializedName("clone")
    @DatabaseField(columnName = KEY_CLONE)
    private int clone;

    public BookingServiceIdsWithClone() {
    }

    /**
     * delete(int) finds rows by this booking link, so a row saved without it can never be removed
     * that way.
     */
    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void setBookingMultipleDays(BookingMultipleDays bookingMultipleDays) {
        this.bookingMultipleDays = bookingMultipleDays;
    }

    /**
     * A database error is sent to Crashlytics and swallowed, so the caller cannot tell whether the
     * row was written.
     */
    public static void save(BookingServiceIdsWithClone item) {
        try {
            MainApplication.bookingServiceIdsWithCloneDao.createOrUpdate(item);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes the service ids of every visit of the booking.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<BookingServiceIdsWithClone, Integer> deleteBuilder = MainApplication.bookingServiceIdsWithCloneDao.deleteBuilder();
            // Rows are matched only on booking_id, so every visit's rows for the booking are
            // removed together.
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
