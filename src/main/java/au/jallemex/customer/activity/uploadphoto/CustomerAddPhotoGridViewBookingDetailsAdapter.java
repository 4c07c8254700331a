/*
 * Feeds a three-column photo grid for a booking: position 0 is an add tile, and each later
 * position shows the Uri at that index of the list passed in. Tapping the add tile checks runtime
 * permissions and the photo limit before asking the owning activity to take a photo. Tapping a
 * thumbnail opens the full-image screen with that photo's details, read from the activity's static
 * imgList at an offset of one. Before Android 10 a loader view is hidden once every thumbnail has
 * loaded or failed; loadedImgs and loadedPositions track this, and notifyDataSetChanged resets
 * both.
 */
package au.jallemex.customer.activity.uploadphoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.ExifTransformation;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;

public class CustomerAddPhotoGridViewBookingDetailsAdapter extends BaseAdapter {
    /**
     * The owning activity, typed concretely because getView reads its window metrics and isFirst
     * flag and calls its requestForCameraPermission.
     */
    private CustomerAddImageBookingDetails mContext;
    /**
     * Index 0 belongs to the add tile, so the photo count is size - 1, and photo n sits at index
     * n.
     */
    private ArrayList<Uri> mThumbIds;
    /**
     * Maximum number of photos; the add tile compares it against the shared list size plus one to
     * allow for the entry at index 0.
     */
    private int limit;
    private int bookingId;
    /**
     * Progress view that only the pre-Q load callbacks hide, once all thumbnails have settled.
     */
    private ViewGroup loader;
    /**
     * Counts finished thumbnail loads in the pre-Q branch only, once per position; it is reset
     * in notifyDataSetChanged.
     */
    private int loadedImgs;
    /**
     * Positions already counted into loadedImgs. If the grid calls getView again for the same
     * position on a relayout, the count cannot grow twice and hide the loader early.
     */
    private final HashSet<Integer> loadedPositions = new HashSet<>();
    private Booking booking;

    CustomerAddPhotoGridViewBookingDetailsAdapter(CustomerAddImageBookingDetails c, ArrayList<Uri> thumbIds,
                                                  int limit, int bookingId, ViewGroup loader, Booking booking) {
        mThumbIds = thumbIds;
        mContext = c;
        this.limit = limit;
        this.bookingId = bookingId;
        this.loader = loader;
        loadedImgs = 0;
        this.booking = booking;
    }

    public int getCount() {
        return mThumbIds.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Both are cleared before the redraw because a deletion shifts every later position, and
        // stale entries would stop the shifted positions from being counted.
        loadedImgs = 0;
        loadedPositions.clear();
        super.notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return mThumbIds.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // position 0 is the "+" add button, every other position is a photo thumbnail
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Screen width less three 16dp gaps, split into three square cells. For example, 1080 px
        // at density 3 gives dp16 = 48, 1080 - 144 = 936, so each cell is 312 px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int deviceWidth = displaymetrics.widthPixels;
        int dp16 = (int) ((mContext.getResources().getDisplayMetrics().density) * 16);
        deviceWidth -= 3 * dp16;
        int itemWidth = deviceWidth / 3;

        // convertView is never reused, so every call builds a fresh view, and its callbacks
        // capture this call's position.
        if (position == 0) {
            TextView txtView = new TextView(mContext);
            txtView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            txtView.setBackgroundResource(R.drawable.white_background_with_border_and_shadow);
            txtView.setText("+");
            txtView.setTextSize(40);
            txtView.setGravity(Gravity.CENTER);
            txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // From Android 6 the camera and storage grants are requested at runtime. When
                    // they are missing, the tap only requests them, and the user must tap again to
                    // continue.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, CheckAndRequestPermission.getCameraAndStoragePermissions())) {
                            CheckAndRequestPermission.requestCameraAndStoragePermission(MainApplication.sLastActivity);
                        } else {
                            // mUrls counts the entry at index 0 as well as the photos, so below
                            // limit + 1 means fewer than limit photos. With limit 5, six entries
                            // show the limit dialog instead.
                            if (CustomerAddImageBookingDetails.mUrls.size() < limit + 1) {
                                mContext.requestForCameraPermission();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                        .setMessage(mContext.getString(R.string.maximum_number_of_photos) + limit + mContext.getString(R.string.reached))
                                        .setPositiveButton(mContext.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                            }
                        }
                    } else {
                        // Below Android 6 the permissions are granted at install time, so only the
                        // photo limit is checked.
                        if (CustomerAddImageBookingDetails.mUrls.size() < limit + 1) {
                            mContext.requestForCameraPermission();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                    .setMessage(mContext.getString(R.string.maximum_number_of_photos) + limit + mContext.getString(R.string.reached))
                                    .setPositiveButton(mContext.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }

                }
            });
            // isFirst makes the first render of the add tile start the photo flow once
            // automatically. Clearing it on the activity stops later redraws from repeating it.
            if (mContext.isFirst) {
                txtView.performClick();
                mContext.isFirst = false;
            }
            return txtView;
        } else {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            // From Android 10 the Uri is loaded directly with ExifTransformation applied. The
            // older branch loads by file path and is the only branch with callbacks that report
            // completion.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Picasso.get()
                        .load(mThumbIds.get(position))
                        .transform(new ExifTransformation(mContext, mThumbIds.get(position)))
                        .into(imageView);
            } else {
                Picasso.get()
                        .load("file://" + mThumbIds.get(position).getPath())
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Each position adds to the count once, whether it succeeded or
                                // failed, so the count reaches the photo count exactly when every
                                // thumbnail has settled.
                                if (loadedPositions.add(position)) loadedImgs++;
                                // The size - 1 excludes the "+" entry. The loader hides once the
                                // finished count reaches the number of photos. Failed loads are
                                // counted in onError as well. The Q
                                // branch never hides it.
                                if (loadedImgs >= mThumbIds.size() - 1) {
                                    loader.setVisibility(View.GONE);
                                }
                                Log.i("Picasso", "success");
                            }

                            @Override
                            public void onError(Exception e) {
                                if (loadedPositions.add(position)) loadedImgs++;
                                if (loadedImgs >= mThumbIds.size() - 1) {
                                    loader.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, CustomerFullImageBookingDetailsActivity.class);
                    // img_num is the grid position, which is also the photo's 1-based number
                    // because position 0 is the add tile; total_img is the photo count. The second
                    // photo sits at position 2 and is labelled 2/N.
                    i.putExtra("img_num", position);
                    i.putExtra("total_img", mThumbIds.size() - 1);
                    i.putExtra("img_URI", mThumbIds.get(position).toString());
                    i.putExtra("booking_ID", bookingId);
                    // imgList has no entry for the add tile, so the details of the photo at grid
                    // position p are at p - 1.
                    i.putExtra("img_type", CustomerAddImageBookingDetails.imgList.get(position - 1).getImageType());
                    i.putExtra("img_service", CustomerAddImageBookingDetails.imgList.get(position - 1).getService());
                    i.putExtra("img_type_name", CustomerAddImageBookingDetails.imgList.get(position - 1).getImageTypeName());
                    i.putExtra("img_service_name", CustomerAddImageBookingDetails.imgList.get(position - 1).getServiceName());
                    i.putExtra("img_comment", CustomerAddImageBookingDetails.imgList.get(position - 1).getComment());
                    i.putExtra("img_date", CustomerAddImageBookingDetails.imgList.get(position - 1).getDate());
                    i.putExtra("isComplaint",CustomerAddImageBookingDetails.isComplaint);
                    // The cast selects the Parcelable overload of putExtra, matching the
                    // getParcelableExtra read on the full-image screen.
                    i.putExtra("booking",(Parcelable) booking);
                    mContext.startActivity(i);
                }
            });
            return imageView;
        }
    }

}
