package au.jallemex.customer.response.customerproperties;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;

/**
 * One field of a customer property as the server describes it: its kind (typeText), name,
 * description, options, default and, when editing, the customer's stored value.
 */
public class CustomerPropertiesFields {

    /**
     * The kinds of input a property field takes; each one has its own row in the form.
     */
    public enum TypeText {
        text, number, date, list, checkbox, address, email, phone, image
    }

    private int property_field_id;
    private String property_field_name;
    private String description;
    private TypeText typeText;
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean is_required;
    private int order;
    private String default_value;
    private String value;
    private String value_extra_details;
    private int customer_property_field_value_id;
    private ArrayList<CustomerPropertiesFieldsOptions> options;

    public int getProperty_field_id() {
        return property_field_id;
    }

    public String getProperty_field_name() {
        return property_field_name;
    }

    public String getDescription() {
        return description;
    }

    public TypeText getTypeText() {
        return typeText;
    }

    public boolean isIs_required() {
        return is_required;
    }

    public int getOrder() {
        return order;
    }

    public String getDefault_value() {
        return default_value;
    }

    public String getValue() {
        return value;
    }

    public String getValue_extra_details() {
        return value_extra_details;
    }

    public int getCustomer_property_field_value_id() {
        return customer_property_field_value_id;
    }

    public ArrayList<CustomerPropertiesFieldsOptions> getOptions() {
        return options;
    }
}
