// Stand-in for Android-Iconify's IconTextView (the served aar needs the unserved support-v4): the
// callers use it as a TextView, so it is a plain TextView showing its text as written.
package com.joanzapata.iconify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {
    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
