/*
 * Gson fills these fields by name from the response body. authrezed goes through
 * NumberToBooleanAdapter, so 1, "1" or true all read as true, while a missing or null flag leaves
 * the primitive false.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.Utils.Utils;

/**
 * Response of accept-or-reject-assigned-booking: the outcome and the job request's bookings as
 * they stand after the answer.
 */
public class AcceptRejectNotAssignedBookingResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private Utils.MessageType type;
    private String msg;
    /**
     * This stays null when the body has no such object.
     */
    private GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public GetAllBookingResponse.ResultAllBookingObject getResultAllBookingObject() {
        return resultAllBookingObject;
    }
}
