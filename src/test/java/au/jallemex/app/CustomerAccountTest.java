/*
 * Robolectric tests of the customer side of the app. Each test starts a screen with the inherited
 * start helper, drives it with clicks and typed text, follows the screens it opens with next, and
 * waits with await for anything the app loads in the background. Checks read the screens and also
 * what the inherited test backend recorded: lastRequests holds the fields of the last call to each
 * endpoint, and collection holds the records the backend stores. The shared preferences are the
 * state these steps share: entryScreen marks the onboarding as seen, and signIn stores a signed-in
 * customer that the later screens read. The branch tests show SelectBranchDialog over a screen and
 * gather each branch it reports in a list, so a test can tell whether a selection ever arrived.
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
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.api.respone.CompaniesResult;
import au.jallemex.customer.activity.AllCategoriesActivity;
import au.jallemex.customer.activity.AllServicesActivity;
import au.jallemex.customer.activity.CreateAccountActivity;
import au.jallemex.customer.activity.CustomerHelpActivity;
import au.jallemex.customer.activity.CustomerLoginNewActivity;
import au.jallemex.customer.activity.FAQDetailsActivity;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.customer.activity.LoginWithBookingNumber;
import au.jallemex.customer.activity.MenuItemsAsBookingActivity;
import au.jallemex.customer.activity.TermsAndConditionsActivity;
import au.jallemex.customer.dialog.SelectBranchDialog;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Customer account: entry screen, sign-up, booking-number log-in, branches, help and terms. */
public class CustomerAccountTest extends AppTest {

    /**
     * Starts the entry screen with its onboarding already marked as seen, so the test begins past
     * the onboarding.
     */
    private static CustomerLoginNewActivity entryScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // The flag is written with commit, which writes at once, so it is stored before the screen
        // is started and reads it.
        context.getSharedPreferences("customer_app_on_boarding", Context.MODE_PRIVATE).edit()
                .putBoolean("show_customer_app_on_boarding", false).commit();
        return start(CustomerLoginNewActivity.class, null);
    }

    /**
     * Stores a signed-in customer in the shared preferences, with a token built from the id. For
     * example, signIn(11) stores "tok-customer-11", the value the switch tests compare access_code
     * against.
     */
    private static void signIn(int customerId) {
        Context context = RuntimeEnvironment.getApplication();
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(context, "tok-customer-" + customerId, customerId, "", "", 1, false);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(context, true, false);
    }

    /**
     * Returns the error that the TextInputLayout shows, as text, or null when it shows none. A
     * null result is how the tests tell that a field passed its check.
     */
    private static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * setText runs the field's text watchers as typing would; this is how the booking-number
     * button becomes enabled in the refused log-in test.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The row of a laid-out list whose view with the id shows the text. */
    private static View row(RecyclerView list, int id, String text) {
        // A RecyclerView creates its row views only when it is laid out, and the test has no real
        // window. Measuring with spec 0 (unspecified) and then laying out into 1000 by 4000 pixels
        // attaches every row that fits in that height. A row lower down stays unattached and
        // cannot be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Only the attached children are searched, and the text must match exactly. When nothing
        // matches, an AssertionError names the text, so a missing row fails the test at this
        // point.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(id)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the first position whose item text starts with the given text. For example, "B-1001"
     * matches an item such as "B-1001 …". When no item matches, it throws, so a call whose result
     * is ignored still checks that the item exists.
     */
    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(text)) {
                return i;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void choosingALanguageKeepsItAndRestartsTheScreen() {
        CustomerLoginNewActivity entry = entryScreen();
        Spinner languages = entry.findViewById(R.id.sp_lang);
        assertEquals("English", languages.getSelectedItem());

        // Position 1 in the spinner is French. The selection listener runs on the main looper, so
        // the looper is idled before the stored language is read.
        languages.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("fr", LocaleManager.getLanguagePref(entry));
        // Choosing the language restarts the screen, and the French instance is the activity the
        // old one started.
        CustomerLoginNewActivity french = next(entry, CustomerLoginNewActivity.class);
        assertEquals("Français", ((Spinner) french.findViewById(R.id.sp_lang)).getSelectedItem());
        assertEquals("Parcourir les services", text(french, R.id.tv_browse));

        // the sign-in screen is in French too, its check of a blank password included
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        french.findViewById(R.id.tv_login).performClick();
        LoginActivity login = next(french, LoginActivity.class);
        assertEquals("Mot de passe oublié ?", text(login, R.id.tv_forget_password));
        type(login, R.id.ed_email, "casey@jallemex.example");
        // The password is a single space. It must count as blank for the French required error to
        // appear, so blank is judged after trimming.
        type(login, R.id.ed_password, " ");
        login.findViewById(R.id.btn_login).performClick();
        // The error appears after the click has been handled, so the test waits for it rather than
        // reading it at once.
        await(() -> "Mot de passe requis".equals(error(login, R.id.tin_password)));
    }

    @Test
    public void aGuestBrowsesCategoriesAndTheirServices() {
        CustomerLoginNewActivity entry = entryScreen();
        entry.findViewById(R.id.tv_browse).performClick();
        ShadowLooper.idleMainLooper();
        AllCategoriesActivity categories = next(entry, AllCategoriesActivity.class);
        ListView list = categories.findViewById(R.id.lv_categories);
        // The categories arrive from the backend, so the test waits until the list has rows before
        // looking for one.
        await(() -> list.getCount() > 0);

        // The click is made with no view and id 0. This works because the listener only needs the
        // position of the row.
        list.performItemClick(null, position(list, "Hot water"), 0);
        AllServicesActivity services = next(categories, AllServicesActivity.class);
        RecyclerView rows = services.findViewById(R.id.rv_services);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        row(rows, R.id.tv_service_name, "Hot water system repair");
        // The services request must carry the id of the category that was tapped, not just any
        // category.
        assertEquals("2", backend.lastRequests.get("customer/get-services-by-category-id").get("category_id"));
    }

    // the form's checks
    @Test
    public void signUpNeedsEveryFieldAValidEmailAndALongEnoughPassword() {
        // The first name is left empty on purpose, so that the required check has a field to
        // catch.
        CreateAccountActivity signUp = start(CreateAccountActivity.class, null);
        type(signUp, R.id.customer_activity_create_account_etLastName, "Customer");
        type(signUp, R.id.customer_activity_create_account_etMobile, "0400000099");
        type(signUp, R.id.customer_activity_create_account_etEmail, "not-an-email");
        type(signUp, R.id.customer_activity_create_account_etPassword, "1234");
        signUp.findViewById(R.id.customer_activity_create_account_btnSignUp).performClick();
        ShadowLooper.idleMainLooper();

        // Each field that fails shows its own error. The last name, which is filled, shows none,
        // and the password "1234" fails the five-character minimum by one character.
        assertEquals(signUp.getString(R.string.required), error(signUp, R.id.customer_activity_create_account_tilFirstName));
        assertNull(error(signUp, R.id.customer_activity_create_account_tilLastName));
        assertEquals(signUp.getString(R.string.customerContactFragment_email_valid_error), error(signUp, R.id.customer_activity_create_account_tilEmail));
        assertEquals(signUp.getString(R.string.at_least_5_characters), error(signUp, R.id.customer_activity_create_account_tilPassword));
        // Because some checks failed, no sign-up request was sent.
        assertFalse(backend.lastRequests.containsKey("sign-up-customer"));
    }

    @Test
    public void signUpCreatesTheAccountAndReturnsToLogIn() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.btn_signUp).performClick();
        CreateAccountActivity signUp = next(login, CreateAccountActivity.class);
        type(signUp, R.id.customer_activity_create_account_etFirstName, "Robin");
        type(signUp, R.id.customer_activity_create_account_etLastName, "Newcustomer");
        type(signUp, R.id.customer_activity_create_account_etMobile, "0400000099");
        type(signUp, R.id.customer_activity_create_account_etEmail, "robin@jallemex.example");
        type(signUp, R.id.customer_activity_create_account_etPassword, "secret1");
        signUp.findViewById(R.id.customer_activity_create_account_btnSignUp).performClick();

        // The account is created in the background, so the test waits until the next screen has
        // been started.
        await(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent back = shadowOf(signUp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("robin@jallemex.example", back.getStringExtra("createdEmail"));
        // The backend appends each new user, so the last record in users is the account just
        // created.
        JsonElement created = backend.collection("users").get(backend.collection("users").size() - 1);
        assertEquals("robin@jallemex.example", created.getAsJsonObject().get("email").getAsString());
        assertEquals("Robin", created.getAsJsonObject().get("first_name").getAsString());
    }

    @Test
    public void aBookingNumberAndEmailOpenTheCustomersBookings() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.btn_login_with_booking_number).performClick();
        LoginWithBookingNumber byBooking = next(login, LoginWithBookingNumber.class);
        // The email has spaces around it and still matches the booking, so the input is trimmed
        // before it is sent.
        type(byBooking, R.id.ed_phone_num, " customer@jallemex.example ");
        type(byBooking, R.id.ed_booking_num, "B-1001");
        byBooking.findViewById(R.id.btn_login).performClick();

        await(() -> shadowOf(byBooking).peekNextStartedActivity() != null);
        MenuItemsAsBookingActivity home = next(byBooking, MenuItemsAsBookingActivity.class);
        assertEquals("Casey Customer", ((TextView) home.findViewById(R.id.tv_customer_name)).getText().toString());
        ListView bookings = home.findViewById(R.id.lv_bookings);
        // The return value is ignored; position throws when no row starts with B-1001, so this
        // call is the check that the row exists.
        position(bookings, "B-1001");
        // The customer's token is written after the home screen opens, so the test waits for it
        // rather than reading it at once.
        await(() -> "tok-customer-11".equals(byBooking.getSharedPreferences("CUSTOMER_SETTING", 0).getString("access_code", "")));
    }

    // blank fields and details that match no booking
    @Test
    public void logInWithABookingNumberThatIsNotTheCustomersIsRefused() {
        LoginWithBookingNumber byBooking = start(LoginWithBookingNumber.class, new Intent().putExtra("from_login", true));
        View button = byBooking.findViewById(R.id.btn_login);
        // While both fields are empty the button stays disabled; typing into both enables it.
        assertFalse(button.isEnabled());
        type(byBooking, R.id.ed_phone_num, "customer@jallemex.example");
        type(byBooking, R.id.ed_booking_num, "B-9999");
        assertTrue(button.isEnabled());
        button.performClick();

        await(() -> error(byBooking, R.id.tin_booking_number) != null);
        assertEquals(byBooking.getString(R.string.log_in_details_dont_match), error(byBooking, R.id.tin_booking_number));
        // When the details match no booking, no screen is opened.
        assertNull(shadowOf(byBooking).getNextStartedActivity());
    }

    /**
     * Shows the branch dialog and returns a list that onSelect fills whenever a branch is chosen.
     * Nothing records a failure. The looper is idled so that the fragment transaction completes
     * and the dialog exists before branchList looks it up.
     */
    private static List<CompaniesResult> showBranches(AppCompatActivity host) {
        List<CompaniesResult> chosen = new ArrayList<>();
        SelectBranchDialog.newInstance(host, new SelectBranchDialog.OnSelectCallBack() {
            @Override
            public void onSelect(CompaniesResult companiesResult) {
                chosen.add(companiesResult);
            }

            @Override
            public void onFailed() {
            }
        }).show(host.getSupportFragmentManager(), "SelectBranchDialog");
        ShadowLooper.idleMainLooper();
        return chosen;
    }

    /**
     * Finds the shown dialog by its tag and waits until its list has been filled from the backend.
     */
    private static RecyclerView branchList(AppCompatActivity host) {
        SelectBranchDialog dialog = (SelectBranchDialog) host.getSupportFragmentManager().findFragmentByTag("SelectBranchDialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.rv_branch);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void aGuestPicksABranch() {
        CustomerLoginNewActivity entry = entryScreen();
        List<CompaniesResult> chosen = showBranches(entry);
        RecyclerView list = branchList(entry);
        assertEquals("4517", backend.lastRequests.get("customer/companies-list-by-parent").get("parent_id"));

        row(list, R.id.tv_branch_name, "Harbour Plumbing Bondi").performClick();
        ShadowLooper.idleMainLooper();
        // The callback received the tapped branch, and the dialog was removed once the choice was
        // made.
        assertEquals(2, chosen.get(0).getCompany_id());
        assertNull(entry.getSupportFragmentManager().findFragmentByTag("SelectBranchDialog"));
    }

    @Test
    public void aBranchOfAnotherAccountSwitchesTheSession() {
        // Customer 11 is signed in. Tapping this branch asks for a switch of account first instead
        // of selecting the branch at once, so nothing is chosen yet.
        signIn(11);
        CustomerLoginNewActivity entry = entryScreen();
        List<CompaniesResult> chosen = showBranches(entry);
        row(branchList(entry), R.id.tv_branch_name, "Harbour Plumbing Bondi").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(chosen.isEmpty());

        DialogFragment confirm = (DialogFragment) entry.getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog");
        TextView message = confirm.getDialog().findViewById(R.id.tv_message);
        assertTrue(message.getText().toString().contains("Harbour Plumbing Bondi"));
        confirm.getDialog().findViewById(R.id.tv_submit).performClick();

        // The selection arrives only after the switch has been confirmed and completed. The
        // session then holds customer 12's token and id.
        await(() -> !chosen.isEmpty());
        assertEquals("tok-customer-12", entry.getSharedPreferences("CUSTOMER_SETTING", 0).getString("access_code", ""));
        assertEquals(12, entry.getSharedPreferences("CUSTOMER_SETTING", 0).getInt("customer_id", 0));
    }

    // the branch is of an account that is not this customer's: the switch is refused and selects nothing
    @Test
    public void aRefusedSwitchSelectsNoBranch() {
        // With customer 14, the backend refuses the switch. The question closes, no branch is
        // chosen, and the old token stays in place.
        signIn(14);
        CustomerLoginNewActivity entry = entryScreen();
        List<CompaniesResult> chosen = showBranches(entry);
        row(branchList(entry), R.id.tv_branch_name, "Harbour Plumbing Bondi").performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) entry.getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog")).getDialog().findViewById(R.id.tv_submit).performClick();
        await(() -> entry.getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog") == null);
        assertTrue(chosen.isEmpty());
        assertEquals("tok-customer-14", entry.getSharedPreferences("CUSTOMER_SETTING", 0).getString("access_code", ""));
    }

    // the switch question, open when the screen turns, closes and the screen goes on
    @Test
    public void theSwitchQuestionClosesWhenTheScreenTurns() {
        signIn(11);
        // Called only to mark the onboarding as seen; the instance it returns is not used.
        entryScreen(); // past the onboarding
        // The screen is built through its own controller so that the test can recreate it, as a
        // turn of the device does.
        ActivityController<CustomerLoginNewActivity> screen = Robolectric.buildActivity(CustomerLoginNewActivity.class).setup();
        showBranches(screen.get());
        row(branchList(screen.get()), R.id.tv_branch_name, "Harbour Plumbing Bondi").performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog"));
        // Recreation builds a new activity instance. The test waits until that instance no longer
        // holds the switch question.
        CustomerLoginNewActivity turned = screen.recreate().get();
        await(() -> turned.getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog") == null);
    }

    @Test
    public void helpShowsTheFaqAndSendsAComplaintAndAnEmail() {
        signIn(11);
        CustomerHelpActivity help = start(CustomerHelpActivity.class, new Intent().putExtra("customer_id", 11));
        RecyclerView faqs = help.findViewById(R.id.rv_faq_questions);
        Spinner types = help.findViewById(R.id.sp_complaint_type);
        // The FAQ list and the complaint types are loaded separately, so the test waits for both.
        await(() -> faqs.getAdapter() != null && types.getCount() > 0);
        row(faqs, R.id.tv_faq_question, "How do I change my booking?").performClick();
        FAQDetailsActivity details = next(help, FAQDetailsActivity.class);
        assertEquals("Open the booking and choose a new date and time.", ((TextView) details.findViewById(R.id.tv_faq_answer)).getText().toString());

        // The number of complaints is noted before sending, so the new complaint is the record at
        // that index.
        int complaints = backend.collection("complaints").size();
        types.setSelection(position(types, "Quality of work"));
        type(help, R.id.et_complaint, "The plumber came two hours late");
        help.findViewById(R.id.btn_send_complaint).performClick();
        await(() -> backend.collection("complaints").size() == complaints + 1);
        JsonObject complaint = backend.collection("complaints").get(complaints).getAsJsonObject();
        // The id sent is that of the type chosen in the spinner, and the customer id is the one
        // given in the intent.
        assertEquals("2", complaint.get("complaint_type_id").getAsString());
        assertEquals("11", complaint.get("customer_id").getAsString());

        help.findViewById(R.id.btn_send_email).performClick();
        // An empty message is caught by a check made during the click, so the error can be read
        // without waiting.
        assertEquals(help.getString(R.string.required), ((EditText) help.findViewById(R.id.et_email_message)).getError().toString());
        type(help, R.id.et_email_message, "Do you also fix gutters?");
        help.findViewById(R.id.btn_send_email).performClick();
        await(() -> backend.lastRequests.containsKey("send-email-to-company-enquiries-email"));
        // After the email is sent, the message field is cleared.
        await(() -> ((EditText) help.findViewById(R.id.et_email_message)).getText().length() == 0);
        assertEquals("Do you also fix gutters?", backend.lastRequests.get("send-email-to-company-enquiries-email").get("message"));
    }

    @Test
    public void theTermsOpenFromHelp() {
        CustomerHelpActivity help = start(CustomerHelpActivity.class, null);
        help.findViewById(R.id.tv_terms).performClick();
        TermsAndConditionsActivity terms = next(help, TermsAndConditionsActivity.class);
        WebView page = terms.findViewById(R.id.wv_term_and_conditions);
        // The terms are loaded into the WebView as data, and the shadow records the last such
        // load. The test waits until there is one.
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("24 hours before the visit"));
    }
}
