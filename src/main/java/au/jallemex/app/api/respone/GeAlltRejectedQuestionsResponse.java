/*
 * Holds just the authorisation flag, read through NumberToBooleanAdapter; a missing key leaves the
 * primitive false.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of answer-reject-questions: the authorisation flag.
 */
public class GeAlltRejectedQuestionsResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean getAuthrezed() {
        return authrezed;
    }
}
