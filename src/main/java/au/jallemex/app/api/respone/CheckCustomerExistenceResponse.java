package au.jallemex.app.api.respone;

/**
 * Response of check-customer-existence: the customer's id and profile id. CustomerUtils keeps one as the
 * customer a new booking is for.
 */
public class CheckCustomerExistenceResponse {

    private int customerId;
    private int profile_id;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }
}
