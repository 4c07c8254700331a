package au.jallemex.app.api.respone.customer;

/**
 * Response of add-edit-new-customer; no caller reads any of its values.
 */
public class AddEditNewCustomerResponse {
}
