/*
 * Lets the customer pick a new date and time for one visit, then posts the change on a background
 * thread. The start Calendar is the single piece of state: both pickers edit it in place, and
 * showStart renders it into the two labels. save computes the end as the start plus durationMin,
 * sends the form, and returns to the UI thread to report the result and, on success, call the
 * callback. Every value comes from newInstance as a field, so an instance recreated by the system
 * has no booking or callback and closes in onCreate.
 */
package au.jallemex.customer.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

/**
 * Moves a visit of a booking to another day and start time, keeping its length
 * (change-booking-time). On success the host is told the new times (onEdit) and reloads (onRefresh).
 */
public class RescheduleVisitDialog extends DialogFragment {
    /**
     * booking, visit_id, durationMin, is_base and callBack are set only by newInstance and are
     * read when saving.
     */
    private Booking booking;
    private int visit_id, durationMin;
    private boolean is_base;
    private RescheduleCallBack callBack;
    /**
     * The Calendar starts at the current time and newInstance replaces it with visitStart. Because
     * the pickers change only their own fields, picking a date keeps the chosen time and picking a
     * time keeps the date.
     */
    private final Calendar start = Calendar.getInstance();
    /**
     * These views are held as fields because showStart and save use them outside onCreateDialog.
     */
    private TextView tv_date, tv_time, tv_save;
    private ProgressBar pb_save;

    /** Told when the visit has moved. */
    public interface RescheduleCallBack {
        /**
         * This class always passes 0 as contractorID.
         */
        void onEdit(Date selectedVisitStartDate, Date selectedVisitEndDate, int contractorID);

        void onRefresh();
    }

    /**
     * Only the arguments stored below are used; nothing is put into a bundle.
     */
    public static RescheduleVisitDialog newInstance(int position, Booking booking, Date visitStart, Date visitEnd, int visit_id, int durationMin,
                                                    boolean is_base, RescheduleCallBack callBack) {
        RescheduleVisitDialog dialog = new RescheduleVisitDialog();
        dialog.booking = booking;
        dialog.start.setTime(visitStart);
        dialog.visit_id = visit_id;
        dialog.durationMin = durationMin;
        dialog.is_base = is_base;
        dialog.callBack = callBack;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance has neither booking nor callback, and save would need both, so it
        // closes at once.
        if (booking == null || callBack == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.customer_dialog_reschedule_visit, null);
        tv_date = view.findViewById(R.id.tv_date);
        tv_time = view.findViewById(R.id.tv_time);
        tv_save = view.findViewById(R.id.tv_save);
        pb_save = view.findViewById(R.id.pb_save);
        // This has to run after the labels are found, so the dialog opens showing the visit's
        // current start.
        showStart();
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog picker = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // set(year, month, day) leaves the hour and minute alone. The month is
                        // 0-based, exactly as DatePicker delivers it.
                        start.set(year, month, day);
                        showStart();
                    }
                }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
                // The minimum date blocks earlier days, but a time that has already passed today
                // can still be picked; the save check covers that case.
                picker.getDatePicker().setMinDate(System.currentTimeMillis());
                picker.show();
            }
        });
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(requireActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        start.set(Calendar.HOUR_OF_DAY, hour);
                        start.set(Calendar.MINUTE, minute);
                        showStart();
                    }
                }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), false).show();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is no connection, nothing is sent and the form stays open.
                if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else if (!start.getTime().after(new Date())) {
                    MsgWrapper.showSnackBar(tv_save, getString(R.string.sorry_it_too_late_to_cancel_or_reschedule_this_booking));
                } else {
                    save();
                }
            }
        });
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    private void showStart() {
        tv_date.setText(CustomerUtils.sdfDateView.format(start.getTime()));
        tv_time.setText(CustomerUtils.sdfTime12Hours.format(start.getTime()));
    }

    private void save() {
        final Date newStart = start.getTime();
        // The long literal forces long arithmetic so the product cannot overflow an int. For
        // example, 90 minutes is 5,400,000 ms, so a 10:00 start ends at 11:30.
        final Date newEnd = new Date(newStart.getTime() + durationMin * 60000L);
        // The customer's token and id are read from the same preference file the other customer
        // screens use, with "" and 0 when they are missing.
        SharedPreferences prefs = requireActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final FormBody formBody = new FormBody.Builder()
                .add("access_token", prefs.getString("access_code", ""))
                .add("customer_id", "" + prefs.getInt("customer_id", 0))
                .add("user_role", "customer")
                .add("booking_id", "" + booking.getId())
                .add("visit_id", "" + visit_id)
                .add("is_base", is_base ? "1" : "0")
                .add("booking_start", CustomerUtils.sdfDateTimeToSend.format(newStart))
                .add("booking_end", CustomerUtils.sdfDateTimeToSend.format(newEnd))
                .add("os", "android").add("s3", "1")
                .build();
        // The progress ring replaces the save label before the thread starts.
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocking network call runs off the UI thread.
                final MsgProfileResponse response = RequestWrapper.getChangeBookingTime(formBody);
                MsgWrapper.dismissRingProgress(pb_save, tv_save);
                // A null response ends here with no message. If the activity is gone, no UI is
                // touched.
                if (response == null || getActivity() == null) {
                    return;
                }
                // The callback and the dialogs have to run on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getType() == Utils.MessageType.success) {
                            MsgWrapper.MsgshowSuccessDialog(response.getMsg());
                            // The host receives the same start and end that were sent to the
                            // server.
                            callBack.onEdit(newStart, newEnd, 0);
                            callBack.onRefresh();
                            // The response can arrive after the host has saved its state, so the
                            // dismiss allows state loss.
                            dismissAllowingStateLoss();
                        } else {
                            // On failure the dialog stays open with the chosen time, so the
                            // customer can try again.
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), response.getMsg());
                        }
                    }
                });
            }
        }).start();
    }
}
