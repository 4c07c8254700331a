package au.jallemex.app.api.respone;

/**
 * Response of get-repeated-booking-dates; no caller reads a member of it.
 */
public class RepeatedBookingDatesResponse {
}
