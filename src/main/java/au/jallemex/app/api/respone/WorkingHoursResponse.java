/*
 * Keeps only the authorisation flag of the reply.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of get-working-hours: the authorisation flag.
 */
public class WorkingHoursResponse {

    /**
     * Primitive, so it reads false when the key is absent.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean getAuthrezed() {
        return authrezed;
    }
}
