package au.jallemex.app.api.respone.bookingDetails;

/**
 * Response of get-today-process; no caller reads any of its values.
 */
public class TodayProcessTimelineResponse {
}
