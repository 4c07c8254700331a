package au.jallemex.app.Utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a typed amount to digits with at most the given number of decimal places: an edit that
 * would make, say, "12.345" out of "12.34" is refused.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int digitsAfterZero;

    public DecimalDigitsInputFilter(int digitsAfterZero) {
        this.digitsAfterZero = digitsAfterZero;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (start == end) {
            return null; // deleting is always allowed
        }
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.matches("\\d*(\\.\\d{0," + digitsAfterZero + "})?")) {
            return null;
        }
        return "";
    }
}
