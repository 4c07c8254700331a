/*
 * Drives the profile screen under Robolectric against the test backend inherited from AppTest.
 * Before each test, openProfile signs in a seeded field worker, opens ProfileActivity and waits
 * until the business name shows. Each test then edits one section. Small edits go through an alert
 * dialog that opens when a card is tapped. Larger ones go through an editor activity that
 * openEditor starts from the intent the profile asked for, and save hands the editor's result back
 * to the profile through the shadow. Checks read both the screen and the backend's first
 * "profiles" record, the latter through saved.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.activity.profile.AddEditSocialNetworksActivity;
import au.jallemex.app.activity.profile.ProfileActivity;
import au.jallemex.app.activity.profile.UpdateAccountActivity;
import au.jallemex.app.activity.profile.UpdateBankActivity;
import au.jallemex.app.activity.profile.UpdateContactActivity;
import au.jallemex.app.activity.profile.UpdateCustomFieldActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.app.singleton.ProfileSignelton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The field worker's profile: view it, edit bio and travel radius, business, contact and bank details. */
public class ProfileTest extends AppTest {
    /**
     * The screen under test; openProfile sets it before each test and editsTheCustomFields
     * replaces it when it restarts the screen.
     */
    private ProfileActivity profile;

    /**
     * Runs before every test. The user is stored and the held profile response is cleared before
     * ProfileActivity starts, so the screen is built from this user and a fresh load.
     */
    @Before
    public void openProfile() {
        User user = new User(); // the seeded field worker, as sign-in stores it
        user.setEmail("worker@jallemex.example");
        user.setAccess_token("tok-worker-7");
        user.setUser_id(7);
        user.setUser_role("fieldworker");
        user.setVatName("GST");
        user.setAbn_abbreviation("ABN");
        user.setAcn_abbreviation("ACN");
        user.setDistance_unit("km");
        MainApplication.setLoginUser(user);
        // Drops any profile response left in ProfileSignelton by an earlier test, so the screen
        // has to load the profile again.
        ProfileSignelton.INSTANCE.setProfileResponse(null);
        profile = start(ProfileActivity.class, null);
        // The business name only appears once the profile has loaded, so waiting for it means
        // every test starts from a filled screen.
        await(() -> "Sam Fieldworker Plumbing".equals(text(profile, R.id.tv_business_name)));
    }

    @Test
    public void showsTheProfile() {
        // Each value comes from the seeded backend profile. The radius shows with two decimals and
        // the unit, and completeness shows as a percentage.
        assertEquals("Profile", profile.getSupportActionBar().getTitle().toString()); // on the bar
        assertEquals("51 824 753 556", text(profile, R.id.tv_ABN));
        assertTrue(text(profile, R.id.tv_address).contains("12 George Street\nSydney NSW 2000"));
        assertEquals("Sam Fieldworker", text(profile, R.id.tv_bank_name));
        assertEquals("Licensed plumber, ten years on the tools.", text(profile, R.id.tv_bio));
        assertEquals("30.00 km", text(profile, R.id.tv_travel_radius));
        assertEquals("Profile 80% complete", text(profile, R.id.tv_profile_completeness));
    }

    @Test
    public void editsTheBio() {
        // The bio card opens an alert dialog rather than an editor activity; ShadowAlertDialog
        // hands back the latest one.
        AlertDialog dialog = openDialog(R.id.cv_bio);
        ((EditText) dialog.findViewById(R.id.ed_bio)).setText("Gas fitter too.");
        dialog.findViewById(R.id.tv_save).performClick();
        // The label only changes after the save has gone through, so it is waited for before the
        // backend record is read.
        await(() -> "Gas fitter too.".equals(text(profile, R.id.tv_bio)));
        assertEquals("Gas fitter too.", saved("contractorInfo", "additional_info"));
    }

    @Test
    public void editsTheTravelRadius() {
        AlertDialog dialog = openDialog(R.id.cv_travel_radius);
        ((EditText) dialog.findViewById(R.id.ed_travel_radius)).setText("25");
        dialog.findViewById(R.id.tv_save).performClick();
        await(() -> "25.00 km".equals(text(profile, R.id.tv_travel_radius)));
        // The backend keeps the radius as typed, "25", while the screen shows it formatted as
        // "25.00 km".
        assertEquals("25", saved("contractorInfo", "travel_radius"));
    }

    @Test
    public void editsTheBusinessNeedingItsName() {
        // The first save, with an empty name, must be refused with a field error and no request.
        // Only the second, filled save closes the editor and sends edit-business-info.
        UpdateAccountActivity editor = openEditor(R.id.cv_account, UpdateAccountActivity.class);
        save(editor, R.id.ed_business_name, "", "edit-business-info");
        save(editor, R.id.ed_business_name, "Harbour Gas Fitting", "edit-business-info");
        // No wait is needed here, because save has already delivered the editor's result to the
        // profile.
        assertEquals("Harbour Gas Fitting", text(profile, R.id.tv_business_name));
        assertEquals("Harbour Gas Fitting", saved("contractorInfo", "businessName"));
    }

    @Test
    public void editsTheContactNeedingAnEmail() {
        UpdateContactActivity editor = openEditor(R.id.cv_contacts, UpdateContactActivity.class);
        ((EditText) editor.findViewById(R.id.ed_street_address)).setText("Pitt Street");
        save(editor, R.id.ed_email, "", "change-contractor-account");
        save(editor, R.id.ed_email, "sam@harbour.example", "change-contractor-account");
        // The street number "12" stays while the street name changes to "Pitt Street".
        assertTrue(text(profile, R.id.tv_address).contains("12 Pitt Street"));
        assertEquals("sam@harbour.example", text(profile, R.id.tv_email));
        assertEquals("Pitt Street", saved("userProfileObject", "street_address"));
    }

    @Test
    public void editsTheBankNeedingItsBsb() {
        UpdateBankActivity editor = openEditor(R.id.cv_bank, UpdateBankActivity.class);
        ((EditText) editor.findViewById(R.id.ed_account_name)).setText("Harbour Gas Fitting");
        save(editor, R.id.ed_bsb, "", "edit-bank-info");
        save(editor, R.id.ed_bsb, "062-111", "edit-bank-info");
        assertEquals("Harbour Gas Fitting", text(profile, R.id.tv_bank_name));
        assertEquals("062-111", text(profile, R.id.tv_BSB));
        assertEquals("062-111", saved("contractorInfo", "bsb"));
    }

    @Test
    public void addsAndDeletesSocialNetworks() {
        AddEditSocialNetworksActivity editor = openEditor(R.id.cv_social_networks, AddEditSocialNetworksActivity.class);
        ((EditText) editor.findViewById(R.id.ed_url)).setText("https://www.instagram.com/samfieldworker");
        save(editor, R.id.ed_name, "", "add-edit-social-networks");
        save(editor, R.id.ed_name, "Instagram", "add-edit-social-networks");
        RecyclerView shown = profile.findViewById(R.id.rv_social_networks);
        // One network is already seeded, so a second row appears once Instagram is added.
        await(() -> shown.getChildCount() == 2);

        // A second editor lists both networks. Choosing the first row and deleting it finishes the
        // editor, and its result is handed back by hand, as save does.
        AddEditSocialNetworksActivity again = openEditor(R.id.cv_social_networks, AddEditSocialNetworksActivity.class);
        RecyclerView rows = again.findViewById(R.id.rv_social_networks);
        await(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick(); // LinkedIn
        again.findViewById(R.id.tv_delete).performClick();
        await(again::isFinishing);
        // This takes the second editor's request; the first one was already taken inside save.
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(request, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        await(() -> shown.getChildCount() == 1);
        // After the delete, Instagram is the only backend entry, at index 0.
        assertEquals("Instagram", backend.collection("profiles").get(0).getAsJsonObject().getAsJsonArray("social_networks").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void editsTheCustomFields() {
        // Empties the backend's company_custom_fields, then clears the held response before
        // restarting the screen so the restart loads the changed record.
        backend.collection("profiles").get(0).getAsJsonObject().add("company_custom_fields", new JsonArray()); // none filled in yet
        ProfileSignelton.INSTANCE.setProfileResponse(null);
        profile = start(ProfileActivity.class, null);
        await(() -> profile.findViewById(R.id.cv_custom_field).hasOnClickListeners()); // the profile's load sets it
        // With no fields filled in, the no-custom-field text is visible.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.textNoCustomField).getVisibility());
        UpdateCustomFieldActivity editor = openEditor(R.id.cv_custom_field, UpdateCustomFieldActivity.class);
        ViewGroup fields = editor.findViewById(R.id.ll_fields);
        await(() -> fields.getChildCount() == 2); // the company's fields for field workers
        assertEquals("Plumber", ((EditText) fields.getChildAt(0)).getText().toString());
        ((EditText) fields.getChildAt(1)).setText("WC-1234");
        MainApplication.isConnected = false; // offline: nothing is sent
        editor.findViewById(R.id.tv_save).performClick();
        // With no connection, the save sends nothing and the editor stays open for the second
        // press.
        assertFalse(backend.lastRequests.containsKey("customer/save-customer-custom-fields"));
        MainApplication.isConnected = true;
        editor.findViewById(R.id.tv_save).performClick();
        await(editor::isFinishing);
        // The editor reports result code 1, and the same code is handed to the profile below.
        assertEquals(1, shadowOf(editor).getResultCode());
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(request, 1, shadowOf(editor).getResultIntent());
        RecyclerView shown = profile.findViewById(R.id.rv_fieldworker_custom_field);
        // The profile's list shows both fields, the second carrying the value just typed.
        await(() -> shown.getChildCount() == 2);
        assertEquals("WC-1234", text(shown.getChildAt(1), R.id.tv_value));
        // The backend keeps the value in the second custom_fields entry, as the first item of its
        // values.
        assertEquals("WC-1234", backend.collection("profiles").get(0).getAsJsonObject().getAsJsonArray("custom_fields")
                .get(1).getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject().get("value").getAsString());

        assertEquals(View.GONE, profile.findViewById(R.id.textNoCustomField).getVisibility()); // the card opens the editor
        UpdateCustomFieldActivity again = openEditor(R.id.cv_custom_field, UpdateCustomFieldActivity.class);
        ViewGroup filled = again.findViewById(R.id.ll_fields);
        await(() -> filled.getChildCount() == 2);
        ProfileSignelton.INSTANCE.setProfileResponse(RequestWrapper.getProfileData()); // a refresh came in meanwhile
        ((EditText) filled.getChildAt(1)).setText("WC-5678");
        again.findViewById(R.id.tv_save).performClick();
        await(again::isFinishing);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, 1, shadowOf(again).getResultIntent());
        // Both conditions are waited on together: there are still two rows, and the second shows
        // the newly saved value even though a response was set while editing.
        await(() -> shown.getChildCount() == 2 && "WC-5678".equals(text(shown.getChildAt(1), R.id.tv_value)));
    }

    /**
     * Taps a card and returns the latest alert dialog; this is null if no dialog has been shown.
     */
    private AlertDialog openDialog(int card) {
        profile.findViewById(card).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Taps a card, checks that the profile asked to start the expected editor, and starts that
     * editor with the same intent so its extras arrive. Peeking leaves the request queued, so save
     * can take it later to deliver the result.
     */
    private <T extends Activity> T openEditor(int card, Class<T> type) {
        profile.findViewById(card).performClick();
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Saves the editor with the field set to value. An empty field is refused on the screen and nothing is
     * sent; otherwise the editor closes and its result goes back to the profile, as the app hands it on.
     */
    private void save(Activity editor, int field, String value, String endpoint) {
        EditText editText = editor.findViewById(field);
        editText.setText(value);
        editor.findViewById(R.id.tv_save).performClick();
        // An empty value must leave an error on the field and send no request to the endpoint. The
        // early return keeps the editor open for the next call.
        if (value.isEmpty()) {
            assertNotNull(editText.getError());
            assertFalse(backend.lastRequests.containsKey(endpoint));
            return;
        }
        // Takes the request that openEditor only peeked at and delivers the editor's own result
        // code and data to the profile.
        await(editor::isFinishing);
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Reads one field of a nested object in the backend's first profile record as a string. In
     * these tests the part is contractorInfo or userProfileObject.
     */
    private String saved(String part, String field) {
        JsonObject item = backend.collection("profiles").get(0).getAsJsonObject();
        return item.getAsJsonObject(part).get(field).getAsString();
    }
}
