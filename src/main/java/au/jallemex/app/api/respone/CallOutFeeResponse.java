package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

/**
 * Response of get-call-out-fee: the company's call-out fee, null when the server sends none.
 */
public class CallOutFeeResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    private Double callOutFee;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public Double getCallOutFee() {
        return callOutFee;
    }
}
