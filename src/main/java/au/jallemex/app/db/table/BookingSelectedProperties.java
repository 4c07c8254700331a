/*
 * A customer property chosen for a booking ("selected_properties"): the property's name, the
 * chosen values as text and their value ids as a comma list. Stored in the
 * "booking_selected_properties" table with a back-reference to its booking, and travels inside a
 * parcelled Booking (the back-reference is not parcelled).
 */
package au.jallemex.app.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "booking_selected_properties")
public class BookingSelectedProperties implements Parcelable {

    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * The database assigns this value on insert, so an object built by Gson keeps 0 until it is
     * stored.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * foreignAutoRefresh loads the full Booking for each row read, and parcelling leaves this
     * field null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    @SerializedName("value")
    @DatabaseField(columnName = "value")
    private String value;

    /**
     * Held as a single string, exactly as received; nothing here splits it or checks it against
     * value.
     */
    @SerializedName("value_ids")
    @DatabaseField(columnName = "value_ids")
    private String value_ids;

    public BookingSelectedProperties() {
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue_ids() {
        return value_ids;
    }

    public void setValue_ids(String value_ids) {
        this.value_ids = value_ids;
    }

    /**
     * createOrUpdate inserts when the id is still 0 and otherwise rewrites the row with that id;
     * errors are only logged.
     */
    public void save() {
        try {
            MainApplication.bookingSelectedPropertiesDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every selected property of the booking.
     */
    public static void delete(int bookingId) {
        // Rows are matched only on booking_id, and an exception is reported to Crashlytics and
        // then dropped.
        try {
            DeleteBuilder<BookingSelectedProperties, Integer> deleteBuilder = MainApplication.bookingSelectedPropertiesDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no special content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read back
        // identically; a field added here needs the same position there.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(value);
        parcel.writeString(value_ids);
    }

    /**
     * This reads in the same order as writeToParcel, so the rebuilt object has a null booking.
     */
    protected BookingSelectedProperties(Parcel in) {
        id = in.readInt();
        name = in.readString();
        value = in.readString();
        value_ids = in.readString();
    }

    /**
     * Android rebuilds parcelled objects through this CREATOR, including arrays of them.
     */
    public static final Parcelable.Creator<BookingSelectedProperties> CREATOR = new Parcelable.Creator<BookingSelectedProperties>() {
        @Override
        public BookingSelectedProperties createFromParcel(Parcel in) {
            return new BookingSelectedProperties(in);
        }

        @Override
        public BookingSelectedProperties[] newArray(int size) {
            return new BookingSelectedProperties[size];
        }
    };
}
