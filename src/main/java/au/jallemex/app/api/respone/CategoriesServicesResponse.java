package au.jallemex.app.api.respone;

/**
 * Response of get-categories-list; no caller reads a member of it.
 */
public class CategoriesServicesResponse {
}
