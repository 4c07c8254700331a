/*
 * A form the office defines for field workers: where it is asked (formType, e.g. "Change
 * Status" or "Check out"), for which booking statuses and services, and its questions. Fetched
 * at start-up and kept in "question_forms" with the questions and options under it;
 * getFilteredQuestions picks the questions a screen must ask.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "question_forms")
public class QuestionForms {

    public static final String KEY_FORM_TYPE = "form_type";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private int id;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String title;

    @SerializedName("form_type")
    @DatabaseField(columnName = KEY_FORM_TYPE)
    private String form_type;

    /**
     * Booking statuses the form is asked for; empty means every status.
     */
    @SerializedName("statuses")
    @DatabaseField(columnName = "statuses", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> statuses;

    /**
     * Service ids the form is asked for; empty means every service.
     */
    @SerializedName("services")
    @DatabaseField(columnName = "services", dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> services;

    @SerializedName("questions")
    @ForeignCollectionField(eager = true, maxEagerLevel = 2)
    private Collection<UpdateBookingQuestions> questions;

    public QuestionForms() {
    }

    /**
     * Replaces every stored form, question and option with the given forms.
     */
    public static void saveForms(ArrayList<QuestionForms> forms) {
        try {
            MainApplication.updateBookingOptionsDao.deleteBuilder().delete();
            MainApplication.updateBookingQuestionsDao.deleteBuilder().delete();
            MainApplication.questionFormsDao.deleteBuilder().delete();
            if (forms == null)
                return;
            for (QuestionForms form : forms) {
                if (form == null)
                    continue;
                MainApplication.questionFormsDao.createOrUpdate(form);
                if (form.questions == null)
                    continue;
                for (UpdateBookingQuestions question : new ArrayList<>(form.questions)) {
                    question.setForm(form);
                    MainApplication.updateBookingQuestionsDao.createOrUpdate(question);
                    for (UpdateBookingOptions option : new ArrayList<>(question.getOptions())) {
                        option.setQuestion(question);
                        MainApplication.updateBookingOptionsDao.createOrUpdate(option);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The questions of the stored forms of this type (ignoring case) that apply to the status
     * and to at least one of the services, form by form. The first question of each form
     * carries the form's title, so the screens show it once above that form.
     */
    public static List<UpdateBookingQuestions> getFilteredQuestions(String formType, String status, ArrayList<Integer> serviceIds) {
        List<UpdateBookingQuestions> result = new ArrayList<>();
        try {
            for (QuestionForms form : MainApplication.questionFormsDao.queryForAll()) {
                if (form.form_type == null || !form.form_type.equalsIgnoreCase(formType))
                    continue;
                if (!form.isForStatus(status) || !form.isForServices(serviceIds) || form.questions == null)
                    continue;
                boolean first = true;
                for (UpdateBookingQuestions question : form.questions) {
                    question.setmFormTitle(first ? form.title : null);
                    first = false;
                    result.add(question);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }

    private boolean isForStatus(String status) {
        if (statuses == null || statuses.isEmpty())
            return true;
        for (String formStatus : statuses) {
            if (formStatus != null && formStatus.equalsIgnoreCase(status))
                return true;
        }
        return false;
    }

    private boolean isForServices(ArrayList<Integer> serviceIds) {
        if (services == null || services.isEmpty())
            return true;
        if (serviceIds == null)
            return false;
        for (Integer serviceId : serviceIds) {
            if (services.contains(serviceId))
                return true;
        }
        return false;
    }
}
