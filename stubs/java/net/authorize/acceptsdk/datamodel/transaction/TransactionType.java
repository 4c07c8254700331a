// Stand-in for the Authorize.Net Accept Android SDK (accept-sdk-android, not served by the
// registry): the kind of request made to the gateway; the app only asks for card encryption.
package net.authorize.acceptsdk.datamodel.transaction;

public enum TransactionType {
    SDK_TRANSACTION_ENCRYPTION
}
