/*
 * Each start hands its intent to a single-thread executor, so the jobs run one at a time in
 * arrival order. The service stays in the foreground while they run. The start id goes with each
 * job. It stops the service only after the newest job, and it separates the UploadedImage rows of
 * different sends to the same complaint or discussion. The discussion and complaint jobs save
 * their rows before uploading. They then mark the rows finished, offer a retry on the open screen,
 * or delete them, and report through a notification tagged "upload" and numbered by the object id.
 */
package au.jallemex.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.ImageBookingDetailsUtils;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.ComplaintMessagesActivity;
import au.jallemex.app.activity.DiscussionBookingActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.UploadedImage;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the files a screen hands over, then posts what they belong to; a foreground service, so
 * it goes on after the screen is left. The "UploadImageLocation" extra names the job:
 * 3 - the photos of a complaint reply, 4 - the photos or voice note of a discussion message (both
 * kept as UploadedImage rows of the complaint or discussion while they upload, which their screens
 * read), 9 - the customer's new avatar, 10 - the photos answering the questions of a status change.
 * Jobs run one after the other; the service stops after the last one.
 */
public class UploadImageService extends Service {

    /**
     * Channel id and notification id of the foreground "uploading" notice.
     */
    private static final String CHANNEL_ID = "uploads";
    private static final int NOTIFICATION_ID = 9001;
    /** The longest wait for one batch of files, after which the upload counts as failed. */

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Runs on every start, so the service is in the foreground while any job waits. The
        // foreground notice has no tap target.
        startForeground(NOTIFICATION_ID, notification(getString(R.string.uploading_files), null));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null intent is skipped; stopSelf still runs.
                    if (intent != null) {
                        upload(intent, startId);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                } finally {
                    // Only the newest start id stops the service. With starts 1 and 2 queued,
                    // stopSelf(1) after job 1 does nothing, because start 2 is newer, and
                    // stopSelf(2) then stops the service.
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown refuses new tasks but does not cancel ones already queued.
        executor.shutdown();
        super.onDestroy();
    }

    private void upload(Intent intent, int requestNumber) {
        // Any other value leaves the job empty.
        switch (intent.getIntExtra("UploadImageLocation", 0)) {
            case 3:
                postDiscussion(intent, intent.getIntExtra("complaintID", 0), requestNumber);
                break;
            case 4:
                postDiscussion(intent, intent.getIntExtra("type_id", 0), requestNumber);
                break;
            case 9:
                uploadCustomerAvatar(intent);
                break;
            case 10:
                uploadQuestionImages(intent);
                break;
        }
    }

    /**
     * Sends a complaint reply or discussion message with its files. On success its rows are marked
     * finished (the screen reloads on its next resume) and a notification opens the screen; on
     * failure the screen, when shown, offers to retry, else the rows go and a notification tells.
     */
    private void postDiscussion(Intent intent, int objectID, int requestNumber) {
        String type = intent.getStringExtra("type");
        BookingDiscussionResultObject discussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
        ArrayList<String> imagePaths = intent.getStringArrayListExtra("imagePaths");
        String audioPath = intent.getStringExtra("audioPath");
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        for (String path : imagePaths) {
            // The rows are saved before any upload so the screen can show the pending files.
            // requestNumber keeps them apart from another send to the same object.
            new UploadedImage(objectID, requestNumber, path, false).save();
        }
        if (audioPath != null) {
            new UploadedImage(objectID, requestNumber, audioPath, true).save();
        }

        AddDiscussionResponse response = null;
        // A null list means the upload failed.
        ArrayList<String> images = ImageBookingDetailsUtils.upload(this, imagePaths, "jpg", Constants.IMAGE_ATTACHMENT, true);
        ArrayList<String> audio = audioPath == null ? null
                : ImageBookingDetailsUtils.upload(this, new ArrayList<>(Collections.singletonList(audioPath)), extension(audioPath), Constants.AUDIO_ATTACHMENT, true);
        // The message is posted only when the photos uploaded and, if there is a voice note, the
        // voice note uploaded too. Otherwise response stays null and the failure path runs.
        if (images != null && (audioPath == null || audio != null)) {
            response = RequestWrapper.addDiscussion(objectID, type, discussion, new JSONArray(images),
                    audio == null ? null : new JSONArray(audio));
        }

        // Both id extras carry objectID, because the complaint screen reads complaintID and the
        // discussion screen reads type_id.
        Intent open = new Intent(this, "complaint".equals(type) ? ComplaintMessagesActivity.class : DiscussionBookingActivity.class);
        open.putExtra("complaintID", objectID);
        open.putExtra("type", type);
        open.putExtra("type_id", objectID);
        open.putExtra("isFromUploadImageService", true);
        if (response != null && response.getType() == Utils.MessageType.success) {
            UploadedImage.setFinished(objectID, requestNumber);
            notifyResult(getString(R.string.upload_finished), open);
            return;
        }
        // A retry is offered only when the last shown screen is the same discussion or complaint.
        // In that case the rows are kept for the retry.
        AppCompatActivity screen = MainApplication.sLastActivity;
        if (screen instanceof DiscussionBookingActivity && ((DiscussionBookingActivity) screen).type_id == objectID) {
            ((DiscussionBookingActivity) screen).ShowLinearLayoutRetryCommentToSend(discussion, imagePaths, objectID, requestNumber);
        } else if (screen instanceof ComplaintMessagesActivity && ((ComplaintMessagesActivity) screen).complaintID == objectID) {
            ((ComplaintMessagesActivity) screen).ShowLinearLayoutRetryCommentToSend(discussion, imagePaths, objectID, requestNumber);
        } else {
            // No matching screen: the pending rows are dropped and the user is told by a
            // notification.
            UploadedImage.deleteUploadedImagesByObjectID(objectID, requestNumber);
            notifyResult(getString(R.string.upload_failed), open);
        }
    }

    private void uploadCustomerAvatar(Intent intent) {
        // the avatar dialog hands the picture's uri as text
        String uri = intent.getStringExtra("image_uri");
        if (uri == null) {
            return;
        }
        ArrayList<String> keys = ImageBookingDetailsUtils.upload(this, new ArrayList<>(Collections.singletonList(uri)), "jpg",
                Constants.CUSTOMERS_PIC_ATTACHMENT, false);
        if (keys != null) {
            // An empty token is sent when no access code is stored.
            String accessToken = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
            MsgTypeResponse response = RequestWrapper.uploadCustomerAvatar(new JSONArray(keys), intent.getIntExtra("customer_id", 0), accessToken);
            // the server keeps the uploaded picture's key as the avatar; the screens make its link
            if (response != null && response.getType() == Utils.MessageType.success) {
                // The single upload returns one key, the new avatar's.
                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerAvatar(this, keys.get(0));
            }
        }
    }

    /** Uploads the photos of each question and attaches them to its answer. */
    @SuppressWarnings("unchecked")
    private void uploadQuestionImages(Intent intent) {
        List<ImageRequestObjectBookingDetails> images = (List<ImageRequestObjectBookingDetails>) intent.getSerializableExtra("imgList");
        if (images == null) {
            return;
        }
        // LinkedHashMap keeps the questions in the order first seen. Photos a(q1), b(q2), c(q1)
        // become q1: [a, c] and q2: [b], so each question gets one upload and one post.
        Map<String, ArrayList<String>> byQuestion = new LinkedHashMap<>();
        for (ImageRequestObjectBookingDetails image : images) {
            if (!byQuestion.containsKey(image.getQuestion_id())) {
                byQuestion.put(image.getQuestion_id(), new ArrayList<String>());
            }
            byQuestion.get(image.getQuestion_id()).add(image.getImageFile());
        }
        // A missing booking id is sent as "0".
        String bookingId = String.valueOf(intent.getIntExtra("bookingID", 0));
        for (Map.Entry<String, ArrayList<String>> question : byQuestion.entrySet()) {
            ArrayList<String> keys = ImageBookingDetailsUtils.upload(this, question.getValue(), "jpg", Constants.IMAGE_ATTACHMENT, true);
            // A question whose photos fail to upload is skipped; the remaining questions still go.
            if (keys != null) {
                RequestWrapper.imageUploadQuestions(bookingId, question.getKey(), keys);
            }
        }
    }

    private static String extension(String path) {
        // "note.m4a" gives "m4a". A path without a dot gives an empty extension.
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    private Notification notification(String text, Intent open) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. The uploads channel is low importance,
        // so its notices make no sound.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.uploading_files),
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text);
        if (open != null) {
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is the object id, so each complaint or discussion gets its own
            // pending intent, refreshed by FLAG_UPDATE_CURRENT. CLEAR_TOP reuses a copy of the
            // screen already in the stack.
            builder.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, open.getIntExtra("type_id", 0), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    private void notifyResult(String text, Intent open) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The "upload" tag keeps these apart from the foreground notice. A later result for
            // the same object replaces the earlier one.
            manager.notify("upload", open.getIntExtra("type_id", 0), notification(text, open));
        }
    }
}
