/*
 * Drives the app's booking, contact card, invoice, refund, payment and service screens against the
 * backend seeded for each test, and checks both what the screens show and what the backend's
 * collections recorded. Before each test, signIn installs a field worker with billing,
 * customer-number and share flags on, then syncs. Tests change flags on that User object to reach
 * other branches. The helpers build screens with the intent extras those screens read, wait for
 * dialog fragments by tag, search view trees for text, and find backend records by a field's
 * string value. A child screen's result reaches its parent only through receiveResult, called with
 * the child's own intent and result intent.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.AddPaymentActivity;
import au.jallemex.app.activity.AddRefundActivity;
import au.jallemex.app.activity.AllPaymentsActivity;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.BreakDownPaymentsActivity;
import au.jallemex.app.activity.CustomersSignature;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.InvoicesDetailesActivity;
import au.jallemex.app.activity.RefundActivity;
import au.jallemex.app.activity.SendEmailActivity;
import au.jallemex.app.activity.bookingDetails.AddServiceActivity;
import au.jallemex.app.activity.bookingDetails.ContactBookingDetailsActivity;
import au.jallemex.app.activity.bookingDetails.EditContactBookingDetailsActivity;
import au.jallemex.app.activity.bookingDetails.EditServiceActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The field worker's work on a booking's customer and billing, on the seeded
 * bookings B-481 (invoiced, $50 paid), B-482 (no invoice yet) and B-483 (a job request).
 */
public class BookingBillingTest extends AppTest {
    /**
     * Kept as a field so a test can change its flags after sign-in, as
     * showsTheInvoiceAndTheFieldWorkersShare and asksForEditAccessOnALockedBooking do.
     */
    private User user;

    @Before
    public void signIn() {
        user = new User(); // the seeded field worker, as sign-in stores it
        user.setAccess_token("tok-worker-7");
        user.setUser_id(7);
        user.setUser_role("fieldworker");
        user.setCurrency_symbol("$");
        user.setShow_billing_info_for_fieldworker(true);
        user.setShow_customer_number(true);
        user.setShow_fieldworker_share(true);
        MainApplication.setLoginUser(user);
        // Runs after setLoginUser, so the sync happens for this user.
        // editsARefundUpToWhatTheOtherRefundsLeave calls it again after changing backend data, so
        // the app sees the new refunds before the screen opens.
        Utils.getSyncData();
    }

    /**
     * Booking and customer are passed separately, so a card can pair job request 483 with customer
     * 481. The contact id is always -1 here.
     */
    private static ContactBookingDetailsActivity card(int booking, int customer) {
        return start(ContactBookingDetailsActivity.class, new Intent().putExtra("booking_id", booking)
                .putExtra("customer_id", customer).putExtra("customer_contact_id", -1));
    }

    private static BookingDetailesActivityNew details(int booking) {
        return start(BookingDetailesActivityNew.class, new Intent().putExtra("bookingID", booking));
    }

    private static InvoicesDetailesActivity invoice(int id) {
        return start(InvoicesDetailesActivity.class, new Intent().putExtra("invoiceID", id));
    }

    /**
     * The dialog fragment is committed asynchronously, so this waits, idling the looper, until the
     * tag resolves. requireView then gives its content view.
     */
    private static View fragment(AppCompatActivity activity, String tag) {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * The text is set directly, with no key events, so only listeners that react to setText see
     * the change.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Whether a text view on the activity's window (a snackbar's too) shows this text. */
    private static boolean shows(Activity activity, int string) {
        return shows(activity.getWindow().getDecorView(), activity.getString(string));
    }

    /**
     * Depth-first search for a whole-text match. The !found test in the loop stops at the first
     * match. A snackbar's text is found this way because it sits in the decor view.
     */
    private static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The message of the last dialog, when it is one of the app's message dialogs. */
    private static String lastDialog() {
        // Yields null when no dialog has been shown, or when the latest dialog has no subTitle
        // view. Tests compare with the expected string on the left of equals, so a null never
        // throws.
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.subTitle);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Linear scan that compares values as strings, so numeric ids are passed as "481". It returns
     * the first match or null. A record that lacks the field makes get return null and the scan
     * throw.
     */
    private JsonObject record(String collection, String field, String value) {
        for (JsonElement e : backend.collection(collection)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list of the latest (AppCompat) dialog, such as a row's edit and delete actions. */
    private static ListView actions() {
        // Casts the latest dialog to the AppCompat type. It throws ClassCastException if the
        // latest one is a platform AlertDialog.
        return ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private JsonObject booking(int id) {
        // Bookings are matched on original_booking_id, not on id.
        return record("bookings", "original_booking_id", "" + id);
    }

    @Test
    public void editsTheCustomerFromTheContactCard() {
        ContactBookingDetailsActivity card = card(481, 481);
        assertEquals("Jordan Rivers", text(card.getWindow().getDecorView(), R.id.tv_customer_name));
        card.findViewById(R.id.tv_edit).performClick();
        EditContactBookingDetailsActivity editor = next(card, EditContactBookingDetailsActivity.class);
        type(editor.getWindow().getDecorView(), R.id.et_first_name, "Jordy");
        editor.findViewById(R.id.tv_save).performClick();
        // The save goes to the backend on another thread. The editor finishes only after it, so
        // the record is checked after finishing.
        await(editor::isFinishing);
        assertEquals("Jordy", record("customers", "id", "481").get("first_name1").getAsString());
        // Robolectric does not pass results between separately built activities. The editor's
        // result intent is handed to the card by hand, and only then does the card show the new
        // name.
        shadowOf(card).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Jordy Rivers", text(card.getWindow().getDecorView(), R.id.tv_customer_name));

        ContactBookingDetailsActivity request = card(483, 481); // a job request can't be edited
        request.findViewById(R.id.tv_edit).performClick();
        await(() -> shows(request, R.string.bookings_in_job_requests_can_not_be_edited));
        // Nothing was started: the job request shows only the message.
        assertNull(shadowOf(request).getNextStartedActivity());
    }

    @Test
    public void textsTheInvoiceToTheCustomer() {
        ContactBookingDetailsActivity card = card(481, 481);
        card.findViewById(R.id.tv_sms).performClick();
        // The first dialog picks what to send. Choosing the invoice opens a second dialog with the
        // message filled in.
        fragment(card, "send_sms").findViewById(R.id.tv_option_invoice).performClick();
        View sms = fragment(card, "smsToCustomerDialog");
        assertTrue(text(sms, R.id.et_message).startsWith("Hi Jordan, your invoice INV-481"));
        sms.findViewById(R.id.tv_send).performClick();
        await(() -> record("sms", "item_type", "invoice") != null);
        assertEquals("0400000041", record("sms", "item_type", "invoice").get("mobile").getAsString());

        ContactBookingDetailsActivity noInvoice = card(482, 482);
        noInvoice.findViewById(R.id.tv_sms).performClick();
        fragment(noInvoice, "send_sms").findViewById(R.id.tv_option_invoice).performClick();
        // Booking 482 has no invoice, so the invoice option shows a message instead of the SMS
        // dialog.
        await(() -> shows(noInvoice, R.string.sms_no_invoice_msg));
    }

    @Test
    public void emailsTheBookingToTheCustomer() {
        ContactBookingDetailsActivity card = card(481, 481);
        card.findViewById(R.id.tv_email).performClick();
        fragment(card, "send_email").findViewById(R.id.tv_option_booking).performClick();
        SendEmailActivity mail = next(card, SendEmailActivity.class);
        View form = mail.getWindow().getDecorView();
        assertEquals("Booking B-481", text(form, R.id.et_subject));
        type(form, R.id.et_to, "jordan@"); // not an address
        mail.findViewById(R.id.tv_send).performClick();
        // The address is checked on the click itself, before any request, so the error is already
        // shown and no send-email-from-app request exists.
        assertEquals(mail.getString(R.string.invalid_email_address), text(form, R.id.tv_error));
        assertNull(backend.lastRequests.get("send-email-from-app"));
        type(form, R.id.et_to, "jordan@jallemex.example");
        mail.findViewById(R.id.tv_send).performClick();
        await(mail::isFinishing);
        assertEquals("jordan@jallemex.example", record("sent_emails", "item_type", "booking").get("to").getAsString());
    }

    // the estimate of a quoted booking is emailed from its contact card
    @Test
    public void emailsTheEstimateOfAQuotedBooking() {
        ContactBookingDetailsActivity card = card(486, 482);
        card.findViewById(R.id.tv_email).performClick();
        View options = fragment(card, "send_email");
        // For quoted booking 486 the booking option's label reads as the estimate, and the email
        // carries the estimate's subject and PDF.
        assertEquals(card.getString(R.string.email_option_estimate), text(options, R.id.tv_option_booking));
        options.findViewById(R.id.tv_option_booking).performClick();
        SendEmailActivity mail = next(card, SendEmailActivity.class);
        View form = mail.getWindow().getDecorView();
        assertEquals("Estimate EST-486", text(form, R.id.et_subject));
        type(form, R.id.et_to, "sam@"); // not an address
        mail.findViewById(R.id.tv_send).performClick();
        assertEquals(mail.getString(R.string.invalid_email_address), text(form, R.id.tv_error));
        type(form, R.id.et_to, "sam@jallemex.example");
        mail.findViewById(R.id.tv_send).performClick();
        await(mail::isFinishing);
        assertEquals("estimates/EST-486.pdf", record("sent_emails", "item_type", "estimate").get("attachment_full_path").getAsString());
    }

    @Test
    public void showsTheInvoiceAndTheFieldWorkersShare() {
        user.setShow_fieldworker_share(false);
        HelloActivity.saveFlags(); // the company's flags show the field worker's share
        // The flag was turned off above, and saveFlags sets it from the company's flags. The wait
        // proves the share is on again before the invoice opens.
        await(() -> MainApplication.getLoginUser().isShow_fieldworker_share());
        InvoicesDetailesActivity invoice = invoice(481);
        View screen = invoice.getWindow().getDecorView();
        assertEquals("INV-481", text(screen, R.id.tvInvoiceNumber));
        assertEquals("$200.00", text(screen, R.id.tv_total));
        // Total $200 less the $50 paid gives $150 due. The $120 share is shown as partly paid.
        assertEquals("$150.00", text(screen, R.id.tv_balance_due));
        await(() -> text(screen, R.id.tv_share_status).equals(invoice.getString(R.string.partial_payment)));
        assertEquals("$120.00", text(screen, R.id.tv_share_amount));

        user.setShow_billing_info_for_fieldworker(false); // billing hidden: the booking opens instead
        // Only create() runs. With billing hidden, onCreate starts the booking screen, and that
        // start is read before the activity goes further.
        InvoicesDetailesActivity hidden = Robolectric.buildActivity(InvoicesDetailesActivity.class,
                new Intent().putExtra("invoiceID", 481)).create().get();
        assertEquals(BookingDetailesActivityNew.class.getName(), shadowOf(hidden).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signatureCreatesTheInvoiceFirst() {
        ContactBookingDetailsActivity card = card(482, 482);
        card.findViewById(R.id.tv_signature).performClick();
        CustomersSignature signature = next(card, CustomersSignature.class);
        // The invoice exists, open, by the time the signature screen starts, so it is created
        // before that screen is launched.
        assertEquals("open", booking(482).getAsJsonObject("invoice").get("invoice_type").getAsString());
        View pad = ((FrameLayout) signature.findViewById(R.id.fl_signature_pad)).getChildAt(0);
        // A down at (5,5) and an up at (40,30) on the pad's first child draw a stroke, so the save
        // has a signature to send.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 30, 0));
        signature.findViewById(R.id.tv_signature_save).performClick();
        await(() -> record("customer_signatures", "booking_id", "482") != null);
        assertEquals("482", record("customer_signatures", "booking_id", "482").get("customer_id").getAsString());

        ContactBookingDetailsActivity request = card(483, 481);
        request.findViewById(R.id.tv_signature).performClick();
        await(() -> shows(request, R.string.bookings_in_job_requests_can_not_be_edited));
        // asked again from a second card while that message is up: the new one waits for it to go, and a garbage collection meanwhile does not lose it
        ContactBookingDetailsActivity again = card(483, 481);
        again.findViewById(R.id.tv_signature).performClick();
        // The collection runs between the click and the check, while the second message is still
        // waiting.
        System.gc();
        await(() -> shows(again, R.string.bookings_in_job_requests_can_not_be_edited));
    }

    @Test
    public void sendsTheInvoiceByEmail() {
        InvoicesDetailesActivity invoice = invoice(481);
        invoice.findViewById(R.id.tv_email_invoice).performClick();
        // The first dialog lists how to send, where item 0 is email. The second lists recipients,
        // where item 0 is the booking's customer.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // email
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // the customer, not contact Alex
        SendEmailActivity mail = next(invoice, SendEmailActivity.class);
        assertEquals("Invoice INV-481", text(mail.getWindow().getDecorView(), R.id.et_subject));
        mail.findViewById(R.id.tv_send).performClick();
        await(mail::isFinishing);
        assertEquals("invoices/INV-481.pdf", record("sent_emails", "item_type", "invoice").get("attachment_full_path").getAsString());

        invoice.findViewById(R.id.tv_email_invoice).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // contact Alex
        assertEquals("alex@jallemex.example", text(next(invoice, SendEmailActivity.class).getWindow().getDecorView(), R.id.et_to));

        InvoicesDetailesActivity request = invoice(483);
        request.findViewById(R.id.tv_email_invoice).performClick();
        await(() -> shows(request, R.string.bookings_in_job_requests_can_not_be_edited));
    }

    @Test
    public void showsTheBreakdownOfTheShareFromTheServer() {
        InvoicesDetailesActivity invoice = invoice(481);
        await(() -> text(invoice, R.id.tv_share_amount).equals("$120.00"));
        awaitBackgroundWork(); // the invoice's own loads of the payments stored, so that none overwrites the breakdown's
        JsonObject paid = new JsonObject(); // paid to the field worker since the invoice was shown
        paid.addProperty("amount_paid", 30.0);
        paid.addProperty("contractor_invoice_status", "paid");
        // A $30 paid payment is added after the invoice loaded. Two rows in the breakdown prove it
        // reloads from the backend instead of using the invoice's data.
        record("contractor_shares", "booking_id", "481").getAsJsonArray("contractor_payments").add(paid);
        invoice.findViewById(R.id.tv_breakdown).performClick();
        BreakDownPaymentsActivity breakdown = next(invoice, BreakDownPaymentsActivity.class);
        ListView rows = breakdown.findViewById(R.id.lv_items);
        await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("$30.00 (paid)", rows.getAdapter().getItem(1));
        // The subtitle keeps the invoice's $120 share.
        assertEquals("$120.00", text(breakdown, R.id.tv_subtitle));
    }

    @Test
    public void addsAServiceAndTheTotalsFollow() {
        BookingDetailesActivityNew details = details(482);
        details.findViewById(R.id.add_service).performClick();
        AddServiceActivity add = next(details, AddServiceActivity.class);
        Spinner categories = add.findViewById(R.id.sp_category);
        Spinner services = add.findViewById(R.id.sp_service);
        // Both the service adapter and the price must be in before the first service's 150.00 rate
        // is seen.
        await(() -> services.getAdapter() != null && text(add, R.id.et_price).equals("150.00")); // Blocked drain's rate
        // The price is cleared so that the next wait sees a price set by the category change, not
        // the one left over from before.
        type(add.getWindow().getDecorView(), R.id.et_price, "");
        categories.setSelection(1); // Hot water: its repair has no rate here, so its lowest price
        await(() -> text(add, R.id.et_price).equals("150.00"));
        categories.setSelection(0);
        // Each category change fetches its services in the background. Waiting for all of them
        // keeps a late answer from resetting the service picked below.
        awaitBackgroundWork(); // every answer for Plumbing in, so that none of them resets the pick below
        assertEquals(2, services.getAdapter().getCount()); // Plumbing's
        services.setSelection(1); // Leaking tap, $90.00 here
        await(() -> text(add, R.id.et_price).equals("90.00"));
        // A quantity of 0 is rejected on the screen, and no save-service request is sent.
        type(add.getWindow().getDecorView(), R.id.et_quantity, "0");
        add.findViewById(R.id.tv_save).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_error).getVisibility());
        assertFalse(backend.lastRequests.containsKey("save-service"));
        type(add.getWindow().getDecorView(), R.id.et_quantity, "2");
        add.findViewById(R.id.tv_save).performClick();
        await(add::isFinishing);
        shadowOf(details).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // The existing $200 line plus 2 x $90 gives $380. GST included at 10% is 380 / 11 =
        // 34.545, shown as $34.55.
        await(() -> text(details, R.id.tv_total).equals("$380.00"));
        assertEquals("$34.55", text(details, R.id.tv_GST)); // 10% included in $380.00
        assertEquals("Leaking tap", booking(482).getAsJsonArray("services").get(1).getAsJsonObject().get("service_name").getAsString());
        assertEquals("Plumbing", categories.getSelectedItem());
        ListView lines = details.findViewById(R.id.rv_services); // the new line edited from the billing tab
        // Row 1 is the added line, after the booking's first service at row 0.
        lines.getAdapter().getView(1, null, lines).performClick();
        EditServiceActivity edit = next(details, EditServiceActivity.class);
        type(edit.getWindow().getDecorView(), R.id.et_quantity, "1");
        edit.findViewById(R.id.tv_save).performClick();
        await(edit::isFinishing);
        shadowOf(details).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // Quantity 1 gives 380 - 90 = $290, and 290 / 11 = 26.36 GST. The save sends a tax_value
        // of 10.0.
        await(() -> text(details, R.id.tv_total).equals("$290.00"));
        assertEquals("10.0", backend.lastRequests.get("save-service").get("tax_value"));
        assertEquals("$26.36", text(details, R.id.tv_GST));
    }

    @Test
    public void changesTheInvoiceNumber() {
        InvoicesDetailesActivity invoice = invoice(481);
        invoice.findViewById(R.id.tv_change_invoice_num).performClick();
        View dialog = fragment(invoice, "dialog");
        type(dialog, R.id.et_invoice_num, "INV-481A");
        dialog.findViewById(R.id.tv_save).performClick();
        // The number changes on screen only after the backend answers, so this waits for it.
        await(() -> text(invoice.getWindow().getDecorView(), R.id.tvInvoiceNumber).equals("INV-481A"));
        assertEquals("INV-481A", booking(481).getAsJsonObject("invoice").get("invoice_number").getAsString());

        InvoicesDetailesActivity request = invoice(483);
        request.findViewById(R.id.tv_change_invoice_num).performClick();
        await(() -> shows(request, R.string.bookings_in_job_requests_can_not_be_edited));
        // For the job request, no number dialog was shown.
        assertNull(request.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void addsARefundUpToWhatWasPaid() {
        BookingDetailesActivityNew details = details(481);
        details.findViewById(R.id.tv_dd_refund).performClick();
        AddRefundActivity refund = next(details, AddRefundActivity.class);
        View form = refund.getWindow().getDecorView();
        // $80 is more than the $50 paid, so the form shows an error and stays open.
        type(form, R.id.et_amount, "80"); // only $50 was paid
        refund.findViewById(R.id.tv_save).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_error).getVisibility());
        type(form, R.id.et_amount, "20");
        refund.findViewById(R.id.tv_save).performClick();
        await(refund::isFinishing);
        // The stored refund has the $20 amount.
        assertEquals(20, booking(481).getAsJsonObject("invoice").getAsJsonArray("refunds").get(0).getAsJsonObject().get("amount").getAsInt());
        shadowOf(details).receiveResult(refund.getIntent(), Activity.RESULT_OK, shadowOf(refund).getResultIntent());
        // The refund_added message shows only after the details screen gets the refund screen's
        // result.
        await(() -> refund.getString(R.string.refund_added).equals(lastDialog()));
    }

    // a refund is edited with its tip and note, up to what was paid less the other refunds; an edited payment is paid
    @Test
    public void editsARefundUpToWhatTheOtherRefundsLeave() {
        JsonArray refunds = booking(481).getAsJsonObject("invoice").getAsJsonArray("refunds");
        // Two refunds are added to the invoice: an approved $30 one and a $9.75 one with a $2 tip.
        refunds.add(JsonParser.parseString("{\"id\":1,\"amount\":30,\"refund_tip\":0,\"description\":\"Broken tile\",\"is_approved\":1,\"is_deleted\":0}"));
        refunds.add(JsonParser.parseString("{\"id\":2,\"amount\":9.75,\"refund_tip\":2,\"description\":\"Late arrival\",\"is_approved\":0,\"is_deleted\":0}"));
        Utils.getSyncData();
        InvoicesDetailesActivity invoice = invoice(481);
        invoice.findViewById(R.id.activity_invoice_details_cvRefunds).performClick();
        RefundActivity list = next(invoice, RefundActivity.class);
        ((ListView) list.findViewById(R.id.lv_items)).performItemClick(null, 1, 1);
        actions().performItemClick(null, 0, 0); // edit
        AddRefundActivity refund = next(list, AddRefundActivity.class);
        View form = refund.getWindow().getDecorView();
        assertEquals("2.00", text(form, R.id.et_refund_tip));
        assertEquals("Late arrival", text(form, R.id.et_description));
        // $50 paid less the other $30 refund leaves $20, so $25 is rejected. The exact $20 is
        // accepted below, so the limit includes it.
        type(form, R.id.et_amount, "25"); // $50 paid less the other $30 refund
        refund.findViewById(R.id.tv_save).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_error).getVisibility());
        type(form, R.id.et_amount, "20");
        refund.findViewById(R.id.tv_save).performClick();
        await(refund::isFinishing);
        JsonObject edited = refunds.get(1).getAsJsonObject();
        assertEquals(20, edited.get("amount").getAsInt());
        assertEquals(2, edited.get("refund_tip").getAsInt());
        // The description is stored in the backend's encoded form, and decodeRequestObjects turns
        // it back into plain text.
        assertEquals("Late arrival", Utils.decodeRequestObjects(edited.get("description").getAsString()));

        AllPaymentsActivity payments = start(AllPaymentsActivity.class, new Intent().putExtra("invoiceID", 481));
        ((ListView) payments.findViewById(R.id.lv_items)).performItemClick(null, 0, 0);
        actions().performItemClick(null, 0, 0); // edit
        androidx.appcompat.app.AlertDialog empty = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ((ViewGroup) empty.findViewById(R.id.custom)).getChildAt(0)).setText("");
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty amount shows invalid_number, and no edit-payment request is sent.
        await(() -> shows(payments, R.string.invalid_number));
        assertFalse(backend.lastRequests.containsKey("edit-payment"));
        ((ListView) payments.findViewById(R.id.lv_items)).performItemClick(null, 0, 0);
        actions().performItemClick(null, 0, 0);
        androidx.appcompat.app.AlertDialog amount = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ((ViewGroup) amount.findViewById(R.id.custom)).getChildAt(0)).setText("40");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Editing the $50 payment to 40 makes the booking's paid amount 40.
        await(() -> booking(481).get("paid_amount").getAsDouble() == 40);
    }

    // "Other payment methods" records a payment of one of the company's types; the billing tab follows
    @Test
    public void takesAPaymentByAnotherMethodAndTheTabFollows() {
        user.setGateway_payment_id(10); // PayPal's card processing, or other methods
        BookingDetailesActivityNew details = details(481);
        details.findViewById(R.id.tv_take_payment).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // Item 1 of the take-payment list opens the other payment methods.
        actions().performItemClick(null, 1, 1); // other payment methods
        AddPaymentActivity pay = next(details, AddPaymentActivity.class);
        Spinner types = pay.findViewById(R.id.sp_payment_type);
        // The company's three payment types arrive in the background, so this waits for the
        // adapter to hold all three.
        await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3); // cash, cheque, bank transfer
        // $200 is over the $150 due, so the form shows an error and sends nothing.
        type(pay.getWindow().getDecorView(), R.id.et_amount, "200"); // more than the $150.00 due
        pay.findViewById(R.id.tv_save).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_error).getVisibility());
        // Item 1 of the types is Cheque, as the stored payment below shows.
        types.setSelection(1);
        type(pay.getWindow().getDecorView(), R.id.et_amount, "100");
        pay.findViewById(R.id.tv_save).performClick();
        await(pay::isFinishing);
        JsonArray payments = booking(481).getAsJsonObject("invoice").getAsJsonArray("payments");
        // Item 1 is the new payment, after the $50 one already on the invoice.
        assertEquals("Cheque", payments.get(1).getAsJsonObject().get("payment_type").getAsString());
        shadowOf(details).receiveResult(pay.getIntent(), Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        // $150 due less $100 leaves $50. The $50 already paid plus $100 makes $150 paid.
        await(() -> text(details.getWindow().getDecorView(), R.id.tv_balance_due).equals("$50.00"));
        assertEquals("$150.00", text(details.getWindow().getDecorView(), R.id.tv_paid_amount));
    }

    @Test
    public void addsADiscountUpToTheTotal() {
        BookingDetailesActivityNew details = details(481);
        details.findViewById(R.id.tv_add_discount).performClick();
        View dialog = fragment(details, "discountDialog");
        // $250 is over the $200 total, so it is rejected. $20 is accepted and shows the discount
        // row.
        type(dialog, R.id.et_discount, "250"); // more than the $200.00 total
        dialog.findViewById(R.id.tv_save).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_error).getVisibility());
        type(dialog, R.id.et_discount, "20");
        dialog.findViewById(R.id.tv_save).performClick();
        await(() -> details.findViewById(R.id.ll_discount).getVisibility() == View.VISIBLE);
        assertEquals("$20.00", text(details.getWindow().getDecorView(), R.id.tv_discount));
        assertEquals(20, booking(481).get("total_discount").getAsInt());
    }

    @Test
    public void asksForEditAccessOnALockedBooking() {
        user.setRequest_access_in_app(true);
        BookingDetailesActivityNew details = details(481);
        MainApplication.isConnected = false; // offline: only a message
        details.findViewById(R.id.tv_add_discount).performClick();
        // Offline, the click shows a message only, and no confirm dialog is added.
        assertNull(details.getSupportFragmentManager().findFragmentByTag("AccessRequestConfirm"));
        MainApplication.isConnected = true;
        details.findViewById(R.id.tv_add_discount).performClick();
        fragment(details, "AccessRequestConfirm").findViewById(R.id.Yes).performClick();
        // Confirming stores a request for booking 481 in access_requests, then shows the
        // access_request_sent message.
        await(() -> record("access_requests", "booking_id", "481") != null);
        await(() -> details.getString(R.string.access_request_sent).equals(lastDialog()));
    }

    @Test
    public void billingTabCreatesTheInvoice() {
        BookingDetailesActivityNew details = details(482);
        View tab = details.getWindow().getDecorView();
        // Booking 482 has no invoice, so the invoice block starts hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.ll_invoice).getVisibility());
        details.findViewById(R.id.tv_email_invoice).performClick();
        await(() -> text(tab, R.id.tv_invoice_num).startsWith("INV-482"));
        // Emailing the invoice from the billing tab first turns the booking into an invoice, then
        // opens the send choice.
        assertEquals("invoice", booking(482).get("convert_status").getAsString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // send it by email or SMS

        details.findViewById(R.id.tv_dd_refund).performClick(); // nothing paid yet
        await(() -> details.getString(R.string.invoice_have_no_payments).equals(lastDialog()));
        // The new invoice has no payments, so the refund is refused with a message and no
        // add-edit-refund request is sent.
        assertFalse(backend.lastRequests.containsKey("add-edit-refund"));
    }
}
