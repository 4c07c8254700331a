// Stand-in for the eWAY Rapid Android SDK (not served by the registry): the card of a
// transaction; number and CVN may be the values that RapidAPI.encryptValues returned.
package com.ewaypayments.sdk.android.beans;

public class CardDetails {
    private String name;
    private String number;
    private String expiryMonth;
    private String expiryYear;
    private String CVN;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCVN() {
        return CVN;
    }

    public void setCVN(String CVN) {
        this.CVN = CVN;
    }
}
