package au.jallemex.app.api.respone;

import java.util.ArrayList;

/**
 * One property of a customer with the values the customer has for it.
 */
public class CustomerProperities {

    private int property_id;
    private String property_name;
    private ArrayList<PropertyValue> values;

    public int getProperty_id() {
        return property_id;
    }

    public String getProperty_name() {
        return property_name;
    }

    public ArrayList<PropertyValue> getValues() {
        return values;
    }

    /**
     * One value of a property; property_id is stamped on it from its parent property.
     */
    public static class PropertyValue {

        private int customer_property_id;
        private String customer_property_name;
        private int property_id;

        public int getCustomer_property_id() {
            return customer_property_id;
        }

        public String getCustomer_property_name() {
            return customer_property_name;
        }

        public int getProperty_id() {
            return property_id;
        }

        public void setProperty_id(int property_id) {
            this.property_id = property_id;
        }
    }
}
