package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;

/**
 * Response of update-booking-discount: the message and its type, and the updated booking.
 */
public class EditBookingResponse {

    private Utils.MessageType type;
    private String msg;
    private GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject;

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public GetAllBookingResponse.ResultAllBookingObject getResultAllBookingObject() {
        return resultAllBookingObject;
    }
}
