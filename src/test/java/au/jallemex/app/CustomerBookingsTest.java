/*
 * Drives the customer's booking screens under Robolectric against the backend held by the base
 * test, checking what the screens show and what reaches the backend's collections and its
 * lastRequests map. Helpers seed shared preferences for a signed-in customer, build the intent for
 * booking 801 with its visit and number, start a details screen and wait for its data, and look up
 * dialog fragments by tag. Tests click views, pass activity results along with receiveResult, and
 * assert on backend records found by original_booking_id or by the last element of a collection.
 * Every test but one sets up the customer through signIn, directly or through details() or
 * today(), before starting a screen.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.annca.AnncaActivity;
import au.jallemex.customer.activity.ContractorRatingActivity;
import au.jallemex.customer.activity.CustomerBookingsActivity;
import au.jallemex.customer.activity.DiscussionBookingActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.NotTodayBookingDetailsActivity;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.activity.VisitRouteTimelineDetailsActivity;
import au.jallemex.customer.activity.uploadphoto.CustomerAddImageBookingDetails;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The customer's bookings: the lists, a booking's details, cancelling, moving a visit, photos, messages, calls, rating, forms. */
public class CustomerBookingsTest extends AppTest {

    /** Robin (customer 13), signed in to the account (or with a booking number). */
    private static void signIn(boolean byBooking) {
        // The byBooking flag picks which of the two login flags is set: false sets the first and
        // clears the second, true does the reverse. The rest of the stored details stay the same
        // in both cases.
        Context context = RuntimeEnvironment.getApplication();
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(context, "tok-customer-13", 13, "", "booker@jallemex.example", 3, false);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(context, !byBooking, byBooking);
        // Writing the currency symbol and the date and time formats up front lets screens format
        // amounts and dates without fetching company settings first. commit is synchronous, so the
        // values are in place before any activity starts.
        context.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit().putString("currency_symbol", "$")
                .putString("date_format", "dd/MM/yyyy").putString("time_format", "hh:mm a").commit();
    }

    private static Intent booking801(Class<?> screen) {
        // The three extras name booking 801, its visit 8012 and its number. The same intent shape
        // serves both the not-today and the today screens, with only the target class changing.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("booking_id", 801).putExtra("visit_id", 8012).putExtra("booking_num", "B-801");
    }

    private static NotTodayBookingDetailsActivity details() {
        signIn(false);
        NotTodayBookingDetailsActivity details = start(NotTodayBookingDetailsActivity.class, booking801(NotTodayBookingDetailsActivity.class));
        // A visible main-data container is taken as the sign that the booking has loaded.
        // Assertions made before this point could read empty views.
        await(() -> details.findViewById(R.id.ll_booking_main_data).getVisibility() == View.VISIBLE);
        return details;
    }

    private static TodayBookingDetailsActivity today() {
        signIn(false);
        TodayBookingDetailsActivity today = start(TodayBookingDetailsActivity.class, booking801(TodayBookingDetailsActivity.class));
        // The today screen has no such container to watch, so readiness is judged by the address
        // text becoming non-empty.
        await(() -> !text(today, R.id.tv_booking_address).isEmpty());
        return today;
    }

    private static DialogFragment fragment(FragmentActivity activity, String tag) {
        // The dialog is added through the fragment manager after the click, so the lookup waits
        // for the tag to appear before casting. A fragment under that tag that is not a
        // DialogFragment would throw ClassCastException.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A row of a list, once the list is laid out. */
    private static View row(ViewGroup list, int position) {
        // Measuring and laying out with fixed bounds makes the list create its child views;
        // otherwise getChildAt can return null for a freshly bound list. The position is an index
        // among laid-out children, so it must fall inside the 2000-pixel height.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    private static int count(View list) {
        // The cast means a ListView or GridView passed here throws ClassCastException. A list with
        // no adapter yet counts as zero, so await conditions can poll before binding.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Types an answer and leaves the field, as closing the keyboard does. */
    private static void type(View row, int id, String text) {
        EditText field = row.findViewById(id);
        // Focusing before the text is set and clearing focus afterwards gives any focus listener
        // on the field a full enter-and-leave cycle, not just a text change.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    private JsonObject last(String collection) {
        JsonArray items = backend.collection(collection);
        // An empty collection makes this index -1, which throws. Otherwise it returns the most
        // recently stored record.
        return items.get(items.size() - 1).getAsJsonObject();
    }

    private JsonObject booking(int id) {
        // Records are matched on original_booking_id, and the first match wins.
        for (JsonElement e : backend.collection("bookings")) {
            if (e.getAsJsonObject().get("original_booking_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // Callers dereference the result directly, so a missing booking fails there with a
        // NullPointerException.
        return null;
    }

    @Test
    public void myBookingsOpenTheirDetailsTheBookingsToScheduleAndTheRecurringOnes() {
        signIn(false);
        MenuItemsActivity home = start(MenuItemsActivity.class, null);
        ListView bookings = home.findViewById(R.id.lv_bookings);
        // Customer 13's home list holds three bookings. The click below uses a null view, which
        // performItemClick accepts.
        await(() -> bookings.getCount() == 3);
        bookings.performItemClick(null, 0, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(NotTodayBookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The captured intent carries visit 8012 and is reused further down as the start intent
        // for the booking-number sign-in.
        assertEquals(8012, details.getIntExtra("visit_id", 0));

        home.findViewById(R.id.tv_to_schedule).performClick();
        CustomerBookingsActivity toSchedule = next(home, CustomerBookingsActivity.class);
        RecyclerView list = toSchedule.findViewById(R.id.rv_bookings);
        await(() -> count(list) == 1);
        // The to-schedule list holds one booking, B-803, and its row text starts with the number
        // and the status.
        assertTrue(text(row(list, 0), android.R.id.text1).startsWith("B-803 - To Schedule"));

        // signed in with a booking number, a repeat shows the other bookings of its series
        signIn(true);
        // Starting the captured intent again after signIn(true) opens the same booking under the
        // booking-number login, which is what makes the recurring link appear.
        NotTodayBookingDetailsActivity repeat = start(NotTodayBookingDetailsActivity.class, details);
        await(() -> repeat.findViewById(R.id.tv_view_recurring_bookings).getVisibility() == View.VISIBLE);
        repeat.findViewById(R.id.tv_view_recurring_bookings).performClick();
        RecyclerView series = next(repeat, CustomerBookingsActivity.class).findViewById(R.id.rv_bookings);
        await(() -> count(series) == 2);
        // The series is requested by parent_id 800, not by 801 itself. lastRequests keeps each
        // parameter as a string.
        assertEquals("800", backend.lastRequests.get("get-all-bookings").get("parent_id"));
    }

    @Test
    public void theDetailsShowTheVisitItsServicesPricesFormsAndPhotos() {
        NotTodayBookingDetailsActivity details = details();
        assertEquals("Confirmed", text(details, R.id.tv_bok_status));
        assertEquals("04/03/2030", text(details, R.id.booking_start_date));
        assertEquals("09:00 AM - 11:00 AM", text(details, R.id.booking_start_time));
        assertEquals("3 Cliff Street\nManly NSW 2095", text(details, R.id.tv_address_selected));
        // Both amounts use the "$" symbol and the two-decimal form; only the symbol comes from
        // signIn's preferences.
        assertEquals("$15.00", text(details, R.id.tv_gst));
        assertEquals("$165.00", text(details, R.id.tv_estimate_total));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(1, count(details.findViewById(R.id.rv_services)));
        assertEquals(2, count(details.findViewById(R.id.rv_contacts)));
        assertEquals(2, count(details.findViewById(R.id.rv_payments)));
        assertEquals(2, count(details.findViewById(R.id.rv_forms)));
        // The photo list is waited on separately because it can still be empty when the main data
        // first shows.
        await(() -> count(details.findViewById(R.id.rl_instructions_image)) == 1);

        // a booking to schedule, with no visit yet, shows its address, contacts and prices alike
        NotTodayBookingDetailsActivity toSchedule = start(NotTodayBookingDetailsActivity.class, new Intent().putExtra("booking_id", 803));
        await(() -> "To Schedule".equals(text(toSchedule, R.id.tv_bok_status)));
        assertEquals("3 Cliff Street\nManly NSW 2095", text(toSchedule, R.id.tv_address_selected));
        assertEquals("$88.00", text(toSchedule, R.id.tv_estimate_total));
        assertEquals(2, count(toSchedule.findViewById(R.id.rv_contacts)));
    }

    // no reason, then a reason
    @Test
    public void aBookingIsCancelledWithAReasonAndNotWithout() {
        NotTodayBookingDetailsActivity details = details();
        details.findViewById(R.id.tv_cancel).performClick();
        Dialog cancel = fragment(details, details.getString(R.string.cancel)).getDialog();
        // Submitting with an empty reason must set the error on the TextInputLayout and send no
        // cancel request.
        cancel.findViewById(R.id.tv_submit).performClick();
        assertEquals(details.getString(R.string.please_enter_comment), ((TextInputLayout) cancel.findViewById(R.id.tin_why)).getError().toString());
        assertFalse(backend.lastRequests.containsKey("cancel-booking-by-customer"));

        ((EditText) cancel.findViewById(R.id.et_why)).setText("Moving house");
        cancel.findViewById(R.id.tv_submit).performClick();
        await(() -> "Cancelled".equals(text(details, R.id.tv_bok_status)));
        // The backend record stores both the new status and the reason under why.
        assertEquals("Cancelled", booking(801).get("status").getAsString());
        assertEquals("Moving house", booking(801).get("why").getAsString());
    }

    @Test
    public void aVisitIsMovedToAnotherDay() {
        NotTodayBookingDetailsActivity details = details();
        details.findViewById(R.id.tv_reschedule).performClick();
        Dialog move = fragment(details, "RescheduleDialog").getDialog();
        move.findViewById(R.id.tv_date).performClick();
        // The latest dialog is the date picker opened by tv_date, not the reschedule dialog
        // itself.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so APRIL is 3. The picker turns it back into month 04 in
        // the shown date.
        picker.updateDate(2030, Calendar.APRIL, 1);
        // Calling onClick with BUTTON_POSITIVE stands in for tapping the picker's OK button.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        move.findViewById(R.id.tv_save).performClick();
        await(() -> "01/04/2030".equals(text(details, R.id.booking_start_date)));
        JsonObject visit = booking(801).getAsJsonArray("merged_multiple_days").get(0).getAsJsonObject();
        // Only the day changes: the visit's end keeps its 11:00 time of day, matching the 11:00 AM
        // end shown in the details.
        assertEquals("2030-04-01 11:00:00", visit.get("booking_end").getAsString());
    }

    // a photo without its details asks for them first
    @Test
    public void photosAreAddedToTheBooking() {
        Application app = RuntimeEnvironment.getApplication();
        // With the camera feature present and the permissions already granted, the screens go to
        // the camera without asking for anything first.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(CheckAndRequestPermission.getCameraAndStoragePermissions());
        NotTodayBookingDetailsActivity details = details();
        details.findViewById(R.id.rl_upload_photos).performClick();
        // The details screen starts the photo screen for a result. Its intent is kept so the
        // result can be returned to details at the end.
        ShadowActivity.IntentForResult toPhotos = shadowOf(details).getNextStartedActivityForResult();
        CustomerAddImageBookingDetails photos = start(CustomerAddImageBookingDetails.class, toPhotos.intent);
        // Only the layout side effect of row is used here. The returned cell is ignored, and the
        // next for-result start is expected to be the camera.
        row(photos.findViewById(R.id.activity_add_image_booking_details_gvPhotos), 0);
        ShadowActivity.IntentForResult toCamera = shadowOf(photos).getNextStartedActivityForResult();
        AnncaActivity camera = start(AnncaActivity.class, toCamera.intent);
        // The camera activity itself starts another activity for a result; that activity is given
        // an 8x8 bitmap under "data" with RESULT_OK.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The camera's own result code and intent are then passed on to the photo screen,
        // completing two result hops.
        shadowOf(photos).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // This first save does not upload; it opens the photo-details dialog because the new photo
        // has no details yet.
        photos.findViewById(R.id.tv_save).performClick();
        Dialog photoDetails = fragment(photos, "PhotoDetailsDialog").getDialog();
        Spinner types = photoDetails.findViewById(R.id.sp_image_type);
        await(() -> types.getCount() == 3);
        // The third of the three image types is picked, and it is sent as imageType "2".
        types.setSelection(2);
        photoDetails.findViewById(R.id.tv_save).performClick();
        // The second save, with the details filled in, is the one that uploads.
        photos.findViewById(R.id.tv_save).performClick();
        // One photo was already stored for the booking, which is why details showed one image
        // earlier, so two now means exactly one upload.
        await(() -> backend.collection("booking_photos").size() == 2);
        JsonObject sent = last("booking_photos");
        assertEquals("801", sent.get("booking_id").getAsString());
        assertEquals("2", sent.get("imageType").getAsString());
        assertEquals("1", sent.get("service").getAsString());
        // Returning the photo screen's result to details refreshes its image list from one to two.
        shadowOf(details).receiveResult(toPhotos.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertEquals(2, count(details.findViewById(R.id.rl_instructions_image)));
    }

    @Test
    public void theCustomerDiscussesTheBookingAndDeletesAMessage() {
        NotTodayBookingDetailsActivity details = details();
        details.findViewById(R.id.tv_message_us).performClick();
        DiscussionBookingActivity discussion = next(details, DiscussionBookingActivity.class);
        ListView messages = discussion.findViewById(R.id.lv_messages);
        await(() -> messages.getCount() == 2);
        ((EditText) discussion.findViewById(R.id.et_message)).setText("See you then");
        discussion.findViewById(R.id.tv_send).performClick();
        await(() -> messages.getCount() == 3);
        // New messages go to the top of the list, as "first name: text". The stored record carries
        // the signed-in customer's id.
        assertEquals("Robin: See you then", messages.getItemAtPosition(0));
        assertEquals("13", last("discussions").get("customer_id").getAsString());

        // The long-click listener is called directly with a null view and position 0, the newest
        // message.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        fragment(discussion, "DialogDiscussionConfirmDelete").getView().findViewById(R.id.Yes).performClick();
        await(() -> messages.getCount() == 2);
        // The message text must be gone from the whole collection, not just from the list.
        assertFalse(backend.collection("discussions").toString().contains("See you then"));
    }

    // the delete question, shown again after the screen turns, closes on Yes
    @Test
    public void theDeleteQuestionClosesAfterTheScreenTurns() {
        NotTodayBookingDetailsActivity details = details();
        details.findViewById(R.id.tv_message_us).performClick();
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        // buildActivity keeps the controller so the screen can be recreated; next() would return
        // only the activity.
        ActivityController<DiscussionBookingActivity> screen = Robolectric.buildActivity(DiscussionBookingActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        ListView messages = screen.get().findViewById(R.id.lv_messages);
        await(() -> messages.getCount() == 2);
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        // The dialog must exist before the recreate, or the test would not cover a restored
        // dialog.
        fragment(screen.get(), "DialogDiscussionConfirmDelete");
        // recreate replaces the activity, so screen.get() now returns a new instance, and the
        // dialog is looked up again by tag in it.
        screen.recreate();
        fragment(screen.get(), "DialogDiscussionConfirmDelete").getView().findViewById(R.id.Yes).performClick();
        await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("DialogDiscussionConfirmDelete") == null);
    }

    // a photo from the camera is posted and shown; text typed about it goes under it (none typed: nothing is sent)
    @Test
    public void theCustomerPostsAPhotoAndWritesAboutIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(CheckAndRequestPermission.getCameraAndStoragePermissions());
        NotTodayBookingDetailsActivity details = details();
        details.findViewById(R.id.tv_message_us).performClick();
        DiscussionBookingActivity discussion = next(details, DiscussionBookingActivity.class);
        ListView messages = discussion.findViewById(R.id.lv_messages);
        await(() -> messages.getCount() == 2);
        discussion.findViewById(R.id.tv_photo).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(discussion).getNextStartedActivityForResult();
        AnncaActivity camera = start(AnncaActivity.class, toCamera.intent);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        shadowOf(discussion).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        GridView photos = discussion.findViewById(R.id.gv_photos);
        await(() -> photos.getAdapter() != null && photos.getCount() == 1);
        // The upload is recorded as a discussion whose files_path names a .jpg file.
        assertTrue(last("discussions").get("files_path").getAsString().contains(".jpg"));

        // Dropping the key means the next check sees only requests made after this point.
        backend.lastRequests.remove("add-discussion");
        // Tapping the photo with an empty message box sends nothing.
        photos.performItemClick(null, 0, 0);
        assertFalse(backend.lastRequests.containsKey("add-discussion"));
        ((EditText) discussion.findViewById(R.id.et_message)).setText("The blocked drain");
        photos.performItemClick(null, 0, 0);
        // The check is endsWith because the top entry's text may start with more than the sender
        // and the message.
        await(() -> messages.getCount() == 3 && messages.getItemAtPosition(0).toString().endsWith("Robin: The blocked drain"));
    }

    // a started visit is followed: its timeline and the field worker's route
    @Test
    public void theCustomerFollowsAStartedVisit() {
        signIn(false);
        // Booking 802 has a started visit, 8022, so only its details show the tracking row.
        NotTodayBookingDetailsActivity details = start(NotTodayBookingDetailsActivity.class, new Intent()
                .putExtra("booking_id", 802).putExtra("visit_id", 8022).putExtra("booking_num", "B-802"));
        await(() -> details.findViewById(R.id.llTracking).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.llTracking).performClick();
        VisitRouteTimelineDetailsActivity tracking = next(details, VisitRouteTimelineDetailsActivity.class);
        ListView timeline = tracking.findViewById(R.id.lv_timeline);
        // The timeline lists four entries, and the adapter is set only once they are loaded.
        await(() -> timeline.getAdapter() != null && timeline.getCount() == 4);
        assertEquals("On the way, arriving in 15 mins", timeline.getItemAtPosition(0));
        assertEquals("Checked in 2030-03-11 09:05:00", timeline.getItemAtPosition(1));
        // The double space after "started" is part of the expected text, so any change in spacing
        // breaks this exact match.
        assertEquals("Job started  2030-03-11 09:10:00", timeline.getItemAtPosition(2));
        assertEquals("2025-07-03 08:00:00 Sam Fieldworker at -33.8688, 151.2093", timeline.getItemAtPosition(3));
        // The timeline is requested for contractor 7, the worker on this visit.
        assertEquals("7", backend.lastRequests.get("get-booking-visit-timeline").get("contractor_id"));
    }

    // a booking's properties from its details: chosen for a booking that had none (a first try cancelled sends nothing)
    @Test
    public void theBookingsPropertiesAreChangedFromItsDetails() {
        // Only the customer details are set here, for customer 11; no login flags or format
        // preferences are written.
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(RuntimeEnvironment.getApplication(), "tok-customer-11", 11, "", "customer@jallemex.example", 1, false);
        // Booking 701 is opened with no visit id.
        NotTodayBookingDetailsActivity details = start(NotTodayBookingDetailsActivity.class, new Intent().putExtra("booking_id", 701).putExtra("booking_num", "B-701"));
        RecyclerView properties = details.findViewById(R.id.rv_properties);
        await(() -> count(properties) == 1);
        row(properties, 0).performClick();
        fragment(details, "SelectCustomerPropertiesDialog").getDialog().findViewById(R.id.tv_cancel).performClick();
        // The dialog must be fully removed before checking that nothing was sent.
        await(() -> details.getSupportFragmentManager().findFragmentByTag("SelectCustomerPropertiesDialog") == null);
        assertFalse(backend.lastRequests.containsKey("update-booking-customer-properties"));

        row(properties, 0).performClick();
        // Saving the dialog as it opens sends both property ids.
        fragment(details, "SelectCustomerPropertiesDialog").getDialog().findViewById(R.id.tv_save).performClick();
        await(() -> count(properties) == 1 && text(row(properties, 0), R.id.tv_property).equals("Home: 3 bedrooms, Pool"));
        // The ids travel as one JSON-style string, and the row then joins the properties into a
        // single line.
        assertEquals("[1,2]", backend.lastRequests.get("update-booking-customer-properties").get("customer_property_ids"));
    }

    // the dialer, as the company takes no in-app calls; Casey's visit on today (B-702)
    @Test
    public void theCustomerCallsTheFieldWorker() {
        // signIn supplies the login flags and formats; the details are then overwritten with
        // customer 11, whose booking 702 is today's.
        signIn(false);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(RuntimeEnvironment.getApplication(), "tok-customer-11", 11, "", "customer@jallemex.example", 1, false);
        TodayBookingDetailsActivity today = start(TodayBookingDetailsActivity.class, new Intent().putExtra("booking_id", 702));
        await(() -> !text(today, R.id.tv_booking_address).isEmpty());
        today.findViewById(R.id.tv_call).performClick();
        ViewGroup rows = fragment(today, "DialogCallContractor").getView().findViewById(R.id.rootLinear);
        // The dialog lists two rows, and the field worker is the second.
        assertEquals(2, rows.getChildCount());
        assertEquals("Call Fieldworker 1", text(rows.getChildAt(1), R.id.tvContractorName));
        rows.getChildAt(1).performClick();
        Intent dial = shadowOf(today).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0400000007", dial.getDataString());
    }

    // the company's flags bring the date format, the currency and the office's number
    @Test
    public void theCompanysFlagsGiveTheDatesAmountsAndTheOfficesNumber() {
        signIn(false);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        // With these keys removed, the home screen has to fetch the formats and the currency from
        // the company settings.
        prefs.edit().remove("currency_symbol").remove("date_format").remove("time_format").commit();
        start(MenuItemsActivity.class, null);
        // Waiting for the currency key shows the fetch has stored its values before details opens.
        await(() -> prefs.contains("currency_symbol"));
        NotTodayBookingDetailsActivity details = start(NotTodayBookingDetailsActivity.class, booking801(NotTodayBookingDetailsActivity.class));
        await(() -> details.findViewById(R.id.ll_booking_main_data).getVisibility() == View.VISIBLE);
        // The fetched formats give the same date and amount as the values signIn writes.
        assertEquals("04/03/2030", text(details, R.id.booking_start_date));
        assertEquals("$165.00", text(details, R.id.tv_estimate_total));

        TodayBookingDetailsActivity today = start(TodayBookingDetailsActivity.class, booking801(TodayBookingDetailsActivity.class));
        await(() -> !text(today, R.id.tv_booking_address).isEmpty());
        today.findViewById(R.id.tv_call).performClick();
        ViewGroup rows = fragment(today, "DialogCallContractor").getView().findViewById(R.id.rootLinear);
        // The first row is the office's, and it is named after the company.
        assertEquals("Call Harbour Plumbing", text(rows.getChildAt(0), R.id.tvContractorName));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_NONE); // a device that can't call: no dialer
        // Clearing earlier starts makes the null check below see only what this click starts.
        shadowOf(today).clearNextStartedActivities();
        rows.getChildAt(0).performClick();
        assertNull(shadowOf(today).getNextStartedActivity());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        rows.getChildAt(0).performClick();
        // Once the phone type can place calls, the same row opens the dialer with the office
        // number.
        assertEquals("tel:0400000001", shadowOf(today).getNextStartedActivity().getDataString());
    }

    // the rating question is required
    @Test
    public void theFieldWorkerIsRated() {
        TodayBookingDetailsActivity today = today();
        today.findViewById(R.id.tv_rate).performClick();
        // The worker list opens as a dialog, and its first row opens the rating screen for that
        // worker.
        ViewGroup workers = fragment(today, "ContractorRatingListDialog").getDialog().findViewById(R.id.rootLinear);
        workers.getChildAt(0).performClick();
        ContractorRatingActivity rate = next(today, ContractorRatingActivity.class);
        ListView tags = rate.findViewById(R.id.lv_tags);
        await(() -> tags.getCount() == 2);
        ((RatingBar) row(tags, 0).findViewById(R.id.rbRating_)).setRating(4);
        // A tag rating alone is not enough: with the required question unanswered, nothing is
        // sent.
        rate.findViewById(R.id.tv_submit).performClick();
        assertFalse(backend.lastRequests.containsKey("save-customer-rate"));

        type(row(rate.findViewById(R.id.rv_questions), 0), R.id.et_value_long, "On time");
        rate.findViewById(R.id.tv_submit).performClick();
        // Waiting for rating_tags skips any earlier rating record that lacks them.
        await(() -> last("customer_ratings").has("rating_tags"));
        JsonObject rating = last("customer_ratings");
        assertEquals("7", rating.get("contractor_id").getAsString());
        // The prefix match on "rate":4 accepts both 4 and 4.0 as the stored value.
        assertTrue(rating.get("rating_tags").toString().contains("{\"tag_id\":1,\"rate\":4"));
        assertTrue(rating.get("answers").toString().contains("On time"));
    }

    // the list of field workers, open when the screen turns, closes and the screen goes on
    @Test
    public void theWorkerListClosesWhenTheScreenTurns() {
        signIn(false);
        // A controller is needed so the screen can be recreated while the dialog is open.
        ActivityController<TodayBookingDetailsActivity> screen = Robolectric.buildActivity(TodayBookingDetailsActivity.class, booking801(TodayBookingDetailsActivity.class)).setup();
        TodayBookingDetailsActivity today = screen.get();
        await(() -> !text(today, R.id.tv_booking_address).isEmpty());
        today.findViewById(R.id.tv_rate).performClick();
        fragment(today, "ContractorRatingListDialog");
        TodayBookingDetailsActivity turned = screen.recreate().get();
        // After the recreate, the new activity has no dialog under that tag.
        await(() -> turned.getSupportFragmentManager().findFragmentByTag("ContractorRatingListDialog") == null);
    }

    // a mandatory answer first
    @Test
    public void theCompanysFormsAreFilledForTheBooking() {
        TodayBookingDetailsActivity today = today();
        today.findViewById(R.id.tv_forms).performClick();
        // The forms open in the same activity class as rating, now showing the company's
        // questions.
        ContractorRatingActivity forms = next(today, ContractorRatingActivity.class);
        RecyclerView questions = forms.findViewById(R.id.rv_questions);
        await(() -> count(questions) == 2);
        forms.findViewById(R.id.tv_submit).performClick();
        assertFalse(backend.lastRequests.containsKey("save-customer-forms"));
        // The required error is shown on the first question's TextInputLayout, and nothing is
        // sent.
        assertEquals(forms.getString(R.string.field_is_required), ((TextInputLayout) row(questions, 0).findViewById(R.id.til_dynamic_edit)).getError().toString());

        type(row(questions, 0), R.id.et_value, "1234");
        // The inner row call picks the first option of the multi-choice list inside the second
        // question.
        row(row(questions, 1).findViewById(R.id.lv_multi), 0).performClick();
        forms.findViewById(R.id.tv_submit).performClick();
        await(() -> backend.collection("customer_form_answers").size() == 1);
        JsonObject saved = last("customer_form_answers");
        assertEquals("801", saved.get("item_id").getAsString());
        // The answers must hold the typed "1234" and the chosen option list "[1]". The answers
        // text is also the failure message, so a failed check prints it.
        assertTrue(saved.get("answers").toString(), saved.get("answers").toString().contains("1234") && saved.get("answers").toString().contains("[1]"));
    }
}
