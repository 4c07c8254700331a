package au.jallemex.customer.response;

/**
 * Response of delete-customer-billing-info; no caller reads any of its values.
 */
public class CustomerDeleteCardResponse {
}
