// Stand-in for the eWAY Rapid Android SDK (not served by the registry): the outcome of
// submitting a transaction: the access code the merchant's server completes it with, or the error
// codes (comma separated).
package com.ewaypayments.sdk.android.entities;

public class SubmitPayResponse {
    private final String accessCode;
    private final String status;
    private final String errors;

    public SubmitPayResponse(String accessCode, String status, String errors) {
        this.accessCode = accessCode;
        this.status = status;
        this.errors = errors;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getStatus() {
        return status;
    }

    public String getErrors() {
        return errors;
    }
}
