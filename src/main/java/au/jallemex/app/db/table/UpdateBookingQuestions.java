/*
 * A question of a form (status-change, check-out and customer forms): text, input type, whether
 * it is mandatory or needs photos, and its options. Stored in "update_booking_questions" under
 * its QuestionForms; customer forms arrive straight from JSON. The photos taken for a question
 * and the title shown above it are screen state without a column.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "update_booking_questions")
public class UpdateBookingQuestions {

    public static final String KEY_FORM = "form";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private int id;

    @SerializedName("question_text")
    @DatabaseField(columnName = "question_text")
    private String question_text;

    @SerializedName("question_type")
    @DatabaseField(columnName = "question_type", dataType = DataType.ENUM_STRING)
    private QuestionType question_type;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("mandatory")
    @DatabaseField(columnName = "mandatory")
    private boolean mandatory;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("require_photos")
    @DatabaseField(columnName = "require_photos")
    private boolean require_photos;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("show_answer_photo")
    @DatabaseField(columnName = "show_answer_photo")
    private boolean show_answer_photo;

    /**
     * Questions of the newer form layout use the newer row and option views.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_new")
    @DatabaseField(columnName = "is_new")
    private boolean is_new;

    @SerializedName("options")
    @ForeignCollectionField(eager = true)
    private Collection<UpdateBookingOptions> options;

    @DatabaseField(foreign = true, columnName = KEY_FORM)
    private QuestionForms form;

    @SerializedName("form_title")
    private String mFormTitle;

    private ArrayList<AnswerAttachment> answer_attachment;

    public UpdateBookingQuestions() {
    }

    public int getId() {
        return id;
    }

    public String getQuestion_text() {
        return question_text;
    }

    public QuestionType getQuestion_type() {
        return question_type;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public boolean getRequire_photos() {
        return require_photos;
    }

    public boolean getShow_answer_photo() {
        return show_answer_photo;
    }

    public boolean getIs_new() {
        return is_new;
    }

    /**
     * The question's options; never null.
     */
    public Collection<UpdateBookingOptions> getOptions() {
        if (options == null)
            options = new ArrayList<>();
        return options;
    }

    public String getmFormTitle() {
        return mFormTitle;
    }

    void setmFormTitle(String mFormTitle) {
        this.mFormTitle = mFormTitle;
    }

    void setForm(QuestionForms form) {
        this.form = form;
    }

    /**
     * Photos taken for this question on the form screen; never null, so screens add to it.
     */
    public ArrayList<AnswerAttachment> getAnswer_attachment() {
        if (answer_attachment == null)
            answer_attachment = new ArrayList<>();
        return answer_attachment;
    }

    /**
     * Input types of form questions, as the server names them.
     */
    public enum QuestionType {
        text_input, long_text, checkbox, date, time, Enum, dropdown, set, multiselect, signature
    }
}
