package au.jallemex.app.api.respone.bookingDetails;

/**
 * Response of add-edit-customer-contact; no caller reads any of its values.
 */
public class AddEditCustomerContactResponse {
}
