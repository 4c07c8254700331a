package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;

/**
 * Told when a visit of the booking was scheduled or rescheduled.
 */
public interface AddNextScheduleVisitCallBack {
    void refreshSchedule(Booking booking);

    void refreshSchedule(BookingMultipleDays bookingMultipleDays, Booking booking, boolean isScheduleByPassDate);
}
