/*
 * One tax line of a booking ("different_tax_rate"): name is the rate in percent and value the tax
 * amount at that rate. Stored in the "booking_different_tax_rate" table with a back-reference to
 * its booking.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Rows get a generated _id, and several tax lines can share one booking.
 */
@DatabaseTable(tableName = "booking_different_tax_rate")
public class BookingDifferentTaxRate {

    public static final String KEY_BOOKING_ID = "booking_id";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * The column holds only the booking's id, which is why delete() can filter it with a plain
     * int; foreignAutoRefresh loads the whole booking when a line is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private double name;

    @SerializedName("value")
    @DatabaseField(columnName = "value")
    private double value;

    public BookingDifferentTaxRate() {
    }

    /**
     * Leaves booking null; call setBooking before save() or the row is tied to no booking and
     * delete() never finds it.
     */
    public BookingDifferentTaxRate(double name, double value) {
        this.name = name;
        this.value = value;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public double getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public void save() {
        try {
            // A new line still has _id 0 and is inserted; failures go to Crashlytics and are
            // swallowed.
            MainApplication.bookingDifferentTaxRateDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every tax line of the booking.
     */
    public static void delete(int bookingId) {
        try {
            // Removes every line whose booking column equals the id, in one statement; no match is
            // not an error.
            DeleteBuilder<BookingDifferentTaxRate, Integer> deleteBuilder = MainApplication.bookingDifferentTaxRateDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
