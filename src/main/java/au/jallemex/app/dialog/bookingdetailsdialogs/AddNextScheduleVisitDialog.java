/*
 * Schedules a booking's next visit. newInstance stores the booking and callback, keeps the
 * fragment across recreation and computes the default start and end. The date picker moves both
 * calendars to the chosen day, and each time picker changes one calendar and then pins the end to
 * the start's day. Save requires the end to be after the start. It builds parameters(), then calls
 * send() and keep() on a background thread and reports the result through the last activity's UI
 * thread. getTitle, parameters, send and keep are protected hooks that a subclass can override.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.bookingDetails.AddEditScheduledVisitResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.interfaces.GeneralCallback;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.FormBody;

/**
 * Schedules the booking's next visit: a day, a start and an end time (by default tomorrow at this
 * hour, for three hours). Save sends add-scheduled-visit, keeps the server's visit locally and
 * reports onSuccess; a refused or failed request reports onFailed.
 */
public class AddNextScheduleVisitDialog extends DialogFragment {
    /**
     * These fields are set only by newInstance and are kept because the instance is retained.
     */
    protected Booking booking;
    protected GeneralCallback callback;
    /**
     * start and end hold the chosen day and times; showTimes redraws from them and parameters
     * sends them.
     */
    protected final Calendar start = Calendar.getInstance();
    protected final Calendar end = Calendar.getInstance();
    private TextView tvDate, tvStart, tvEnd, tvSave;

    public static DialogFragment newInstance(Booking booking, GeneralCallback callback) {
        AddNextScheduleVisitDialog dialog = new AddNextScheduleVisitDialog();
        dialog.booking = booking;
        dialog.callback = callback;
        // A retained instance keeps this object, with its booking, callback and calendars, when
        // the activity is recreated.
        dialog.setRetainInstance(true);
        // The default start is tomorrow at the current hour with minutes and seconds zeroed, so
        // 14:37 gives tomorrow at 14:00:00. Milliseconds are not cleared.
        dialog.start.add(Calendar.DATE, 1);
        dialog.start.set(Calendar.MINUTE, 0);
        dialog.start.set(Calendar.SECOND, 0);
        // end starts as a copy of start, then 3 hours are added. From a 22:00 start this rolls the
        // end to 01:00 on the following day, which keeps it after the start.
        dialog.end.setTime(dialog.start.getTime());
        dialog.end.add(Calendar.HOUR_OF_DAY, 3);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_schedule_visit, null);
        tvDate = view.findViewById(R.id.tv_visit_date);
        tvStart = view.findViewById(R.id.tv_visit_start);
        tvEnd = view.findViewById(R.id.tv_visit_end);
        tvSave = view.findViewById(R.id.tv_visit_save);
        ((TextView) view.findViewById(R.id.tv_visit_title)).setText(getTitle());
        showTimes();
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(android.widget.DatePicker picker, int year, int month, int day) {
                        // Setting the date keeps each calendar's time of day, so both move to the
                        // chosen day.
                        start.set(year, month, day);
                        end.set(year, month, day);
                        showTimes();
                    }
                }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        tvStart.setOnClickListener(new TimeClick(start));
        tvEnd.setOnClickListener(new TimeClick(end));
        view.findViewById(R.id.tv_visit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end must be strictly after the start, so equal times are rejected.
                if (!end.after(start)) {
                    Toast.makeText(requireActivity(), R.string.visit_end_after_start, Toast.LENGTH_LONG).show();
                    return;
                }
                // Save stays disabled from here on; the request's outcome closes the dialog.
                tvSave.setEnabled(false);
                save();
            }
        });
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog from reporting a
        // dismissal when its view is torn down on recreation, so the fragment is not removed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Subclasses can override this to relabel the dialog.
     */
    protected String getTitle() {
        return getString(R.string.schedule_next_visit);
    }

    private void showTimes() {
        tvDate.setText(Utils.getDateFormat(false).format(start.getTime()));
        tvStart.setText(Utils.getTimeFormat().format(start.getTime()));
        tvEnd.setText(Utils.getTimeFormat().format(end.getTime()));
    }

    /**
     * The visit's fields for the request: the booking, the chosen times and, for a new visit, the
     * service of the booking's first service line.
     */
    protected FormBody.Builder parameters() {
        // Both times are formatted with Utils.sdfDateTimeToSend.
        FormBody.Builder builder = new FormBody.Builder()
                .add("booking_id", "" + booking.getId())
                .add("booking_start", Utils.sdfDateTimeToSend.format(start.getTime()))
                .add("booking_end", Utils.sdfDateTimeToSend.format(end.getTime()));
        if (booking.getBookingService() != null && !booking.getBookingService().isEmpty()) {
            // The service lines are copied into a list so the first one in iteration order can be
            // taken. With no service lines, service_id and clone are left out.
            BookingService service = new ArrayList<>(booking.getBookingService()).get(0);
            builder.add("service_id", "" + service.getServiceID()).add("clone", "" + service.getClone());
        }
        return builder;
    }

    /**
     * Subclasses can override this to send a different request with the same fields.
     */
    protected AddEditScheduledVisitResponse send(FormBody.Builder builder) {
        return RequestWrapper.addScheduledVisit(builder);
    }

    /**
     * Keeps the server's visit for this booking, with the chosen times.
     */
    protected void keep(BookingMultipleDays visit) {
        // When the server returns no visit object, nothing is stored locally.
        if (visit == null) {
            return;
        }
        // The stored visit uses the times chosen here rather than the server's, along with the
        // booking's timezone. The logged-in user is set as contractor when there is one.
        visit.setBooking(booking);
        visit.setDateStart(start.getTime());
        visit.setDateEnd(end.getTime());
        visit.setTimezone(booking.getTimezone());
        if (MainApplication.getLoginUser() != null) {
            visit.setContractor_id(MainApplication.getLoginUser().getUser_id());
        }
        BookingMultipleDays.createOrupdateDate(visit);
    }

    private void save() {
        final FormBody.Builder builder = parameters();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AddEditScheduledVisitResponse response = send(builder);
                // A visit counts as saved only with a non-null response that is authorized and of
                // success type.
                final boolean saved = response != null && response.isAuthrezed() && response.getType() == Utils.MessageType.success;
                if (saved) {
                    // Storing happens on the worker thread before the UI hop, so local data is
                    // already updated when onSuccess runs.
                    keep(response.getResultObject());
                }
                // With no last activity recorded, the dialog is neither dismissed nor is the
                // callback called.
                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                            if (callback == null) {
                                return;
                            }
                            if (saved) {
                                callback.onSuccess();
                            } else {
                                callback.onFailed();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * One instance serves each calendar: start or end.
     */
    private class TimeClick implements View.OnClickListener {
        private final Calendar calendar;

        TimeClick(Calendar calendar) {
            this.calendar = calendar;
        }

        @Override
        public void onClick(View v) {
            new TimePickerDialog(requireActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(android.widget.TimePicker picker, int hour, int minute) {
                    // Only the hour and minute change; seconds stay as they were. Say the start is
                    // 22:00 and the end 01:00 on the next day. Picking any time then pins the end
                    // back to the start's day, so the end becomes 01:00 on the start's day and
                    // Save rejects it until a later end time is picked.
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)); // the end on the start's day, as shown
                    showTimes();
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }
    }
}
