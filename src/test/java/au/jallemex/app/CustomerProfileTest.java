/*
 * Drives the customer screens under Robolectric: the personal and business profiles, the avatar,
 * properties, saved addresses and the map and search address pickers. Each test checks what the
 * screens show and what the backend from the base test keeps. Screens are opened with open, which
 * records each screen's controller, the screen that started it and its intent. back later uses
 * these to hand a finished screen's result to its parent and bring the parent to the front, so
 * each child must be opened with open before back is called on it. The class-level shadows apply
 * to every test here: WorkerFilter lets Filter run its real threaded filtering, and DeviceGeocoder
 * answers reverse lookups for one point and records whether one was asked on the main thread. Each
 * test starts from signIn, which stores a signed-in customer and opens the profile screen held in
 * the profile field.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.annca.AnncaActivity;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.customer.activity.CustomerAddPropertiesActivity;
import au.jallemex.customer.activity.CustomerEditPropertiesActivity;
import au.jallemex.customer.activity.CustomerPersonalBusinessProfileActivity;
import au.jallemex.customer.activity.CustomerProfileActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.SavedAddressesActivity;
import au.jallemex.customer.activity.SearchAddressActivity;
import au.jallemex.customer.activity.SearchAddressOnMapActivity;
import au.jallemex.customer.cropimage.CustomerCropImageActivity;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The customer's profile, properties, saved addresses and the address picker. */
@Config(shadows = {CustomerProfileTest.WorkerFilter.class, CustomerProfileTest.DeviceGeocoder.class})
public class CustomerProfileTest extends AppTest {
    // The Robolectric application, used for shared preferences, granted permissions, system
    // services and started-service intents.
    private final Application app = RuntimeEnvironment.getApplication();
    // Each screen opened through open, mapped to its controller, so back can pause and resume the
    // parent; only open fills it.
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    // Each screen mapped to the screen that started it, or to null when it was opened as a first
    // screen with from null.
    private final Map<Activity, Activity> parents = new HashMap<>();
    // The intent that started each screen, given back with the result so the parent receives it
    // against the same request.
    private final Map<Activity, Intent> requests = new HashMap<>();
    // Set by signIn; a test that opens its own profile screen into a local variable of the same
    // name hides this field within that test.
    private CustomerProfileActivity profile;

    /** Casey (customer 11), signed in, on the profile screen. */
    @Before
    public void signIn() {
        // Customer id 11 and the token are written before the profile screen is built below, so
        // the stored sign-in is already there when that screen is created.
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(app, "tok-customer-11", 11, "", "customer@jallemex.example", 1, false);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(app, true, false);
        CustomerUtils.resetCompleteBookingWithCustomer(); // as a sign-in leaves it
        // A first screen: open builds a new intent for it instead of taking one a parent started.
        profile = open(null, CustomerProfileActivity.class);
    }

    /** A device's filter: it filters on a worker thread and publishes on the main thread. */
    @Implements(Filter.class)
    public static class WorkerFilter {
        /**
         * The Filter instance this shadow is attached to, handed to the reflector so the call
         * reaches that same object.
         */
        @RealObject
        private Filter filter;

        @Implementation
        protected void filter(CharSequence text, Filter.FilterListener listener) {
            // Direct on FilterReflector runs Filter's own framework method; calling filter on the
            // real object here would enter this shadow again and recurse without end.
            reflector(FilterReflector.class, filter).filter(text, listener);
        }
    }

    // Reflector whose one Direct method reaches the framework's filter(CharSequence,
    // FilterListener) on a given Filter, bypassing the shadow.
    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence text, Filter.FilterListener listener);
    }

    /** The device's geocoder, which knows one address: 12 George Street, Sydney. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /** Set when a lookup is asked on the main thread, which a device's lookup would hold up. */
        static volatile boolean askedOnMainThread;

        /**
         * Gives the one address only when both coordinates are within 0.01 degree of -33.8612,
         * 151.2099, and an empty list otherwise; max is not read.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The or-assignment keeps the flag set once any lookup has run on the main looper;
            // being static, it carries across tests, and only the search test resets it.
            askedOnMainThread |= Looper.getMainLooper().isCurrentThread();
            Address address = new Address(Locale.ENGLISH);
            address.setThoroughfare("George Street");
            // The state NSW here is what the business-profile test reads back as the saved
            // profile's state.
            address.setAdminArea("NSW");
            address.setCountryName("Australia");
            // For -33.864, 151.209 the differences are 0.0028 and 0.0009, both under 0.01, so the
            // address is returned; for -33.95, 151.1 the latitude is 0.0888 off, so the list is
            // empty.
            boolean there = Math.abs(latitude + 33.8612) < 0.01 && Math.abs(longitude - 151.2099) < 0.01;
            return there ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    /** The device is at the point, with location on and allowed. */
    private void locatedAt(double latitude, double longitude) {
        // Both location permissions are granted on the app, so reads of the location are allowed
        // without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // From here on, LocationManager.getLastKnownLocation for the GPS provider returns this
        // fix.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Time passes: frames are drawn, animations end. */
    private static void frames() {
        // Moves the paused main looper's clock on two seconds and runs the tasks due in that time,
        // so posted work and animations finish before views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the screen that {@code from} started (the first screen: from null). */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the oldest intent the parent started and not yet taken, so
        // each open(from, …) consumes one; an intent started but never opened makes a later open
        // get the wrong one, which the check below catches.
        Intent intent = from == null ? new Intent(app, type) : shadowOf(from).getNextStartedActivity();
        // Fails when the taken intent is for another screen; when nothing was started, the intent
        // is null and this throws NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start, post-create, resume and visible, as a
        // launch on a device would.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        parents.put(screen.get(), from);
        requests.put(screen.get(), intent);
        frames();
        return screen.get();
    }

    /** The finished screen's result goes to the screen that opened it, which is shown again. */
    private void back(Activity child) {
        // The parent recorded by open; back is meant for screens opened from another screen, not
        // ones opened with from null.
        Activity to = parents.get(child);
        // back does not finish the child; the caller or the screen itself must have done so, as
        // the first test does with profile.finish() before back(profile).
        assertTrue(child.isFinishing());
        // The parent receives the child's result code and data under the intent that started the
        // child, as in onActivityResult.
        shadowOf(to).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Pausing and resuming the parent's controller mimics it coming back to the front, so work
        // it does on resume, such as reloading profiles, runs.
        screens.get(to).pause().resume();
        frames();
    }

    private static void click(Object root, int id) {
        view(root, id).performClick();
    }

    private static void type(Object root, int id, String value) {
        // The field is focused before its text changes, as it would be when a user types into it.
        view(root, id).requestFocus();
        ((EditText) view(root, id)).setText(value);
    }

    // position indexes the list's laid-out children, not adapter positions, so only rows currently
    // on screen can be reached; the screen-size qualifiers on the first two tests rely on this.
    private static View row(Activity screen, int list, int position) {
        return ((ViewGroup) view(screen, list)).getChildAt(position);
    }

    private static int count(Activity screen, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) view(screen, list)).getAdapter();
        // -1 before an adapter is set, so a wait for a count such as 0 is not met before the list
        // is bound.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static View dialog(Activity screen, String tag) {
        FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
        // The fragment with this tag may be added after the click, so its presence is waited for
        // before its view is read.
        await(() -> fragments.findFragmentByTag(tag) != null);
        return fragments.findFragmentByTag(tag).getView();
    }

    private static void confirm() {
        // button1 is the alert's positive button; the avatar test uses button2, the negative one,
        // to cancel a removal.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.button1);
    }

    /** The field of the kept record whose key field has the value ("" when it has none), or null: no such record. */
    private String field(String collection, String key, Object value, String field) {
        // Records are scanned in stored order and the first match wins; values are compared as
        // strings, so the int 1 matches a stored 1 or "1".
        for (JsonElement e : backend.collection(collection)) {
            JsonObject record = e.getAsJsonObject();
            if (record.has(key) && record.get(key).getAsString().equals(String.valueOf(value))) {
                // "" tells a record that lacks the field apart from null, which means no record
                // matched; the deletion checks rely on null.
                return record.has(field) ? record.get(field).getAsString() : "";
            }
        }
        return null;
    }

    /** Adds a property of the company's type at that place of the type list, whose form has that many fields, and sees it listed last. */
    private void addProperty(ViewGroup properties, int type, int fields, String description, String listed) {
        int rows = properties.getChildCount();
        // The dialog shown before the click is kept so the wait below ignores a dialog left over
        // from an earlier step, such as the type list from a previous call.
        Dialog before = ShadowDialog.getLatestDialog();
        click(profile, R.id.tv_add_property);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, type, 0);
        Activity add = open(profile, CustomerAddPropertiesActivity.class);
        // The form's field rows arrive after the screen opens, so their exact count is waited for.
        await(() -> count(add, R.id.rv_properties_fields) == fields);
        // Frames let the rows be laid out, since row reads the first laid-out child.
        frames();
        type(row(add, R.id.rv_properties_fields, 0), R.id.et_text, description);
        click(add, R.id.tv_save);
        await(add::isFinishing);
        back(add);
        // rows, the count before adding, is the index of the new last row checked next.
        await(() -> properties.getChildCount() == rows + 1);
        assertEquals(listed, ((TextView) properties.getChildAt(rows)).getText().toString());
    }

    // opened from the home's drawer; an empty first name is required; an email row added; the drawer shows the saved name
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone whose screen shows the contact rows below the name
    public void thePersonalProfileIsSavedAndTheDrawerShowsTheName() {
        // The home screen is opened first so the drawer name can be checked before and after the
        // edit.
        MenuItemsActivity home = open(null, MenuItemsActivity.class);
        await(() -> text(home, R.id.tv_user_name).equals("Casey Customer")); // loaded on start
        click(home, R.id.tv_drawer_profile);
        // This local profile hides the field, so back(profile) below returns to the home screen
        // that started it.
        Activity profile = open(home, CustomerProfileActivity.class);
        click(profile, R.id.tv_personal_profile);
        Activity form = open(profile, CustomerPersonalBusinessProfileActivity.class);
        // Three contact rows are loaded; the email added below becomes the fourth row, at index 3.
        await(() -> text(form, R.id.ed_first_name).equals("Casey") && count(form, R.id.lv_basic__customer_contacts) == 3);
        click(form, R.id.ll_add_contacts);
        click(dialog(form, "CustomerAddProfileContactsDialog"), R.id.customer_add_contact_dialog_llEmail);
        frames();
        type(row(form, R.id.lv_basic__customer_contacts, 3), R.id.ed_contact, "casey@home.example");
        // An empty first name must stop the save before any request is sent, as the next two
        // checks show.
        type(form, R.id.ed_first_name, "");
        click(form, R.id.tv_save);
        assertEquals(form.getString(R.string.required), ((TextInputLayout) view(form, R.id.til_first_name)).getError().toString());
        assertNull(backend.lastRequests.get("edit-personal-customer-profile"));

        type(form, R.id.ed_first_name, "Cass");
        type(row(form, R.id.rv_custom_field, 0), R.id.ed_value, "4321"); // the gate code, a custom field
        click(form, R.id.tv_save);
        await(form::isFinishing);
        assertEquals("Cass", field("customer_profiles", "profileId", 1, "first_name"));
        assertEquals("casey@home.example", field("customer_profiles", "profileId", 1, "email2"));
        // The custom field's value is checked in the profile record's JSON text.
        assertTrue(backend.collection("customer_profiles").get(0).toString().contains("\"value\":\"4321\""));
        back(form);
        // back requires a finishing screen, so the profile screen is finished here before its
        // result goes to home.
        profile.finish();
        back(profile);
        assertEquals("Cass Customer", text(home, R.id.tv_user_name));
    }

    // a personal profile that has no country is saved all the same
    @Test
    @Config(qualifiers = "w360dp-h800dp") // the contact rows, which validation reads, on the screen
    public void aProfileWithoutACountryIsSaved() {
        // The country is blanked in the stored profile before the form is opened, so the form
        // loads a profile without one.
        backend.collection("customer_profiles").get(0).getAsJsonObject().addProperty("country_name", "");
        click(profile, R.id.tv_personal_profile);
        Activity form = open(profile, CustomerPersonalBusinessProfileActivity.class);
        // The states spinner's adapter is waited for as well, so the save does not run before the
        // list of states is bound.
        await(() -> text(form, R.id.ed_first_name).equals("Casey") && ((Spinner) view(form, R.id.spr_states)).getAdapter() != null);
        type(form, R.id.ed_first_name, "Cass");
        click(form, R.id.tv_save);
        await(form::isFinishing);
        assertEquals("Cass", field("customer_profiles", "profileId", 1, "first_name"));
    }

    // the point picked on the map fills the new profile's address
    @Test
    public void aBusinessProfileIsAddedEditedAndDeleted() {
        // One profile is listed before the business profile is added, and two after.
        await(() -> count(profile, R.id.rv_profiles) == 1);
        click(profile, R.id.tv_add_business_profile);
        Activity add = open(profile, CustomerPersonalBusinessProfileActivity.class);
        type(add, R.id.ed_company_name, "Casey Labs");
        click(add, R.id.tv_pick_by_map);
        // The map screen is not opened: its result, result code 55 with the coordinates, is handed
        // straight to the form against the intent the form started. DeviceGeocoder turns that
        // point into George Street, NSW.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 55, new Intent().putExtra("latitude", -33.8612).putExtra("longitude", 151.2099));
        await(() -> text(add, R.id.ed_street_name).equals("George Street") && ((Spinner) view(add, R.id.spr_states)).getAdapter() != null);
        frames();
        click(add, R.id.tv_save);
        await(add::isFinishing);
        // The saved state comes from the geocoder's address, not from anything typed.
        assertEquals("NSW", field("customer_profiles", "business_name", "Casey Labs", "state"));
        back(add);
        await(() -> count(profile, R.id.rv_profiles) == 2);

        // Row 0 opens the existing business profile, profileId 2, as the check after the save
        // shows.
        row(profile, R.id.rv_profiles, 0).performClick();
        Activity edit = open(profile, CustomerPersonalBusinessProfileActivity.class);
        await(() -> text(edit, R.id.ed_company_name).equals("Casey Co"));
        type(edit, R.id.ed_company_name, "");
        click(edit, R.id.tv_save);
        assertEquals(edit.getString(R.string.required), ((TextInputLayout) view(edit, R.id.til_company_name)).getError().toString());
        type(edit, R.id.ed_company_name, "Casey & Co");
        click(edit, R.id.tv_save);
        await(edit::isFinishing);
        assertEquals("Casey & Co", field("customer_profiles", "profileId", 2, "business_name"));
        // The earlier load's record is removed so the wait after back sees a new load caused by
        // the profile screen's resume.
        backend.lastRequests.remove("get-customer-profile");
        back(edit); // the profile page loads the profiles again
        await(() -> backend.lastRequests.containsKey("get-customer-profile"));

        row(profile, R.id.rv_profiles, 0).performClick();
        Activity delete = open(profile, CustomerPersonalBusinessProfileActivity.class);
        await(() -> text(delete, R.id.ed_company_name).equals("Casey & Co"));
        click(delete, R.id.tv_delete_profile);
        // The delete asks for confirmation; the positive button goes ahead.
        confirm();
        await(delete::isFinishing);
        // null means no record with profileId 2 is left.
        assertNull(field("customer_profiles", "profileId", 2, "id"));
        back(delete);
        await(() -> count(profile, R.id.rv_profiles) == 1);
    }

    // a library photo, cropped and uploaded, kept as the server's key that the screens show; a
    // removal cancelled keeps it, a confirmed one removes it
    @Test
    public void aPhotoFromTheLibraryBecomesTheAvatarAndCanBeRemoved() throws Exception {
        // Reading images is allowed, so picking from the library goes ahead without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File photo = new File(app.getCacheDir(), "me.png");
        // A 40 by 30 PNG is written to the cache directory to stand as the picked photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(profile, R.id.iv_avatar);
        click(dialog(profile, "UpdateCustomerAvatarDialog"), R.id.ll_from_library);
        // The library pick returns the file's URI against the intent the profile started.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = open(profile, CustomerCropImageActivity.class);
        click(crop, R.id.tv_crop_save);
        back(crop);
        // The upload service is not run by itself here; it is built from the started service
        // intent and given one start command.
        Robolectric.buildService(UploadImageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until the customer's stored avatar key is not empty and matches the avatar kept in
        // the CUSTOMER_SETTING preferences.
        await(() -> !field("customers", "id", 11, "customer_avatar").isEmpty()
                && field("customers", "id", 11, "customer_avatar").equals(app.getSharedPreferences("CUSTOMER_SETTING", 0).getString("customer_avatar", "")));
        // the profile opened again fetches the uploaded picture (the crop's 30-pixel square) from the site's link to the key
        ImageView fetched = view(open(null, CustomerProfileActivity.class), R.id.iv_avatar);
        await(() -> { // time passes for the image library's batch of loaded pictures
            frames();
            return fetched.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) fetched.getDrawable()).getBitmap().getWidth() == 30;
        });

        // The profile field still holds the first profile screen, not the one opened above, so
        // removal is done from the first screen.
        click(profile, R.id.iv_avatar);
        frames();
        click(dialog(profile, "UpdateCustomerAvatarDialog"), R.id.ll_remove);
        // The negative button cancels the removal, so the key is still kept under
        // uploads/customers_pic/.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.button2);
        frames();
        assertTrue(field("customers", "id", 11, "customer_avatar").startsWith("uploads/customers_pic/"));
        click(profile, R.id.iv_avatar);
        frames();
        click(dialog(profile, "UpdateCustomerAvatarDialog"), R.id.ll_remove);
        // This time the removal is confirmed, and the stored key becomes empty.
        confirm();
        await(() -> field("customers", "id", 11, "customer_avatar").isEmpty());
    }

    // a photo taken with the camera reaches the crop and is uploaded as the avatar
    @Test
    public void aPhotoFromTheCameraIsCroppedAndUploaded() {
        // The camera feature and the camera and storage permissions are set so the take-photo
        // choice goes ahead.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(CheckAndRequestPermission.getCameraAndStoragePermissions());
        click(profile, R.id.iv_avatar);
        click(dialog(profile, "UpdateCustomerAvatarDialog"), R.id.ll_takePhoto);
        frames();
        Intent toCamera = shadowOf(profile).getNextStartedActivity();
        // The camera screen is started with the intent the profile sent; its own started activity
        // then returns a 40 by 30 bitmap as the data extra.
        AnncaActivity camera = start(AnncaActivity.class, toCamera);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // The camera's result is handed to the profile against the intent that started the camera,
        // which leads to the crop screen.
        shadowOf(profile).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Activity crop = open(profile, CustomerCropImageActivity.class);
        click(crop, R.id.tv_crop_save);
        back(crop);
        Intent upload = shadowOf(app).getNextStartedService();
        // Customer id 11 is the one stored by signIn.
        assertEquals(11, upload.getIntExtra("customer_id", 0));
        assertEquals(9, upload.getIntExtra("UploadImageLocation", 0));
    }

    // a Home property added, another's description edited, a third deleted; an Office one, the
    // customer's first of that type, is listed, opened and deleted alike
    @Test
    public void aPropertyIsAddedEditedAndDeleted() {
        ViewGroup properties = view(profile, R.id.ll_properties);
        // Two properties are listed before any are added.
        await(() -> properties.getChildCount() == 2);
        addProperty(properties, 0, 3, "Garage", "Home: Garage");
        assertEquals("1", field("customer_property_fields", "customer_property_name", "Garage", "property_id"));
        // Office is the second type with a one-field form; its row is the fourth, at index 3.
        addProperty(properties, 1, 1, "Reception", "Office: Reception");
        assertEquals("2", field("customer_property_fields", "customer_property_name", "Reception", "property_id"));
        // Child 3 is the Office row just added; deleting it leaves three rows.
        properties.getChildAt(3).performClick();
        Activity office = open(profile, CustomerEditPropertiesActivity.class);
        await(() -> count(office, R.id.rv_properties_fields) == 1);
        click(office, R.id.tv_delete);
        await(office::isFinishing);
        back(office);
        await(() -> properties.getChildCount() == 3);
        assertNull(field("customer_property_fields", "customer_property_name", "Reception", "id"));

        // Child 1 is the property whose customer_property_id is 2, as the check after the save
        // shows.
        properties.getChildAt(1).performClick();
        Activity edit = open(profile, CustomerEditPropertiesActivity.class);
        await(() -> count(edit, R.id.rv_properties_fields) == 3);
        frames();
        type(row(edit, R.id.rv_properties_fields, 0), R.id.et_text, "Spa pool");
        click(edit, R.id.tv_save);
        await(edit::isFinishing);
        assertEquals("Spa pool", field("customer_property_fields", "customer_property_id", 2, "customer_property_name"));

        // Child 0 is the property with customer_property_id 1, whose record is gone after the
        // delete.
        properties.getChildAt(0).performClick();
        Activity delete = open(profile, CustomerEditPropertiesActivity.class);
        click(delete, R.id.tv_delete);
        await(delete::isFinishing);
        assertNull(field("customer_property_fields", "customer_property_id", 1, "id"));
    }

    // a property's photo that cannot be stored frees the form and says so
    @Test
    public void aPropertyPhotoThatFailsToUploadFreesTheForm() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(CheckAndRequestPermission.getCameraAndStoragePermissions());
        // The first property's fields are replaced by one empty image field, so the edit form
        // shows a single row with an add-image control.
        backend.collection("customer_property_fields").get(0).getAsJsonObject().add("fields", JsonParser.parseString("[{\"property_field_id\":9,"
                + "\"property_field_name\":\"Photo\",\"typeText\":\"image\",\"order\":1,\"value\":\"\",\"customer_property_field_value_id\":0,\"options\":[]}]"));
        ViewGroup properties = view(profile, R.id.ll_properties);
        await(() -> properties.getChildCount() == 2);
        properties.getChildAt(0).performClick();
        Activity edit = open(profile, CustomerEditPropertiesActivity.class);
        await(() -> count(edit, R.id.rv_properties_fields) == 1);
        frames();
        click(row(edit, R.id.rv_properties_fields, 0), R.id.tv_add_image);
        Intent toCamera = shadowOf(edit).getNextStartedActivity();
        AnncaActivity camera = start(AnncaActivity.class, toCamera);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // The site property is kept and pointed at port 1 on localhost until the failure is seen,
        // then set back.
        String site = System.getProperty("jallemex.site");
        System.setProperty("jallemex.site", "localhost:1"); // the storage cannot be reached
        shadowOf(edit).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The progress view is shown as soon as the photo result arrives, before the upload has
        // failed.
        assertEquals(View.VISIBLE, view(edit, R.id.ll_progress).getVisibility());
        // The form is freed only once the upload fails and the progress view is gone.
        await(() -> view(edit, R.id.ll_progress).getVisibility() == View.GONE);
        System.setProperty("jallemex.site", site);
        assertEquals(edit.getString(R.string.msg_server_down), ShadowToast.getTextOfLatestToast());
    }

    // the home address deleted, then set again from its slot where the device is: no known
    // place there, so its state is asked for, and saving without one is refused
    @Test
    public void theHomeSlotIsSetOnTheMapWithTheStateAskedFor() {
        // The device is at -33.95, 151.1, about 0.09 degree from the geocoder's one point, so the
        // lookup finds no address and the state must be asked for.
        locatedAt(-33.95, 151.1);
        click(profile, R.id.tv_saved_addresses);
        SavedAddressesActivity saved = open(profile, SavedAddressesActivity.class);
        await(() -> count(saved, R.id.rv_saved_addresses) == 4); // home, work, another, add
        frames();
        // Row 0 is the home slot with an address; row 1, the work slot, has none and shows the
        // enter-location hint.
        assertEquals("12 Ocean Street, Manly NSW 2095", text(row(saved, R.id.rv_saved_addresses, 0), R.id.tv_hint_address));
        assertEquals(saved.getString(R.string.enter_location), text(row(saved, R.id.rv_saved_addresses, 1), R.id.tv_hint_address));
        click(row(saved, R.id.rv_saved_addresses, 0), R.id.rl_address);
        click(dialog(saved, "CustomerMissingAddressForNewBookingDialog"), R.id.tv_delete);
        // The home address's record is gone from the backend.
        await(() -> field("customer_addresses", "customer_address_id", 1, "id") == null);
        // The list keeps its four rows, with the home slot now empty.
        await(() -> count(saved, R.id.rv_saved_addresses) == 4 && text(row(saved, R.id.rv_saved_addresses, 0), R.id.tv_hint_address).equals(saved.getString(R.string.enter_location)));

        click(row(saved, R.id.rv_saved_addresses, 0), R.id.rl_address);
        SearchAddressOnMapActivity map = open(saved, SearchAddressOnMapActivity.class);
        await(() -> ((ViewGroup) view(map, R.id.mv_search_address)).getChildCount() == 2); // the pin, once the device's location is known
        frames();
        // Confirming a point with no known address brings up the dialog that asks for its details.
        click(map, R.id.rl_confirm_address);
        View missing = dialog(map, "CustomerMissingAddressForNewBookingDialog");
        Spinner states = view(missing, R.id.spr_states);
        await(() -> states.getAdapter() != null && states.getAdapter().getCount() == 8);
        type(missing, R.id.ed_street_name, "Cape Road");
        type(missing, R.id.ed_suburb, "Kurnell");
        // Without a state the save is refused with a required message, and no save request is
        // sent.
        click(missing, R.id.tv_save);
        assertEquals(map.getString(R.string.required), text(missing, R.id.tv_state_error));
        assertNull(backend.lastRequests.get("customer/save-customer-address"));
        // The state at position 1 of the spinner is chosen, after which the save goes through.
        states.setSelection(1);
        click(missing, R.id.tv_save);
        await(map::isFinishing);
        // The address is saved to the home slot at the device's own coordinates, within 0.00001
        // degree.
        assertEquals("home", field("customer_addresses", "street_address", "Cape Road", "marker_label"));
        assertEquals(-33.95, Double.parseDouble(field("customer_addresses", "street_address", "Cape Road", "lat")), 0.00001);
        assertEquals(151.1, Double.parseDouble(field("customer_addresses", "street_address", "Cape Road", "lon")), 0.00001);
        back(map);
        await(() -> text(row(saved, R.id.rv_saved_addresses, 0), R.id.tv_hint_address).equals("Cape Road, Kurnell NSW"));
    }

    // the personal profile's address, found by a search and confirmed on the map
    @Test
    public void anAddressFoundBySearchIsPickedOnTheMap() {
        // The device is 0.0028 and 0.0009 degree from the geocoder's point, inside its 0.01
        // window.
        locatedAt(-33.864, 151.209);
        click(profile, R.id.tv_personal_profile);
        Activity form = open(profile, CustomerPersonalBusinessProfileActivity.class);
        await(() -> text(form, R.id.ed_first_name).equals("Casey"));
        click(form, R.id.tv_pick_by_map);
        SearchAddressOnMapActivity map = open(form, SearchAddressOnMapActivity.class);
        click(map, R.id.cv_address_title_box);
        Activity search = open(map, SearchAddressActivity.class);
        ((EditText) view(search, R.id.ed_Search)).setText("george");
        await(() -> count(search, R.id.list_search) == 1);
        frames();
        assertEquals("12 George Street", text(row(search, R.id.list_search, 0), R.id.primary_address));
        row(search, R.id.list_search, 0).performClick();
        await(search::isFinishing);
        back(search);

        click(map, R.id.rl_confirm_address);
        await(map::isFinishing);
        // Reset just before back, so only lookups caused by returning to the form can set the
        // flag.
        DeviceGeocoder.askedOnMainThread = false;
        back(map);
        await(() -> text(form, R.id.ed_street_name).equals("George Street"));
        // The form's latitude comes from the picked search result, within 0.001 degree of
        // -33.8612.
        assertEquals(-33.8612, Double.parseDouble(text(form, R.id.ed_lat)), 0.001);
        assertFalse(DeviceGeocoder.askedOnMainThread); // the screen is not held up by the lookup
    }
}
