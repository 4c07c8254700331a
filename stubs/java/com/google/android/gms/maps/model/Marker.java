// Stand-in for Google Maps' Marker (play-services-maps is not served by the registry): a marker
// kept in its map's list (the stand-in map draws no tiles or markers); remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;

    /** Made by GoogleMap.addMarker, which keeps the marker in {@code owner}. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        if (options.position == null) {
            throw new IllegalArgumentException("Marker position must be set");
        }
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker(" + title + " at " + position + (icon != null ? ", custom icon" : "") + ")";
    }
}
