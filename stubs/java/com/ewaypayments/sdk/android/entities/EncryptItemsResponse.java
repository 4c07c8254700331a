// Stand-in for the eWAY Rapid Android SDK (not served by the registry): the encrypted
// values, in the order they were sent, or the error codes (comma separated) when they were refused.
package com.ewaypayments.sdk.android.entities;

import com.ewaypayments.sdk.android.beans.NVPair;

import java.util.List;

public class EncryptItemsResponse {
    private final List<NVPair> items;
    private final String errors;

    public EncryptItemsResponse(List<NVPair> items, String errors) {
        this.items = items;
        this.errors = errors;
    }

    public List<NVPair> getItems() {
        return items;
    }

    public String getErrors() {
        return errors;
    }
}
