package au.jallemex.customer.response.customerproperties;

/**
 * One choice of a list or checkbox property field: its id and the text shown.
 */
public class CustomerPropertiesFieldsOptions {

    private int property_field_value_id;
    private String value;

    public CustomerPropertiesFieldsOptions() {
    }

    public int getProperty_field_value_id() {
        return property_field_value_id;
    }

    public String getValue() {
        return value;
    }
}
