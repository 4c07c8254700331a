package au.jallemex.app.api.respone;

/**
 * Response of get-services-by-category-id; no caller reads a member of it.
 */
public class ServicesByCategoryIDResponse {
}
