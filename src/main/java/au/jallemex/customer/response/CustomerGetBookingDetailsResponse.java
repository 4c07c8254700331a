package au.jallemex.customer.response;

import au.jallemex.app.Utils.Utils;

/**
 * Response of get-customer-booking and delete-service: the booking as the first entry of
 * result.result, with a message and its type; "authrezed" is a number here (0 = not authorised).
 */
public class CustomerGetBookingDetailsResponse {

    private int authrezed;
    private String msg;
    private Utils.MessageType type;
    private CustomerGetAllBookingResponse.BookingsResult result;

    public CustomerGetBookingDetailsResponse() {
    }

    public int getAuthrezed() {
        return authrezed;
    }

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
