package au.jallemex.customer.response.customerproperties;

import java.util.ArrayList;

/**
 * A property type (for example a house or a pool) with its fields; also the whole response of
 * get-customer-property-fields, where the fields carry the customer's stored values.
 */
public class CustomerProperties {

    private int property_id;
    private ArrayList<CustomerPropertiesFields> fields;

    public int getProperty_id() {
        return property_id;
    }

    public ArrayList<CustomerPropertiesFields> getFields() {
        return fields;
    }
}
