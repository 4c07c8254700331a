/*
 * One contact line (mobile, phone or email) of the customer's personal profile, as the profile
 * screen lists, edits and sends it back. Built in memory from the profile answer; not stored.
 */
package au.jallemex.customer.db;

public class ContactDetail {

    public enum Type {
        MOBILE, PHONE, EMAIL
    }

    private Type type;
    private int maxLength;
    private boolean editable;
    private String value;
    private int id;
    private String country_code;
    private boolean primary;

    public ContactDetail(Type type, int maxLength, boolean editable, String value, int id, String country_code, boolean primary) {
        this.type = type;
        this.maxLength = maxLength;
        this.editable = editable;
        this.value = value;
        this.id = id;
        this.country_code = country_code;
        this.primary = primary;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCountry_code() {
        return country_code;
    }
}
