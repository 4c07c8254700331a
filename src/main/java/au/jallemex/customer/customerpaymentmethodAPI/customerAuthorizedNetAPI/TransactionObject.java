/*
 * Forwards each step of building a customer's encryption request to one
 * ContractorTransactionObject, held for the object's whole life, unwrapping the customer CardData
 * and merchant authentication on the way in. build() wraps the finished request in an
 * EncryptTransactionObject, whose request AcceptSDKApiClient.getTokenWithRequest passes on to the
 * field worker's client.
 */
package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorTransactionObject;

import net.authorize.acceptsdk.datamodel.transaction.TransactionType;

/**
 * Starts a customer's encryption request: createTransactionObject(type).cardData(..)
 * .merchantAuthentication(..).build().
 */
public class TransactionObject {

    private final ContractorTransactionObject transaction;

    private TransactionObject(ContractorTransactionObject transaction) {
        this.transaction = transaction;
    }

    public static TransactionObject createTransactionObject(TransactionType type) {
        return new TransactionObject(ContractorTransactionObject.createTransactionObject(type));
    }

    public TransactionObject cardData(CardData cardData) {
        // A null cardData throws a NullPointerException here, before anything is forwarded.
        transaction.cardData(cardData.card);
        return this;
    }

    public TransactionObject merchantAuthentication(ClientKeyBasedMerchantAuthentication merchantAuthentication) {
        // A null authentication is forwarded as null rather than failing here.
        transaction.merchantAuthentication(merchantAuthentication == null ? null : merchantAuthentication.merchant);
        return this;
    }

    public EncryptTransactionObject build() {
        return new EncryptTransactionObject(transaction.build());
    }
}
