package au.jallemex.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.FlagsResponse;

/**
 * The customer's shared preferences. "CUSTOMER_SETTING" holds the session (access_code,
 * customer_id, company_id), how the customer logged in, and the company settings from
 * customer/get-flags, which the customer screens read under the flags' own names; the current
 * location goes to CustomerUtils.CURRENT_ADDRESS_PREFERENCE.
 */
public class CustomerSharedPreferenceConstant {

    public static final String CUSTOMER_SETTING = "CUSTOMER_SETTING";
    private static final String PROMO_CODE = "CUSTOMER_PROMO_CODE";

    /** The quote a guest left unfinished, kept while the app runs. */
    private static Bundle tempUnFinishedQuote;

    private static SharedPreferences settings(Context context) {
        return preferences(context, CUSTOMER_SETTING);
    }

    private static SharedPreferences preferences(Context context, String name) {
        return (context != null ? context : MainApplication.getContext()).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- session

    public static void setSharedPreferenceCustomerDetails(Context context, String accessToken, int customerId, String avatar,
                                                          String email, int bookingCount, boolean universalLogin) {
        settings(context).edit()
                .putString("access_code", accessToken)
                .putInt("customer_id", customerId)
                .putString("customer_avatar", avatar)
                .putString("email", email)
                .putInt("booking_count", bookingCount)
                .putBoolean("universal_login", universalLogin)
                .apply();
    }

    /** The session of the branch the customer switched to. */
    public static void setSharedPreferenceCustomerSession(Context context, String accessToken, int customerId, int companyId) {
        settings(context).edit()
                .putString("access_code", accessToken)
                .putInt("customer_id", customerId)
                .putInt("company_id", companyId)
                .apply();
    }

    /** Whether the customer is logged in with an account, or with a booking number. */
    public static void setSharedPreferenceCustomerLogin(Context context, boolean asAccount, boolean asBooking) {
        settings(context).edit()
                .putBoolean("login_as_account", asAccount)
                .putBoolean("login_as_booking", asBooking)
                .apply();
    }

    public static boolean getSharedPreferenceCustomerLoginAsAccount(Context context) {
        return settings(context).getBoolean("login_as_account", false);
    }

    public static boolean getSharedPreferenceCustomerLoginAsBooking(Context context) {
        return settings(context).getBoolean("login_as_booking", false);
    }

    public static int getSharedPreferenceCustomerCompanyId(Context context) {
        return settings(context).getInt("company_id", 0);
    }

    public static String getSharedPreferenceCustomerCompanyName(Context context) {
        return settings(context).getString("company_name", "");
    }

    public static void setSharedPreferenceCustomerAvatar(Context context, String avatar) {
        settings(context).edit().putString("customer_avatar", avatar).apply();
    }

    public static void setSharedPreferenceCustomerEmail(Context context, String email) {
        settings(context).edit().putString("email", email).apply();
    }

    public static void setSharedPreferenceCustomerFirstTimeOffer(Context context, boolean used) {
        settings(context).edit().putBoolean("first_time_offer", used).apply();
    }

    /** Logs the customer out of this device: the whole customer setting goes. */
    public static void clearSharedPreferenceCustomerSettings(Context context) {
        settings(context).edit().clear().apply();
    }

    /**
     * Keeps each company setting of customer/get-flags under its own name (those of a nested
     * object too), with the type of its field: booleans, whole numbers as ints, decimals as the
     * bits of a double (read back by Utils.getDouble) and text as strings. Settings the reply
     * leaves out keep their value.
     */
    public static void setSharedPreferenceFlags(Context context, FlagsResponse flags) {
        SharedPreferences.Editor editor = settings(context).edit();
        putFlags(editor, MainApplication.gson.toJsonTree(flags).getAsJsonObject());
        editor.apply();
    }

    private static void putFlags(SharedPreferences.Editor editor, JsonObject flags) {
        for (Map.Entry<String, JsonElement> flag : flags.entrySet()) {
            if (flag.getValue().isJsonObject()) {
                putFlags(editor, flag.getValue().getAsJsonObject());
            } else if (flag.getValue().isJsonPrimitive()) {
                JsonPrimitive value = flag.getValue().getAsJsonPrimitive();
                if (value.isBoolean()) {
                    editor.putBoolean(flag.getKey(), value.getAsBoolean());
                } else if (value.isString()) {
                    editor.putString(flag.getKey(), value.getAsString());
                } else if (value.getAsNumber() instanceof Double || value.getAsNumber() instanceof Float) {
                    editor.putLong(flag.getKey(), Double.doubleToRawLongBits(value.getAsDouble()));
                } else {
                    editor.putInt(flag.getKey(), value.getAsInt());
                }
            }
        }
    }

    // ---------------------------------------------------------------- promo code

    /** The promo code a link brought, unless it was used or refused since. */
    public static String getSharedPreferencePromoCode(Context context) {
        SharedPreferences preferences = preferences(context, PROMO_CODE);
        String promoCode = preferences.getString("promo_code", "");
        return promoCode.equalsIgnoreCase(preferences.getString("not_valid_promo_code", "")) ? "" : promoCode;
    }

    public static void setSharedPreferencePromoCode(Context context, String promoCode) {
        preferences(context, PROMO_CODE).edit().putString("promo_code", promoCode == null ? "" : promoCode).apply();
    }

    public static void setSharedPreferenceNotValidPromoCode(Context context, String promoCode) {
        preferences(context, PROMO_CODE).edit().putString("not_valid_promo_code", promoCode == null ? "" : promoCode).apply();
    }

    // ---------------------------------------------------------------- current address and quote

    public static void setSharedPreferenceCurrentAddress(Context context, String address, String postCode, String state,
                                                         String streetAddress, String streetNumber, String suburb,
                                                         String countryName, String countryCode, String lat, String lon) {
        preferences(context, CustomerUtils.CURRENT_ADDRESS_PREFERENCE).edit()
                .putString("address", address)
                .putString("post_code", postCode)
                .putString("state", state)
                .putString("street_address", streetAddress)
                .putString("street_number", streetNumber)
                .putString("suburb", suburb)
                .putString("country_name", countryName)
                .putString("country_code", countryCode)
                .putString("lat", lat)
                .putString("lon", lon)
                .apply();
    }

    public static void clearSharedPreferenceCustomerAddress(Context context) {
        preferences(context, CustomerUtils.CURRENT_ADDRESS_PREFERENCE).edit().clear().apply();
    }

    /** The unfinished quote ("bookingService", "bookingAddress", "customerProperty", "customerPropertyView"), or null. */
    public static Bundle getTempUnFinishedQuote(Context context) {
        return tempUnFinishedQuote;
    }

    public static void setTempUnFinishedQuote(Context context, Bundle quote) {
        tempUnFinishedQuote = quote;
    }

    public static void clearTempUnFinishedQuote(Context context) {
        tempUnFinishedQuote = null;
    }
}
