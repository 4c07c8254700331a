/*
 * Gson parses one sign-in answer into this tree. The top-level fields describe the outcome, and
 * resultObject, with its Company, Currency and DateTimeFormat, is filled only when the body
 * carries it. Nothing here computes: every getter returns the field as parsed. Absent keys
 * therefore show up as Java defaults: null for objects, strings and lists, false for booleans and
 * 0 for numbers. Two keys are mapped to differently named fields by @SerializedName.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.BusinessAddress;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response of login and the other sign-in and password requests: the flag, the role, the messages of a
 * refused login, the companies or account types to choose from, and for a field worker the account
 * with its company, currency and date formats. The flag is a Boolean, so a body without it gives null.
 */
public class LoginResponse {

    /**
     * Read through NumberToBooleanAdapter; boxed, so an absent flag is null, and unboxing it
     * unchecked throws NullPointerException.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    /**
     * The role is kept as the server's text; null when the key is missing.
     */
    private String user_role;
    /**
     * A plain boolean without the adapter, so Gson's own boolean reading applies: it takes JSON
     * true or false or their text, a JSON number fails the parse, and a missing or null value
     * leaves false.
     */
    private boolean has_another_user_role;
    /**
     * Two separate message texts; either may be null independently of the other.
     */
    private String msg;
    private String msg2;
    /**
     * These two come as separate strings, and each is null when absent.
     */
    private String link_for_verification;
    private String link_text;
    /**
     * The flag and its message arrive separately, so the message may be null even when the flag is
     * true.
     */
    private boolean there_is_contractor_with_same_email;
    private String there_is_contractor_with_same_email_msg;
    private String workers_name_singular;
    /**
     * Both lists are null, not empty, when their keys are missing, so iterating them needs a null
     * check.
     */
    private ArrayList<String> account_types;
    private ArrayList<CompaniesResult> companyResults;
    private String url;
    /**
     * Token text kept as sent; null when the body has none.
     */
    private String twilio_token;
    /**
     * Null unless the body carries the account object.
     */
    private ResultObject resultObject;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getUser_role() {
        return user_role;
    }

    /**
     * Returns the raw boolean; with no is or get prefix, bean-style tools do not treat it as a
     * property.
     */
    public boolean has_another_user_role() {
        return has_another_user_role;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg2() {
        return msg2;
    }

    public String getLink_for_verification() {
        return link_for_verification;
    }

    public String getLink_text() {
        return link_text;
    }

    public boolean isThere_is_contractor_with_same_email() {
        return there_is_contractor_with_same_email;
    }

    public String getThere_is_contractor_with_same_email_msg() {
        return there_is_contractor_with_same_email_msg;
    }

    public String getWorkers_name_singular() {
        return workers_name_singular;
    }

    public ArrayList<String> getAccount_types() {
        return account_types;
    }

    public ArrayList<CompaniesResult> getCompanyResults() {
        return companyResults;
    }

    public String getUrl() {
        return url;
    }

    public String getTwilio_token() {
        return twilio_token;
    }

    public ResultObject getResultObject() {
        return resultObject;
    }

    /**
     * The signed-in field worker's account.
     */
    public static class ResultObject {

        private String access_token;
        private int user_id;
        /**
         * blocked and active_status are ints, not booleans; a missing value reads as 0, which
         * cannot be told apart from a sent 0.
         */
        private int blocked;
        private int active_status;
        private String avatar;
        private String display_name;
        /**
         * A missing or null coordinate leaves 0.0, so an absent position looks like the point 0,0.
         */
        private double lat;
        private double lon;
        /**
         * Also 0.0 when absent; Gson's double reading accepts either a JSON number or numeric text
         * here.
         */
        private double contractor_rate;
        private String publicAPIKey;
        /**
         * The JSON key is the capitalised ApiLoginId, mapped to this lower-case field by the
         * annotation; renaming the field still works, but changing the key string breaks the
         * mapping.
         */
        @SerializedName("ApiLoginId")
        private String apiLoginId;
        /**
         * The tax label and rate arrive separately; vatValue is 0.0 when absent.
         */
        private String vatName;
        private double vatValue;
        private String acn_abbreviation;
        private String abn_abbreviation;
        private String country_code;
        private String country_key;
        private String timezone;
        private String assignment_method_message;
        /**
         * The unit is kept as the server's text; no conversion happens here.
         */
        private String distance_unit;
        private String work_type;
        /**
         * These five flags are plain booleans without the adapter: a missing key means false, and
         * a JSON number fails the parse instead of being read as a flag.
         */
        private boolean show_fieldworker_share;
        private boolean show_billing_info_for_fieldworker;
        private boolean show_free_parking;
        private boolean universal_login;
        private boolean step_indicator;
        /**
         * The interval and its unit both arrive as text, not as a number and an enum, and either
         * may be null on its own.
         */
        private String send_fieldworker_location_every;
        private String send_fieldworker_location_time_unit;
        /**
         * The JSON key is the singular business_address, while the field and getter use the
         * plural; the list is null when the key is absent.
         */
        @SerializedName("business_address")
        private ArrayList<BusinessAddress> businessAddresses;
        /**
         * Nested objects are null when the body omits them, so getCompany, getCurrency and
         * getDateTime_format may each return null.
         */
        private Company company;
        private Currency currency;
        private DateTimeFormat dateTime_format;

        public String getAccess_token() {
            return access_token;
        }

        public int getUser_id() {
            return user_id;
        }

        public int getBlocked() {
            return blocked;
        }

        public int getActive_status() {
            return active_status;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public double getContractor_rate() {
            return contractor_rate;
        }

        public String getPublicAPIKey() {
            return publicAPIKey;
        }

        public String getApiLoginId() {
            return apiLoginId;
        }

        public String getVatName() {
            return vatName;
        }

        public double getVatValue() {
            return vatValue;
        }

        public String getAcn_abbreviation() {
            return acn_abbreviation;
        }

        public String getAbn_abbreviation() {
            return abn_abbreviation;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getCountry_key() {
            return country_key;
        }

        public String getTimezone() {
            return timezone;
        }

        public String getAssignment_method_message() {
            return assignment_method_message;
        }

        public String getDistance_unit() {
            return distance_unit;
        }

        public String getWork_type() {
            return work_type;
        }

        public boolean isShow_fieldworker_share() {
            return show_fieldworker_share;
        }

        public boolean isShow_billing_info_for_fieldworker() {
            return show_billing_info_for_fieldworker;
        }

        public boolean isShow_free_parking() {
            return show_free_parking;
        }

        public boolean isUniversal_login() {
            return universal_login;
        }

        public boolean isStep_indicator() {
            return step_indicator;
        }

        public String getSend_fieldworker_location_every() {
            return send_fieldworker_location_every;
        }

        public String getSend_fieldworker_location_time_unit() {
            return send_fieldworker_location_time_unit;
        }

        public ArrayList<BusinessAddress> getBusinessAddresses() {
            return businessAddresses;
        }

        public Company getCompany() {
            return company;
        }

        public Currency getCurrency() {
            return currency;
        }

        public DateTimeFormat getDateTime_format() {
            return dateTime_format;
        }
    }

    /**
     * The field worker's company and its settings.
     */
    public static class Company {

        /**
         * company_id reads as 0 when the key is absent.
         */
        private int company_id;
        private String company_name;
        private String company_trading_name;
        private String company_logo;
        /**
         * Each phone field is independent and may be null.
         */
        private String company_phone1;
        private String company_mobile1;
        private String company_mobile2;
        private String company_mobile3;
        private int countryId;
        private String country_name;
        private String business_type;
        /**
         * Both fees default to 0.0 when absent, so a missing fee cannot be told apart from a zero
         * fee.
         */
        private double call_out_fee;
        private double cancellation_fee;
        /**
         * The gateway comes as a name in text and an id as an int, which is 0 when absent.
         */
        private String payment_gateway;
        private int gateway_payment_id;
        /**
         * All flags from here down are plain booleans read by Gson's own boolean handling, which
         * takes true, false or their text; a missing or null key leaves false, so an absent
         * setting reads the same as false.
         */
        private boolean use_twilio_account;
        private boolean show_property_type;
        private boolean show_customer_number_in_app;
        private boolean hide_full_address_in_app;
        private boolean request_access_in_app;
        private boolean include_tax;
        private boolean activate_today_process;
        private boolean activate_accept_reject_alarm;
        private boolean activate_auto_checkin_checkout;
        private boolean activate_leave_now_alarm;
        private boolean enable_previous_day_alarm;
        private boolean service_always_accepted;

        public int getCompany_id() {
            return company_id;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getCompany_trading_name() {
            return company_trading_name;
        }

        public String getCompany_logo() {
            return company_logo;
        }

        public String getCompany_phone1() {
            return company_phone1;
        }

        public String getCompany_mobile1() {
            return company_mobile1;
        }

        public String getCompany_mobile2() {
            return company_mobile2;
        }

        public String getCompany_mobile3() {
            return company_mobile3;
        }

        public int getCountryId() {
            return countryId;
        }

        public String getCountry_name() {
            return country_name;
        }

        public String getBusiness_type() {
            return business_type;
        }

        public double getCall_out_fee() {
            return call_out_fee;
        }

        public double getCancellation_fee() {
            return cancellation_fee;
        }

        public String getPayment_gateway() {
            return payment_gateway;
        }

        public int getGateway_payment_id() {
            return gateway_payment_id;
        }

        /**
         * is_use_twilio_account keeps an underscore after is, unlike the other getters, so callers
         * must use this exact name.
         */
        public boolean is_use_twilio_account() {
            return use_twilio_account;
        }

        public boolean isShow_property_type() {
            return show_property_type;
        }

        public boolean getShow_customer_number_in_app() {
            return show_customer_number_in_app;
        }

        public boolean getHide_full_address_in_app() {
            return hide_full_address_in_app;
        }

        public boolean getRequest_access_in_app() {
            return request_access_in_app;
        }

        public boolean isInclude_tax() {
            return include_tax;
        }

        public boolean isActivate_today_process() {
            return activate_today_process;
        }

        public boolean isActivate_accept_reject_alarm() {
            return activate_accept_reject_alarm;
        }

        public boolean isActivate_auto_checkin_checkout() {
            return activate_auto_checkin_checkout;
        }

        public boolean isActivate_leave_now_alarm() {
            return activate_leave_now_alarm;
        }

        public boolean isEnable_previous_day_alarm() {
            return enable_previous_day_alarm;
        }

        public boolean isService_always_accepted() {
            return service_always_accepted;
        }
    }

    /**
     * The company's currency.
     */
    public static class Currency {

        /**
         * currency_id reads 0 when absent, and each text field may be null on its own.
         */
        private int currency_id;
        private String currency_name;
        private String currency_acronym;
        private String currency_symbol;
        /**
         * currency_unicode and currency_fontAwsome are kept as raw text; nothing here turns them
         * into a symbol.
         */
        private String currency_unicode;
        private String currency_fontAwsome;

        public int getCurrency_id() {
            return currency_id;
        }

        public String getCurrency_name() {
            return currency_name;
        }

        public String getCurrency_acronym() {
            return currency_acronym;
        }

        public String getCurrency_symbol() {
            return currency_symbol;
        }

        public String getCurrency_unicode() {
            return currency_unicode;
        }

        public String getCurrency_fontAwsome() {
            return currency_fontAwsome;
        }
    }

    /**
     * The company's date and time formats.
     */
    public static class DateTimeFormat {

        /**
         * Both formats are kept as the server's pattern text, not parsed or checked here, and are
         * null when absent.
         */
        private String date_format;
        private String time_format;

        public String getDate_format() {
            return date_format;
        }

        public String getTime_format() {
            return time_format;
        }
    }
}
