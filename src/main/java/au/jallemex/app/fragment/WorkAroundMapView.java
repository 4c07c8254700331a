package au.jallemex.app.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.MapView;

/**
 * A map inside a scrolling page: each touch is first handed to the listener set with
 * setOnMovedListener (the page uses it to stop scrolling while the map is dragged), then to the map.
 */
public class WorkAroundMapView extends MapView {
    private View.OnTouchListener onMovedListener;

    public WorkAroundMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMovedListener(View.OnTouchListener onMovedListener) {
        this.onMovedListener = onMovedListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onMovedListener != null) {
            onMovedListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
