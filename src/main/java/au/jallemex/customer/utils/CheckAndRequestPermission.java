package au.jallemex.customer.utils;

import android.Manifest;

import androidx.fragment.app.Fragment;

/**
 * The customer side's permission helper: the app's, plus the call request made from a dialog, whose
 * result (request code 9) comes back to the dialog itself.
 */
public class CheckAndRequestPermission extends au.jallemex.app.Utils.CheckAndRequestPermission {

    public static final int REQUEST_CALL_AND_MIC_FROM_DIALOG = 9;

    public static void requestCallAndMicPermissionFromDialog(Fragment dialog) {
        dialog.requestPermissions(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO}, REQUEST_CALL_AND_MIC_FROM_DIALOG);
    }
}
