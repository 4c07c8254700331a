// Stand-in for the WePay Android SDK (wepay-android 3.0.1, not served by the registry): tokenize
// checks the card as the gateway would and makes a payment token from it. Nothing is charged
// here; the backend charges with the token. The app's ContractorWePay and CustomerWePay build on it.
package com.wepay.android;

import android.os.Handler;
import android.os.Looper;

import com.wepay.android.models.Config;
import com.wepay.android.models.Error;
import com.wepay.android.models.PaymentInfo;
import com.wepay.android.models.PaymentToken;

import stubs.payments.CardCheck;

public class WePay {
    private final Config config;

    public WePay(Config config) {
        this.config = config;
    }

    /** Checks the card and reports a token or an error to the handler on the main thread. */
    public void tokenize(final PaymentInfo paymentInfo, final TokenizationHandler handler) {
        Error error = null;
        PaymentToken token = null;
        String clientId = config.getClientId();
        String environment = config.getEnvironment();
        if (clientId == null || clientId.trim().isEmpty()) {
            error = new Error("invalid_client", "The client id is missing.");
        } else if (!"production".equals(environment) && !"stage".equals(environment)) {
            error = new Error("invalid_environment", "The environment must be production or stage.");
        } else {
            CardCheck.Problem problem = CardCheck.check(paymentInfo.getCcNumber(), paymentInfo.getExpMonth(),
                    paymentInfo.getExpYear(), paymentInfo.getCvv(), paymentInfo.getFirstName(), true);
            if (problem != null) {
                error = new Error("invalid_params", description(problem));
            } else {
                token = new PaymentToken(CardCheck.token("wp_", paymentInfo.getCcNumber(), paymentInfo.getExpMonth(),
                        paymentInfo.getExpYear(), paymentInfo.getCvv(), paymentInfo.getFirstName(), paymentInfo.getLastName(), clientId));
            }
        }
        final Error failure = error;
        final PaymentToken result = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    handler.onError(paymentInfo, failure);
                } else {
                    handler.onSuccess(paymentInfo, result);
                }
            }
        });
    }

    private static String description(CardCheck.Problem problem) {
        switch (problem) {
            case NUMBER_MISSING:
                return "The card number is missing.";
            case NUMBER_INVALID:
                return "The card number is invalid.";
            case EXPIRY_MONTH_INVALID:
                return "The expiration month is invalid.";
            case EXPIRY_YEAR_INVALID:
                return "The expiration year is invalid.";
            case EXPIRED:
                return "The card has expired.";
            case CVC_INVALID:
                return "The CVV is invalid.";
            default:
                return "The cardholder's name is missing.";
        }
    }
}
