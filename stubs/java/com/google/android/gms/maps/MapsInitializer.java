// Stand-in for Google Maps' MapsInitializer (play-services-maps is not served by the registry):
// the stand-in map loads no renderer or tiles, so there is nothing to prepare.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        // Nothing to load: MapView keeps its state in plain objects.
    }
}
