package au.jallemex.app.api.respone;

import au.jallemex.app.db.table.Booking;

import java.util.ArrayList;

/**
 * Response of get-all-bookings for the repeats of a booking.
 */
public class RepeatBookingResponse {

    private ArrayList<Booking> repeated_bookings;

    public ArrayList<Booking> getRepeated_bookings() {
        return repeated_bookings;
    }
}
