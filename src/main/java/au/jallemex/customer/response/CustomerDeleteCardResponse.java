package au.jallemex.customer.response;

import au.jallemex.app.Utils.Utils;

/**
 * Response of delete-customer-billing-info: whether the card was deleted, and the message.
 */
public class CustomerDeleteCardResponse {
    private Utils.MessageType type;
    private String msg;

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
