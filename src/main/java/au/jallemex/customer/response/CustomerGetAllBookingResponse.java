package au.jallemex.customer.response;

import au.jallemex.app.db.table.Booking;

import java.util.ArrayList;

/**
 * Response of get-all-bookings for a customer: one page of bookings under result.result.
 */
public class CustomerGetAllBookingResponse {

    private BookingsResult result;

    public BookingsResult getResult() {
        return result;
    }

    /**
     * The "result" object of the customer booking responses, holding the bookings.
     */
    public static class BookingsResult {

        private ArrayList<Booking> result;

        public ArrayList<Booking> getResult() {
            return result;
        }
    }
}
