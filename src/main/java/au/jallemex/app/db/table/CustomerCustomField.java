/*
 * A customer's answer to one of the company's custom fields (the field's id, name and input
 * type, and the chosen values as child rows). Arrives in the customer JSON ("custom_fields")
 * and the profile responses; stored in "customer_custom_field" pointing at its customer.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

/**
 * The row id is local and generated, while attribute_id carries the company field's id. One
 * customer can hold several rows, which deleteCustomerCustomField finds again by customer_id.
 */
@DatabaseTable(tableName = "customer_custom_field")
public class CustomerCustomField implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_ID = "_id";
    public static final String KEY_CUSTOMER_ID = "customer_id";

    /**
     * Generated by the database on insert; createOrUpdate treats an id of 0 as a new row and
     * inserts it.
     */
    @DatabaseField(generatedId = true, columnName = KEY_ID)
    private int id;

    @SerializedName("attribute_id")
    @DatabaseField(columnName = "attribute_id")
    private int attribute_id;

    @SerializedName("attribute_name")
    @DatabaseField(columnName = "attribute_name")
    private String attribute_name;

    /**
     * ENUM_STRING stores the constant's name as text in the column.
     */
    @SerializedName("attribute_type")
    @DatabaseField(columnName = "attribute_type", dataType = DataType.ENUM_STRING)
    private ContractorAttribute.ViewTypeContractor attribute_type;

    /**
     * Only the customer's id goes into customer_id; loading a row gives a Customer with just that
     * id set.
     */
    @DatabaseField(foreign = true, columnName = KEY_CUSTOMER_ID)
    private Customer customer;

    @SerializedName("values")
    @ForeignCollectionField(eager = true)
    private Collection<CustomerCustomFieldValues> customerCustomFieldValues;

    public CustomerCustomField() {
    }

    public int getAttribute_id() {
        return attribute_id;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    /**
     * The field's input type; unknown when the server sent none.
     */
    public ContractorAttribute.ViewTypeContractor getViewTypeContractor() {
        // A field whose JSON had no attribute_type reads as unknown here, so callers can switch on
        // the type without a null check.
        return attribute_type == null ? ContractorAttribute.ViewTypeContractor.unknown : attribute_type;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Collection<CustomerCustomFieldValues> getCustomerCustomFieldValues() {
        return customerCustomFieldValues;
    }

    public void setCustomerCustomFieldValues(Collection<CustomerCustomFieldValues> customerCustomFieldValues) {
        this.customerCustomFieldValues = customerCustomFieldValues;
    }

    /**
     * Deletes the custom fields stored for this customer, together with their values.
     */
    public static void deleteCustomerCustomField(Customer customer) {
        if (customer == null)
            return;
        try {
            // Builds a subquery selecting the ids of this customer's field rows. It is not run on
            // its own; it is embedded in the values delete below.
            QueryBuilder<CustomerCustomField, Integer> fieldsOfCustomer = MainApplication.customerCustomFieldDao.queryBuilder();
            fieldsOfCustomer.selectColumns(KEY_ID).where().eq(KEY_CUSTOMER_ID, customer.getId());
            DeleteBuilder<CustomerCustomFieldValues, Integer> deleteValues = MainApplication.customerCustomFieldValuesDao.deleteBuilder();
            // The values go first: if the field rows were deleted first, this subquery would find
            // no ids and the values would be left behind with no field.
            deleteValues.where().in(CustomerCustomFieldValues.KEY_CUSTOM_FIELD_ID, fieldsOfCustomer);
            deleteValues.delete();

            DeleteBuilder<CustomerCustomField, Integer> deleteFields = MainApplication.customerCustomFieldDao.deleteBuilder();
            // Once their values are gone, the field rows themselves are removed by customer_id.
            deleteFields.where().eq(KEY_CUSTOMER_ID, customer.getId());
            deleteFields.delete();
        } catch (Exception e) {
            // A failure after the values delete leaves the fields stored without their values. The
            // exception is recorded and swallowed, so Customer.saveCustomers still goes on to
            // write the new fields.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
