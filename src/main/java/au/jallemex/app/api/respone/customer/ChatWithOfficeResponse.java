package au.jallemex.app.api.respone.customer;

/**
 * Response of get-customer-discussion; no caller reads any of its values.
 */
public class ChatWithOfficeResponse {
}
