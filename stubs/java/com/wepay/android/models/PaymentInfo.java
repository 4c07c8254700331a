// Stand-in for the WePay Android SDK (wepay-android 3.0.1, not served by the registry): the payer
// and the card details a token is made from (the parts the tokenizing reads are kept).
package com.wepay.android.models;

import android.location.Address;

import com.wepay.android.enums.PaymentMethod;

public class PaymentInfo {
    private final String firstName;
    private final String lastName;
    private final String ccNumber;
    private final String cvv;
    private final String expMonth;
    private final String expYear;

    public PaymentInfo(String firstName, String lastName, String email, String paymentDescription,
                       Address billingAddress, Address shippingAddress, PaymentMethod paymentMethod,
                       String ccNumber, String cvv, String expMonth, String expYear, boolean isVirtualTerminal) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.ccNumber = ccNumber;
        this.cvv = cvv;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCcNumber() {
        return ccNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }
}
