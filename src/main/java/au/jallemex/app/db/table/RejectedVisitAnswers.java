/*
 * An answer to a reject question given when a visit of the booking was declined, as the
 * booking JSON carries it ("rejectedVisitQuestions"). Stored in "rejected_visit_answers" pointing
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

@DatabaseTable(tableName = "rejected_visit_answers")
public class RejectedVisitAnswers implements Parcelable {

    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * A nonzero id from the JSON is kept on insert; 0 makes the database assign one.
     */
    @SerializedName("id")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private int id;

    /**
     * Ties the answer to a single visit of the booking, while booking_id ties it to the booking
     * itself; several visits of one booking can each have answers.
     */
    @SerializedName("visit_id")
    @DatabaseField(columnName = "visit_id")
    private int visit_id;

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
     * Must be set before save so the booking_id column is filled; otherwise delete(bookingId)
     * never reaches this row.
     */
    @DatabaseField(foreign = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    public RejectedVisitAnswers() {
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void save() {
        try {
            // createOrUpdate chooses insert or update by id; a failure is logged to Crashlytics
            // and not rethrown.
            MainApplication.rejectedVisitAnswersDao.createOrUpdate(this);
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
            DeleteBuilder<RejectedVisitAnswers, Integer> deleteBuilder = MainApplication.rejectedVisitAnswersDao.deleteBuilder();
            // Deletes the answers for every visit of the booking at once, not just one visit.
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
        // Order is id, visit_id, question_id, question, answer, and the constructor must read it
        // the same way; with visit 7 and question 3 written, swapped reads would yield question 7
        // for visit 3. The booking reference is not parcelled.
        parcel.writeInt(id);
        parcel.writeInt(visit_id);
        parcel.writeInt(question_id);
        parcel.writeString(question);
        parcel.writeString(answer);
    }

    protected RejectedVisitAnswers(Parcel in) {
        // Mirrors the write order exactly.
        id = in.readInt();
        visit_id = in.readInt();
        question_id = in.readInt();
        question = in.readString();
        answer = in.readString();
    }

    /**
     * Lets Android rebuild the answers when the owning Booking is unparcelled.
     */
    public static final Parcelable.Creator<RejectedVisitAnswers> CREATOR = new Parcelable.Creator<RejectedVisitAnswers>() {
        @Override
        public RejectedVisitAnswers createFromParcel(Parcel in) {
            return new RejectedVisitAnswers(in);
        }

        @Override
        public RejectedVisitAnswers[] newArray(int size) {
            return new RejectedVisitAnswers[size];
        }
    };
}
