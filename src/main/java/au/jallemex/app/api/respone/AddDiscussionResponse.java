package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.Utils.Utils;

/**
 * Response of add-discussion: the authorisation flag, the message type and the discussion entry the
 * server saved.
 */
public class AddDiscussionResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private Utils.MessageType type;
    private BookingDiscussionResultObject discussion;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public BookingDiscussionResultObject getDiscussion() {
        return discussion;
    }
}
