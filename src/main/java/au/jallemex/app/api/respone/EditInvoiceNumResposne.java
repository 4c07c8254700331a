/*
 * Gson fills the authorisation flag through NumberToBooleanAdapter, the message type and text, and
 * one wrapper whose bookings list holds the updated bookings.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.Utils.Utils;

/**
 * Response of edit-invoice-num: the message type and text, and the updated bookings.
 */
public class EditInvoiceNumResposne {

    /**
     * A primitive, so a body without the key reads as false.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private Utils.MessageType type;
    private String message;
    /**
     * Null when the key is absent; when present, its bookings list may itself be null.
     */
    private GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public GetAllBookingResponse.ResultAllBookingObject getResultAllBookingObject() {
        return resultAllBookingObject;
    }
}
