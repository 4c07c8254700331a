package au.jallemex.app.api.respone.newbooking;

/**
 * Response of get-contractors-with-unavailable-time; no caller reads any of its values.
 */
public class GetUnavailablesForDate {
}
