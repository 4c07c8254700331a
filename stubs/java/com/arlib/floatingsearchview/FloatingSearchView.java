// Stand-in for FloatingSearchView (com.github.arimorty:floatingsearchview; the served aar is
// pre-AndroidX): the callers only look it up, so it is a plain FrameLayout.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FloatingSearchView extends FrameLayout {
    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
