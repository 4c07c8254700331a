/*
 * The comment left when a visit of the booking was declined, as the booking JSON carries it
 * ("rejectedVisitComments"). Stored in "rejected_visit_comments" pointing
 * at its booking, and parcelled inside a Booking (without the booking reference).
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

@DatabaseTable(tableName = "rejected_visit_comments")
public class RejectedVisitComments implements Parcelable {

    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * A JSON id other than 0 is inserted as given; 0 makes the database generate one.
     */
    @SerializedName("id")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private int id;

    /**
     * Identifies which visit of the booking the comment belongs to; the booking link alone cannot
     * tell visits apart.
     */
    @SerializedName("visit_id")
    @DatabaseField(columnName = "visit_id")
    private int visit_id;

    @SerializedName("comment")
    @DatabaseField(columnName = "comment")
    private String comment;

    /**
     * Must be set before save; without it booking_id is null and delete(bookingId) will not remove
     * the row.
     */
    @DatabaseField(foreign = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    public RejectedVisitComments() {
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void save() {
        try {
            // Inserts or updates by id; errors are reported to Crashlytics and swallowed.
            MainApplication.rejectedVisitCommentsDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of the booking.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<RejectedVisitComments, Integer> deleteBuilder = MainApplication.rejectedVisitCommentsDao.deleteBuilder();
            // Removes the comments of all visits of the booking together.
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

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes id, visit_id, comment in this order, which the constructor must read back
        // identically; booking is left out and is null after unparcelling.
        parcel.writeInt(id);
        parcel.writeInt(visit_id);
        parcel.writeString(comment);
    }

    protected RejectedVisitComments(Parcel in) {
        // Same order as writeToParcel, so two ints are read before the string.
        id = in.readInt();
        visit_id = in.readInt();
        comment = in.readString();
    }

    /**
     * Android uses this to recreate the comments when the owning Booking is rebuilt from a Parcel.
     */
    public static final Parcelable.Creator<RejectedVisitComments> CREATOR = new Parcelable.Creator<RejectedVisitComments>() {
        @Override
        public RejectedVisitComments createFromParcel(Parcel in) {
            return new RejectedVisitComments(in);
        }

        @Override
        public RejectedVisitComments[] newArray(int size) {
            return new RejectedVisitComments[size];
        }
    };
}
