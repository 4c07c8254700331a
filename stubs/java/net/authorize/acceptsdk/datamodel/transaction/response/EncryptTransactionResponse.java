// Stand-in for the Authorize.Net Accept Android SDK (accept-sdk-android, not served by the
// registry): the opaque payment data that card encryption yields, a descriptor naming its kind
// and the value the merchant's backend charges with. The app's own Accept client creates it.
package net.authorize.acceptsdk.datamodel.transaction.response;

public class EncryptTransactionResponse {
    private final String dataDescriptor;
    private final String dataValue;

    public EncryptTransactionResponse(String dataDescriptor, String dataValue) {
        this.dataDescriptor = dataDescriptor;
        this.dataValue = dataValue;
    }

    public String getDataDescriptor() {
        return dataDescriptor;
    }

    public String getDataValue() {
        return dataValue;
    }
}
