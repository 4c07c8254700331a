package au.jallemex.app.api.respone;

/**
 * Response of get-service-details; no caller reads a member of it.
 */
public class ServicesDetailsResponse {
}
