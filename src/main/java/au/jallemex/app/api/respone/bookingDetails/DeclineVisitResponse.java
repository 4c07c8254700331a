/*
 * Reads just the authorisation flag from the decline reply.
 */
package au.jallemex.app.api.respone.bookingDetails;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;

/**
 * Response of decline-scheduled-visit.
 */
public class DeclineVisitResponse {

    /**
     * Decoded by NumberToBooleanAdapter; being primitive, it is false when absent.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean getAuthrezed() {
        return authrezed;
    }
}
