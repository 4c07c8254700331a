/*
 * Builds the permission arrays for each feature, choosing the Android 13 media permissions or the
 * older storage pair by SDK level. Screens first call a has… check, then a request… method, and
 * then read the result with isFoundPermissionDenied. When the result is a refusal,
 * isNeverAskSelected decides whether only requestPermissionWithSettingsActionDialog can still
 * help, and that dialog takes one of the getGrantMsg… texts. The request codes are the link
 * between each request and the screen's result handler.
 */
package au.jallemex.app.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;

/**
 * Runtime permissions: the permission sets the screens ask for, whether they are held, the
 * requests (each with the request code its screen's onRequestPermissionsResult handles) and the
 * dialog that sends the user to the app's settings after "never ask again".
 */
public class CheckAndRequestPermission {

    /**
     * Result handlers match on these values. Three request methods share
     * REQUEST_CAMERA_AND_STORAGE, so its handler gets the same code from an activity, a fragment
     * or a sheet dialog.
     */
    public static final int REQUEST_MEDIA_IMAGES = 2;
    public static final int REQUEST_LOCATION = 3;
    public static final int REQUEST_AUDIO_AND_STORAGE = 7;
    public static final int REQUEST_CAMERA_AND_STORAGE = 8;
    public static final int REQUEST_CALL_AND_MIC = 10;
    public static final int REQUEST_CAMERA = 11;
    public static final int REQUEST_NOTIFICATIONS = 55;

    /**
     * These arrays are passed to requestPermissions as they are rather than copied, so they must
     * not be changed.
     */
    private static final String[] CALL_AND_MIC = {Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static String[] getCameraPermission() {
        return new String[]{Manifest.permission.CAMERA};
    }

    /** Reading the photos: media images from Android 13, the shared storage before. */
    public static String[] getMediaImagesStoragePermissions() {
        // TIRAMISU is API 33 (Android 13), where READ_MEDIA_IMAGES takes the place of the storage
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getCameraAndStoragePermissions() {
        // On API 33 and later this gives {CAMERA, READ_MEDIA_IMAGES}; before that it gives
        // {CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}.
        return join(Manifest.permission.CAMERA, getMediaImagesStoragePermissions());
    }

    public static String[] getAudioAndStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO};
        }
        // Below API 33 audio files come under the same storage pair, so the image-storage set
        // serves here too.
        return join(Manifest.permission.RECORD_AUDIO, getMediaImagesStoragePermissions());
    }

    public static String getGrantMsgCameraAndStoragePermissions() {
        // The text is resolved through the application context, so it follows that context's
        // locale.
        return MainApplication.getContext().getString(R.string.msgWrapper_grant_camera_and_storage_access_click_on_setting);
    }

    public static String getGrantMsgMediaImagesStoragePermissions() {
        return MainApplication.getContext().getString(R.string.msgWrapper_grant_media_images_access_click_on_setting);
    }

    public static String getGrantMsgAudioAndStoragePermissions() {
        return MainApplication.getContext().getString(R.string.msgWrapper_grant_microphone_and_storage_access_click_on_setting);
    }

    /**
     * Stops at the first permission not granted; with no permissions passed it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCallAndMicPermission(Context context) {
        return hasPermissions(context, CALL_AND_MIC);
    }

    public static boolean hasLocationPermission() {
        // Only fine location is checked, although LOCATION requests both fine and coarse.
        return hasPermissions(MainApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** True when a permission was refused, or the request was cancelled (no results). */
    public static boolean isFoundPermissionDenied(int[] grantResults) {
        // A cancelled request delivers an empty array, and this counts it as a denial, so callers
        // never read it as a grant.
        if (grantResults == null || grantResults.length == 0) {
            return true;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the permissions is refused and Android will no longer ask for it ("never ask
     * again"), so only the settings can grant it.
     */
    public static boolean isNeverAskSelected(String[] permissions, Context context) {
        // The rationale check needs an Activity, so any other context gives false.
        if (!(context instanceof Activity) || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            // Android also reports no rationale before the first request, so this is only
            // meaningful after a denied result has come back.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestAudioAndStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, getAudioAndStoragePermissions(), REQUEST_AUDIO_AND_STORAGE);
    }

    public static void requestCallAndMicPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, CALL_AND_MIC, REQUEST_CALL_AND_MIC);
    }

    public static void requestCameraAndStoragePermission(Context context) {
        // With a non-Activity context no request is made and no result will arrive.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, getCameraAndStoragePermissions(), REQUEST_CAMERA_AND_STORAGE);
        }
    }

    /** The fragment gets the result in its own onRequestPermissionsResult. */
    public static void requestCameraAndStoragePermissionFromFragment(Fragment fragment) {
        // Fragment.requestPermissions sends the result to the fragment's own callback, not to its
        // activity's.
        fragment.requestPermissions(getCameraAndStoragePermissions(), REQUEST_CAMERA_AND_STORAGE);
    }

    public static void requestCameraAndStoragePermissionSheetDialog(Fragment dialog) {
        dialog.requestPermissions(getCameraAndStoragePermissions(), REQUEST_CAMERA_AND_STORAGE);
    }

    public static void requestStoragePermissionSheetDialog(Fragment dialog) {
        dialog.requestPermissions(getMediaImagesStoragePermissions(), REQUEST_MEDIA_IMAGES);
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, getCameraPermission(), REQUEST_CAMERA);
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, LOCATION, REQUEST_LOCATION);
    }

    /**
     * Asks for the notification permission (Android 13 and later) when it is not held; true when
     * it asked, and the screen then goes on in onRequestPermissionsResult.
     */
    public static boolean shouldShowRequestNotificationPermission(Activity activity) {
        // Below API 33 notifications need no runtime permission, so this returns false and the
        // caller goes on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !hasPermissions(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
            return true;
        }
        return false;
    }

    /**
     * Explains which permission is missing and offers to open the app's settings page.
     */
    public static void requestPermissionWithSettingsActionDialog(final Context context, String message) {
        // A dialog cannot be shown on a finishing activity, so no dialog is built in that case.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.msgWrapper_grant_call_access_goto, (dialog, which) -> {
                    // The "package:<name>" URI opens this app's own details page, where the user
                    // can turn the permissions on.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static String[] join(String first, String[] rest) {
        // The new array is one longer than rest, with first at index 0; for example CAMERA plus a
        // two-item rest gives three items.
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }
}
