package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.Unavailable;

/**
 * Response of unavailable-time: the authorisation flag and the unavailable time as the server saved it.
 */
public class GetUnavailableResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private Unavailable unavailable;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Unavailable getUnavailable() {
        return unavailable;
    }
}
