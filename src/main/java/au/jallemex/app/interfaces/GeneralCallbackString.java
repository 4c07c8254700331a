package au.jallemex.app.interfaces;

/**
 * Result of a dialog that returns a text (a note, a phone number...), or its failure/cancel.
 */
public interface GeneralCallbackString {
    void onSuccess(String value);

    void onFail();
}
