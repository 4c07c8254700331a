/*
 * Holds the parsed customer record together with its authorisation flag.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.Customer;

import com.google.gson.annotations.JsonAdapter;

/**
 * Response of get-customer-details: the customer under "customerObject".
 */
public class CustomerDetailsResponse {

    /**
     * Read through NumberToBooleanAdapter; a missing key leaves it false.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    /**
     * Null when the key is absent from the response.
     */
    private Customer customerObject;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Customer getCustomerObject() {
        return customerObject;
    }
}
