/*
 * One selectable value of a list-type ContractorAttribute (dropdown, set, multiselect), with its
 * cost. Filled by Gson inside the attribute; stored in "contractor_attribute_list_value".
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Instances are only read here: the fields have no setters, so Gson and ORMLite fill them by
 * reflection, and both rely on the empty public constructor to create the object first.
 */
@DatabaseTable(tableName = "contractor_attribute_list_value")
public class ContractorAttributeListValue {

    /**
     * The server's value id is the primary key, so writing a value whose id is already stored
     * replaces that row instead of adding a second one.
     */
    @SerializedName("attribute_value_id")
    @DatabaseField(id = true, columnName = "attribute_value_id")
    private int attribute_value_id;

    /**
     * Indexed so that the values belonging to one attribute can be looked up by attribute id
     * without scanning the whole table.
     */
    @SerializedName("attribute_id")
    @DatabaseField(columnName = "attribute_id", index = true)
    private int attribute_id;

    @SerializedName("attribute_value")
    @DatabaseField(columnName = "attribute_value")
    private String attribute_value;

    /**
     * Kept as the text the server sent; nothing in this class parses it into a number.
     */
    @SerializedName("cost")
    @DatabaseField(columnName = "cost")
    private String cost;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_deleted")
    @DatabaseField(columnName = "is_deleted")
    private boolean is_deleted;

    public ContractorAttributeListValue() {
    }

    public int getAttribute_value_id() {
        return attribute_value_id;
    }

    public int getAttribute_id() {
        return attribute_id;
    }

    public String getAttribute_value() {
        return attribute_value;
    }

    public String getCost() {
        return cost;
    }

    public boolean is_deleted() {
        return is_deleted;
    }
}
