// Stand-in for the Places SDK's Place (not served by the registry): the details of a place that
// PlacesClient.fetchPlace fetched. Only the fields that the request asked for are filled; the
// callers read the coordinates.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS
    }

    private final LatLng latLng;

    /** Made by PlacesClient from the backend's answer. */
    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
