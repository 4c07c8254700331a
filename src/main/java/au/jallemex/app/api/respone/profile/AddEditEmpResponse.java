package au.jallemex.app.api.respone.profile;

/**
 * Response of storing or updating a subworker; no caller reads any of its values.
 */
public class AddEditEmpResponse {
}
