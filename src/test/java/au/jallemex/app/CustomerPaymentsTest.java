/*
 * Runs the customer payment screens end to end against a test backend, and the assertions read
 * that backend's JSON collections. The tests pay a booking balance from the pay-now dialog, from a
 * gateway's card form or from its web page, manage saved cards, and view and email invoices.
 * Before each test, signIn stores signed-in customer 14 and its currency and date settings in
 * shared preferences. The helpers choose the company gateway by editing the flags record, open the
 * booking screen and its dialog, and start each next activity from the intent that the previous
 * one started. The details field holds the booking screen that the latest pay-now helper opened,
 * and payForm and the assertions read it.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.activity.CustomerEmailReceiptActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoicePayPalActivity;
import au.jallemex.customer.activity.paymentgatewaysmethods.AddPaymentMethodWebViewActivity;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import cards.pay.paycardsrecognizer.sdk.Card;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Pat (customer 14) pays invoice INV-1401 of booking B-1401 (balance $170.00) with the saved default
 * card and by each gateway, manages the saved cards and sees the payments, the
 * invoice and its receipt, and emails it. The backend records each payment.
 */
@Config(shadows = CustomerPaymentsTest.PostingWebView.class)
public class CustomerPaymentsTest extends AppTest {

    /** Keeps what a WebView posts, which Robolectric's WebView drops, as a device's would send it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The static fields hold the last URL and body posted by any WebView until the next post
         * replaces them. scan reads them right after the screen posts the scanned card.
         */
        static String postedUrl;
        static byte[] postedData;

        /**
         * Replacing postUrl means nothing is loaded. The post is only recorded, so a test can send
         * it itself over HTTP.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Before
    public void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        // The token and id must match customer 14's records in the backend for the booking and
        // card requests to be answered as this customer's.
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(context, "tok-customer-14", 14, "", "pat@jallemex.example", 1, false);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(context, true, false);
        // The currency symbol "$" and the day-first date format are what the amount and date
        // strings asserted below depend on. For example, a balance must end with "$170.00".
        context.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit().putString("currency_symbol", "$")
                .putString("date_format", "dd/MM/yyyy").commit();
    }

    /** The company's gateway, as the customer home loads the company's settings. */
    private void gateway(int id) {
        // Writes the gateway id onto the first flags record. Reloading the flags then makes the
        // screens opened afterwards use that gateway. For this reason gateway must be called
        // before the pay-now dialog or the card screens open.
        backend.collection("flags").get(0).getAsJsonObject().addProperty("gateway_payment_id", id);
        MenuItemsActivity.getFlags();
    }

    /**
     * Takes the intent that the given activity last started, starts the activity class it names
     * with that same intent, and runs the main looper until idle. This is how the tests follow a
     * click from one screen to the next.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /**
     * Set only by payNow(screen, balance). payForm, paid and the tests read it afterwards, so it
     * is valid only after a pay-now helper has run.
     */
    private TodayBookingDetailsActivity details;

    /** B-1401's details, then "Pay now": the dialog with the default card. */
    private Dialog payNow() {
        // Booking id 1401 opens the screen for B-1401, whose balance the screen must show as
        // $170.00 before Pay now is clicked.
        return payNow(start(TodayBookingDetailsActivity.class, new Intent().putExtra("booking_id", 1401)), "$170.00");
    }

    /** Casey (customer 11, the seeded account) opens B-702, on today, from the home's bookings; then "Pay now". */
    private Dialog caseyPaysNow() {
        // Switches the stored customer to 11 before the home screen loads, so that the home lists
        // that customer's two bookings.
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(RuntimeEnvironment.getApplication(), "tok-customer-11", 11, "", "customer@jallemex.example", 1, false);
        MenuItemsActivity home = start(MenuItemsActivity.class, new Intent());
        ListView bookings = home.findViewById(R.id.lv_bookings);
        await(() -> bookings.getCount() == 2);
        // Position 1 is the second of the two bookings, the one due today. Clicking it starts the
        // booking screen, which the next line follows.
        bookings.performItemClick(null, 1, 0);
        return payNow(next(home, TodayBookingDetailsActivity.class), "$150.00");
    }

    /** The booking's today screen, once it shows the balance, then "Pay now": the dialog with the default card. */
    private Dialog payNow(TodayBookingDetailsActivity screen, String balance) {
        details = screen;
        // Waiting for the balance makes sure the booking has loaded before Pay now is clicked.
        // Without it, the click could reach a screen with no booking yet.
        await(() -> text(details, R.id.tv_booking_balance).endsWith(balance));
        details.findViewById(R.id.tv_pay_now).performClick();
        // The dialog fragment is committed asynchronously, so the test waits until the tag can be
        // found before it asks the fragment for its dialog.
        await(() -> details.getSupportFragmentManager().findFragmentByTag("ConfirmPayNowDialog") != null);
        return ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ConfirmPayNowDialog")).requireDialog();
    }

    /** The pay-now dialog's "other payment": the company gateway's own screen. */
    private Activity payForm(int gateway) throws Exception {
        gateway(gateway);
        // Uses the "other payment" row instead of the default card. This starts the chosen
        // gateway's own screen from the booking screen.
        payNow().findViewById(R.id.rl_other_payment).performClick();
        return next(details);
    }

    /**
     * Fills every card field, with the expiry always set to 12/30. An empty or short string is
     * passed on purpose to trigger the form's checks.
     */
    private static void fill(Activity form, String number, String name, String cvn, boolean terms) {
        ((TextView) form.findViewById(R.id.ed_card_number)).setText(number);
        ((TextView) form.findViewById(R.id.ed_card_name)).setText(name);
        ((TextView) form.findViewById(R.id.ed_expiry_month)).setText("12");
        ((TextView) form.findViewById(R.id.ed_expiry_year)).setText("30");
        ((TextView) form.findViewById(R.id.ed_cvn)).setText(cvn);
        if (terms) { // the add-card form has none
            ((CheckBox) form.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        }
    }

    private JsonObject booking() {
        // The loop has no upper bound. If no booking has original_booking_id 1401, JsonArray.get
        // throws once i reaches the array's size.
        for (int i = 0; ; i++) {
            JsonObject booking = backend.collection("bookings").get(i).getAsJsonObject();
            if (booking.get("original_booking_id").getAsInt() == 1401) {
                return booking;
            }
        }
    }

    private JsonObject lastPayment() {
        JsonArray payments = booking().getAsJsonObject("invoice").getAsJsonArray("payments");
        // The newest payment is taken to be the last one in the array. An empty payments array
        // would make get(-1) throw.
        return payments.get(payments.size() - 1).getAsJsonObject();
    }

    /** The form's payment is recorded and the balance that comes back is 0. */
    private void paid(Activity form, String tokenStart) {
        // 220.0 is the $50.00 already paid plus the $170.00 balance. The test waits for both the
        // backend record and the form's result intent, because they arrive separately.
        await(() -> booking().get("paid_amount").getAsDouble() == 220.0 && shadowOf(form).getResultIntent() != null);
        assertTrue(lastPayment().get("gateway_token").getAsString().startsWith(tokenStart));
        Booking updated = shadowOf(form).getResultIntent().getParcelableExtra("booking");
        // The booking returned to the caller must have a balance of 0, just like the backend
        // record.
        assertEquals(0.0, Booking.getBalanceDue(updated), 0.001);
    }

    @Test
    public void paysTheBalanceWithTheDefaultCardAndShowsTheReceipt() {
        gateway(5);
        Dialog dialog = payNow();
        // The card number is masked down to its last four digits, 4242, the saved default card of
        // customer 14.
        assertTrue(text(dialog, R.id.tv_card_num).endsWith("XXXXXXXXXXXX4242"));
        dialog.findViewById(R.id.tv_confirm).performClick(); // terms not ticked
        // Running the looper lets any request the click might have sent go out. The next line
        // checks that none reached pay-now.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backend.lastRequests.containsKey("pay-now"));
        ((CheckBox) dialog.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        // The surcharge appears only once terms are ticked: 170.00 × 0.015 = 2.55.
        await(() -> text(dialog, R.id.tv_surcharge_amount).contains("$2.55")); // visa 1.5%
        dialog.findViewById(R.id.tv_confirm).performClick();
        await(() -> text(details, R.id.tv_booking_balance).endsWith("$0.00"));
        assertEquals(170.0, lastPayment().get("amount").getAsDouble(), 0.001);
        assertEquals(2.55, lastPayment().get("surcharge_amount").getAsDouble(), 0.001);

        details.findViewById(R.id.tv_receipt).performClick();
        await(() -> details.getSupportFragmentManager().findFragmentByTag("ViewReceiptDialog") != null);
        RecyclerView rows = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ViewReceiptDialog")).requireView().findViewById(R.id.rv_payments);
        // Two receipt rows: the earlier $50.00 payment and the $170.00 payment just made.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    // the receipt, open when the screen turns, closes and the screen goes on
    @Test
    public void theReceiptClosesWhenTheScreenTurns() {
        // Built with a controller, not the start helper, so that the same activity can be
        // recreated like a screen rotation once the receipt is open.
        ActivityController<TodayBookingDetailsActivity> screen = Robolectric.buildActivity(TodayBookingDetailsActivity.class,
                new Intent().putExtra("booking_id", 1401)).setup();
        await(() -> text(screen.get(), R.id.tv_booking_balance).endsWith("$170.00"));
        screen.get().findViewById(R.id.tv_receipt).performClick();
        await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("ViewReceiptDialog") != null);
        // recreate tears the activity down and builds a new instance. The receipt fragment must
        // not reappear on that new instance.
        TodayBookingDetailsActivity turned = screen.recreate().get();
        await(() -> turned.getSupportFragmentManager().findFragmentByTag("ViewReceiptDialog") == null);
    }

    // the seeded customer's payment joins the payments list; the earlier one opens its invoice and receipt
    @Test
    public void theSeededCustomerPaysTodaysVisitAndSeesItsPayments() throws Exception {
        Dialog dialog = caseyPaysNow();
        assertEquals("Credit card XXXXXXXXXXXX1881", text(dialog, R.id.tv_card_num));
        assertEquals("Add a tip (optional)", text(dialog, R.id.tv_add_edit_tip));
        dialog.findViewById(R.id.tv_confirm).performClick(); // terms not ticked
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backend.lastRequests.containsKey("pay-now"));
        ((CheckBox) dialog.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        // 150.00 × 0.015 = 2.25, the same percentage as the $170.00 case.
        await(() -> text(dialog, R.id.tv_surcharge_amount).contains("$2.25"));
        dialog.findViewById(R.id.tv_confirm).performClick();
        await(() -> text(details, R.id.tv_booking_balance).endsWith("$0.00"));

        MenuItemsActivity home = start(MenuItemsActivity.class, new Intent());
        home.findViewById(R.id.tv_drawer_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView payments = home.findViewById(R.id.lv_items);
        // Two rows: the receipt row at position 1 for the $150.00 just paid, and the row at
        // position 0, which the test opens next.
        await(() -> payments.getCount() == 2);
        assertEquals("Invoice INV-702\n$150.00", payments.getItemAtPosition(1));
        payments.performItemClick(null, 0, 0);
        PaymentDetailsActivity invoice = (PaymentDetailsActivity) next(home);
        // Moves the main looper's clock forward by 1300 ms, so that work posted with a delay runs
        // before the invoice views are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        await(() -> invoice.findViewById(R.id.tv_invoice_num) != null && text(invoice, R.id.tv_invoice_num).equals("#INV-702"));
        // The subtotal of $270.00 and the balance due of $0.00 show that the invoice total is now
        // fully paid.
        assertEquals("$270.00", text(invoice, R.id.tv_sub_total));
        assertEquals("12,Ocean Street\nManly NSW 2095", text(invoice, R.id.tv_address)); // as the customer's record holds it
        assertEquals("$0.00", text(invoice, R.id.tv_balance_due));
        invoice.findViewById(R.id.tv_email_receipt).performClick();
        CustomerEmailReceiptActivity email = (CustomerEmailReceiptActivity) next(invoice);
        await(() -> text(email, R.id.edtSubject).equals("Receipt for INV-702"));
    }

    // the seeded customer, the company's gateway being WePay
    @Test
    public void theSeededCustomerPaysByWePay() throws Exception {
        gateway(6);
        caseyPaysNow().findViewById(R.id.rl_other_payment).performClick();
        // With gateway 6, the "other payment" row opens that gateway's card form.
        Activity form = next(details);
        fill(form, "", "Casey Customer", "123", true);
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty card number is reported on the card-number field's layout, and nothing is sent.
        assertEquals("Please fill in card number", String.valueOf(((TextInputLayout) form.findViewById(R.id.til_card_number)).getError()));
        fill(form, "4012888888881881", "Casey Customer", "123", true);
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        await(() -> shadowOf(form).getResultIntent() != null);
        Booking paid = shadowOf(form).getResultIntent().getParcelableExtra("booking");
        assertEquals(0.0, Booking.getBalanceDue(paid), 0.001);
    }

    // the card form's checks
    @Test
    public void paysByStripeOnceTheCardFormIsRight() throws Exception {
        Activity form = payForm(5);
        // The form shows the balance as a bare "170", with no symbol and no decimals.
        assertEquals("170", text(form, R.id.tv_amount));
        // An empty number and name and a two-digit security code each raise their own error. All
        // three are checked after one submit.
        fill(form, "", "", "12", false);
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please fill in card number", String.valueOf(((TextInputLayout) form.findViewById(R.id.til_card_number)).getError()));
        assertEquals(form.getString(R.string.please_enter_the_cardholder_name), String.valueOf(((TextInputLayout) form.findViewById(R.id.til_card_name)).getError()));
        assertEquals("The security code entered is invalid", text(form, R.id.tv_error_cvn));
        // The number contains spaces. The form accepts it once terms are ticked, as the later
        // payment shows.
        fill(form, "4242 4242 4242 4242", "Pat Payer", "123", false); // terms still not ticked
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backend.lastRequests.containsKey("add-payment-by-credit-card-gateway"));
        ((CheckBox) form.findViewById(R.id.checkbox_agree_payment)).setChecked(true);
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        paid(form, "tok_visa4242_");
        // The booking screen started the form for a result. Handing the form's result intent back
        // to it is what updates the balance shown there.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        await(() -> text(details, R.id.tv_booking_balance).endsWith("$0.00"));
    }

    @Test
    public void paysByWePayAndSavesTheCard() throws Exception {
        Activity form = payForm(6);
        fill(form, "5555555555554444", "Pat Payer", "321", true);
        ((CheckBox) form.findViewById(R.id.s_save_card)).setChecked(true);
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        paid(form, "wp_mastercard4444_");
        // Saving the card adds a fourth method to the three in the backend. Only then does the
        // confirmation dialog appear, and its OK button closes the form.
        await(() -> backend.collection("customer_payment_methods").size() == 4);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(form.isFinishing());
    }

    // a customer with no country on record still pays by WePay: the card goes without a country code
    @Test
    public void paysByWePayWithNoCountryOnRecord() throws Exception {
        // Removes the country from the customer embedded in booking 1401, so the payment must
        // succeed without a country code.
        booking().getAsJsonObject("customer").remove("country");
        Activity form = payForm(6);
        fill(form, "5555555555554444", "Pat Payer", "321", true);
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        paid(form, "wp_mastercard4444_");
    }

    @Test
    public void paysByAuthorizeNet() throws Exception {
        Activity form = payForm(8);
        fill(form, "378282246310005", "Pat Payer", "1234", true);
        form.findViewById(R.id.tv_submit_activity_take_payment).performClick();
        paid(form, "an_amex0005_");
        // The descriptor comes from the gateway's own accept call and is stored on the recorded
        // payment.
        assertEquals("COMMON.ACCEPT.INAPP.PAYMENT", lastPayment().get("gateway_descriptor").getAsString());
    }

    /** Pays on the gateway's page as a browser would: the page's form, then the address it leads to. */
    private void payOnPage(Activity screen) throws Exception {
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.webViewSuite)).getChildAt(0);
        // Fetches the page the WebView last loaded straight over HTTP, like a browser would. The
        // page must mention B-1401.
        String page = read(new URL(shadowOf(web).getLastLoadedUrl()).openConnection());
        assertTrue(page, page.contains("B-1401"));
        // Only the first form's action, in single quotes, is used.
        Matcher action = Pattern.compile("action='([^']+)'").matcher(page);
        assertTrue(action.find());
        StringBuilder form = new StringBuilder();
        // Copies each hidden name/value pair from the page, URL-encoded. The card fields follow,
        // so the body carries both the page's own fields and the card.
        Matcher field = Pattern.compile("name='(\\w+)' value='([^']*)'").matcher(page);
        while (field.find()) {
            form.append(field.group(1)).append('=').append(URLEncoder.encode(field.group(2), "UTF-8")).append('&');
        }
        form.append("card_number=4242424242424242&card_name=Pat+Payer&expiry_month=12&expiry_year=30&cvv=123");
        // The action is resolved against the page's URL, so a relative action posts back to the
        // same host.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(shadowOf(web).getLastLoadedUrl()), action.group(1)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        read(post);
        // Reports the address the post ended at to the screen's WebViewClient, as a real page load
        // would. Seeing that address is what makes the screen finish with RESULT_OK.
        shadowOf(web).getWebViewClient().onPageStarted(web, post.getURL().toString(), null);
        await(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // 220 = 50 + 170: the page payment cleared the whole balance.
        assertEquals(220.0, booking().get("paid_amount").getAsDouble(), 0.001);
    }

    private static String read(java.net.URLConnection connection) throws Exception {
        // Reads the whole response as UTF-8. try-with-resources closes the stream even if the read
        // fails.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Scans the card from the screen's page, then posts what the screen posted; the page's address is unchanged. Returns the page that comes back. */
    private static String scan(Activity screen, Card card) throws Exception {
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.webViewSuite)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        // Loading open_scan_card relative to the page must be intercepted, so it returns true, and
        // this starts the scanner for a result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(page), "open_scan_card").toString()));
        // Returns a scanned card as if the scanner had finished. The screen is expected to post it
        // to its page.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PAYCARDS_CARD", card));
        // Both the loaded URL and the post target are the original page. The card travels only in
        // the POST body, never in the address.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(page, PostingWebView.postedUrl);
        HttpURLConnection post = (HttpURLConnection) new URL(PostingWebView.postedUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(PostingWebView.postedData);
        return read(post);
    }

    // a scanned card goes to the Square page in the body of a POST, which fills the page's card fields; the address keeps no card
    @Test
    public void aScannedCardIsPostedToTheSquarePage() throws Exception {
        Activity square = payForm(7);
        String filled = scan(square, new Card("4242424242424242", "Pat & Co"));
        // The "&" in the name comes back as "&amp;", so the page escapes the scanned values it
        // puts into its fields.
        assertTrue(filled, filled.contains("value='4242424242424242'") && filled.contains("value='Pat &amp; Co'"));
    }

    @Test
    public void paysOnTheSquareAndPayPalPages() throws Exception {
        payOnPage(payForm(7));
        assertEquals("Credit card", lastPayment().get("payment_type").getAsString());

        // Resetting the backend returns booking 1401 to its $170.00 balance, so the second gateway
        // pays the same amount again.
        backend.reset();
        Activity generic = payForm(10);
        // With gateway 10 the first form starts a further screen, which is the one that holds the
        // payment page.
        Activity payPal = next(generic);
        assertTrue(payPal instanceof CustomerPayInvoicePayPalActivity);
        payOnPage(payPal);
        assertEquals("PayPal", lastPayment().get("payment_type").getAsString());
    }

    @Test
    public void addsACardMakesAnotherTheDefaultAndDeletesIt() throws Exception {
        gateway(5);
        MenuItemsActivity home = start(MenuItemsActivity.class, new Intent());
        home.findViewById(R.id.tv_drawer_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the fragment's commit
        ListView cards = home.findViewById(R.id.lv_methods);
        await(() -> cards.getCount() == 2);
        // The default card is marked "(default)" in the list and sits at position 0.
        assertEquals("Personal XXXXXXXXXXXX4242 (default)", cards.getItemAtPosition(0));

        home.findViewById(R.id.tv_add_payment_method).performClick();
        FragmentActivity add = (FragmentActivity) next(home);
        fill(add, "378282246310005", "Pat Payer", "1234", false);
        ((TextView) add.findViewById(R.id.ed_card_title)).setText("Travel");
        add.findViewById(R.id.tv_save).performClick();
        await(add::isFinishing);
        // Passes the add screen's result code and intent back to the home screen, which started it
        // for a result. Only then does the list reload with the new card.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        await(() -> cards.getCount() == 3);
        // The new card's title and masked number are shown at the end of the list, at position 2.
        assertEquals("Travel XXXXXXXXXXXX0005", cards.getItemAtPosition(2));

        edit(home, 1, R.id.tv_set_default); // the Work card
        await(() -> String.valueOf(cards.getItemAtPosition(1)).endsWith("(default)"));
        // Making the second list entry the default stores method id 2 on the customer's first
        // record in the backend.
        assertEquals(2, backend.collection("customers").get(0).getAsJsonObject().get("default_payment_method_id").getAsInt());
        edit(home, 2, R.id.tv_delete); // the Travel card
        await(() -> cards.getCount() == 2);
        // After the Travel card is deleted the list is back to two cards, and the first card has
        // lost its "(default)" mark.
        assertEquals("Personal XXXXXXXXXXXX4242", cards.getItemAtPosition(0));
    }

    // with the Tap gateway the card is saved on Tap's page; the page's own load keeps the screen open
    @Test
    public void addsACardOnTheTapPage() throws Exception {
        gateway(13);
        MenuItemsActivity home = start(MenuItemsActivity.class, new Intent());
        home.findViewById(R.id.tv_drawer_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the fragment's commit
        ListView cards = home.findViewById(R.id.lv_methods);
        await(() -> cards.getCount() == 2);
        home.findViewById(R.id.tv_add_payment_method).performClick();
        Activity add = next(home);
        WebView web = (WebView) ((ViewGroup) add.findViewById(R.id.webViewSuite)).getChildAt(0);
        URL url = new URL(shadowOf(web).getLastLoadedUrl());
        // The page's own first load must not finish the screen. Only the address reached after a
        // post does.
        shadowOf(web).getWebViewClient().onPageStarted(web, url.toString(), null);
        assertFalse(add.isFinishing());
        String page = read(url.openConnection());
        assertTrue(page, page.contains("Save a card with Tap"));
        Matcher action = Pattern.compile("action='([^']+)'").matcher(page);
        assertTrue(action.find());
        // The number "4000 12" is too short and is refused on the page. The backend still has 3
        // methods afterwards.
        HttpURLConnection refused = (HttpURLConnection) new URL(url, action.group(1)).openConnection(); // a number cut short
        refused.setDoOutput(true);
        refused.getOutputStream().write("access_token=tok-customer-14&card_number=4000+12&card_name=Pat+Payer&expiry_month=12&expiry_year=30&cvv=123".getBytes(StandardCharsets.UTF_8));
        assertTrue(read(refused).contains("The card was refused: number invalid"));
        assertEquals(3, backend.collection("customer_payment_methods").size());
        HttpURLConnection post = (HttpURLConnection) new URL(url, action.group(1)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("access_token=tok-customer-14&card_number=5555555555554444&card_name=Pat+Payer&expiry_month=12&expiry_year=30&cvv=123".getBytes(StandardCharsets.UTF_8));
        read(post);
        // As in payOnPage, reporting the address the post ended at is what finishes the add
        // screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, post.getURL().toString(), null);
        await(add::isFinishing);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        await(() -> cards.getCount() == 3);
        assertTrue(String.valueOf(cards.getItemAtPosition(2)).endsWith("4444"));
    }

    // a card scanned on Tap's save-card page, as the profile screen opens it, goes in the body of a POST, which fills the page's card fields
    @Test
    public void aScannedCardIsPostedToTheTapPage() throws Exception {
        gateway(13);
        Activity add = start(AddPaymentMethodWebViewActivity.class, new Intent());
        String filled = scan(add, new Card("5555555555554444", "Pat Payer"));
        assertTrue(filled, filled.contains("value='5555555555554444'") && filled.contains("value='Pat Payer'"));
    }

    // with the eWAY gateway, a card whose expiry month is 00 is not saved
    @Test
    public void aCardWithExpiryMonthZeroIsNotSaved() throws Exception {
        gateway(3);
        MenuItemsActivity home = start(MenuItemsActivity.class, new Intent());
        home.findViewById(R.id.tv_drawer_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ((ListView) home.findViewById(R.id.lv_methods)).getCount() == 2);
        home.findViewById(R.id.tv_add_payment_method).performClick();
        Activity add = next(home);
        fill(add, "4111111111111111", "Pat Payer", "123", false);
        ((TextView) add.findViewById(R.id.ed_expiry_month)).setText("00");
        add.findViewById(R.id.tv_save).performClick();
        awaitBackgroundWork();
        // Still 3 methods, so the refused card never reached the backend.
        assertEquals(3, backend.collection("customer_payment_methods").size());
        assertEquals("Month and year should be written with 2 digits", text(add, R.id.tv_error_expDate_exMonth_cvn));
    }

    // a refusal that comes back after the card screen was made again (the device turned) is shown, and the app runs on
    @Test
    public void aRefusedDeleteIsShownAfterTheCardScreenTurns() throws Exception {
        gateway(5);
        MenuItemsActivity home = start(MenuItemsActivity.class, new Intent());
        home.findViewById(R.id.tv_drawer_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView cards = home.findViewById(R.id.lv_methods);
        await(() -> cards.getCount() == 2);
        cards.performItemClick(null, 1, 0); // the Work card
        // Built with a controller, so that the edit screen can be recreated while its delete
        // request is still running.
        ActivityController<PaymentDetailsActivity> edit = Robolectric.buildActivity(PaymentDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the second card from the backend before the delete is clicked, so the delete is
        // refused.
        backend.collection("customer_payment_methods").remove(1); // deleted meanwhile on another device
        edit.get().findViewById(R.id.tv_delete).performClick();
        edit.recreate(); // the device turns while the delete runs
        // The refusal must appear as a dialog on the recreated screen. The older instance is
        // already gone.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        assertEquals("The card was not found", text(ShadowDialog.getLatestDialog(), R.id.subTitle));
    }

    /** Opens the card at this place of the list, takes the action and brings its result back. */
    private static void edit(MenuItemsActivity home, int card, int action) throws Exception {
        ((ListView) home.findViewById(R.id.lv_methods)).performItemClick(null, card, 0);
        // Each action screen finishes with a result. Handing it back to the home screen is what
        // makes its list reload.
        Activity edit = next(home);
        edit.findViewById(action).performClick();
        await(edit::isFinishing);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void showsTheInvoiceAndReceiptOfAPaymentAndEmailsIt() throws Exception {
        MenuItemsActivity home = start(MenuItemsActivity.class, new Intent());
        home.findViewById(R.id.tv_drawer_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView payments = home.findViewById(R.id.lv_items);
        await(() -> payments.getCount() == 1);
        payments.performItemClick(null, 0, 0);
        PaymentDetailsActivity invoice = (PaymentDetailsActivity) next(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Once the invoice has loaded, the balance due is still the full $170.00 for B-1401.
        await(() -> invoice.findViewById(R.id.tv_balance_due) != null && text(invoice, R.id.tv_balance_due).equals("$170.00"));
        assertEquals("#INV-1401", text(invoice, R.id.tv_invoice_num));

        invoice.findViewById(R.id.tv_email_receipt).performClick();
        CustomerEmailReceiptActivity email = (CustomerEmailReceiptActivity) next(invoice);
        await(() -> text(email, R.id.edtSubject).equals("Receipt for INV-1401"));
        ((CheckBox) email.findViewById(R.id.chAttachment)).setChecked(true);
        email.findViewById(R.id.tv_send_email).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        // Ticking the attachment box sends pdf_attachment as "1" with the email request.
        assertEquals("1", backend.lastRequests.get("send-email-from-app").get("pdf_attachment"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(email.isFinishing());

        invoice.findViewById(R.id.tv_view_receipt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        await(() -> invoice.findViewById(R.id.tv_receipt_summary) != null && text(invoice, R.id.tv_receipt_summary).length() > 0);
        // $50.00 is the only payment so far, which matches the single row checked next.
        assertEquals("Invoice #INV-1401: paid $50.00, balance due $170.00", text(invoice, R.id.tv_receipt_summary));
        assertEquals(1, ((RecyclerView) invoice.findViewById(R.id.rv_payments)).getAdapter().getItemCount());
    }
}
