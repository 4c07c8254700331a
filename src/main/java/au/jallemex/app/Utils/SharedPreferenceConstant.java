package au.jallemex.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import au.jallemex.app.app.MainApplication;

/**
 * The field worker's and office user's shared preferences: the push token and access token of the
 * device registration, the web-service fetch flags, the device time zone, the online status and the
 * office user's data.
 */
public class SharedPreferenceConstant {

    /** Read by RequestWrapper.unRegistrationGcm: "access_token" and "registration_id". */
    public static final String USER_LOG = "USER_LOG";
    /** Where the push service keeps the device's FCM token under KEY_FCM_REGISTRATION_ID. */
    public static final String FCM_PREFERENCE = "FCM_PREFERENCE";
    public static final String KEY_FCM_REGISTRATION_ID = "fcm_registration_id";
    /** Also read by SplashScreenActivity and LoginActivity ("last_url_visited", "is_switch_account"). */
    public static final String OFFICE_USER_PREFERENCE = "office_user_preference";
    private static final String WEB_SERVICE = "WEB_SERVICE";
    private static final String APP_SETTING = "APP_SETTING";

    private static SharedPreferences preferences(Context context, String name) {
        return (context != null ? context : MainApplication.getContext()).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getSharedPreferenceFCMRegistrationID() {
        return preferences(null, FCM_PREFERENCE).getString(KEY_FCM_REGISTRATION_ID, "");
    }

    public static void setSharedPreferenceRegistrationIDAndAcessToken(String accessToken, String registrationId) {
        preferences(null, USER_LOG).edit()
                .putString("access_token", accessToken)
                .putString("registration_id", registrationId)
                .apply();
    }

    /** Records whether the named list (e.g. "booking-status") was fetched, so a false one is fetched again. */
    public static void setSharedPreferenceWebService(String webService, boolean fetched) {
        preferences(null, WEB_SERVICE).edit().putBoolean(webService, fetched).apply();
    }

    public static void setSharedPreferenceGoOnlineStatus(Context context, String status) {
        preferences(context, APP_SETTING).edit().putString("go_online_status", status).apply();
    }

    public static void setSharedPreferenceDiffTimeZone(String key, boolean value, Context context) {
        preferences(context, APP_SETTING).edit().putBoolean(key, value).apply();
    }

    /** The device time zone id saved at the last start, or "" before the first one. */
    public static String getSpLastDeviceTimeZone(Context context) {
        return preferences(context, APP_SETTING).getString("last_device_time_zone", "");
    }

    public static void setSpLastDeviceTimeZone(Context context, String timeZoneId) {
        preferences(context, APP_SETTING).edit().putString("last_device_time_zone", timeZoneId).apply();
    }

    public static void setLastBookingDetailsActivityNewBookingID(Context context, int bookingId) {
        preferences(context, APP_SETTING).edit().putInt("last_booking_details_booking_id", bookingId).apply();
    }

    public static void clearSPLastBookingDetailsActivityNewBookingID(Context context) {
        preferences(context, APP_SETTING).edit().remove("last_booking_details_booking_id").apply();
    }

    public static void setMobileId(Context context, String mobileId) {
        preferences(context, OFFICE_USER_PREFERENCE).edit().putString("mobile_id", mobileId).apply();
    }

    /** Forgets the office user: the last URL visited, the switch-account flag and the mobile id. */
    public static void clearOfficeData(Context context) {
        preferences(context, OFFICE_USER_PREFERENCE).edit().clear().apply();
    }
}
