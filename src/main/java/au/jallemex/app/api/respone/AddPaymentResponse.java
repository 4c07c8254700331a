package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of add-payment and add-payment-by-credit-card-gateway: the authorisation flag and a result
 * object with the outcome and the updated bookings.
 */
public class AddPaymentResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private ResultObject resultObject;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public ResultObject getResultObject() {
        return resultObject;
    }

    /**
     * Outcome of a payment; fully_Paid means the invoice was already paid in full.
     */
    public enum ResultType {success, error, fully_Paid}

    /**
     * Outcome of the payment: its type, the gateway's or server's message and the updated bookings.
     */
    public static class ResultObject {

        private ResultType type;
        private String message;
        private GetAllBookingResponse.ResultAllBookingObject resultAllBookingObject;

        public ResultType getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        public GetAllBookingResponse.ResultAllBookingObject getResultAllBookingObject() {
            return resultAllBookingObject;
        }
    }
}
