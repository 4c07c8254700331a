/*
 * Checks taking card payments on invoice 601 through each gateway the company can choose, and the
 * checks that stop a payment from being sent. The gateway id is written into the backend's company
 * flags and reloaded with `HelloActivity.saveFlags`. The bookings are saved locally, and then the
 * invoice's "take payment" opens whichever form that gateway uses. Tests fill the card, pick a
 * tip, wait for the surcharge, submit, and then compare the balance shown on the payment-complete
 * screen with the booking and last payment the backend stored. The seeded booking has $20.00
 * already paid and $200.00 due, so `paid_amount` is 20 plus the amount charged.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.InvoicesDetailesActivity;
import au.jallemex.app.activity.PaymentCompleteActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentSquareActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentStripe;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.User;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The field worker takes a card payment on invoice INV-601 (balance $200.00) by each gateway the
 * company may use, with the company's tip and card surcharge; the backend records it and
 * the balance comes back changed. Also the card form's own checks and a card the gateway refuses.
 */
public class PaymentsTest extends AppTest {

    @Before
    public void signIn() {
        // Sign-in is skipped: the stored user is set directly before each test, with the token, id
        // and currency the backend and the forms expect.
        User user = new User(); // the seeded field worker, as sign-in stores it
        user.setAccess_token("tok-worker-7");
        user.setUser_id(7);
        user.setCompany_name("Harbour Plumbing");
        user.setCurrency_symbol("$");
        MainApplication.setLoginUser(user);
    }

    /** Opens the pay form from the invoice's "take payment" with the company's gateway set to this one. */
    private AppCompatActivity payForm(int gateway) throws Exception {
        // Which form opens depends on the gateway, so its class is read from the started intent by
        // name and built with Robolectric, rather than fixed in code.
        Intent open = shadowOf(takePayment(gateway)).getNextStartedActivity();
        return (AppCompatActivity) Robolectric.buildActivity(Class.forName(open.getComponent().getClassName())
                .asSubclass(Activity.class), open).setup().get();
    }

    /** The invoice, its "take payment" clicked with the company's gateway set to this one. */
    private InvoicesDetailesActivity takePayment(int gateway) throws Exception {
        // The first flags entry is changed in place, then the flags are fetched again; the wait
        // holds until the stored user carries the new gateway id.
        backend.collection("flags").get(0).getAsJsonObject().addProperty("gateway_payment_id", gateway);
        HelloActivity.saveFlags();
        await(() -> MainApplication.getLoginUser().getGateway_payment_id() == gateway);
        // The invoice screen reads bookings from the local database, so the backend's first
        // booking page is fetched and saved before it opens.
        Booking.saveBookings(MainApplication.gson.fromJson(RequestWrapper.getBookingsByCount("1"),
                GetAllBookingResponse.class).getResultAllBookingObject().getBookings());
        // The invoice is looked up by its original booking id, 601, passed as "invoiceID".
        InvoicesDetailesActivity invoice = Robolectric.buildActivity(InvoicesDetailesActivity.class,
                new Intent().putExtra("invoiceID", 601)).setup().get();
        invoice.findViewById(R.id.tv_take_payment).performClick();
        return invoice;
    }

    /**
     * Every field is filled and the agreement box ticked, so a test fails only on the values it
     * chooses; the card holder's name is always the same.
     */
    private static void fill(Activity form, String number, String month, String year, String cvn) {
        ((TextView) form.findViewById(R.id.ed_card_number)).setText(number);
        ((TextView) form.findViewById(R.id.ed_card_name)).setText("Morgan Lee");
        ((TextView) form.findViewById(R.id.ed_expiry_month)).setText(month);
        ((TextView) form.findViewById(R.id.ed_expiry_year)).setText(year);
        ((TextView) form.findViewById(R.id.ed_cvn)).setText(cvn);
        ((CheckBox) form.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
    }

    /** Picks the tip choice at this place in the company's tip dialog. */
    private static void addTip(AppCompatActivity form, int choice) {
        // The tip dialog may open after a delay, and its choices are built from the company's tip
        // settings, so both waits are needed before picking one.
        form.findViewById(R.id.tv_add_edit_tip).performClick();
        await(() -> form.getSupportFragmentManager().findFragmentByTag("AddTipsDialog") != null);
        DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("AddTipsDialog");
        RadioGroup choices = dialog.requireView().findViewById(R.id.rg_tips);
        // Choice indexes follow this order: 0 is 10%, 1 is 15%, 2 is $5.00 and 3 is no tip.
        await(() -> choices.getChildCount() == 4); // 10%, 15%, $5.00 and no tip
        choices.getChildAt(choice).performClick();
        dialog.requireView().findViewById(R.id.tv_save_tip).performClick();
        // Waiting for the tip line to fill makes sure the surcharge, worked out afterwards,
        // already includes the tip.
        await(() -> text(form, R.id.tv_tip_amount).length() > 0);
    }

    /** Submits the form and returns the balance the payment-complete screen shows. */
    private static String submit(Activity form) {
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        // Payment is sent asynchronously; the first screen started afterwards must be the
        // payment-complete screen, which is then started to read its balance line.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent done = shadowOf(form).getNextStartedActivity();
        assertEquals(PaymentCompleteActivity.class.getName(), done.getComponent().getClassName());
        return text(start(PaymentCompleteActivity.class, done), R.id.tv_payment_complete_balance);
    }

    private JsonObject booking() {
        // Walks the backend's bookings until one has original id 601; if none does, the index runs
        // past the end and `get` throws, ending the test.
        for (int i = 0; ; i++) {
            JsonObject booking = backend.collection("bookings").get(i).getAsJsonObject();
            if (booking.get("original_booking_id").getAsInt() == 601) {
                return booking;
            }
        }
    }

    private JsonObject lastPayment() {
        // Payments are appended, so the last element is the one just taken; an empty list makes
        // the index −1 and `get` throws.
        JsonArray payments = booking().getAsJsonObject("invoice").getAsJsonArray("payments");
        return payments.get(payments.size() - 1).getAsJsonObject();
    }

    @Test
    public void takesAStripePaymentWithTipAndSurcharge() throws Exception {
        AppCompatActivity form = payForm(5);
        // With no amount typed, the form offers the whole $200.00 due.
        assertEquals("200", text(form, R.id.tv_amount));
        fill(form, "4242 4242 4242 4242", "12", "30", "123");
        addTip(form, 0); // 10% of $200.00
        // The surcharge is 1.5% of the amount plus tip: 1.5% of $220.00 is $3.30, so the total is
        // 200 + 20 + 3.30 = $223.30.
        await(() -> text(form, R.id.tv_surcharge_amount).contains("$3.30"));
        assertEquals("$223.30 ", text(form, R.id.tv_total_including_surcharge));
        assertEquals("Balance due: $0.00", submit(form));
        // `paid_amount` goes from 20 to 220, since the $200.00 charged clears the invoice; the tip
        // and surcharge are stored on the payment instead.
        assertEquals(220.0, booking().get("paid_amount").getAsDouble(), 0.001);
        assertEquals(20.0, lastPayment().get("tip_amount").getAsDouble(), 0.001);
        assertEquals(3.3, lastPayment().get("surcharge_amount").getAsDouble(), 0.001);
        // The token prefix shows the backend saw a Visa ending 4242.
        assertTrue(lastPayment().get("gateway_token").getAsString().startsWith("tok_visa4242_"));
    }

    @Test
    public void aTipTakenOffAgainIsNotCharged() throws Exception {
        AppCompatActivity form = payForm(5);
        fill(form, "4242 4242 4242 4242", "12", "30", "123");
        addTip(form, 0); // 10% of $200.00
        // Choosing "no tip" after 10% must remove the tip rather than keep the earlier one, so the
        // surcharge goes back to 1.5% of $200.00 alone.
        addTip(form, 3); // no tip after all
        await(() -> text(form, R.id.tv_surcharge_amount).contains("$3.00")); // visa 1.5% of $200.00
        assertEquals("Balance due: $0.00", submit(form));
        // The tip field is left out of the request entirely, not sent as zero.
        assertFalse(backend.lastRequests.get("add-payment-by-credit-card-gateway").containsKey("tip_amount"));
        assertEquals(3.0, lastPayment().get("surcharge_amount").getAsDouble(), 0.001);
    }

    // the tip dialog, open when the screen turns, closes, and the turned form takes a tip
    @Test
    public void theTipDialogClosesWhenTheScreenTurns() throws Exception {
        ActivityController<TakePaymentStripe> screen = Robolectric.buildActivity(TakePaymentStripe.class,
                shadowOf(takePayment(5)).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.tv_add_edit_tip).performClick();
        await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("AddTipsDialog") != null);
        // `recreate` destroys and rebuilds the activity as a screen rotation does; the dialog
        // opened before it must be gone afterwards.
        TakePaymentStripe turned = screen.recreate().get();
        await(() -> turned.getSupportFragmentManager().findFragmentByTag("AddTipsDialog") == null);
        // The rebuilt form must still open a new tip dialog and apply a choice.
        addTip(turned, 0);
    }

    @Test
    public void takesAPartWePayPayment() throws Exception {
        // Gateway 6 opens the form these tests call WePay; the amount is cut to $120.00 of the
        // $200.00 due.
        AppCompatActivity form = payForm(6);
        ((TextView) form.findViewById(R.id.tv_amount)).setText("120");
        fill(form, "5555555555554444", "01", "31", "321");
        // 1.5% of $120.00 is $1.80; paying $120.00 leaves 200 − 120 = $80.00 due.
        await(() -> text(form, R.id.tv_surcharge_amount).contains("$1.80"));
        assertEquals("Balance due: $80.00", submit(form));
        assertEquals(1.8, lastPayment().get("surcharge_amount").getAsDouble(), 0.001);
        assertTrue(lastPayment().get("gateway_token").getAsString().startsWith("wp_mastercard4444_"));
    }

    // a customer with no country on record still pays: the card goes without a country code
    @Test
    public void takesAWePayPaymentOfACustomerWithNoCountry() throws Exception {
        // The customer record is changed in the backend before the form opens, so the form loads
        // the booking without a country.
        booking().getAsJsonObject("customer").remove("country");
        AppCompatActivity form = payForm(6);
        fill(form, "5555555555554444", "01", "31", "321");
        // The full $200.00 at 1.5% gives a surcharge of $3.00 and leaves nothing due.
        await(() -> text(form, R.id.tv_surcharge_amount).contains("$3.00"));
        assertEquals("Balance due: $0.00", submit(form));
    }

    @Test
    public void takesAnAuthorizeNetPaymentWithAFixedTip() throws Exception {
        AppCompatActivity form = payForm(8);
        fill(form, "378282246310005", "06", "29", "1234");
        // The fixed $5.00 tip raises the charge to $205.00, and the surcharge for this card is 3%
        // of that.
        addTip(form, 2); // $5.00
        await(() -> text(form, R.id.tv_surcharge_amount).contains("$6.15")); // amex 3% of $205.00
        assertEquals("Balance due: $0.00", submit(form));
        // The request names the descriptor and the company's tip setting as the backend received
        // them, fixed tip included.
        assertEquals("COMMON.ACCEPT.INAPP.PAYMENT", backend.lastRequests.get("add-payment-by-credit-card-gateway").get("gateway_autorize_descriptor"));
        assertEquals("5.0 fixed", backend.lastRequests.get("add-payment-by-credit-card-gateway").get("company_tips_setting"));
        assertTrue(lastPayment().get("gateway_token").getAsString().startsWith("an_amex0005_"));
    }

    @Test
    public void takesAnEWayPayment() throws Exception {
        // Gateway 3 charges $60.00 of $200.00: 1.5% surcharge $0.90, leaving $140.00 due.
        AppCompatActivity form = payForm(3);
        ((TextView) form.findViewById(R.id.tv_amount)).setText("60");
        fill(form, "4242424242424242", "11", "30", "999");
        await(() -> text(form, R.id.tv_surcharge_amount).contains("$0.90"));
        assertEquals("Balance due: $140.00", submit(form));
        // This gateway's payment is stored with an access code instead of a token.
        assertTrue(lastPayment().get("gateway_access_code").getAsString().startsWith("ac_visa4242_"));
    }

    @Test
    public void recordsASquarePointOfSalePayment() throws Exception {
        InvoicesDetailesActivity invoice = takePayment(7);
        // Gateway 7 asks for a payment method in a list dialog instead of opening a card form.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView methods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Square checkout", methods.getAdapter().getItem(0).toString()); // read as its siblings read
        // Item 1 is point of sale; the click is passed to the list with the child view, position
        // and id.
        methods.performItemClick(methods.getChildAt(1), 1, 1); // point of sale
        TakePaymentSquareActivity square = next(invoice, TakePaymentSquareActivity.class);
        ((TextView) square.findViewById(R.id.et_amount)).setText("250"); // more than the $200.00 due
        // The first save, above the amount due, is refused with an error naming $200.00, and the
        // screen stays open.
        square.findViewById(R.id.tv_save).performClick();
        assertTrue(text(square, R.id.tv_error).contains("$200.00"));
        ((TextView) square.findViewById(R.id.et_amount)).setText("120");
        square.findViewById(R.id.tv_save).performClick();
        await(square::isFinishing);
        // The $120.00 is recorded straight away: 20 + 120 = 140.
        assertEquals(140.0, booking().get("paid_amount").getAsDouble(), 0.001);
        // The amount is returned to the caller as a decimal string.
        assertEquals("120.0", shadowOf(square).getResultIntent().getStringExtra("amount"));
        assertEquals(square.getString(R.string.point_of_sale), shadowOf(square).getResultIntent().getStringExtra("paymentType"));
    }

    @Test
    public void theCardFormStopsEmptyNumberShortCvnAndBadExpiry() throws Exception {
        AppCompatActivity form = payForm(5);
        // The number is empty, month 13 is out of range, the year has one digit and the security
        // code has two.
        fill(form, "", "13", "3", "12");
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        // Idling the main looper lets the posted validation show its errors before they are read.
        shadowOf(form.getMainLooper()).idle();
        assertEquals("Please fill in card number", String.valueOf(((TextInputLayout) form.findViewById(R.id.til_card_number)).getError()));
        assertEquals("The security code entered is invalid", text(form, R.id.tv_error_cvn));
        assertEquals("Month and year should be written with 2 digits", text(form, R.id.tv_error_expDate_exMonth_cvn));
        // Validation stops the form before any payment request is made.
        assertFalse(backend.lastRequests.containsKey("add-payment-by-credit-card-gateway"));
    }

    @Test
    public void aCardTheGatewayRefusesIsNotCharged() throws Exception {
        AppCompatActivity form = payForm(6);
        // The number differs from the accepted test card only in its last digit.
        fill(form, "4242424242424241", "12", "30", "123"); // fails the card number check
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The refused card leaves `paid_amount` at the seeded 20, no charge request is made and
        // the submit button is enabled again for another try.
        assertEquals(20.0, booking().get("paid_amount").getAsDouble(), 0.001);
        assertFalse(backend.lastRequests.containsKey("add-payment-by-credit-card-gateway"));
        assertTrue(form.findViewById(R.id.tv_submit_activity_take_payment).isEnabled());
    }

    @Test
    public void aPaymentSubmittedOfflineLeavesTheFormUsable() throws Exception {
        AppCompatActivity form = payForm(6);
        fill(form, "5555555555554444", "01", "31", "321");
        // `isConnected` is a static flag shared across tests, so the `finally` block restores it
        // even if the click throws.
        MainApplication.isConnected = false;
        try {
            form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
            shadowOf(form.getMainLooper()).idle();
        } finally {
            MainApplication.isConnected = true;
        }
        // Submitting offline leaves the submit button enabled, and pressing back still finishes
        // the form.
        assertTrue(form.findViewById(R.id.tv_submit_activity_take_payment).isEnabled());
        form.onBackPressed();
        assertTrue(form.isFinishing());
    }
}
