/*
 * Carries one property field's answer between the form, the camera screen and the save request.
 * The Parcel constructor and writeToParcel must handle the fields in the same order and with the
 * same types, since a Parcel is read by position only. Every setter stores its value as given,
 * with no checks, so a field that is not set stays 0 or null. typeText travels as the enum
 * constant's name.
 */
package au.jallemex.customer.response.customerproperties;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The value a customer gives one property field, sent on save as one JSON object. The is_* flags
 * are 1 or 0; temp_field_value holds a picked photo's local path until its upload gives
 * field_value. Parcelable, as it travels through the camera screen and back.
 */
public class CustomerPropertiesFieldsValue implements Parcelable {

    private int field_id;
    private String field_value;
    private int customer_property_field_value_id;
    private int is_new;
    private int is_checkbox;
    private int is_option;
    private int is_address;
    private int is_image;
    private int order;
    /**
     * The kind of input this answer came from, taken from the field it answers.
     */
    private CustomerPropertiesFields.TypeText typeText;
    private String value_extra_details;
    private String temp_field_value;

    public CustomerPropertiesFieldsValue() {
    }

    /**
     * Reads ten values in the order writeToParcel writes them. If a field is added or moved on one
     * side only, every later value is read from the wrong slot.
     */
    protected CustomerPropertiesFieldsValue(Parcel in) {
        field_id = in.readInt();
        field_value = in.readString();
        customer_property_field_value_id = in.readInt();
        is_new = in.readInt();
        is_checkbox = in.readInt();
        is_option = in.readInt();
        is_address = in.readInt();
        is_image = in.readInt();
        order = in.readInt();
        String type = in.readString();
        // A null name stands for a null typeText. A null name must not reach valueOf, which throws
        // on null; a non-null name is one that writeToParcel took from name().
        typeText = type == null ? null : CustomerPropertiesFields.TypeText.valueOf(type);
        value_extra_details = in.readString();
        temp_field_value = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR to rebuild single objects and arrays from a
     * Parcel, for example when the camera screen hands the value back.
     */
    public static final Creator<CustomerPropertiesFieldsValue> CREATOR = new Creator<CustomerPropertiesFieldsValue>() {
        @Override
        public CustomerPropertiesFieldsValue createFromParcel(Parcel in) {
            return new CustomerPropertiesFieldsValue(in);
        }

        @Override
        public CustomerPropertiesFieldsValue[] newArray(int size) {
            return new CustomerPropertiesFieldsValue[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(field_id);
        dest.writeString(field_value);
        dest.writeInt(customer_property_field_value_id);
        dest.writeInt(is_new);
        dest.writeInt(is_checkbox);
        dest.writeInt(is_option);
        dest.writeInt(is_address);
        dest.writeInt(is_image);
        dest.writeInt(order);
        // The name is written rather than the enum itself, so a missing type is sent as a null
        // string and the reading side can tell it apart.
        dest.writeString(typeText == null ? null : typeText.name());
        dest.writeString(value_extra_details);
        dest.writeString(temp_field_value);
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so 0 is the right flag set.
        return 0;
    }

    public int getField_id() {
        return field_id;
    }

    public void setField_id(int field_id) {
        this.field_id = field_id;
    }

    public String getField_value() {
        return field_value;
    }

    public void setField_value(String field_value) {
        this.field_value = field_value;
    }

    public int getCustomer_property_field_value_id() {
        return customer_property_field_value_id;
    }

    public void setCustomer_property_field_value_id(int customer_property_field_value_id) {
        this.customer_property_field_value_id = customer_property_field_value_id;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_checkbox() {
        return is_checkbox;
    }

    public void setIs_checkbox(int is_checkbox) {
        this.is_checkbox = is_checkbox;
    }

    public int getIs_option() {
        return is_option;
    }

    public void setIs_option(int is_option) {
        this.is_option = is_option;
    }

    public int getIs_address() {
        return is_address;
    }

    public void setIs_address(int is_address) {
        this.is_address = is_address;
    }

    public int getIs_image() {
        return is_image;
    }

    public void setIs_image(int is_image) {
        this.is_image = is_image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public CustomerPropertiesFields.TypeText getTypeText() {
        return typeText;
    }

    public void setTypeText(CustomerPropertiesFields.TypeText typeText) {
        this.typeText = typeText;
    }

    public String getValue_extra_details() {
        return value_extra_details;
    }

    public void setValue_extra_details(String value_extra_details) {
        this.value_extra_details = value_extra_details;
    }

    public String getTemp_field_value() {
        return temp_field_value;
    }

    public void setTemp_field_value(String temp_field_value) {
        this.temp_field_value = temp_field_value;
    }
}
