/*
 * Holds everything the new-booking steps collect for one booking as plain fields, read and written
 * through getters and setters with no checks and no derived values. The services are the only
 * state shared beyond this object. getNewBookingServices returns the static
 * CustomerUtils.newBookingServicesList, so every NewBooking sees the same list, and replacing this
 * object does not clear it. Many fields have a getter but no setter in this class, such as the
 * second and third contacts, the booking property type, the referral code and the booking and
 * visit ids, so this class never gives them a value and they keep their Java defaults.
 */
package au.jallemex.app.entities;

import au.jallemex.app.api.respone.CustomerProperities;
import au.jallemex.app.api.respone.ServicePackage;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.BookingSelectedProperties;
import au.jallemex.app.db.table.Customer;
import au.jallemex.customer.response.customerproperties.CustomerPropertiesFieldsValue;
import au.jallemex.customer.utils.CustomerUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The booking a customer is making (or editing) in the new-booking steps: contacts, the customer
 * and booking addresses, properties, instructions, time or package, payment card and promo.
 */
public class NewBooking {

    /**
     * Where the work is done: at a fixed place of the company or at the customer's (mobile).
     */
    public enum WorkType {
        /**
         * The constants are lower case, so name() and toString() give the words fixed and mobile
         * exactly as written, and renaming a constant changes that string.
         */
        fixed, mobile
    }

    /**
     * False until setIs_guest_user is called. Nothing here ties it to customer_id or accessToken,
     * which stay 0 and null unless they are set separately.
     */
    private boolean is_guest_user;
    private int customer_id;
    /**
     * Held as given. No method in this class reads it.
     */
    private String accessToken;
    /**
     * The business profile the booking is made for.
     */
    private int profile_id;
    /**
     * Write-only in this class: there is no getter, and the setter keeps the reference passed in
     * rather than a copy, so later changes to that Customer object are seen through this field.
     */
    private Customer customer;
    /**
     * Residential or commercial.
     */
    private String contactType;
    private String businessName;
    private String propertyTypeID;
    /**
     * personTitle has a getter but no setter here, so nothing in this class gives it a value and
     * it reads null by default.
     */
    private String personTitle;
    private String firstName;
    private String lastName;
    /**
     * Each contact has up to three e-mails, mobiles and phones, and each slot is stored on its
     * own. Nothing orders, trims or checks them, and an unused slot stays null rather than empty.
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
     * Whether a second contact is given, in the s* fields.
     */
    private boolean secondAddress;
    /**
     * The second contact's fields have getters only, so this class never sets them and each reads
     * null by default, just as secondAddress reads false.
     */
    private String sPersonTitle;
    private String sFirstName;
    private String sLastName;
    private String sMobile1;
    private String sMobile2;
    private String sMobile3;
    private String sPhone1;
    private String sPhone2;
    private String sPhone3;
    private String sEmail1;
    private String sEmail2;
    private String sEmail3;
    /**
     * Whether a third contact is given, in the ss* fields.
     */
    private boolean additionalAddress;
    /**
     * The third contact works like the second: getters only, null by default, and paired with
     * additionalAddress, which reads false.
     */
    private String ssPersonTitle;
    private String ssFirstName;
    private String ssLastName;
    private String ssMobile1;
    private String ssMobile2;
    private String ssMobile3;
    private String ssPhone1;
    private String ssPhone2;
    private String ssPhone3;
    private String ssEmail1;
    private String ssEmail2;
    private String ssEmail3;
    /**
     * The customer's own address.
     */
    private String unitNumber;
    /**
     * These parts of the customer's own address are separate from the booking fields below.
     * Setting one group never copies into the other.
     */
    private String streetNumber;
    private String streetName;
    private String subUrb;
    private String postCode;
    /**
     * The full address line of the place where the service is done.
     */
    private String bookingStreet;
    /**
     * The booking address is kept both whole in bookingStreet and in parts here. Each has its own
     * setter, so nothing keeps the two forms in step.
     */
    private String bookingUnitNumber;
    private String bookingStreetNumber;
    private String bookingStreetName;
    private String bookingSubUrb;
    private String bookingState;
    private String bookingPostCode;
    /**
     * Latitude and longitude default to 0.0, which is itself a valid coordinate, so an unset
     * location cannot be told apart from one at 0,0.
     */
    private double bookingLatitude;
    private double bookingLongitude;
    /**
     * Getter only in this class, so it reads null by default. It is a separate field from
     * propertyTypeID above.
     */
    private String bookingPropertyTypeId;
    /**
     * addressSelected and mobileOrFixedSelected have setters but no getters here, while
     * selectPropertyAddress has only a getter and stays false.
     */
    private boolean addressSelected;
    private boolean mobileOrFixedSelected;
    private boolean selectPropertyAddress;
    /**
     * Null until setWork_type is called. There is no getter for it in this class.
     */
    private WorkType work_type;
    /**
     * The addresses of a booking being edited.
     */
    private ArrayList<BookingAddress> bookingAddresses;
    /**
     * The customer's properties chosen for the booking, as shown in the overview.
     */
    private ArrayList<CustomerProperities> customerProperities;
    /**
     * Properties a guest (or an unfinished quote) adds, sent with the booking.
     */
    private ArrayList<CustomerProperty> newCustomerProperty;
    /**
     * Independent of from_unfinished_quote: each flag has its own setter, and nothing here sets
     * one from the other.
     */
    private boolean save_customer_property_from_unfinished_quote;
    /**
     * The properties of a booking being edited.
     */
    private ArrayList<BookingSelectedProperties> bookingSelectedProperties;
    private boolean from_unfinished_quote;
    /**
     * Until the customer home has loaded the customer for this booking (it clears the flag), its
     * onResume loads it: on start, and again after a booking flow reset the booking.
     */
    private boolean arriveContactFragment = true;
    /**
     * Starts as an empty string, so getInstructions_note returns a non-null value unless null is
     * passed to the setter.
     */
    private String instructions_note = "";
    /**
     * Read through is_free_parking(), not through an isIs_ getter like the guest flag.
     */
    private boolean is_free_parking;
    /**
     * Start and end of the chosen time, in epoch milliseconds.
     */
    private long startTime;
    /**
     * Nothing checks that endTime comes after startTime, and both are 0 when unset. For example, a
     * 9:00 to 11:00 slot gives endTime - startTime = 7,200,000 ms.
     */
    private long endTime;
    /**
     * Whether the customer leaves the time to be decided later.
     */
    private boolean decide_later;
    /**
     * Null until a package is set.
     */
    private ServicePackage servicePackage;
    /**
     * Created empty and has no setter. The getter returns this same instance, so callers add dates
     * to it in place, and those additions stay for the life of this NewBooking.
     */
    private JSONArray repeatedDates = new JSONArray();
    /**
     * The start and end dates are separate arrays. Nothing here keeps them the same length or
     * pairs their entries.
     */
    private JSONArray package_start_dates = new JSONArray();
    private JSONArray package_end_dates = new JSONArray();
    /**
     * The card the customer chose; 0 for none.
     */
    private int selected_payment_method_id;
    /**
     * Getter only here, so it reads 0.0 by default. referral_code likewise reads null.
     */
    private double referral_code_discount;
    private String referral_code;
    /**
     * The id of the quote saved for this booking.
     */
    private String estimate_id;
    /**
     * Id and visit of a booking being edited.
     */
    private int booking_id;
    /**
     * booking_id and visit_id have getters only and read 0 by default.
     */
    private int visit_id;

    public boolean isIs_guest_user() {
        return is_guest_user;
    }

    public void setIs_guest_user(boolean is_guest_user) {
        this.is_guest_user = is_guest_user;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getPropertyTypeID() {
        return propertyTypeID;
    }

    public void setPropertyTypeID(String propertyTypeID) {
        this.propertyTypeID = propertyTypeID;
    }

    public String getPersonTitle() {
        return personTitle;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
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

    public boolean isSecondAddress() {
        return secondAddress;
    }

    public String getsPersonTitle() {
        return sPersonTitle;
    }

    public String getsFirstName() {
        return sFirstName;
    }

    public String getsLastName() {
        return sLastName;
    }

    public String getsMobile1() {
        return sMobile1;
    }

    public String getsMobile2() {
        return sMobile2;
    }

    public String getsMobile3() {
        return sMobile3;
    }

    public String getsPhone1() {
        return sPhone1;
    }

    public String getsPhone2() {
        return sPhone2;
    }

    public String getsPhone3() {
        return sPhone3;
    }

    public String getsEmail1() {
        return sEmail1;
    }

    public String getsEmail2() {
        return sEmail2;
    }

    public String getsEmail3() {
        return sEmail3;
    }

    public boolean isAdditionalAddress() {
        return additionalAddress;
    }

    public String getSsPersonTitle() {
        return ssPersonTitle;
    }

    public String getSsFirstName() {
        return ssFirstName;
    }

    public String getSsLastName() {
        return ssLastName;
    }

    public String getSsMobile1() {
        return ssMobile1;
    }

    public String getSsMobile2() {
        return ssMobile2;
    }

    public String getSsMobile3() {
        return ssMobile3;
    }

    public String getSsPhone1() {
        return ssPhone1;
    }

    public String getSsPhone2() {
        return ssPhone2;
    }

    public String getSsPhone3() {
        return ssPhone3;
    }

    public String getSsEmail1() {
        return ssEmail1;
    }

    public String getSsEmail2() {
        return ssEmail2;
    }

    public String getSsEmail3() {
        return ssEmail3;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getSubUrb() {
        return subUrb;
    }

    public void setSubUrb(String subUrb) {
        this.subUrb = subUrb;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getBookingStreet() {
        return bookingStreet;
    }

    public void setBookingStreet(String bookingStreet) {
        this.bookingStreet = bookingStreet;
    }

    public String getBookingUnitNumber() {
        return bookingUnitNumber;
    }

    public void setBookingUnitNumber(String bookingUnitNumber) {
        this.bookingUnitNumber = bookingUnitNumber;
    }

    public String getBookingStreetNumber() {
        return bookingStreetNumber;
    }

    public void setBookingStreetNumber(String bookingStreetNumber) {
        this.bookingStreetNumber = bookingStreetNumber;
    }

    public String getBookingStreetName() {
        return bookingStreetName;
    }

    public void setBookingStreetName(String bookingStreetName) {
        this.bookingStreetName = bookingStreetName;
    }

    public String getBookingSubUrb() {
        return bookingSubUrb;
    }

    public void setBookingSubUrb(String bookingSubUrb) {
        this.bookingSubUrb = bookingSubUrb;
    }

    public String getBookingState() {
        return bookingState;
    }

    public void setBookingState(String bookingState) {
        this.bookingState = bookingState;
    }

    public String getBookingPostCode() {
        return bookingPostCode;
    }

    public void setBookingPostCode(String bookingPostCode) {
        this.bookingPostCode = bookingPostCode;
    }

    public double getBookingLatitude() {
        return bookingLatitude;
    }

    public void setBookingLatitude(double bookingLatitude) {
        this.bookingLatitude = bookingLatitude;
    }

    public double getBookingLongitude() {
        return bookingLongitude;
    }

    public void setBookingLongitude(double bookingLongitude) {
        this.bookingLongitude = bookingLongitude;
    }

    public String getBookingPropertyTypeId() {
        return bookingPropertyTypeId;
    }

    public void setAddressSelected(boolean addressSelected) {
        this.addressSelected = addressSelected;
    }

    public void setMobileOrFixedSelected(boolean mobileOrFixedSelected) {
        this.mobileOrFixedSelected = mobileOrFixedSelected;
    }

    public boolean isSelectPropertyAddress() {
        return selectPropertyAddress;
    }

    public void setWork_type(WorkType work_type) {
        this.work_type = work_type;
    }

    /**
     * Returns the stored ArrayList itself, typed as a List. It is null until setBookingAddresses
     * is called, and edits made through it change this booking.
     */
    public List<BookingAddress> getBookingAddresses() {
        return bookingAddresses;
    }

    public void setBookingAddresses(ArrayList<BookingAddress> bookingAddresses) {
        this.bookingAddresses = bookingAddresses;
    }

    /**
     * Returns the live list, which is null until it is set.
     */
    public ArrayList<CustomerProperities> getCustomerProperities() {
        return customerProperities;
    }

    public void setCustomerProperities(ArrayList<CustomerProperities> customerProperities) {
        this.customerProperities = customerProperities;
    }

    /**
     * Returns the live list, which is null until it is set. Adding to it changes this booking.
     */
    public ArrayList<CustomerProperty> getNewCustomerProperty() {
        return newCustomerProperty;
    }

    public void setNewCustomerProperty(ArrayList<CustomerProperty> newCustomerProperty) {
        this.newCustomerProperty = newCustomerProperty;
    }

    public boolean isSave_customer_property_from_unfinished_quote() {
        return save_customer_property_from_unfinished_quote;
    }

    public void setSave_customer_property_from_unfinished_quote(boolean save_customer_property_from_unfinished_quote) {
        this.save_customer_property_from_unfinished_quote = save_customer_property_from_unfinished_quote;
    }

    /**
     * This class has no setter for it, so this returns null by default.
     */
    public ArrayList<BookingSelectedProperties> getBookingSelectedProperties() {
        return bookingSelectedProperties;
    }

    public boolean isFrom_unfinished_quote() {
        return from_unfinished_quote;
    }

    public void setFrom_unfinished_quote(boolean from_unfinished_quote) {
        this.from_unfinished_quote = from_unfinished_quote;
    }

    public boolean isArriveContactFragment() {
        return arriveContactFragment;
    }

    public void setArriveContactFragment(boolean arriveContactFragment) {
        this.arriveContactFragment = arriveContactFragment;
    }

    public String getInstructions_note() {
        return instructions_note;
    }

    public void setInstructions_note(String instructions_note) {
        this.instructions_note = instructions_note;
    }

    public boolean is_free_parking() {
        return is_free_parking;
    }

    public void setIs_free_parking(boolean is_free_parking) {
        this.is_free_parking = is_free_parking;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isDecide_later() {
        return decide_later;
    }

    /**
     * Setting the flag leaves startTime and endTime as they were. Nothing here clears them.
     */
    public void setDecide_later(boolean decide_later) {
        this.decide_later = decide_later;
    }

    public ServicePackage getServicePackage() {
        return servicePackage;
    }

    /**
     * Setting a package leaves startTime and endTime untouched. Nothing here makes a time and a
     * package exclusive.
     */
    public void setServicePackage(ServicePackage servicePackage) {
        this.servicePackage = servicePackage;
    }

    public JSONArray getRepeatedDates() {
        return repeatedDates;
    }

    public JSONArray getPackage_start_dates() {
        return package_start_dates;
    }

    public JSONArray getPackage_end_dates() {
        return package_end_dates;
    }

    public int getSelected_payment_method_id() {
        return selected_payment_method_id;
    }

    public void setSelected_payment_method_id(int selected_payment_method_id) {
        this.selected_payment_method_id = selected_payment_method_id;
    }

    public double getReferral_code_discount() {
        return referral_code_discount;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public String getEstimate_id() {
        return estimate_id;
    }

    public void setEstimate_id(String estimate_id) {
        this.estimate_id = estimate_id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public int getVisit_id() {
        return visit_id;
    }

    /**
     * The services added to the booking, which the new-booking steps keep in
     * CustomerUtils.newBookingServicesList.
     */
    public List<NewBookingServices> getNewBookingServices() {
        // The list is static and shared by every NewBooking. Adding or removing through it changes
        // CustomerUtils.newBookingServicesList for all callers, and a new NewBooking still sees
        // the services already in it.
        return CustomerUtils.newBookingServicesList;
    }

    /**
     * A property with its field values, added by a guest or restored from an unfinished quote.
     */
    public static class CustomerProperty {

        /**
         * property_id, is_selected and the field values have getters only, so they read 0, false
         * and null by default.
         */
        private int property_id;
        private boolean is_selected;
        private ArrayList<CustomerPropertiesFieldsValue> customerPropertiesFieldsValue;

        public int getProperty_id() {
            return property_id;
        }

        public boolean isIs_selected() {
            return is_selected;
        }

        public ArrayList<CustomerPropertiesFieldsValue> getCustomerPropertiesFieldsValue() {
            return customerPropertiesFieldsValue;
        }
    }
}
