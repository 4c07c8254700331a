/*
 * An attribute of a booked service (size, quantity, a chosen option...), with its input type
 * and its value rows. Arrives inside the booking service JSON and is stored in
 * "service_attribute" pointing at its service; the customer profile also builds unsaved ones
 * from the company's custom fields.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "service_attribute")
public class ServiceAttribute {

    /**
     * These column-name constants are the ones ServiceAttributeValue queries use to find a
     * service's attribute by booking service and by variable name or name, so renaming a column
     * here changes those lookups too.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_BOOKING_SERVICE_ID = "booking_service_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_VARIABLE_NAME = "variable_name";

    /**
     * The primary key is text. ServiceAttributeValue looks up the value rows of an attribute by
     * this string in its service_attribute_id column.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private String id;

    @SerializedName("attribute_id")
    @DatabaseField(columnName = "attribute_id")
    private int attributeID;

    @SerializedName("name")
    @DatabaseField(columnName = KEY_NAME)
    private String serviceAttrubuteName;

    @SerializedName("variable_name")
    @DatabaseField(columnName = KEY_VARIABLE_NAME)
    private String serviceAttributeVariableName;

    /**
     * ENUM_STRING stores the enum constant's name as text, not its ordinal.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
    private ContractorAttribute.ViewTypeContractor viewTypeContractor;

    /**
     * The JSON value goes through NumberToBooleanAdapter instead of Gson's default boolean
     * reading.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_hidden")
    @DatabaseField(columnName = "is_hidden")
    private boolean is_hidden;

    /**
     * Gson fills this from the "values" array; when read back from the database, it is a lazy
     * collection that queries service_attribute_value on access. Saving the attribute does not
     * save these rows; each value is its own row and needs its own service_attribute reference.
     */
    @SerializedName("values")
    @ForeignCollectionField(eager = false)
    private Collection<ServiceAttributeValue> serviceAttributeValues;

    /**
     * Foreign link written as booking_service_id; the name lookup filters on it, so an attribute
     * saved without setBookingService is never found for a service.
     */
    @DatabaseField(foreign = true, columnName = KEY_BOOKING_SERVICE_ID)
    private BookingService bookingService;

    public ServiceAttribute() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAttributeID() {
        return attributeID;
    }

    public void setAttributeID(int attributeID) {
        this.attributeID = attributeID;
    }

    public String getServiceAttrubuteName() {
        return serviceAttrubuteName;
    }

    public void setServiceAttrubuteName(String serviceAttrubuteName) {
        this.serviceAttrubuteName = serviceAttrubuteName;
    }

    public void setServiceAttributeVariableName(String serviceAttributeVariableName) {
        this.serviceAttributeVariableName = serviceAttributeVariableName;
    }

    public ContractorAttribute.ViewTypeContractor getViewTypeContractor() {
        return viewTypeContractor;
    }

    public void setViewTypeContractor(ContractorAttribute.ViewTypeContractor viewTypeContractor) {
        this.viewTypeContractor = viewTypeContractor;
    }

    public void setIs_hidden(boolean is_hidden) {
        this.is_hidden = is_hidden;
    }

    /**
     * Null when the JSON had no "values" and the setter was never called; otherwise the Gson list,
     * the list from the setter, or the lazy database collection.
     */
    public Collection<ServiceAttributeValue> getServiceAttributeValues() {
        return serviceAttributeValues;
    }

    /**
     * Replaces the collection with a plain list; this does not write any value rows.
     */
    public void setServiceAttributeValues(ArrayList<ServiceAttributeValue> serviceAttributeValues) {
        this.serviceAttributeValues = serviceAttributeValues;
    }

    public void setBookingService(BookingService bookingService) {
        this.bookingService = bookingService;
    }
}
