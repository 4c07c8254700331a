package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

/**
 * Receives the outcome of AcceptSDKApiClient.getTokenWithRequest on the main thread: the opaque
 * payment data to charge or save the card with, or the reason the card was refused.
 */
public interface EncryptTransactionCallback {

    void onErrorReceived(CustomerErrorTransactionResponse transactionErrorResponse);

    void onEncryptionFinished(EncryptTransactionResponse encryptTransactionResponse);
}
