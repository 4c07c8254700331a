package au.jallemex.app.api.respone.customer;

import au.jallemex.app.Utils.Utils;

import java.io.Serializable;

/**
 * Response of adding or editing a customer's card (billing info): a message and its type, and the
 * saved card under "result". Serializable, as the payment screen hands it back in its result.
 */
public class AddCustomerBillingResponse implements Serializable {

    private String msg;
    private Utils.MessageType type;
    private CustomerAddBillingInfoDataResponse result;

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public CustomerAddBillingInfoDataResponse getResult() {
        return result;
    }
}
