/*
 * Gson fills these fields by name. NumberToBooleanAdapter reads the 0/1 or boolean authrezed, and
 * a missing or null flag leaves the primitive false.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.Utils.Utils;

/**
 * Response of accept-or-reject-booking and save-fieldworker-time-suggestions: the authorisation flag
 * and the outcome.
 */
public class AcceptStatusResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private Utils.MessageType type;
    private String msg;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
