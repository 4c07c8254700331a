/*
 * Draws one dot per page of the attached ViewPager, centred as a group in this view, and fills the
 * selected page's dot with the active paint. initViewPager must be called before any dot appears,
 * because the page count is read from the pager's adapter on each draw. After that, onPageSelected
 * moves the active dot; the colour, radius and padding setters redraw straight away.
 */
package au.jallemex.app.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot in the active colour.
 */
public class ExtensiblePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Dot radius and gap between dots, in pixels.
     */
    private int circleRadius = 10;
    private int circlePadding = 20;
    /**
     * Index of the page whose dot is drawn with the active paint.
     */
    private int current;

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        current = viewPager.getCurrentItem();
        // Registers this view so later page selections move the active dot.
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setActiveColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }

    public void setInactiveColor(int color) {
        inactivePaint.setColor(color);
        invalidate();
    }

    public Paint getActivePaint() {
        return activePaint;
    }

    public Paint getInactivePaint() {
        return inactivePaint;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    public void setCirclePadding(int circlePadding) {
        this.circlePadding = circlePadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is attached, or while that adapter has no
        // pages.
        int count = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        if (count == 0) {
            return;
        }
        float step = 2 * circleRadius + circlePadding;
        // Centres the whole row of dots. With width 200, radius 10, padding 20 and 3 pages: step
        // is 40, the row is 3 × 40 − 20 = 100 wide, the first centre is (200 − 100) / 2 + 10 = 60,
        // and the dots sit at 60, 100 and 140.
        float x = (getWidth() - (count * step - circlePadding)) / 2f + circleRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, circleRadius, i == current ? activePaint : inactivePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a completed selection moves the dot; scroll offsets are ignored, so the dot jumps
        // rather than slides.
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
