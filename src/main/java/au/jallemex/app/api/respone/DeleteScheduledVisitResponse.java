package au.jallemex.app.api.respone;

/**
 * Response of delete-scheduled-visit: the authorisation flag.
 */
public class DeleteScheduledVisitResponse {

    private boolean authorized;

    public boolean getAuthorized() {
        return authorized;
    }
}
