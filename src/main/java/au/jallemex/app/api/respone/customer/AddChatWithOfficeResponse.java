package au.jallemex.app.api.respone.customer;

/**
 * Response of add-customer-discussion; no caller reads any of its values.
 */
public class AddChatWithOfficeResponse {
}
