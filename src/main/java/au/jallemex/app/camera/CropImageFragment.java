/*
 * Shows a captured picture and saves it on request. newInstance packs the crop flag, raw image
 * bytes, EXIF rotation and cover size into the arguments, so they survive re-creation of the
 * fragment. onCreateView turns them once into the picture field through cropped, and Save writes
 * that field out. Saving does nothing when decoding failed or when the host is not
 * CropImageActivity.
 */
package au.jallemex.app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture handed over by CropImageActivity, turned by its EXIF rotation. Save cuts it
 * (to the centred square of the cover size when cropping to a square), writes it as a JPEG in
 * the app's files and hands the file back through CropImageActivity.returnPhotoUri.
 */
public class CropImageFragment extends Fragment {
    public static final String TAG = "CropImageFragment";
    /**
     * These argument keys are shared by newInstance and cropped; renaming a key on one side only
     * loses that value.
     */
    private static final String ARG_SQUARE = "crop_square";
    private static final String ARG_BYTES = "bitmap_bytes";
    private static final String ARG_ROTATION = "rotation";
    private static final String ARG_PARAMS = "image_params";

    /**
     * Set in onCreateView; null when the bytes are missing or don't decode, which savePicture
     * checks before writing.
     */
    private Bitmap picture;

    /**
     * parameters may be null, in which case cropped keeps the whole picture even when cropSquare
     * is true.
     */
    public static CropImageFragment newInstance(boolean cropSquare, byte[] bitmapBytes, int rotation, ImageParameters parameters) {
        CropImageFragment fragment = new CropImageFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SQUARE, cropSquare);
        args.putByteArray(ARG_BYTES, bitmapBytes);
        args.putInt(ARG_ROTATION, rotation);
        args.putParcelable(ARG_PARAMS, parameters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_image, container, false);
        ImageView ivPhoto = view.findViewById(R.id.iv_crop_photo);
        TextView tvSave = view.findViewById(R.id.tv_crop_save);
        picture = cropped();
        if (picture != null) {
            ivPhoto.setImageBitmap(picture);
        }
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        });
        return view;
    }

    /**
     * The picture turned upright, cut to the centred square of the cover size when asked; null
     * when the bytes are no picture.
     */
    private Bitmap cropped() {
        Bundle args = requireArguments();
        byte[] bytes = args.getByteArray(ARG_BYTES);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        // A missing rotation reads as 0, which leaves the picture as decoded.
        int rotation = args.getInt(ARG_ROTATION);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        int x = 0, y = 0, width = bitmap.getWidth(), height = bitmap.getHeight();
        ImageParameters params = args.getParcelable(ARG_PARAMS);
        if (args.getBoolean(ARG_SQUARE) && params != null) {
            // Example: a 4000×3000 bitmap with a 1080×1920 cover gives side = min(1080, 3000) =
            // 1080, x = (4000−1080)/2 = 1460 and y = (3000−1080)/2 = 960. Capping at the bitmap's
            // shorter side keeps the square inside the bitmap, which createBitmap requires.
            int side = Math.min(Math.min(params.mCoverWidth, params.mCoverHeight), Math.min(width, height));
            // A zero cover size gives side 0, and then the whole picture is kept.
            if (side > 0) {
                x = (width - side) / 2;
                y = (height - side) / 2;
                width = side;
                height = side;
            }
        }
        // The region is cut from the unrotated bitmap and then turned; a centred square stays
        // centred under any rotation. filter true smooths the rotated pixels. A 90° turn of an
        // uncut 4000×3000 bitmap yields 3000×4000.
        return Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
    }

    private void savePicture() {
        if (picture == null || !(getActivity() instanceof CropImageActivity)) {
            return;
        }
        // The timestamp keeps the files from successive saves apart; getFilesDir is the app's
        // private storage.
        File file = new File(requireContext().getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 out of 100.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // After a write failure no Uri is handed back to the activity.
            return;
        }
        ((CropImageActivity) getActivity()).returnPhotoUri(Uri.fromFile(file));
    }
}
