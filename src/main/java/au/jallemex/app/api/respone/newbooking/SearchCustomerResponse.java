package au.jallemex.app.api.respone.newbooking;

/**
 * Response of customer-search and of adding or editing a customer; no caller reads any of its values.
 */
public class SearchCustomerResponse {
}
