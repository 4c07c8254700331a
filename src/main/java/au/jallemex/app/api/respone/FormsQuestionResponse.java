package au.jallemex.app.api.respone;

import au.jallemex.app.db.table.QuestionForms;

import java.util.ArrayList;

/**
 * Response of get-update-booking-question: the question forms to store.
 */
public class FormsQuestionResponse {

    private ArrayList<QuestionForms> forms;

    public ArrayList<QuestionForms> getForms() {
        return forms;
    }
}
