/*
 * Edits the start of the booking in progress, which is held in the shared
 * CustomerUtils.newBooking. The date and time pickers are seeded from the stored start, or from
 * tomorrow at 09:00 when there is none. Save writes a start and an end, with the length taken from
 * the services in CustomerUtils.newBookingServicesList. Decide later clears both times. Either
 * button ends in done, which closes the dialog and then tells MakeBookingActivity only when that
 * is the last activity recorded.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.Calendar;

/**
 * Asks when the booking being made starts: a day and a time, or "decide later". The booking ends
 * after the estimated hours of its services (an hour when none are given). The booking wizard
 * showing is told, so it shows and keeps the new time.
 */
public class SelectBookingStartDialog extends DialogFragment {

    public static DialogFragment newInstance() {
        return new SelectBookingStartDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_select_booking_start, null);
        final DatePicker dp_date = view.findViewById(R.id.dp_date);
        final TimePicker tp_time = view.findViewById(R.id.tp_time);
        final NewBooking newBooking = CustomerUtils.newBooking;

        Calendar start = Calendar.getInstance();
        // The stored start is used only when decide later is off and the start is positive.
        // Otherwise the pickers show tomorrow at 09:00; for example, opening the dialog on the
        // 10th shows the 11th at 9:00.
        if (!newBooking.isDecide_later() && newBooking.getStartTime() > 0) {
            start.setTimeInMillis(newBooking.getStartTime());
        } else {
            start.add(Calendar.DAY_OF_MONTH, 1);
            start.set(Calendar.HOUR_OF_DAY, 9);
            start.set(Calendar.MINUTE, 0);
        }
        // The minimum is one second in the past, so today stays selectable even though the current
        // moment has moved on.
        dp_date.setMinDate(System.currentTimeMillis() - 1000);
        dp_date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // TimePicker.setHour and setMinute exist from API level 23.
        tp_time.setHour(start.get(Calendar.HOUR_OF_DAY));
        tp_time.setMinute(start.get(Calendar.MINUTE));

        view.findViewById(R.id.tv_decide_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newBooking.setDecide_later(true);
                // A start of 0 means there is no time; the check at the top of the dialog reads it
                // that way.
                newBooking.setStartTime(0);
                newBooking.setEndTime(0);
                done();
            }
        });
        view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                // Seconds, and the milliseconds on the next line, are zeroed so the start falls
                // exactly on the minute.
                chosen.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth(), tp_time.getHour(), tp_time.getMinute(), 0);
                chosen.set(Calendar.MILLISECOND, 0);
                double hours = 0;
                for (NewBookingServices service : CustomerUtils.newBookingServicesList) {
                    hours += service.getEstimate_hours();
                }
                // For example, services estimated at 1.5 and 2 hours give 3.5 hours, which is
                // 12,600,000 ms. A total of 0, or an empty list, gives one hour. The cast drops
                // any fraction of a millisecond.
                long length = (long) ((hours > 0 ? hours : 1) * 3600000L);
                newBooking.setDecide_later(false);
                newBooking.setStartTime(chosen.getTimeInMillis());
                newBooking.setEndTime(chosen.getTimeInMillis() + length);
                done();
            }
        });
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    private void done() {
        // The dialog is dismissed before the wizard is told, so the wizard refreshes with this
        // dialog already closing.
        dismissAllowingStateLoss();
        // instanceof is also false for null, so if no activity is recorded nothing is called.
        if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
            ((MakeBookingActivity) MainApplication.sLastActivity).onBookingStartChanged();
        }
    }
}
