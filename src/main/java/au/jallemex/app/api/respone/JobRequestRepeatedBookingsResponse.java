package au.jallemex.app.api.respone;

/**
 * Response of contractor/get-repeated-bookings: the authorisation flag.
 */
public class JobRequestRepeatedBookingsResponse {

    private boolean authorized;

    public boolean getAuthorized() {
        return authorized;
    }
}
