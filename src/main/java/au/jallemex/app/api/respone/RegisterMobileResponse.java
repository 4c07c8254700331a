package au.jallemex.app.api.respone;

/**
 * Response of register-mobile-ios; no caller reads a member of it.
 */
public class RegisterMobileResponse {
}
