// Stand-in for Google Maps' Circle (play-services-maps is not served by the registry): a circle
// kept in its map's list until the map is cleared (the stand-in map draws nothing).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final LatLng center;
    private final double radius;

    /** Made by GoogleMap.addCircle, which keeps the circle in {@code owner}. */
    public Circle(CircleOptions options, List<Circle> owner) {
        if (options.center == null) {
            throw new IllegalArgumentException("Circle center must be set");
        }
        if (options.radius < 0) {
            throw new IllegalArgumentException("radius must be >= 0");
        }
        this.center = options.center;
        this.radius = options.radius;
        owner.add(this);
    }

    @Override
    public String toString() {
        return "Circle(" + radius + " m around " + center + ")";
    }
}
