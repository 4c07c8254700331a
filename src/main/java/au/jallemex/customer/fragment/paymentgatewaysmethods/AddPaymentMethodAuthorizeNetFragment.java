/*
 * Fills AddCardFragment's tokenize step for Authorize.Net. It builds an Accept SDK client against
 * the production environment, packs the form's card fields into CardData, and authenticates with
 * the stored ApiLoginId and the inherited publicAPIKey. The SDK then encrypts the card
 * asynchronously. On success both the opaque data value and its descriptor go to sendToken; on
 * failure the error response's text goes to onGatewayError.
 */
package au.jallemex.customer.fragment.paymentgatewaysmethods;

import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.AcceptSDKApiClient;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.CardData;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.ClientKeyBasedMerchantAuthentication;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.CustomerErrorTransactionResponse;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.EncryptTransactionCallback;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.TransactionObject;
import au.jallemex.customer.fragment.AddCardFragment;

import net.authorize.acceptsdk.datamodel.transaction.TransactionType;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

/**
 * Saves a card for the customer with the company's Authorize.Net account: the Accept SDK turns the
 * card into opaque payment data, which the backend keeps.
 */
public class AddPaymentMethodAuthorizeNetFragment extends AddCardFragment {

    @Override
    protected void tokenize() {
        // Always uses the production environment, with a connection timeout of 4000 as passed to
        // the builder.
        AcceptSDKApiClient apiClient = new AcceptSDKApiClient.Builder(requireActivity(), AcceptSDKApiClient.Environment.PRODUCTION)
                .connectionTimeout(4000).build();
        // Expiry month and year are passed as raw text, so this gateway does not parse them into
        // numbers here.
        CardData cardData = new CardData.Builder(cardNumber(), edExpiryMonth.getText().toString(), edExpiryYear.getText().toString())
                .cvvCode(edCvn.getText().toString()).cardHolderName(edCardName.getText().toString()).build();
        apiClient.getTokenWithRequest(TransactionObject.createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION)
                .cardData(cardData)
                .merchantAuthentication(ClientKeyBasedMerchantAuthentication.createMerchantAuthentication(preferences.getString("ApiLoginId", ""), publicAPIKey))
                .build(), new EncryptTransactionCallback() {
            @Override
            public void onErrorReceived(CustomerErrorTransactionResponse transactionErrorResponse) {
                // The whole error response object is turned into the message with toString.
                onGatewayError(transactionErrorResponse.toString());
            }

            @Override
            public void onEncryptionFinished(EncryptTransactionResponse response) {
                // Unlike the other gateways, this one sends a descriptor as well as the token
                // value.
                sendToken(response.getDataValue(), response.getDataDescriptor());
            }
        });
    }
}
