package au.jallemex.app.Utils;

import android.text.format.DateUtils;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;

import java.util.Date;

/**
 * Wording shared by the notification rows.
 */
public class NotificationUtils {

    /** "Today" or "Tomorrow" for those days, else the date in the user's format with its day name. */
    public static String getDateDayDisplay(Date date) {
        if (date == null)
            return "";
        if (DateUtils.isToday(date.getTime()))
            return MainApplication.getContext().getString(R.string.today);
        if (DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS))
            return MainApplication.getContext().getString(R.string.tomorrow);
        return Utils.getDateFormat(true).format(date);
    }
}
