/*
 * Shows one new-booking photo full-screen with zoom, its position in the set and a type/service
 * label, all taken from the launching Intent's extras in onCreate. Tapping the image slides the
 * toolbar out of view or back in. Unless the photo is marked as uploaded, a popup menu offers
 * delete or add/edit details. Either choice puts a result Intent with an is_deleted flag on this
 * activity, or on its parent when it has one, and then finishes. Details editing copies services
 * from CustomerUtils.newBookingServicesList into PhotoDetailsDialog, whose onSave callback builds
 * that result.
 */
package au.jallemex.customer.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.dialog.PhotoDetailsDialog;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FullImageNewBookingActivity extends CustomerBaseActivity {
    /**
     * Filled from the extras in onCreate and read later by the click listeners and the dialog
     * callback, which is why they are fields rather than locals.
     */
    String img_URI, img_path, img_comment, img_service_name, img_type_name;
    /**
     * img_num is a zero-based position and total_img is the count, both shown in the counter.
     */
    int img_num = 0, total_img;
    Toolbar myToolbar;
    boolean isLogin, is_upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_new_booking);

        TextView taBack, tvImageNumber, taMenu, tvImageType, tvImageComment;
        TouchImageView ivImage;

        taBack = findViewById(R.id.activity_full_image_taBack);
        tvImageNumber = findViewById(R.id.activity_full_image_tvImageNumber);
        taMenu = findViewById(R.id.activity_full_image_taMenu);
        tvImageType = findViewById(R.id.activity_full_image_tvImageType);
        tvImageComment = findViewById(R.id.activity_full_image_tvImageComment);
        ivImage = findViewById(R.id.activity_full_image_ivImage);
        myToolbar = findViewById(R.id.activity_full_image_toolBar);

        // With no extras, every field keeps its default: img_num and total_img 0, the strings null
        // and is_upload false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            img_num = extras.getInt("img_num", 0);
            total_img = extras.getInt("total_img", 0);
            img_URI = extras.getString("img_URI");
            img_path = extras.getString("img_path");
            img_comment = extras.getString("img_comment");
            img_type_name = extras.getString("img_type_name");
            img_service_name = extras.getString("img_service_name");
            is_upload = extras.getBoolean("is_upload");
        }
        isLogin = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(
                FullImageNewBookingActivity.this);

        // The index is shifted by one for display, so img_num 2 with total_img 5 shows "3/5".
        tvImageNumber.setText((img_num + 1) + "/" + total_img);

        // On Android Q and later Picasso loads img_path as a string. Below Q, a URI starting with
        // "file" is parsed and loaded as a Uri, and anything else is loaded as a File built from
        // img_path.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Picasso.get().load(img_path).into(ivImage);

        } else {
            if (img_URI.startsWith("file")) {
                Picasso.get().load(Uri.parse(img_URI)).into(ivImage);
            } else {
                File file = new File(img_path);
                Picasso.get().load(file).into(ivImage);
            }
        }
        // The label is "type - service" when both are non-empty, the service alone, or the type
        // alone. With neither, the text from the layout stays as it is.
        String type = "";
        if (img_type_name != null && img_type_name.length() > 0) {
            type = img_type_name;
        }
        if (img_service_name != null && img_service_name.length() > 0) {
            if (type.length() > 0) {
                tvImageType.setText(type + " - " + img_service_name);
            } else {
                tvImageType.setText(img_service_name);
            }
            // The comment view is made visible only on the branch that has a service name.
            tvImageComment.setVisibility(View.VISIBLE);
        } else {
            if (type.length() > 0) {
                tvImageType.setText(type);
            }
        }

        // A tap fills the view with the comment on a new line, or clears it when the comment is
        // null or empty.
        tvImageComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (img_comment != null && img_comment.length() > 0) {
                    tvImageComment.setText("\n" + img_comment);
                } else {
                    tvImageComment.setText("");
                }

            }
        });

        // Any tap on the image toggles the toolbar through setImageTap.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageTap();
            }
        });
        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullImageNewBookingActivity.this.finish();
            }
        });
        // Uploaded photos get no menu at all, so delete and edit are not offered for them.
        if (is_upload) {
            taMenu.setVisibility(View.GONE);
        } else {
            taMenu.setVisibility(View.VISIBLE);
            taMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PopupMenu menu = new PopupMenu(FullImageNewBookingActivity.this, v);
                        menu.inflate(R.menu.menu_actionbar_full_image);
                        // The details item says edit when a type name already exists, and add
                        // otherwise.
                        MenuItem item = menu.getMenu().findItem(R.id.manu_actionbar_full_image_btnAddDetails);
                        if (img_type_name != null && img_type_name.length() > 0) {
                            item.setTitle(MainApplication.sLastActivity.getString(R.string.edit_details));

                        } else {
                            item.setTitle(MainApplication.sLastActivity.getString(R.string.add_details));
                        }
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The caller gets is_deleted true and img_path to tell which photo
                                // to drop. When the activity sits inside a parent, the result goes
                                // to the parent instead.
                                if (item.getItemId() == R.id.manu_actionbar_full_image_btnDelete) {
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("is_deleted", true);
                                    returnIntent.putExtra("img_path", img_path);
                                    if (getParent() == null) {
                                        setResult(Activity.RESULT_OK, returnIntent);
                                    } else {
                                        getParent().setResult(Activity.RESULT_OK, returnIntent);
                                    }

                                    finish();
                                } else if (item.getItemId() == R.id.manu_actionbar_full_image_btnAddDetails) {
                                    try {
                                        // Only the ID and name of each booking service are copied
                                        // into new BookingService objects for the dialog.
                                        ArrayList<BookingService> service_list = new ArrayList<>();
                                        for (int i = 0; i < CustomerUtils.newBookingServicesList.size(); i++) {
                                            BookingService service =
                                                    new BookingService();
                                            service.setServiceID(
                                                    CustomerUtils.newBookingServicesList.get(i).getServiceID());
                                            service.setService_name(
                                                    CustomerUtils.newBookingServicesList.get(i).getServiceName());
                                            service_list.add(service);
                                        }

                                        // The dialog is passed a fresh copy of service_list. This
                                        // activity finishes only if onSave runs.
                                        PhotoDetailsDialog.newInstance("make_booking",
                                                new ArrayList<BookingService>(service_list),
                                                new PhotoDetailsDialog.SaveImageDetailsCallBack() {
                                                    @Override
                                                    public void onSave(ImageRequestObjectBookingDetails imageObj) {
                                                        // On save the result carries is_deleted false, the
                                                        // chosen service and tag IDs, the comment, both
                                                        // image locations and the display names. The path
                                                        // key here is "image_path", while the delete branch
                                                        // uses "img_path".
                                                        Intent returnIntent = new Intent();
                                                        returnIntent.putExtra("is_deleted", false);
                                                        returnIntent.putExtra("service_id", imageObj.getService());
                                                        returnIntent.putExtra("tag_id", imageObj.getImageType());
                                                        returnIntent.putExtra("comment", imageObj.getComment());
                                                        returnIntent.putExtra("image_uri", img_URI);
                                                        returnIntent.putExtra("image_path", img_path);
                                                        returnIntent.putExtra("img_type_name",
                                                                imageObj.getImageTypeName());
                                                        returnIntent.putExtra("img_service_name",
                                                                imageObj.getServiceName());
                                                        if (getParent() == null) {
                                                            setResult(Activity.RESULT_OK, returnIntent);
                                                        } else {
                                                            getParent().setResult(Activity.RESULT_OK, returnIntent);
                                                        }

                                                        finish();
                                                    }
                                                }).show(getSupportFragmentManager(), "PhotoDetailsDialog");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                    }

                                }
                                // Returns true for every item, so each click counts as handled,
                                // including IDs matched by neither branch.
                                return true;
                            }
                        });
                        menu.show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Chooses the direction from the current visibility. Because hiding sets GONE only when its
     * animation ends, a tap during the hide still sees VISIBLE and starts another hide.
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
            // setListener puts this listener in place of the one the hide animation attached, so a
            // hide that has not yet ended will not later set GONE.
            myToolbar.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    // The toolbar is made visible as the animation starts, so it can be seen while
                    // it slides back to translationY 0.
                    myToolbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {

                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            }).translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void hideToolBar() {
        try {
            // The listener sets GONE only after the slide finishes, so the toolbar stays visible
            // while it moves out.
            myToolbar.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    myToolbar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            }).translationY(-myToolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
}
