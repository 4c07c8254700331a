/*
 * A question the field worker answers when declining a job, fetched at start-up and kept in
 * "reject_questions"; saveRejectQuestionse replaces the stored list.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "reject_questions")
public class RejectQuestions {

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer id = 0;

    @SerializedName("question")
    @DatabaseField(columnName = "question")
    private String question;

    public RejectQuestions() {
    }

    public Integer getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * The stored questions; an empty list when there are none or they can't be read.
     */
    public static List<RejectQuestions> getAll() {
        try {
            return MainApplication.rejectQuestionsDao.queryForAll();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return new ArrayList<>();
        }
    }

    public static void saveRejectQuestionse(ArrayList<RejectQuestions> items) {
        try {
            MainApplication.rejectQuestionsDao.deleteBuilder().delete();
            if (items == null)
                return;
            for (RejectQuestions item : items) {
                if (item != null)
                    MainApplication.rejectQuestionsDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
