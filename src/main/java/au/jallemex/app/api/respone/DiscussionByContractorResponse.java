/*
 * Carries only the authorisation flag, read through NumberToBooleanAdapter; it is a primitive, so
 * a body without it gives false.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of get-all-discussion-by-contractor: the authorisation flag.
 */
public class DiscussionByContractorResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean isAuthrezed() {
        return authrezed;
    }
}
