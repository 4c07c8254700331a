// Stand-in for Stripe Android's client (com.stripe:payments-core 16.10.2, whose closure the
// registry does not serve): it checks the card as the gateway would and makes a card token from
// it. Nothing is charged here; the backend charges with the token.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

import stubs.payments.CardCheck;

public class Stripe {
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** Checks the card and reports a token or the gateway's error to the callback on the main thread. */
    public void createCardToken(CardParams cardParams, final ApiResultCallback<Token> callback) {
        String error = null;
        Token token = null;
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            error = "Invalid API Key provided: no publishable key was given.";
        } else {
            CardCheck.Problem problem = CardCheck.check(cardParams.getNumber(), String.valueOf(cardParams.getExpMonth()),
                    String.valueOf(cardParams.getExpYear()), cardParams.getCvc(), cardParams.getName(), false);
            if (problem != null) {
                error = message(problem);
            } else {
                token = new Token(CardCheck.token("tok_", cardParams.getNumber(), String.valueOf(cardParams.getExpMonth()),
                        String.valueOf(CardCheck.fullYear(cardParams.getExpYear())), cardParams.getCvc(), publishableKey));
            }
        }
        final Token result = token;
        final Exception failure = error == null ? null : new Exception(error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private static String message(CardCheck.Problem problem) {
        switch (problem) {
            case NUMBER_MISSING:
            case NUMBER_INVALID:
                return "Your card number is incorrect.";
            case EXPIRY_MONTH_INVALID:
                return "Your card's expiration month is invalid.";
            case EXPIRY_YEAR_INVALID:
                return "Your card's expiration year is invalid.";
            case EXPIRED:
                return "Your card has expired.";
            default:
                return "Your card's security code is invalid.";
        }
    }
}
