package au.jallemex.customer.response;

/**
 * Response of generate-referral-code: the customer's own referral code and the discount it gives
 * a friend.
 */
public class CustomerGetReferralCodeResponse {

    private String referral_code;
    private double referral_code_discount;

    public String getReferral_code() {
        return referral_code;
    }

    public double getReferral_code_discount() {
        return referral_code_discount;
    }
}
