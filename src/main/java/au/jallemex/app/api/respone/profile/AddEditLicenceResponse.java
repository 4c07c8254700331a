package au.jallemex.app.api.respone.profile;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;

/**
 * Response of adding or editing the field worker's licence.
 */
public class AddEditLicenceResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean isAuthrezed() {
        return authrezed;
    }
}
