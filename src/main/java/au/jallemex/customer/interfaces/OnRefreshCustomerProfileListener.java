package au.jallemex.customer.interfaces;

/** The avatar dialog changed or removed the customer's avatar. */
public interface OnRefreshCustomerProfileListener {
    void onRefreshAvatarProfile(String avatar);

    void onDeleteAvatar();
}
