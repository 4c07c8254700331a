package au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

import stubs.payments.CardCheck;

/**
 * The field worker's Authorize.Net Accept client: getTokenWithRequest turns the card of a payment
 * into opaque payment data (descriptor and value) that the backend charges with, and reports it,
 * or why the card or the merchant's credentials were refused, to the callback on the main thread.
 * The gateway's encryption service is out of reach: its card checks and token are the payment
 * stand-ins' (stubs.payments.CardCheck), so nothing leaves the device here.
 */
public class ContractorAcceptSDKApiClient {

    /** The opaque data's kind, as the backend's charge request names it. */
    static final String DATA_DESCRIPTOR = "COMMON.ACCEPT.INAPP.PAYMENT";

    public enum Environment {
        PRODUCTION
    }

    private final Environment environment;

    private ContractorAcceptSDKApiClient(Builder builder) {
        environment = builder.environment;
    }

    public void getTokenWithRequest(final ContractorEncryptTransactionObject transactionObject,
                                    final ContractorEncryptTransactionCallback callback) {
        final ContractorErrorTransactionResponse error = check(transactionObject);
        final EncryptTransactionResponse response;
        if (error == null) {
            ContractorCardData card = transactionObject.cardData;
            ContractorClientKeyBasedMerchantAuthentication merchant = transactionObject.merchantAuthentication;
            response = new EncryptTransactionResponse(DATA_DESCRIPTOR, CardCheck.token("an_", card.cardNumber,
                    card.expirationMonth, card.expirationYear, card.cvvCode, merchant.apiLoginId, merchant.clientKey,
                    environment.name()));
        } else {
            response = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onErrorReceived(error);
                } else {
                    callback.onEncryptionFinished(response);
                }
            }
        });
    }

    /** The reason the request can't be encrypted, or null. */
    private static ContractorErrorTransactionResponse check(ContractorEncryptTransactionObject request) {
        ContractorClientKeyBasedMerchantAuthentication merchant = request.merchantAuthentication;
        if (merchant == null || isEmpty(merchant.apiLoginId) || isEmpty(merchant.clientKey)) {
            return new ContractorErrorTransactionResponse("E_MERCHANT", "The API login id or the client key is missing.");
        }
        ContractorCardData card = request.cardData;
        if (card == null) {
            return new ContractorErrorTransactionResponse("E_CARD", "The card data is missing.");
        }
        CardCheck.Problem problem = CardCheck.check(card.cardNumber, card.expirationMonth, card.expirationYear,
                card.cvvCode, card.cardHolderName, false);
        if (problem == null) {
            return null;
        }
        switch (problem) {
            case NUMBER_MISSING:
            case NUMBER_INVALID:
                return new ContractorErrorTransactionResponse("E_CARD_NUMBER", "The card number is invalid.");
            case EXPIRY_MONTH_INVALID:
                return new ContractorErrorTransactionResponse("E_EXPIRY_MONTH", "The expiration month is invalid.");
            case EXPIRY_YEAR_INVALID:
            case EXPIRED:
                return new ContractorErrorTransactionResponse("E_EXPIRY_YEAR", "The card has expired or its year is invalid.");
            default:
                return new ContractorErrorTransactionResponse("E_CVV", "The card code is invalid.");
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static class Builder {
        private final Environment environment;
        private int connectionTimeout;

        public Builder(Context context, Environment environment) {
            this.environment = environment;
        }

        /** Milliseconds the gateway may take to answer (no call leaves the device here). */
        public Builder connectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public ContractorAcceptSDKApiClient build() {
            return new ContractorAcceptSDKApiClient(this);
        }
    }
}
