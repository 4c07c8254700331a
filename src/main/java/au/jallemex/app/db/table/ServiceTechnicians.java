/*
 * A field worker assigned to a service of a booking (name, avatar, mobile). Arrives inside the
 * booking service JSON and is stored in "service_technicians" pointing at its service and
 * booking.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "service_technicians")
public class ServiceTechnicians {

    public static final String KEY_BOOKING_ID = "booking_id";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @SerializedName("contractor_id")
    @DatabaseField(columnName = "contractor_id")
    private int contractor_id;

    @SerializedName("first_name")
    @DatabaseField(columnName = "first_name")
    private String first_name;

    @SerializedName("display_name")
    @DatabaseField(columnName = "display_name")
    private String display_name;

    @SerializedName("avatar")
    @DatabaseField(columnName = "avatar")
    private String avatar;

    @SerializedName("mobile")
    @DatabaseField(columnName = "mobile")
    private String mobile;

    /**
     * True for a worker who may be sent to any job rather than a named technician.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_general_fieldworker")
    @DatabaseField(columnName = "is_general_fieldworker")
    private boolean is_general_fieldworker;

    @DatabaseField(foreign = true, columnName = "booking_service_id")
    private BookingService bookingService;

    @DatabaseField(foreign = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    public ServiceTechnicians() {
    }

    public int getContractor_id() {
        return contractor_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isIs_general_fieldworker() {
        return is_general_fieldworker;
    }

    public void setBookingService(BookingService bookingService) {
        this.bookingService = bookingService;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    /**
     * Writes the row, inserting it when it is not stored yet (Booking.save has deleted the old
     * ones).
     */
    public void update() {
        try {
            MainApplication.serviceTechniciansDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes the technicians of every service of the booking.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<ServiceTechnicians, Integer> deleteBuilder = MainApplication.serviceTechniciansDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
