package au.jallemex.app.api.respone.profile;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.respone.GetAllBookingResponse;

import com.google.gson.annotations.JsonAdapter;

/**
 * Message response of the profile and payment-check requests: a message and its type and, for
 * check-status-to-payment, the booking under resultAllBookingObject.
 */
public class MsgProfileResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private String msg;
    private Utils.MessageType type;
    private GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public GetAllBookingResponse.ResultAllBookingObject getResultAllBookingObject() {
        return resultAllBookingObject;
    }
}
