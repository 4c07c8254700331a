/*
 * Shows one booking photo full screen with a number label, its type and service, and an optional
 * date and comment, all read from intent extras before afterViews wires up the screen. The menu
 * deletes the photo or edits its details. Either action changes the static imgList and mUrls on
 * CustomerAddImageBookingDetails directly and then finishes, so the grid screen sees the change on
 * return. Tapping the image slides the top toolbar and bottom bar out or back in. The image loads
 * from the Uri with EXIF handling from Android 10, and from its file path before that.
 */
package au.jallemex.customer.activity.uploadphoto;

import android.animation.Animator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.ExifTransformation;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.dialog.PhotoDetailsDialog;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.customer.activity.CustomerBaseActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomerFullImageBookingDetailsActivity extends CustomerBaseActivity {

    /**
     * img_num is the 1-based photo number taken from the grid position. It indexes mUrls directly
     * and imgList minus one. total_img is the photo count used only for the label.
     */
    int img_num;
    int total_img;
    int booking_ID;

    String img_type;
    String img_service;
    String img_comment;
    String img_date;
    String img_type_name;
    String img_service_name;
    Uri img_URI;
    Booking booking;
    /**
     * Selects "complaint" or "booking" mode for the details dialog; it stays false when the extra
     * is absent.
     */
    private boolean isComplaint = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        // Views are bound before afterViews runs, since it dereferences each of them when setting
        // text and listeners.
        taBack = findViewById(R.id.activity_full_image_taBack);
        tvImageNumber = findViewById(R.id.activity_full_image_tvImageNumber);
        taMenu = findViewById(R.id.activity_full_image_taMenu);
        ivImage = findViewById(R.id.activity_full_image_ivImage);
        tvImageType = findViewById(R.id.activity_full_image_tvImageType);
        tvImageComment = findViewById(R.id.activity_full_image_tvImageComment);
        myToolbar = findViewById(R.id.activity_full_image_toolBar);
        ll_bottoms = findViewById(R.id.ll_bottoms);

        if (getIntent() != null) {
            // Any exception while reading extras is printed, and the screen continues with the
            // fields set up to that point. Absent int extras default to 0.
            try {
                img_num = getIntent().getIntExtra("img_num", 0);
                total_img = getIntent().getIntExtra("total_img", 0);
                booking_ID = getIntent().getIntExtra("booking_ID", 0);
                img_type = getIntent().getStringExtra("img_type");
                img_service = getIntent().getStringExtra("img_service");
                img_comment = getIntent().getStringExtra("img_comment");
                img_date = getIntent().getStringExtra("img_date");
                img_type_name = getIntent().getStringExtra("img_type_name");
                img_service_name = getIntent().getStringExtra("img_service_name");
                img_URI = Uri.parse(getIntent().getStringExtra("img_URI"));
                booking = getIntent().getParcelableExtra("booking");
                isComplaint = getIntent().getBooleanExtra("isComplaint",false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the extras are read because the label, the listeners and the image load all
        // use those fields.
        afterViews();
    }

    public void afterViews() {
        String imageNum = "";
        // The third of five photos shows "3/5".
        imageNum = imageNum + this.img_num + "/" + this.total_img;
        tvImageNumber.setText(imageNum);

        // With both names present the label reads "type - service", for example "Damage -
        // Kitchen". With only one name it shows that name, and with neither the layout's text
        // stays. The comment view is made visible only when a service name exists.
        String img_type = this.img_type_name != null && this.img_type_name.length() > 0 ? this.img_type_name : "";

        if (this.img_service_name != null && this.img_service_name.length() > 0) {
            if (img_type.length() > 0) {
                img_type = img_type + " - " + this.img_service_name;
                tvImageType.setText(img_type);
            } else {
                img_type = this.img_service_name;
                tvImageType.setText(img_type);
            }
            tvImageComment.setVisibility(View.VISIBLE);
        } else if (img_type.length() > 0) {
            tvImageType.setText(img_type);
        }

        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvImageComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the date, followed by the comment on a new line when it is
                // non-empty; with no comment it shows only the date.
                String imageComment = img_date;
                if (img_comment != null && img_comment.length() > 0) {
                    imageComment = imageComment + "\n" + img_comment;
                    tvImageComment.setText(imageComment);
                } else {
                    tvImageComment.setText(imageComment);
                }
            }
        });

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setImageTap();
            }
        });

        taMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popup = new PopupMenu(CustomerFullImageBookingDetailsActivity.this, v);
                popup.inflate(R.menu.menu_actionbar_full_image);

                // The details item reads as edit when the photo already has a type name, and as
                // add otherwise.
                MenuItem menuItem = popup.getMenu().findItem(R.id.manu_actionbar_full_image_btnAddDetails);
                if (img_type_name != null && img_type_name.length() > 0)
                    menuItem.setTitle(MainApplication.sLastActivity.getString(R.string.edit_details));
                else
                    menuItem.setTitle(MainApplication.sLastActivity.getString(R.string.add_details));

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.manu_actionbar_full_image_btnDelete) {
                            // Removes imgList at img_num - 1 and mUrls at img_num, so photo 2
                            // removes imgList[1] and mUrls[2], keeping the two lists aligned.
                            // Notifying the shared adapter afterwards also resets its load
                            // counters, and isDeleted is set for the grid screen to react to on
                            // return.
                            CustomerAddImageBookingDetails.imgList.remove(img_num - 1);
                            CustomerAddImageBookingDetails.mUrls.remove(img_num);
                            CustomerAddImageBookingDetails.mAdapter.notifyDataSetChanged();
                            CustomerAddImageBookingDetails.isDeleted = true;
                            finish();
                        } else if (item.getItemId() == R.id.manu_actionbar_full_image_btnAddDetails) {
                            try {
                                // The dialog gets a new ArrayList holding the booking's services.
                                // Any exception while building or showing it is printed and sent
                                // to Crashlytics, and the screen stays open.
                                PhotoDetailsDialog.newInstance(isComplaint?"complaint":"booking",new ArrayList<>(booking.getBookingService()), new PhotoDetailsDialog.SaveImageDetailsCallBack() {
                                    @Override
                                    public void onSave(ImageRequestObjectBookingDetails imageRequestObject) {
                                        try {
                                            // Saving writes the chosen comment, type and service
                                            // onto the imgList entry of the photo being viewed
                                            // only.
                                            ImageRequestObjectBookingDetails image = CustomerAddImageBookingDetails.imgList.get(img_num - 1);
                                            image.setComment(imageRequestObject.getComment());
                                            image.setImageType(imageRequestObject.getImageType());
                                            image.setImageTypeName(imageRequestObject.getImageTypeName());
                                            image.setService(imageRequestObject.getService());
                                            image.setServiceName(imageRequestObject.getServiceName());
                                            // Finishing returns to the grid, which reads the
                                            // updated entry from the same static list.
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show(getSupportFragmentManager(), "PhotoDetailsDialog");
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                        // Returning true marks every item click as handled, including items
                        // matched by neither branch.
                        return true;
                    }
                });

                popup.show();
            }
        });

        // The Q branch's callbacks only log; a failed load there leaves the view unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Picasso.get()
                    .load(img_URI)
                    .transform(new ExifTransformation(this, img_URI))
                    .into(ivImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.i("Picasso full image", "success");
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } else {
            Picasso.get()
                    .load("file://" + img_URI.getPath())
                    .into(ivImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.i("Picasso full image", "success");
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.i("Picasso full image", "fail");
                            // One retry of the same path, with a placeholder while loading and an
                            // error drawable if it fails again. The retry has no callback, so it
                            // cannot loop.
                            Picasso.get().load("file://" + img_URI.getPath())
                                    .placeholder(R.drawable.default_photo) //PLACEHOLDER
                                    .error(R.drawable.ic_server_error_gray_64dp) //ERROR PICTURE
                                    .into(ivImage);
                        }
                    });
        }
    }

    /**
     * These are bound in onCreate and used by afterViews and by the toolbar animations.
     */
    TouchImageView ivImage;
    TextView tvImageNumber;
    TextView tvImageType;
    TextView tvImageComment;
    TextView taBack;
    TextView taMenu;
    Toolbar myToolbar;
    LinearLayout ll_bottoms;

    /**
     * The toolbar's visibility alone decides the direction, and the bottom bar always moves with
     * it.
     */
    public void setImageTap() {
        if (myToolbar.getVisibility() == View.VISIBLE) {
            hideToolBar();
        } else {
            showToolBar();
        }
    }

    private void showToolBar() {
        try {
            // A new listener is set on each call because a view's animate() returns the same
            // animator every time, which would otherwise keep the listener from the last show or
            // hide. Visibility is set at animation start so the slide back to translation 0 can be
            // seen.
            myToolbar.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    myToolbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).translationY(0).setInterpolator(new DecelerateInterpolator()).start();

            ll_bottoms.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    ll_bottoms.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void hideToolBar() {
        try {
            // The bottom bar moves down by its getBottom and the toolbar up by its getBottom,
            // which takes both off screen. Each becomes GONE only when its animation ends, so both
            // stay visible while sliding.
            ll_bottoms.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ll_bottoms.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).translationY(ll_bottoms.getBottom()).setInterpolator(new AccelerateInterpolator()).start();

            myToolbar.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    myToolbar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).translationY(-myToolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
