// Stand-in for Google Maps' Projection (play-services-maps is not served by the registry): turns a
// pixel of the map view into a point, with the Web Mercator projection of the camera at the time
// getProjection() was called (256 dp wide world at zoom 0, camera target at the view's centre).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, float density, int width, int height) {
        this.worldSize = worldSize(zoom, density);
        this.centerX = toWorldX(target.longitude, worldSize);
        this.centerY = toWorldY(target.latitude, worldSize);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2.0;
        double y = centerY + point.y - height / 2.0;
        return new LatLng(toLatitude(y, worldSize), toLongitude(x, worldSize));
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    static double toWorldX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    static double toWorldY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    static double toLongitude(double worldX, double worldSize) {
        return worldX / worldSize * 360.0 - 180.0;
    }

    static double toLatitude(double worldY, double worldSize) {
        double n = Math.PI * (1 - 2 * worldY / worldSize);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
