package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.AllowedBookingStatus;

import java.util.ArrayList;

/**
 * Response of allowed-booking-status: the statuses each status may move to. The flag is a Boolean,
 * so a body without it gives null.
 */
public class AllowedBookingStatusResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    private ArrayList<AllowedBookingStatus> allowedBookingStatus;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<AllowedBookingStatus> getAllowedBookingStatus() {
        return allowedBookingStatus;
    }
}
