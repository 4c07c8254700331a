package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of accept-or-reject-booking and save-fieldworker-time-suggestions: the authorisation flag.
 */
public class AcceptStatusResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean getAuthrezed() {
        return authrezed;
    }
}
