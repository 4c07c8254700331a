package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;

/**
 * Response of customer/switch-customer-session: the message type and the session in the other company.
 */
public class SwitchCustomerSessionResponse {

    private Utils.MessageType type;
    private String access_token;
    private int customer_id;

    public Utils.MessageType getType() {
        return type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public int getCustomer_id() {
        return customer_id;
    }
}
