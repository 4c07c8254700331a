package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.CustomerContact;

/**
 * Implemented by the screens that show a booking, so dialogs and fragments that change the booking
 * can have it redrawn.
 */
public interface BookingDetailsAddEditActionsCallBack {
    void refreshBooking(Booking booking);

    void refreshBookingContacts(CustomerContact contact);

    void refreshBookingServices();
}
