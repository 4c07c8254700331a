/*
 * Carries the complaint types parsed by Gson, gated by an authorisation flag read through
 * NumberToBooleanAdapter.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.ComplaintType;

import java.util.ArrayList;

/**
 * Response of get-complaint-types: the complaint types to store.
 */
public class ComplaintTypesRespones {

    /**
     * Boxed, so a missing flag reads as null rather than false; check for null before unboxing.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    private ArrayList<ComplaintType> complaintTypes;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<ComplaintType> getComplaintTypes() {
        return complaintTypes;
    }
}
