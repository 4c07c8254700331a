/*
 * Carries two ints, the cover height and width, through a Parcel so they can travel in a
 * fragment's argument Bundle.
 */
package au.jallemex.app.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The size of the picture being cropped ("cover" size), handed from CropImageActivity to
 * CropImageFragment in the fragment's arguments.
 */
public class ImageParameters implements Parcelable {
    public int mCoverHeight;
    public int mCoverWidth;

    public ImageParameters() {
    }

    /**
     * Reads height and then width, the same order writeToParcel writes them; changing one order
     * without the other swaps the sides.
     */
    private ImageParameters(Parcel in) {
        mCoverHeight = in.readInt();
        mCoverWidth = in.readInt();
    }

    /**
     * Returns a separate instance, so changing the copy's fields leaves this one untouched.
     */
    public ImageParameters createCopy() {
        ImageParameters copy = new ImageParameters();
        copy.mCoverHeight = mCoverHeight;
        copy.mCoverWidth = mCoverWidth;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCoverHeight);
        dest.writeInt(mCoverWidth);
    }

    /**
     * Bundle.getParcelable uses this to rebuild the object from its Parcel.
     */
    public static final Creator<ImageParameters> CREATOR = new Creator<ImageParameters>() {
        @Override
        public ImageParameters createFromParcel(Parcel in) {
            return new ImageParameters(in);
        }

        @Override
        public ImageParameters[] newArray(int size) {
            return new ImageParameters[size];
        }
    };
}
