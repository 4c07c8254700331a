package au.jallemex.app.api.respone.profile;

/**
 * Response of add-edit-social-networks; no caller reads any of its values.
 */
public class AddSocialNetworksResponse {
}
