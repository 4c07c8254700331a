package au.jallemex.app.interfaces;

import java.util.ArrayList;

/**
 * The outcome of RequestWrapper.uploadInputStream: onSuccess() when there was nothing to upload,
 * onSuccess(paths) with the stored files' paths; onFailed() stands for a failed upload.
 */
public interface OnUploadCallBack {

    void onSuccess();

    void onSuccess(ArrayList<String> uploadedPaths);

    void onFailed();
}
