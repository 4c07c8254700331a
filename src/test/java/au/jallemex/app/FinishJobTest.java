/*
 * Drives the field worker's screens for booking 401 — details, finish job, status change, service
 * edit and photo crop — and calls RequestWrapper and Booking directly, checking what the backend
 * records and what the device's Booking table holds afterwards. Before each test, a field-worker
 * user is set as the logged-in user, and the booking statuses, allowed statuses and sync data are
 * fetched, so booking 401 is stored on the device. The finish flow is stepped with tvNext clicks,
 * waiting on each step's content before the next click. Photos go through a gallery pick and then
 * CropImageActivity. Started activities are only recorded, not run, so each screen's result is
 * delivered to its caller by hand. Time and date pickers are answered through the latest dialog.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.DiscussionBookingActivity;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.bookingDetails.EditServiceActivity;
import au.jallemex.app.activity.bookingDetails.FinishJobBookingDetailsActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.camera.CropImageActivity;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.User;
import au.jallemex.app.dialog.bookingdetailsdialogs.AddNextScheduleVisitDialog;
import au.jallemex.app.interfaces.OnUploadCallBack;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The field worker's work on booking B-401 (in progress): finishing the job, changing its
 * status and cropping a job photo.
 */
public class FinishJobTest extends AppTest {

    /**
     * Runs before each test. The status tables are saved before getSyncData, and all three are
     * fetched from the backend.
     */
    @Before
    public void signIn() {
        User user = new User(); // the seeded field worker, as sign-in stores it
        user.setAccess_token("tok-worker-7");
        user.setUser_id(7);
        user.setUser_role("fieldworker");
        MainApplication.setLoginUser(user);
        HelloActivity.saveBookingStatus();
        HelloActivity.saveAllowedBookingStatus();
        Utils.getSyncData(); // the bookings and the status questions
    }

    /** The device is at the job site, and the app may read its location. */
    private static void atTheSite() {
        // Grants fine location, turns the GPS provider on and feeds one fix stamped with the
        // current time; the finished job's check-out latitude of -33.89 comes from this fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.89);
        here.setLongitude(151.27);
        here.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.simulateLocation(here);
    }

    /**
     * NATIVE graphics mode makes Bitmap encode and decode real pixels, so the PNG files written by
     * picture can be read back and cropped.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the after photos are decoded as a device does
    public void finishesTheJobAsCompleted() throws Exception {
        // Both flags together make the after photos mandatory, which the first Next on the photo
        // step checks.
        MainApplication.getLoginUser().setUpload_photos_check_out(true);
        MainApplication.getLoginUser().setType_upload_photos_check_out(true); // after photos are mandatory
        atTheSite();
        BookingDetailesActivityNew details = openBooking401();
        details.findViewById(R.id.tv_finish_job).performClick();
        // The started intent is kept, because the finish screen's result is handed back to the
        // details screen under it at the end.
        Intent started = shadowOf(details).getNextStartedActivity();
        FinishJobBookingDetailsActivity finish = start(FinishJobBookingDetailsActivity.class, started);
        ((EditText) finish.findViewById(R.id.et_note)).setText("Cleared");

        // Back asks before leaving mid-flow; the negative button keeps the worker on the screen.
        finish.findViewById(R.id.ll_back).performClick(); // leaving mid-flow asks first
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) latestDialog();
        assertTrue(hasText(confirm.getWindow().getDecorView(), finish.getString(R.string.are_you_sure_you_want_to_exit)));
        confirm.getButton(Dialog.BUTTON_NEGATIVE).performClick();

        // The first Next shows the services step, which lists "Blocked drain". The second shows
        // the check-out form with one question.
        finish.tvNext.performClick();
        await(() -> hasText(finish.findViewById(R.id.frame_finish_job), "Blocked drain"));
        finish.tvNext.performClick(); // the check-out form
        await(() -> rows(finish.findViewById(R.id.rv_questions)) == 1);
        ((RecyclerView) finish.findViewById(R.id.rv_questions)).getChildAt(0).findViewById(R.id.tv_yes).performClick();
        // Next without an after photo shows the photo_add_mandatory text instead of moving on.
        finish.tvNext.performClick(); // no after photo yet
        await(() -> hasText(finish.getWindow().getDecorView(), finish.getString(R.string.photo_add_mandatory)));
        // One landscape and one portrait picture are added; both show as children of ll_photos.
        addAfterPhoto(finish, picture(40, 20));
        addAfterPhoto(finish, picture(20, 40));
        assertEquals(2, ((ViewGroup) finish.findViewById(R.id.ll_photos)).getChildCount());
        finish.tvNext.performClick();

        // Waits until photos reached the backend, the screen is finishing, and the job-status
        // request was sent.
        await(() -> backend.collection("booking_photos").size() > 0 && finish.isFinishing() && backend.lastRequests.containsKey("today-scheduled-visit-job-status"));
        awaitBackgroundWork(); // the check-out too, which goes on its own thread
        assertEquals(finish.getString(R.string.successfully_completed_job), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
        // The finish screen's result is delivered to the details screen by hand, which then shows
        // "Completed".
        shadowOf(details).receiveResult(started, Activity.RESULT_OK, shadowOf(finish).getResultIntent());
        assertEquals("Completed", ((TextView) details.findViewById(R.id.tv_status)).getText().toString());
        JsonObject booking = booking401();
        assertEquals("Completed", booking.get("status").getAsString());
        assertEquals("Cleared", booking.get("why").getAsString());
        assertEquals("-33.89", backend.lastRequests.get("check-in-out").get("check_out_lat"));
        // The answer "1" comes from tapping tv_yes on question 11.
        assertEquals("[{\"question_id\":11,\"answer\":\"1\"}]", backend.lastRequests.get("today-scheduled-visit-job-status").get("answers"));
        assertEquals("after", backend.lastRequests.get("image-upload").get("imageType"));
        // The two after photos are sent in a single image-upload request, as two comma-separated
        // paths.
        assertEquals(2, backend.lastRequests.get("image-upload").get("files_path").split(",").length);
    }

    /** Picks a photo on the after-photo step and crops it, as the gallery and the crop screen hand it back. */
    private static void addAfterPhoto(FinishJobBookingDetailsActivity finish, File picture) {
        // The add-photo click starts a pick for a result, and the picked file comes back as the
        // result's data URI. The screen then starts the crop screen for a result. Saving the crop
        // returns its result under the crop request intent. Each getNextStartedActivityForResult
        // consumes one start, so the order matters.
        finish.findViewById(R.id.tv_add_photo).performClick();
        Intent pick = shadowOf(finish).getNextStartedActivityForResult().intent;
        shadowOf(finish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent intent = shadowOf(finish).getNextStartedActivityForResult().intent;
        CropImageActivity crop = start(CropImageActivity.class, intent);
        crop.findViewById(R.id.tv_crop_save).performClick();
        shadowOf(finish).receiveResult(intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    private static File picture(int width, int height) throws Exception {
        // createTempFile gives each call its own file name in the cache dir, so two pictures never
        // overwrite each other. PNG is lossless, so the quality of 100 has no effect.
        File picture = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    // two photos uploaded at once both arrive, each under its own key, though both make their new folder
    @Test
    public void twoPhotosUploadedAtOnceBothArrive() throws Exception {
        // Two pictures of different shapes are uploaded together in every round.
        ArrayList<String> photos = new ArrayList<>();
        photos.add(Uri.fromFile(picture(40, 20)).toString());
        photos.add(Uri.fromFile(picture(20, 40)).toString());
        // held signals that the other thread owns the RequestWrapper class lock; release lets it
        // go. heldToTheEnd records whether release came before the 20-second timeout.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        boolean[] heldToTheEnd = {false};
        // This thread holds RequestWrapper's class monitor for the whole loop. Any upload step
        // that synchronized on that class would stall until release, so keys would never reach two
        // in time.
        Thread networkCall = new Thread(() -> { // as a slow sendReadNotification holds RequestWrapper's lock
            synchronized (RequestWrapper.class) {
                held.countDown();
                try { heldToTheEnd[0] = release.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            }
        });
        networkCall.start();
        held.await();
        // Each round uses a new "roundN/" folder, so both uploads find it missing and create it
        // together; 50 rounds repeat that race.
        for (int round = 0; round < 50; round++) { // a new folder each round: the two uploads race to make it
            ArrayList<String> keys = new ArrayList<>();
            RequestWrapper.uploadInputStream(RuntimeEnvironment.getApplication(), photos, "after", "jpg", "round" + round + "/", false, new OnUploadCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onSuccess(ArrayList<String> uploadedPaths) {
                    // Keys arrive through onSuccess with the list of uploaded paths; the other two
                    // callbacks are left empty.
                    keys.addAll(uploadedPaths);
                }

                @Override
                public void onFailed() {
                }
            });
            await(() -> keys.size() == 2);
            assertEquals(2, new HashSet<>(keys).size()); // a key each, though named in one millisecond
            for (String key : keys) {
                // Each key must name an existing file under the "amplify" folder of the app's
                // files dir.
                assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "amplify/" + key).isFile());
            }
        }
        release.countDown();
        networkCall.join();
        // True only if release.await returned before its timeout, that is, the lock stayed held
        // until every round had finished.
        assertTrue(heldToTheEnd[0]); // naming the files never waited on the network call's lock
    }

    // the note question, asked for an empty note (the job kept in progress) and open when the screen turns, closes
    @Test
    public void theNoteQuestionClosesWhenTheScreenTurns() {
        BookingDetailesActivityNew details = openBooking401();
        details.findViewById(R.id.tv_finish_job).performClick();
        // The ActivityController is kept, so the screen can be recreated later as a configuration
        // change would.
        ActivityController<FinishJobBookingDetailsActivity> screen = Robolectric.buildActivity(FinishJobBookingDetailsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        FinishJobBookingDetailsActivity finish = screen.get();
        Spinner statuses = finish.findViewById(R.id.sp_status);
        // Finds the position of "In Progress" by scanning the spinner's items, rather than relying
        // on a fixed index.
        int inProgress = 0;
        while (!"In Progress".equals(statuses.getAdapter().getItem(inProgress).toString())) {
            inProgress++;
        }
        statuses.setSelection(inProgress);
        // Choosing a status reloads that status's questions on a background thread, so the test
        // waits for that work first.
        awaitBackgroundWork(); // the status's questions are loaded again
        finish.tvNext.performClick();
        await(() -> hasText(finish.findViewById(R.id.frame_finish_job), "Blocked drain"));
        // No note was typed, so this Next brings up the fragment tagged AddNote.
        finish.tvNext.performClick();
        await(() -> finish.getSupportFragmentManager().findFragmentByTag("AddNote") != null);
        // recreate destroys this instance and builds a new one; the question must not come back on
        // the new screen.
        FinishJobBookingDetailsActivity turned = screen.recreate().get();
        await(() -> turned.getSupportFragmentManager().findFragmentByTag("AddNote") == null);
    }

    // a booking that is no longer on the device (a sync removed it) closes the screen, which does not crash
    @Test
    public void closesForABookingNoLongerOnTheDevice() {
        // Booking 999 is not stored on the device, so the screen is already finishing once start
        // returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishJobBookingDetailsActivity.class)
                .putExtra("booking_id", 999).putExtra("Status", "Completed");
        assertTrue(start(FinishJobBookingDetailsActivity.class, intent).isFinishing());
    }

    @Test
    public void editsAServiceWhileFinishing() {
        BookingDetailesActivityNew details = openBooking401();
        details.findViewById(R.id.tv_finish_job).performClick();
        FinishJobBookingDetailsActivity finish = start(FinishJobBookingDetailsActivity.class, shadowOf(details).getNextStartedActivity());
        finish.tvNext.performClick();
        await(() -> hasText(finish.findViewById(R.id.frame_finish_job), "Blocked drain"));
        finish.findViewById(R.id.tv_edit_service).performClick();
        EditServiceActivity edit = next(finish, EditServiceActivity.class);
        // The service's quantity starts at "1"; clearing it and saving shows the
        // service_quantity_invalid error.
        assertEquals("1", text(edit, R.id.et_quantity));
        ((EditText) edit.findViewById(R.id.et_quantity)).setText("");
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(edit.getString(R.string.service_quantity_invalid), text(edit, R.id.tv_error));
        ((EditText) edit.findViewById(R.id.et_quantity)).setText("3");
        ((EditText) edit.findViewById(R.id.et_price)).setText("110");
        edit.findViewById(R.id.tv_save).performClick();
        await(edit::isFinishing);
        // The edit screen's result is delivered to the finish screen by hand, under the intent the
        // edit screen was started with.
        shadowOf(finish).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(hasText(finish.findViewById(R.id.frame_finish_job), "330.00")); // the line total, no currency set
        assertEquals("10", text(finish, R.id.et_gst)); // the booking's GST, kept through the edit
        assertEquals(330.0, booking401().getAsJsonArray("services").get(0).getAsJsonObject().get("total").getAsDouble(), 0.001);
    }

    @Test
    public void changesTheStatusWithItsReasonAndQuestion() throws Exception {
        // Adds a "To Do" status with id 6 to the backend, then stores the statuses again, so the
        // status list offers it.
        backend.collection("booking_statuses").add(JsonParser.parseString("{\"id\": 6, \"booking_status\": \"To Do\"}"));
        HelloActivity.saveBookingStatus();
        BookingDetailesActivityNew details = openBooking401();
        details.findViewById(R.id.tv_chat).performClick(); // the booking's discussion opens from here too
        assertEquals(DiscussionBookingActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.tv_change_status).performClick();
        await(() -> details.getSupportFragmentManager().findFragmentByTag("ChangeStatusDialog") != null);
        Dialog dialog = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ChangeStatusDialog")).getDialog();
        ListView statuses = dialog.findViewById(R.id.lv_status);
        await(() -> statuses.getAdapter() != null && statuses.getAdapter().getCount() > 0);
        View root = dialog.getWindow().getDecorView();

        // The expected text ends in a space because hasText compares whole strings exactly.
        dialog.findViewById(R.id.tv_confirm).performClick(); // no status chosen
        await(() -> hasText(root, details.getString(R.string.please_select_booking_status_to_convert) + " "));

        int toDo = 0; // its only visit is past and attended: no visit to reschedule
        while (!"To Do".equals(statuses.getAdapter().getItem(toDo).toString())) {
            toDo++;
        }
        // Picking "To Do" shows tv_status_error until a future visit is scheduled.
        statuses.performItemClick(statuses.getChildAt(toDo), toDo, toDo);
        assertEquals("To do needs a future visit: schedule the next visit", text(dialog, R.id.tv_status_error));
        TimeZone zone = TimeZone.getDefault(); // where it is 22:00 now: the next visit's default end is on the day after its start
        // The offset is (46 - UTC hour) % 24, so the local hour becomes 22. At 10:15 UTC, for
        // example, (46 - 10) % 24 = 12, so GMT+12 gives 22:15. At 23:00 UTC it gives GMT+23, and
        // 23 + 23 = 46 wraps to 22.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (46 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24));
        // The default zone is global, so finally puts it back even when an assertion inside fails.
        try {
            dialog.findViewById(R.id.tv_add_schedule_visit).performClick();
            await(() -> details.getSupportFragmentManager().getFragments().stream().anyMatch(AddNextScheduleVisitDialog.class::isInstance));
            Dialog visit = ((DialogFragment) details.getSupportFragmentManager().getFragments().stream().filter(AddNextScheduleVisitDialog.class::isInstance).findFirst().get()).getDialog();
            pickTime(visit, R.id.tv_visit_start, 22, 0);
            // An end of 21:00 against a start of 22:00 on the same day is refused with the
            // visit_end_after_start toast.
            pickTime(visit, R.id.tv_visit_end, 21, 0); // before the start, on its day: refused
            visit.findViewById(R.id.tv_visit_save).performClick();
            assertEquals(details.getString(R.string.visit_end_after_start), ShadowToast.getTextOfLatestToast());
            pickTime(visit, R.id.tv_visit_end, 23, 30);
            visit.findViewById(R.id.tv_visit_save).performClick();
            // Saving a valid visit sends add-scheduled-visit and hides the status error.
            await(() -> backend.lastRequests.containsKey("add-scheduled-visit") && dialog.findViewById(R.id.tv_status_error).getVisibility() == View.GONE);
        } finally {
            TimeZone.setDefault(zone);
        }
        Map<String, String> scheduled = backend.lastRequests.get("add-scheduled-visit"); // saved as shown: 22:00 to 23:30
        // 90 * 60000 ms is 90 minutes. The end parsed from the request lies exactly that far after
        // the start, so the end stayed on the start's day.
        assertEquals(90 * 60000, Utils.sdfDateTimeToSend.parse(scheduled.get("booking_end")).getTime() - Utils.sdfDateTimeToSend.parse(scheduled.get("booking_start")).getTime());

        int cancelled = 0;
        while (!"Cancelled".equals(statuses.getAdapter().getItem(cancelled).toString())) {
            cancelled++;
        }
        statuses.performItemClick(statuses.getChildAt(cancelled), cancelled, cancelled);
        // "Cancelled" has one question; it is answered yes, and then the empty reason is refused
        // with the required error on til_why.
        RecyclerView questions = dialog.findViewById(R.id.rvQuestion);
        await(() -> rows(questions) == 1);
        questions.getChildAt(0).findViewById(R.id.tv_yes).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick(); // empty reason
        assertEquals(details.getString(R.string.required), ((TextInputLayout) dialog.findViewById(R.id.til_why)).getError().toString());

        ((EditText) dialog.findViewById(R.id.et_why)).setText("Customer away");
        // With a reason typed, the details show "Cancelled", the saved toast appears, and the
        // backend stores the reason, the status and question 21's answer.
        dialog.findViewById(R.id.tv_confirm).performClick();
        await(() -> "Cancelled".equals(((TextView) details.findViewById(R.id.tv_status)).getText().toString()));
        assertEquals(details.getString(R.string.saved_booking), ShadowToast.getTextOfLatestToast());
        assertEquals("Customer away", booking401().get("why").getAsString());
        assertEquals("Cancelled", booking401().get("status").getAsString());
        assertEquals("[{\"question_id\":21,\"answer\":\"1\"}]", backend.lastRequests.get("update-booking-status").get("answers"));
    }

    // the details hand on the visit they show (today's), and check-out names it
    @Test
    public void checksOutTheVisitTheDetailsShow() {
        // Builds a second visit from a deep copy of the first, with id 4013, not base, spanning
        // today and not yet visited. The copy keeps the base visit's record separate, which the
        // last assertion checks.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        JsonObject visit = booking401().getAsJsonArray("merged_multiple_days").get(0).getAsJsonObject().deepCopy();
        visit.addProperty("id", 4013);
        visit.addProperty("is_base", 0);
        visit.addProperty("booking_start", today + " 00:00:00");
        visit.addProperty("booking_end", today + " 23:59:00");
        visit.addProperty("is_visited", 0);
        // The visit is added to the backend's own record, and getSyncData stores it on the device.
        booking401().getAsJsonArray("merged_multiple_days").add(visit);
        Utils.getSyncData();
        atTheSite();
        BookingDetailesActivityNew details = openBooking401();
        // The details show today's date, so the visit they hand on is today's.
        assertTrue(((TextView) details.findViewById(R.id.tv_booking_start)).getText().toString().contains(Utils.getDateFormat(false).format(new Date())));
        details.findViewById(R.id.tv_finish_job).performClick();
        FinishJobBookingDetailsActivity finish = start(FinishJobBookingDetailsActivity.class, shadowOf(details).getNextStartedActivity());
        ((EditText) finish.findViewById(R.id.et_note)).setText("Cleared");
        finish.tvNext.performClick();
        await(() -> hasText(finish.findViewById(R.id.frame_finish_job), "Blocked drain"));
        finish.tvNext.performClick();
        await(() -> rows(finish.findViewById(R.id.rv_questions)) == 1);
        finish.findViewById(R.id.ll_back).performClick(); // leaving mid-flow asks first: stay
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ((RecyclerView) finish.findViewById(R.id.rv_questions)).getChildAt(0).findViewById(R.id.tv_yes).performClick();
        finish.tvNext.performClick();

        await(() -> backend.lastRequests.containsKey("check-in-out"));
        // Check-out names visit 4013 with is_base "0".
        assertEquals("4013", backend.lastRequests.get("check-in-out").get("visit_id"));
        assertEquals("0", backend.lastRequests.get("check-in-out").get("is_base"));
        // visit is the very object stored in the backend collection, so this await sees the
        // backend's update to it.
        await(() -> visit.has("check_out_time")); // the visit's record is updated, not the base visit's
        assertEquals(1, visit.get("is_visited").getAsInt());
        assertFalse(booking401().getAsJsonArray("merged_multiple_days").get(0).getAsJsonObject().has("check_out_time"));
    }

    // the booking's address, as the finished job sends it, reads the same each time, "+" and all
    @Test
    public void readsTheBookingsAddressAlikeEachTime() {
        Booking booking = Booking.getByID(401);
        booking.setStreet_address("Unit+1%2B2+Beach+Road"); // "Unit 1+2 Beach Road", encoded as the server sends it
        // "%2B" decodes to "+" and each other "+" to a space. The second read must match the
        // first: decoding the already decoded text again would turn "1+2" into "1 2".
        assertEquals("Unit 1+2 Beach Road", booking.getStreet_address());
        assertEquals("Unit 1+2 Beach Road", booking.getStreet_address());
    }

    // the next visit is scheduled after the device turned while its dialog was open
    @Test
    public void schedulesTheNextVisitAfterTheScreenTurns() {
        backend.collection("booking_statuses").add(JsonParser.parseString("{\"id\": 6, \"booking_status\": \"To Do\"}"));
        HelloActivity.saveBookingStatus();
        // The controller is kept so the details screen can be recreated while the visit dialog is
        // open.
        ActivityController<BookingDetailesActivityNew> screen = Robolectric.buildActivity(BookingDetailesActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), BookingDetailesActivityNew.class).putExtra("bookingID", 401)).setup();
        BookingDetailesActivityNew details = screen.get();
        details.findViewById(R.id.tv_change_status).performClick();
        await(() -> details.getSupportFragmentManager().findFragmentByTag("ChangeStatusDialog") != null);
        Dialog dialog = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ChangeStatusDialog")).getDialog();
        ListView statuses = dialog.findViewById(R.id.lv_status);
        await(() -> statuses.getAdapter() != null && statuses.getAdapter().getCount() > 0);
        int toDo = 0;
        while (!"To Do".equals(statuses.getAdapter().getItem(toDo).toString())) {
            toDo++;
        }
        statuses.performItemClick(statuses.getChildAt(toDo), toDo, toDo);
        dialog.findViewById(R.id.tv_add_schedule_visit).performClick();
        await(() -> details.getSupportFragmentManager().getFragments().stream().anyMatch(AddNextScheduleVisitDialog.class::isInstance));

        // The recreated screen must restore AddNextScheduleVisitDialog in its own fragment
        // manager.
        BookingDetailesActivityNew turned = screen.recreate().get();
        await(() -> turned.getSupportFragmentManager().getFragments().stream().anyMatch(AddNextScheduleVisitDialog.class::isInstance));
        Dialog visit = ((DialogFragment) turned.getSupportFragmentManager().getFragments().stream().filter(AddNextScheduleVisitDialog.class::isInstance).findFirst().get()).getDialog();
        pickTime(visit, R.id.tv_visit_start, 9, 0);
        pickTime(visit, R.id.tv_visit_end, 11, 0);
        visit.findViewById(R.id.tv_visit_save).performClick();
        await(() -> backend.lastRequests.containsKey("add-scheduled-visit"));
        // The restored dialog still sends booking_id 401 with the visit it saves.
        assertEquals("401", backend.lastRequests.get("add-scheduled-visit").get("booking_id"));
    }

    // on hold with a follow-up date, which the booking keeps
    @Test
    public void putsTheBookingOnHoldUntilItsFollowUpDate() {
        BookingDetailesActivityNew details = openBooking401();
        details.findViewById(R.id.tv_change_status).performClick();
        await(() -> details.getSupportFragmentManager().findFragmentByTag("ChangeStatusDialog") != null);
        Dialog dialog = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ChangeStatusDialog")).getDialog();
        ListView statuses = dialog.findViewById(R.id.lv_status);
        await(() -> statuses.getAdapter() != null && statuses.getAdapter().getCount() > 0);
        int onHold = 0;
        while (!"On hold".equals(statuses.getAdapter().getItem(onHold).toString())) {
            onHold++;
        }
        statuses.performItemClick(statuses.getChildAt(onHold), onHold, onHold);
        ((CompoundButton) dialog.findViewById(R.id.swt_is_to_follow)).setChecked(true);
        dialog.findViewById(R.id.ll_to_follow_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(2027, Calendar.MARCH, 19);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the date picker's OK button posted, before the
        // dialog's confirm is tapped.
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.tv_confirm).performClick(); // empty reason
        assertEquals(details.getString(R.string.required), ((TextInputLayout) dialog.findViewById(R.id.til_why)).getError().toString());

        ((EditText) dialog.findViewById(R.id.et_why)).setText("Waiting for parts");
        dialog.findViewById(R.id.tv_confirm).performClick();
        await(() -> "On hold".equals(((TextView) details.findViewById(R.id.tv_status)).getText().toString()));
        // The status request sends is_to_follow "1", and the stored booking keeps the picked date
        // as its follow-up date.
        assertEquals("1", backend.lastRequests.get("update-booking-status").get("is_to_follow"));
        assertEquals("2027-03-19", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Booking.getByID(401).getTo_follow()));
    }

    // a booking sent while offline or with an expired session keeps its changes for the next send
    @Test
    public void aBookingTheServerDidNotSaveStaysUnsynced() throws Exception {
        Booking.setIsSyncByBookingID(401, false); // changed on the device
        // isConnected is a static flag; finally turns it back on so later tests are not left
        // offline.
        MainApplication.isConnected = false;
        try {
            // Offline, the send returns null and the booking stays in the not-synced set.
            assertNull(RequestWrapper.postSaveBookingAndroid(new JSONObject("{\"why\":\"Cleared\"}"), 401));
        } finally {
            MainApplication.isConnected = true;
        }
        assertNotNull(Booking.getBookingsNotSync(MainApplication.getLoginUser(), 401));
        // With an unknown token the send leaves the booking unsynced as well.
        MainApplication.getLoginUser().setAccess_token("tok-expired");
        RequestWrapper.postSaveBookingAndroid(new JSONObject("{\"why\":\"Cleared\"}"), 401);
        assertNotNull(Booking.getBookingsNotSync(MainApplication.getLoginUser(), 401));

        MainApplication.getLoginUser().setAccess_token("tok-worker-7");
        // With the worker's token the send succeeds and the booking leaves the not-synced set.
        assertTrue(RequestWrapper.postSaveBookingAndroid(new JSONObject("{\"why\":\"Cleared\"}"), 401).getIsSuccess());
        assertNull(Booking.getBookingsNotSync(MainApplication.getLoginUser(), 401));
    }

    @Test
    public void cropsAPhotoToASquare() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("uri", Uri.fromFile(picture(40, 20)).toString());
        // Saving at once keeps the default crop; the 40 by 20 picture comes back 20 by 20, the
        // shorter side on both.
        CropImageActivity crop = start(CropImageActivity.class, intent);
        crop.findViewById(R.id.tv_crop_save).performClick();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath());
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
    }

    /**
     * Starts the details screen with booking 401 in the "bookingID" extra.
     */
    private static BookingDetailesActivityNew openBooking401() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingDetailesActivityNew.class).putExtra("bookingID", 401);
        return start(BookingDetailesActivityNew.class, intent);
    }

    /**
     * Returns the backend's own JSON object for the record with original_booking_id 401, so edits
     * made through it change the backend, and later backend updates show in it. Returns null if no
     * record matches.
     */
    private JsonObject booking401() {
        for (int i = 0; i < backend.collection("bookings").size(); i++) {
            JsonObject booking = backend.collection("bookings").get(i).getAsJsonObject();
            if (booking.get("original_booking_id").getAsInt() == 401) {
                return booking;
            }
        }
        return null;
    }

    /**
     * Counts attached child rows, not adapter items. A missing view counts as 0, so awaits keep
     * polling until the list exists.
     */
    private static int rows(View list) {
        return list == null ? 0 : ((RecyclerView) list).getChildCount();
    }

    /**
     * Clicking the field opens a TimePickerDialog; the time is set on it and then confirmed with
     * OK.
     */
    private static void pickTime(Dialog dialog, int field, int hour, int minute) {
        dialog.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Whether a text view under the view shows the text. */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
