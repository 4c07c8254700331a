package au.jallemex.app.api.respone.customer;

/**
 * Response of get-complaint-types for a customer; no caller reads any of its values.
 */
public class CustomerComplaintTypeResponse {
}
