// Stand-in for the eWAY Rapid Android SDK (not served by the registry): a named value, such
// as the card number or CVN sent for encryption.
package com.ewaypayments.sdk.android.beans;

public class NVPair {
    private final String name;
    private final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
