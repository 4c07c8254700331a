/*
 * Drives the customer home screen under Robolectric for a customer signed in to an account,
 * covering its bookings list, every drawer entry, the office chat, the invitation, notifications,
 * back and log out. home() seeds shared preferences and calls
 * CustomerUtils.resetCompleteBookingWithCustomer before starting the screen. list() clicks a
 * drawer entry, runs pending main-looper work, then waits for the lv_items list to reach a given
 * count. Assertions read views, started intents, shown dialogs and the backend's collections and
 * lastRequests.
 */
package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.activity.SplashScreenActivity;
import au.jallemex.customer.activity.CustomerProfileActivity;
import au.jallemex.customer.activity.DiscussionBookingActivity;
import au.jallemex.customer.activity.InviteFriendsActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.NotTodayBookingDetailsActivity;
import au.jallemex.customer.fragment.menu.MyBookingFragment;
import au.jallemex.customer.fragment.menu.SupportAndFeedbackFragment;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The customer home: its bookings, the drawer's screens, back and log out. */
public class CustomerHomeTest extends AppTest {

    private static MenuItemsActivity home() {
        Context context = RuntimeEnvironment.getApplication();
        // Customer 11 is stored with the account login flag set and the booking-number flag
        // cleared. Only the currency symbol is written, not the date and time formats.
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(context, "tok-customer-11", 11, "", "customer@jallemex.example", 1, false);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(context, true, false);
        context.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).edit().putString("currency_symbol", "$").commit();
        CustomerUtils.resetCompleteBookingWithCustomer();
        return start(MenuItemsActivity.class, null);
    }

    private static ListView list(MenuItemsActivity home, int drawerEntry, int count) {
        home.findViewById(drawerEntry).performClick();
        // Idling the main looper runs the fragment change the click posted, so lv_items can exist.
        // Several drawer screens reuse that id, and the expected count tells them apart.
        ShadowLooper.idleMainLooper();
        await(() -> home.findViewById(R.id.lv_items) != null && ((ListView) home.findViewById(R.id.lv_items)).getCount() == count);
        return home.findViewById(R.id.lv_items);
    }

    @Test
    public void theDrawerOpensEachScreenAndLogOutEndsTheSession() {
        MenuItemsActivity home = home();
        ListView bookings = home.findViewById(R.id.lv_bookings);
        // The name is checked together with the count because both must have loaded before the
        // drawer is used.
        await(() -> bookings.getCount() == 2 && ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString().equals("Casey Customer"));
        assertTrue(bookings.getItemAtPosition(0).toString().startsWith("B-701 - Confirmed"));

        // The payments screen shows one invoice, with its number above the amount formatted with
        // "$".
        assertEquals("Invoice INV-702\n$120.00", list(home, R.id.tv_drawer_payment, 1).getItemAtPosition(0));
        // The toolbar title is read straight from the activity's tvTitle field.
        assertEquals(home.getString(R.string.payment), home.tvTitle.getText().toString());
        assertEquals("Booking confirmed\nYour booking B-701 is confirmed", list(home, R.id.tv_drawer_notifications, 2).getItemAtPosition(0).toString());

        // only the booking with messages is a chat
        home.findViewById(R.id.tv_drawer_chat).performClick();
        await(() -> home.findViewById(R.id.rv_chats) != null && ((RecyclerView) home.findViewById(R.id.rv_chats)).getAdapter() != null);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rv_chats)).getAdapter().getItemCount());

        home.findViewById(R.id.tv_drawer_promotions).performClick();
        await(() -> home.findViewById(R.id.tv_referral_code) != null && ((TextView) home.findViewById(R.id.tv_referral_code)).getText().toString().contains("CASEY11"));
        // Share must be enabled once the referral code is shown.
        assertTrue(home.findViewById(R.id.tv_share).isEnabled());

        home.findViewById(R.id.tv_drawer_support).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof SupportAndFeedbackFragment);
        home.findViewById(R.id.tv_drawer_my_bookings).performClick();
        // No wait is needed here: the bookings fragment is expected to be in the container as soon
        // as the click returns.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof MyBookingFragment);

        home.findViewById(R.id.tv_drawer_profile).performClick();
        assertEquals(CustomerProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.tv_drawer_make_booking).performClick();
        // Making a booking opens the property dialog on the home screen rather than starting
        // another activity.
        await(() -> home.getSupportFragmentManager().findFragmentByTag("SelectCustomerPropertiesDialog") != null);
        home.findViewById(R.id.tv_drawer_invite_friends).performClick();
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        // The invite screen receives the customer's full name as an extra.
        assertEquals("Casey Customer", invite.getStringExtra("customer_name"));

        home.findViewById(R.id.tv_drawer_log_out).performClick();
        // Log out removes access_code from CUSTOMER_SETTING and starts the splash screen.
        assertFalse(home.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).contains("access_code"));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // the chat with the office, read and written (an empty message is not sent); a message deleted
    @Test
    public void theCustomerChatsWithTheOffice() {
        MenuItemsActivity home = home();
        home.findViewById(R.id.tv_drawer_chat).performClick();
        await(() -> home.findViewById(R.id.tv_office_chat) != null);
        home.findViewById(R.id.tv_office_chat).performClick();
        DiscussionBookingActivity chat = next(home, DiscussionBookingActivity.class);
        ListView messages = chat.findViewById(R.id.lv_messages);
        // The office chat opens with one message from the office.
        await(() -> messages.getCount() == 1);
        assertEquals("Office Admin: Hello Casey, how can we help?", messages.getItemAtPosition(0));
        chat.findViewById(R.id.tv_send).performClick();
        assertFalse(backend.lastRequests.containsKey("add-customer-discussion"));
        ((EditText) chat.findViewById(R.id.et_message)).setText("When is my visit?");
        chat.findViewById(R.id.tv_send).performClick();
        await(() -> messages.getCount() == 2);
        // The sent message goes to the top, prefixed with the customer's first name.
        assertEquals("Casey: When is my visit?", messages.getItemAtPosition(0));

        // Long-pressing the newest message asks for confirmation; Yes removes it from both the
        // list and the backend.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        await(() -> chat.getSupportFragmentManager().findFragmentByTag("DialogDiscussionConfirmDelete") != null);
        chat.getSupportFragmentManager().findFragmentByTag("DialogDiscussionConfirmDelete").getView().findViewById(R.id.Yes).performClick();
        await(() -> messages.getCount() == 1);
        assertFalse(backend.collection("discussions").toString().contains("When is my visit?"));
    }

    // the invitation carries the customer's referral code
    @Test
    public void theInvitationSharesTheReferralCode() {
        MenuItemsActivity home = home();
        await(() -> ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString().equals("Casey Customer"));
        home.findViewById(R.id.tv_drawer_invite_friends).performClick();
        InviteFriendsActivity invite = next(home, InviteFriendsActivity.class);
        await(() -> text(invite, R.id.tv_invite_message).contains("CASEY11"));
        invite.findViewById(R.id.tv_share).performClick();
        // The share is started through a chooser, so the real share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Casey Customer invites you to book with us. Use the referral code CASEY11"));
    }

    // a notification opens its booking's details; one of a deleted booking says so
    @Test
    public void aNotificationOpensItsBooking() {
        MenuItemsActivity home = home();
        ListView notifications = list(home, R.id.tv_drawer_notifications, 2);
        shadowOf(home).clearNextStartedActivities(); // the start's permission request
        notifications.performItemClick(null, 1, 0); // B-799, deleted
        await(() -> ShadowDialog.getLatestDialog() != null);
        // A deleted booking's notification shows a dialog with the booking_deleted text and starts
        // nothing.
        assertEquals(home.getString(R.string.booking_deleted), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subTitle)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        notifications.performItemClick(null, 0, 0);
        // The details screen can start after the click returns, so the test waits for it before
        // reading the intent.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(NotTodayBookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(701, details.getIntExtra("booking_id", 0));
        // The intent carries booking 701 by id and by number.
        assertEquals("B-701", details.getStringExtra("booking_num"));
    }

    // back on the bookings asks before leaving
    @Test
    public void backOnTheBookingsAsksBeforeLeaving() {
        MenuItemsActivity home = home();
        // On the bookings screen, back first shows the logout_msg question; Yes then finishes the
        // activity.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(home.getString(R.string.logout_msg), ((TextView) dialog.findViewById(R.id.subTitle)).getText().toString());
        dialog.findViewById(R.id.Yes).performClick();
        assertTrue(home.isFinishing());
    }
}
