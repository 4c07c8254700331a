// Stand-in for the WePay Android SDK (wepay-android 3.0.1, not served by the registry): the
// merchant's client id and the environment ("production" or "stage") tokens are made for.
package com.wepay.android.models;

import android.content.Context;

public class Config {
    private final String clientId;
    private final String environment;

    public Config(Context context, String clientId, String environment) {
        this.clientId = clientId;
        this.environment = environment;
    }

    public String getClientId() {
        return clientId;
    }

    public String getEnvironment() {
        return environment;
    }
}
