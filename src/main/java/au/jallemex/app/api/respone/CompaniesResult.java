package au.jallemex.app.api.respone;

/**
 * One company (branch): its id, names, country code, and the customer id and the account role
 * (user_role) the user has there.
 */
public class CompaniesResult {

    private int company_id;
    private String company_name;
    private String company_business_name;
    private String country_code;
    private int customer_id;
    private String user_role;

    public int getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_business_name() {
        return company_business_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public String getUser_role() {
        return user_role;
    }
}
