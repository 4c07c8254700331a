package au.jallemex.app.api.respone;

/**
 * Response of update-booking-discount; no caller reads a member of it.
 */
public class EditBookingResponse {
}
