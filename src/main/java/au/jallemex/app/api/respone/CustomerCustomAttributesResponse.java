/*
 * Holds the company's custom fields parsed by Gson, with a message type and an authorisation flag
 * read through NumberToBooleanAdapter.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.ContractorAttribute;

import java.util.ArrayList;

/**
 * Response of get-company-custom-fields: the company's custom fields.
 */
public class CustomerCustomAttributesResponse {

    /**
     * Primitive boolean, so a missing or null flag leaves false, which reads the same as a sent
     * false.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private Utils.MessageType type;
    private ArrayList<ContractorAttribute> result;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public ArrayList<ContractorAttribute> getResult() {
        return result;
    }
}
