/*
 * Wraps the payment type list with an authorisation flag read through NumberToBooleanAdapter.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.PaymentType;

import java.util.ArrayList;

/**
 * Response of get-payment-types: the payment types to store.
 */
public class PaymentTypesResponse {

    /**
     * Boxed, so a reply without this key gives null, not false.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    /**
     * Null, not empty, when the body lacks the key.
     */
    private ArrayList<PaymentType> paymentTypes;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<PaymentType> getPaymentTypes() {
        return paymentTypes;
    }
}
