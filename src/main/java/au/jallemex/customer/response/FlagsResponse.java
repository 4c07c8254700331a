package au.jallemex.customer.response;

/**
 * Response of customer/get-flags, kept whole in the customer's shared preferences; no caller reads
 * any of its values.
 */
public class FlagsResponse {
}
