/*
 * Holds the values the finish-job flow reads from this step: the finish time, the note and the
 * next visit's start and end. The host reads them through the save* getters, which work even when
 * no view exists. The finish time resets to now each time the view is created, unless
 * setOnBackPress was called first. The note is copied from the text field into a field on every
 * edit, so it outlives the view. The next-visit row is shown or hidden from the booking status and
 * from the booking's future visits in BookingMultipleDays.
 */
package au.jallemex.app.fragment.bookingdetials.finishJob;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.BookingMultipleDays;

import java.util.Calendar;

/**
 * Step one of finishing a job: the finish time (now when the step opens), the note, and for a job
 * left in progress with no visit ahead, the start and end of its next visit.
 */
public class FinishTimeBookingDetailsFragment extends Fragment {
    /**
     * Read by showAddVisit and setColors; it stays empty when no arguments are given.
     */
    private String status = "";
    private int bookingId;
    /**
     * Replaced with a fresh Calendar in onCreateView unless the step is being returned to, so it
     * marks when the step was last opened.
     */
    private Calendar finishTime = Calendar.getInstance();
    /** The next visit's start, null until the user picks one. */
    private Calendar newStart;
    /**
     * Changed in place and never replaced; it holds the creation time until a start or end is
     * picked, and saveNewEndTime returns it in either case.
     */
    private final Calendar newEnd = Calendar.getInstance();
    private String note = "";
    /** Set when the user comes back from a later step, so the step keeps its finish time. */
    private boolean returning;
    private TextView tvFinishTime, tvNewStart, tvNewEnd, tvNextVisit;
    private EditText etNote;
    private View llAddVisit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            status = getArguments().getString("Status", "");
            bookingId = getArguments().getInt("booking_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finish_time, container, false);
        tvFinishTime = view.findViewById(R.id.tv_finish_time);
        etNote = view.findViewById(R.id.et_note);
        llAddVisit = view.findViewById(R.id.ll_add_visit);
        tvNextVisit = view.findViewById(R.id.tv_next_visit);
        tvNewStart = view.findViewById(R.id.tv_new_start);
        tvNewEnd = view.findViewById(R.id.tv_new_end);
        // The flag works once: it is cleared right after, so a later recreation without
        // setOnBackPress resets the time again.
        if (!returning) {
            finishTime = Calendar.getInstance();
        }
        returning = false;
        tvFinishTime.setText(Utils.getDateTimeFormat().format(finishTime.getTime()));
        etNote.setText(note);
        // The note field holds the text between view recreations; it is also what setNote writes
        // and saveNote returns.
        etNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                note = s.toString();
            }
        });
        tvNewStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickNewStart();
            }
        });
        tvNewEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the hour and minute of newEnd change, so the end keeps the day set by the
                // last start pick (or today). The picker runs in 12-hour mode.
                new TimePickerDialog(requireActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        newEnd.set(Calendar.HOUR_OF_DAY, hour);
                        newEnd.set(Calendar.MINUTE, minute);
                        // If no start has been picked yet, the end still shows its prompt text
                        // even though newEnd has changed.
                        showNewVisit();
                    }
                }, newEnd.get(Calendar.HOUR_OF_DAY), newEnd.get(Calendar.MINUTE), false).show();
            }
        });
        showNewVisit();
        showAddVisit();
        setColors(status);
        return view;
    }

    /** The next visit's day and start time; its end follows three hours later until it is picked. */
    private void pickNewStart() {
        // A clone, so cancelling either dialog leaves newStart as it was; with no start yet, the
        // proposal is the same time tomorrow.
        final Calendar start = newStart != null ? (Calendar) newStart.clone() : Calendar.getInstance();
        if (newStart == null) {
            start.add(Calendar.DATE, 1);
        }
        new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // DatePicker months are zero-based, as Calendar's are, so they can be passed
                // straight through.
                start.set(year, month, day);
                new TimePickerDialog(requireActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        start.set(Calendar.HOUR_OF_DAY, hour);
                        start.set(Calendar.MINUTE, minute);
                        newStart = start;
                        // Each new start resets the end to three hours later and replaces any end
                        // picked before, e.g. a 09:30 start gives 12:30, and a 22:00 start gives
                        // 01:00 on the next day.
                        newEnd.setTime(start.getTime());
                        newEnd.add(Calendar.HOUR_OF_DAY, 3);
                        showNewVisit();
                    }
                }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), false).show();
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showNewVisit() {
        // Called from listeners and from onCreateView; before the view exists there is nothing to
        // update.
        if (tvNewStart == null) {
            return;
        }
        tvNewStart.setText(newStart == null ? getString(R.string.finish_job_pick_start) : Utils.getDateTimeFormat().format(newStart.getTime()));
        tvNewEnd.setText(newStart == null ? getString(R.string.finish_job_pick_end) : Utils.getTimeFormat().format(newEnd.getTime()));
    }

    public Calendar saveFinishTime() {
        return finishTime;
    }

    public String saveNote() {
        return note == null ? "" : note;
    }

    public void setNote(String note) {
        this.note = note == null ? "" : note;
        // Text that already matches is left alone, so re-setting it does not fire the watcher or
        // move the cursor.
        if (etNote != null && !etNote.getText().toString().equals(this.note)) {
            etNote.setText(this.note);
        }
    }

    /**
     * Null until a start date and time have both been picked.
     */
    public Calendar saveNewStartTime() {
        return newStart;
    }

    public Calendar saveNewEndTime() {
        return newEnd;
    }

    public void setOnBackPress() {
        returning = true;
    }

    /**
     * The next-visit row shows only for a job left in progress that has no visit ahead, the case
     * where finishing makes a new visit.
     */
    public void showAddVisit() {
        // getString needs an attached fragment, and the row only exists once the view is created.
        if (llAddVisit == null || !isAdded()) {
            return;
        }
        // The status is compared without regard to case against the in-progress label, and the
        // future-visits query runs on each call.
        boolean needsVisit = status != null && status.equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_in_progress))
                && BookingMultipleDays.getFutureVisitsByDateTime(bookingId).isEmpty();
        llAddVisit.setVisibility(needsVisit ? View.VISIBLE : View.GONE);
    }

    public void setColors(String status) {
        this.status = status;
        // The status is still stored, and onCreateView applies it once the views exist.
        if (tvFinishTime == null) {
            return;
        }
        int color = AllowedBookingStatus.getColorByStatus(status);
        tvFinishTime.setTextColor(color);
        tvNextVisit.setTextColor(color);
    }
}
