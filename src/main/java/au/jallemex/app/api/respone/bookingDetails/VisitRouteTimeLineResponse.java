package au.jallemex.app.api.respone.bookingDetails;

/**
 * Response of get-booking-visit-timeline; no caller reads any of its values.
 */
public class VisitRouteTimeLineResponse {
}
