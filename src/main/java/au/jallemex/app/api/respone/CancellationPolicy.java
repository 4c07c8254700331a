package au.jallemex.app.api.respone;

/**
 * Response of get-cancelation-policy; no caller reads a member of it.
 */
public class CancellationPolicy {
}
