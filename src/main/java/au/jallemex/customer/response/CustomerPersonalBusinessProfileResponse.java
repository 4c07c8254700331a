/*
 * Gson model of a customer profile response: an authorisation flag and the profile itself.
 * PersonalProfile is mutable through setters, so a screen can edit it in place. Because it is
 * Serializable, it can be passed back in an activity result. The id, industry type, business name
 * and country code have getters only, so they keep the values the server sent. Every field in a
 * serialized profile must itself be serializable, including the elements of both lists.
 */
package au.jallemex.customer.response;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.db.table.CustomerCustomField;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response of get-customer-profile (personal) and of the business profile request: the profile
 * under "basicProfile".
 */
public class CustomerPersonalBusinessProfileResponse {

    /**
     * Read through NumberToBooleanAdapter into a boolean. CustomerGetBookingDetailsResponse keeps
     * the same key as an int.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    /**
     * Stays null when the response has no basicProfile key, so callers must check before reading
     * it.
     */
    private PersonalProfile basicProfile;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public PersonalProfile getBasicProfile() {
        return basicProfile;
    }

    /**
     * A personal or business profile: name, contacts, address, payment methods and custom
     * fields. Serializable, as the profile screen hands the edited profile back in its result.
     */
    public static class PersonalProfile implements Serializable {

        /**
         * Server id with no setter, so edits cannot change which profile is meant.
         */
        private int id;
        private int industry_type_id;
        private String business_name;
        private String first_name;
        private String last_name;
        /**
         * The three email, mobile and phone slots are independent, and any of them may be null if
         * the server omits it.
         */
        private String email1;
        private String email2;
        private String email3;
        private String mobile1;
        private String mobile2;
        private String mobile3;
        private String phone1;
        private String phone2;
        private String phone3;
        /**
         * The address is stored as separate parts, each set on its own. Nothing here keeps them
         * consistent with lat and lon.
         */
        private String unit_lot_number;
        private String street_number;
        private String street_address;
        private String suburb;
        private String postcode;
        private String state;
        private String country_name;
        /**
         * Has no setter, unlike country_name, so editing the country name leaves this code
         * unchanged.
         */
        private String country_code;
        /**
         * Doubles default to 0.0 when the response omits a coordinate.
         */
        private double lat;
        private double lon;
        /**
         * An int that defaults to 0 when absent. The setter changes only this id and leaves
         * customerPaymentMethods as it is.
         */
        private int default_payment_method_id;
        /**
         * Null, not empty, when the response omits the list.
         */
        private ArrayList<CustomerPaymentMethod> customerPaymentMethods;
        private ArrayList<CustomerCustomField> customFields;

        public int getId() {
            return id;
        }

        public int getIndustry_type_id() {
            return industry_type_id;
        }

        public String getBusiness_name() {
            return business_name;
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

        public String getPostcode() {
            return postcode;
        }

        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCountry_name() {
            return country_name;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public String getCountry_code() {
            return country_code;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public int getDefault_payment_method_id() {
            return default_payment_method_id;
        }

        public void setDefault_payment_method_id(int default_payment_method_id) {
            this.default_payment_method_id = default_payment_method_id;
        }

        /**
         * Returns the list itself, so adding to or removing from it changes this profile.
         */
        public ArrayList<CustomerPaymentMethod> getCustomerPaymentMethods() {
            return customerPaymentMethods;
        }

        /**
         * Stores the given list reference as is, so later changes to that list show here too.
         */
        public void setCustomerPaymentMethods(ArrayList<CustomerPaymentMethod> customerPaymentMethods) {
            this.customerPaymentMethods = customerPaymentMethods;
        }

        /**
         * Also returns the live list, which may be null.
         */
        public ArrayList<CustomerCustomField> getCustomFields() {
            return customFields;
        }

        public void setCustomFields(ArrayList<CustomerCustomField> customFields) {
            this.customFields = customFields;
        }
    }
}
