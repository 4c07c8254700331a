/*
 * One value of a customer's custom-field answer: the picked list value's id, or the typed text.
 * Stored in "customer_custom_field_values" under its CustomerCustomField.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite row and Gson target for one answer value; call setCustomerCustomField before storing it
 * so its parent column is filled.
 */
@DatabaseTable(tableName = "customer_custom_field_values")
public class CustomerCustomFieldValues implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_CUSTOM_FIELD_ID = "customer_custom_field_id";

    /**
     * Generated by the database on insert, so it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @SerializedName("attribute_value_id")
    @DatabaseField(columnName = "attribute_value_id")
    private String attribute_value_id;

    @SerializedName("value")
    @DatabaseField(columnName = "value")
    private String value;

    /**
     * Only the parent's id is read back with the row; foreignAutoRefresh is not set, so the
     * parent's other fields stay unloaded.
     */
    @DatabaseField(foreign = true, columnName = KEY_CUSTOM_FIELD_ID)
    private CustomerCustomField customerCustomField;

    /**
     * ORMLite needs this no-argument constructor to build rows read from the table.
     */
    public CustomerCustomFieldValues() {
    }

    public String getAttributeValueID() {
        return attribute_value_id;
    }

    public String getValue() {
        return value;
    }

    public void setCustomerCustomField(CustomerCustomField customerCustomField) {
        this.customerCustomField = customerCustomField;
    }
}
