/*
 * A time window suggested to the customer for a booking ("time_suggestions"). Stored in the
 * "booking_time_suggestions" table with a back-reference to its booking, and travels inside a
 * parcelled Booking (the back-reference is not parcelled).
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
 * Rows are stored through ORMLite and moved between screens as a Parcelable. Only the id and the
 * two times survive parcelling.
 */
@DatabaseTable(tableName = "booking_time_suggestions")
public class BookingTimeSuggestions implements Parcelable {

    public static final String KEY_BOOKING_ID = "booking_id";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * Only the booking's id is stored in booking_id; foreignAutoRefresh loads the whole Booking
     * when a row is read. delete(int) matches on this column.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    /**
     * StringToDateAdapter turns the JSON text into a Date, and DateStringSQLiteType stores it as
     * text in time_from. The JSON key and the column name differ, so both must be kept as they
     * are.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("from")
    @DatabaseField(columnName = "time_from", persisterClass = DateStringSQLiteType.class)
    private Date from;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("to")
    @DatabaseField(columnName = "time_to", persisterClass = DateStringSQLiteType.class)
    private Date to;

    public BookingTimeSuggestions() {
    }

    /**
     * Call this before save so the row carries booking_id; without it, delete(int) cannot reach
     * the row.
     */
    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    /**
     * createOrUpdate inserts while the id is 0. Errors are sent to Crashlytics and not passed on
     * to the caller.
     */
    public static void save(BookingTimeSuggestions suggestion) {
        try {
            MainApplication.bookingTimeSuggestionsDao.createOrUpdate(suggestion);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every suggestion of the booking.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<BookingTimeSuggestions, Integer> deleteBuilder = MainApplication.bookingTimeSuggestionsDao.deleteBuilder();
            // Every suggestion of the booking goes in one statement, so a caller can re-save a
            // fresh list after this call.
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here (id, from, to) must match the read order in the Parcel constructor. A
     * null date is written as -1 so the reader can restore null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeLong(from != null ? from.getTime() : -1);
        parcel.writeLong(to != null ? to.getTime() : -1);
    }

    /**
     * The booking link is not parcelled, so it stays null in the copy. Call setBooking again
     * before saving the copy.
     */
    protected BookingTimeSuggestions(Parcel in) {
        id = in.readInt();
        long tmpFrom = in.readLong();
        from = tmpFrom == -1 ? null : new Date(tmpFrom);
        long tmpTo = in.readLong();
        to = tmpTo == -1 ? null : new Date(tmpTo);
    }

    /**
     * Android uses this creator to rebuild suggestions, including those inside a parcelled
     * Booking.
     */
    public static final Parcelable.Creator<BookingTimeSuggestions> CREATOR = new Parcelable.Creator<BookingTimeSuggestions>() {
        @Override
        public BookingTimeSuggestions createFromParcel(Parcel in) {
            return new BookingTimeSuggestions(in);
        }

        @Override
        public BookingTimeSuggestions[] newArray(int size) {
            return new BookingTimeSuggestions[size];
        }
    };
}
