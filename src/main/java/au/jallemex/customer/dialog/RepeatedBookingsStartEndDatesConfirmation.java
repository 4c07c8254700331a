/*
 * Builds an AlertDialog that lists one line for each start date. An end time is added to a line
 * only when endDates has an entry at the same index. getInstance stores the dates, mode and
 * callback in plain fields rather than in arguments, so they exist only on the instance it
 * created. A copy that the system recreates has no callback and closes in onCreate. In any mode
 * other than MODE_VIEW, the buttons report back through the callback.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.interfaces.GeneralCallback;

import java.util.ArrayList;
import java.util.Date;

/**
 * The dates of repeated (or package) bookings, one "start - end" line each. Mode 2 only shows
 * them; any other mode asks to confirm them (onSuccess with the number of dates) or not
 * (onFailed).
 */
public class RepeatedBookingsStartEndDatesConfirmation extends DialogFragment {
    /**
     * Any other mode value, including 0 and 1, gives the confirm and cancel buttons.
     */
    public static final int MODE_VIEW = 2;

    /**
     * Both lists start empty, so a recreated instance, which never passes through getInstance,
     * holds empty lists rather than null.
     */
    private ArrayList<Date> startDates = new ArrayList<>();
    private ArrayList<Date> endDates = new ArrayList<>();
    private int mode;
    private GeneralCallback generalCallback;

    /**
     * The values live only in fields, not in the arguments bundle, so they do not survive
     * recreation; onCreate relies on this.
     */
    public static RepeatedBookingsStartEndDatesConfirmation getInstance(ArrayList<Date> startDates, ArrayList<Date> endDates, int mode, GeneralCallback generalCallback) {
        RepeatedBookingsStartEndDatesConfirmation dialog = new RepeatedBookingsStartEndDatesConfirmation();
        dialog.startDates = startDates;
        dialog.endDates = endDates;
        dialog.mode = mode;
        dialog.generalCallback = generalCallback;
        return dialog;
    }

    /** One the system recreates after a turn of the screen has no dates or callback: it closes. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (generalCallback == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog has one line per start date; endDates only adds to lines and never sets how
        // many there are.
        String[] lines = new String[startDates.size()];
        for (int i = 0; i < startDates.size(); i++) {
            // A line holds the start date, two spaces and the start time. Only the time of the end
            // is shown, never its date.
            lines[i] = Utils.getDateFormat(false).format(startDates.get(i)) + "  " + Utils.getTimeFormat().format(startDates.get(i));
            // This guard keeps an endDates list shorter than startDates from throwing; the extra
            // lines simply have no end time.
            if (i < endDates.size()) {
                lines[i] = lines[i] + " - " + Utils.getTimeFormat().format(endDates.get(i));
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.booking_dates_title)
                .setItems(lines, null);
        if (mode == MODE_VIEW) {
            // The close button has no listener, so it closes the dialog without calling the
            // callback.
            builder.setPositiveButton(R.string.close, null);
        } else {
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (generalCallback != null) {
                        // The count reported is the number of start dates, the same as the number
                        // of lines shown.
                        generalCallback.onSuccess(startDates.size());
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (generalCallback != null) {
                        // Only the cancel button reports onFailed. Closing the dialog in any other
                        // way calls neither callback method.
                        generalCallback.onFailed();
                    }
                }
            });
        }
        return builder.create();
    }
}
