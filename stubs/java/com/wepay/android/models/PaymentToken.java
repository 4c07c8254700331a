// Stand-in for the WePay Android SDK (wepay-android 3.0.1, not served by the registry): the id of
// a payment token made by the WePay stand-in.
package com.wepay.android.models;

public class PaymentToken {
    private final String tokenId;

    public PaymentToken(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }
}
