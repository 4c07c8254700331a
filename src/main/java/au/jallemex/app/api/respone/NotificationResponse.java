/*
 * Carries one page of notifications that Gson reads into allNotification, plus the authorisation
 * flag.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.AllNotification;

import java.util.ArrayList;

/**
 * Response of the notification requests: the notifications of one page.
 */
public class NotificationResponse {

    /**
     * Boxed Boolean, so an absent key yields null rather than false, and callers comparing it must
     * handle null.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    private ArrayList<AllNotification> allNotification;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<AllNotification> getAllNotification() {
        return allNotification;
    }
}
