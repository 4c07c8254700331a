package au.jallemex.app.annca;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen without a view of its own that Annca opens: it hands the capture to the device's camera
 * app (or its gallery), stores the photo it gets back as a JPEG file in the app's cache and
 * returns that file as a "file://" address in "file_path_arg" (the uploads open photos through
 * the content resolver), with the caller's question and field extras.
 * A cancelled or failed capture returns RESULT_CANCELED.
 */
public class AnncaActivity extends Activity {

    static final String EXTRA_FROM_GALLERY = "annca_from_gallery";
    static final String EXTRA_FRONT_CAMERA = "annca_front_camera";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return;
        Intent pick;
        if (getIntent().getBooleanExtra(EXTRA_FROM_GALLERY, false)) {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        } else {
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (getIntent().getBooleanExtra(EXTRA_FRONT_CAMERA, false))
                pick.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = resultCode == RESULT_OK && data != null ? save(data) : null;
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("file_path_arg", path);
            result.putExtra("QuestionsId", getIntent().getIntExtra("QuestionsId", 0));
            result.putExtra("QuestionsPosition", getIntent().getIntExtra("QuestionsPosition", -1));
            if (getIntent().hasExtra("CustomerPropertiesFieldsValue"))
                result.putExtra("CustomerPropertiesFieldsValue", (Parcelable) getIntent().getParcelableExtra("CustomerPropertiesFieldsValue"));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /** Writes the picked image (a content Uri, or the camera's bitmap) to a new file; its address, or null. */
    private String save(Intent data) {
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Uri uri = data.getData();
            Object bitmap = data.getExtras() != null ? data.getExtras().get("data") : null;
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1)
                        out.write(buffer, 0, len);
                }
            } else if (bitmap instanceof Bitmap) {
                ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                file.delete();
                return null;
            }
            return Uri.fromFile(file).toString();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            file.delete();
            return null;
        }
    }
}
