package au.jallemex.customer.response;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;

/**
 * Response of get-terms-and-conditions: the company's terms as HTML text in "result".
 */
public class CustomerTermsAndConditionsResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private String result;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public String getResult() {
        return result;
    }
}
