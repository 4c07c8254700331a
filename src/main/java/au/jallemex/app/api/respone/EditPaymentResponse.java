package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of edit-payment, add-edit-refund and request-edit-access: the authorisation flag.
 */
public class EditPaymentResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean getAuthrezed() {
        return authrezed;
    }
}
