package au.jallemex.app.interfaces;

/**
 * Result of a dialog or step: success, success with a value (a key, a role...), or failure.
 */
public interface GeneralCallback {
    void onSuccess();

    void onSuccess(int value);

    void onFailed();
}
