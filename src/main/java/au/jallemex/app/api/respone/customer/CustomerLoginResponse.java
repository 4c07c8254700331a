package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.Customer;

import com.google.gson.annotations.JsonAdapter;

/**
 * Response of the customer login: the session under "resultObject" and the customer under
 * "customerObject". On a refused social login, active and available tell whether the account
 * exists at all.
 */
public class CustomerLoginResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private String msg;
    private boolean active;
    private boolean available;
    private ResultObject resultObject;
    private Customer customerObject;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAvailable() {
        return available;
    }

    public ResultObject getResultObject() {
        return resultObject;
    }

    public Customer getCustomerObject() {
        return customerObject;
    }

    /**
     * The customer's session: token, id, number of bookings and whether the login is universal.
     */
    public static class ResultObject {

        private String access_token;
        private int customer_id;
        private int booking_count;
        private boolean universal_login;

        public String getAccess_token() {
            return access_token;
        }

        public int getCustomer_id() {
            return customer_id;
        }

        public int getBooking_count() {
            return booking_count;
        }

        public boolean isUniversal_login() {
            return universal_login;
        }
    }
}
