package au.jallemex.app.api.respone.bookingDetails;

/**
 * Response of contractor/assign-subworker; no caller reads any of its values.
 */
public class AssignSubworkerResponse {
}
