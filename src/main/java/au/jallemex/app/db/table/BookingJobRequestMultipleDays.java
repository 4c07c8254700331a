/*
 * One day of a job request ("job_request_multiple_days"): the start and end offered to the field
 * worker. Stored in the "booking_job_request_multiple_days" table with a back-reference to its
 * booking, and travels inside a parcelled Booking (the back-reference is not parcelled).
 */
package au.jallemex.app.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Rows get a generated _id, and a booking can have many days, all linked through the booking_id
 * column.
 */
@DatabaseTable(tableName = "booking_job_request_multiple_days")
public class BookingJobRequestMultipleDays implements Parcelable {

    public static final String KEY_BOOKING_ID = "booking_id";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * Stores only the booking's id in booking_id, so delete() filters with a plain int; set it
     * through setBooking before saving.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    /**
     * The JSON date string becomes a Date through StringToDateAdapter and is persisted through
     * DateStringSQLiteType.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("booking_start")
    @DatabaseField(columnName = "booking_start", persisterClass = DateStringSQLiteType.class)
    private Date booking_start;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("booking_end")
    @DatabaseField(columnName = "booking_end", persisterClass = DateStringSQLiteType.class)
    private Date booking_end;

    public BookingJobRequestMultipleDays() {
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public static void save(BookingJobRequestMultipleDays day) {
        try {
            // Inserts a day whose _id matches no row and overwrites one that matches; errors are
            // recorded and swallowed.
            MainApplication.bookingJobRequestMultipleDaysDao.createOrUpdate(day);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every job-request day of the booking.
     */
    public static void delete(int bookingId) {
        try {
            // One statement removes all days of the booking; no match is not an error.
            DeleteBuilder<BookingJobRequestMultipleDays, Integer> deleteBuilder = MainApplication.bookingJobRequestMultipleDaysDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written in the order id, start, end; the Parcel constructor must read in exactly this
        // order or the values shift.
        parcel.writeInt(id);
        // -1 marks a null date, so a Date of exactly -1 ms would also read back as null.
        parcel.writeLong(booking_start != null ? booking_start.getTime() : -1);
        parcel.writeLong(booking_end != null ? booking_end.getTime() : -1);
    }

    /**
     * The booking back-reference is not read, so an unparcelled day has booking null and needs
     * setBooking before it is saved.
     */
    protected BookingJobRequestMultipleDays(Parcel in) {
        id = in.readInt();
        long start = in.readLong();
        booking_start = start == -1 ? null : new Date(start);
        long end = in.readLong();
        booking_end = end == -1 ? null : new Date(end);
    }

    /**
     * Android rebuilds days from a parcel through this CREATOR.
     */
    public static final Parcelable.Creator<BookingJobRequestMultipleDays> CREATOR = new Parcelable.Creator<BookingJobRequestMultipleDays>() {
        @Override
        public BookingJobRequestMultipleDays createFromParcel(Parcel in) {
            return new BookingJobRequestMultipleDays(in);
        }

        @Override
        public BookingJobRequestMultipleDays[] newArray(int size) {
            return new BookingJobRequestMultipleDays[size];
        }
    };
}
