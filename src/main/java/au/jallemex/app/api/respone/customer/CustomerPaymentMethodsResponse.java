package au.jallemex.app.api.respone.customer;

import java.util.ArrayList;

/**
 * Response of the customer payment methods request: the stored cards and the id of the default
 * one.
 */
public class CustomerPaymentMethodsResponse {

    private ArrayList<CustomerPaymentMethod> customer_payment_methods;
    private int default_payment_method_id;

    public ArrayList<CustomerPaymentMethod> getCustomer_payment_methods() {
        return customer_payment_methods;
    }

    public int getDefault_payment_method_id() {
        return default_payment_method_id;
    }
}
