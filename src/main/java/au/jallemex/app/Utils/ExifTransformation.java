package au.jallemex.app.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that turns a camera photo upright, as its EXIF orientation tag says (the
 * photo is read from a content URI, or from a file path).
 */
public class ExifTransformation implements Transformation {
    private final Context context;
    private final Uri uri;

    public ExifTransformation(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int degrees = uri.getScheme() == null ? Utils.getOrientationFromExif(uri.getPath()) : Utils.getOrientationFromExif(context, uri);
        if (degrees <= 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    @Override
    public String key() {
        return "exif:" + uri;
    }
}
