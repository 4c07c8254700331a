/*
 * Shows any text longer than 240 characters as its first 240 characters plus a clickable label, or
 * in full with a label to cut it again. setText stores the caller's text and always rebuilds the
 * display from it. The label's click flips expanded and calls setText again.
 */
package au.jallemex.app.entities;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import au.jallemex.app.R;

/**
 * TextView that cuts a long text short with a "Read more" link, in the clickable colour, that
 * shows it all (and a "Read less" link to cut it again). The link needs a touch listener such as
 * LinkMovementMethodOverride.
 */
public class ReadMoreTextView extends AppCompatTextView {

    /**
     * Text of 240 characters or fewer is shown as is, with no label. Text of 241 characters shows
     * the first 240, then "... " and the label.
     */
    private static final int TRIM_LENGTH = 240;

    private CharSequence fullText;
    private BufferType bufferType;
    private boolean expanded;
    private int colorClickableText;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorClickableText(int colorClickableText) {
        this.colorClickableText = colorClickableText;
        // colorClickableText is 0 until it is set, and 0 is fully transparent as an Android colour
        // int. Setting the text again redraws the label in the new colour.
        if (fullText != null)
            setText(fullText, bufferType);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        bufferType = type;
        super.setText(getDisplayableText(), type);
    }

    private CharSequence getDisplayableText() {
        if (fullText == null || fullText.length() <= TRIM_LENGTH)
            return fullText;
        String label = getContext().getString(expanded ? R.string.read_less : R.string.read_more);
        SpannableStringBuilder text = new SpannableStringBuilder(expanded ? fullText : fullText.subSequence(0, TRIM_LENGTH))
                .append(expanded ? " " : "... ")
                .append(label);
        // The span covers only the label. For example, a 9-character label after 240 characters
        // and "... " makes the text 253 long, and the span runs from 244 to 253.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = !expanded;
                setText(fullText, bufferType);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(colorClickableText);
            }
        }, text.length() - label.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
