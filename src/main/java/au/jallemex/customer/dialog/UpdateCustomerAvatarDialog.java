/*
 * Shows a bottom sheet where a customer can take a new avatar photo, pick one from the gallery, or
 * remove the current one. The camera and library rows check runtime permissions on API 23 and
 * above, then start an activity whose result comes back to onActivityResult. Camera and gallery
 * images go through CustomerCropImageActivity, and the cropped image goes to uploadAvatar.
 * uploadAvatar first tells the host listener to show the image, then closes the sheet and starts
 * UploadImageService in the foreground. Removal asks for confirmation, sends the delete request on
 * a background thread, and on success clears the stored avatar and notifies the listener on the UI
 * thread. The code uses MainApplication.sLastActivity as its context throughout, and customer_id
 * is kept across recreation through the saved instance state.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.customer.cropimage.CustomerCropImageActivity;
import au.jallemex.customer.interfaces.OnRefreshCustomerProfileListener;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class UpdateCustomerAvatarDialog extends BottomSheetDialogFragment {

    View view;
    /**
     * Filled by setData from the "access_code" entry of the "CUSTOMER_SETTING" preferences, with
     * an empty string when the entry is absent; only the delete request uses it.
     */
    String access_token;
    /**
     * Set by newInstance and restored in onCreate; it is sent with both the delete request and the
     * upload intent.
     */
    int customer_id;

    LinearLayout ll_container;
    /**
     * Set only when the host activity implements the interface; otherwise it stays null, and both
     * uploadAvatar and a successful delete call it.
     */
    OnRefreshCustomerProfileListener onRefreshCustomerProfileListener;

    /**
     * The fragment is not attached yet, so setData here stores only customer_id.
     */
    public static BottomSheetDialogFragment newInstance(int customer_id) {
        UpdateCustomerAvatarDialog f = new UpdateCustomerAvatarDialog();
        f.setData(customer_id);
        return f;
    }

    /**
     * The token is read only when an activity is already attached; from newInstance the fragment
     * is not attached yet, so onCreateView reads it again.
     */
    public void setData(int customer_id) {
        this.customer_id = customer_id;
        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            access_token = prefs.getString("access_code", "");
        }
    }

    /**
     * Both onAttach overloads run the same check, so the listener is set whichever one the
     * framework calls. Because of the instanceof test the cast cannot fail.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context != null) {
            try {
                if (context instanceof OnRefreshCustomerProfileListener) {
                    onRefreshCustomerProfileListener =
                            (OnRefreshCustomerProfileListener) context;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);

                Log.e("Exception", "you must implement refresh method");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            try {
                if (activity instanceof OnRefreshCustomerProfileListener) {
                    onRefreshCustomerProfileListener =
                            (OnRefreshCustomerProfileListener) activity;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);

                Log.e("Exception", "you must implement refresh method");
            }
        }
    }

    /**
     * Saves customer_id so a recreated dialog keeps it. access_token is read again in onCreateView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("customer_id", customer_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden while the sheet is up, and makes the window background
        // transparent so only the inflated layout is drawn.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = MainApplication.sLastActivity.getLayoutInflater().inflate(R.layout.profile_image_popup_layout, container, false);
        setData(customer_id);

        LinearLayout layout_camera = view.findViewById(R.id.ll_takePhoto);
        LinearLayout layout_library = view.findViewById(R.id.ll_from_library);
        LinearLayout ll_remove = view.findViewById(R.id.ll_remove);
        ll_container = view.findViewById(R.id.ll_container);

        layout_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A device with no camera at all gets a message instead. Otherwise, on API 23 and
                // above, missing camera or storage permissions are requested through a sheet
                // dialog, and the answer comes back in onRequestPermissionsResult. Below API 23
                // the camera opens at once.
                if (MainApplication.sLastActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, CheckAndRequestPermission.getCameraAndStoragePermissions())) {
                            CheckAndRequestPermission.requestCameraAndStoragePermissionSheetDialog(UpdateCustomerAvatarDialog.this);
                        } else {
                            openCamera();
                        }
                    } else {
                        openCamera();
                    }
                } else {
                    MsgWrapper.MsgDeviceNotSupportCamera();
                }
            }
        });

        layout_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the camera row, but it needs only the media-image permissions and
                // skips the camera feature check.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, CheckAndRequestPermission.getMediaImagesStoragePermissions())) {
                        CheckAndRequestPermission.requestStoragePermissionSheetDialog(UpdateCustomerAvatarDialog.this);
                    } else {
                        openGallery();
                    }
                } else {
                    openGallery();
                }
            }
        });

        ll_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog belongs to the activity, so it stays open after this
                // sheet is dismissed, and the delete result is reported through the activity
                // rather than this sheet.
                deleteAvatarDialog();
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the key is missing, the current customer_id is the default, so a fresh value set by
        // newInstance survives.
        if (savedInstanceState != null) {
            customer_id = savedInstanceState.getInt("customer_id", customer_id);
        }
    }

    private void deleteAvatarDialog() {
        try {
            final AlertDialog deleteAvatarDialog = new AlertDialog.Builder(MainApplication.sLastActivity)
                    .setTitle(getResources().getString(R.string.remove_photo))
                    .setMessage(getResources().getString(R.string.remove_photo_disc))
                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull final DialogInterface dialog, int which) {
                            // The delete request runs on a new thread so the UI thread is never
                            // blocked. Anything that touches views or the listener is posted back
                            // with runOnUiThread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final MsgTypeResponse response = RequestWrapper.deleteCustomerAvatar(access_token, customer_id);
                                        // A null response, or a type other than error or success,
                                        // ends the thread without any message.
                                        if (response != null) {
                                            switch (response.getType()) {
                                                case error:
                                                    // Shown on the UI thread, on the activity's content
                                                    // view, because the sheet is already dismissed.
                                                    final Activity activity = MainApplication.sLastActivity;
                                                    if (activity != null)
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MsgWrapper.showSnackBar(activity.findViewById(android.R.id.content), response.getMsg());
                                                            }
                                                        });
                                                    break;
                                                case success:
                                                    if (MainApplication.sLastActivity != null)
                                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The stored avatar is cleared to an empty string
                                                                // before the listener runs, so the profile it
                                                                // refreshes no longer sees the old image.
                                                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerAvatar(MainApplication.sLastActivity, "");
                                                                onRefreshCustomerProfileListener.onDeleteAvatar();
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                    break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            });
                            thread.start();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            // The buttons can be fetched only once the dialog is shown, so their colours are set
            // in onShow rather than before show().
            deleteAvatarDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    deleteAvatarDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
                    deleteAvatarDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                }
            });

            deleteAvatarDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * open gallery when tap library
     */
    public void openGallery() {
        // The chosen image comes back to onActivityResult under REQUEST_LIBRARY as the intent's
        // data URI.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, REQUEST_LIBRARY);
    }

    /**
     * The camera launched by openCamera does not use REQUEST_CAMERA; it reports under 368. The
     * REQUEST_CAMERA branch in onActivityResult expects result code 888 with a "result" extra.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_LIBRARY = 1;
    public static final int REQUEST_CROP_IMAGE = 777;

    /**
     * open camera when tap take photo
     */
    public void openCamera() {
        // The 368 given to the builder is the request code that onActivityResult matches to read
        // the captured file path.
        AnncaConfiguration.Builder builder = new AnncaConfiguration.Builder(this, 368);
        builder.setMediaAction(101);
        builder.setMediaResultBehaviour(1);
        Annca annca = new Annca(builder.build(), false, true);
        annca.launchCamera();
        // The sheet is hidden while the camera opens, but the fragment stays attached so the
        // camera result is delivered to it.
        if (getDialog() != null) {
            getDialog().hide();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For code 8, a full grant opens the camera. For code 2, a full grant opens the gallery.
        // When a permission is denied and "never ask again" was chosen, a dialog with a settings
        // action explains which permissions are needed. A plain denial, or any other code, does
        // nothing.
        switch (requestCode) {
            case 8:
                if (!CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    openCamera();
                } else if (CheckAndRequestPermission.isNeverAskSelected(permissions, MainApplication.sLastActivity)) {
                    CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(MainApplication.sLastActivity, CheckAndRequestPermission.getGrantMsgCameraAndStoragePermissions());
                }
                break;
            case 2:
                if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, MainApplication.sLastActivity)) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(MainApplication.sLastActivity, CheckAndRequestPermission.getGrantMsgMediaImagesStoragePermissions());
                    }
                } else {
                    openGallery();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check is separate from the if/else chain below, which tests other request codes. A
        // non-empty "file_path_arg" is sent to cropping. Unlike the library path, no "isLibrary"
        // extra is added, so the crop screen sees it as a camera image.
        if (resultCode == Activity.RESULT_OK && requestCode == 368) {
            if (data != null) {
                String fileName = data.getStringExtra("file_path_arg");

                if (fileName != null && fileName.length() > 0) {
                    Intent cropImage = new Intent(MainApplication.sLastActivity, CustomerCropImageActivity.class);
                    cropImage.putExtra("uri", Uri.parse(fileName).toString());
                    startActivityForResult(cropImage, REQUEST_CROP_IMAGE);
                }
            }
        }

        // This path skips cropping. The "result" string from the extras is uploaded as is, but
        // only when the result code is 888.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == 888) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String from_camera = bundle.getString("result");
                    uploadAvatar(from_camera);
                }
            }
        } else if (requestCode == REQUEST_LIBRARY) {
            // A cancelled pick returns no data or URI, so nothing happens. If the crop screen
            // cannot be started, a toast is shown.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        Intent cropImage = new Intent(MainApplication.sLastActivity, CustomerCropImageActivity.class);
                        cropImage.putExtra("uri", uri.toString());
                        cropImage.putExtra("isLibrary", true);
                        startActivityForResult(cropImage, REQUEST_CROP_IMAGE);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Error in saving photo", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                uploadAvatar(uri.toString());
            }
        }
    }

    /**
     * When MainApplication.isConnected is false, the method does nothing and shows no message.
     */
    public void uploadAvatar(String uri) {
        try {
            boolean isConnected = MainApplication.isConnected;
            if (isConnected) {
                // The listener is told first so the profile shows the new image right away, before
                // the upload in the service finishes.
                onRefreshCustomerProfileListener.onRefreshAvatarProfile(uri);
                dismissAllowingStateLoss();

                Intent intent = new Intent(MainApplication.sLastActivity, UploadImageService.class);
                intent.putExtra("image_uri", uri);
                intent.putExtra("customer_id", customer_id);
                // The service receives the image URI, the customer and the location code 9.
                intent.putExtra("UploadImageLocation", 9);

                // On API 26 and above this starts the service with startForegroundService, so the
                // service must call startForeground shortly after it starts.
                ContextCompat.startForegroundService(MainApplication.sLastActivity, intent);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

}
