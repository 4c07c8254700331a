package au.jallemex.app.api.respone.customer;

import au.jallemex.app.Utils.Utils;

/**
 * Response of cancel-booking-by-customer: a message and its type.
 */
public class ConfirmCustomerBookingResponse {

    private String msg;
    private Utils.MessageType type;

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }
}
