// Stand-in for Stripe Android's token (com.stripe:payments-core 16.10.2, whose closure the
// registry does not serve): the id of a card token made by the Stripe stand-in.
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
