/*
 * Holds Gson's parse of the promo-code check: the validity flag, the message with its type and the
 * discount.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;

/**
 * Response of check-referral-code-validity: whether a promo code applies, with the discount it
 * gives.
 */
public class CheckReferralCodeValidityResponse {

    /**
     * Decoded through NumberToBooleanAdapter instead of Gson's own boolean handling; left false
     * when the key is absent.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private String msg;
    private Utils.MessageType type;
    /**
     * Stays 0.0 when the response carries no discount.
     */
    private double referral_code_discount;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public double getReferral_code_discount() {
        return referral_code_discount;
    }
}
