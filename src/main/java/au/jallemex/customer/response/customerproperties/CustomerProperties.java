package au.jallemex.customer.response.customerproperties;

import java.util.ArrayList;

/**
 * A property type (for example a house or a pool) with its fields; also the whole response of
 * get-customer-property-fields, where the fields carry the customer's stored values.
 */
public class CustomerProperties {

    private int property_id;
    private String property_name;
    private ArrayList<CustomerPropertiesFields> fields;

    public int getProperty_id() {
        return property_id;
    }

    public String getProperty_name() {
        return property_name;
    }

    public ArrayList<CustomerPropertiesFields> getFields() {
        return fields;
    }
}
