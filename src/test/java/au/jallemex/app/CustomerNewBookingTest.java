/*
 * Walks the customer booking flow under Robolectric and checks each outcome against the records
 * the test backend holds. Each test first writes a signed-in state and the company settings into
 * shared preferences and into the static CustomerUtils booking, then starts screens and drives
 * them by clicking views. tap and service walk from the categories list to a service's details,
 * and wizard opens MakeBookingActivity on a named step once the quote has an id. nextStep, step,
 * dialog and row reach the wizard's current page, a fragment's dialog or a list row. State carries
 * between screens through CustomerUtils.newBooking, the static MakeBookingActivity.fb_next button
 * and the backend collections.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.annca.AnncaActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.activity.AllCategoriesActivity;
import au.jallemex.customer.activity.AllServicesActivity;
import au.jallemex.customer.activity.CreateAccountActivity;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.NotTodayBookingDetailsActivity;
import au.jallemex.customer.activity.SelectSuggestedAvailableTimeActivity;
import au.jallemex.customer.activity.ServiceDetailsActivity;
import au.jallemex.customer.dialog.SelectProfileDialog;
import au.jallemex.customer.fragment.ConfirmServicesFragment;
import au.jallemex.customer.fragment.CustomerAvailabilityFragment;
import au.jallemex.customer.fragment.CustomerBookingOverviewFragment;
import au.jallemex.customer.fragment.CustomerContactsFragment;
import au.jallemex.customer.fragment.CustomerInstructionsFragment;
import au.jallemex.customer.fragment.CustomerLocationFragment;
import au.jallemex.customer.fragment.CustomerPaymentMethodsFragment;
import au.jallemex.customer.fragment.FormsFragment;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The customer's new booking: the wizard, its photos, the review with a promo code and a note, an unfinished quote, suggested times. */
public class CustomerNewBookingTest extends AppTest {

    /**
     * Writes the company settings that the screens read from the CUSTOMER_SETTING preferences:
     * photo uploads on or off as given, the dollar symbol, tax included, promo codes enabled as 1,
     * and the date and time patterns. commit, unlike apply, writes synchronously, so the values
     * are in place before the next screen starts. With the hh:mm a pattern a nine o'clock start
     * shows as 09:00 AM, which several tests look for.
     */
    private static void settings(boolean photos) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit()
                .putBoolean("upload_image_forms", photos).putString("currency_symbol", "$").putBoolean("include_tax", true)
                .putInt("is_promo_code_enable", 1).putString("date_format", "dd/MM/yyyy").putString("time_format", "hh:mm a").commit();
    }

    /** Casey (customer 11) signed in and starting a booking, as the customer home leaves it. */
    private static void signIn(boolean photos) {
        Context context = RuntimeEnvironment.getApplication();
        // Stores the access token tok-customer-11 and customer id 11. The suggested-times test
        // later finds both of these in the web page's URL.
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(context, "tok-customer-11", 11, "", "customer@jallemex.example", 1, false);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(context, true, false);
        settings(photos);
        // The booking lives in static CustomerUtils state, so it is reset first, or a quote left
        // by an earlier test would carry over into this one.
        CustomerUtils.resetCompleteBookingWithCustomer();
        // The customer is parsed with the app's own Gson instance, with the name fields under
        // first_name1 and last_name1 as the Customer class reads them.
        CustomerUtils.setCustomerData(MainApplication.gson.fromJson("{\"id\":11,\"first_name1\":\"Casey\",\"last_name1\":\"Customer\"}", Customer.class));
        // The suburb set here is replaced once the address step is left; the first test checks
        // that the quote's suburb then follows the chosen address.
        CustomerUtils.newBooking.setBookingSubUrb("Manly");
    }

    /** Taps a service in the categories' lists (positions of its category and of it). */
    private static AllServicesActivity tap(AllCategoriesActivity categories, int category, int service) {
        ListView list = categories.findViewById(R.id.lv_categories);
        // The categories arrive asynchronously, so the list must hold a row at the category's
        // position before the click.
        await(() -> list.getCount() > category);
        shadowOf(list).performItemClick(category);
        // The categories' click opens the services screen, taken here through next as an
        // AllServicesActivity.
        AllServicesActivity services = next(categories, AllServicesActivity.class);
        RecyclerView rows = services.findViewById(R.id.rv_services);
        // The services list has no adapter until its data is bound, and row needs that adapter to
        // lay out children.
        await(() -> rows.getAdapter() != null);
        row(rows, service).performClick();
        return services;
    }

    /**
     * Taps the service, takes the details screen that opens and waits until its add button is
     * enabled before returning it. Callers click that button next.
     */
    private static ServiceDetailsActivity service(AllCategoriesActivity categories, int category, int service) {
        ServiceDetailsActivity details = next(tap(categories, category, service), ServiceDetailsActivity.class);
        await(() -> details.findViewById(R.id.tv_add_service).isEnabled());
        return details;
    }

    /** The wizard for a service without a package, once its quote is on the server, at the given step. */
    private static MakeBookingActivity wizard(int category, int service, String step) {
        // Starts a fresh categories screen and adds the service directly. A service that has
        // packages would open the packages sheet here, which this helper does not answer.
        ServiceDetailsActivity details = service(start(AllCategoriesActivity.class, null), category, service);
        details.findViewById(R.id.tv_add_service).performClick();
        MakeBookingActivity wizard = next(details, MakeBookingActivity.class);
        // A non-null estimate id means the quote has been created on the server. Only after that
        // does the pager jump to the step whose name getFragmentPosition maps to a page index.
        await(() -> CustomerUtils.newBooking.getEstimate_id() != null);
        wizard.view_pager.setCurrentItem(wizard.getFragmentPosition(step));
        return wizard;
    }

    /** Next, once the wizard is at the given step. */
    private static View nextStep(MakeBookingActivity wizard, Class<? extends Fragment> step) {
        // fb_next is static, so the click goes to whichever wizard last assigned it. If validation
        // keeps the wizard on its page, the wait on the step's class does not end.
        MakeBookingActivity.fb_next.performClick();
        await(() -> step.isInstance(step(wizard)));
        return step(wizard).getView();
    }

    /**
     * Returns the fragment the adapter gives for the pager's current index. The tests compare its
     * class to tell which step is showing.
     */
    private static Fragment step(MakeBookingActivity wizard) {
        return wizard.adapter.getItem(wizard.view_pager.getCurrentItem());
    }

    /**
     * Waits until a fragment with the tag is registered, then returns its Dialog so the test can
     * look up child views. The cast requires that the tag belongs to a DialogFragment.
     */
    private static Dialog dialog(FragmentActivity activity, String tag) {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Scans the backend's bookings for the record whose original_booking_id, read as a string,
     * equals the given id. The quote's id finds the same record after confirmation, so a status
     * change can be read from it. It returns null when no record matches, and a caller that chains
     * get on the result would then throw NullPointerException.
     */
    private JsonObject booking(String id) {
        for (JsonElement e : backend.collection("bookings")) {
            if (e.getAsJsonObject().get("original_booking_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Measures the list and lays it out in a 1000 by 2000 box so that it creates its child views;
     * otherwise getChildAt could return null. The position is a child index, which equals the
     * adapter position only while the list is unscrolled and every row up to it fits.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    // two services, then address, time, questions, photos, contacts and card, each kept with the quote
    @Test
    public void aCustomerBooksTwoServicesThroughEveryStep() {
        signIn(false);
        // Card id 3 belongs to customer 11. Tapping it on the card step is what makes the quote's
        // customer_card_token_id become 3.
        backend.collection("customer_payment_methods").add(MainApplication.gson.fromJson(
                "{\"id\":3,\"customer_id\":11,\"card_title\":\"Casey\",\"card_type\":\"visa\",\"masked_card\":\"XXXXXXXXXXXX1111\"}", JsonObject.class));
        // The current-location option reads these fields. The address step's text joins them as
        // street, suburb, state and post code.
        RuntimeEnvironment.getApplication().getSharedPreferences(CustomerUtils.CURRENT_ADDRESS_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString("address", "5 Beach Road, Bondi").putString("street_number", "5").putString("street_address", "Beach Road")
                .putString("suburb", "Bondi").putString("state", "NSW").putString("post_code", "2026").commit();
        MenuItemsActivity home = start(MenuItemsActivity.class, null);
        // The wait ends when view_payment_form turns true. The card step and the deposit later in
        // this test need these company flags to have arrived.
        await(() -> home.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getBoolean("view_payment_form", false)); // the company's flags
        home.onMakeBookingClick();
        // The properties dialog is saved with its preset choice, which opens the categories.
        dialog(home, "SelectCustomerPropertiesDialog").findViewById(R.id.tv_save).performClick();
        ServiceDetailsActivity details = service(next(home, AllCategoriesActivity.class), 0, 0);
        details.findViewById(R.id.tv_add_service).performClick();
        // This service has packages, so adding it opens the packages sheet, and the sheet's first
        // row is chosen.
        row(dialog(details, "SelectServicePackagesDialog").findViewById(R.id.rv_service_packages), 0).performClick();
        MakeBookingActivity first = next(details, MakeBookingActivity.class);
        await(() -> CustomerUtils.newBooking.getEstimate_id() != null);
        String quote = CustomerUtils.newBooking.getEstimate_id();
        // Until it is confirmed, the server record's status is Quote.
        assertEquals("Quote", booking(quote).get("status").getAsString());

        // another service, from the categories: the wizard opens again and the quote keeps both
        assertTrue(step(first) instanceof ConfirmServicesFragment);
        // The services step's add link goes back to the categories. The second service is row 1 of
        // the same category.
        step(first).getView().findViewById(R.id.tv_step_add).performClick();
        ServiceDetailsActivity second = service(next(first, AllCategoriesActivity.class), 0, 1);
        second.findViewById(R.id.tv_add_service).performClick();
        MakeBookingActivity wizard = next(second, MakeBookingActivity.class);
        // The wait is on the server's services array growing to 2, so the on-screen count is
        // checked against a saved quote.
        await(() -> booking(quote).getAsJsonArray("services").size() == 2);
        assertEquals(2, ((ViewGroup) step(wizard).getView().findViewById(R.id.ll_items)).getChildCount());

        View address = nextStep(wizard, CustomerLocationFragment.class);
        address.findViewById(R.id.tv_step_add).performClick();
        // Choosing the current location fills the address from the preferences written above.
        dialog(wizard, "ChangeAddressOptionsDialog").findViewById(R.id.rl_current_location).performClick();
        assertEquals("5 Beach Road, Bondi NSW 2026", text(address, R.id.tv_step_value));
        View time = nextStep(wizard, CustomerAvailabilityFragment.class);
        // Moving past the address step saves its suburb on the quote, replacing the one signIn
        // set.
        assertEquals("Bondi", booking(quote).get("suburb").getAsString());
        time.findViewById(R.id.tv_step_other).performClick();
        // The other-time link opens the suggested appointments, and the wait ends when the list
        // holds three of them.
        await(() -> ((RecyclerView) dialog(wizard, "SelectSuggestedAppointmentsDialog").findViewById(R.id.rv_select_suggested_appointments)).getAdapter().getItemCount() == 3);
        time.findViewById(R.id.tv_step_add).performClick();
        // The start dialog is saved with its preset time, and the wait is on the quote gaining
        // booking_start.
        dialog(wizard, "SelectBookingStartDialog").findViewById(R.id.tv_save).performClick();
        await(() -> booking(quote).has("booking_start"));
        assertTrue(text(time, R.id.tv_step_value).endsWith("09:00 AM"));

        View questions = nextStep(wizard, FormsFragment.class);
        // With the required question still empty, Next must leave the wizard on the questions
        // page.
        MakeBookingActivity.fb_next.performClick(); // not answered: the question is required
        assertTrue(step(wizard) instanceof FormsFragment);
        // The answer field sits in the first row of the questions list.
        EditText answer = row(questions.findViewById(R.id.rv_questions), 0).findViewById(R.id.et_value);
        answer.requestFocus();
        answer.setText("Kitchen sink");
        answer.clearFocus(); // the answer is kept when the field is left
        nextStep(wizard, CustomerInstructionsFragment.class); // the company takes photos
        assertTrue(booking(quote).get("answers").toString().contains("Kitchen sink"));

        View contacts = nextStep(wizard, CustomerContactsFragment.class);
        contacts.findViewById(R.id.tv_step_add).performClick();
        // Choosing email adds an editable field as the first child of the contacts' items.
        dialog(wizard, "CustomerAddContactDialog").findViewById(R.id.customer_add_contact_dialog_llEmail).performClick();
        ((EditText) ((ViewGroup) contacts.findViewById(R.id.ll_items)).getChildAt(0)).setText("casey@work.example");
        // With one business profile, the other link picks it without a sheet; the next test covers
        // a choice among two.
        contacts.findViewById(R.id.tv_step_other).performClick();
        await(() -> text(contacts, R.id.tv_step_other).endsWith("Casey Co")); // the business profile
        View cards = nextStep(wizard, CustomerPaymentMethodsFragment.class);
        assertTrue(booking(quote).get("contact").toString().contains("casey@work.example"));
        // Business profile 2 is saved on the quote.
        assertEquals("2", booking(quote).get("business_profile_id").getAsString());
        ((ViewGroup) cards.findViewById(R.id.ll_items)).getChildAt(0).performClick();
        // The first card was tapped just before, so moving on saves card 3 as the quote's payment
        // card.
        View overview = nextStep(wizard, CustomerBookingOverviewFragment.class);
        assertEquals("3", booking(quote).get("customer_card_token_id").getAsString());

        // The review's page index is kept so the pager can return to it after each edit link.
        int review = wizard.view_pager.getCurrentItem();
        // The six links and six step classes pair up by index. Each link must land on its own
        // step, and the pager is then put back on the review so that the next link is clicked on
        // the same overview view.
        int[] links = {R.id.tv_edit_service, R.id.tv_address_edit, R.id.tv_availability_edit, R.id.tv_instructions_edit, R.id.tv_contact_edit, R.id.tv_payments_edit};
        Class<?>[] steps = {ConfirmServicesFragment.class, CustomerLocationFragment.class, CustomerAvailabilityFragment.class,
                CustomerInstructionsFragment.class, CustomerContactsFragment.class, CustomerPaymentMethodsFragment.class};
        for (int i = 0; i < links.length; i++) {
            overview.findViewById(links[i]).performClick();
            assertTrue(steps[i].getSimpleName(), steps[i].isInstance(step(wizard)));
            wizard.view_pager.setCurrentItem(review);
        }
        // A deposit row is shown for this booking, and its surcharge is awaited next.
        assertEquals(View.VISIBLE, overview.findViewById(R.id.rl_deposit_required).getVisibility());
        // the card's surcharge on what is due now: each return to the review looks it up again
        await(() -> !text(overview, R.id.tv_payment_required_value).trim().equals(text(overview, R.id.tv_deposit_required_value)));
        // These texts are captured before confirming, to compare later with the booking details
        // and the payments list.
        String due = text(overview, R.id.tv_payment_required_value).trim(); // the deposit and its surcharge
        String deposit = text(overview, R.id.tv_deposit_required_value);
        String total = text(overview, R.id.tv_estimate_total);
        String tax = text(overview, R.id.tv_gst_label) + " " + text(overview, R.id.tv_gst);
        MakeBookingActivity.fb_next.performClick();
        await(() -> "Confirmed".equals(booking(quote).get("status").getAsString()));
        // The server's total_amount, formatted with precision5 behind a dollar sign, must match
        // the total the review showed.
        assertEquals(total, "$" + CustomerUtils.precision5.format(booking(quote).get("total_amount").getAsDouble()));
        MenuItemsActivity after = next(wizard, MenuItemsActivity.class);
        ListView bookings = after.findViewById(R.id.lv_bookings);
        // The wait ends when the list holds three bookings. The new one is at position 2, and its
        // text starts with its booking number and " - Confirmed".
        await(() -> bookings.getCount() == 3);
        assertTrue(bookings.getItemAtPosition(2).toString().startsWith(booking(quote).get("booking_num").getAsString() + " - Confirmed"));
        // performItemClick with a null view calls the list's item click listener directly for
        // position 2.
        bookings.performItemClick(null, 2, 0);
        NotTodayBookingDetailsActivity made = next(after, NotTodayBookingDetailsActivity.class);
        awaitBackgroundWork(); // the status shows from the list until the booking's own load replaces it
        assertEquals("Confirmed", text(made, R.id.tv_bok_status));
        // The details screen shows the address on two lines.
        assertEquals("5 Beach Road\nBondi NSW 2026", text(made, R.id.tv_address_selected));
        assertTrue(text(made, R.id.booking_start_time).startsWith("09:00 AM"));
        assertEquals(tax, text(made, R.id.tv_gst_label) + " " + text(made, R.id.tv_gst)); // the review's tax lines
        assertEquals(due, text(made, R.id.tv_paid_amount)); // the card was charged what the review asked for now
        assertEquals("Surcharge (1.50%)", text(made, R.id.tv_surcharge_title)); // the card's rate
        // A new home screen opens the payments drawer.
        MenuItemsActivity menu = start(MenuItemsActivity.class, null);
        menu.findViewById(R.id.tv_drawer_payment).performClick();
        // The payments list may not exist until the drawer's content is shown, so the null check
        // comes before the cast and the count.
        await(() -> menu.findViewById(R.id.lv_items) != null && ((ListView) menu.findViewById(R.id.lv_items)).getCount() == 2);
        ListView payments = menu.findViewById(R.id.lv_items);
        // The expected row is "Invoice", the booking number, a newline and the deposit.
        // substring(1) drops the leading symbol before reformatting, so a deposit text of $45
        // would become 45.0 and then be formatted with precision.
        assertEquals("Invoice " + booking(quote).get("booking_num").getAsString() + "\n$" + CustomerUtils.precision.format(Double.parseDouble(deposit.substring(1))),
                payments.getItemAtPosition(1)); // the deposit, on the booking's invoice
    }

    // a business profile deleted elsewhere while the sheet lists it is not reported as chosen
    @Test
    public void aBusinessProfileThatCannotBeLoadedIsNotChosen() {
        signIn(false);
        // A copy of the profile at index 1 gets id and profileId 3, giving the sheet two rows to
        // choose from.
        JsonObject other = backend.collection("customer_profiles").get(1).getAsJsonObject().deepCopy();
        other.addProperty("id", 3);
        other.addProperty("profileId", 3);
        backend.collection("customer_profiles").add(other); // a second business profile: none is chosen at once
        AllCategoriesActivity screen = start(AllCategoriesActivity.class, null);
        // A one-element array lets the anonymous callback record its outcome where the test can
        // read it.
        String[] result = {null};
        // onSuccess records a choice and onFailed records a failure. The test requires the
        // failure.
        SelectProfileDialog.newInstance(screen, new GeneralCallback() {
            public void onSuccess() { result[0] = "chosen"; }
            public void onSuccess(int value) { }
            public void onFailed() { result[0] = "failed"; }
        }).show(screen.getSupportFragmentManager(), "SelectProfileDialog");
        RecyclerView rows = dialog(screen, "SelectProfileDialog").findViewById(R.id.rv_profiles);
        // The deletion comes only after both rows are shown, so the sheet still lists the profile
        // that is then tapped.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        backend.collection("customer_profiles").remove(1); // Casey Co
        row(rows, 0).performClick();
        await(() -> result[0] != null);
        // The tapped profile is gone from the server, so the callback must report failed rather
        // than chosen.
        assertEquals("failed", result[0]);
    }

    // with no saved card the card step goes no further, so no booking is confirmed as paid on no card
    @Test
    public void withNoCardTheCardStepGoesNoFurther() {
        signIn(false);
        // Removing index 2 leaves customer 11 with no card.
        backend.collection("customer_payment_methods").remove(2); // Casey's only card, deleted
        // view_payment_form set to true keeps the card step in the wizard.
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit().putBoolean("view_payment_form", true).commit();
        MakeBookingActivity wizard = wizard(0, 1, "CustomerPaymentMethodsFragment");
        awaitBackgroundWork(); // the cards asked for: none
        View pager = wizard.view_pager; // a swipe left, past the step's Next
        // A synthetic leftward drag made of eleven events 10 ms apart at half height: DOWN first,
        // UP last, MOVE in between. The x position runs from 11/12 of the width at i = 0 to 1/12
        // at i = 10.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, pager.getWidth() * (11 - i) / 12f, pager.getHeight() / 2f, 0));
        }
        assertTrue(step(wizard) instanceof CustomerPaymentMethodsFragment);
        // The page is also pushed by an accessibility scroll-forward and by five D-pad right
        // presses, and after both it must still be on the card step.
        pager.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null); // nor by accessibility scroll or arrow keys
        for (int i = 0; i < 5; i++) pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(step(wizard) instanceof CustomerPaymentMethodsFragment);
        // Next with no card shows the select_your_default_payment_method_first snackbar and leaves
        // the step unchanged.
        MakeBookingActivity.fb_next.performClick();
        await(() -> wizard.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(wizard.getString(R.string.select_your_default_payment_method_first), text(wizard, com.google.android.material.R.id.snackbar_text));
        assertTrue(step(wizard) instanceof CustomerPaymentMethodsFragment);
    }

    /**
     * The instruction photos: a camera shot, its type asked for before moving on, and its upload
     * kept on the quote once and shown on the confirmed booking.
     */
    @Test
    public void instructionPhotosGetTheirDetailsAndGoWithTheQuote() throws Exception {
        // signIn(true) turns on image uploads for forms.
        signIn(true);
        // The flag is changed in the backend's flags collection, so the screens pick it up from
        // the server.
        backend.collection("flags").get(0).getAsJsonObject().addProperty("view_payment_form", false); // the company takes no payment in the app
        Application app = RuntimeEnvironment.getApplication();
        // A camera feature and granted permissions let the upload tap go straight on to starting
        // the camera screen, which the next lines take.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(CheckAndRequestPermission.getCameraAndStoragePermissions());
        MakeBookingActivity wizard = wizard(1, 0, "CustomerInstructionsFragment");
        CustomerInstructionsFragment photos = (CustomerInstructionsFragment) step(wizard);

        photos.getView().findViewById(R.id.rl_upload_photos).performClick();
        // The wizard's camera intent starts AnncaActivity. Its own request is answered with
        // RESULT_OK and an 8 by 8 bitmap under "data", and the camera's result is then handed back
        // to the wizard with the wizard's intent, which leaves one photo in imgList.
        ShadowActivity.IntentForResult toCamera = shadowOf(wizard).getNextStartedActivityForResult();
        AnncaActivity camera = start(AnncaActivity.class, toCamera.intent);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        shadowOf(wizard).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(1, photos.imgList.size());

        // a photo without its details: the details are asked for first
        MakeBookingActivity.fb_next.performClick();
        // Next on a photo with no type opens PhotoDetailsDialog instead of moving on.
        Dialog details = dialog(wizard, "PhotoDetailsDialog");
        Spinner types = details.findViewById(R.id.sp_image_type);
        await(() -> types.getCount() == 3);
        // Position 2 of the three types is chosen. The checks below expect it as the type name
        // Problem and as the upload's image_label 2.
        types.setSelection(2);
        details.findViewById(R.id.tv_save).performClick();
        assertEquals("Problem", photos.imgList.get(0).getType_name());

        // Leaving the photos step sends the photo with the quote.
        nextStep(wizard, CustomerContactsFragment.class);
        // the review's edit link back to the photos, and on again: the quote keeps the photo
        wizard.view_pager.setCurrentItem(wizard.getFragmentPosition("CustomerBookingOverviewFragment"));
        step(wizard).getView().findViewById(R.id.tv_instructions_edit).performClick();
        nextStep(wizard, CustomerContactsFragment.class);
        assertEquals(1, booking(CustomerUtils.newBooking.getEstimate_id()).getAsJsonArray("booking_images").size());
        JsonObject image = booking(CustomerUtils.newBooking.getEstimate_id()).getAsJsonArray("booking_images").get(0).getAsJsonObject();
        // The image is tied to service 3, the service booked from category 1.
        assertEquals("3", image.get("service_id").getAsString());
        JsonObject uploaded = backend.collection("new_booking_images").get(0).getAsJsonObject();
        assertEquals("2", uploaded.get("image_label").getAsString());
        // The quote's image_id must be the first file id the upload record holds.
        assertEquals(image.get("image_id"), uploaded.getAsJsonArray("files").get(0));

        // the booking, once made, shows the photo on its details
        wizard.view_pager.setCurrentItem(wizard.getFragmentPosition("CustomerBookingOverviewFragment"));
        MakeBookingActivity.fb_next.performClick();
        String quote = CustomerUtils.newBooking.getEstimate_id();
        await(() -> "Confirmed".equals(booking(quote).get("status").getAsString()));
        // The details screen is started directly, with the quote id parsed to an int as its
        // booking_id.
        NotTodayBookingDetailsActivity made = start(NotTodayBookingDetailsActivity.class, new Intent().putExtra("booking_id", Integer.parseInt(quote)));
        RecyclerView shown = made.findViewById(R.id.rl_instructions_image);
        await(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 1);
        // The flags take no payment, so nothing is shown as paid.
        assertEquals("$0.00", text(made, R.id.tv_paid_amount)); // nothing was charged
    }

    // a promo code the company does not have, then one it has; no second contact is shown when there is none
    @Test
    public void thePromoCodeIsCheckedBeforeTheBookingIsConfirmed() {
        signIn(false);
        MakeBookingActivity wizard = wizard(0, 1, "CustomerBookingOverviewFragment");
        View overview = step(wizard).getView();
        // With no extra contact, the review hides its contacts line.
        assertEquals(View.GONE, overview.findViewById(R.id.tv_s_contacts).getVisibility());
        TextView promo = overview.findViewById(R.id.ed_promo_code);
        TextInputLayout promoLayout = overview.findViewById(R.id.til_promo_code);
        // Typing the code is enough to check it; the wait ends when the field's layout shows an
        // error.
        promo.setText("NOTACODE1");
        await(() -> promoLayout.getError() != null);
        // The error text is matched exactly, trailing space included.
        assertEquals("This promo code is not valid ", promoLayout.getError().toString());
        // Next with an invalid code replaces the error with invalid_promo_code. No
        // confirm-booking-and-pay request may have been made.
        MakeBookingActivity.fb_next.performClick();
        assertEquals(wizard.getString(R.string.invalid_promo_code), promoLayout.getError().toString());
        assertFalse(backend.lastRequests.containsKey("confirm-booking-and-pay"));

        // A valid code changes the review total to $80.
        promo.setText("WELCOME10");
        await(() -> "$80".equals(text(overview, R.id.tv_estimate_total)));
        MakeBookingActivity.fb_next.performClick();
        String quote = CustomerUtils.newBooking.getEstimate_id();
        await(() -> "Confirmed".equals(booking(quote).get("status").getAsString()));
        assertEquals("WELCOME10", booking(quote).get("promo_code").getAsString());
        // The total is stored as a double, so its string form is 80.0.
        assertEquals("80.0", booking(quote).get("total_amount").getAsString());
    }

    // a checked promo code that is then cut short is not taken as checked
    @Test
    public void anEditedPromoCodeIsCheckedAgain() {
        signIn(false);
        MakeBookingActivity wizard = wizard(0, 1, "CustomerBookingOverviewFragment");
        View overview = step(wizard).getView();
        TextView promo = overview.findViewById(R.id.ed_promo_code);
        TextInputLayout promoLayout = overview.findViewById(R.id.til_promo_code);
        promo.setText("WELCOME10");
        await(() -> "$80".equals(text(overview, R.id.tv_estimate_total)));
        // The code is shortened after it passed the check, so the earlier check no longer applies
        // to it.
        promo.setText("WELCOME");
        MakeBookingActivity.fb_next.performClick();
        // String.valueOf turns a missing error into "null", so the assertion fails instead of
        // throwing NullPointerException.
        assertEquals(wizard.getString(R.string.invalid_promo_code), String.valueOf(promoLayout.getError()));
        assertFalse(backend.lastRequests.containsKey("confirm-booking-and-pay"));
    }

    // an empty note is not kept, a note goes with the booking; no card tapped, the default card, which the review shows, pays
    @Test
    public void aNoteIsLeftWithTheBooking() {
        signIn(false);
        // A copy of card index 2 gets id 4 and a mask ending in 5555, and is made customer 11's
        // default below.
        JsonObject card = backend.collection("customer_payment_methods").get(2).getAsJsonObject().deepCopy();
        card.addProperty("id", 4);
        card.addProperty("masked_card", "XXXXXXXXXXXX5555");
        backend.collection("customer_payment_methods").add(card); // a second card, made the default
        for (JsonElement customer : backend.collection("customers")) {
            if (customer.getAsJsonObject().get("id").getAsInt() == 11) {
                customer.getAsJsonObject().addProperty("default_payment_method_id", 4);
            }
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit().putBoolean("view_payment_form", true).commit();
        MakeBookingActivity wizard = wizard(0, 1, "CustomerBookingOverviewFragment");
        View overview = step(wizard).getView();
        // The review waits until the default card's last digits are shown.
        await(() -> text(overview, R.id.tv_card_num).endsWith("***5555"));
        String label = text(overview, R.id.tv_note);
        overview.findViewById(R.id.tv_note).performClick();
        // getLatestDialog returns the note dialog that the click just opened.
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals(wizard.getString(R.string.leave_a_note), text(note, R.id.tv_title));
        // Saving an empty note leaves the review's note label as it was.
        note.findViewById(R.id.tv_save).performClick();
        assertEquals(label, text(overview, R.id.tv_note));

        overview.findViewById(R.id.tv_note).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.ed_bio)).setText("The gate code is 1234");
        again.findViewById(R.id.tv_save).performClick();
        assertEquals("The gate code is 1234", text(overview, R.id.tv_note));
        // No card was tapped, so the default card 4 must pay.
        MakeBookingActivity.fb_next.performClick();
        String quote = CustomerUtils.newBooking.getEstimate_id();
        await(() -> "Confirmed".equals(booking(quote).get("status").getAsString()));
        assertEquals("The gate code is 1234", booking(quote).get("notes").getAsString());
        assertEquals("4", booking(quote).get("customer_card_token_id").getAsString());
    }

    /**
     * A guest's quote: no estimate is made before an account exists, and after sign-up the
     * unfinished quote is resumed for customer 11.
     */
    @Test
    public void aGuestsQuoteWaitsForTheAccountAndIsResumed() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the settings are written, with no sign-in, so the booking starts for a guest.
        settings(false);
        CustomerUtils.resetCompleteBookingWithCustomer();
        CustomerUtils.newBooking.setIs_guest_user(true);
        ServiceDetailsActivity details = service(start(AllCategoriesActivity.class, null), 0, 1);
        details.findViewById(R.id.tv_add_service).performClick();
        MakeBookingActivity wizard = next(details, MakeBookingActivity.class);
        // No estimate is requested while the booking is a guest's.
        assertFalse(backend.lastRequests.containsKey("customer/create-estimate-by-customer"));
        wizard.view_pager.setCurrentItem(wizard.getFragmentPosition("CustomerBookingOverviewFragment"));
        // Next on the review sends the guest to CreateAccountActivity.
        MakeBookingActivity.fb_next.performClick();
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());

        // signed up and logged in, the customer makes a booking
        CustomerUtils.customerLogoutWithoutRestart();
        // The customer's details and login are stored as signIn would store them, but the booking
        // itself is not reset.
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(context, "tok-customer-11", 11, "", "customer@jallemex.example", 1, false);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(context, true, false);
        // isLoggingUsingCreateAccount marks the home screen as reached after creating an account.
        MenuItemsActivity home = start(MenuItemsActivity.class, new Intent().putExtra("isLoggingUsingCreateAccount", true));
        home.onMakeBookingClick();
        // Submitting the unfinished-quote dialog resumes the guest's booking.
        dialog(home, "UnfinishedQuoteDialog").findViewById(R.id.tv_submit).performClick();
        // it goes on from the categories, its service already in the booking
        AllServicesActivity services = tap(next(home, AllCategoriesActivity.class), 0, 1);
        // The latest dialog is answered no before the wizard opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        next(services, MakeBookingActivity.class);
        await(() -> CustomerUtils.newBooking.getEstimate_id() != null);
        // The resumed quote belongs to customer 11 and keeps the service chosen as a guest.
        JsonObject quote = booking(CustomerUtils.newBooking.getEstimate_id());
        assertEquals(11, quote.get("customer_id").getAsInt());
        assertTrue(quote.get("services").toString().contains("Leaking tap"));
        // The saved unfinished quote is cleared so it does not stay in the preferences.
        CustomerSharedPreferenceConstant.clearTempUnFinishedQuote(context);
    }

    // field workers suggested a time for booking 701
    @Test
    public void aSuggestedStartTimeIsPickedOnTheCompanysPage() {
        signIn(false);
        MenuItemsActivity home = start(MenuItemsActivity.class, null);
        ListView bookings = home.findViewById(R.id.lv_bookings);
        // The wait ends when both of the customer's bookings are listed.
        await(() -> bookings.getCount() == 2);
        bookings.performItemClick(null, 0, 0);
        NotTodayBookingDetailsActivity details = next(home, NotTodayBookingDetailsActivity.class);
        // Opening the booking raises an alert about the suggested time.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The start date is shown in the dd/MM/yyyy pattern from settings.
        assertEquals("04/08/2025", text(details, R.id.booking_start_date));
        assertEquals("$150.00", text(details, R.id.tv_sub_total));
        // The positive button opens the company's page for picking among the suggested times.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SelectSuggestedAvailableTimeActivity times = next(details, SelectSuggestedAvailableTimeActivity.class);
        // The WebView is the container's first child.
        WebView web = (WebView) ((ViewGroup) times.findViewById(R.id.webViewSuite)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the booking id, the customer id and the access token from signIn.
        assertTrue(url, url.contains("selectAvailableTime?booking_id=701&customer_id=11&access_token=tok-customer-11"));

        // The client is told that a success path started loading, and the screen must then finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, url.replace("selectAvailableTime", "selectAvailableTime/success"), null);
        assertTrue(times.isFinishing());
        // The requests are cleared so the next wait matches only the reload that the returned
        // result causes.
        backend.lastRequests.clear();
        // The times screen's result is handed back to the details screen with the times screen's
        // intent.
        shadowOf(details).receiveResult(times.getIntent(), shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        await(() -> backend.lastRequests.containsKey("get-customer-booking")); // the booking reloads
    }

    // the screen is turned while a service's FAQs, then its packages, are open
    @Test
    public void aServicesFaqsAndPackagesOutliveATurnOfTheScreen() {
        signIn(false);
        ServiceDetailsActivity details = service(start(AllCategoriesActivity.class, null), 0, 0);
        // An ActivityController is built on the same intent and set up, so the screen can be
        // recreated.
        ActivityController<ServiceDetailsActivity> screen = Robolectric.buildActivity(ServiceDetailsActivity.class, details.getIntent()).setup();
        screen.get().findViewById(R.id.tv_faqs).performClick();
        await(() -> backend.lastRequests.containsKey("get-faqs"));
        // The service id of the first FAQs request is kept to compare after recreating.
        String service = backend.lastRequests.get("get-faqs").get("service_id");
        backend.lastRequests.clear();
        screen.recreate(); // the FAQs are asked for again, for the same service
        await(() -> backend.lastRequests.containsKey("get-faqs"));
        assertEquals(service, backend.lastRequests.get("get-faqs").get("service_id"));

        ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("ServicesFAQsDialog")).dismiss();
        // After the FAQs are dismissed, the add button must be enabled again before it is clicked.
        await(() -> screen.get().findViewById(R.id.tv_add_service).isEnabled());
        screen.get().findViewById(R.id.tv_add_service).performClick();
        dialog(screen.get(), "SelectServicePackagesDialog");
        // Recreating closes the packages sheet, and the add button must open it again.
        screen.recreate(); // the sheet closes, and is opened again
        await(() -> screen.get().findViewById(R.id.tv_add_service).isEnabled());
        screen.get().findViewById(R.id.tv_add_service).performClick();
        row(dialog(screen.get(), "SelectServicePackagesDialog").findViewById(R.id.rv_service_packages), 0).performClick();
        // Choosing a package after recreating still opens the wizard.
        next(screen.get(), MakeBookingActivity.class);
    }

    // the screen is turned on the questions step, and with the package's dates open on the review
    @Test
    public void theQuestionsAndThePackagesDatesOutliveATurnOfTheScreen() {
        signIn(false);
        ServiceDetailsActivity details = service(start(AllCategoriesActivity.class, null), 0, 0);
        details.findViewById(R.id.tv_add_service).performClick();
        row(dialog(details, "SelectServicePackagesDialog").findViewById(R.id.rv_service_packages), 0).performClick();
        // The wizard is built from the intent the details screen started, so it can be recreated.
        ActivityController<MakeBookingActivity> screen = Robolectric.buildActivity(MakeBookingActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        await(() -> CustomerUtils.newBooking.getEstimate_id() != null);
        // The pager jumps to the questions step before the screen is recreated.
        screen.get().view_pager.setCurrentItem(screen.get().getFragmentPosition("FormsFragment"));
        screen.recreate(); // the required question is still asked
        // After recreating, Next must still stop at the unanswered question, and the list keeps
        // its one question.
        MakeBookingActivity.fb_next.performClick();
        assertTrue(step(screen.get()) instanceof FormsFragment);
        assertEquals(1, ((RecyclerView) step(screen.get()).getView().findViewById(R.id.rv_questions)).getAdapter().getItemCount());

        screen.get().view_pager.setCurrentItem(screen.get().getFragmentPosition("CustomerAvailabilityFragment"));
        step(screen.get()).getView().findViewById(R.id.tv_step_add).performClick();
        // A start time is saved, which the review's date line needs.
        dialog(screen.get(), "SelectBookingStartDialog").findViewById(R.id.tv_save).performClick();
        screen.get().view_pager.setCurrentItem(screen.get().getFragmentPosition("CustomerBookingOverviewFragment"));
        // The schedule link opens the package's repeated dates for confirmation.
        step(screen.get()).getView().findViewById(R.id.tv_view_schedule_date).performClick();
        dialog(screen.get(), "RepeatedBookingsStartEndDatesConfirmation");
        screen.recreate(); // the dates close instead of asking to confirm none
        // After recreating, the wait ends once the dates dialog is gone.
        await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("RepeatedBookingsStartEndDatesConfirmation") == null);
        // The review's date line still uses the hh:mm a time pattern.
        assertTrue(text(step(screen.get()).getView(), R.id.tv_date_time_selected).contains("09:00 AM")); // the review keeps its formats
    }
}
