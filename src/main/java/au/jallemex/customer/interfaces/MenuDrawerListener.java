/*
 * Callbacks for the drawer entries, one per entry, implemented by the host activity.
 */
package au.jallemex.customer.interfaces;

/** The customer home's drawer entries. */
public interface MenuDrawerListener {
    void onMakeBookingClick();

    void onMyBookingClick();

    void onPaymentClick();

    void onChatClick();

    void onNotificationClick();

    void onPromotionClick();

    void onProfileClick();

    void onInviteFriendsClick();

    void onSupportAndFeedbackClick();

    void onLogOutClick();

    /**
     * MyBookingDrawerFragment never calls this one.
     */
    void onLogOutClickWithoutRestart();
}
