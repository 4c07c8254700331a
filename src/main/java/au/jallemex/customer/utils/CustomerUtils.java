package au.jallemex.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.SplashScreenActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CheckCustomerExistenceResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.entities.NewBookingServices;

/**
 * Customer-side helpers and the state of the booking being made: the new booking, its services,
 * the customer it is for (response) and the booking being paid, plus the formats, phone-number
 * and card helpers, keyboard and logout used by the customer screens.
 */
public class CustomerUtils {

    /** The booking the customer is making, filled screen by screen. */
    public static NewBooking newBooking = new NewBooking();
    public static ArrayList<NewBookingServices> newBookingServicesList = new ArrayList<>();
    /** The customer the new booking is for: set for a signed-in customer by setCustomerData. */
    public static CheckCustomerExistenceResponse response;
    /** The booking whose invoice is being paid. */
    public static Booking booking;

    public static final DecimalFormat precision = Utils.precision;
    public static final DecimalFormat precision5 = Utils.precision5;

    public static final SimpleDateFormat sdfDateTimeToSend = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat sdfDateToSend = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat sdfTimeImageFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat sdfDateView = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE", Locale.getDefault());
    /** Day and date without a year, e.g. "Mon, 05 Feb". */
    public static final SimpleDateFormat sdfDayDate = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
    public static final SimpleDateFormat sdfTime12Hours = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    /** Preferences that keep the customer's current location (not cleared on logout). */
    public static final String CURRENT_ADDRESS_PREFERENCE = "CUSTOMER_CURRENT_ADDRESS";
    /** Where compressImage writes the copies that deleteImages removes. */
    private static final String COMPRESSED_IMAGES_DIR = "new_booking_images";

    /**
     * Service id -> index in newBookingServicesList of the entry an unfinished quote brought
     * back; AllServicesAdapter leaves that entry out of a service's count.
     */
    public static class UnfinishedQuote {
        private static final HashMap<Integer, Integer> indexes = new HashMap<>();

        public static Integer get(Integer serviceId) {
            return indexes.get(serviceId);
        }
    }

    // ---- new booking state ----

    /**
     * Starts a new booking: its details go, the signed-in or guest identity stays, and so does the
     * mark of a resumed unfinished quote (its services skip the property step). The services list
     * is left as it is.
     */
    public static void resetBooking() {
        NewBooking old = newBooking;
        newBooking = new NewBooking();
        if (old != null) {
            newBooking.setIs_guest_user(old.isIs_guest_user());
            newBooking.setCustomer_id(old.getCustomer_id());
            newBooking.setAccessToken(old.getAccessToken());
            newBooking.setFrom_unfinished_quote(old.isFrom_unfinished_quote());
        }
    }

    /** After a booking was made: the booking and its services go. */
    public static void resetCompleteBooking() {
        resetBooking();
        newBooking.setFrom_unfinished_quote(false);
        newBookingServicesList.clear();
    }

    /** On logout or a new guest: the booking, its services and the customer all go. */
    public static void resetCompleteBookingWithCustomer() {
        newBooking = new NewBooking();
        newBookingServicesList.clear();
        response = null;
        booking = null;
    }

    /** The address where the service is done. */
    public static void setNewBookingAddress(String fullAddress, String unitNumber, String state, String postCode, String streetAddress,
                                            String streetNumber, String suburb, String countryName, String countryCode, double lat, double lon) {
        newBooking.setBookingStreet(fullAddress);
        newBooking.setBookingUnitNumber(unitNumber);
        newBooking.setBookingState(state);
        newBooking.setBookingPostCode(postCode);
        newBooking.setBookingStreetName(streetAddress);
        newBooking.setBookingStreetNumber(streetNumber);
        newBooking.setBookingSubUrb(suburb);
        newBooking.setBookingLatitude(lat);
        newBooking.setBookingLongitude(lon);
    }

    /** The same for an address saved on the server (id != 0). */
    public static void setNewBookingAddressWithID(int id, String fullAddress, String state, String postCode, String streetAddress,
                                                  String streetNumber, String suburb, String countryName, String countryCode, double lat, double lon) {
        setNewBookingAddress(fullAddress, "", state, postCode, streetAddress, streetNumber, suburb, countryName, countryCode, lat, lon);
    }

    /** The customer's own (billing) address. */
    public static void setNewBookingCustomerAddress(String unitNumber, String postCode, String streetAddress, String streetNumber, String suburb) {
        newBooking.setUnitNumber(unitNumber);
        newBooking.setPostCode(postCode);
        newBooking.setStreetName(streetAddress);
        newBooking.setStreetNumber(streetNumber);
        newBooking.setSubUrb(suburb);
    }

    /** The signed-in customer's names, emails and numbers become the booking's contact. */
    public static void setCustomerContacts(Customer customer) {
        if (customer == null) return;
        newBooking.setFirstName(customer.getFirst_name1());
        newBooking.setLastName(customer.getLast_name1());
        newBooking.setEmail1(customer.getEmail1());
        newBooking.setEmail2(customer.getEmail2());
        newBooking.setEmail3(customer.getEmail3());
        newBooking.setMobile1(customer.getMobile1());
        newBooking.setMobile2(customer.getMobile2());
        newBooking.setMobile3(customer.getMobile3());
        newBooking.setPhone1(customer.getPhone1());
        newBooking.setPhone2(customer.getPhone2());
        newBooking.setPhone3(customer.getPhone3());
    }

    /** The new booking is for this signed-in customer: sent by id, with their contact details. */
    public static void setCustomerData(Customer customer) {
        if (customer == null) return;
        setCustomerContacts(customer);
        newBooking.setCustomer_id(customer.getId());
        CheckCustomerExistenceResponse customerResponse = new CheckCustomerExistenceResponse();
        customerResponse.setCustomerId(customer.getId());
        response = customerResponse;
    }

    /** The location last stored as "current" by the map search; empty fields when there is none. */
    public static BookingAddress getCurrentAddress(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences(CURRENT_ADDRESS_PREFERENCE, Context.MODE_PRIVATE);
        BookingAddress address = new BookingAddress();
        address.setBooking_address(shared.getString("address", ""));
        address.setPostcode(shared.getString("post_code", ""));
        address.setState(shared.getString("state", ""));
        address.setStreet_address(shared.getString("street_address", ""));
        address.setStreet_number(shared.getString("street_number", ""));
        address.setSuburb(shared.getString("suburb", ""));
        address.setCountry_code(shared.getString("country_code", ""));
        address.setLat(ParseDouble(shared.getString("lat", "0")));
        address.setLon(ParseDouble(shared.getString("lon", "0")));
        return address;
    }

    /** One line for an address, e.g. "3/12 Main St, Suburb NSW 2000"; "" when it has no parts. */
    public static String getAddressBar(BookingAddress address) {
        if (address == null) return "";
        StringBuilder street = new StringBuilder();
        if (!isEmpty(address.getUnit_lot_number())) street.append(address.getUnit_lot_number()).append("/");
        if (!isEmpty(address.getStreet_number())) street.append(address.getStreet_number()).append(" ");
        if (!isEmpty(address.getStreet_address())) street.append(address.getStreet_address());
        StringBuilder area = new StringBuilder();
        if (!isEmpty(address.getSuburb())) area.append(address.getSuburb()).append(" ");
        if (!isEmpty(address.getState())) area.append(address.getState()).append(" ");
        if (!isEmpty(address.getPostcode())) area.append(address.getPostcode());
        String line = street.toString().trim();
        String rest = area.toString().trim();
        if (!line.isEmpty() && !rest.isEmpty()) line = line + ", " + rest;
        else if (line.isEmpty()) line = rest;
        if (line.isEmpty() && !isEmpty(address.getBooking_address())) line = address.getBooking_address();
        return line;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || s.trim().equalsIgnoreCase("null");
    }

    // ---- logout ----

    /**
     * Signs the customer out: the device stops getting the customer's pushes, the customer
     * settings and the booking state are cleared. The app is not restarted.
     */
    public static void customerLogoutWithoutRestart() {
        Context context = MainApplication.getContext();
        if (context != null) {
            final String accessToken = context.getSharedPreferences(CustomerSharedPreferenceConstant.CUSTOMER_SETTING, Context.MODE_PRIVATE).getString("access_code", "");
            if (!accessToken.isEmpty()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RequestWrapper.unRegistrationCustomer(accessToken);
                    }
                }).start();
            }
            CustomerSharedPreferenceConstant.clearSharedPreferenceCustomerSettings(context);
        }
        resetCompleteBookingWithCustomer();
    }

    /** Logs the customer out; with restart the app starts over at its first screen. */
    public static void checkLogout(boolean restart) {
        customerLogoutWithoutRestart();
        Activity activity = MainApplication.sLastActivity;
        if (restart && activity != null) {
            Intent intent = new Intent(activity, SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    // ---- text, numbers, phone numbers and cards: the same coding as the field worker's side ----

    public static String fixRequestObjects(String value) {
        return Utils.fixRequestObjects(value);
    }

    public static String decodeRequestObjects(String value) {
        return Utils.decodeRequestObjects(value);
    }

    public static Spanned fromHtml(String html) {
        return Utils.fromHtml(html);
    }

    public static String capitalizeEachWord(String text) {
        return Utils.capitalizeEachWord(text);
    }

    public static boolean isValidEmail(String email) {
        return Utils.isValidEmail(email);
    }

    public static double ParseDouble(String value) {
        return Utils.ParseDouble(value);
    }

    public static double tokenizeNumber(String value) {
        return Utils.tokenizeNumber(value);
    }

    public static int trimPlus(String code) {
        return Utils.trimPlus(code);
    }

    public static String saveMobileNumber(String countryCode, String number) {
        return Utils.saveMobileNumber(countryCode, number);
    }

    public static String[] fixViewMobilePhoneNumber(String stored) {
        return Utils.fixViewMobilePhoneNumber(stored);
    }

    public static String fixViewMobilePhoneNumberString(String stored) {
        return Utils.fixViewMobilePhoneNumberString(stored);
    }

    /** The card's brand, sent as card_type. */
    public static String cardNumberValidation(String cardNumber) {
        return Utils.getCardName(cardNumber);
    }

    /** Marks the field when a complete card number fails the checksum. */
    public static void cardNumberValidation(String cardNumber, EditText field) {
        Utils.cardNumberValidation(cardNumber, field);
    }

    /** A two-digit expiry year as four digits: "27" -> "2027". */
    public static String getFullYear(String year) {
        if (year == null) return "";
        String y = year.trim();
        return y.length() == 2 ? "20" + y : y;
    }

    // ---- views, keyboard and device ----

    /** Gives a view, disabled when it was tapped, back to the user a moment later. */
    public static void enableClick(final View view) {
        if (view == null) return;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    public static void hideMyKeyboard(View view) {
        Utils.hideMyKeyboard(view);
    }

    /** Opens the keyboard for the field that has just taken the focus. */
    public static void showMyKeyboard() {
        Activity activity = MainApplication.sLastActivity;
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void setHardwareAcceleratedON(Window window) {
        Utils.setHardwareAcceleratedON(window);
    }

    public static Drawable setBackgroundColor(int color) {
        return Utils.setBackgroundColor(color);
    }

    /** {height, width} of a service picture: the screen's width at a 2:1 ratio. */
    public static int[] heightWidthImage(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        return new int[]{width / 2, width};
    }

    public static Bitmap getMarkerBitmapFromView(int color) {
        return Utils.getMarkerBitmapFromView(color);
    }

    /** When a chat message was sent: its time today, "Yesterday", else its date. */
    public static String getTimeMessages(long time) {
        if (DateUtils.isToday(time)) {
            return sdfTime12Hours.format(new Date(time));
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(time);
        if (sent.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && sent.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return MainApplication.getContext().getString(R.string.msg_yesterday);
        }
        return sdfDateView.format(new Date(time));
    }

    public static String getUDID(Context context) {
        return Utils.getUDID(context);
    }

    /** Whether Google Play services, which the map needs, are usable on this device. */
    public static boolean checkPlayServices() {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainApplication.getContext()) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- booking pictures ----

    /**
     * A copy of the picture at path (a file path or "file:" address, as the camera gives it) at
     * most 1280 pixels on its longer side, as JPEG, in the app's own storage; its "file:" address,
     * as the uploads open pictures through the content resolver. The original path is returned
     * when it can not be read.
     */
    public static String compressImage(String path, Context context) {
        try {
            String file = path != null && path.startsWith("file:") ? Uri.parse(path).getPath() : path;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, bounds);
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            if (longer <= 0) return path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longer / (options.inSampleSize * 2) >= 1280) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file, options);
            if (bitmap == null) return path;
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (max > 1280) {
                float scale = 1280f / max;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            File dir = new File(context.getFilesDir(), COMPRESSED_IMAGES_DIR);
            if (!dir.exists() && !dir.mkdirs()) return path;
            File out = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + new File(file).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            } finally {
                stream.close();
            }
            return Uri.fromFile(out).toString();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return path;
        }
    }

    /** Removes the compressed copies once the booking that uploaded them is saved. */
    public static void deleteImages() {
        File dir = new File(MainApplication.getContext().getFilesDir(), COMPRESSED_IMAGES_DIR);
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }
}
