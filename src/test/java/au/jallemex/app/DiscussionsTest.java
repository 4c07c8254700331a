/*
 * Drives the field worker's notification, office-message, booking-discussion and
 * complaint-discussion screens under Robolectric, then checks both what the screens show and what
 * records and requests the backend ends up with. A @Before step puts a signed-in worker in
 * MainApplication before any screen opens, and tests that open a booking discussion first store
 * the bookings on the device through syncBookings. Helpers find list rows by their gathered text
 * or by a visible child view, answer the share question when posting, and stage a photo through
 * the in-app camera screen. They also run the queued UploadImageService start by hand, because the
 * upload only reaches the backend once that service has run. DeviceAudioManager is installed
 * through @Config for every test of the class, so each audio setting the screens make passes
 * through it.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.activity.ComplaintMessagesActivity;
import au.jallemex.app.activity.ContractorMessagesActivity;
import au.jallemex.app.activity.DiscussionBookingActivity;
import au.jallemex.app.activity.NotificationActivity;
import au.jallemex.app.annca.AnncaActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.User;
import au.jallemex.app.dialog.SmsToCustomerFromDiscussion;
import au.jallemex.app.service.UploadImageService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Field worker's notifications, the booking and complaint discussions and the messages with the office. */
@Config(shadows = DiscussionsTest.DeviceAudioManager.class)
public class DiscussionsTest extends AppTest {

    /** Robolectric wants a ';' after each audio setting; a device takes "noise_suppression=auto" as it is. */
    @Implements(AudioManager.class)
    public static class DeviceAudioManager extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            // A setting without the ';' gets one appended, so "noise_suppression=auto" reaches the
            // shadow as "noise_suppression=auto;". A string that already ends in ';' is passed on
            // unchanged, so it never gets a doubled separator.
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    /**
     * Runs before each test, so every screen opened by the tests finds user 7 with this access
     * token as the logged-in user.
     */
    @Before
    public void signIn() {
        User user = new User(); // the seeded field worker, as sign-in stores it
        user.setAccess_token("tok-worker-7");
        user.setUser_id(7);
        MainApplication.setLoginUser(user);
    }

    /**
     * Fetches bookings through RequestWrapper, parses the JSON with the app's shared Gson into
     * GetAllBookingResponse and stores its booking list on the device, so screens that look up
     * booking 101 locally find it. The first notification test deliberately skips this, because it
     * checks that a missing booking is fetched before its discussion opens.
     */
    private static void syncBookings() {
        Booking.saveBookings(MainApplication.gson.fromJson(RequestWrapper.getBookingsByCount("1"),
                GetAllBookingResponse.class).getResultAllBookingObject().getBookings());
    }

    /** The shown row of the list whose text holds the given words. */
    private static View row(RecyclerView list, String words) {
        // A RecyclerView only creates child views once it is measured and laid out; a 1080 by 4000
        // box is tall enough for the few rows of these threads to be attached as children, and
        // only attached children are searched below.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // The first attached row whose gathered text contains the words wins; if none matches, the
        // AssertionError names the words so the failing lookup is clear.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(words)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + words);
    }

    private static String text(View view) {
        // Depth first: a view's own text if it is a TextView, then each child's text followed by a
        // newline. For example, a group holding TextView "A" and a group with "B" and "C" yields
        // "A\nB\nC\n\n". For a plain View the loop condition is false at once and the result is
        // "".
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return all.toString();
    }

    private static int count(RecyclerView list) {
        // Returns -1 while no adapter is set yet, so awaits that compare against a count keep
        // polling instead of failing on a null adapter.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Posts what the box holds, answering the share-with-customer question. */
    private static void post(View post, boolean share) {
        // Clicking post raises an AlertDialog asking whether to share; the positive button means
        // share with the customer. Idling the main looper afterwards runs the work the click
        // posted, so the next assertion sees its effect.
        post.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(share ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String messageShown() {
        // Reads the subTitle view of the most recent dialog; the tests use it to read the "Please
        // enter a comment" message shown for an empty post.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subTitle)).getText().toString();
    }

    /**
     * Linear scan of a backend collection, comparing the field's string form with the value. It
     * returns the first match, or null when none is found, which the delete check relies on.
     */
    private JsonObject record(String collection, String field, String value) {
        for (JsonElement e : backend.collection(collection)) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Opens the notification screen with no intent extras, then waits until its list adapter holds
     * the three notifications the tests expect before returning it.
     */
    private static NotificationActivity notifications() {
        NotificationActivity activity = start(NotificationActivity.class, null);
        await(() -> count(activity.findViewById(R.id.rv_notifications)) == 3);
        return activity;
    }

    // the list is fetched and marked seen; a booking discussion notification opens the discussion, marked read
    @Test
    public void notificationsAreSeenAndOneOpensItsBookingDiscussion() {
        NotificationActivity activity = notifications();
        // Marking the list as seen happens after it loads, so the test waits for notification 2's
        // record to gain a "seen" field.
        await(() -> record("notifications", "id", "2").has("seen"));

        // The click goes to the row's container view, which is the view that carries the click
        // handler here, not the row root.
        row(activity.findViewById(R.id.rv_notifications), "Please bring the spare parts")
                .findViewById(R.id.list_item_notification_llRowContainer).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Waits for both effects of the click: a next activity was started, and notification 1's
        // "read" field became "1".
        await(() -> shadow.peekNextStartedActivity() != null && "1".equals(record("notifications", "id", "1").get("read").getAsString()));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(DiscussionBookingActivity.class.getName(), next.getComponent().getClassName());
        // type_id carries the booking id, 101, that the notification points to.
        assertEquals(101, next.getIntExtra("type_id", 0));
        // the booking was not stored yet, so it was fetched first
        assertEquals("101", backend.lastRequests.get("get-all-bookings").get("booking_id"));
    }

    @Test
    public void aConfirmAttendanceNotificationConfirmsTheBooking() {
        // Opening the confirm-attendance notification shows a dialog fragment tagged
        // AttendingNotAttending that names the booking.
        NotificationActivity activity = notifications();
        row(activity.findViewById(R.id.rv_notifications), "confirm your attendance")
                .findViewById(R.id.list_item_notification_llRowContainer).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("AttendingNotAttending") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AttendingNotAttending");
        assertTrue(text(dialog.getView()).contains("B-1001"));

        // Confirming adds "visit_confirmed" to booking 101's backend record, and the request is
        // sent with is_base "1".
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
        await(() -> record("bookings", "original_booking_id", "101").has("visit_confirmed"));
        Map<String, String> sent = backend.lastRequests.get("confirm-attendance");
        assertEquals("1", sent.get("is_base"));
    }

    // the messages with the office and their replies, marked seen; an empty post refused, a message and a reply posted
    @Test
    public void messagesWithTheOfficePostAndReply() {
        // The office messages use a ListView, not a RecyclerView, so its adapter's count and item
        // toString are checked directly.
        ContractorMessagesActivity messages = start(ContractorMessagesActivity.class, null);
        ListView list = messages.findViewById(R.id.lv_items);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Each item's text holds the message followed by its replies on lines indented by four
        // spaces.
        assertTrue(list.getAdapter().getItem(0).toString().contains("Please send us your new insurance certificate.\n    Sam Fieldworker: I will send it today."));
        await(() -> "1".equals(record("contractor_discussions", "id", "1").get("seen").getAsString()));

        // Posting with an empty box shows the message dialog and sends no
        // add-contractor-discussion request at all.
        messages.findViewById(R.id.btn_post).performClick();
        assertEquals("Please enter a comment", messageShown());
        assertFalse(backend.lastRequests.containsKey("add-contractor-discussion"));
        ((EditText) messages.findViewById(R.id.ed_comment)).setText("Sent the certificate by email");
        messages.findViewById(R.id.btn_post).performClick();
        await(() -> list.getAdapter().getCount() == 3);
        // The new message is listed first, at item 0, ahead of the older ones.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Sam Fieldworker"));

        // Clicking an item opens an AlertDialog whose whole view is an EditText for the reply.
        shadowOf(list).performItemClick(2); // the payment message
        android.app.AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reply).getView()).setText("Thanks, received");
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItem(2).toString().endsWith("Sam Fieldworker: Thanks, received"));
        // The backend stores the reply form-encoded (the comma as %2C, the space as +), and
        // parent_id 1 ties it to message 1.
        assertEquals("1", record("contractor_discussions", "user_message", "Thanks%2C+received").get("parent_id").getAsString());
    }

    // text shared with the customer (and sent on by SMS), a reply, a delete, and the empty post refused
    @Test
    public void bookingDiscussionPostsRepliesAndDeletes() {
        syncBookings();
        DiscussionBookingActivity activity = Robolectric.buildActivity(DiscussionBookingActivity.class,
                new Intent().putExtra("type", "booking").putExtra("type_id", 101)).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        await(() -> count(list) == 2);
        // Replies show inside their parent's row, not as rows of their own.
        assertTrue(text(row(list, "Please bring the spare parts.")).contains("Sam Fieldworker: Will do."));

        post(activity.post, false);
        assertEquals("Please enter a comment", messageShown());

        activity.edComment.setText("Arrived on site");
        // Sharing makes the request carry notify_customer "true" and then shows the
        // SmsToCustomerFromDiscussion fragment as the first fragment.
        post(activity.post, true);
        await(() -> count(list) == 3 && !activity.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("true", backend.lastRequests.get("add-discussion").get("notify_customer"));
        Fragment sms = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sms instanceof SmsToCustomerFromDiscussion);
        // Choosing Yes sends the SMS: one record lands in the backend "sms" collection, and the
        // request carries the customer's mobile.
        sms.getView().findViewById(R.id.Yes).performClick();
        await(() -> backend.collection("sms").size() == 1);
        assertEquals("0400000011", backend.lastRequests.get("contractor/send-sms-to-customer").get("mobile"));

        View office = row(list, "Please bring the spare parts.");
        // tv_reply reveals the inline reply box in the row; tv_send_reply posts its text with
        // parent_id "1".
        office.findViewById(R.id.tv_reply).performClick();
        ((EditText) office.findViewById(R.id.et_reply)).setText("On my way");
        office.findViewById(R.id.tv_send_reply).performClick();
        await(() -> text(row(list, "Please bring the spare parts.")).contains("Sam Fieldworker: On my way"));
        assertEquals("1", backend.lastRequests.get("add-discussion").get("parent_id"));

        assertEquals(View.GONE, office.findViewById(R.id.tv_delete).getVisibility()); // not the worker's own
        // The worker's own message shows a delete action, which asks for confirmation in a
        // fragment tagged DialogDiscussionConfirmDelete.
        row(list, "Running ten minutes late.").findViewById(R.id.tv_delete).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogDiscussionConfirmDelete") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogDiscussionConfirmDelete"))
                .getView().findViewById(R.id.Yes).performClick();
        // After the delete, the list is back to the two seeded messages and discussion 3 is gone
        // from the backend.
        await(() -> count(list) == 2);
        assertEquals(null, record("discussions", "discussion_id", "3"));
    }

    // the discussion of an estimate that is not stored on the device closes
    @Test
    public void anEstimateDiscussionWithoutTheEstimateCloses() {
        // Only create() runs, and the screen is already finishing at that point because estimate
        // 501 was never stored on the device.
        DiscussionBookingActivity activity = Robolectric.buildActivity(DiscussionBookingActivity.class,
                new Intent().putExtra("type", "estimate").putExtra("type_id", 501)).create().get();
        assertTrue(activity.isFinishing());
    }

    // a photo from the camera and a recorded voice note go through the upload service, then show in the thread and play
    @Test
    public void bookingDiscussionSendsAPhotoAndAVoiceNote() throws Exception {
        syncBookings();
        Application app = RuntimeEnvironment.getApplication();
        // Audio and storage permissions are granted before the screen opens, ahead of the
        // recording step.
        shadowOf(app).grantPermissions(CheckAndRequestPermission.getAudioAndStoragePermissions());
        DiscussionBookingActivity activity = Robolectric.buildActivity(DiscussionBookingActivity.class,
                new Intent().putExtra("type", "booking").putExtra("type_id", 101)).setup().get();
        await(() -> count(activity.findViewById(R.id.list)) == 2);
        post(activity.post, false); // neither text nor photo yet
        assertEquals("Please enter a comment", messageShown());

        // Each round stages one photo, posts it and runs the upload. files_path must then name
        // exactly one .jpg. Splitting with limit -1 keeps trailing empty pieces, so pieces minus
        // one counts the occurrences: "a.jpg,b.jpg" splits into "a", ",b" and "", giving 3 - 1 =
        // 2. The second round proves that the first photo was cleared after its post.
        for (int photo = 0; photo < 2; photo++) { // the second post sends its own photo alone
            photograph(activity);
            assertEquals(1, activity.gvPhotoToView.getAdapter().getCount());
            post(activity.post, false);
            upload(app);
            assertEquals(1, backend.lastRequests.get("add-discussion").get("files_path").split("\\.jpg", -1).length - 1);
        }

        // MediaInfo(1000, 0) makes every data source play as a one-second clip with no preparation
        // delay, so the voice note can be played later.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View record = activity.findViewById(R.id.record_button);
        // ACTION_DOWN on the record button starts recording; the timer text leaving "00:00" shows
        // that recording is running.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TextView time = activity.findViewById(R.id.tv_recording_time);
        await(() -> !"00:00".equals(time.getText().toString()));
        // The bytes are written to the recorder's own file name, so the stop and upload steps find
        // a file that is not empty.
        try (FileOutputStream out = new FileOutputStream(activity.audioRecorder.getRecordingName())) {
            out.write(new byte[]{1, 2, 3}); // what the microphone recorded
        }
        // ACTION_UP uses the current uptime as its event time, so the press has a duration from
        // the down event at time 0.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        activity.findViewById(R.id.tv_upload_audio).performClick();
        upload(app);
        assertEquals("1", backend.lastRequests.get("add-discussion").get("is_audio"));
        assertTrue(backend.lastRequests.get("add-discussion").get("files_path").contains(".m4a"));

        // A fresh screen loads the thread again: the two seeded messages, the two photo posts and
        // the voice note make five items.
        DiscussionBookingActivity thread = Robolectric.buildActivity(DiscussionBookingActivity.class,
                new Intent().putExtra("type", "booking").putExtra("type_id", 101)).setup().get();
        RecyclerView list = thread.findViewById(R.id.list);
        await(() -> count(list) == 5);
        // The photo row is found by its visible image grid, and it holds exactly one photo.
        GridView photos = withShown(list, R.id.gv_images).findViewById(R.id.gv_images);
        assertEquals(1, photos.getAdapter().getCount());
        TextView play = withShown(list, R.id.ll_audio).findViewById(R.id.tv_play);
        play.performClick();
        // Tapping play switches the button text to the pause icon string once playback has
        // started.
        await(() -> thread.getString(R.string.ic_pause).equals(play.getText().toString()));
    }

    /** Takes a photo with the screen's camera button, staging it for the next post. */
    private static void photograph(Activity screen) {
        Application app = RuntimeEnvironment.getApplication();
        // Both camera features are declared, and camera and storage permissions granted, so the
        // camera button goes ahead on both screens.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true); // the complaint screen asks for this one
        shadowOf(app).grantPermissions(CheckAndRequestPermission.getCameraAndStoragePermissions());
        // The screen starts AnncaActivity for a result, and that activity starts
        // ACTION_IMAGE_CAPTURE. Each getNextStartedActivityForResult consumes the start it
        // returns, so these calls must stay in this order.
        screen.findViewById(R.id.tca_camera).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(screen).getNextStartedActivityForResult();
        AnncaActivity camera = start(AnncaActivity.class, toCamera.intent);
        ShadowActivity.IntentForResult toCameraApp = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCameraApp.intent.getAction());
        // The capture result carries an 8 by 8 bitmap in the "data" extra, the form an
        // image-capture result takes when no output file is given.
        shadowOf(camera).receiveResult(toCameraApp.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The camera screen's own result code and intent are handed back to the calling screen
        // under its original request intent.
        shadowOf(screen).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** The shown row of the list in which the view with this id shows. */
    private static View withShown(RecyclerView list, int id) {
        // Same layout step as in row: only attached rows are checked, and the first whose view
        // with this id is VISIBLE is returned.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + id);
    }

    /** Runs the upload the screen handed to UploadImageService, until the message is posted. */
    private void upload(Application app) {
        // The old add-discussion entry is removed first, so the final await only passes once this
        // upload has posted its message.
        backend.lastRequests.remove("add-discussion");
        // The screen only queues the service start. startCommand(0, 1) runs onStartCommand with no
        // flags and start id 1, which performs the upload.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(UploadImageService.class, intent).create().startCommand(0, 1);
        await(() -> backend.lastRequests.containsKey("add-discussion"));
    }

    // text posts, the empty post refused, and the complaint's status changed
    @Test
    public void complaintDiscussionPostsAndChangesTheStatus() {
        syncBookings();
        // The allowed statuses are stored as well, because the complaint's status dialog below
        // lists choices from them.
        AllowedBookingStatus.saveAllowBookingStatus(RequestWrapper.getAllowedBookingStatus().getAllowedBookingStatus());
        ComplaintMessagesActivity activity = Robolectric.buildActivity(ComplaintMessagesActivity.class,
                new Intent().putExtra("complaintID", 301)).setup().get();
        RecyclerView list = activity.findViewById(R.id.lv_messages);
        // Complaint 301 starts with one message in its thread.
        await(() -> count(list) == 1);

        post(activity.post, false);
        assertEquals("Please enter a comment", messageShown());

        ((EditText) activity.findViewById(R.id.ed_comment)).setText("Replaced the washer");
        post(activity.post, false);
        await(() -> count(list) == 2);
        Map<String, String> sent = backend.lastRequests.get("add-discussion");
        // A complaint post goes through the same add-discussion request, with type "complaint",
        // the complaint id and notify_customer "false".
        assertEquals("complaint", sent.get("type"));
        assertEquals("301", sent.get("id"));
        assertEquals("false", sent.get("notify_customer"));
        for (int photo = 0; photo < 2; photo++) { // the second post sends its own photo alone
            photograph(activity);
            assertEquals(1, activity.gvPhotoToView.getAdapter().getCount());
            post(activity.post, false);
            upload(RuntimeEnvironment.getApplication());
            assertEquals(1, backend.lastRequests.get("add-discussion").get("files_path").split("\\.jpg", -1).length - 1);
        }

        // The action opens a fragment tagged ChangeComplaintStatus holding a status spinner.
        activity.findViewById(R.id.tv_action).performClick();
        AppCompatActivity screen = activity;
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("ChangeComplaintStatus") != null);
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ChangeComplaintStatus")).getView();
        Spinner statuses = dialog.findViewById(R.id.sp_status);
        assertEquals(3, statuses.getCount()); // the complaint statuses but the current one
        // Index 1 of the offered statuses is "Awaiting Approval". After saving, the header, the
        // backend record and the awaiting label all show it, and the action button is hidden.
        statuses.setSelection(1);
        dialog.findViewById(R.id.tv_save).performClick();
        TextView status = activity.findViewById(R.id.tv_type);
        await(() -> "Awaiting Approval".equals(status.getText().toString()));
        assertEquals("Awaiting Approval", record("complaints", "id", "301").get("new_complaint_status").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvAwaitingAction).getVisibility());
        assertFalse(activity.findViewById(R.id.tv_action).isShown());
    }
}
