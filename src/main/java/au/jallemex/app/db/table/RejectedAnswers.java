/*
 * An answer the field worker gave to a reject question when declining a booking, as the
 * booking JSON carries it ("rejectedQuestions"). Stored in "rejected_answers" pointing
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

@DatabaseTable(tableName = "rejected_answers")
public class RejectedAnswers implements Parcelable {

    /**
     * Column name shared by the foreign booking field and the filter in delete, so both always
     * refer to the same column.
     */
    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * With allowGeneratedIdInsert, a nonzero id from the JSON is stored as given; an id left at 0
     * makes the database assign the next one on insert.
     */
    @SerializedName("id")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private int id;

    @SerializedName("question_id")
    @DatabaseField(columnName = "question_id")
    private int question_id;

    @SerializedName("question")
    @DatabaseField(columnName = "question")
    private String question;

    @SerializedName("answer")
    @DatabaseField(columnName = "answer")
    private String answer;

    /**
     * The booking id as the server sends it; Booking sets it from the owner before saving.
     */
    @SerializedName("booking_id")
    private int booking_id;

    /**
     * Only this reference reaches the booking_id column; the booking_id field above is not
     * persisted. Without setBooking before save, the column stays null and delete(bookingId) never
     * matches the row.
     */
    @DatabaseField(foreign = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    public RejectedAnswers() {
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }

    /**
     * createOrUpdate inserts when no row has this id and updates otherwise; a failure is reported
     * to Crashlytics and swallowed, so the caller never learns the row was not written.
     */
    public void save() {
        try {
            MainApplication.rejectedAnswersDao.createOrUpdate(this);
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
            DeleteBuilder<RejectedAnswers, Integer> deleteBuilder = MainApplication.rejectedAnswersDao.deleteBuilder();
            // Matches on the stored booking id; a booking with no answers deletes nothing and
            // raises no error.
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
        // The write order must match the Parcel constructor exactly: int, int, string, string,
        // int. The booking reference is not written, so an unparcelled copy has booking null and
        // must get setBooking again before save.
        parcel.writeInt(id);
        parcel.writeInt(question_id);
        parcel.writeString(question);
        parcel.writeString(answer);
        parcel.writeInt(booking_id);
    }

    protected RejectedAnswers(Parcel in) {
        // Reads in the same order writeToParcel wrote; swapping two int reads would silently put
        // the question id into id.
        id = in.readInt();
        question_id = in.readInt();
        question = in.readString();
        answer = in.readString();
        booking_id = in.readInt();
    }

    /**
     * Android needs this static CREATOR to rebuild the answers when a Booking is unparcelled.
     */
    public static final Parcelable.Creator<RejectedAnswers> CREATOR = new Parcelable.Creator<RejectedAnswers>() {
        @Override
        public RejectedAnswers createFromParcel(Parcel in) {
            return new RejectedAnswers(in);
        }

        @Override
        public RejectedAnswers[] newArray(int size) {
            return new RejectedAnswers[size];
        }
    };
}
