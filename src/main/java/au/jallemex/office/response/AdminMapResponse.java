package au.jallemex.office.response;

/**
 * Response of office-user/get-map-info; no caller reads any of its values.
 */
public class AdminMapResponse {
}
