/*
 * Gson fills the property types and an authorisation flag read through NumberToBooleanAdapter.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.AllPropertyType;

import java.util.ArrayList;

/**
 * Response of get-all-property-type: the property types to store.
 */
public class GetAllPropertyTypeResponse {

    /**
     * Boxed, so an absent flag is null, not false, and unboxing null throws NullPointerException.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    /**
     * Null rather than empty when the key is missing.
     */
    private ArrayList<AllPropertyType> allPropertyTypes;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<AllPropertyType> getAllPropertyTypes() {
        return allPropertyTypes;
    }
}
