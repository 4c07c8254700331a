package au.jallemex.customer.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.newbooking.GetUploadedImageResponse;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.dialog.PhotoDetailsDialog;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.OnUploadCallBack;
import au.jallemex.app.view.WrapGridView;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.adapter.AddPhotoNewBookingGridViewAdapter;
import au.jallemex.customer.db.ImagesNewBooking;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both navigation listener interfaces so MakeBookingActivity can hand its next and
 * previous taps to this fragment once setData has registered it.
 */
public class CustomerInstructionsFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener {

    /**
     * Root view kept from onCreateView; setData looks up every child view through it, and
     * saveInstructionDataToServer anchors its wait Snackbar on it.
     */
    private View view;
    WrapGridView gv_photos;
    public AddPhotoNewBookingGridViewAdapter mAdapter;
    /**
     * Photos added in this session through the camera or gallery result. Entries whose is_upload
     * flag is false are what saveData uploads, and checkDetails validates this list only.
     */
    public ArrayList<ImagesNewBooking> imgList = new ArrayList<>();
    /**
     * What the grid shows: restored photos from earlier uploads, flagged as uploaded, plus the new
     * entries of imgList. The new entries are added to both lists as the same objects, so a change
     * made through one list is seen in the other.
     */
    public ArrayList<ImagesNewBooking> imgListForDisplay = new ArrayList<>();
    public boolean isDeleted = false;
    /**
     * Request code of results that carry edited photo details or a deletion; camera results use
     * 368 instead, the code given to the Annca builder in launch.
     */
    final int REQUEST_INSTRUCTION = 123;
    boolean view_payment_form;
    int gateway_payment_id;
    /**
     * isUploading is true from the start of saveData until the upload run finishes or fails;
     * isSaving keeps a second server save from starting while one is in flight.
     */
    public boolean isUploading = false, isSaving = false;
    public ProgressBar pb_upload_photo;
    RelativeLayout rl_upload_photos;
    /**
     * Progress container shown by showFullProgress while the booking save request runs, separate
     * from pb_upload_photo, which marks the upload phase.
     */
    ViewGroup ll_progress;
    private TextView tv_upload_text_note;

    public CustomerInstructionsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is also stored in the field because setData and
        // saveInstructionDataToServer read it outside this callback.
        this.view = inflater.inflate(R.layout.customer_activity_instructions, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only now, after onCreateView has set the view field that setData
        // searches.
        setData();

    }

    /**
     * Rebuilds the whole screen state, and refresh calls it again, so each step must be repeatable
     * without piling up duplicates. Any exception is printed and recorded to Crashlytics rather
     * than thrown, which can leave the screen only partly bound.
     */
    private void setData() {
        try {

            pb_upload_photo = view.findViewById(R.id.pb_upload_photo);
            rl_upload_photos = view.findViewById(R.id.rl_upload_photos);
            gv_photos = view.findViewById(R.id.gv_photos);
            ll_progress = view.findViewById(R.id.ll_progress);
            tv_upload_text_note = view.findViewById(R.id.tv_upload_text_note);
            gv_photos.setNestedScrollingEnabled(false);

            // Mode 0 is Context.MODE_PRIVATE. Absent keys fall back to 0, false and an empty
            // string, and an empty note hides the note view below.
            SharedPreferences sp = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", 0);
            gateway_payment_id = sp.getInt("gateway_payment_id", 0);
            view_payment_form = sp.getBoolean("view_payment_form", false);
            String upload_text_note = sp.getString("upload_text_note", "");

            // Only when the current activity is MakeBookingActivity are its next and previous taps
            // routed here; for any other activity no listener is set.
            if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
            }

            rl_upload_photos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Devices without a camera get a message instead of a permission request.
                    PackageManager pm = MainApplication.getContext().getPackageManager();
                    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                        requestForCameraPermission();

                    } else {
                        MsgWrapper.MsgDeviceNotSupportCamera();
                    }
                }
            });

            if (upload_text_note != null && !upload_text_note.isEmpty()) {
                tv_upload_text_note.setVisibility(View.VISIBLE);
                tv_upload_text_note.setText(upload_text_note);
            } else {
                tv_upload_text_note.setVisibility(View.GONE);
            }

            // Cleared first so a second call through refresh does not duplicate entries. For
            // example, two services with two stored paths each give four grid entries, all flagged
            // as uploaded and none in imgList, the only list saveData uploads from. New photos not
            // yet stored on a service drop out of the grid here.
            imgListForDisplay.clear();
            for (NewBookingServices temp : CustomerUtils.newBookingServicesList) {

                ArrayList<String> tempImagesPath = temp.getTempImagesPath();

                if (tempImagesPath != null && !tempImagesPath.isEmpty()) {

                    for (int i = 0; i < tempImagesPath.size(); i++) {

                        ImagesNewBooking ii = new ImagesNewBooking();
                        ii.setImage_Path(tempImagesPath.get(i));
                        ii.setImage_uri(Uri.parse(new File(tempImagesPath.get(i)).toString()));
                        ii.setIs_upload(true);

                        imgListForDisplay.add(ii);
                    }
                }
            }

            // With no stored photo no adapter is set here; onActivityResult creates one when the
            // first photo is added.
            if (imgListForDisplay != null && !imgListForDisplay.isEmpty()) {
                mAdapter = new AddPhotoNewBookingGridViewAdapter(this, imgListForDisplay);
                gv_photos.setAdapter(mAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            // Code 368 is the request code passed to the Annca builder in launch. A single
            // captured photo arrives as file_path_arg; when that extra is absent or empty, a list
            // of picked paths is read from images instead.
            if (requestCode == 368 && data != null) {

                String fileString = data.getStringExtra("file_path_arg");

                if (fileString != null && fileString.length() > 0) {

                    ImagesNewBooking imagesNewBooking = new ImagesNewBooking();
                    imagesNewBooking.setImage_Path(fileString);
                    imagesNewBooking.setImage_uri(Uri.parse(fileString));

                    // Take DropDown data of First Item And Set in to new One.
                    if (imgList != null && !imgList.isEmpty()) {
                        ImagesNewBooking imagesNewBooking1 = imgList.get(0);
                        // If the first photo was already tagged, say with service 5, each new
                        // photo starts with service 5, the same tag, the same comment and the same
                        // names, so a batch needs details only once. An untagged first photo
                        // leaves the new entry blank.
                        if (imagesNewBooking1.getTag_id() != null && !imagesNewBooking1.getTag_id().equalsIgnoreCase("")) {
                            imagesNewBooking.setService_id(imagesNewBooking1.getService_id());
                            imagesNewBooking.setTag_id(imagesNewBooking1.getTag_id());
                            imagesNewBooking.setComment(imagesNewBooking1.getComment());
                            imagesNewBooking.setServices_name(imagesNewBooking1.getServices_name());
                            imagesNewBooking.setType_name(imagesNewBooking1.getType_name());
                        }
                    }

                    if (imgList == null) {
                        imgList = new ArrayList<>();
                    }
                    // The same object goes into both lists. is_upload is not set here, unlike the
                    // restored entries in setData.
                    imgList.add(imagesNewBooking);
                    imgListForDisplay.add(imagesNewBooking);
                } else {
                    final ArrayList<String> multiplePathList = data.getStringArrayListExtra("images");
                    if (multiplePathList != null && multiplePathList.size() > 0) {
                        for (int i = 0; i < multiplePathList.size(); i++) {

                            ImagesNewBooking imagesNewBooking = new ImagesNewBooking();
                            String strFile = multiplePathList.get(i);
                            imagesNewBooking.setImage_Path(strFile);
                            imagesNewBooking.setImage_uri(Uri.parse(new File(strFile).toString()));

                            // Take DropDown data of First Item And Set in to new One.
                            if (imgList != null && !imgList.isEmpty()) {
                                ImagesNewBooking imagesNewBooking1 = imgList.get(0);
                                if (imagesNewBooking1.getTag_id() != null && !imagesNewBooking1.getTag_id().equalsIgnoreCase("")) {
                                    imagesNewBooking.setService_id(imagesNewBooking1.getService_id());
                                    imagesNewBooking.setTag_id(imagesNewBooking1.getTag_id());
                                    imagesNewBooking.setComment(imagesNewBooking1.getComment());
                                    imagesNewBooking.setServices_name(imagesNewBooking1.getServices_name());
                                    imagesNewBooking.setType_name(imagesNewBooking1.getType_name());
                                }
                            }

                            if (imgList == null) {
                                imgList = new ArrayList<>();
                            }
                            imgList.add(imagesNewBooking);
                            imgListForDisplay.add(imagesNewBooking);
                        }
                    }
                }

                // The adapter is rebuilt on every camera result, so the grid works even when
                // setData found no stored photos and set no adapter.
                mAdapter = new AddPhotoNewBookingGridViewAdapter(this, imgListForDisplay);
                gv_photos.setAdapter(mAdapter);
            } else if (requestCode == REQUEST_INSTRUCTION && data != null) {
                boolean is_deleted = data.getBooleanExtra("is_deleted", false);
                String img_path = data.getStringExtra("img_path");
                if (is_deleted) {
                    deleteImages(img_path);
                } else {
                    String service_id = data.getStringExtra("service_id");
                    String tag_id = data.getStringExtra("tag_id");
                    String comment = data.getStringExtra("comment");
                    String image_uri = data.getStringExtra("image_uri");
                    String image_path = data.getStringExtra("image_path");
                    String img_type_name = data.getStringExtra("img_type_name");
                    String service_name = data.getStringExtra("img_service_name");
                    // A fresh entry replaces the one with the same path in both lists. Its details
                    // are then copied into other entries of imgList still lacking them.
                    ImagesNewBooking isEmpty = new ImagesNewBooking();
                    isEmpty.setService_id(service_id);
                    isEmpty.setTag_id(tag_id);
                    isEmpty.setComment(comment);
                    isEmpty.setImage_uri(Uri.parse(image_uri));
                    isEmpty.setImage_Path(image_path);
                    isEmpty.setServices_name(service_name);
                    isEmpty.setType_name(img_type_name);
                    setSelectImageOnList(isEmpty);
                    for (int i = 0; i < imgList.size(); i++) {
                        ImagesNewBooking val = imgList.get(i);
                        // Because && binds tighter than ||, an entry is filled when its tag is
                        // null, or when its tag is empty and it is not yet uploaded.
                        if (val.getTag_id() == null || val.getTag_id().equalsIgnoreCase("") && !val.is_upload()) {
                            val.setService_id(service_id);
                            val.setTag_id(tag_id);
                            val.setComment(comment);
                            val.setServices_name(service_name);
                            val.setType_name(img_type_name);
                            imgList.set(i, val);
                        }
                    }
                }
                // Both branches change the lists in place, so notifying the existing adapter
                // refreshes the grid.
                mAdapter.notifyDataSetChanged();
            }
            // Passed on after handling, so the superclass still sees every result.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Removes the first entry whose path matches, ignoring case, from each list separately; the
     * break stops each loop right after its removal, before shifted indexes are walked. A null
     * img_path matches nothing.
     */
    private void deleteImages(String img_path) {

        for (int i = 0; i < imgList.size(); i++) {
            ImagesNewBooking temp = imgList.get(i);
            if (temp.getImage_Path().equalsIgnoreCase(img_path)) {
                imgList.remove(i);
                break;
            }
        }

        for (int i = 0; i < imgListForDisplay.size(); i++) {
            ImagesNewBooking temp = imgListForDisplay.get(i);
            if (temp.getImage_Path().equalsIgnoreCase(img_path)) {
                imgListForDisplay.remove(i);
                break;
            }
        }
    }


    /**
     * Replaces the first entry in each list whose path matches file's path, ignoring case, so both
     * lists end up holding the same updated object. A path found in neither list changes nothing.
     */
    private void setSelectImageOnList(ImagesNewBooking file) {
        if (imgList != null && !imgList.isEmpty()) {
            for (int i = 0; i < imgList.size(); i++) {
                ImagesNewBooking image = imgList.get(i);
                String image_path = image.getImage_Path();
                if (file.getImage_Path().equalsIgnoreCase(image_path)) {
                    imgList.set(i, file);
                    break;
                }
            }

        }

        if (imgListForDisplay != null && !imgListForDisplay.isEmpty()) {
            for (int i = 0; i < imgListForDisplay.size(); i++) {
                ImagesNewBooking image = imgListForDisplay.get(i);
                String image_path = image.getImage_Path();
                if (file.getImage_Path().equalsIgnoreCase(image_path)) {
                    imgListForDisplay.set(i, file);
                    break;

                }
            }
        }
    }

    /**
     * Below Android 6.0 permissions are granted at install, so the camera opens straight away.
     * From 6.0 on, if camera or storage permission is not granted, the request is made through
     * this fragment instead of opening the camera.
     */
    public void requestForCameraPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, CheckAndRequestPermission.getCameraAndStoragePermissions())) {
                CheckAndRequestPermission.requestCameraAndStoragePermissionFromFragment(CustomerInstructionsFragment.this);
            } else {
                launch();
            }
        } else {
            launch();
        }
    }
    /**
     * Opens the camera only while online; when offline the user gets a no-connection message and
     * nothing opens.
     */
    private void launch() {
        try {

            if (MainApplication.isConnected) {

                AnncaConfiguration.Builder anncaBuilder = new AnncaConfiguration.Builder(this, 368);

                anncaBuilder.setMediaAction(101);
                anncaBuilder.setMediaResultBehaviour(1);
                // The number of photos already in imgList is passed to the camera configuration;
                // restored photos held only in the display list are not counted.
                anncaBuilder.setSelectedImageSize(imgList.size());

                // Without camera permission nothing opens and no message is shown.
                if (ActivityCompat.checkSelfPermission(MainApplication.sLastActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    new Annca(anncaBuilder.build(), false, false).launchCamera();
                }

            } else {
                MsgWrapper.MsgNoInternetConnection();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * For request code 8: if any permission was refused and the user chose not to be asked again,
     * a dialog leading to the app settings is shown. A plain refusal does nothing, and a full
     * grant opens the camera. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 8: {
                if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, MainApplication.sLastActivity)) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(MainApplication.sLastActivity, CheckAndRequestPermission.getGrantMsgCameraAndStoragePermissions());
                    }
                } else {
                    launch();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Upload callbacks run on background threads, so the visibility change is posted to the UI
     * thread of the last activity. With no activity the call does nothing.
     */
    private void showProgress() {
        try {
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (pb_upload_photo != null) {
                                pb_upload_photo.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counterpart of showProgress. It can run several times in one run, for example from onFailed
     * of more than one upload; each call just hides the view again.
     */
    private void dismissProgress() {
        try {
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (pb_upload_photo != null) {
                                pb_upload_photo.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uploads every photo of imgList not yet marked uploaded, then saves the booking once. Each
     * upload compresses the file, sends it with uploadInputStream, then on a new thread links the
     * returned files to the photo's service with newBookingUploadPhoto. isnext sets the direction
     * onNext takes after saving. When offline nothing happens at all.
     */
    public void saveData(MakeBookingActivity makeBookingActivity, boolean isnext) {

        if (MainApplication.isConnected) {

            JSONArray booking_image = new JSONArray();
            try {

                isUploading = true;
                showProgress();
                // Reset for each run so a previous run's count cannot trigger this run's save.
                count_uploaded = 0;

                if (imgList != null && !imgList.isEmpty()) {
                    // Pending photos are counted before any upload starts, so the target for
                    // count_uploaded stays fixed while callbacks mark photos as uploaded. For
                    // example, three photos with one already uploaded give a target of 2.
                    int pending = 0;
                    for (ImagesNewBooking item : imgList) {
                        if (!item.is_upload()) {
                            pending++;
                        }
                    }
                    final int pendingCount = pending;
                    for (int i = 0; i < imgList.size(); i++) {
                        if (!imgList.get(i).is_upload()) {
                            // The compressed file's path replaces the original on the entry. The
                            // display list holds the same object, so it sees the new path too.
                            String compress_image_path = CustomerUtils.compressImage(imgList.get(i).getImage_Path(), MainApplication.getContext());
                            imgList.get(i).setImage_Path(compress_image_path);

                            ArrayList<String> imageAtr = new ArrayList<>();
                            imageAtr.add(imgList.get(i).getImage_Path());


                            // Index captured for the callback. The thread reads service, tag and
                            // comment from imgList at this position, so the list must keep its
                            // order until the upload reports.
                            int finalI1 = i;
                            RequestWrapper.uploadInputStream(MainApplication.getContext(), imageAtr, "", "jpg", Constants.IMAGE_ATTACHMENT, true, new OnUploadCallBack() {
                                @Override
                                public void onSuccess() {
                                }

                                // On failure the busy flag and progress are cleared.
                                // count_uploaded cannot then reach pendingCount, so no save runs
                                // this time, and the next tap uploads only entries still not
                                // marked uploaded.
                                @Override
                                public void onFailed() {
                                    isUploading = false;
                                    dismissProgress();
                                }

                                @Override
                                public void onSuccess(ArrayList<String> file_paths) {
                                    // The follow-up request runs on its own thread because
                                    // newBookingUploadPhoto returns its result directly. The
                                    // service id is parsed as an integer; a non-numeric id throws
                                    // into the catch below, which clears the busy flag without
                                    // saving.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final int position = finalI1;

                                            try {

                                                GetUploadedImageResponse res = RequestWrapper.newBookingUploadPhoto(
                                                        Integer.parseInt(imgList.get(position).getService_id()),
                                                        file_paths,
                                                        imgList.get(position).getTag_id(),
                                                        imgList.get(position).getComment());

                                                // The replies arrive on their own threads: one at a time, each photo is counted and the save runs once.
                                                synchronized (booking_image) {
                                                for (NewBookingServices obj : CustomerUtils.newBookingServicesList) {

                                                    // Only the service whose id matches the response
                                                    // gets the server file list and the local path;
                                                    // setData later reads that stored path to show the
                                                    // photo as uploaded. Each match adds one object, for
                                                    // example image_id set to the first returned file
                                                    // and service_id set to "5".
                                                    if (res != null && res.getService_id() == obj.getServiceID()) {
                                                        obj.setServerImagesPath(res.getFiles());
                                                        obj.getTempImagesPath().add(imgList.get(position).getImage_Path());
                                                        JSONObject temp = new JSONObject();
                                                        temp.put("image_id", res.getFiles().get(0));
                                                        temp.put("service_id", obj.getServiceID() + "");
                                                        booking_image.put(temp);
                                                    }
                                                }

                                                // Marked uploaded so a later saveData run skips this
                                                // photo even if this run's save does not complete.
                                                imgList.get(position).setIs_upload(true);

                                                count_uploaded++;

                                                // The final save fires only when the counter equals
                                                // the number of images pending when saveData
                                                // started. Images already marked as uploaded never
                                                // increment it. For example, with
                                                // two pending images, only the callback that
                                                // finishes second starts
                                                // saveInstructionDataToServer.
                                                if (count_uploaded == pendingCount) {

                                                    saveInstructionDataToServer(makeBookingActivity, booking_image, isnext);
                                                    isUploading = false;
                                                    dismissProgress();
                                                }
                                                } // synchronized

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                isUploading = false;
                                                dismissProgress();
                                            }
                                        }
                                    }).start();
                                }
                            });
                        } else {

                            // When the last entry is already uploaded and no entry is pending, the
                            // save is started from this branch. The booking_image array is then
                            // empty, since no upload callback adds to it.
                            if (i == imgList.size() - 1 && pendingCount == 0) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveInstructionDataToServer(makeBookingActivity, booking_image, isnext);
                                        isUploading = false;
                                        dismissProgress();
                                    }
                                }).start();
                            }
                        }
                    }
                } else {

                    // With no new photos the save runs at once with an empty array, on a new
                    // thread because the request blocks.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveInstructionDataToServer(makeBookingActivity, booking_image, isnext);
                            isUploading = false;
                            dismissProgress();
                        }
                    }).start();
                }

            } catch (final Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Counts finished uploads within one saveData run; it changes only inside the lock on that
     * run's booking_image array.
     */
    int count_uploaded = 0;

    /**
     * Returns true when every entry has a non-empty tag id and service id. An empty list also
     * passes, since only a failing entry clears the flag.
     */
    private boolean checkDetails(ArrayList<ImagesNewBooking> sum_table) {
        boolean check = true;
        if (sum_table.size() > 0) {
            for (int i = 0; i < sum_table.size(); i++) {
                if (!(sum_table.get(i).getTag_id() != null && sum_table.get(i).getTag_id().length() > 0
                        && sum_table.get(i).getService_id() != null && sum_table.get(i).getService_id().length() > 0)) {
                    check = false;
                }
            }
        }
        return check;
    }

    /**
     * True only for an empty list, since a size is never negative.
     */
    private boolean isImageEmpty(ArrayList<ImagesNewBooking> sum_table) {
        return sum_table.size() <= 0;
    }

    @Override
    public boolean onNextClick() {
        return true;
    }

    /**
     * Handles the activity's next tap. When the settings turn on both the photo form and mandatory
     * photos, an empty grid blocks with a message. Otherwise an empty grid saves an empty image
     * list and moves on. Photos lacking details open the details dialog instead of uploading, and
     * a running upload only shows a wait message.
     */
    @Override
    public void onNextClick(final MakeBookingActivity makeBookingActivity) {

        SharedPreferences prefs = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", 0);
        boolean ui_add_photo = prefs.getBoolean("upload_image_forms", false);
        boolean photo_upload_mandatory = prefs.getBoolean("Upload_image_mandatory", false);

        if (ui_add_photo && photo_upload_mandatory && isImageEmpty(imgListForDisplay)) {
            Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.photo_add_mandatory), Snackbar.LENGTH_LONG).show();
        } else {

            // The check uses the display list, so restored photos alone count as photos.
            // checkDetails then runs on imgList, which may be empty and so passes, and saveData
            // saves with an empty array.
            if (isImageEmpty(imgListForDisplay)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveInstructionDataToServer(makeBookingActivity, new JSONArray(), true);

                    }
                }).start();
            } else {
                if (checkDetails(imgList)) {
                    if (isUploading) {
                        Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
                    } else {
                        saveData(makeBookingActivity, true);
                    }
                } else {
                    Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.photo_add_details_dialog), Snackbar.LENGTH_LONG).show();
                    openAddImageDetailsPopup();
                }
            }
        }
    }

    /**
     * Offers the booking's services to the details dialog. On save, the chosen service, image
     * type, comment and names go to each entry of imgList still lacking a tag.
     */
    private void openAddImageDetailsPopup() {

        try {

            ArrayList<BookingService> bookingServices = new ArrayList<>();

            for (int i = 0; i < CustomerUtils.newBookingServicesList.size(); i++) {
                BookingService aa = new BookingService();
                aa.setServiceID(CustomerUtils.newBookingServicesList.get(i).getServiceID());
                aa.setService_name(CustomerUtils.newBookingServicesList.get(i).getServiceName());
                bookingServices.add(aa);
            }

            PhotoDetailsDialog.newInstance("make_booking", new ArrayList<>(bookingServices),

                    new PhotoDetailsDialog.SaveImageDetailsCallBack() {
                        @Override
                        public void onSave(ImageRequestObjectBookingDetails requestObject) {

                            for (int i = 0; i < imgList.size(); i++) {
                                ImagesNewBooking val = imgList.get(i);

                                // The same rule as in onActivityResult applies: a null tag, or an
                                // empty tag on a photo not yet uploaded.
                                if (val.getTag_id() == null || val.getTag_id().equalsIgnoreCase("") && !val.is_upload()) {
                                    val.setService_id(requestObject.getService());
                                    val.setTag_id(requestObject.getImageType());
                                    val.setComment(requestObject.getComment());
                                    val.setServices_name(requestObject.getServiceName());
                                    val.setType_name(requestObject.getImageTypeName());

                                    imgList.set(i, val);
                                }
                            }


                            // Entries of imgList missing from the display list are added to it, so
                            // restored photos held only in the display list stay in the grid.
                            for (ImagesNewBooking item : imgList) {
                                if (!imgListForDisplay.contains(item)) {
                                    imgListForDisplay.add(item);
                                }
                            }

                            mAdapter.notifyDataSetChanged();

                        }
                    }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "PhotoDetailsDialog");

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Makes a blocking network call, so every caller in this class runs it on a background thread.
     * When isAddEdit is 2 or 3 the request is skipped and the step changes right away.
     */
    private void saveInstructionDataToServer(MakeBookingActivity mContext, JSONArray booking_image, boolean isnext) {

        if (MakeBookingActivity.isAddEdit == 2 || MakeBookingActivity.isAddEdit == 3) {
            onNext(mContext, isnext);
            return;
        }

        // A second call while a save is in flight only shows a wait message. isSaving is cleared
        // as soon as the request returns, before the result is checked.
        if (!isSaving) {
            showFullProgress();
            isSaving = true;
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("opcode", "4");
            builder.add("booking_id", "" + CustomerUtils.newBooking.getEstimate_id());
            builder.add("booking_images", booking_image.toString());

            NewBookingResponse setFlag = RequestWrapper.saveBookingDataByCustomer(builder);
            isSaving = false;

            // A success of 1 moves the step on, 0 shows a server error and stays, and a null
            // response or any other value stays without a message. The overlay is hidden in every
            // case.
            if (setFlag != null) {

                switch (setFlag.getSuccess()) {

                    case 1:
                        onNext(mContext, isnext);
                        break;

                    case 0:
                        MsgWrapper.MsgWrongFromServer();
                        break;

                    default:
                        break;
                }

            }

            dismissFullProgress();


        } else {
            Snackbar.make(view, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the step change to the activity's UI thread, since saves finish on background threads:
     * true moves forward, false moves back. A null activity does nothing.
     */
    private void onNext(final MakeBookingActivity mContext, final boolean isnext) {
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isnext) {
                        mContext.onNextClick(true);
                    } else {
                        mContext.onPrevClick(true);
                    }

                }
            });
        }
    }

    /**
     * Rebuilds the screen from the shared service list. Any new photo not yet stored on a service
     * leaves the grid, while imgList keeps it.
     */
    public void refresh() {
        try {
            setData();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Shows the save overlay from any thread by posting to the last activity's UI thread; with no
     * activity nothing is shown.
     */
    private void showFullProgress() {
        if (MainApplication.sLastActivity != null) {

            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        if (ll_progress != null) {
                            ll_progress.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    private void dismissFullProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (ll_progress != null) {
                            ll_progress.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public boolean onPrevClick() {
        return true;
    }

    /**
     * Same checks as onNextClick except that there is no mandatory-photo rule, so an empty grid
     * never blocks going back. The save passes false so that onNext moves back.
     */
    @Override
    public void onPrevClick(final MakeBookingActivity makeBookingActivity) {

        if (isImageEmpty(imgListForDisplay)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveInstructionDataToServer(makeBookingActivity, new JSONArray(), false);

                }
            }).start();
        } else {
            if (checkDetails(imgList)) {
                if (isUploading) {
                    Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
                } else {
                    saveData(makeBookingActivity, false);
                }
            } else {
                Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.photo_add_details_dialog), Snackbar.LENGTH_LONG).show();
                openAddImageDetailsPopup();
            }
        }
    }
}
