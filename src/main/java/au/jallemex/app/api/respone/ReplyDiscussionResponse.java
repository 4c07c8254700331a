package au.jallemex.app.api.respone;

import java.io.Serializable;

/**
 * A reply under a discussion entry; Serializable because it travels inside a BookingDiscussionResultObject.
 */
public class ReplyDiscussionResponse implements Serializable {

    private String username;
    private String user_message;

    public String getUsername() {
        return username;
    }

    public String getUser_message() {
        return user_message;
    }
}
