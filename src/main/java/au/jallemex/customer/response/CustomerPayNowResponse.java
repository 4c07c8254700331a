package au.jallemex.customer.response;

import au.jallemex.app.Utils.Utils;

/**
 * Response of pay-now: a message and its type, and on success the paid booking as the first
 * entry of result.result.
 */
public class CustomerPayNowResponse {

    private String msg;
    private Utils.MessageType type;
    private CustomerGetAllBookingResponse.BookingsResult result;

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public CustomerGetAllBookingResponse.BookingsResult getResult() {
        return result;
    }
}
