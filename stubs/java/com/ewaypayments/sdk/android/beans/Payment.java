// Stand-in for the eWAY Rapid Android SDK (not served by the registry): the amount of a
// transaction, in cents, and the invoice it pays.
package com.ewaypayments.sdk.android.beans;

public class Payment {
    private int totalAmount;
    private String currencyCode;
    private String invoiceNumber;
    private String invoiceReference;
    private String invoiceDescription;

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getInvoiceReference() {
        return invoiceReference;
    }

    public void setInvoiceReference(String invoiceReference) {
        this.invoiceReference = invoiceReference;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setInvoiceDescription(String invoiceDescription) {
        this.invoiceDescription = invoiceDescription;
    }
}
