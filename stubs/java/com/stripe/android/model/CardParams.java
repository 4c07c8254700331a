// Stand-in for Stripe Android's card parameters (com.stripe:payments-core 16.10.2, whose closure
// the registry does not serve): the card fields a token is made from.
package com.stripe.android.model;

public class CardParams {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;
    private final String name;

    public CardParams(String number, int expMonth, int expYear, String cvc, String name) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }

    public String getName() {
        return name;
    }
}
