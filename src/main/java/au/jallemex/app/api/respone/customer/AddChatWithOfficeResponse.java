package au.jallemex.app.api.respone.customer;

import au.jallemex.app.Utils.Utils;

/**
 * Response of add-customer-discussion: the outcome and the message as the server keeps it.
 */
public class AddChatWithOfficeResponse {
    private Utils.MessageType type;
    private ChatWithOfficeResultObject discussion;

    public Utils.MessageType getType() {
        return type;
    }

    public ChatWithOfficeResultObject getDiscussion() {
        return discussion;
    }
}
