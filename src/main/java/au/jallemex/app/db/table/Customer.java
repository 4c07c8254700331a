/*
 * The customer of a booking: contact details, address, avatar and, as child rows, the other
 * contacts and the answers to the company's custom fields. Arrives inside the booking JSON
 * ("customer") and in the customer details response, is stored in "customer" (Booking holds it
 * through customer_id and saves it), and is parcelled inside a Booking through Java
 * serialization, so it and its children are Serializable and its collections load eagerly.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.adapters.StringToDoubleAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Nothing here cascades: writing or deleting the customer row leaves the contact and custom-field
 * rows alone, so saveCustomers and the separate deletes in CustomerContact and CustomerCustomField
 * handle the children explicitly.
 */
@DatabaseTable(tableName = "customer")
public class Customer implements Serializable {

    /**
     * An explicit value stops Java serialization from deriving one from the class's structure, so
     * compatible edits to the class do not make a serialized Customer unreadable.
     */
    private static final long serialVersionUID = 1L;

    public static final String KEY_ID = "_id";

    /**
     * The server's customer id is the primary key. The Integer box is null when the JSON carries
     * an explicit null, and getId turns that into 0.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private Integer id = 0;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    @SerializedName("business_name")
    @DatabaseField(columnName = "business_name")
    private String business_name;

    @SerializedName("customer_type")
    @DatabaseField(columnName = "customer_type")
    private String customer_type;

    @SerializedName("user_role")
    @DatabaseField(columnName = "user_role")
    private String user_role;

    @SerializedName("first_name1")
    @DatabaseField(columnName = "first_name1")
    private String first_name1;

    @SerializedName("last_name1")
    @DatabaseField(columnName = "last_name1")
    private String last_name1;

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

    @SerializedName("address")
    @DatabaseField(columnName = "address")
    private String address;

    @SerializedName("unit_lot_number")
    @DatabaseField(columnName = "unit_lot_number")
    private String unit_lot_number;

    @SerializedName("street_number")
    @DatabaseField(columnName = "street_number")
    private String street_number;

    @SerializedName("street_address")
    @DatabaseField(columnName = "street_address")
    private String street_address;

    @SerializedName("suburb")
    @DatabaseField(columnName = "suburb")
    private String suburb;

    @SerializedName("state")
    @DatabaseField(columnName = "state")
    private String state;

    @SerializedName("postcode")
    @DatabaseField(columnName = "postcode")
    private String postcode;

    @SerializedName("country")
    @DatabaseField(columnName = "country")
    private String country;

    @SerializedName("country_code")
    @DatabaseField(columnName = "country_code")
    private String country_code;

    @SerializedName("customer_avatar")
    @DatabaseField(columnName = "customer_avatar")
    private String customer_avatar;

    /**
     * Coordinates pass through StringToDoubleAdapter and are boxed, so a missing value can stay
     * null both in the object and in the column; the getters below report null as 0.0.
     */
    @JsonAdapter(StringToDoubleAdapter.class)
    @SerializedName("lat")
    @DatabaseField(columnName = "lat")
    private Double lat;

    @JsonAdapter(StringToDoubleAdapter.class)
    @SerializedName("lon")
    @DatabaseField(columnName = "lon")
    private Double lon;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("first_time_offer")
    @DatabaseField(columnName = "first_time_offer")
    private boolean first_time_offer;

    /**
     * Eager loading fills this list, when the customer is queried, with every stored contact whose
     * customer_id matches, so queryForId returns the contacts together with the row.
     */
    @SerializedName("contacts")
    @ForeignCollectionField(eager = true)
    private Collection<CustomerContact> customerContacts;

    /**
     * A maxEagerLevel of 2 lets eager loading reach one level further, so each loaded custom field
     * also arrives with its own eager values collection. At ORMLite's default level of 1, those
     * nested values would not be loaded eagerly.
     */
    @SerializedName("custom_fields")
    @ForeignCollectionField(eager = true, maxEagerLevel = 2)
    private Collection<CustomerCustomField> custom_fields;

    public Customer() {
    }

    /**
     * A null id reads as 0, so callers such as the deletes in saveCustomers always receive a plain
     * int.
     */
    public int getId() {
        return id == null ? 0 : id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getCustomer_type() {
        return customer_type;
    }

    public String getUser_role() {
        return user_role;
    }

    public String getFirst_name1() {
        return first_name1;
    }

    public void setFirst_name1(String first_name1) {
        this.first_name1 = first_name1;
    }

    public String getLast_name1() {
        return last_name1;
    }

    public void setLast_name1(String last_name1) {
        this.last_name1 = last_name1;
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

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public String getAddress() {
        return address;
    }

    public String getUnit_lot_number() {
        return unit_lot_number;
    }

    public void setUnit_lot_number(String unit_lot_number) {
        this.unit_lot_number = unit_lot_number;
    }

    public String getStreet_number() {
        return street_number;
    }

    public void setStreet_number(String street_number) {
        this.street_number = street_number;
    }

    public String getStreet_address() {
        return street_address;
    }

    public void setStreet_address(String street_address) {
        this.street_address = street_address;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCustomer_avatar() {
        return customer_avatar;
    }

    /**
     * A null latitude reads as 0.0, so a caller gets a number even when the server sent no
     * coordinate; getLon does the same for longitude.
     */
    public double getLat() {
        return lat == null ? 0.0 : lat;
    }

    /**
     * The primitive is boxed on assignment, so after a set the field is no longer null.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon == null ? 0.0 : lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isFirst_time_offer() {
        return first_time_offer;
    }

    public Collection<CustomerContact> getCustomerContacts() {
        return customerContacts;
    }

    public Collection<CustomerCustomField> getCustom_fields() {
        return custom_fields;
    }

    /**
     * Writes the given customer's custom fields, each with its values, pointing every row at
     * that customer. Old rows are not removed here; Booking.save and saveCustomers delete them
     * first.
     */
    public void saveCustomerAttribute(Customer customer) {
        // A customer whose JSON had no custom_fields key keeps a null collection, so nothing is
        // written and any rows already stored for it stay as they are.
        if (customer == null || customer.getCustom_fields() == null)
            return;
        // The loop works on an ArrayList copy, so the DAO writes inside it never iterate the
        // collection being read.
        for (CustomerCustomField customField : new ArrayList<>(customer.getCustom_fields())) {
            try {
                // The reference must be set before the write, because the foreign customer_id
                // column is taken from it; without it the row would have no customer and
                // deleteCustomerCustomField would never match it.
                customField.setCustomer(customer);
                // The field's id is generated by the database and is 0 on an object fresh from
                // JSON, so createOrUpdate inserts a new row each time. That is why the customer's
                // old rows have to be deleted before this runs, or each save would add another
                // copy.
                MainApplication.customerCustomFieldDao.createOrUpdate(customField);
                if (customField.getCustomerCustomFieldValues() != null) {
                    for (CustomerCustomFieldValues value : new ArrayList<>(customField.getCustomerCustomFieldValues())) {
                        // Each value is pointed at its field, whose generated id was set on the
                        // object by the insert just above, so the value rows join the newly
                        // written field row.
                        value.setCustomerCustomField(customField);
                        MainApplication.customerCustomFieldValuesDao.createOrUpdate(value);
                    }
                }
            } catch (SQLException e) {
                // Each field has its own try, so a SQL failure on one field is recorded and the
                // remaining fields are still written.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces each listed customer with its contacts and custom fields.
     */
    public static void saveCustomers(ArrayList<Customer> customers) {
        if (customers == null)
            return;
        for (Customer customer : customers) {
            if (customer == null)
                continue;
            // Old contacts and custom fields are removed before the customer is written, so
            // entries the server no longer sends do not linger. Both deletes catch their own
            // errors, so a failed delete does not stop the writes below.
            CustomerContact.delete(customer.getId());
            CustomerCustomField.deleteCustomerCustomField(customer);
            try {
                // createOrUpdate keys on the server id: a customer already stored under this id is
                // updated, and any other is inserted.
                MainApplication.customerDao.createOrUpdate(customer);
                // Custom fields are written after the customer row and before the contacts; each
                // child gets the customer reference just before its own write.
                customer.saveCustomerAttribute(customer);
                if (customer.getCustomerContacts() != null) {
                    for (CustomerContact contact : new ArrayList<>(customer.getCustomerContacts())) {
                        // As with the custom fields, the reference supplies customer_id. Contacts
                        // keep the server's id, so createOrUpdate updates any contact still stored
                        // under that id.
                        contact.setCustomer(customer);
                        MainApplication.customerContactDao.createOrUpdate(contact);
                    }
                }
            } catch (SQLException e) {
                // A SQL error while writing the customer row or one of its contacts skips the rest
                // of that customer only; the loop carries on with the next customer.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The stored customer with this id, with its contacts and custom fields, or null.
     */
    public static Customer getCustomerByID(int customerId) {
        try {
            // queryForId returns null when no row has this id; otherwise the eager collections
            // come back holding the stored contacts, and the custom fields with their values.
            return MainApplication.customerDao.queryForId(customerId);
        } catch (SQLException e) {
            // A SQL error is printed and also ends in the null below.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the customer row only; contacts and custom fields have their own deletes.
     */
    public static void delete(int customerId) {
        try {
            DeleteBuilder<Customer, Integer> deleteBuilder = MainApplication.customerDao.deleteBuilder();
            // The match is on the primary key, so at most one row is removed.
            deleteBuilder.where().eq(KEY_ID, customerId);
            deleteBuilder.delete();
        } catch (Exception e) {
            // Any failure is recorded to Crashlytics and swallowed, so callers get no signal that
            // the row remained.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
