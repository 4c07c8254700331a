package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.Booking;

/**
 * Result of choosing or editing customer properties: chosen for a new booking (onSuccess), one
 * property of a booking edited, or the booking saved with its new properties.
 */
public interface OnSaveCustomerProperties {
    void onSuccess();

    void onEditFromBookingDetails(int position, String comment, int booking_property_id, int property_id);

    void onSuccessFromBooking(Booking booking);
}
