package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of delete-discussion and delete-customer-discussion: the authorisation flag and whether the
 * entry was deleted.
 */
public class DeleteDiscussionResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private boolean result;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public boolean getResult() {
        return result;
    }
}
