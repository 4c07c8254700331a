/*
 * Holds a server reply that Gson builds from JSON. The outer object carries a message text, a
 * message type, two Boolean flags under the keys "authorized" and "authrezed", and a nested Flags
 * object read from the "data" key. Flags holds per-account settings: switches, fees, attachment
 * paths, address labels, and payment and map values, each bound to a JSON key. Most switches are
 * parsed through NumberToBooleanAdapter rather than Gson's default boolean handling. Each accessor
 * reads or writes one field, except the two photo-type getters, which derive a boolean from stored
 * text.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.BusinessAddress;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

/**
 * Has no constructor logic. Gson fills the fields reflectively, and every field at this level is a
 * reference type, so any key missing from the JSON leaves its field null.
 */
public class GetFlagsResponse {



    /**
     * Bound to the key "data", not "flags". Renaming the Java field is harmless, but changing the
     * annotation stops the whole settings block from parsing. It stays null if the server omits
     * the key or sends JSON null.
     */
    @SerializedName("data")
    private Flags flags;
    /**
     * Plain text, passed through unchanged. It is null when the key is absent.
     */
    @SerializedName("message")
    private String message;
    /**
     * How the JSON text becomes a value here depends entirely on Utils.MessageType and Gson's
     * handling of that type. Nothing in this class checks the result.
     */
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Boxed Boolean, so there are three states: true, false, and null when the key is absent. Code
     * like if (getAuthorized()) throws NullPointerException on null. Gson hands parsing of this
     * field to NumberToBooleanAdapter.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("authorized")
    private Boolean authorized;
    /**
     * Read from its own key, independently of "authorized". This class never reconciles the two,
     * so a reply may fill one, both or neither.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("authrezed")
    private Boolean authrezed;

    /**
     * Returns the boxed value as stored. Boolean.TRUE.equals(getAuthrezed()) treats null as false
     * without risking an unboxing exception.
     */
    public Boolean getAuthrezed() {
        return authrezed;
    }

    public void setAuthrezed(Boolean authrezed) {
        this.authrezed = authrezed;
    }

    public Boolean getAuthorized() {
        return authorized;
    }

    public void setAuthorized(Boolean authorized) {
        this.authorized = authorized;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public void setType(Utils.MessageType type) {
        this.type = type;
    }

    /**
     * May return null when "data" was missing or null, so callers must check before calling any
     * Flags getter.
     */
    public Flags getFlags() {
        return flags;
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    /**
     * A non-static inner class, so every Flags instance holds a hidden reference to an enclosing
     * GetFlagsResponse. Code outside the outer class must create one as response.new Flags().
     * Primitive fields take false, 0 or 0.0 when their key is absent, and reference fields take
     * null.
     */
    public class Flags {
        /**
         * Like the other adapted switches, the raw JSON value goes through NumberToBooleanAdapter
         * before landing in a primitive boolean. An absent key leaves false.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("activate_today_process")
        private boolean activate_today_process;

        public boolean isActivate_today_process() {
            return activate_today_process;
        }

        public void setActivate_today_process(boolean activate_today_process) {
            this.activate_today_process = activate_today_process;
        }

        /**
         * Carries ORMLite's DatabaseField instead of SerializedName. Gson ignores the ORMLite
         * column name and matches this field by its Java name, which here is the same text as the
         * column name.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @DatabaseField(columnName = "allow_updating_today_process_on_other_statuses")
        private boolean allow_updating_today_process_on_other_statuses;


        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("has_another_user_role")
        private boolean has_another_user_role;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("universal_login")
        private boolean universal_login;


        /**
         * No JsonAdapter here, unlike most switches in this class. Gson's own boolean handling
         * applies, so the JSON form it accepts can differ from that of its adapted neighbours.
         */
        @SerializedName("step_indicator")
        private boolean step_indicator;

        /**
         * Plain int, so an absent key reads as 0, and 0 cannot be told apart from a missing value.
         */
        @SerializedName("contractor_step")
        private int contractor_step;

        /**
         * Gson builds a new ArrayList of BusinessAddress from the JSON array. How each element
         * maps is set by that class's own annotations. A missing key gives null, while [] gives an
         * empty list.
         */
        @SerializedName("business_address")
        private ArrayList<BusinessAddress> businessAddresses;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_fieldworker_share")
        private boolean show_fieldworker_share;


        /**
         * The only boxed Boolean inside Flags. It is null when the key is absent, which lets
         * callers tell "not sent" apart from false.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_update_needed_in_app")
        private Boolean show_update_needed_in_app;

        /**
         * Gateway name kept as raw text, paired with gateway_payment_id below. This class never
         * links or validates the two.
         */
        @SerializedName("payment_gateway")
        private String payment_gateway;

        /**
         * Plain int, so it reads 0 when the key is absent.
         */
        @SerializedName("gateway_payment_id")
        private int gateway_payment_id;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("include_tax")
        private boolean include_tax;


        /**
         * Stored as raw text but exposed only as a boolean through getType_upload_photos_check_in.
         * Once set, the original string cannot be read back through any accessor.
         */
        @SerializedName("type_upload_photos_check_in")
        private String type_upload_photos_check_in;


        /**
         * Same arrangement as the check-in type: raw text in, boolean out, through
         * getType_upload_photos_check_out.
         */
        @SerializedName("type_upload_photos_check_out")
        private String type_upload_photos_check_out;


        /**
         * Independent of type_upload_photos_check_in. This class never combines the two, so a
         * caller that needs both facts must read both getters.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("upload_photos_check_in")
        private boolean upload_photos_check_in;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("upload_photos_check_out")
        private boolean upload_photos_check_out;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_billing_info_for_fieldworker")
        private boolean show_billing_info_for_fieldworker;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_free_parking")
        private boolean show_free_parking;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_property_type")
        private boolean show_property_type;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_customer_number_in_app")
        private boolean show_customer_number_in_app;

        /**
         * The JSON key is camelCase "vatValue", unlike the snake_case keys around it, and the
         * annotation must match it exactly. As a double, arithmetic on it carries binary rounding;
         * for example 0.1 + 0.2 gives 0.30000000000000004.
         */
        @SerializedName("vatValue")
        private double vatValue;

        /**
         * Held as a double that defaults to 0.0. A reply that omits the key and one that sends 0
         * look the same.
         */
        @SerializedName("cancellation_fee")
        private double cancellation_fee;

        @SerializedName("call_out_fee")
        private double call_out_fee;
        /**
         * Paired with use_twilio_account_customer below. Each is parsed and stored on its own,
         * with no rule tying them together.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("use_twilio_account")
        private boolean use_twilio_account;
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("use_twilio_account_customer")
        private boolean use_twilio_account_customer;

        /**
         * Kept as an int rather than a boolean, so values other than 0 and 1 survive parsing. This
         * class attaches no meaning to any particular value.
         */
        @SerializedName("product_visibility")
        private int product_visibility;

        @SerializedName("product_required")
        private int product_required;

        /**
         * Each attachment field is plain text, stored and returned unchanged and null when absent.
         * attachments_path is held separately, and nothing here joins it with these values.
         */
        @SerializedName("image_attachment")
        private String image_attachment;

        @SerializedName("company_image_attachment")
        private String company_image_attachment;

        @SerializedName("audio_attachment")
        private String audio_attachment;
        @SerializedName("files_attachment")
        private String files_attachment;

        @SerializedName("user_attachment")
        private String user_attachment;

        @SerializedName("customers_pic_attachment")
        private String customers_pic_attachment;

        @SerializedName("customer_property_attachment")
        private String customer_property_attachment;

        @SerializedName("attachments_path")
        private String attachments_path;

        /**
         * Kept as text, not a number. The interval and send_fieldworker_location_time_unit arrive
         * as two strings that nothing here parses or validates; for example "15" stays the string
         * "15".
         */
        @SerializedName("send_fieldworker_location_every")
        private String send_fieldworker_location_every;


        /**
         * The alarm switches below are parsed through the adapter one by one. None depends on
         * another inside this class.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("activate_accept_reject_alarm")
        private boolean activate_accept_reject_alarm;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("activate_auto_checkin_checkout")
        private boolean activate_auto_checkin_checkout;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("activate_leave_now_alarm")
        private boolean activate_leave_now_alarm;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("enable_previous_day_alarm")
        private boolean enable_previous_day_alarm;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("hide_full_address_in_app")
        private boolean hide_full_address_in_app;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("request_access_in_app")
        private boolean request_access_in_app;

        public boolean isShow_property_type() {
            return show_property_type;
        }

        public void setShow_property_type(boolean show_property_type) {
            this.show_property_type = show_property_type;
        }

        /**
         * The getter and setter come before the field they use. Java lets methods refer to fields
         * declared later, and Gson binds by annotation rather than position, so reordering
         * declarations changes nothing.
         */
        public boolean isRestrict_fieldworker_communication() {
            return restrict_fieldworker_communication;
        }

        public void setRestrict_fieldworker_communication(boolean restrict_fieldworker_communication) {
            this.restrict_fieldworker_communication = restrict_fieldworker_communication;
        }



        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("restrict_fieldworker_communication")
        private boolean restrict_fieldworker_communication;

        /**
         * Plain text, null when absent. No default wording is supplied here.
         */
        @SerializedName("workers_name_singular")
        private String workers_name_singular;

        public String getWorkers_name_singular() {
            return workers_name_singular;
        }

        public void setWorkers_name_singular(String workers_name_singular) {
            this.workers_name_singular = workers_name_singular;
        }

        /**
         * Returns the stored list itself, not a copy, so adding or removing items through it
         * changes this object. It may be null.
         */
        public ArrayList<BusinessAddress> getBusinessAddresses() {
            return businessAddresses;
        }

        /**
         * Keeps the caller's reference, so later changes to that list show up here too.
         */
        public void setBusinessAddresses(ArrayList<BusinessAddress> businessAddresses) {
            this.businessAddresses = businessAddresses;
        }



        /**
         * Parsed through the adapter like the other switches, and false when absent.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("allow_assign_invoice")
        private boolean allow_assign_invoice;

        public boolean isAllow_assign_invoice() {
            return allow_assign_invoice;
        }

        public void setAllow_assign_invoice(boolean allow_assign_invoice) {
            this.allow_assign_invoice = allow_assign_invoice;
        }

        public boolean isShow_service_min_price() {
            return show_service_min_price;
        }

        public void setShow_service_min_price(boolean show_service_min_price) {
            this.show_service_min_price = show_service_min_price;
        }

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_service_min_price")
        private boolean show_service_min_price;

        public String getCustomer_property_attachment() {
            return customer_property_attachment;
        }

        public void setCustomer_property_attachment(String customer_property_attachment) {
            this.customer_property_attachment = customer_property_attachment;
        }

        public boolean isShow_customer_forms() {
            return show_customer_forms;
        }

        public void setShow_customer_forms(boolean show_customer_forms) {
            this.show_customer_forms = show_customer_forms;
        }

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_customer_forms")
        private boolean show_customer_forms;


        /**
         * Free text, stored as received, and unrelated to the upload_image_forms switch that
         * follows.
         */
        @SerializedName("upload_text_note")
        private String upload_text_note;

        public String getUpload_text_note() {
            return upload_text_note;
        }

        public void setUpload_text_note(String upload_text_note) {
            this.upload_text_note = upload_text_note;
        }

        public boolean isUpload_image_forms() {
            return upload_image_forms;
        }

        public void setUpload_image_forms(boolean upload_image_forms) {
            this.upload_image_forms = upload_image_forms;
        }

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("upload_image_forms")
        private boolean upload_image_forms;

        /**
         * The field and key both begin with is_, which is why the getter reads isIs_. Because the
         * key comes from SerializedName, renaming the Java field alone keeps the JSON mapping
         * intact.
         */
        public boolean isIs_upload_image_mandatory() {
            return is_upload_image_mandatory;
        }

        public void setIs_upload_image_mandatory(boolean is_upload_image_mandatory) {
            this.is_upload_image_mandatory = is_upload_image_mandatory;
        }

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("is_upload_image_mandatory")
        private boolean is_upload_image_mandatory;


        public boolean isSurcharge_enabled() {
            return surcharge_enabled;
        }

        public void setSurcharge_enabled(boolean surcharge_enabled) {
            this.surcharge_enabled = surcharge_enabled;
        }

        /**
         * Only a switch; no surcharge amount is held in this class.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("surcharge_enabled")
        private boolean surcharge_enabled;


        public boolean isAllow_subworkers() {
            return allow_subworkers;
        }

        public void setAllow_subworkers(boolean allow_subworkers) {
            this.allow_subworkers = allow_subworkers;
        }
        /**
         * Separate from has_subworkers below. One is not derived from the other, so both can be
         * true, false or mixed.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("allow_subworkers")
        private boolean allow_subworkers;

        public boolean isHas_subworkers() {
            return has_subworkers;
        }

        public void setHas_subworkers(boolean has_subworkers) {
            this.has_subworkers = has_subworkers;
        }
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("has_subworkers")
        private boolean has_subworkers;

        public boolean isShow_owner_section() {
            return show_owner_section;
        }

        public void setShow_owner_section(boolean show_owner_section) {
            this.show_owner_section = show_owner_section;
        }

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("show_owner_section")
        private boolean show_owner_section;

        public boolean isHas_properties() {
            return has_properties;
        }

        public void setHas_properties(boolean has_properties) {
            this.has_properties = has_properties;
        }
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("has_properties")
        private boolean has_properties;

        /**
         * Accompanied by tip_message. The text is kept even when this switch is false.
         */
        public boolean isAllow_customers_tip() {
            return allow_customers_tip;
        }

        public void setAllow_customers_tip(boolean allow_customers_tip) {
            this.allow_customers_tip = allow_customers_tip;
        }
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("allow_customers_tip")
        private boolean allow_customers_tip;

        public String getTip_message() {
            return tip_message;
        }

        public void setTip_message(String tip_message) {
            this.tip_message = tip_message;
        }

        @SerializedName("tip_message")
        private String tip_message;

        public String getImage_attachment() {
            return image_attachment;
        }

        public void setImage_attachment(String image_attachment) {
            this.image_attachment = image_attachment;
        }

        public String getCompany_image_attachment() {
            return company_image_attachment;
        }

        public void setCompany_image_attachment(String company_image_attachment) {
            this.company_image_attachment = company_image_attachment;
        }

        public String getAudio_attachment() {
            return audio_attachment;
        }

        public void setAudio_attachment(String audio_attachment) {
            this.audio_attachment = audio_attachment;
        }

        public String getFiles_attachment() {
            return files_attachment;
        }

        public void setFiles_attachment(String files_attachment) {
            this.files_attachment = files_attachment;
        }

        public String getUser_attachment() {
            return user_attachment;
        }

        public void setUser_attachment(String user_attachment) {
            this.user_attachment = user_attachment;
        }

        public String getCustomers_pic_attachment() {
            return customers_pic_attachment;
        }

        public void setCustomers_pic_attachment(String customers_pic_attachment) {
            this.customers_pic_attachment = customers_pic_attachment;
        }

        public String getAttachments_path() {
            return attachments_path;
        }

        public void setAttachments_path(String attachments_path) {
            this.attachments_path = attachments_path;
        }

        public boolean isActivate_accept_reject_alarm() {
            return activate_accept_reject_alarm;
        }

        public void setActivate_accept_reject_alarm(boolean activate_accept_reject_alarm) {
            this.activate_accept_reject_alarm = activate_accept_reject_alarm;
        }

        /**
         * Returns the boxed value unchanged. if (flags.getShow_update_needed_in_app()) throws
         * NullPointerException when the server omitted the key, while Boolean.TRUE.equals(...) is
         * the null-tolerant test.
         */
        public Boolean getShow_update_needed_in_app() {
            return show_update_needed_in_app;
        }

        public void setShow_update_needed_in_app(Boolean show_update_needed_in_app) {
            this.show_update_needed_in_app = show_update_needed_in_app;
        }

        /**
         * A number kept as a string, so leading zeros or a plus sign survive parsing unchanged.
         */
        @SerializedName("twilio_number")
        private String twilio_number;

        public String getTwilio_number() {
            return twilio_number;
        }

        public void setTwilio_number(String twilio_number) {
            this.twilio_number = twilio_number;
        }

        /**
         * The address switches and labels are independent fields. Nothing requires a label when a
         * switch is on or clears it when a switch is off.
         */
        public boolean isEnable_second_address() {
            return enable_second_address;
        }

        public void setEnable_second_address(boolean enable_second_address) {
            this.enable_second_address = enable_second_address;
        }

        public boolean isEnable_third_address() {
            return enable_third_address;
        }

        public void setEnable_third_address(boolean enable_third_address) {
            this.enable_third_address = enable_third_address;
        }

        public String getSecond_address_label() {
            return second_address_label;
        }

        public void setSecond_address_label(String second_address_label) {
            this.second_address_label = second_address_label;
        }

        public String getThird_address_label() {
            return third_address_label;
        }

        public void setThird_address_label(String third_address_label) {
            this.third_address_label = third_address_label;
        }

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("enable_second_address")
        private boolean enable_second_address;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("enable_third_address")
        private boolean enable_third_address;

        @SerializedName("second_address_label")
        private String second_address_label;

        @SerializedName("third_address_label")
        private String third_address_label;

        /**
         * The = false initializer only restates the primitive default. An absent key gives false
         * whether or not the initializer runs when Gson creates the object.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("add_custom_services")
        private boolean add_custom_services = false;

        public boolean isAdd_custom_services() {
            return add_custom_services;
        }

        public void setAdd_custom_services(boolean add_custom_services) {
            this.add_custom_services = add_custom_services;
        }

        /**
         * Reads the field mapped by its Java name, since that field has no SerializedName.
         */
        public boolean isAllow_updating_today_process_on_other_statuses() {
            return allow_updating_today_process_on_other_statuses;
        }

        public void setAllow_updating_today_process_on_other_statuses(boolean allow_updating_today_process_on_other_statuses) {
            this.allow_updating_today_process_on_other_statuses = allow_updating_today_process_on_other_statuses;
        }

        public String getSend_fieldworker_location_every() {
            return send_fieldworker_location_every;
        }

        public void setSend_fieldworker_location_every(String send_fieldworker_location_every) {
            this.send_fieldworker_location_every = send_fieldworker_location_every;
        }

        public String getSend_fieldworker_location_time_unit() {
            return send_fieldworker_location_time_unit;
        }

        public void setSend_fieldworker_location_time_unit(String send_fieldworker_location_time_unit) {
            this.send_fieldworker_location_time_unit = send_fieldworker_location_time_unit;
        }

        /**
         * Unit text paired with send_fieldworker_location_every. It is stored as received, with no
         * check that it names a known unit.
         */
        @SerializedName("send_fieldworker_location_time_unit")
        private String send_fieldworker_location_time_unit;

        public boolean isAllow_fieldworker_add_customer() {
            return allow_fieldworker_add_customer;
        }

        public void setAllow_fieldworker_add_customer(boolean allow_fieldworker_add_customer) {
            this.allow_fieldworker_add_customer = allow_fieldworker_add_customer;
        }


        public boolean isAllow_fieldworker_add_booking() {
            return allow_fieldworker_add_booking;
        }

        public void setAllow_fieldworker_add_booking(boolean allow_fieldworker_add_booking) {
            this.allow_fieldworker_add_booking = allow_fieldworker_add_booking;
        }

        public boolean isAllow_fieldworker_add_invoice() {
            return allow_fieldworker_add_invoice;
        }

        public void setAllow_fieldworker_add_invoice(boolean allow_fieldworker_add_invoice) {
            this.allow_fieldworker_add_invoice = allow_fieldworker_add_invoice;
        }

        public boolean isAllow_fieldworker_add_estimate() {
            return allow_fieldworker_add_estimate;
        }

        public void setAllow_fieldworker_add_estimate(boolean allow_fieldworker_add_estimate) {
            this.allow_fieldworker_add_estimate = allow_fieldworker_add_estimate;
        }

        /**
         * The four fieldworker permission switches are parsed separately. An absent key leaves the
         * matching permission false.
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("allow_fieldworker_add_customer")
        private boolean allow_fieldworker_add_customer;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("allow_fieldworker_add_booking")
        private boolean allow_fieldworker_add_booking;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("allow_fieldworker_add_invoice")
        private boolean allow_fieldworker_add_invoice;

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("allow_fieldworker_add_estimate")
        private boolean allow_fieldworker_add_estimate;

        public String getGoogle_maps_api_key_for_mobile() {
            return google_maps_api_key_for_mobile;
        }

        public void setGoogle_maps_api_key_for_mobile(String google_maps_api_key_for_mobile) {
            this.google_maps_api_key_for_mobile = google_maps_api_key_for_mobile;
        }

        /**
         * Plain text under its own key, returned unchanged by the getter above and null when
         * absent.
         */
        @SerializedName("google_maps_api_key_for_mobile")
        private String google_maps_api_key_for_mobile;

        public boolean isService_always_accepted() {
            return service_always_accepted;
        }

        public void setService_always_accepted(boolean service_always_accepted) {
            this.service_always_accepted = service_always_accepted;
        }

        /**
         * Parsed through the adapter. An absent key reads as false, not as "accepted".
         */
        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("service_always_accepted")
        private boolean service_always_accepted;

        public boolean isMobile_send_estimate_flag() {
            return mobile_send_estimate_flag;
        }

        public void setMobile_send_estimate_flag(boolean mobile_send_estimate_flag) {
            this.mobile_send_estimate_flag = mobile_send_estimate_flag;
        }

        @JsonAdapter(NumberToBooleanAdapter.class)
        @SerializedName("mobile_send_estimate_flag")
        private boolean mobile_send_estimate_flag;

        /**
         * Returns the stored double, which is 0.0 when the key was absent.
         */
        public double getCall_out_fee() {
            return call_out_fee;
        }

        public void setCall_out_fee(double call_out_fee) {
            this.call_out_fee = call_out_fee;
        }

        public double getCancellation_fee() {
            return cancellation_fee;
        }

        public void setCancellation_fee(double cancellation_fee) {
            this.cancellation_fee = cancellation_fee;
        }

        public boolean isUse_twilio_account() {
            return use_twilio_account;
        }

        public void setUse_twilio_account(boolean use_twilio_account) {
            this.use_twilio_account = use_twilio_account;
        }

        public boolean isUse_twilio_account_customer() {
            return use_twilio_account_customer;
        }

        public void setUse_twilio_account_customer(boolean use_twilio_account_customer) {
            this.use_twilio_account_customer = use_twilio_account_customer;
        }

        /**
         * Returns the raw int. Callers decide what each value means.
         */
        public int getProduct_visibility() {
            return product_visibility;
        }

        public void setProduct_visibility(int product_visibility) {
            this.product_visibility = product_visibility;
        }

        public int getProduct_required() {
            return product_required;
        }

        public void setProduct_required(int product_required) {
            this.product_required = product_required;
        }

        public boolean isRequest_access_in_app() {
            return request_access_in_app;
        }

        public void setRequest_access_in_app(boolean request_access_in_app) {
            this.request_access_in_app = request_access_in_app;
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

        public boolean isActivate_auto_checkin_checkout() {
            return activate_auto_checkin_checkout;
        }

        public void setActivate_auto_checkin_checkout(boolean activate_auto_checkin_checkout) {
            this.activate_auto_checkin_checkout = activate_auto_checkin_checkout;
        }

        public boolean isShow_customer_number_in_app() {
            return show_customer_number_in_app;
        }

        public void setShow_customer_number_in_app(boolean show_customer_number_in_app) {
            this.show_customer_number_in_app = show_customer_number_in_app;
        }

        public boolean isInclude_tax() {
            return include_tax;
        }

        public void setInclude_tax(boolean include_tax) {
            this.include_tax = include_tax;
        }

        public boolean isHide_full_address_in_app() {
            return hide_full_address_in_app;
        }

        public void setHide_full_address_in_app(boolean hide_full_address_in_app) {
            this.hide_full_address_in_app = hide_full_address_in_app;
        }

        public boolean isUpload_photos_check_in() {
            return upload_photos_check_in;
        }

        public void setUpload_photos_check_in(boolean upload_photos_check_in) {
            this.upload_photos_check_in = upload_photos_check_in;
        }

        // True when check-in photos are set to "mandatory"
        public boolean getType_upload_photos_check_in() {
            // The null check runs first, so a missing key gives false instead of
            // NullPointerException. equalsIgnoreCase makes "Mandatory" and "MANDATORY" true, while
            // "optional", an empty string or null give false.
            return type_upload_photos_check_in != null && type_upload_photos_check_in.equalsIgnoreCase("mandatory");
        }

        /**
         * Stores the raw text, and only the getter interprets it. A value like "mandatory " with a
         * trailing space therefore reads as false.
         */
        public void setType_upload_photos_check_in(String type_upload_photos_check_in) {
            this.type_upload_photos_check_in = type_upload_photos_check_in;
        }

        public boolean isUpload_photos_check_out() {
            return upload_photos_check_out;
        }

        public void setUpload_photos_check_out(boolean upload_photos_check_out) {
            this.upload_photos_check_out = upload_photos_check_out;
        }

        // True when check-out photos are set to "mandatory"
        public boolean getType_upload_photos_check_out() {
            // Same rule as the check-in getter: null or any text other than a case-insensitive
            // "mandatory" yields false.
            return type_upload_photos_check_out != null && type_upload_photos_check_out.equalsIgnoreCase("mandatory");
        }

        public void setType_upload_photos_check_out(String type_upload_photos_check_out) {
            this.type_upload_photos_check_out = type_upload_photos_check_out;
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

        /**
         * Returns the rate exactly as sent. No scaling, such as percent to fraction, is applied
         * here.
         */
        public double getVatValue() {
            return vatValue;
        }

        public void setVatValue(double vatValue) {
            this.vatValue = vatValue;
        }

        public boolean isShow_free_parking() {
            return show_free_parking;
        }

        public void setShow_free_parking(boolean show_free_parking) {
            this.show_free_parking = show_free_parking;
        }

        /**
         * Timezone text kept as received. Nothing here checks that it names a valid zone.
         */
        public String getTimezone() {
            return timezone;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public String getWork_type() {
            return work_type;
        }

        public void setWork_type(String work_type) {
            this.work_type = work_type;
        }

        public String getApiLoginId() {
            return ApiLoginId;
        }

        /**
         * Writes the capitalised field ApiLoginId. The parameter name s has no bearing on the JSON
         * mapping.
         */
        public void setApiLoginId(String s) {
            ApiLoginId = s;
        }

        /**
         * The field name starts with a capital letter to match the key "ApiLoginId". The
         * SerializedName would keep the mapping even if the field were renamed.
         */
        @SerializedName("ApiLoginId")
        private String ApiLoginId;

        /**
         * Declared without private, so code in the same package can read or write it directly and
         * bypass the accessors.
         */
        @SerializedName("publicAPIKey")
        String publicAPIKey;
        @SerializedName("timezone")
        private String timezone;
        @SerializedName("work_type")
        private String work_type;

        public String getPublicAPIKey() {
            return publicAPIKey;
        }

        public void setPublicAPIKey(String publicAPIKey) {
            this.publicAPIKey = publicAPIKey;
        }

        public String getPayment_gateway() {
            return payment_gateway;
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

        /**
         * Returns the int as parsed, 0 when absent. Its range is not checked here.
         */
        public int getContractor_step() {
            return contractor_step;
        }

        public void setContractor_step(int contractor_step) {
            this.contractor_step = contractor_step;
        }

        /**
         * Returns the value Gson produced with its default boolean handling, since this field has
         * no adapter.
         */
        public boolean isStep_indicator() {
            return step_indicator;
        }

        public void setStep_indicator(boolean step_indicator) {
            this.step_indicator = step_indicator;
        }
        public boolean isUniversal_login() {
            return universal_login;
        }

        public void setUniversal_login(boolean universal_login) {
            this.universal_login = universal_login;
        }
        /**
         * False when the key was absent, because the field is a primitive parsed through the
         * adapter.
         */
        public boolean isHas_another_user_role() {
            return has_another_user_role;
        }

        public void setHas_another_user_role(boolean has_another_user_role) {
            this.has_another_user_role = has_another_user_role;
        }
    }
}
