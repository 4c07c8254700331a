package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of add-contractor-discussion: the authorisation flag.
 */
public class AddContractorDiscussion {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean getAuthrezed() {
        return authrezed;
    }
}
