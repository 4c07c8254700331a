package au.jallemex.app.api.respone.customer;

/**
 * Response of get-customer-payments; no caller reads any of its values.
 */
public class CustomerPaymentsResponse {
}
