// Stand-in for the eWAY Rapid Android SDK (not served by the registry): readable messages
// for a list of error codes.
package com.ewaypayments.sdk.android.entities;

import java.util.List;

public class UserMessageResponse {
    private final List<String> errorMessages;

    public UserMessageResponse(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
