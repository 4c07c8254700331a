package au.jallemex.app.api.respone;

/**
 * Response of get-state and get-cities; no caller reads a member of it.
 */
public class GetCountriesResponse {
}
