package au.jallemex.app.api.respone;

import au.jallemex.app.db.table.Booking;

import java.util.ArrayList;

/**
 * Response of contractor/get-repeated-bookings: the authorisation flag and the repeated bookings
 * of the job request.
 */
public class JobRequestRepeatedBookingsResponse {

    private boolean authorized;
    private ArrayList<Booking> bookings;

    public boolean getAuthorized() {
        return authorized;
    }

    public ArrayList<Booking> getBookings() {
        return bookings;
    }
}
