package au.jallemex.app.api.respone;

/**
 * Response of get-rating-details-for-booking; no caller reads a member of it.
 */
public class GetBookingRateResponse {
}
