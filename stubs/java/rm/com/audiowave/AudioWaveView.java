// Stand-in for AudioWave's AudioWaveView (rm.com.audiowave, not served by the registry): draws raw
// audio bytes as vertical bars, each as tall as the loudest byte of its slice of the data, with
// the bars left of the progress (0..100) in the progress colour. Touching the wave seeks: the
// touched position becomes the progress and is reported to the progress listener.
package rm.com.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AudioWaveView extends View {
    private static final int WAVE_COLOR = 0xffb0bec5;
    private static final int PROGRESS_COLOR = 0xff1e88e5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float chunkWidth;
    private final float chunkSpacing;
    private byte[] rawData = new byte[0];
    private float[] bars = new float[0];
    private float progress;
    private OnProgressListener onProgressListener;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        chunkWidth = 2 * density;
        chunkSpacing = density;
    }

    public void setRawData(byte[] data) {
        setRawData(data, null);
    }

    public void setRawData(byte[] data, OnSamplingListener listener) {
        rawData = data != null ? data : new byte[0];
        sample();
        invalidate();
        if (listener != null) {
            listener.onComplete();
        }
    }

    public float getProgress() {
        return progress;
    }

    /** Public so that it can also be animated as the "progress" property. */
    public void setProgress(float progress) {
        updateProgress(progress, false);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sample();
    }

    /** One bar per chunk of the width; a bar's height is the loudest byte of its slice, 0..1. */
    private void sample() {
        int count = (int) (getWidth() / (chunkWidth + chunkSpacing));
        count = Math.min(count, rawData.length);
        float[] sampled = new float[count];
        for (int i = 0; i < count; i++) {
            int from = (int) ((long) i * rawData.length / count);
            int to = Math.max(from + 1, (int) ((long) (i + 1) * rawData.length / count));
            int max = 0;
            for (int j = from; j < to; j++) {
                max = Math.max(max, Math.abs((int) rawData[j]));
            }
            sampled[i] = max / 128f;
        }
        bars = sampled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float middle = getPaddingTop() + height / 2f;
        float progressX = getWidth() * progress / 100f;
        for (int i = 0; i < bars.length; i++) {
            float left = i * (chunkWidth + chunkSpacing);
            float half = Math.max(chunkWidth, bars[i] * height) / 2f;
            paint.setColor(left < progressX ? PROGRESS_COLOR : WAVE_COLOR);
            canvas.drawRect(left, middle - half, left + chunkWidth, middle + half, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        float touched = event.getX() * 100f / getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                updateProgress(touched, true);
                if (onProgressListener != null) {
                    onProgressListener.onStartTracking(progress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(touched, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateProgress(touched, true);
                if (onProgressListener != null) {
                    onProgressListener.onStopTracking(progress);
                }
                return true;
            default:
                return true;
        }
    }

    private void updateProgress(float value, boolean byUser) {
        progress = Math.max(0f, Math.min(100f, value));
        invalidate();
        if (onProgressListener != null) {
            onProgressListener.onProgressChanged(progress, byUser);
        }
    }
}
