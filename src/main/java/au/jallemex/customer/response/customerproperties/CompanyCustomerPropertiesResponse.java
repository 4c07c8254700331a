package au.jallemex.customer.response.customerproperties;

import java.util.ArrayList;

/**
 * Response of get-company-customer-properties: the property types the company defines, each with
 * its fields.
 */
public class CompanyCustomerPropertiesResponse {

    private ArrayList<CustomerProperties> properties;

    public ArrayList<CustomerProperties> getProperties() {
        return properties;
    }
}
