package au.jallemex.app.api.respone;

import java.util.ArrayList;

/**
 * Response of customer/get-customer-properties: whether it succeeded and the customer's properties.
 */
public class GetCustomerProperties {

    private boolean success;
    private ArrayList<CustomerProperities> customerProperities;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<CustomerProperities> getCustomerProperities() {
        return customerProperities;
    }
}
