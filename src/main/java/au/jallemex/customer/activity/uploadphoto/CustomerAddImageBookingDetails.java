/*
 * Photos arrive through onActivityResult, either from the in-app camera started by launch or from
 * a request with code 0. Each arrives as a single path or as an "images" list, and becomes an
 * ImageRequestObjectBookingDetails in imgList and a Uri in mUrls, which the grid adapter shows.
 * Granted permission results 8 and 11 lead on to launch. Save first checks every photo's details:
 * if one lacks a type or service, it opens PhotoDetailsDialog, whose values are copied onto all
 * photos, and save must be pressed again. Otherwise, with a connection, save starts the upload and
 * returns imgList as the result.
 */
package au.jallemex.customer.activity.uploadphoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.ImageBookingDetailsUtils;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.dialog.PhotoDetailsDialog;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;

/**
 * Collects photos for a booking and uploads them once every photo has an image type and a service.
 * The photo lists are static and shared with the grid adapter. They are cleared in afterViews, so
 * each new screen starts empty; a recreated screen keeps the photos already chosen.
 */
public class CustomerAddImageBookingDetails extends CustomerBaseActivity {
    /**
     * Key under which the camera screen returns one file path; when it is absent or empty, the
     * "images" list is read instead.
     */
    private final static String FILE_PATH_ARG = "file_path_arg";
    public static CustomerAddPhotoGridViewBookingDetailsAdapter mAdapter;
    /**
     * Within this class each photo is appended to mUrls and imgList together, after the single
     * null entry added in afterViews. So mUrls holds one entry more than imgList, and the photo at
     * imgList index i sits at mUrls index i + 1.
     */
    public static ArrayList<Uri> mUrls = new ArrayList<Uri>();
    public static ArrayList<ImageRequestObjectBookingDetails> imgList = new ArrayList<>();
    public static boolean isDeleted = false;
    /**
     * Picks the "complaint" or "booking" mode that is passed to PhotoDetailsDialog.
     */
    public static boolean isComplaint = false;

    RelativeLayout llBack;
    TextView tvBack;
    GridView rvPhotos;
    ViewGroup rlLoading;

    public Booking booking;

    public int customer_id;
    public int visit_id;
    public String accessToken;
    public boolean isFirst;
    /**
     * Request codes that onActivityResult tells apart: 0 for results carrying a data Uri or an
     * "images" list, and 368 for the in-app camera started by launch.
     */
    final int REQUEST_CAMERA = 0;
    private static final int CAPTURE_MEDIA = 368;
    Toolbar myToolbar;
    TextView tv_save;
    int booking_id;
    /**
     * True when the screen is rebuilt from saved state; afterViews uses it to keep the photos
     * already chosen.
     */
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image_booking_details);
        rvPhotos = findViewById(R.id.activity_add_image_booking_details_gvPhotos);
        myToolbar = findViewById(R.id.my_toolbar);
        rlLoading = findViewById(R.id.activirty_add_image_booking_details_rlLoading);
        setSupportActionBar(myToolbar);
        llBack = findViewById(R.id.llBack);
        tvBack = findViewById(R.id.tv_back);
        tv_save = findViewById(R.id.tv_save);

        // Missing extras give 0, false or null, and any exception is printed while the screen goes
        // on with what was read. The access code is read through sLastActivity, which onResume
        // sets to this screen only later.
        if (getIntent() != null) {
            try {
                booking_id = getIntent().getIntExtra("booking_id", 0);
                isFirst = getIntent().getBooleanExtra("isFirst", false);
                customer_id = getIntent().getIntExtra("customer_id", 0);
                visit_id = getIntent().getIntExtra("visit_id", 0);
                isComplaint = getIntent().getBooleanExtra("isComplaint", false);
                booking = getIntent().getParcelableExtra("booking");
                accessToken = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE).getString("access_code", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        restored = savedInstanceState != null;
        afterViews();
    }

    public void afterViews() {
        tvBack.setText(MainApplication.sLastActivity.getString(R.string.add_photo));
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveImages returns true only once the upload has been started, so the screen
                // returns its photos and closes only then.
                if (saveImages()) {
                    returnPhotos();
                }
            }
        });
        // A new screen always starts from one null entry and no photos. A restored screen keeps
        // its lists, unless mUrls is empty, in which case it is set up as new.
        if (!restored || mUrls.isEmpty()) {
            imgList.clear();
            mUrls.clear();
            mUrls.add(null);
        }
        // The adapter is given the shared mUrls list itself, so photos added later show up after
        // notifyDataSetChanged.
        mAdapter = new CustomerAddPhotoGridViewBookingDetailsAdapter(this, mUrls, Constants.PHOTO_LIMIT, booking_id, rlLoading, booking);
        rvPhotos.setAdapter(mAdapter);
    }


    /**
     * An empty list passes, so saving with no photos still starts an upload. Only the type and
     * service are checked, not the comment or names.
     */
    private boolean checkDetails(ArrayList<ImageRequestObjectBookingDetails> imgList) {
        boolean check = true;
        if (imgList.size() > 0) {
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i).getImageType() == null || imgList.get(i).getImageType().length() <= 0
                        || imgList.get(i).getService() == null || imgList.get(i).getService().length() <= 0) {
                    return false;
                }
            }
        }
        return check;
    }

    public boolean saveImages() {

        // Details are checked before the connection, so missing details open the dialog even when
        // offline.
        if (checkDetails(imgList)) {
            if (MainApplication.isConnected)
            {
                // Returns true as soon as doFileUploadCustomer has been called with the access
                // code, customer, booking and visit.
                new ImageBookingDetailsUtils(imgList, this).doFileUploadCustomer(accessToken, customer_id, booking, visit_id);
                return true;
            } else {
                Snackbar.make(rvPhotos, MainApplication.sLastActivity.getString(R.string.No_Internet_Connection), Snackbar.LENGTH_LONG).show();
            }
        } else {
            try {
                Snackbar.make(rvPhotos, MainApplication.sLastActivity.getString(R.string.photo_add_details_dialog), Snackbar.LENGTH_LONG).show();
                // The dialog gets a copy of the booking's services. If booking is null, the
                // exception is caught and only the snackbar shows.
                PhotoDetailsDialog.newInstance(
                        isComplaint ? "complaint" : "booking",
                        new ArrayList<>(booking.getBookingService()),
                        new PhotoDetailsDialog.SaveImageDetailsCallBack() {
                            @Override
                            public void onSave(ImageRequestObjectBookingDetails imgItem) {
                                try {
                                    // The one set of details from the dialog is copied onto every
                                    // photo, overwriting any set before. This call still returns
                                    // false, so save must be pressed again to upload.
                                    for (int i = 0; i < imgList.size(); i++) {
                                        imgList.get(i).setComment(imgItem.getComment());
                                        imgList.get(i).setImageType(imgItem.getImageType());
                                        imgList.get(i).setImageTypeName(imgItem.getImageTypeName());
                                        imgList.get(i).setService(imgItem.getService());
                                        imgList.get(i).setServiceName(imgItem.getServiceName());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show(getSupportFragmentManager(), "PhotoDetailsDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    private void launch() {
        // CAPTURE_MEDIA is passed so the camera's result comes back to onActivityResult under 368,
        // and the count of photos already in imgList goes with it.
        AnncaConfiguration.Builder confbuilder = new AnncaConfiguration.Builder(this, CAPTURE_MEDIA);
        confbuilder.setMediaAction(101);
        confbuilder.setMediaResultBehaviour(1);
        confbuilder.setSelectedImageSize(imgList.size());
        Annca annca = new Annca(confbuilder.build(), false, false);
        annca.launchCamera();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 8:
                if (!CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    // With N photos chosen, mUrls holds N + 1 entries, so another capture is
                    // allowed while N is below PHOTO_LIMIT, and the limit dialog shows once N
                    // reaches it.
                    if (mUrls.size() < Constants.PHOTO_LIMIT + 1) {
                        // requestForCameraPermission checks the camera permission again and either
                        // asks for it or starts the camera.
                        requestForCameraPermission();
                        return;
                    } else {
                        new AlertDialog.Builder(this).setMessage(getString(R.string.maximum_number_of_photos) + Constants.PHOTO_LIMIT + getString(R.string.reached)).setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        return;
                    }
                } else if (CheckAndRequestPermission.isNeverAskSelected(permissions, this)) {
                    CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, CheckAndRequestPermission.getGrantMsgCameraAndStoragePermissions());
                    return;
                } else {
                    return;
                }
            case 11:
                // A granted camera permission starts the camera right away; the photo limit is not
                // checked on this path.
                if (!CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    launch();
                    return;
                } else if (CheckAndRequestPermission.isNeverAskSelected(permissions, this)) {
                    CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_camera_access_click_on_setting));
                    return;
                } else {
                    return;
                }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAPTURE_MEDIA) {
            if (data != null) {
                String path = data.getStringExtra(FILE_PATH_ARG);
                if (path != null && path.length() > 0) {
                    ImageRequestObjectBookingDetails img = new ImageRequestObjectBookingDetails();
                    // The extension is the text after the last dot in the file name, so
                    // "/a/b/IMG_1.jpg" gives the name "IMG_1.jpg" and the extension "jpg". A name
                    // with no dot gives the whole name.
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    String ext = name.substring(name.lastIndexOf(".") + 1, name.length());
                    img.setImageFile(path);
                    img.setBookingId(String.valueOf(booking_id));
                    img.setExt(ext);
                    // The date is the time the result is handled, formatted by sdfTimeImageFormat.
                    img.setDate(CustomerUtils.sdfTimeImageFormat.format(new Date()));
                    mUrls.add(Uri.parse(path));
                    imgList.add(img);
                } else {
                    // several images returned as a list
                    ArrayList<String> images = data.getStringArrayListExtra("images");
                    if (images != null && images.size() > 0) {
                        for (int i = 0; i < images.size(); i++) {
                            ImageRequestObjectBookingDetails img = new ImageRequestObjectBookingDetails();
                            String imagePath = images.get(i);
                            String name = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                            String ext = name.substring(name.lastIndexOf(".") + 1, name.length());
                            img.setImageFile(imagePath);
                            img.setBookingId(String.valueOf(booking_id));
                            img.setExt(ext);
                            img.setDate(CustomerUtils.sdfTimeImageFormat.format(new Date()));
                            Uri uri = Uri.parse(imagePath);
                            mUrls.add(uri);
                            imgList.add(img);
                        }
                    }
                }

            }
        }

        // A data Uri is used first, and its path gives the name and extension; otherwise the
        // "images" list is read. The loading view is made visible on both branches.
        if (requestCode == REQUEST_CAMERA) {
            if (data.getData() != null) {
                Uri selectedImage = data.getData();
                rlLoading.setVisibility(View.VISIBLE);
                ImageRequestObjectBookingDetails img = new ImageRequestObjectBookingDetails();
                String path = selectedImage.getPath();
                String name = path.substring(path.lastIndexOf("/") + 1);
                String ext = name.substring(name.lastIndexOf(".") + 1, name.length());
                img.setImageFile(path);
                img.setBookingId(String.valueOf(booking_id));
                img.setExt(ext);
                img.setDate(CustomerUtils.sdfTimeImageFormat.format(new Date()));
                mUrls.add(selectedImage);
                imgList.add(img);
            } else {
                rlLoading.setVisibility(View.VISIBLE);
                ArrayList<String> images = data.getStringArrayListExtra("images");
                for (int i = 0; i < images.size(); i++) {
                    ImageRequestObjectBookingDetails img = new ImageRequestObjectBookingDetails();
                    String imagePath = images.get(i);
                    String name = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                    String ext = name.substring(name.lastIndexOf(".") + 1, name.length());
                    img.setImageFile(imagePath);
                    img.setBookingId(String.valueOf(booking_id));
                    img.setExt(ext);
                    img.setDate(CustomerUtils.sdfTimeImageFormat.format(new Date()));
                    Uri uri = Uri.parse(imagePath);
                    mUrls.add(uri);
                    imgList.add(img);
                }
            }
        }

        // Runs for every request code, so the grid refreshes after any result before it is passed
        // on.
        mAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void requestForCameraPermission() {
        if (!CheckAndRequestPermission.hasPermissions(this, CheckAndRequestPermission.getCameraPermission())) {
            CheckAndRequestPermission.requestCameraPermission(this);
        } else {
            launch();
        }
    }

    /**
     * The result carries imgList under "images". When this screen is a child of another activity,
     * the result is set on that parent instead.
     */
    public void returnPhotos() {
        Intent data = new Intent();
        data.putExtra("images", imgList);
        if (getParent() == null) {
            setResult(RESULT_OK, data);
        } else {
            getParent().setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the getString and preference reads in this class go through this screen.
        MainApplication.sLastActivity = this;
    }

    @Override
    public void onBackPressed() {
        // Closes without a result; the static lists keep their photos until afterViews clears them
        // for the next new screen.
        finish();
    }
}
