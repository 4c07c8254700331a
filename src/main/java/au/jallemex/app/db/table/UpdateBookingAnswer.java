/*
 * An answer to a form question of a booking (status-change and check-out forms, customer forms).
 * Arrives inside the booking JSON ("questions") with its form, question text and attachments,
 * is stored in "update_booking_answer" pointing at its booking, and is also built by the form
 * screens, where "answers" and "signature_url" hold what is being entered. Parcelable because
 * it travels inside a Booking and to the signature screen; the booking reference is not
 * parcelled, and attachments travel as their file names.
 */
package au.jallemex.app.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "update_booking_answer")
public class UpdateBookingAnswer implements Parcelable {

    public static final String KEY_ID = "_id";
    public static final String KEY_BOOKING_ID = "booking_id";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private int id;

    @SerializedName("question_id")
    @DatabaseField(columnName = "question_id")
    private int question_id;

    @SerializedName("question_type")
    @DatabaseField(columnName = "question_type", dataType = DataType.ENUM_STRING)
    private QuestionType question_type;

    @SerializedName("question_text")
    @DatabaseField(columnName = "question_text")
    private String mQuestion_text;

    /**
     * The answer as stored by the server (an option id, text, a date, or a signature URL).
     */
    @SerializedName("answer_text")
    @DatabaseField(columnName = "answer_text")
    private String answer_text;

    /**
     * The answer as it reads to a person (option names instead of ids).
     */
    @SerializedName("answer_text_names")
    @DatabaseField(columnName = "answer_text_names")
    private String answer_text_names;

    /**
     * The answer being entered on a form screen; kept when answers are saved offline.
     */
    @DatabaseField(columnName = "answers")
    private String answers;

    @DatabaseField(columnName = "signature_url")
    private String signature_url;

    @SerializedName("form_id")
    @DatabaseField(columnName = "form_id")
    private int form_id;

    @SerializedName("form_name")
    @DatabaseField(columnName = "form_name")
    private String form_name;

    /**
     * Whom the form was filled in for, shown after the form name.
     */
    @SerializedName("display_name")
    @DatabaseField(columnName = "display_name")
    private String display_name;

    @SerializedName("answer_attachment")
    private ArrayList<AnswerAttachment> answer_attachment;

    @DatabaseField(foreign = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    public UpdateBookingAnswer() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public QuestionType getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(QuestionType question_type) {
        this.question_type = question_type;
    }

    public String getmQuestion_text() {
        return mQuestion_text;
    }

    public String getAnswer_text() {
        return answer_text;
    }

    public String getAnswer_text_names() {
        return answer_text_names;
    }

    public void setAnswer_text_names(String answer_text_names) {
        this.answer_text_names = answer_text_names;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public void setSignature_url(String signature_url) {
        this.signature_url = signature_url;
    }

    public int getForm_id() {
        return form_id;
    }

    public String getForm_name() {
        return form_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    /**
     * The answer's attachments: those that came with it, or for an answer read from the
     * database, the AnswerAttachment rows stored under its id.
     */
    public ArrayList<AnswerAttachment> getAnswer_attachment() {
        if (answer_attachment == null && booking != null) {
            try {
                List<AnswerAttachment> stored = MainApplication.answerAttachmentDao.queryBuilder().where()
                        .eq(AnswerAttachment.KEY_ANSWER_ID, id).query();
                answer_attachment = new ArrayList<>(stored);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return answer_attachment;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void save() {
        try {
            MainApplication.updateBookingAnswerDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every stored answer of the booking.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<UpdateBookingAnswer, Integer> deleteBuilder = MainApplication.updateBookingAnswerDao.deleteBuilder();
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
        parcel.writeInt(id);
        parcel.writeInt(question_id);
        parcel.writeInt(question_type == null ? -1 : question_type.ordinal());
        parcel.writeString(mQuestion_text);
        parcel.writeString(answer_text);
        parcel.writeString(answer_text_names);
        parcel.writeString(answers);
        parcel.writeString(signature_url);
        parcel.writeInt(form_id);
        parcel.writeString(form_name);
        parcel.writeString(display_name);
        ArrayList<AnswerAttachment> attachments = getAnswer_attachment();
        if (attachments == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(attachments.size());
            for (AnswerAttachment answerAttachment : attachments)
                parcel.writeString(answerAttachment.getCompressed_file());
        }
    }

    protected UpdateBookingAnswer(Parcel in) {
        id = in.readInt();
        question_id = in.readInt();
        int type = in.readInt();
        question_type = type == -1 ? null : QuestionType.values()[type];
        mQuestion_text = in.readString();
        answer_text = in.readString();
        answer_text_names = in.readString();
        answers = in.readString();
        signature_url = in.readString();
        form_id = in.readInt();
        form_name = in.readString();
        display_name = in.readString();
        int attachments = in.readInt();
        if (attachments >= 0) {
            answer_attachment = new ArrayList<>();
            for (int i = 0; i < attachments; i++) {
                AnswerAttachment answerAttachment = new AnswerAttachment();
                answerAttachment.setCompressed_file(in.readString());
                answerAttachment.setAnswer_id(id);
                answer_attachment.add(answerAttachment);
            }
        }
    }

    public static final Parcelable.Creator<UpdateBookingAnswer> CREATOR = new Parcelable.Creator<UpdateBookingAnswer>() {
        @Override
        public UpdateBookingAnswer createFromParcel(Parcel in) {
            return new UpdateBookingAnswer(in);
        }

        @Override
        public UpdateBookingAnswer[] newArray(int size) {
            return new UpdateBookingAnswer[size];
        }
    };

    /**
     * Kinds of answer, as the server names them ("boolean" is a Java keyword, hence _boolean).
     */
    public enum QuestionType {
        text, date, multiple, signature,
        @SerializedName("boolean")
        _boolean
    }
}
