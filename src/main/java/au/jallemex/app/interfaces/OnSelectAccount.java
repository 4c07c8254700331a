package au.jallemex.app.interfaces;

/**
 * The account chosen in MultipleRolesInSameCompanyDialog when one email has several accounts: to
 * log in with it, or to reset its password.
 */
public interface OnSelectAccount {

    void selectAccount(String account_type);

    void selectAccountForResetPassword(String accountType, String email_reset_password);
}
