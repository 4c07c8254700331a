/*
 * Pairs the reject question list with an authorisation flag, both set only by Gson.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.RejectQuestions;

import java.util.ArrayList;

/**
 * Response of get-all-reject-questions: the questions asked when a booking is rejected.
 */
public class RejectQuestionsResposne {

    /**
     * Boxed Boolean, so it is null when the key is absent.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    /**
     * The key must be exactly rejectQuestions; the field is null when it is missing.
     */
    private ArrayList<RejectQuestions> rejectQuestions;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<RejectQuestions> getRejectQuestions() {
        return rejectQuestions;
    }
}
