/*
 * Full-screen activity that takes an image location from the "uri" extra and reads the image's
 * size, full bytes and EXIF orientation. It passes these to a CropImageFragment placed in the
 * fragment_cropimage container. On Android Q and later the extra is parsed as a URI and read
 * through the content resolver; earlier versions treat it as a file path. returnPhotoUri delivers
 * an OK result carrying a given URI and finishes the activity, while onCancel pops the fragment
 * back stack.
 */
package au.jallemex.app.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends BaseActivity {
    public static final String TAG = "CropImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        this.setTheme(R.style.squarecamera__CameraFullScreenTheme);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_crop_image);

        // With no "uri" extra nothing is loaded, and the layout stays without a fragment.
        String uri = getIntent().getStringExtra("uri");

        if (uri != null) {
            Uri img;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                img = Uri.parse(uri);
            } else {
                img = Uri.fromFile(new File(uri));
            }

            if (img != null) {
                try {
                    // this class contains our parameters
                    ImageParameters mParams = new ImageParameters();
                    // We only want the width and height of the image so we don't hold up memory.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating any
                    // pixel memory.
                    options.inJustDecodeBounds = true;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        InputStream boundsStream = getContentResolver().openInputStream(img);
                        try {
                            BitmapFactory.decodeStream(boundsStream, null, options);
                        } finally {
                            if (boundsStream != null) {
                                boundsStream.close();
                            }
                        }
                    } else {
                        BitmapFactory.decodeFile(new File(uri).getAbsolutePath(), options);
                    }

                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;

                    // the cover size is the full image size
                    mParams.mCoverHeight = imageHeight;
                    mParams.mCoverWidth = imageWidth;

                    // read the whole image into a byte array
                    InputStream inputStream = getContentResolver().openInputStream(img);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int size;

                    if (inputStream != null) {
                        try {
                            while ((size = inputStream.read(buffer)) != -1) {
                                output.write(buffer, 0, size);
                            }
                        } finally {
                            inputStream.close();
                        }
                    }

                    byte[] byteArray = output.toByteArray();

                    int exifOrientation;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        exifOrientation = Utils.getOrientationFromExif(this, img);
                    } else {
                        // Before Q the orientation is read from a plain path, so the string is
                        // wrapped as a URI and its path component taken back out.
                        Uri thumbUri = Uri.parse("file:///" + uri);
                        String filePath = thumbUri.getPath();

                        exifOrientation = Utils.getOrientationFromExif(filePath);
                    }

                    // -1 means the orientation could not be read
                    int orientation = 0;
                    if (exifOrientation != -1) {
                        orientation = exifOrientation;
                    }

                    // The fragment is only added on first creation. After recreation the fragment
                    // manager restores the existing one, and replacing it again would rebuild it
                    // from a fresh decode.
                    if (savedInstanceState == null) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_cropimage, CropImageFragment.newInstance(true, byteArray, orientation, mParams.createCopy()), CropImageFragment.TAG)
                                .commit();
                    }
                } catch (FileNotFoundException e) {
                    // Read errors are only printed; the activity stays open with no crop fragment.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void returnPhotoUri(Uri uri) {
        Intent data = new Intent();
        data.setData(uri);

        // When this activity is hosted inside a parent, the result is set on the parent, because
        // that is the activity whose result reaches the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            getParent().setResult(Activity.RESULT_OK, data);
        }

        finish();
    }

    public void onCancel(View v) {
        // This removes only the most recent back-stack entry; it neither finishes the activity nor
        // sets a result.
        getSupportFragmentManager().popBackStack();
    }
}
