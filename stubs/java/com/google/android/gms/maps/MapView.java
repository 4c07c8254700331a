// Stand-in for Google Maps' MapView (play-services-maps is not served by the registry): a plain
// FrameLayout (callers add their own pin views to it) that hands out one GoogleMap keeping the
// map's state. It draws no tiles, only a plain background. A drag pans the camera when scroll
// gestures are on, and a tap reports the tapped point to the map's click listener. The lifecycle
// calls have no tiles, location or renderer to start or stop.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final int LAND_COLOR = 0xffe8e4da;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private GoogleMap map;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (getBackground() == null) {
            setBackgroundColor(LAND_COLOR);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // The state lives in the GoogleMap object; nothing was saved into a bundle.
    }

    /** Hands the map to {@code callback} on the main thread; each call gets the same map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /** Drops the map's callbacks still waiting to run. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (map != null) {
            map.release();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null && getWidth() > 0) {
            map.onLaidOut();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.scrollGesturesEnabled()
                        && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    map.dragBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnded();
                } else if (Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
                    map.click((int) x, (int) y);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.dragEnded();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
