package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of delete-unavailable-event: the authorisation flag, and isSuccess, 1 when the event was
 * deleted.
 */
public class DeleteUnavailableResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private int isSuccess;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public int getIsSuccess() {
        return isSuccess;
    }
}
