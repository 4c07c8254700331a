package au.jallemex.app.api.respone.customer;

import java.io.Serializable;

/**
 * A payment the customer made, handed to the payment details screen as its "payment" extra.
 */
public class CustomerPayment implements Serializable {

    private int booking_id;
    private int invoice_id;
    private String invoice_num;
    private double amount;

    public int getBooking_id() {
        return booking_id;
    }

    public int getInvoice_id() {
        return invoice_id;
    }

    public String getInvoice_num() {
        return invoice_num;
    }

    public double getAmount() {
        return amount;
    }
}
