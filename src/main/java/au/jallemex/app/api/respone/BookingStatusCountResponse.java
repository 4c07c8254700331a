/*
 * Holds the per-status booking counts parsed by Gson, with the authorisation flag read through
 * NumberToBooleanAdapter.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.BookingStatusCount;

import java.util.ArrayList;

/**
 * Response of get-counts: the number of bookings in each status.
 */
public class BookingStatusCountResponse {

    /**
     * Boxed Boolean, so a body without the key leaves null, and unboxing it unchecked throws
     * NullPointerException.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    private ArrayList<BookingStatusCount> bookingStatusCounts;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<BookingStatusCount> getBookingStatusCounts() {
        return bookingStatusCounts;
    }
}
