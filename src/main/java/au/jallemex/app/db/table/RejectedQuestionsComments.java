/*
 * The comment the field worker left when declining the booking, as the booking JSON carries it
 * ("rejectedQuestionsComments"). Stored in "rejected_questions_comments" pointing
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

@DatabaseTable(tableName = "rejected_questions_comments")
public class RejectedQuestionsComments implements Parcelable {

    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * A nonzero JSON id is inserted as given; 0 lets the database generate one.
     */
    @SerializedName("id")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private int id;

    @SerializedName("comment")
    @DatabaseField(columnName = "comment")
    private String comment;

    /**
     * The only link to the booking; it must be set before save, or the booking_id column is null
     * and delete(bookingId) cannot find the row.
     */
    @DatabaseField(foreign = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    public RejectedQuestionsComments() {
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void save() {
        try {
            // Inserts or updates by id; errors go to Crashlytics and are swallowed.
            MainApplication.rejectedQuestionsCommentsDao.createOrUpdate(this);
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
            DeleteBuilder<RejectedQuestionsComments, Integer> deleteBuilder = MainApplication.rejectedQuestionsCommentsDao.deleteBuilder();
            // Removes every comment row whose booking_id equals the argument; zero matches is not
            // an error.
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
        // Only id and comment are written, so the unparcelled object has booking null until
        // setBooking is called again.
        parcel.writeInt(id);
        parcel.writeString(comment);
    }

    protected RejectedQuestionsComments(Parcel in) {
        // Must read in the order writeToParcel wrote: int, then string.
        id = in.readInt();
        comment = in.readString();
    }

    /**
     * Used by Android to recreate the comments when the owning Booking comes out of a Parcel.
     */
    public static final Parcelable.Creator<RejectedQuestionsComments> CREATOR = new Parcelable.Creator<RejectedQuestionsComments>() {
        @Override
        public RejectedQuestionsComments createFromParcel(Parcel in) {
            return new RejectedQuestionsComments(in);
        }

        @Override
        public RejectedQuestionsComments[] newArray(int size) {
            return new RejectedQuestionsComments[size];
        }
    };
}
