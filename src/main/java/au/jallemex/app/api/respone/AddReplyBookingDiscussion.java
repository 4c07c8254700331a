package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of add-discussion for a reply: the authorisation flag and the saved reply.
 */
public class AddReplyBookingDiscussion {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private ReplyDiscussionResponse replyDiscussionResponse;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public ReplyDiscussionResponse getReplyDiscussionResponse() {
        return replyDiscussionResponse;
    }
}
