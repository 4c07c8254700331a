package au.jallemex.app.api.respone;

/**
 * Response of service-rates; no caller reads a member of it.
 */
public class ServiceRatesResponse {
}
