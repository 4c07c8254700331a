package au.jallemex.app.api.respone.bookingDetails;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;

/**
 * Response of add-scheduled-visit, edit-scheduled-visit and add-schedule-for-complaint.
 */
public class AddEditScheduledVisitResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;

    public boolean isAuthrezed() {
        return authrezed;
    }
}
