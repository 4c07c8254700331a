package au.jallemex.app.api.respone.customer;

import java.util.ArrayList;

/**
 * Response of get-customer-payments: one page of the customer's payments.
 */
public class CustomerPaymentsResponse {

    private ArrayList<CustomerPayment> payments;

    public ArrayList<CustomerPayment> getPayments() {
        return payments;
    }
}
