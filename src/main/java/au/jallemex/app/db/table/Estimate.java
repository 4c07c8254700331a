/*
 * The estimate (quote) of a booking: its number and type. Arrives inside the booking JSON
 * ("estimate"), is stored in "estimate" and is parcelled inside a Booking through Java
 * serialization. The back-reference to the booking is transient so that serializing an estimate
 * does not drag its whole booking along.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;

@DatabaseTable(tableName = "estimate")
public class Estimate implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_ID = "_id";
    public static final String KEY_BOOKING_ID = "booking_id";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private Integer id = 0;

    @SerializedName("estimate_number")
    @DatabaseField(columnName = "estimate_number")
    private String estimate_number;

    /**
     * "booking" once converted, "draft" while still a quote.
     */
    @SerializedName("estimate_type")
    @DatabaseField(columnName = "estimate_type")
    private String estimate_type;

    @SerializedName("booking_id")
    private int bookingID;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private transient Booking booking;

    public Estimate() {
    }

    public int getId() {
        return id == null ? 0 : id;
    }

    public String getEstimate_number() {
        return estimate_number;
    }

    public String getEstimate_type() {
        return estimate_type;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void setBookingID(int bookingID) {
        this.bookingID = bookingID;
    }

    /**
     * The stored estimate with this id, its booking loaded, or null.
     */
    public static Estimate getEstimateByID(int estimateId) {
        try {
            return MainApplication.estimateDao.queryForId(estimateId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the estimates of the booking.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<Estimate, Integer> deleteBuilder = MainApplication.estimateDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
