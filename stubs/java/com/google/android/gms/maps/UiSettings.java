// Stand-in for Google Maps' UiSettings (play-services-maps is not served by the registry): the
// map's control and gesture switches. MapView's touch handling reads the scroll gesture switch;
// the stand-in shows no compass, toolbar or buttons, so the other switches are only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean indoorLevelPickerEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;
    boolean scrollGesturesEnabled = true;
    boolean tiltGesturesEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
