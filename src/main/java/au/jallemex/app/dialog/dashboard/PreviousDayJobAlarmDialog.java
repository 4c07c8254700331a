/*
 * newInstance fixes the list of bookings, either the one given or a single booking looked up by
 * id, plus one visit id and base flag used for every booking. onCreateView adds a row per booking
 * with its number and, when it has a start, its day and time. Confirm, when online, posts
 * attendance for the bookings one by one on a background thread and stops at the first request
 * that returns nothing or is not a success. The last response decides the outcome: a success shows
 * a snackbar and closes the dialog; anything else shows its message in the error line.
 */
package au.jallemex.app.dialog.dashboard;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.NotificationUtils;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Asks the field worker to confirm that they will attend their coming bookings (the day-before
 * alarm), or one booking's visit (a "confirm attendance" notification): the bookings are listed
 * with their day and time, and Confirm tells the server for each.
 */
public class PreviousDayJobAlarmDialog extends DialogFragment {

    /**
     * Starts empty, so a booking that can't be found leaves a dialog with no rows rather than a
     * null list.
     */
    private ArrayList<Booking> bookings = new ArrayList<>();
    private int visitId;
    private boolean isBase;
    private TextView tvError, tvConfirm;
    private ProgressBar pbConfirm;

    /**
     * bookings may be null: the booking with bookingId is then asked about. visitId and isBase
     * say which visit of it (0 and true: the booking itself).
     */
    public static PreviousDayJobAlarmDialog newInstance(ArrayList<Booking> bookings, int bookingId, boolean cancelable, int visitId, boolean isBase) {
        PreviousDayJobAlarmDialog dialog = new PreviousDayJobAlarmDialog();
        if (bookings != null) {
            dialog.bookings = bookings;
        } else {
            // If the id matches no stored booking, the list stays empty and Confirm only shows and
            // removes the progress.
            Booking booking = Booking.getByID(bookingId);
            if (booking != null)
                dialog.bookings.add(booking);
        }
        dialog.visitId = visitId;
        dialog.isBase = isBase;
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_previous_day_job_alarm, container, false);
        LinearLayout llBookings = v.findViewById(R.id.ll_bookings);
        tvError = v.findViewById(R.id.tv_error);
        tvConfirm = v.findViewById(R.id.tv_confirm);
        pbConfirm = v.findViewById(R.id.pb_confirm);

        for (Booking booking : bookings) {
            TextView row = (TextView) inflater.inflate(R.layout.simple_selectable_list_item, llBookings, false);
            // A booking without a start shows only its number.
            String when = booking.getBooking_start() != null
                    ? NotificationUtils.getDateDayDisplay(booking.getBooking_start()) + " " + Utils.getTimeFormat().format(booking.getBooking_start()) : "";
            row.setText(booking.getBooking_num() + "  " + when);
            llBookings.addView(row);
        }

        v.findViewById(R.id.tv_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainApplication.isConnected)
                    confirm();
                else
                    MsgWrapper.MsgNoInternetConnection();
            }
        });
        return v;
    }

    private void confirm() {
        MsgWrapper.showRingProgress(pbConfirm, tvConfirm);
        tvError.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MsgResponse last = null;
                try {
                    for (Booking booking : bookings) {
                        // Each booking is sent with the same visitId and base flag, the flag sent
                        // as 1 or 0.
                        last = RequestWrapper.confirmAttendance(booking.getId(), visitId, isBase ? 1 : 0);
                        // Stops at the first null or non-success response, and that response is
                        // the one reported. With three bookings and the second refused, the third
                        // is never sent.
                        if (last == null || last.getType() != Utils.MessageType.success)
                            break;
                    }
                } catch (Exception e) {
                    // An exception clears the result, so it ends like a null response: no message,
                    // just the progress removed.
                    last = null;
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                MsgWrapper.dismissRingProgress(pbConfirm, tvConfirm);
                final MsgResponse response = last;
                // With an empty list, a null response or a detached fragment, nothing more
                // happens.
                if (response == null || getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getType() == Utils.MessageType.success) {
                            // The server's message is preferred; the local "attendance confirmed"
                            // text is the fallback.
                            MsgWrapper.showSnackBar(getActivity().findViewById(android.R.id.content),
                                    response.getMsg() != null ? response.getMsg() : getString(R.string.attendance_confirmed));
                            dismissAllowingStateLoss();
                        } else {
                            tvError.setText(response.getMsg());
                            tvError.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }
}
