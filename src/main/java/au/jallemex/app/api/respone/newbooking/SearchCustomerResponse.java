package au.jallemex.app.api.respone.newbooking;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Customer;

/**
 * Response of customer-search and of adding or editing a customer: the message and its type and,
 * for an edit, the saved customer.
 */
public class SearchCustomerResponse {

    private Utils.MessageType type;
    private String msg;
    private Customer customer;

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public Customer getCustomer() {
        return customer;
    }
}
