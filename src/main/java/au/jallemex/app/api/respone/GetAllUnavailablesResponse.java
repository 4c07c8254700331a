/*
 * Holds the unavailable times Gson parses, with an authorisation flag read through
 * NumberToBooleanAdapter.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.Unavailable;

import java.util.ArrayList;

/**
 * Response of get-all-unavailable-event: the field worker's unavailable times.
 */
public class GetAllUnavailablesResponse {

    /**
     * Boxed Boolean, so a body without the flag yields null, which needs a null check before
     * unboxing.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    private ArrayList<Unavailable> unavailables;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<Unavailable> getUnavailables() {
        return unavailables;
    }
}
