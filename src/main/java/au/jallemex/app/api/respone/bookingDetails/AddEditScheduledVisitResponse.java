package au.jallemex.app.api.respone.bookingDetails;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.BookingMultipleDays;

import com.google.gson.annotations.JsonAdapter;

/**
 * Response of add-scheduled-visit, edit-scheduled-visit and add-schedule-for-complaint: the
 * outcome and the visit as the server keeps it.
 */
public class AddEditScheduledVisitResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private Utils.MessageType type;
    private String msg;
    private BookingMultipleDays resultObject;

    public boolean isAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public BookingMultipleDays getResultObject() {
        return resultObject;
    }
}
