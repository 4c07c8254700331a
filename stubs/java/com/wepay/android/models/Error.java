// Stand-in for the WePay Android SDK (wepay-android 3.0.1, not served by the registry): why a card
// could not be tokenized, as a short error name and a readable description.
package com.wepay.android.models;

public class Error {
    private final String message;
    private final String errorDescription;

    public Error(String message, String errorDescription) {
        this.message = message;
        this.errorDescription = errorDescription;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
