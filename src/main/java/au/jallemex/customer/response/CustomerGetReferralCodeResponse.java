package au.jallemex.customer.response;

/**
 * Response of generate-referral-code; no caller reads any of its values.
 */
public class CustomerGetReferralCodeResponse {
}
