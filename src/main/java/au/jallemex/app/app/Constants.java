/*
 * Holds the app's shared status codes, request codes, intent action names and upload folder paths
 * as static fields. It also holds a few mutable statics for the active company: its ID, name,
 * country and language defaults. setCompanyName overwrites these at run time from
 * MainApplication's last activity, its logged-in user and the customer settings, so it can only
 * run once those exist. It rebuilds the company-specific upload paths last, from whatever
 * COMPANY_ID it settled on. Code that reads COMPANY_ID or those paths before the call sees the
 * class-load defaults.
 */
package au.jallemex.app.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public class Constants {
    public static final String ACCEPTED = "accepted";
    public static final String DECLINED = "declined";
    public static final String PENDING = "pending";

    /**
     * Job outcome codes. Values such as 0 and 3 recur in the visit step group below, so a stored
     * int only has meaning together with the group it came from.
     */
    public static final int MISSED = 0;
    public static final int NEEDED_UPDATE = 2;
    public static final int DECLINE = 3;
    public static final int FAILED = 4;
    public static final int JOB_DONE = 5;
    public static final int RUNNING_LATE = 6;
    public static final int JOB_MISSED = 7;
    public static final int JOB_FAILED = 8;

    /**
     * Visit steps are declared out of numeric order. By value the sequence is default 0, on the
     * way 1, arrive 2, start 3, finish 4, so comparing values follows that progression.
     */
    public static final int VISIT_DEFAULT = 0;
    public static final int ON_THE_WAY = 1;
    public static final int START_JOB = 3;
    public static final int FINISH_JOB = 4;
    public static final int ARRIVE_NOW = 2;

    /**
     * These codes start at 8, which JOB_FAILED also uses, so they too are only distinct within
     * their own group.
     */
    public static final int IS_VISITED_RUNNING_LATE = 8;
    public static final int IS_VISITED_ON_THE_WAY = 9;
    public static final int IS_VISITED_ARRIVE_NOW = 10;
    public static final int IS_VISITED_START_JOB = 11;
    public static final int IS_VISITED_START_FINISH_JOB = 12;

    /**
     * These four are not final because setCompanyName can replace them with another country's
     * values. A copy taken before that call keeps the old ones.
     */
    public static String DEFAULT_LANGUAGE = "en";
    public static String DEFAULT_LANGUAGE_FULL = "English";
    public static String COUNTRY_CODE = "61";
    public static String COUNTRY_NAME_CODE = "AU";

    /**
     * Request codes telling an upload flow which screen started it; each value from 1 to 11 is
     * used once.
     */
    public static final int UPLOAD_IMAGE_FROM_BOOKING = 1;
    public static final int UPLOAD_IMAGE_FROM_PROFILE = 2;
    public static final int UPLOAD_IMAGE_FROM_COMPLAINT_DISCUSSION = 3;
    public static final int UPLOAD_IMAGE_FROM_BOOKING_DISCUSSION = 4;
    public static final int UPLOAD_IMAGE_FROM_CONTRACTOR_DISCUSSION = 5;
    public static final int UPLOAD_IMAGE_FROM_CUSTOMER_BOOKING = 6;
    public static final int UPLOAD_IMAGE_FROM_CUSTOMER_DISCUSSION = 7;
    public static final int UPLOAD_IMAGE_FROM_CUSTOMER_OFFICE_DISCUSSION = 8;
    public static final  int UPLOAD_IMAGE_FROM_CUSTOMER_PROFILE = 9;
    public static final  int UPLOAD_IMAGE_FROM_BOOKING_QUESTION = 10;
    public static final  int UPLOAD_IMAGE_FROM_RATE_QUESTION = 11;

    public static final String INCOMING_CALL_NOTIFICATION_ID = "INCOMING_CALL_NOTIFICATION_ID";
    public static final String CANCELLED_CALL_INVITE = "CANCELLED_CALL_INVITE";
    public static final String INCOMING_CALL_INVITE = "INCOMING_CALL_INVITE";

    public static int PHOTO_LIMIT = 15;

    /**
     * COMPANY_NAME starts empty and COMPANY_ID as "1"; setCompanyName replaces both when a user or
     * customer session exists.
     */
    public static String COMPANY_NAME = "";
    public static String COMPANY_ID = "1";

    public static String IMAGE_ATTACHMENT = "uploads/image_attachment/";
    /**
     * Built when the class loads, from whatever COMPANY_ID holds then; setCompanyName rebuilds this
     * path after it changes COMPANY_ID, so it follows the active company.
     */
    public static String COMPANY_IMAGE_ATTACHMENT = String.format("%s%s/", Constants.IMAGE_ATTACHMENT, "company_"+Constants.COMPANY_ID);
    public static String AUDIO_ATTACHMENT = "uploads/audio_attachment/";
    public static String FILES_ATTACHMENT = "uploads/attachment_files/";
    public static String USER_ATTACHMENT = "uploads/user_pic/";
    public static String CUSTOMERS_PIC_ATTACHMENT = "uploads/customers_pic/";
    /**
     * Same as COMPANY_IMAGE_ATTACHMENT: the company folder is set at class load and rebuilt by
     * setCompanyName when COMPANY_ID changes.
     */
    public static String CUSTOMER_PROPERTY_ATTACHMENT = String.format("%s%s/", "uploads/property/", "company_"+Constants.COMPANY_ID);

    public static final String FORMS_WHEN_TO_DISPLAY_CHECK_IN = "Check in";
    public static final String FORMS_WHEN_TO_DISPLAY_CHECK_OUT = "Check out";
    public static final String FORMS_WHEN_TO_DISPLAY_CHANGE_STATUS = "Change Status";
    public static final String FORMS_WHEN_TO_DISPLAY_CUSTOMER_SATISFACTION = "Customer satisfaction";
    public static final String FORMS_WHEN_TO_DISPLAY_ALWAYS_DISPLAYED = "Always displayed";

    public static final int GATEWAY_NONE = 0;
    public static final int GATEWAY_EWAY = 3;
    public static final int GATEWAY_STRIPE = 5;
    public static final int GATEWAY_WEPAY = 6;
    /**
     * GATEWAY_TAP is the only gateway code that is not final, so it can be reassigned at run time.
     */
    public static int GATEWAY_TAP = 13;
    public static final int GATEWAY_SQUARE = 7;
    public static final int GATEWAY_AUTHORIZE = 8;
    public static final int GATEWAY_PAYPAL = 10;

    public static boolean user_not_authorized_dialog = false;

    public static String BRAND_APP_MULTI_COMPANY = "nz.finaltouch.app";

    public static final int NEW_BOOKING_ADD_BOOKING = 0;
    public static final int NEW_BOOKING_EDIT_SERVICE = 1;
    public static final int NEW_BOOKING_EDIT_BOOKING = 2;
    public static final int NEW_BOOKING_EDIT_BOOKING_ADD_NEW_SERVICE = 3;
    public static final int NEW_BOOKING_EDIT_BOOKING_EDIT_SERVICE = 4;

    public static final int CALL_COMPANY_FROM_CONTRACTOR = 0;
    public static final int CALL_CONTRACTOR = 1;
    public static final int CALL_CUSTOMER = 2;
    public static final int CALL_COMPANY_FROM_CUSTOMER = 3;
    public static final String CALL_SID_KEY = "CALL_SID";
    public static final String ACTION_INCOMING_CALL = "ACTION_INCOMING_CALL";
    public static final String ACTION_CANCEL_CALL = "ACTION_CANCEL_CALL";
    public static final String ACTION_FCM_TOKEN = "ACTION_FCM_TOKEN";
    public static final String ACTION_ACCEPT = "ACTION_ACCEPT";
    public static final String ACTION_REJECT = "ACTION_REJECT";
    public static final String VOICE_CHANNEL_LOW_IMPORTANCE = "notification-channel-low-importance";
    public static final String VOICE_CHANNEL_HIGH_IMPORTANCE = "notification-channel-high-importance";

    public static final int NOTIFICATION_ATTENDING_NOT_ATTENDING = 4;
    public static final int NOTIFICATION_ACCEPT_DECLINE_SERVICES = 5;
    public static final String ACTION_INCOMING_CALL_NOTIFICATION = "ACTION_INCOMING_CALL_NOTIFICATION";
    public static final String ACTION_STOP_FOREGROUND = "ACTION_STOP_FOREGROUND";

    public static final int LOCK_SCREEN_LEAVING_NOW = 1;
    public static final int LOCK_SCREEN_NO_LONGER_ATTENDING = 3;
    public static final int LOCK_SCREEN_RUNNING_LATE = 2;

    public static String FINAL_TOUCH_COMPANY_NAME = "Brand Company";
    public static String FINAL_TOUCH_COMPANY_ID = "4517";

    public static final int CAPTURE_MEDIA = 368;
    public static final String FILE_PATH_ARG = "file_path_arg";

    public static void setCompanyName() {
        // The country step runs only for one package name. It builds a CountryCodePicker on the
        // app context and reads its default country code. A case-insensitive match on "de", "deu"
        // or "germany" switches the company ID and name, the dialling code and the country name
        // code to the German set. Any exception is printed, and the previous values stay.
        if (MainApplication.sLastActivity.getPackageName().trim().equals("au.zenin.app")) {
            try {
                CountryCodePicker countryCodePicker = new CountryCodePicker(MainApplication.getContext());
                String countryCode = countryCodePicker.getDefaultCountryNameCode();
                if (countryCode != null && !countryCode.equalsIgnoreCase("") &&
                        (countryCode.equalsIgnoreCase("de") ||
                                countryCode.equalsIgnoreCase("deu") ||
                                countryCode.equalsIgnoreCase("germany")
                        )) {
                    Constants.COMPANY_ID = "5471";
                    Constants.COMPANY_NAME = "brand-de.example";
                    Constants.COUNTRY_CODE = "49";
                    Constants.DEFAULT_LANGUAGE = "en";
                    Constants.DEFAULT_LANGUAGE_FULL = "English";
                    Constants.COUNTRY_NAME_CODE = "DE";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs after the country step, so a logged-in user's company overrides it. For
        // example, the country step sets "5471", then a user whose company id is 12 turns
        // COMPANY_ID into "12".
        if (MainApplication.getLoginUser() != null) {
            Constants.COMPANY_NAME = MainApplication.getLoginUser().getCompany_name();
            Constants.COMPANY_ID = MainApplication.getLoginUser().getCompany_id()+"";
        } else if (CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(MainApplication.sLastActivity)) {
            // For a customer session the values come from the "CUSTOMER_SETTING" preferences. A
            // missing name gives "" and a missing id gives 1, which becomes "1", the same as the
            // class default. If neither branch applies, the values from the country step or from
            // class load remain.
            SharedPreferences pref = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            Constants.COMPANY_NAME = pref.getString("company_name", "");
            Constants.COMPANY_ID = pref.getInt("company_id", 1)+"";
            Log.i("ssssss", "setCompanyName: "+Constants.COMPANY_ID);
        }
        // The paths are rebuilt only after the ID is final, so they match it. For example,
        // COMPANY_ID "5471" gives "uploads/image_attachment/company_5471/" and
        // "uploads/property/company_5471/".
        Constants.COMPANY_IMAGE_ATTACHMENT = String.format("%s%s/", Constants.IMAGE_ATTACHMENT, "company_"+Constants.COMPANY_ID);
        Constants.CUSTOMER_PROPERTY_ATTACHMENT = String.format("%s%s/", "uploads/property/", "company_"+Constants.COMPANY_ID);
    }
}
