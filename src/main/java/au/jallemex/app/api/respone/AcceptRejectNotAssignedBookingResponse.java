package au.jallemex.app.api.respone;

/**
 * Response of accept-or-reject-assigned-booking; no caller reads a member of it.
 */
public class AcceptRejectNotAssignedBookingResponse {
}
