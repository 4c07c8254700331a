/*
 * One choice of a dropdown, set or multiselect form question. Arrives in the question JSON
 * ("options") and is stored in "update_booking_options" under its question.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "update_booking_options")
public class UpdateBookingOptions {

    public static final String KEY_QUESTION = "question";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private int id;

    @SerializedName("option")
    @DatabaseField(columnName = "option")
    private String option;

    @SerializedName("question_id")
    @DatabaseField(columnName = "question_id")
    private Integer question_id;

    @DatabaseField(foreign = true, columnName = KEY_QUESTION)
    private UpdateBookingQuestions question;

    public UpdateBookingOptions() {
    }

    public int getId() {
        return id;
    }

    public String getOption() {
        return option;
    }

    public Integer getQuestion_id() {
        return question_id;
    }

    void setQuestion(UpdateBookingQuestions question) {
        this.question = question;
        this.question_id = question.getId();
    }
}
