package au.jallemex.app.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view for small icon actions (retry, cancel...); the layouts give it its symbol as text.
 */
public class TextAwesome extends AppCompatTextView {

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextAwesome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
