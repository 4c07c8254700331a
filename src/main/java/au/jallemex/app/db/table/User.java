/*
 * The signed-in field worker (or office user) as one ORMLite row of the "user" table. LoginActivity
 * fills it from the login answer and stores it; SplashScreenActivity reads it back on the next start,
 * HelloActivity copies the company flags and the profile onto it, and every request takes its
 * access token from it. Only one user is stored at a time.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

/**
 * Serializable covers every non-transient field, so all of the columns below travel whenever a
 * User is serialized.
 */
@DatabaseTable(tableName = "user")
public class User implements Serializable {

    /**
     * Fixed at 1 so a User serialized before fields were added or removed can still be read back;
     * changing it makes earlier serialized copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public static final String KEY_ID = "_id"; // primary key, local
    /**
     * Together with KEY_PASSWORD, these name the two columns getByUsernameAndPassword matches on.
     */
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    /**
     * KEY_USERNAME through KEY_STATUS name exactly the six columns UpdateProfile writes;
     * UpdateStatus uses only KEY_STATUS.
     */
    public static final String KEY_USERNAME = "username";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_CONTRACTOR_RATE = "contractor_rate";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LON = "lon";
    public static final String KEY_STATUS = "status";
    /**
     * Time of the last booking sync; get-updated-bookings sends it as last_sync_time.
     */
    public static final String KEY_LAST_LOGIN = "last_login";
    /**
     * UpdateCallOutFee writes this column without a row filter.
     */
    public static final String KEY_CALL_OUT_FEE = "call_out_fee";

    /**
     * ORMLite assigns this when the row is created; until then it is 0, and the id-filtered
     * updates below (updateUser, UpdateProfile, UpdateStatus, saveLastUpdat) find no row to change
     * for such an object.
     */
    @DatabaseField(generatedId = true, columnName = KEY_ID)
    private int id;

    @DatabaseField
    private int user_id;

    @DatabaseField(columnName = KEY_EMAIL)
    private String email;

    /**
     * Compared by exact equality in getByUsernameAndPassword, so a later lookup must pass the
     * value in the same form in which it was stored.
     */
    @DatabaseField(columnName = KEY_PASSWORD)
    private String password;

    /**
     * Kept with the row so that a later start can reuse it; setAccess_token on its own changes
     * only this object, and updateUser is the method here that writes it.
     */
    @DatabaseField
    private String access_token;

    @DatabaseField
    private String user_role;

    /**
     * An integer status code that this class only stores; there is no getter for it.
     */
    @DatabaseField
    private int active_status;

    @DatabaseField(columnName = KEY_USERNAME)
    private String username;

    @DatabaseField(columnName = KEY_AVATAR)
    private String avatar;

    @DatabaseField(columnName = KEY_CONTRACTOR_RATE)
    private double contractorRate;

    /**
     * Boxed Double, so a missing location can be stored as NULL and UpdateProfile writes null
     * straight through; contractorRate, by contrast, is a primitive double and holds 0 when it was
     * never set.
     */
    @DatabaseField(columnName = KEY_LAT)
    private Double lat;

    @DatabaseField(columnName = KEY_LON)
    private Double lon;

    /**
     * UpdateStatus writes only this column, leaving the rest of the row untouched.
     */
    @DatabaseField(columnName = KEY_STATUS)
    private String status;

    /**
     * A new login starts with a full download (getBookingsByCount); HelloActivity clears it after.
     */
    @DatabaseField
    private boolean firstLogin = true;

    /**
     * Declared with DateStringSQLiteType as its persister; it is null until a sync time is set.
     */
    @DatabaseField(columnName = KEY_LAST_LOGIN, persisterClass = DateStringSQLiteType.class)
    private Date lastLogin;

    @DatabaseField
    private boolean new_user;

    @DatabaseField
    private int contractor_step;

    @DatabaseField
    private String language;

    /**
     * The time zone name as received, stored as a plain string; nothing in this class parses or
     * validates it.
     */
    @DatabaseField
    private String user_time_zone;

    /**
     * Of the three role flags, only has_another_user_role has a getter here; the other two are set
     * and stored only.
     */
    @DatabaseField
    private boolean is_universal_user;

    @DatabaseField
    private boolean has_another_user_role;

    @DatabaseField
    private boolean is_office_user;

    /**
     * No columnName, so the column is called workingType, in camel case, unlike most columns here.
     */
    @DatabaseField
    private String workingType;

    /**
     * Of the company fields from here down to business_type, only the id and the name have
     * getters; the rest are stored through their setters only.
     */
    @DatabaseField
    private int company_id;

    @DatabaseField
    private String company_name;

    @DatabaseField
    private String company_trading_name;

    @DatabaseField
    private String company_mobile1;

    @DatabaseField
    private String company_mobile2;

    @DatabaseField
    private String company_mobile3;

    @DatabaseField
    private String company_phone1;

    @DatabaseField
    private String company_logo;

    @DatabaseField
    private String business_type;

    /**
     * Of the country fields, only country_code has a getter; countryId keeps its camel-case field
     * name as its column name.
     */
    @DatabaseField
    private int countryId;

    @DatabaseField
    private String country_code;

    @DatabaseField
    private String country_key;

    @DatabaseField
    private String country_name;

    /**
     * The date format, time format and distance unit are kept as received; their getters return
     * them unchanged, and nothing here checks that they are usable patterns or units.
     */
    @DatabaseField
    private String date_format;

    @DatabaseField
    private String time_format;

    @DatabaseField
    private String distance_unit;

    @DatabaseField
    private String assignment_method_message;

    @DatabaseField
    private String workers_name_singular;

    /**
     * A primitive double, so it reads 0 until it is set; UpdateCallOutFee changes both this field
     * on the logged-in object and the column.
     */
    @DatabaseField(columnName = KEY_CALL_OUT_FEE)
    private double callOutFee;

    @DatabaseField
    private double cancellation_fee;

    /**
     * The tax name and value are independent fields, and nothing in this class links them to
     * include_tax.
     */
    @DatabaseField
    private String vatName;

    @DatabaseField
    private double vatValue;

    @DatabaseField
    private String acn_abbreviation;

    @DatabaseField
    private String abn_abbreviation;

    /**
     * Of the currency fields, only currency_symbol has a getter.
     */
    @DatabaseField
    private int currency_id;

    @DatabaseField
    private String currency_name;

    @DatabaseField
    private String currency_symbol;

    @DatabaseField
    private String currency_acronym;

    @DatabaseField
    private String currency_unicode;

    @DatabaseField
    private String currency_fontAwsome;

    @DatabaseField
    private String payment_gateway;

    @DatabaseField
    private int gateway_payment_id;

    @DatabaseField
    private String publicAPIKey;

    @DatabaseField
    private String apiLoginId;

    @DatabaseField
    private boolean include_tax;

    @DatabaseField
    private boolean allow_customers_tip;

    @DatabaseField
    private String tip_message;

    @DatabaseField
    private boolean surcharge_enabled;

    @DatabaseField
    private boolean allow_assign_invoice;

    /**
     * One of only two boxed Boolean fields, the other being show_update_needed_in_app, so it can
     * hold null as well as true or false.
     */
    @DatabaseField
    private Boolean is_use_twilio_account;

    @DatabaseField
    private String twilio_number;

    @DatabaseField
    private boolean restrict_fieldworker_communication;

    @DatabaseField
    private String google_maps_api_key_for_mobile;

    /**
     * The location interval's amount and its unit are stored as two separate strings; nothing in
     * this class combines or parses them.
     */
    @DatabaseField
    private String send_fieldworker_location_every;

    @DatabaseField
    private String send_fieldworker_location_time_unit;

    /**
     * Boxed like is_use_twilio_account, so null is a possible stored value; only a setter exists
     * for it.
     */
    @DatabaseField
    private Boolean show_update_needed_in_app;

    @DatabaseField
    private boolean show_property_type;

    @DatabaseField
    private boolean show_customer_number;

    @DatabaseField
    private boolean show_fieldworker_share;

    @DatabaseField
    private boolean show_billing_info_for_fieldworker;

    @DatabaseField
    private boolean show_free_parking;

    @DatabaseField
    private boolean show_owner_section;

    @DatabaseField
    private boolean show_customer_forms;

    @DatabaseField
    private boolean show_service_min_price;

    @DatabaseField
    private boolean hide_full_address_in_app;

    @DatabaseField
    private boolean request_access_in_app;

    @DatabaseField
    private boolean service_always_accepted;

    @DatabaseField
    private boolean activate_today_process;

    @DatabaseField
    private boolean activate_leave_now_alarm;

    @DatabaseField
    private boolean enable_previous_day_alarm;

    @DatabaseField
    private boolean activate_auto_checkin_checkout;

    @DatabaseField
    private boolean activate_accept_reject_alarm;

    @DatabaseField
    private boolean mobile_send_estimate_flag;

    @DatabaseField
    private boolean allow_fieldworker_add_customer;

    @DatabaseField
    private boolean allow_fieldworker_add_booking;

    @DatabaseField
    private boolean allow_fieldworker_add_invoice;

    @DatabaseField
    private boolean allow_fieldworker_add_estimate;

    @DatabaseField
    private boolean add_custom_services;

    @DatabaseField
    private boolean allow_subworkers;

    @DatabaseField
    private boolean has_subworkers;

    @DatabaseField
    private boolean has_properties;

    @DatabaseField
    private boolean enable_second_address;

    @DatabaseField
    private boolean enable_third_address;

    /**
     * The two labels are stored independently of enable_second_address and enable_third_address;
     * this class does not tie them together.
     */
    @DatabaseField
    private String second_address_label;

    @DatabaseField
    private String third_address_label;

    /**
     * Only the check-out pair of photo flags has getters; the check-in pair is set and stored
     * only.
     */
    @DatabaseField
    private boolean upload_photos_check_in;

    @DatabaseField
    private boolean type_upload_photos_check_in;

    @DatabaseField
    private boolean upload_photos_check_out;

    @DatabaseField
    private boolean type_upload_photos_check_out;

    @DatabaseField
    private boolean upload_image_forms;

    /**
     * No columnName, so the column takes the camel-case field name uploadImageMandatory.
     */
    @DatabaseField
    private boolean uploadImageMandatory;

    @DatabaseField
    private String upload_text_note;

    /**
     * None of the attachment path fields from here to the end of the list has a getter in this
     * class.
     */
    @DatabaseField
    private String attachments_path;

    @DatabaseField
    private String image_attachment;

    @DatabaseField
    private String company_image_attachment;

    @DatabaseField
    private String audio_attachment;

    @DatabaseField
    private String files_attachment;

    @DatabaseField
    private String user_attachment;

    @DatabaseField
    private String customers_pic_attachment;

    @DatabaseField
    private String customer_property_attachment;

    /**
     * The local key, not the server's; saveLastUpdat compares this value with its id argument.
     */
    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    /**
     * Setters change only this object; the row changes through updateUser, UpdateProfile,
     * UpdateStatus, UpdateCallOutFee or saveLastUpdat.
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public void setActive_status(int active_status) {
        this.active_status = active_status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContractorRate(double contractorRate) {
        this.contractorRate = contractorRate;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A newly constructed object reads true from the field initializer, while a row loaded by
     * ORMLite overwrites it with the stored value after construction.
     */
    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    /**
     * Changes memory only; saveLastUpdat writes both the row and the matching logged-in object.
     */
    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public boolean isNew_user() {
        return new_user;
    }

    public void setNew_user(boolean new_user) {
        this.new_user = new_user;
    }

    public void setContractor_step(int contractor_step) {
        this.contractor_step = contractor_step;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUser_time_zone() {
        return user_time_zone;
    }

    public void setUser_time_zone(String user_time_zone) {
        this.user_time_zone = user_time_zone;
    }

    public void setIs_universal_user(boolean is_universal_user) {
        this.is_universal_user = is_universal_user;
    }

    public boolean isHas_another_user_role() {
        return has_another_user_role;
    }

    public void setHas_another_user_role(boolean has_another_user_role) {
        this.has_another_user_role = has_another_user_role;
    }

    public void setIs_office_user(boolean is_office_user) {
        this.is_office_user = is_office_user;
    }

    public void setWorkingType(String workingType) {
        this.workingType = workingType;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCompany_trading_name(String company_trading_name) {
        this.company_trading_name = company_trading_name;
    }

    public void setCompany_mobile1(String company_mobile1) {
        this.company_mobile1 = company_mobile1;
    }

    public void setCompany_mobile2(String company_mobile2) {
        this.company_mobile2 = company_mobile2;
    }

    public void setCompany_mobile3(String company_mobile3) {
        this.company_mobile3 = company_mobile3;
    }

    public void setCompany_phone1(String company_phone1) {
        this.company_phone1 = company_phone1;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }

    public void setBusiness_type(String business_type) {
        this.business_type = business_type;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCountry_key(String country_key) {
        this.country_key = country_key;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getDate_format() {
        return date_format;
    }

    public String getTime_format() {
        return time_format;
    }

    public String getDistance_unit() {
        return distance_unit;
    }

    public boolean isRestrict_fieldworker_communication() {
        return restrict_fieldworker_communication;
    }

    public String getGoogle_maps_api_key_for_mobile() {
        return google_maps_api_key_for_mobile;
    }

    public boolean isHide_full_address_in_app() {
        return hide_full_address_in_app;
    }

    public boolean isRequest_access_in_app() {
        return request_access_in_app;
    }

    public void setDate_format(String date_format) {
        this.date_format = date_format;
    }

    public void setTime_format(String time_format) {
        this.time_format = time_format;
    }

    public void setDistance_unit(String distance_unit) {
        this.distance_unit = distance_unit;
    }

    public void setAssignment_method_message(String assignment_method_message) {
        this.assignment_method_message = assignment_method_message;
    }

    public void setWorkers_name_singular(String workers_name_singular) {
        this.workers_name_singular = workers_name_singular;
    }

    /**
     * UpdateCallOutFee changes only the logged-in instance in memory, so another User object
     * loaded earlier keeps its old value here.
     */
    public double getCallOutFee() {
        return callOutFee;
    }

    public void setCallOutFee(double callOutFee) {
        this.callOutFee = callOutFee;
    }

    public double getCancellation_fee() {
        return cancellation_fee;
    }

    public void setCancellation_fee(double cancellation_fee) {
        this.cancellation_fee = cancellation_fee;
    }

    public String getVatName() {
        return vatName;
    }

    public void setVatName(String vatName) {
        this.vatName = vatName;
    }

    public double getVatValue() {
        return vatValue;
    }

    public void setVatValue(double vatValue) {
        this.vatValue = vatValue;
    }

    public String getAcn_abbreviation() {
        return acn_abbreviation;
    }

    public void setAcn_abbreviation(String acn_abbreviation) {
        this.acn_abbreviation = acn_abbreviation;
    }

    public String getAbn_abbreviation() {
        return abn_abbreviation;
    }

    public void setAbn_abbreviation(String abn_abbreviation) {
        this.abn_abbreviation = abn_abbreviation;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public void setCurrency_acronym(String currency_acronym) {
        this.currency_acronym = currency_acronym;
    }

    public void setCurrency_unicode(String currency_unicode) {
        this.currency_unicode = currency_unicode;
    }

    public void setCurrency_fontAwsome(String currency_fontAwsome) {
        this.currency_fontAwsome = currency_fontAwsome;
    }

    public void setPayment_gateway(String payment_gateway) {
        this.payment_gateway = payment_gateway;
    }

    public int getGateway_payment_id() {
        return gateway_payment_id;
    }

    public void setGateway_payment_id(int gateway_payment_id) {
        this.gateway_payment_id = gateway_payment_id;
    }

    public String getPublicAPIKey() {
        return publicAPIKey;
    }

    public void setPublicAPIKey(String publicAPIKey) {
        this.publicAPIKey = publicAPIKey;
    }

    public String getApiLoginId() {
        return apiLoginId;
    }

    public void setApiLoginId(String apiLoginId) {
        this.apiLoginId = apiLoginId;
    }

    public boolean isInclude_tax() {
        return include_tax;
    }

    public void setInclude_tax(boolean include_tax) {
        this.include_tax = include_tax;
    }

    public boolean isAllow_customers_tip() {
        return allow_customers_tip;
    }

    public void setAllow_customers_tip(boolean allow_customers_tip) {
        this.allow_customers_tip = allow_customers_tip;
    }

    public String getTip_message() {
        return tip_message;
    }

    public void setTip_message(String tip_message) {
        this.tip_message = tip_message;
    }

    public boolean isSurcharge_enabled() {
        return surcharge_enabled;
    }

    public void setSurcharge_enabled(boolean surcharge_enabled) {
        this.surcharge_enabled = surcharge_enabled;
    }

    public boolean isAllow_assign_invoice() {
        return allow_assign_invoice;
    }

    public void setAllow_assign_invoice(boolean allow_assign_invoice) {
        this.allow_assign_invoice = allow_assign_invoice;
    }

    /**
     * Named like the field rather than a getter, and returns a Boolean that may be null; using it
     * directly as a condition throws NullPointerException when it is null.
     */
    public Boolean is_use_twilio_account() {
        return is_use_twilio_account;
    }

    public void setIs_use_twilio_account(Boolean is_use_twilio_account) {
        this.is_use_twilio_account = is_use_twilio_account;
    }

    public void setTwilio_number(String twilio_number) {
        this.twilio_number = twilio_number;
    }

    public void setRestrict_fieldworker_communication(boolean restrict_fieldworker_communication) {
        this.restrict_fieldworker_communication = restrict_fieldworker_communication;
    }

    public void setGoogle_maps_api_key_for_mobile(String google_maps_api_key_for_mobile) {
        this.google_maps_api_key_for_mobile = google_maps_api_key_for_mobile;
    }

    public void setSend_fieldworker_location_every(String send_fieldworker_location_every) {
        this.send_fieldworker_location_every = send_fieldworker_location_every;
    }

    public void setSend_fieldworker_location_time_unit(String send_fieldworker_location_time_unit) {
        this.send_fieldworker_location_time_unit = send_fieldworker_location_time_unit;
    }

    /**
     * Accepts null, which is then stored as NULL.
     */
    public void setShow_update_needed_in_app(Boolean show_update_needed_in_app) {
        this.show_update_needed_in_app = show_update_needed_in_app;
    }

    public void setShow_property_type(boolean show_property_type) {
        this.show_property_type = show_property_type;
    }

    public boolean isShow_customer_number() {
        return show_customer_number;
    }

    public void setShow_customer_number(boolean show_customer_number) {
        this.show_customer_number = show_customer_number;
    }

    public boolean isShow_fieldworker_share() {
        return show_fieldworker_share;
    }

    public void setShow_fieldworker_share(boolean show_fieldworker_share) {
        this.show_fieldworker_share = show_fieldworker_share;
    }

    public boolean isShow_billing_info_for_fieldworker() {
        return show_billing_info_for_fieldworker;
    }

    public void setShow_billing_info_for_fieldworker(boolean show_billing_info_for_fieldworker) {
        this.show_billing_info_for_fieldworker = show_billing_info_for_fieldworker;
    }

    public void setShow_free_parking(boolean show_free_parking) {
        this.show_free_parking = show_free_parking;
    }

    public boolean isShow_owner_section() {
        return show_owner_section;
    }

    public void setShow_owner_section(boolean show_owner_section) {
        this.show_owner_section = show_owner_section;
    }

    public void setShow_customer_forms(boolean show_customer_forms) {
        this.show_customer_forms = show_customer_forms;
    }

    public void setShow_service_min_price(boolean show_service_min_price) {
        this.show_service_min_price = show_service_min_price;
    }

    public void setHide_full_address_in_app(boolean hide_full_address_in_app) {
        this.hide_full_address_in_app = hide_full_address_in_app;
    }

    public void setRequest_access_in_app(boolean request_access_in_app) {
        this.request_access_in_app = request_access_in_app;
    }

    public void setService_always_accepted(boolean service_always_accepted) {
        this.service_always_accepted = service_always_accepted;
    }

    public void setActivate_today_process(boolean activate_today_process) {
        this.activate_today_process = activate_today_process;
    }

    public boolean isActivate_leave_now_alarm() {
        return activate_leave_now_alarm;
    }

    public void setActivate_leave_now_alarm(boolean activate_leave_now_alarm) {
        this.activate_leave_now_alarm = activate_leave_now_alarm;
    }

    public boolean isEnable_previous_day_alarm() {
        return enable_previous_day_alarm;
    }

    public void setEnable_previous_day_alarm(boolean enable_previous_day_alarm) {
        this.enable_previous_day_alarm = enable_previous_day_alarm;
    }

    public void setActivate_auto_checkin_checkout(boolean activate_auto_checkin_checkout) {
        this.activate_auto_checkin_checkout = activate_auto_checkin_checkout;
    }

    public void setActivate_accept_reject_alarm(boolean activate_accept_reject_alarm) {
        this.activate_accept_reject_alarm = activate_accept_reject_alarm;
    }

    public void setMobile_send_estimate_flag(boolean mobile_send_estimate_flag) {
        this.mobile_send_estimate_flag = mobile_send_estimate_flag;
    }

    public void setAllow_fieldworker_add_customer(boolean allow_fieldworker_add_customer) {
        this.allow_fieldworker_add_customer = allow_fieldworker_add_customer;
    }

    public void setAllow_fieldworker_add_booking(boolean allow_fieldworker_add_booking) {
        this.allow_fieldworker_add_booking = allow_fieldworker_add_booking;
    }

    public void setAllow_fieldworker_add_invoice(boolean allow_fieldworker_add_invoice) {
        this.allow_fieldworker_add_invoice = allow_fieldworker_add_invoice;
    }

    public void setAllow_fieldworker_add_estimate(boolean allow_fieldworker_add_estimate) {
        this.allow_fieldworker_add_estimate = allow_fieldworker_add_estimate;
    }

    public void setAdd_custom_services(boolean add_custom_services) {
        this.add_custom_services = add_custom_services;
    }

    public boolean isAllow_subworkers() {
        return allow_subworkers;
    }

    public void setAllow_subworkers(boolean allow_subworkers) {
        this.allow_subworkers = allow_subworkers;
    }

    public void setHas_subworkers(boolean has_subworkers) {
        this.has_subworkers = has_subworkers;
    }

    public boolean isHas_properties() {
        return has_properties;
    }

    public void setHas_properties(boolean has_properties) {
        this.has_properties = has_properties;
    }

    public void setEnable_second_address(boolean enable_second_address) {
        this.enable_second_address = enable_second_address;
    }

    public void setEnable_third_address(boolean enable_third_address) {
        this.enable_third_address = enable_third_address;
    }

    public void setSecond_address_label(String second_address_label) {
        this.second_address_label = second_address_label;
    }

    public void setThird_address_label(String third_address_label) {
        this.third_address_label = third_address_label;
    }

    public void setUpload_photos_check_in(boolean upload_photos_check_in) {
        this.upload_photos_check_in = upload_photos_check_in;
    }

    public void setType_upload_photos_check_in(boolean type_upload_photos_check_in) {
        this.type_upload_photos_check_in = type_upload_photos_check_in;
    }

    public boolean isUpload_photos_check_out() {
        return upload_photos_check_out;
    }

    public void setUpload_photos_check_out(boolean upload_photos_check_out) {
        this.upload_photos_check_out = upload_photos_check_out;
    }

    public boolean isType_upload_photos_check_out() {
        return type_upload_photos_check_out;
    }

    public void setType_upload_photos_check_out(boolean type_upload_photos_check_out) {
        this.type_upload_photos_check_out = type_upload_photos_check_out;
    }

    public void setUpload_image_forms(boolean upload_image_forms) {
        this.upload_image_forms = upload_image_forms;
    }

    public void setUploadImageMandatory(boolean uploadImageMandatory) {
        this.uploadImageMandatory = uploadImageMandatory;
    }

    public void setUpload_text_note(String upload_text_note) {
        this.upload_text_note = upload_text_note;
    }

    public void setAttachments_path(String attachments_path) {
        this.attachments_path = attachments_path;
    }

    public void setImage_attachment(String image_attachment) {
        this.image_attachment = image_attachment;
    }

    public void setCompany_image_attachment(String company_image_attachment) {
        this.company_image_attachment = company_image_attachment;
    }

    public void setAudio_attachment(String audio_attachment) {
        this.audio_attachment = audio_attachment;
    }

    public void setFiles_attachment(String files_attachment) {
        this.files_attachment = files_attachment;
    }

    public void setUser_attachment(String user_attachment) {
        this.user_attachment = user_attachment;
    }

    public void setCustomers_pic_attachment(String customers_pic_attachment) {
        this.customers_pic_attachment = customers_pic_attachment;
    }

    public void setCustomer_property_attachment(String customer_property_attachment) {
        this.customer_property_attachment = customer_property_attachment;
    }

    /**
     * The stored user, or null when nobody is logged in or on a SQL error.
     */
    public static User getUserDataBase() {
        // Only SQLException is caught, so any other exception reaches the caller; an empty table
        // yields null without an exception.
        try {
            // With no ordering, the first row is whichever row SQLite returns first; that it is
            // the logged-in user depends on only one row being stored at a time.
            return MainApplication.userDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stored user with this email and password, or null.
     */
    public static User getByUsernameAndPassword(String email, String password) {
        try {
            // Both conditions are exact matches; SQLite's default text comparison is
            // case-sensitive, so "A@x" and "a@x" count as different emails.
            return MainApplication.userDao.queryBuilder().where()
                    .eq(KEY_EMAIL, email).and().eq(KEY_PASSWORD, password).queryForFirst();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when these credentials belong to the stored user, so the login needs no server call.
     */
    public static boolean isUserPresent(String email, String password) {
        // A SQL error also gives false here, because getByUsernameAndPassword returns null in that
        // case.
        return getByUsernameAndPassword(email, password) != null;
    }

    public static void deleteUserFromDataBase() {
        try {
            // There is no where clause, so every row is removed, whichever user it belongs to.
            MainApplication.userDao.deleteBuilder().delete();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes every column of this user.
     */
    public static void updateUser(User user) {
        try {
            // The row is matched by the local id; every column is written from this object, so
            // fields left unset on it overwrite the stored values with null, 0 or false.
            MainApplication.userDao.update(user);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes the profile columns (name, avatar, rate, location and status) of this user.
     */
    public static void UpdateProfile(User user) {
        try {
            UpdateBuilder<User, Integer> updateBuilder = MainApplication.userDao.updateBuilder();
            // Reads the argument's private fields directly, so the new values must be set on that
            // object before the call.
            updateBuilder.updateColumnValue(KEY_USERNAME, user.username);
            updateBuilder.updateColumnValue(KEY_AVATAR, user.avatar);
            updateBuilder.updateColumnValue(KEY_CONTRACTOR_RATE, user.contractorRate);
            updateBuilder.updateColumnValue(KEY_LAT, user.lat);
            updateBuilder.updateColumnValue(KEY_LON, user.lon);
            updateBuilder.updateColumnValue(KEY_STATUS, user.status);
            // Limits the change to the argument's row; an object whose id is still 0 changes
            // nothing.
            updateBuilder.where().eq(KEY_ID, user.id);
            updateBuilder.update();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public static void UpdateStatus(User user) {
        try {
            UpdateBuilder<User, Integer> updateBuilder = MainApplication.userDao.updateBuilder();
            // Only the status is written; other fields changed on the object keep their stored
            // values.
            updateBuilder.updateColumnValue(KEY_STATUS, user.status);
            updateBuilder.where().eq(KEY_ID, user.id);
            updateBuilder.update();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sets the call-out fee of the logged-in user and of the stored row.
     */
    public static void UpdateCallOutFee(double callOutFee) {
        // The logged-in object is changed first, whatever the outcome of the write below.
        if (MainApplication.getLoginUser() != null) {
            MainApplication.getLoginUser().setCallOutFee(callOutFee);
        }
        try {
            UpdateBuilder<User, Integer> updateBuilder = MainApplication.userDao.updateBuilder();
            updateBuilder.updateColumnValue(KEY_CALL_OUT_FEE, callOutFee);
            // There is no where clause, so every stored row gets the fee; with the single stored
            // user, that is the same row.
            updateBuilder.update();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Stores the time (epoch milliseconds) of the last booking sync for the user with this id, in the
     * row and on the logged-in user, so that a later full update keeps it.
     */
    public static void saveLastUpdat(long time, int id) {
        // Only a matching logged-in object is touched: if the logged-in id is 3, a call for id 5
        // updates row 5 alone and leaves memory as it was.
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getId() == id) {
            MainApplication.getLoginUser().setLastLogin(new Date(time));
        }
        try {
            UpdateBuilder<User, Integer> updateBuilder = MainApplication.userDao.updateBuilder();
            // time is read as milliseconds since the epoch; a value of 1,700,000,000 meant as
            // seconds would be stored as a moment about 20 days after the epoch.
            updateBuilder.updateColumnValue(KEY_LAST_LOGIN, new Date(time));
            // Restricts the write to the row with this local id; an id that matches no row changes
            // nothing and raises no error.
            updateBuilder.where().eq(KEY_ID, id);
            updateBuilder.update();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
