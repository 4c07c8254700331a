/*
 * Sets the text view's typeface to Roboto Regular, loaded from the app's assets, in both inflation
 * constructors.
 */
package au.jallemex.app.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the Roboto face (fonts/Roboto-Regular.ttf in the assets).
 */
public class Roboto extends AppCompatTextView {

    public Roboto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Roboto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        try {
            // A new Typeface is built from the asset for each view; if loading throws, the stack
            // trace is printed and the view keeps its default face.
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
