// Stand-in for the Tooltips library (com.tomergoldst.android:tooltips, not served by the registry):
// shows a tooltip as a rounded text bubble added to the tooltip's root view, next to its anchor,
// and removes it again. One tooltip per anchor: showing another replaces it.
package com.tomergoldst.tooltips;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ToolTipsManager {
    private final Map<View, TextView> shown = new HashMap<>();

    public View show(final ToolTip toolTip) {
        findAndDismiss(toolTip.anchorView);
        final TextView bubble = new TextView(toolTip.context);
        if (toolTip.textAppearance != 0) {
            bubble.setTextAppearance(toolTip.textAppearance);
        }
        bubble.setText(toolTip.message);
        bubble.setGravity(toolTip.gravity == 1 ? Gravity.START : toolTip.gravity == 2 ? Gravity.END : Gravity.CENTER_HORIZONTAL);
        float density = toolTip.context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        bubble.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.backgroundColor);
        background.setCornerRadius(6 * density);
        bubble.setBackground(background);
        bubble.setVisibility(View.INVISIBLE);
        toolTip.rootView.addView(bubble, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shown.put(toolTip.anchorView, bubble);
        // Placed once both views have their sizes.
        bubble.post(new Runnable() {
            @Override
            public void run() {
                place(toolTip, bubble);
                // The bubble appears at once, with no fade-in, and its removal in findAndDismiss
                // is just as sudden; the library fades its tooltips in and out, and this stub does
                // not.
                bubble.setVisibility(View.VISIBLE);
            }
        });
        return bubble;
    }

    public boolean findAndDismiss(View anchorView) {
        TextView bubble = shown.remove(anchorView);
        if (bubble == null) {
            return false;
        }
        ViewGroup parent = (ViewGroup) bubble.getParent();
        if (parent != null) {
            parent.removeView(bubble);
        }
        return true;
    }

    private static void place(ToolTip toolTip, View bubble) {
        int[] anchor = new int[2];
        int[] root = new int[2];
        toolTip.anchorView.getLocationInWindow(anchor);
        toolTip.rootView.getLocationInWindow(root);
        float anchorLeft = anchor[0] - root[0];
        float anchorTop = anchor[1] - root[1];
        float x;
        if (toolTip.align == 1) {
            x = anchorLeft;
        } else if (toolTip.align == 2) {
            x = anchorLeft + toolTip.anchorView.getWidth() - bubble.getWidth();
        } else {
            x = anchorLeft + (toolTip.anchorView.getWidth() - bubble.getWidth()) / 2f;
        }
        float y = toolTip.position == 0 ? anchorTop - bubble.getHeight() : anchorTop + toolTip.anchorView.getHeight();
        x = Math.max(0, Math.min(x, toolTip.rootView.getWidth() - bubble.getWidth()));
        bubble.setX(x);
        bubble.setY(Math.max(0, y));
    }
}
