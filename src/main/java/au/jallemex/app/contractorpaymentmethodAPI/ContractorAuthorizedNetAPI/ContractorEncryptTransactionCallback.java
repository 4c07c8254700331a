package au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI;

import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

/**
 * Receives the outcome of ContractorAcceptSDKApiClient.getTokenWithRequest on the main thread:
 * the opaque payment data to charge with, or the reason the card was refused.
 */
public interface ContractorEncryptTransactionCallback {

    void onErrorReceived(ContractorErrorTransactionResponse contractorErrorTransactionResponse);

    void onEncryptionFinished(EncryptTransactionResponse encryptTransactionResponse);
}
