/*
 * A custom field the company defines for customers (name, input type, default value and, for
 * list types, its values). Gson fills it from the custom-attributes responses; the profile and
 * booking screens keep the customer's current choices in the selected lists and the
 * "_Original" copies, which are screen state and have no column.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

@DatabaseTable(tableName = "contractor_attribute")
public class ContractorAttribute {

    @SerializedName("attribute_id")
    @DatabaseField(id = true, columnName = "attribute_id")
    private int attribute_id;

    @SerializedName("contractor_attribute_name")
    @DatabaseField(columnName = "contractor_attribute_name")
    private String contractor_attribute_name;

    @SerializedName("contractor_attribute_variable_name")
    @DatabaseField(columnName = "contractor_attribute_variable_name")
    private String contractor_attribute_variable_name;

    @SerializedName("contractor_attribute_type")
    @DatabaseField(columnName = "contractor_attribute_type", dataType = DataType.ENUM_STRING)
    private ViewTypeContractor contractor_attribute_type;

    @SerializedName("contractor_attribute_default_value")
    @DatabaseField(columnName = "contractor_attribute_default_value")
    private String contractor_attribute_default_value;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("contractor_is_list")
    @DatabaseField(columnName = "contractor_is_list")
    private boolean contractor_is_list;

    @SerializedName("cost")
    @DatabaseField(columnName = "cost")
    private String cost;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_deleted")
    @DatabaseField(columnName = "is_deleted")
    private boolean is_deleted;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_hidden")
    @DatabaseField(columnName = "is_hidden")
    private boolean is_hidden;

    /**
     * Display position; sortedAttributes orders by it.
     */
    @SerializedName("sort_order")
    @DatabaseField(columnName = "sort_order")
    private int sort_order;

    @SerializedName("list_values")
    private ArrayList<ContractorAttributeListValue> contractorAttributeListValue;

    private ArrayList<ContractorAttributeListValue> contractorAttributeSelectedListValue = new ArrayList<>();

    private ArrayList<ContractorAttributeListValue> contractorAttributeSelectedListValueOriginal = new ArrayList<>();

    private String contractor_attribute_default_value_Original;

    public ContractorAttribute() {
    }

    public int getAttribute_id() {
        return attribute_id;
    }

    public String getContractor_attribute_name() {
        return contractor_attribute_name;
    }

    public String getContractor_attribute_variable_name() {
        return contractor_attribute_variable_name;
    }

    /**
     * A type the app does not know, or none, reads as unknown.
     */
    public ViewTypeContractor getContractor_attribute_type() {
        return contractor_attribute_type == null ? ViewTypeContractor.unknown : contractor_attribute_type;
    }

    public String getContractor_attribute_default_value() {
        return contractor_attribute_default_value;
    }

    public void setContractor_attribute_default_value(String contractor_attribute_default_value) {
        this.contractor_attribute_default_value = contractor_attribute_default_value;
    }

    public void setContractor_attribute_default_value_Original(String contractor_attribute_default_value_Original) {
        this.contractor_attribute_default_value_Original = contractor_attribute_default_value_Original;
    }

    public boolean getContractor_is_list() {
        return contractor_is_list;
    }

    public String getCost() {
        return cost;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public boolean is_hidden() {
        return is_hidden;
    }

    public Collection<ContractorAttributeListValue> getContractorAttributeListValue() {
        return contractorAttributeListValue;
    }

    public void setContractorAttributeListValue(ArrayList<ContractorAttributeListValue> contractorAttributeListValue) {
        this.contractorAttributeListValue = contractorAttributeListValue;
    }

    /**
     * The values the customer has picked; never null.
     */
    public Collection<ContractorAttributeListValue> getContractorAttributeSelectedListValue() {
        if (contractorAttributeSelectedListValue == null)
            contractorAttributeSelectedListValue = new ArrayList<>();
        return contractorAttributeSelectedListValue;
    }

    /**
     * The picked values as they were loaded, to tell later edits apart; never null.
     */
    public Collection<ContractorAttributeListValue> getContractorAttributeSelectedListValueOriginal() {
        if (contractorAttributeSelectedListValueOriginal == null)
            contractorAttributeSelectedListValueOriginal = new ArrayList<>();
        return contractorAttributeSelectedListValueOriginal;
    }

    /**
     * Returns the attributes ordered by sort_order, then by attribute id; the list passed in is
     * sorted in place and returned.
     */
    public static ArrayList<ContractorAttribute> sortedAttributes(ArrayList<ContractorAttribute> attributes) {
        if (attributes == null)
            return new ArrayList<>();
        Collections.sort(attributes, new Comparator<ContractorAttribute>() {
            @Override
            public int compare(ContractorAttribute o1, ContractorAttribute o2) {
                if (o1.sort_order != o2.sort_order)
                    return o1.sort_order < o2.sort_order ? -1 : 1;
                return Integer.compare(o1.attribute_id, o2.attribute_id);
            }
        });
        return attributes;
    }

    /**
     * Input types of custom fields and service attributes, named as the server sends them. The
     * order is relied on: the finish-job screen switches on ordinal() when it sends attribute
     * values (0, 7, 8 as arrays of value ids, 3 and 9 as one value id, the rest as text).
     */
    public enum ViewTypeContractor {
        multiselect, text_input, long_text, Enum, date, time, checkbox, set, textView, dropdown, unknown
    }
}
