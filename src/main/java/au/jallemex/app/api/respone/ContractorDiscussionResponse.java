package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of contractor-discussion-for-mobile: the authorisation flag.
 */
public class ContractorDiscussionResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean getAuthrezed() {
        return authrezed;
    }
}
