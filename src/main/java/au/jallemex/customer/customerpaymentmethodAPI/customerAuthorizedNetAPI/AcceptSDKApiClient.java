package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import android.content.Context;

import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorAcceptSDKApiClient;
import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorEncryptTransactionCallback;
import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorErrorTransactionResponse;

import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

/**
 * The customer's Authorize.Net Accept client: the field worker's client does the work
 * (getTokenWithRequest turns the card into opaque payment data, or reports why it was refused, on
 * the main thread); this one hands the customer's request and callback on to it.
 */
public class AcceptSDKApiClient {

    public enum Environment {
        PRODUCTION
    }

    private final ContractorAcceptSDKApiClient client;

    private AcceptSDKApiClient(ContractorAcceptSDKApiClient client) {
        this.client = client;
    }

    public void getTokenWithRequest(EncryptTransactionObject transactionObject, final EncryptTransactionCallback callback) {
        client.getTokenWithRequest(transactionObject.request, new ContractorEncryptTransactionCallback() {
            @Override
            public void onErrorReceived(ContractorErrorTransactionResponse error) {
                callback.onErrorReceived(new CustomerErrorTransactionResponse(error));
            }

            @Override
            public void onEncryptionFinished(EncryptTransactionResponse response) {
                callback.onEncryptionFinished(response);
            }
        });
    }

    public static class Builder {
        private final ContractorAcceptSDKApiClient.Builder builder;

        public Builder(Context context, Environment environment) {
            builder = new ContractorAcceptSDKApiClient.Builder(context, ContractorAcceptSDKApiClient.Environment.valueOf(environment.name()));
        }

        /** Milliseconds the gateway may take to answer. */
        public Builder connectionTimeout(int connectionTimeout) {
            builder.connectionTimeout(connectionTimeout);
            return this;
        }

        public AcceptSDKApiClient build() {
            return new AcceptSDKApiClient(builder.build());
        }
    }
}
