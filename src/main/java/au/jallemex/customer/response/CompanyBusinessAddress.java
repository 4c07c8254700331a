package au.jallemex.customer.response;

import au.jallemex.app.db.table.BusinessAddress;

import java.util.ArrayList;

/**
 * Response of get-company-business-address-customer-guest: the company's business type ("mobile"
 * or "fixed") and, for a fixed business, the addresses a customer can choose from.
 */
public class CompanyBusinessAddress {

    private String business_type;
    private BusinessAddressObject business_addressObject;

    public String getBusiness_type() {
        return business_type;
    }

    public BusinessAddressObject getBusiness_addressObject() {
        return business_addressObject;
    }

    /**
     * Holder of the company's business address list.
     */
    public static class BusinessAddressObject {

        private ArrayList<BusinessAddress> business_address;

        public ArrayList<BusinessAddress> getBusiness_address() {
            return business_address;
        }
    }
}
