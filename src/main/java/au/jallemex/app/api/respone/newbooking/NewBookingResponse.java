package au.jallemex.app.api.respone.newbooking;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Booking;

import java.util.ArrayList;

/**
 * Response of the customer's new-booking requests (add-booking, confirm-booking-and-pay,
 * create-estimate-by-customer, save-booking-data-by-customer): the new booking's id and number,
 * the saved bookings, and a secure_url when payment is still due.
 */
public class NewBookingResponse {

    private Utils.MessageType type;
    private String message;
    private int success;
    private int booking_id;
    private String booking_number;
    private String result;
    private String secure_url;
    private Bookings bookings;

    public Utils.MessageType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public String getBooking_number() {
        return booking_number;
    }

    /**
     * The booking number, as add-booking returns it.
     */
    public String getResult() {
        return result;
    }

    public String getSecure_url() {
        return secure_url;
    }

    public Bookings getBookings() {
        return bookings;
    }

    /**
     * The saved bookings under "booking".
     */
    public static class Bookings {

        private ArrayList<Booking> booking;

        public ArrayList<Booking> getBooking() {
            return booking;
        }
    }
}
