package au.jallemex.app.interfaces;

/**
 * A screen that closes itself when the OK of its result dialog (General_dialog) is pressed, e.g.
 * after a paid invoice or a sent receipt.
 */
public interface DialogAction {
    void okLister();
}
