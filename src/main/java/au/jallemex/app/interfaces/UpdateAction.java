package au.jallemex.app.interfaces;

import android.content.DialogInterface;

/**
 * The "update required" dialog's Update button: gets the dialog, which it closes before acting.
 */
public interface UpdateAction {
    void onUpdate(DialogInterface dialog);
}
