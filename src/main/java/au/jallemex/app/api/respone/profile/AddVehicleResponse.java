/*
 * Holds only the authorisation flag of the vehicle add call.
 */
package au.jallemex.app.api.respone.profile;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;

/**
 * Response of add-contractor-vehicle.
 */
public class AddVehicleResponse {

    /**
     * Converted by NumberToBooleanAdapter; false when the key is absent.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean getAuthrezed() {
        return authrezed;
    }
}
