// Stand-in for the eWAY Rapid Android SDK (not served by the registry): the kind of
// transaction submitted; the app makes purchases.
package com.ewaypayments.sdk.android.beans;

public enum TransactionType {
    Purchase
}
