// Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served by the registry):
// the image a marker is drawn with. The stand-in map renders nothing, so it only holds the bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
