// Stand-in for Google Maps' GoogleMap (play-services-maps is not served by the registry). The map
// is not rendered (no tiles, no drawn markers; its MapView is a plain view), but its state is
// real: the camera target and zoom, the markers and circles added to it, the UI switches and the
// listeners. Camera moves (moveCamera, animateCamera, or dragging the MapView) call the camera
// move listener at once and the idle listener (then an animation's callback) on the main thread
// after the move; a tap on the MapView calls the click listener with the tapped point. The loaded
// callback runs once the MapView has been laid out.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    private final Runnable mapLoaded = new Runnable() {
        @Override
        public void run() {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            if (callback != null) {
                callback.onMapLoaded();
            }
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    /** Removes every marker and circle. */
    public void clear() {
        markers.clear();
        circles.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Only the latest callback is kept; it runs once, when the MapView has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (view.isLaidOut() && view.getWidth() > 0) {
            handler.post(mapLoaded);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
        cameraSettled(null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The camera jumps to the update; the idle listener and then {@code callback} run after it. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        apply(update);
        cameraSettled(callback);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getResources().getDisplayMetrics().density, view.getWidth(), view.getHeight());
    }

    @Override
    public String toString() {
        return "GoogleMap(type " + mapType + ", camera " + target + " zoom " + zoom + ", " + markers.size()
                + " markers, " + circles.size() + " circles" + (myLocationEnabled ? ", my location" : "") + ")";
    }

    private void apply(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    private void cameraSettled(final CancelableCallback callback) {
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    // Called by MapView.

    void onLaidOut() {
        if (mapLoadedCallback != null) {
            handler.post(mapLoaded);
        }
    }

    boolean scrollGesturesEnabled() {
        return uiSettings.scrollGesturesEnabled;
    }

    /** A drag by (dx, dy) pixels moves the camera the other way, so the map follows the finger. */
    void dragBy(float dx, float dy) {
        double worldSize = Projection.worldSize(zoom, view.getResources().getDisplayMetrics().density);
        double x = Projection.toWorldX(target.longitude, worldSize) - dx;
        double y = Projection.toWorldY(target.latitude, worldSize) - dy;
        y = Math.max(0, Math.min(worldSize, y));
        apply(new CameraUpdate(new LatLng(Projection.toLatitude(y, worldSize), Projection.toLongitude(x, worldSize)), Float.NaN));
    }

    void dragEnded() {
        cameraSettled(null);
    }

    void click(int x, int y) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new android.graphics.Point(x, y)));
        }
    }

    void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
