// Stand-in for the Google Places SDK (com.google.android.libraries.places, not served by the
// registry): its clients ask the app's backend (stand-in) for places instead of Google; see
// PlacesClient for the requests and answers.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    /** The API key is not needed: the backend answers without one. */
    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
