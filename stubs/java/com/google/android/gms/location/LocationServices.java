// Stand-in for Play services Location's LocationServices (play-services-location): the fused
// provider is a Google Play services service on the device, which this machine doesn't have, so the
// client reads the device's own location providers instead (FusedLocationProviderClient).
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
