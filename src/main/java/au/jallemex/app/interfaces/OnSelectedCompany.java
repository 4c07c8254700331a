package au.jallemex.app.interfaces;

/**
 * The company, and the account the user has there, chosen in DialogSelectCompany.
 */
public interface OnSelectedCompany {

    void onSelectedCompany(int company_id, String account_type);
}
