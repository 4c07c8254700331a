package au.jallemex.app.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view for icon buttons (close, back...); the layouts give it its symbol as text.
 */
public class TextCustomeAwesome extends AppCompatTextView {

    public TextCustomeAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextCustomeAwesome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
