// Stand-in for TouchImageView (com.github.MikeOrtiz:TouchImageView, served only by jitpack): the
// callers use it as an ImageView (Picasso loads into it, a click listener is set), so it is a
// plain ImageView without pinch zoom.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
