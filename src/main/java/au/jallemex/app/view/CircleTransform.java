/*
 * Crops a picture to a circle for Picasso. It takes the centred square of the shorter side, paints
 * it through a clamped shader into a circle of the same size, and recycles the intermediate
 * bitmaps along the way.
 */
package au.jallemex.app.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to a circle (the avatars of the field workers).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The shorter side sets the square. For example, 300x200 gives a size of 200 and a crop
        // starting at x 50, y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // For an already square source, createBitmap can hand back the source itself, and
        // recycling it then would destroy the crop.
        if (squared != source) {
            source.recycle();
        }
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader fills the circle with the square's pixels; CLAMP only matters at the edges.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(circle).drawCircle(radius, radius, radius, paint);
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache the result apart from the plain image.
        return "circle";
    }
}
