// Stand-in for the Tooltips library (com.tomergoldst.android:tooltips, not served by the registry):
// what a tooltip says, which view it points at and the root view it is shown in. Position 0 puts
// it above the anchor (any other value below it); align 0 centres it on the anchor, 1 lines up
// the left edges, 2 the right edges; gravity 0 centres the text, 1 puts it left, 2 right.
package com.tomergoldst.tooltips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ToolTip {
    final Context context;
    final View anchorView;
    final ViewGroup rootView;
    final String message;
    final int position;
    final int align;
    final int backgroundColor;
    final int gravity;
    final int textAppearance;

    private ToolTip(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        rootView = builder.rootView;
        message = builder.message;
        position = builder.position;
        align = builder.align;
        backgroundColor = builder.backgroundColor;
        gravity = builder.gravity;
        textAppearance = builder.textAppearance;
    }

    public static class Builder {
        private final Context context;
        private final View anchorView;
        private final ViewGroup rootView;
        private final String message;
        private final int position;
        private int align;
        private int backgroundColor = 0xff616161;
        private int gravity;
        private int textAppearance;

        public Builder(Context context, View anchorView, ViewGroup rootView, String message, int position) {
            this.context = context;
            this.anchorView = anchorView;
            this.rootView = rootView;
            this.message = message;
            this.position = position;
        }

        public Builder setAlign(int align) {
            this.align = align;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTextAppearance(int textAppearance) {
            this.textAppearance = textAppearance;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
