/*
 * A further contact person of a customer (besides the customer's own details). Arrives in the
 * customer JSON ("contacts") and is stored in "customer_contact" pointing at its customer; the
 * screens also build unsaved ones to list the customer himself among the contacts.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A contact gets its customer_id from setCustomer before it is written, as Customer.saveCustomers
 * does. A contact built in code and never given a customer keeps a null reference, so it has no
 * customer_id.
 */
@DatabaseTable(tableName = "customer_contact")
public class CustomerContact implements Serializable {

    /**
     * As in Customer, the explicit value keeps Java serialization from deriving one from the
     * class's structure, since contacts are serialized along with their customer.
     */
    private static final long serialVersionUID = 1L;

    public static final String KEY_ID = "_id";
    public static final String KEY_CUSTOMER_ID = "customer_id";

    /**
     * The primary key is the server's contact id, held in a primitive that stays 0 when the JSON
     * has none. setId lets an id be assigned to a contact built outside Gson.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private int id;

    @SerializedName("first_name")
    @DatabaseField(columnName = "first_name")
    private String first_name;

    @SerializedName("last_name")
    @DatabaseField(columnName = "last_name")
    private String last_name;

    @SerializedName("email1")
    @DatabaseField(columnName = "email1")
    private String email1;

    @SerializedName("email2")
    @DatabaseField(columnName = "email2")
    private String email2;

    @SerializedName("email3")
    @DatabaseField(columnName = "email3")
    private String email3;

    @SerializedName("mobile1")
    @DatabaseField(columnName = "mobile1")
    private String mobile1;

    @SerializedName("mobile2")
    @DatabaseField(columnName = "mobile2")
    private String mobile2;

    @SerializedName("mobile3")
    @DatabaseField(columnName = "mobile3")
    private String mobile3;

    @SerializedName("phone1")
    @DatabaseField(columnName = "phone1")
    private String phone1;

    @SerializedName("phone2")
    @DatabaseField(columnName = "phone2")
    private String phone2;

    @SerializedName("phone3")
    @DatabaseField(columnName = "phone3")
    private String phone3;

    @SerializedName("user_role")
    @DatabaseField(columnName = "user_role")
    private String user_role;

    /**
     * ORMLite stores only the customer's id in customer_id. Because the field is not set to
     * auto-refresh, a contact loaded from the table holds a Customer with just that id filled in.
     */
    @DatabaseField(foreign = true, columnName = KEY_CUSTOMER_ID)
    private Customer customer;

    public CustomerContact() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getEmail3() {
        return email3;
    }

    public void setEmail3(String email3) {
        this.email3 = email3;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getMobile3() {
        return mobile3;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public String getUser_role() {
        return user_role;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * The stored contact with this id, or null.
     */
    public static CustomerContact getCustomerContactByID(int contactId) {
        try {
            // queryForId returns null when no contact has this id; a SQL error is printed and also
            // ends in null.
            return MainApplication.customerContactDao.queryForId(contactId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every contact of the customer with this id.
     */
    public static void delete(int customerId) {
        try {
            DeleteBuilder<CustomerContact, Integer> deleteBuilder = MainApplication.customerContactDao.deleteBuilder();
            // The filter is on customer_id, not on the primary key, because the argument is a
            // customer id: every contact of that customer is removed in one statement, and a
            // customer with none makes this a no-op.
            deleteBuilder.where().eq(KEY_CUSTOMER_ID, customerId);
            deleteBuilder.delete();
        } catch (Exception e) {
            // Failures are recorded and swallowed, so Customer.saveCustomers still goes on to
            // write the new contacts; any old contact that kept the same id is then updated by
            // createOrUpdate.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
