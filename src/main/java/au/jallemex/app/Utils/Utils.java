package au.jallemex.app.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ewaypayments.sdk.android.RapidAPI;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.table.TableUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import au.jallemex.app.R;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.DatabaseHelper;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.User;
import au.jallemex.app.entities.NewBooking;

/**
 * Shared helpers of the field worker's screens and of the API layer: number, money and date
 * formats, the text coding of requests and responses, device details, the booking permission
 * rules that follow the company flags, and small view helpers.
 */
public class Utils {

    public enum DiscussionType {booking, complaint, customer_discussion}

    public enum MessageType {success, error}

    /** The booking a field worker is making; the address screens write into it. */
    public static NewBooking newBooking = new NewBooking();

    private static final DecimalFormatSymbols US_SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);
    /** Amounts and rates as shown: two decimals, e.g. 110 gives "110.00". */
    public static DecimalFormat precision = new DecimalFormat("0.00", US_SYMBOLS);
    /** Amounts put into an input field and parsed back: at most two decimals, rounded half up. */
    public static DecimalFormat precision5 = new DecimalFormat("0.##", US_SYMBOLS);
    /** Minutes in a duration, e.g. 5 gives "05". */
    public static DecimalFormat decimalFormatTwoDigit = new DecimalFormat("00", US_SYMBOLS);

    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
    private static final String DEFAULT_TIME_FORMAT = "hh:mm a";

    public static SimpleDateFormat sdfDateTime24hours;
    public static SimpleDateFormat sdfDateTime24hoursLocal;
    public static SimpleDateFormat sdfDateTimeToSend;
    public static SimpleDateFormat sdfDateTimeToSendLocal;
    public static SimpleDateFormat sdfDateToSend;
    public static SimpleDateFormat sdfDateCalenderFormat;
    public static SimpleDateFormat sdfDayDate;

    static {
        precision5.setRoundingMode(RoundingMode.HALF_UP);
        resetDateFormats();
    }

    /**
     * Builds the shared formatters again. A SimpleDateFormat keeps the default time zone of the
     * moment it is made, so this runs again after the user's time zone becomes the default.
     */
    public static void resetDateFormats() {
        sdfDateTime24hours = new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH);
        sdfDateTime24hoursLocal = new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH);
        sdfDateTimeToSend = new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH);
        sdfDateTimeToSendLocal = new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH);
        sdfDateToSend = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdfDateCalenderFormat = new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH);
        sdfDayDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
    }

    // ---------------------------------------------------------------- server text

    /**
     * Cleans a server reply before Gson reads it: a byte-order mark and anything printed before
     * the first '{' or '[' or after the last '}' or ']' (PHP notices, HTML) is cut off. Null stays
     * null, an empty reply stays empty, and a reply with no JSON in it gives null.
     */
    public static String fixResponseObjects(String response) {
        if (response == null) {
            return null;
        }
        String fixed = response.replace("\uFEFF", "").trim();
        if (fixed.isEmpty()) {
            return fixed;
        }
        int object = fixed.indexOf('{');
        int array = fixed.indexOf('[');
        int start = object < 0 ? array : (array < 0 ? object : Math.min(object, array));
        int end = Math.max(fixed.lastIndexOf('}'), fixed.lastIndexOf(']'));
        if (start < 0 || end < start) {
            return null;
        }
        return fixed.substring(start, end + 1);
    }

    /** The accept-or-reject job request reply gets the same clean-up. */
    public static String fixResponseObjectsForJobRequestOnly(String response) {
        return fixResponseObjects(response);
    }

    /** Encodes free text for a request field; the server keeps it encoded. Null gives "". */
    public static String fixRequestObjects(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Decodes text that was sent through fixRequestObjects. Text that is not encoded comes back as
     * it is (a '+' must be written as %2B to survive); null gives "".
     */
    public static String decodeRequestObjects(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** The answers of a status change as a JSON array of {question_id, answer}. */
    public static JSONArray getAnswersToSave(List<UpdateBookingAnswer> answers) {
        JSONArray array = new JSONArray();
        if (answers == null) {
            return array;
        }
        try {
            for (UpdateBookingAnswer answer : answers) {
                JSONObject object = new JSONObject();
                object.put("question_id", answer.getQuestion_id());
                object.put("answer", answer.getAnswers() == null ? "" : answer.getAnswers());
                array.put(object);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return array;
    }

    /**
     * Server dates, e.g. ["2024-01-15 09:00:00"], given as JSON text or as a list, as dates; bad
     * entries are skipped.
     */
    public static List<Date> parseJsonArrayToDateList(Object json) {
        List<Date> dates = new ArrayList<>();
        try {
            List<Object> values = new ArrayList<>();
            if (json instanceof Collection) {
                values.addAll((Collection<?>) json);
            } else if (json != null && !json.toString().trim().isEmpty()) {
                JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray(json.toString());
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.opt(i));
                }
            }
            for (Object value : values) {
                Date date = value instanceof Date ? (Date) value : StringToDateAdapter.parse(String.valueOf(value));
                if (date != null) {
                    dates.add(date);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dates;
    }

    /** The query of a URL as a map of decoded names and values. */
    public static Map<String, String> getParameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query == null) {
            return parameters;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            parameters.put(decodeRequestObjects(name), decodeRequestObjects(value));
        }
        return parameters;
    }

    public static String getParameterByName(Map<String, String> parameters, String name) {
        String value = parameters.get(name);
        return value == null ? "" : value;
    }

    public static String getLink(String base, String path) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        path = path.trim();
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    // ---------------------------------------------------------------- numbers and money

    /** The login user's currency symbol (stored as HTML, e.g. "&#36;"), or "" with no user. */
    public static String setCurrency() {
        User user = MainApplication.getLoginUser();
        if (user == null || user.getCurrency_symbol() == null) {
            return "";
        }
        return fromHtml(user.getCurrency_symbol()).toString();
    }

    public static double roundTwoDecimals(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** The number in a typed amount, ignoring currency signs, spaces and commas; 0 when none. */
    public static double tokenizeNumber(String text) {
        if (text == null) {
            return 0;
        }
        return ParseDouble(text.replaceAll("[^0-9.\\-]", ""));
    }

    public static double ParseDouble(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An id given as text or as a number; 0 when it is none. */
    public static int ParseInteger(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /** A double kept in preferences as its bits (a long), as a number or as text. */
    public static double getDouble(SharedPreferences preferences, String key, double defaultValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Long) {
            return Double.longBitsToDouble((Long) value);
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            return ParseDouble((String) value);
        }
        return defaultValue;
    }

    /** The brand of a card number as the surcharge settings name it, or "default". */
    public static String getCardName(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
        if (digits.matches("^4.*")) {
            return "visa";
        } else if (digits.matches("^(5[1-5]|2[2-7]).*")) {
            return "mastercard";
        } else if (digits.matches("^3[47].*")) {
            return "american_express";
        } else if (digits.matches("^3(0[0-5]|[68]).*")) {
            return "diners_club";
        } else if (digits.matches("^35.*")) {
            return "japanese_credit_bureau";
        } else if (digits.matches("^(6011|65|64[4-9]).*")) {
            return "discover";
        }
        return "default";
    }

    /** Marks a card number that is long enough but fails the Luhn check. */
    public static void cardNumberValidation(String cardNumber, EditText field) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
        if (digits.length() < 13) {
            field.setError(null);
            return;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        field.setError(sum % 10 == 0 ? null : field.getContext().getString(R.string.the_card_number_entered_is_invalid));
    }

    public static void setEwayKey(String publicApiKey) {
        RapidAPI.PublicAPIKey = publicApiKey;
        RapidAPI.RapidEndpoint = "Production";
    }

    // ---------------------------------------------------------------- text

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String capitalizeEachWord(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            builder.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static String removeSpaces(String text) {
        return text == null ? "" : text.replaceAll("\\s", "");
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    // ---------------------------------------------------------------- phone numbers

    /** A number is kept as "+<country code> <number>", or as the number alone without a code. */
    public static String saveMobileNumber(String countryCode, String number) {
        String code = countryCode == null ? "" : countryCode.replace("+", "").trim();
        String local = number == null ? "" : number.trim();
        return code.isEmpty() ? local : "+" + code + " " + local;
    }

    /** A kept number split into its country code and number, or just the number. */
    public static String[] fixViewMobilePhoneNumber(String number) {
        String value = number == null ? "" : number.trim();
        if (value.startsWith("+")) {
            String[] parts = value.split("[ \\-]", 2);
            if (parts.length == 2) {
                return new String[]{parts[0], parts[1].trim()};
            }
        }
        return new String[]{value};
    }

    public static String fixViewMobilePhoneNumberString(String number) {
        String[] parts = fixViewMobilePhoneNumber(number);
        return parts.length > 1 ? parts[0] + " " + parts[1] : parts[0];
    }

    /** "+61" or "61" gives 61; anything else 0. */
    public static int trimPlus(String code) {
        return ParseInteger(code == null ? null : code.replace("+", ""));
    }

    // ---------------------------------------------------------------- dates

    /** The user's date format (the login user's, else the customer's), with the day name first if asked. */
    public static SimpleDateFormat getDateFormat(boolean withDayName) {
        User user = MainApplication.getLoginUser();
        String pattern = pattern(user != null ? user.getDate_format() : null, "date_format", DEFAULT_DATE_FORMAT);
        return new SimpleDateFormat((withDayName ? "EEE, " : "") + pattern, Locale.ENGLISH);
    }

    public static SimpleDateFormat getTimeFormat() {
        User user = MainApplication.getLoginUser();
        return new SimpleDateFormat(pattern(user != null ? user.getTime_format() : null, "time_format", DEFAULT_TIME_FORMAT), Locale.US);
    }

    public static SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat(getDateFormat(false).toPattern() + " " + getTimeFormat().toPattern(), Locale.US);
    }

    private static String pattern(String userPattern, String customerKey, String fallback) {
        String value = userPattern;
        if ((value == null || value.trim().isEmpty()) && MainApplication.getContext() != null) {
            value = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString(customerKey, "");
        }
        return value == null || value.trim().isEmpty() ? fallback : value;
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /** E.g. "1st March 2020", "22nd May 2021", "13th June 2019". */
    public static String formatOrdinalIndicator(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String suffix;
        if (day >= 11 && day <= 13) {
            suffix = "th";
        } else if (day % 10 == 1) {
            suffix = "st";
        } else if (day % 10 == 2) {
            suffix = "nd";
        } else if (day % 10 == 3) {
            suffix = "rd";
        } else {
            suffix = "th";
        }
        SimpleDateFormat monthYear = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        monthYear.setTimeZone(calendar.getTimeZone());
        return day + suffix + " " + monthYear.format(calendar.getTime());
    }

    /** The login user's distance unit with a leading space, e.g. " km". */
    public static String getDistanceUnit() {
        User user = MainApplication.getLoginUser();
        String unit = user != null ? user.getDistance_unit() : null;
        return " " + (unit == null || unit.trim().isEmpty() ? "km" : unit.trim());
    }

    // ---------------------------------------------------------------- booking rules

    /** Whether the customer's full name and street address may be shown for this booking. */
    public static boolean addressRules(Booking booking) {
        User user = MainApplication.getLoginUser();
        return booking != null && (user == null || !user.isHide_full_address_in_app());
    }

    /** Whether the field worker may call, text or e-mail the customer of this booking. */
    public static boolean allowCommunication(Booking booking) {
        User user = MainApplication.getLoginUser();
        return booking != null && (user == null || !user.isRestrict_fieldworker_communication());
    }

    /** Whether the booking may be edited at once; otherwise access has to be requested. */
    public static boolean editRulesNew(Booking booking) {
        User user = MainApplication.getLoginUser();
        return booking != null && (user == null || !user.isRequest_access_in_app());
    }

    // ---------------------------------------------------------------- app, device, sync

    public static String getAppName() {
        return MainApplication.getContext().getPackageName();
    }

    public static int getAppVersion() {
        return au.jallemex.app.BuildConfig.VERSION_CODE;
    }

    public static String getAppVersionName() {
        return au.jallemex.app.BuildConfig.VERSION_NAME;
    }

    public static String getUDID(Context context) {
        Context c = context != null ? context : MainApplication.getContext();
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) MainApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field worker's sync, on the caller's (background) thread: the changed bookings, then the
     * lists and the profile that the screens read.
     */
    public static void getSyncData() {
        HelloActivity.saveUpdatedBooking();
        HelloActivity.saveContractorServices();
        HelloActivity.savePaymentsTypes();
        HelloActivity.saveComplaintType();
        HelloActivity.saveUnavailable();
        HelloActivity.saveRejectQuestions();
        HelloActivity.saveCallOutFee();
        HelloActivity.saveNotification();
        HelloActivity.saveProfileData();
        HelloActivity.saveUpdateBookingQuestion();
        HelloActivity.saveAllPropertyType();
        HelloActivity.saveServiceAvailabilityData();
    }

    /** The splash screen's sync of a stored user, on its own thread. */
    public static void getSyncDataFromSplashScreen() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getSyncData();
            }
        }).start();
    }

    public static ProfileResponse getProfileResponse() {
        return RequestWrapper.getProfileData();
    }

    /**
     * Signs the field worker or office user out: the stored user, office data and the rows of every
     * table go, so that the next account finds the tables as a first sign-in does.
     */
    public static void logOutUserWithoutRestart() {
        User.deleteUserFromDataBase();
        MainApplication.setLoginUser(null);
        SharedPreferenceConstant.clearOfficeData(MainApplication.getContext());
        try {
            for (Class<?> table : DatabaseHelper.TABLES)
                TableUtils.clearTable(MainApplication.helper.getConnectionSource(), table);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /** Deletes the photos the app keeps in its images folder. */
    public static void deleteImages() {
        Context context = MainApplication.getContext();
        File folder = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.folder_app_name) + "/" + context.getString(R.string.folder_images));
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.delete()) {
                    file.deleteOnExit();
                }
            }
        }
    }

    public static Address getAddress(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The picture's EXIF rotation in degrees, or -1 when it can't be read. */
    public static int getOrientationFromExif(Context context, Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            return stream == null ? -1 : rotation(new ExifInterface(stream));
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getOrientationFromExif(String path) {
        try {
            return rotation(new ExifInterface(path));
        } catch (Exception e) {
            return -1;
        }
    }

    private static int rotation(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    // ---------------------------------------------------------------- views

    public static void hideMyKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showMyKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Lets a full-screen screen draw into the display cutout. */
    public static void handleTheNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    public static void setHardwareAcceleratedON(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /** A darker shade of a colour, for the status bar above a toolbar of that colour. */
    public static int changeStatusBarColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** A rounded button background of one colour. */
    public static Drawable setBackgroundColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dp(4));
        drawable.setColor(color);
        return drawable;
    }

    public static void setBackgroundColor(View view, int color) {
        view.setBackground(setBackgroundColor(color));
    }

    /** Gives the view's background an outline of the colour. */
    public static void setBorderColor(TextView view, int color) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setStroke((int) dp(1), color);
        } else {
            GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(dp(4));
            border.setStroke((int) dp(1), color);
            view.setBackground(border);
        }
    }

    /** A pill-shaped background of the colour, e.g. behind a price. */
    public static void setOval(int color, TextView view, Activity activity) {
        GradientDrawable oval = new GradientDrawable();
        oval.setCornerRadius(activity.getResources().getDisplayMetrics().density * 50);
        oval.setColor(color);
        view.setBackground(oval);
    }

    /** A round map marker of the colour with a white centre. */
    public static Bitmap getMarkerBitmapFromView(int color) {
        int size = (int) dp(32);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 6f, paint);
        return bitmap;
    }

    /** {height, width} of a service detail picture: the screen's width at 16:9. */
    public static int[] heightWidthImageForDetails(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        return new int[]{width * 9 / 16, width};
    }

    public static void showMaximumPhotoDialog(Activity activity, int limit) {
        MsgWrapper.showAlertDialog(activity.getString(R.string.maximum_number_of_photos),
                activity.getString(R.string.you_can_add_up_to_photos, limit), activity);
    }

    private static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
