/*
 * Gson fills this object from the field worker's profile response, and screens read it through the
 * getters; the nested UserProfileObject, ContractorInfo and SocialNetwork classes carry the user,
 * business and link data. Setters exist for the owner, employee, insurance and licence lists, both
 * custom field lists, and most contact, address and business fields, so edits can be written back
 * into the parsed object. Any list or nested object the server omits stays null rather than empty,
 * and primitive fields fall back to 0 or false.
 */
package au.jallemex.app.api.respone.profile;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.db.table.CustomerCustomField;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Response of the field worker's profile request: the user, the business, its owners, employees,
 * insurances, licences and agreements, the custom fields and the social networks.
 */
public class ProfileResponse {

    /**
     * Decoded through NumberToBooleanAdapter rather than Gson's own boolean reading; a missing key
     * leaves it false.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    /**
     * Null when the response has no userProfileObject key, as is contractorInfo below.
     */
    private UserProfileObject userProfileObject;
    private ContractorInfo contractorInfo;
    /**
     * Each of these five lists is null, not empty, when its key is missing; the first four have
     * setters, contractorAgreements has none.
     */
    private ArrayList<ContractorOwnerResponse> contractorOwner;
    private ArrayList<ContractorEmployeeResponse> contractorEmployee;
    private ArrayList<ContractorInsuranceResponse> contractorInsurance;
    private ArrayList<ContractorLicenceResponse> contractorLicence;
    private ArrayList<ContractorAgreements> contractorAgreements;
    /**
     * A boxed Boolean, unlike authrezed, so it stays null when the key is absent instead of
     * defaulting to false; the adapter still converts a value that is sent.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean hasCustomFields;
    /**
     * Both custom field lists hold CustomerCustomField elements; which list a field sits in, not
     * its type, tells a worker's value from a company definition.
     */
    private ArrayList<CustomerCustomField> custom_fields;
    private ArrayList<CustomerCustomField> company_custom_fields;
    /**
     * Null when the server sends no social_networks key; there is no setter for it.
     */
    private ArrayList<SocialNetwork> social_networks;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public UserProfileObject getUserProfileObject() {
        return userProfileObject;
    }

    public ContractorInfo getContractorInfo() {
        return contractorInfo;
    }

    public ArrayList<ContractorOwnerResponse> getContractorOwner() {
        return contractorOwner;
    }

    /**
     * Stores the passed list itself, not a copy, so later changes to that list show through this
     * object; the same holds for every list setter here.
     */
    public void setContractorOwner(ArrayList<ContractorOwnerResponse> contractorOwner) {
        this.contractorOwner = contractorOwner;
    }

    public ArrayList<ContractorEmployeeResponse> getContractorEmployee() {
        return contractorEmployee;
    }

    public void setContractorEmployee(ArrayList<ContractorEmployeeResponse> contractorEmployee) {
        this.contractorEmployee = contractorEmployee;
    }

    public ArrayList<ContractorInsuranceResponse> getContractorInsurance() {
        return contractorInsurance;
    }

    public void setContractorInsurance(ArrayList<ContractorInsuranceResponse> contractorInsurance) {
        this.contractorInsurance = contractorInsurance;
    }

    public ArrayList<ContractorLicenceResponse> getContractorLicence() {
        return contractorLicence;
    }

    public void setContractorLicence(ArrayList<ContractorLicenceResponse> contractorLicence) {
        this.contractorLicence = contractorLicence;
    }

    public ArrayList<ContractorAgreements> getContractorAgreements() {
        return contractorAgreements;
    }

    /**
     * Null when the server did not say; true when the company has custom fields for field
     * workers.
     */
    public Boolean getHasCustomFields() {
        // Returned boxed, so using it directly in a boolean test throws NullPointerException when
        // it is null.
        return hasCustomFields;
    }

    /**
     * The field worker's own values of the company custom fields.
     */
    public ArrayList<CustomerCustomField> getCustom_fields() {
        return custom_fields;
    }

    /**
     * Every custom field the company defines for field workers.
     */
    public ArrayList<CustomerCustomField> getCompany_custom_fields() {
        return company_custom_fields;
    }

    /**
     * The two custom field lists have separate setters, so replacing one leaves the other as
     * parsed.
     */
    public void setCustom_fields(ArrayList<CustomerCustomField> custom_fields) {
        this.custom_fields = custom_fields;
    }

    public void setCompany_custom_fields(ArrayList<CustomerCustomField> company_custom_fields) {
        this.company_custom_fields = company_custom_fields;
    }

    public ArrayList<SocialNetwork> getSocial_networks() {
        return social_networks;
    }

    /**
     * The field worker as a user: name, avatar, rating, contacts, address and how complete the
     * profile is.
     */
    public static class UserProfileObject {

        private String username;
        private String display_name;
        private String avatar;
        /**
         * Primitive double, so a missing rating reads as 0.0, the same as a real zero rating.
         */
        private double contractorRate;
        /**
         * lat and lon are boxed Doubles, so an absent location stays null rather than becoming
         * 0.0, which is a valid coordinate.
         */
        private Double lat;
        private Double lon;
        /**
         * An int that stays 0 when absent; nothing here limits its range.
         */
        private int profileCompleteness;
        /**
         * Three email and three mobile slots; among them only email1 and mobile1 have setters.
         */
        private String email1;
        private String email2;
        private String email3;
        private String mobile1;
        private String mobile2;
        private String mobile3;
        /**
         * Each address part is a separate string with its own setter; nothing here joins the parts
         * or checks the postcode or state.
         */
        private String unit_lot_number;
        private String street_number;
        private String street_address;
        private String suburb;
        private String state;
        private String postcode;

        public String getUsername() {
            return username;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public double getContractorRate() {
            return contractorRate;
        }

        /**
         * Unboxing this into a double throws NullPointerException when no latitude was sent;
         * getLon behaves the same.
         */
        public Double getLat() {
            return lat;
        }

        public Double getLon() {
            return lon;
        }

        public int getProfileCompleteness() {
            return profileCompleteness;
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

        public String getEmail3() {
            return email3;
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

        public String getMobile3() {
            return mobile3;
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
    }

    /**
     * The field worker's business: status, travel radius, bank account, bio and tax details.
     */
    public static class ContractorInfo {

        private String status;
        /**
         * Primitive, so 0.0 when absent; the unit is not fixed by this class.
         */
        private double travel_radius;
        /**
         * The JSON key follows this field name exactly as written, so renaming it stops Gson from
         * filling it.
         */
        private String acount_name;
        /**
         * Bank and tax numbers are kept as strings, so leading zeros survive and no digit check
         * happens here.
         */
        private String bsb;
        private String account_number;
        private String additional_info;
        private String businessName;
        private String abn;
        private String acn;
        /**
         * Converted by NumberToBooleanAdapter; false when the key is absent.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        private boolean gst;
        /**
         * Parsed from its string by StringToDateAdapter; unlike gst it has no setter, so only the
         * JSON sets it, and it is null when absent.
         */
        @JsonAdapter(StringToDateAdapter.class)
        private Date gst_data_regestered;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public double getTravel_radius() {
            return travel_radius;
        }

        public void setTravel_radius(double travel_radius) {
            this.travel_radius = travel_radius;
        }

        public String getAcount_name() {
            return acount_name;
        }

        public void setAcount_name(String acount_name) {
            this.acount_name = acount_name;
        }

        public String getBsb() {
            return bsb;
        }

        public void setBsb(String bsb) {
            this.bsb = bsb;
        }

        public String getAccount_number() {
            return account_number;
        }

        public void setAccount_number(String account_number) {
            this.account_number = account_number;
        }

        public String getAdditional_info() {
            return additional_info;
        }

        public void setAdditional_info(String additional_info) {
            this.additional_info = additional_info;
        }

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public String getAbn() {
            return abn;
        }

        public void setAbn(String abn) {
            this.abn = abn;
        }

        public String getAcn() {
            return acn;
        }

        public void setAcn(String acn) {
            this.acn = acn;
        }

        public boolean getGst() {
            return gst;
        }

        public void setGst(boolean gst) {
            this.gst = gst;
        }

        public Date getGst_data_regestered() {
            return gst_data_regestered;
        }
    }

    /**
     * A social network link of the field worker, shown in the profile's social networks list.
     */
    public static class SocialNetwork {

        /**
         * Fields have getters only, so a link is read-only once parsed; absent keys give id 0 and
         * a null name or url.
         */
        private int id;
        private String name;
        private String url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
