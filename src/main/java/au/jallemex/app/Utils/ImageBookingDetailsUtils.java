package au.jallemex.app.Utils;

import android.app.Activity;
import android.content.Context;

import au.jallemex.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.interfaces.OnUploadCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends the photos a customer adds to a booking: on a worker thread each photo goes to storage,
 * then its stored path is posted with the photo's type, service and comment (image-upload). A
 * photo that fails is reported with an error dialog.
 */
public class ImageBookingDetailsUtils {
    private final ArrayList<ImageRequestObjectBookingDetails> images;
    private final Context context;

    public ImageBookingDetailsUtils(ArrayList<ImageRequestObjectBookingDetails> images, Activity activity) {
        // a copy: the screen clears its list once it has handed the photos over
        this.images = new ArrayList<>(images);
        this.context = activity.getApplicationContext();
    }

    public void doFileUploadCustomer(final String accessToken, final int customerId, final Booking booking, final int visitId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ImageRequestObjectBookingDetails image : images) {
                    ArrayList<String> keys = upload(context, new ArrayList<>(Collections.singletonList(image.getImageFile())), "jpg",
                            Constants.IMAGE_ATTACHMENT, true);
                    String bookingId = booking != null ? String.valueOf(booking.getId()) : image.getBookingId();
                    if (keys == null || keys.isEmpty() || !RequestWrapper.customerUploadPhotoNew(bookingId, image.getService(), image.getImageType(),
                            image.getComment(), keys, accessToken, customerId, 1)) {
                        MsgWrapper.MsgshowErrorDialog(context.getString(R.string.Error), context.getString(R.string.upload_failed));
                    }
                }
            }
        }).start();
    }

    /** Uploads the files to storage and waits: their stored paths, or null when it failed. */
    public static ArrayList<String> upload(Context context, ArrayList<String> paths, String extension, String folder, boolean dateToPath) {
        final ArrayList<String> keys = new ArrayList<>();
        final boolean[] failed = {false};
        final CountDownLatch done = new CountDownLatch(1);
        RequestWrapper.uploadInputStream(context, paths, "", extension, folder, dateToPath, new OnUploadCallBack() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onSuccess(ArrayList<String> uploadedPaths) {
                keys.addAll(uploadedPaths);
                done.countDown();
            }

            @Override
            public void onFailed() {
                failed[0] = true;
                done.countDown();
            }
        });
        try {
            if (!done.await(5, TimeUnit.MINUTES)) {
                return null;
            }
        } catch (InterruptedException e) {
            return null;
        }
        return failed[0] ? null : keys;
    }
}
