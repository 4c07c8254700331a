// Stand-in for the eWAY Rapid Android SDK (not served by the registry): thrown when the public
// API key or the endpoint has not been set.
package com.ewaypayments.sdk.android;

public class RapidConfigurationException extends Exception {
    public RapidConfigurationException(String message) {
        super(message);
    }
}
