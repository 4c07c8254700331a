/*
 * The value of a service attribute: the text, or the chosen option's id and cost (for set and
 * multiselect attributes Booking stores all choices as one JSON array in a single row). Stored in
 * "service_attribute_value" pointing at its attribute; the static helpers read the stored value,
 * value id or cost of an attribute for the save-booking request.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable(tableName = "service_attribute_value")
public class ServiceAttributeValue {

    public static final String KEY_SERVICE_ATTRIBUTE_ID = "service_attribute_id";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private int id;

    @SerializedName("value")
    @DatabaseField(columnName = "value")
    private String value;

    @SerializedName("value_id")
    @DatabaseField(columnName = "value_id")
    private String attributeValueID;

    @SerializedName("cost")
    @DatabaseField(columnName = "cost")
    private String cost;

    @DatabaseField(foreign = true, columnName = KEY_SERVICE_ATTRIBUTE_ID)
    private ServiceAttribute service_attribute;

    public ServiceAttributeValue() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAttributeValueID() {
        return attributeValueID;
    }

    public void setAttributeValueID(String attributeValueID) {
        this.attributeValueID = attributeValueID;
    }

    public String getCost() {
        return cost;
    }

    public void setService_attribute(ServiceAttribute service_attribute) {
        this.service_attribute = service_attribute;
    }

    /**
     * The first stored value row of the attribute with this id, or null.
     */
    private static ServiceAttributeValue getByAttributeId(String attributeId) {
        if (attributeId == null)
            return null;
        try {
            return MainApplication.serviceattributevalueDao.queryBuilder().where()
                    .eq(KEY_SERVICE_ATTRIBUTE_ID, attributeId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * The stored value of the attribute with this id; "" when there is none.
     */
    public static String getServiceAtrributeID(String attributeId) {
        ServiceAttributeValue attributeValue = getByAttributeId(attributeId);
        return attributeValue == null ? "" : orEmpty(attributeValue.value);
    }

    /**
     * The chosen option id of the attribute with this id; "" when there is none.
     */
    public static String getServiceAtrributeValueID(String attributeId) {
        ServiceAttributeValue attributeValue = getByAttributeId(attributeId);
        return attributeValue == null ? "" : orEmpty(attributeValue.attributeValueID);
    }

    /**
     * The cost of the attribute with this id; "" when there is none.
     */
    public static String getServiceAttributeValueCostByAttributeId(String attributeId) {
        ServiceAttributeValue attributeValue = getByAttributeId(attributeId);
        return attributeValue == null ? "" : orEmpty(attributeValue.cost);
    }

    /**
     * The stored value of the booked service's attribute with this variable name (or name), for
     * example the billing unit of "unit_price"; "" when the service has no such attribute.
     */
    public static String getServiceAttributeIDByName(String name, int bookingServiceId) {
        try {
            QueryBuilder<ServiceAttribute, Integer> queryBuilder = MainApplication.serviceattributeDao.queryBuilder();
            Where<ServiceAttribute, Integer> where = queryBuilder.where();
            where.and(where.eq(ServiceAttribute.KEY_BOOKING_SERVICE_ID, bookingServiceId),
                    where.or(where.eq(ServiceAttribute.KEY_VARIABLE_NAME, name),
                            where.eq(ServiceAttribute.KEY_NAME, name)));
            ServiceAttribute serviceAttribute = queryBuilder.queryForFirst();
            if (serviceAttribute != null)
                return getServiceAtrributeID(serviceAttribute.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "";
    }
}
