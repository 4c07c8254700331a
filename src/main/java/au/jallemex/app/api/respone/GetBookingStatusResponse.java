/*
 * Carries the booking statuses parsed by Gson and an authorisation flag read through
 * NumberToBooleanAdapter.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.BookingStatus;

import java.util.ArrayList;

/**
 * Response of get-booking-status: the booking statuses to store.
 */
public class GetBookingStatusResponse {

    /**
     * Boxed Boolean: null when the body omits it, so check for null before unboxing.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    private ArrayList<BookingStatus> bookingStatus;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<BookingStatus> getBookingStatus() {
        return bookingStatus;
    }
}
