// Stand-in for the eWAY Rapid Android SDK (not served by the registry): a transaction to
// submit: who pays, with which card, how much.
package com.ewaypayments.sdk.android.beans;

public class Transaction {
    private Customer customer;
    private Payment payment;
    private TransactionType transactionType;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }
}
