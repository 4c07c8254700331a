/*
 * Reuses the add-visit dialog, overriding its title, the extra form fields, the request sent and
 * how the result is kept. newInstance loads the booking and the visit and seeds the inherited
 * start and end calendars before the dialog is shown.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.bookingDetails.AddEditScheduledVisitResponse;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.interfaces.GeneralCallback;

import java.util.Calendar;

import okhttp3.FormBody;

/**
 * Reschedules a past visit (the booking itself when it is the base visit): the same day and times
 * picker as AddNextScheduleVisitDialog, starting tomorrow at the visit's hours; Save sends
 * edit-scheduled-visit and moves the visit locally.
 */
public class ChangeDateTimeScheduleDetailsDialog extends AddNextScheduleVisitDialog {
    private BookingMultipleDays visit;
    private boolean isBase;

    public static DialogFragment newInstance(int visitId, boolean isBase, int bookingId, GeneralCallback callback) {
        ChangeDateTimeScheduleDetailsDialog dialog = new ChangeDateTimeScheduleDetailsDialog();
        dialog.booking = Booking.getByID(bookingId);
        dialog.visit = BookingMultipleDays.getByID(visitId, isBase, bookingId);
        dialog.isBase = isBase;
        dialog.callback = callback;
        // Retaining the instance keeps these fields, which are not in fragment arguments, across
        // configuration changes.
        dialog.setRetainInstance(true);
        if (dialog.visit != null && dialog.visit.getDateStart() != null && dialog.visit.getDateEnd() != null) {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            dialog.start.setTime(dialog.visit.getDateStart());
            dialog.end.setTime(dialog.visit.getDateEnd());
            // Keeps the visit's length while moving its start to tomorrow's date at the same time
            // of day. A visit from 9:00 to 11:30 becomes tomorrow 9:00 to 11:30, and a visit
            // crossing midnight still ends the day after.
            long length = dialog.end.getTimeInMillis() - dialog.start.getTimeInMillis();
            dialog.start.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            dialog.end.setTimeInMillis(dialog.start.getTimeInMillis() + length);
        } else {
            // With no stored visit or no times, the start moves one day on and the slot lasts
            // three hours.
            dialog.start.add(Calendar.DATE, 1);
            dialog.end.setTime(dialog.start.getTime());
            dialog.end.add(Calendar.HOUR_OF_DAY, 3);
        }
        return dialog;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.reschedule);
    }

    @Override
    protected FormBody.Builder parameters() {
        // The base visit goes as visit_id 0 with is_base 1; any other visit sends its own id and
        // is_base 0.
        return super.parameters()
                .add("visit_id", isBase || visit == null ? "0" : "" + visit.getId())
                .add("is_base", isBase ? "1" : "0");
    }

    @Override
    protected AddEditScheduledVisitResponse send(FormBody.Builder builder) {
        return RequestWrapper.editScheduledVisit(builder);
    }

    @Override
    protected void keep(BookingMultipleDays saved) {
        // The visit in the response is not used. The one loaded in newInstance is stored through
        // the parent's keep, and with none loaded nothing is stored.
        if (visit == null) {
            return;
        }
        super.keep(visit);
        // For the base visit, the booking's own start and end are also set from the dialog's
        // calendars and saved.
        if (isBase) {
            booking.setBooking_start(start.getTime());
            booking.setBooking_end(end.getTime());
            Booking.updateBooking(booking);
        }
    }
}
