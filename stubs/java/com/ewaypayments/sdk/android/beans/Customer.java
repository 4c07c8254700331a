// Stand-in for the eWAY Rapid Android SDK (not served by the registry): the payer of a
// transaction and the card paid with.
package com.ewaypayments.sdk.android.beans;

public class Customer {
    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    private String phone;
    private CardDetails cardDetails;
    private Address address;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public CardDetails getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(CardDetails cardDetails) {
        this.cardDetails = cardDetails;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
