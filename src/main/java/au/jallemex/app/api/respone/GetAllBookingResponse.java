package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Customer;

import java.util.ArrayList;

/**
 * Response of get-all-bookings, add-booking-by-contractor and the booking sync requests: bookings,
 * deleted booking ids, customers, whether this was the last batch, and for a customer login its
 * access token. The flag is a Boolean, so a body without it gives null.
 */
public class GetAllBookingResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    private String msg;
    private String accessToken;
    private boolean is_last_request;
    private ArrayList<Customer> customers;
    private ArrayList<DeletedBooking> deleted_bookings;
    private ResultAllBookingObject resultAllBookingObject;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean getIs_last_request() {
        return is_last_request;
    }

    public ArrayList<Customer> getCustomers() {
        return customers;
    }

    public ArrayList<DeletedBooking> getDeleted_bookings() {
        return deleted_bookings;
    }

    public ResultAllBookingObject getResultAllBookingObject() {
        return resultAllBookingObject;
    }

    /**
     * The bookings of the response.
     */
    public static class ResultAllBookingObject {

        private ArrayList<Booking> bookings;

        public ArrayList<Booking> getBookings() {
            return bookings;
        }
    }

    /**
     * A booking the server deleted, by id.
     */
    public static class DeletedBooking {

        private int booking_id;

        public int getBooking_id() {
            return booking_id;
        }
    }
}
