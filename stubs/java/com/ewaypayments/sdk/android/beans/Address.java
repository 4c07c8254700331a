// Stand-in for the eWAY Rapid Android SDK (not served by the registry): the payer's address
// sent with a transaction (the gateway does not check it here).
package com.ewaypayments.sdk.android.beans;

public class Address {
    private String street1;
    private String city;
    private String state;
    private String postalCode;

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
