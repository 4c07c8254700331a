package au.jallemex.app.api.respone.bookingDetails;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.CustomerContact;

/**
 * Response of add-edit-customer-contact: the message and its type, and the saved contact.
 */
public class AddEditCustomerContactResponse {

    private Utils.MessageType type;
    private String msg;
    private CustomerContact contact;

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public CustomerContact getContact() {
        return contact;
    }
}
