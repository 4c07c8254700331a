package au.jallemex.app.api;
import android.content.SharedPreferences;
import android.util.Log;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.response.CustomerGetAllBookingResponse;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestWrapper {
    public static final String PATH = "webservice";
    public static final String PATH_PAYMENT = "payment";
    public static final String PATH_PAYPALADD = "paypalAdd";
    public static final String PATH_TAP = "tapPay";
    public static final String PATH_CREDITCARD = "card";
    public static final String PATH_ATTACHMENT = "uploads/attachment_files";
    public static final String UPLAOD_ATTACHMENT = "uploads/image_attachment";
    public static final String UPLAOD_PROFILE_ATTACHMENT = "uploads";
    public static String PROTOCOL = "https";
    public static String PROTOCOL_PATH = String.format("%s://", PROTOCOL);
    public static String SITE = "portal.example";
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, PATH);
    public static final String SIGNUP = "signUp.php";
    public final static String ACCESS_TOKEN = "access_token";
    public final static String MONTH_COUNT = "month_count";
    public final static String TAG = "RequestWrapper";
    public static String FILE_PATH = String.format("%s://%s/", PROTOCOL, SITE);
    public static String FILES_SERVER_PATH = "";

    public static String FULL_PATH_PAYMENT = String.format("%s://%s/%s/", PROTOCOL, SITE, PATH_PAYMENT);
    public static String FULL_PATH_PAYMENT_PAYPALADD = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_PAYPALADD);
    public static String FULL_PATH_PAYMENT_TAP = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_TAP);
    public static String FULL_PATH_PAYMENT_CREDITCARD = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_CREDITCARD);
    public static String FULL_PATH_SIGNUP = String.format("%s://%s/%s/",PROTOCOL, SITE, SIGNUP);


    public static String PHOTO_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, UPLAOD_ATTACHMENT);
    public static String PHOTO_PROFILE_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, UPLAOD_PROFILE_ATTACHMENT);
    public static String FILE_ATTACHMENT_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, PATH_ATTACHMENT);

    /**
     * Returns null when the body is empty, when it parses to null, or when any exception is
     * thrown. Only the first two cases call ShowErrorMessageServerDown(). An exception is only
     * recorded to Crashlytics.
     */
    public static LoginResponse getLogin(String email, String pass, String UDID, int companyId, String userType) {
        LoginResponse loginResponse = null;
        Request request = null;
        Response response = null;
        String responseString = "";
        String path = RequestWrapper.FULL_PATH + "login";

        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("email", email)
                    .add("password", pass)
                    .add("uuid", UDID)
                    .add("appname", Utils.getAppName())
                    .add("company_id", "" + companyId)
                    .add("use_default_payment_type", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("user_type", userType)
                    .add("from_app", "1")
                    .add("return_twilio_token", "1");


            FormBody body = formBuilder.build();
            request = new Request.Builder().url(path).post(body).build();

            Log.i(TAG, "Request: " + request);

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            // The raw response is reported before fixResponseObjects() rewrites it, so the report
            // shows what the server actually sent. The request is passed through withoutPassword()
            // first.
            sendWebServiceError(responseString, requestBodyToString(withoutPassword(request)), path);
            responseString = Utils.fixResponseObjects(responseString);

            Log.i(TAG, "Response: login " + responseString);

            // Gson returns null for empty input, so both the empty branch and the null check below
            // cover a response with no usable content.
            if (responseString != null && !responseString.isEmpty()) {
                loginResponse = MainApplication.gson.fromJson(responseString, LoginResponse.class);

                if (loginResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    return loginResponse;
                }
            } else {
                ShowErrorMessageServerDown();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Same form as getLogin, plus "view_roles"; it has no "user_type" field. The null-return rules
     * are the same.
     */
    public static LoginResponse multipleRolesInSameCompany(String email, String pass, String UDID, int companyId) {
        LoginResponse loginResponse = null;
        Request request = null;
        Response response = null;
        String responseString = "";
        String path = RequestWrapper.FULL_PATH + "multiple-roles-in-same-company";

        try {

            FormBody body = new FormBody.Builder()
                    .add("email", email)
                    .add("password", pass)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("company_id", "" + companyId)
                    .add("uuid", UDID)
                    .add("use_default_payment_type", "1")
                    .add("appname", Utils.getAppName())
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1")
                    .add("from_app", "1")
                    .add("return_twilio_token", "1")
                    .build();
            request = new Request.Builder().url(path).post(body).build();

            Log.i(TAG, "Request: " + request);

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(withoutPassword(request)), path);
            responseString = Utils.fixResponseObjects(responseString);

            Log.i(TAG, "Response: multiple-roles-in-same-company " + responseString);

            if (responseString != null && !responseString.isEmpty()) {
                loginResponse = MainApplication.gson.fromJson(responseString, LoginResponse.class);

                if (loginResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    return loginResponse;
                }
            } else {
                ShowErrorMessageServerDown();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the fixed response text without parsing it, so any non-empty body counts as success,
     * even a server error message. Errors are reported only when a body exists.
     */
    public static String multipleRolesInSameCompanyWithCustomer(String email, String pass, String UDID, int companyId) {
        String loginResponse = null;
        Request request = null;
        Response response = null;
        String responseString = "";
        String path = RequestWrapper.FULL_PATH + "multiple-roles-in-same-company-with-customer";

        try {

            FormBody body = new FormBody.Builder()
                    .add("email", email)
                    .add("password", pass)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("company_id", "" + companyId)
                    .add("uuid", UDID)
                    .add("use_default_payment_type", "1")
                    .add("appname", Utils.getAppName())
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1")
                    .add("ignore_check_fieldworkers", "0")
                    .add("enable_check_fieldworkers_feature", "1")
                    .add("from_app", "1")
                    .add("return_twilio_token", "1")
                    .build();
            request = new Request.Builder().url(path).post(body).build();

            Log.i(TAG, "Request: " + request);

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
                sendWebServiceError(responseString, requestBodyToString(withoutPassword(request)), path);
                responseString = Utils.fixResponseObjects(responseString);

                Log.i(TAG, "Response: multiple-roles-in-same-company-with-customer " + responseString);
                loginResponse = responseString;
            }

            // loginResponse stays null when there was no body, which also leads to the server-down
            // message.
            if (loginResponse != null && !loginResponse.isEmpty()) {
                return loginResponse;
            } else {
                ShowErrorMessageServerDown();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Network failures are swallowed by the inner catch, so responseString stays "" and Gson
     * returns null. A failed check therefore returns null and shows no error message. No password
     * or access token is sent, so the body is logged in full.
     */
    public static MsgResponse checkAppVersion() {
        MsgResponse msgResponse = null;
        Request request = null;
        Response response = null;
        String responseString = "";
        String path = RequestWrapper.FULL_PATH + "check-app-version";

        try {

            FormBody body = new FormBody.Builder()
                    .add("current_version", "" + Utils.getAppVersion())
                    .add("app_name", Utils.getAppName())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(path).post(body).build();

            Log.i(TAG, "Request: " + request + "\n " + requestBodyToString(request));

            try {
                response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseString = response.body().string();
                }
            } catch (Exception e) {

            }

            responseString = Utils.fixResponseObjects(responseString);

            Log.i(TAG, "Response: check-app-version " + responseString);

            // A body that is not JSON throws here and is recorded by the outer catch, which also
            // returns null.
            msgResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);
            return msgResponse;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * The response is parsed only to check that it is a LoginResponse. The raw string is returned
     * so callers can read fields the class does not map.
     */
    public static String getCheckUserInMultiCompaniesWithCustomer(String email, String password, String deviceUuid) {
        String loginResponse = null;
        Request request = null;
        Response response = null;
        String responseString = "";
        String path = RequestWrapper.FULL_PATH + "check-user-in-multi-companies";

        try {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("email", email)
                    .add("password", password)
                    .add("uuid", deviceUuid)
                    .add("appname", Utils.getAppName())
                    .add("use_default_payment_type", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1");

            // Constants.FINAL_TOUCH_COMPANY_ID is sent as the parent, together with
            // "with_customer", to widen the lookup to customer accounts.
            formBuilder.add("parent_id", Constants.FINAL_TOUCH_COMPANY_ID);
            formBuilder.add("with_customer", "1");
            formBuilder.add("return_twilio_token", "1");

            FormBody body = formBuilder.build();
            request = new Request.Builder().url(path).post(body).build();

            Log.i(TAG, "Request: " + request);

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(withoutPassword(request)), path);
            responseString = Utils.fixResponseObjects(responseString);

            Log.i(TAG, "Response: check-user-in-multi-companies " + responseString);
            loginResponse = responseString;

            if (loginResponse != null && !loginResponse.isEmpty()) {

                LoginResponse loginRespone = MainApplication.gson.fromJson(loginResponse, LoginResponse.class);

                if (loginRespone == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }else{
                    return loginResponse;
                }

            } else {
                ShowErrorMessageServerDown();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Same request as getCheckUserInMultiCompaniesWithCustomer, without "parent_id" and
     * "with_customer". It returns the parsed object instead of the raw string.
     */
    public static LoginResponse getCheckUserInMultiCompanies(String email, String password, String deviceUuid) {
        LoginResponse loginResponse = null;
        Request request = null;
        Response response = null;
        String responseString = "";
        String path = RequestWrapper.FULL_PATH + "check-user-in-multi-companies";

        try {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("email", email)
                    .add("password", password)
                    .add("uuid", deviceUuid)
                    .add("appname", Utils.getAppName())
                    .add("use_default_payment_type", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1");
            formBuilder.add("return_twilio_token", "1");

            FormBody body = formBuilder.build();
            request = new Request.Builder().url(path).post(body).build();

            Log.i(TAG, "Request: " + request);

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(withoutPassword(request)), path);
            responseString = Utils.fixResponseObjects(responseString);

            Log.i(TAG, "Response: check-user-in-multi-companies " + responseString);

            if (responseString != null && !responseString.isEmpty()) {

                loginResponse = MainApplication.gson.fromJson(responseString, LoginResponse.class);

                if (loginResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    return loginResponse;
                }
            }

            // Reached only when the response is empty, because both branches of the non-empty case
            // return.
            ShowErrorMessageServerDown();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Returns "" when no user or token is logged in, the fixed response text otherwise, and null
     * only when the outer try throws. A failed call is caught by the inner catch and yields a
     * fixed empty string, not null.
     */
    public static String getBookingsByCount(String monthCountStr) {
        try {
            Request request = null;
            Response response = null;
            String path = RequestWrapper.FULL_PATH + "get-all-bookings";
            String responseString = "";

            if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null) {
                return "";
            }

            FormBody formBody = new FormBody.Builder()
                    .add(ACCESS_TOKEN, MainApplication.getLoginUser().getAccess_token())
                    .add(MONTH_COUNT, monthCountStr)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("fix_performance", "1")
                    .build();
            request = new Request.Builder().post(formBody).url(path).build();

            // This call logs the whole form body, including the access token.
            Log.i(TAG, "Request: " + request + "\n " + requestBodyToString(request));

            try {
                response = MainApplication.client.newCall(request).execute();

                if (response.body() != null) {
                    responseString = response.body().string();
                }

                // The access token stays in the reported request, because only "password" is ever
                // stripped.
                sendWebServiceError(responseString, requestBodyToString(request), path);

            } catch (Exception e) {
                e.printStackTrace();
            }

            responseString = Utils.fixResponseObjects(responseString);
            Log.i(TAG, "Response: get-all-bookings " + responseString);

            return responseString;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Returns null for a null token, for an unparsable or empty response, and for any exception.
     * appMode must be non-null, because equalsIgnoreCase is called on it.
     */
    public static CustomerGetAllBookingResponse getCustomerBookingsByStatus(String monthCountStr, String accessToken, String customerId, String filterBookingDate, String appMode) {
        CustomerGetAllBookingResponse response = null;
        Request request;
        Response resp;
        String path = RequestWrapper.FULL_PATH + "get-all-bookings";
        String responseString = "";

        if (accessToken == null) {
            return null;
        }

        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder
                    .add(ACCESS_TOKEN, accessToken)
                    .add(MONTH_COUNT, monthCountStr)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("customer_id", customerId)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("user_role", "customer")
                    .add("fix_performance", "1")
                    .add("filter_bookings_by_date", filterBookingDate);

            // Only multi-company brand builds scope the booking list to the parent company.
            if (appMode.equalsIgnoreCase(Constants.BRAND_APP_MULTI_COMPANY)) {
                formBuilder.add("parent_company_id", Constants.FINAL_TOUCH_COMPANY_ID);
            }

            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .post(formBody)
                    .url(path)
                    .build();

            Log.i(TAG, "Request: " + request + "\n " + requestBodyToString(request));

            resp = MainApplication.client.newCall(request).execute();
            if (resp.body() != null) {
                responseString = resp.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), path);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i(TAG, "Response: get-all-bookings " + filterBookingDate + "----------" + responseString);

            response = MainApplication.gson.fromJson(responseString, CustomerGetAllBookingResponse.class);
            // Only this null case shows the server-down message. Exceptions leave response as null
            // without it.
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * The form is built outside the try block, so a null accesToken, bookingId or customerId, or a
     * null appMode, throws to the caller instead of returning null. Only IOException is caught, so
     * a Gson parse error also propagates.
     */
    public static CustomerGetBookingDetailsResponse getCustomerBookingDetails(String bookingId, String accesToken, String customerId, String appMode) {
        Request request;
        Response resp;
        String path = RequestWrapper.FULL_PATH + "get-customer-booking";
        String responseString;
        CustomerGetBookingDetailsResponse bookingDetailsResponse = null;

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add(ACCESS_TOKEN, accesToken)
                .add("booking_id", bookingId)
                .add("os", "android")
                .add("s3", "1")
                .add("new_number_format", "1")
                .add("customer_id", customerId)
                .add("user_role", "customer")
                .add("new_version_linking_services_visit", "1")
                .add("return_merged_visits", "1")
                .add("fix_performance", "1");

        if (appMode.equalsIgnoreCase(Constants.BRAND_APP_MULTI_COMPANY)) {
            formBuilder.add("parent_company_id", Constants.FINAL_TOUCH_COMPANY_ID);
        }

        FormBody formBody = formBuilder.build();

        request = new Request.Builder()
                .post(formBody)
                .url(path)
                .build();

        Log.i(TAG, "Request: " + request + "\n " + requestBodyToString(request));

        try {
            resp = MainApplication.client.newCall(request).execute();
            // With no body, nothing is reported and the method returns null with no message.
            if (resp.body() != null) {
                responseString = resp.body().string();

                sendWebServiceError(responseString, requestBodyToString(request), path);

                responseString = Utils.fixResponseObjects(responseString);
                Log.i(TAG, "Response: get-customer-booking " + responseString);

                bookingDetailsResponse = MainApplication.gson.fromJson(responseString, CustomerGetBookingDetailsResponse.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bookingDetailsResponse;
    }

    /**
     * Returns "" when the shared "count" preference is anything other than "0", the response text
     * when it is non-empty, and null when no user is logged in, the response is empty, or an
     * exception occurs.
     */
    public static String getUpdatedBookings() {
        try {
            if (MainApplication.getLoginUser() != null) {
                Request request;
                Response response = null;
                String path = RequestWrapper.FULL_PATH + "get-updated-bookings";
                FormBody.Builder formBuilder = new FormBody.Builder();
                String responseString = "";
                // "COUNT" and "count" must match the names used by whatever writes this
                // preference, or the check below always sees the default "0".
                SharedPreferences pref_count = MainApplication.getContext().getSharedPreferences("COUNT", 0); // 0 - for private mode
                String count = pref_count.getString("count", "0");

                if (count != null && !count.equalsIgnoreCase("0")) {
                    return "";
                }

                // Setting UTC does not change the instant, so getTimeInMillis() is unaffected.
                // Without a stored last login, the sync time is the current moment.
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));

                if (User.getUserDataBase() != null && User.getUserDataBase().getLastLogin() != null) {
                    cal.setTime(User.getUserDataBase().getLastLogin());
                }

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appname", Utils.getAppName());
                jsonObject.put("appversion", Utils.getAppVersion());
                jsonObject.put("deviceuid", Utils.getUDID(MainApplication.sContext));
                jsonObject.put("devicemodel", Utils.getDeviceModel());
                jsonObject.put("devicename", Utils.getDeviceName());
                jsonObject.put("deviceversion", Utils.getDeviceAndroidVersion());
                jsonObject.put("uuid", Utils.getUDID(MainApplication.sContext));
                jsonObject.put("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());
                // sync_history is sent as a JSON array holding one device object, as a string
                // field inside the form.
                jsonArray.put(jsonObject);

                FormBody formBody = formBuilder
                        .add(ACCESS_TOKEN, MainApplication.getLoginUser().getAccess_token())
                        .add("last_sync_time", "" + (cal.getTimeInMillis() / 1000L))
                        .add("sync_history", jsonArray.toString())
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("new_version_linking_services_visit", "1")
                        .add("return_merged_visits", "1")
                        .add("is_last_request", "1")
                        .add("fix_performance", "1")
                        .build();
                request = new Request.Builder().post(formBody).url(path).build();

                response = MainApplication.client.newCall(request).execute();
                // The request is logged only after the call succeeds, so a failed call leaves no
                // request log.
                Log.i(TAG, "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null) {
                    responseString = response.body().string();
                }
                // The access token stays in the reported request, because only "password" is ever
                // stripped.
                sendWebServiceError(responseString, requestBodyToString(request), path);

                responseString = Utils.fixResponseObjects(responseString);
                Log.i(TAG, "Response: get-updated-bookings " + responseString);

                if (responseString != null && !responseString.isEmpty()) {
                    return responseString;
                } else {
                    ShowErrorMessageServerDown();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a copy of the request whose form body has every "password" field dropped, so error
     * reports never carry the password. Other fields keep their original order. A request without
     * a form body (for example a GET, or a multipart upload) is returned unchanged.
     */
    private static Request withoutPassword(Request request) {
        if (!(request.body() instanceof FormBody)) {
            return request;
        }
        FormBody form = (FormBody) request.body();
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < form.size(); i++) {
            if (!"password".equals(form.name(i))) {
                // name(i) and value(i) return decoded text and add() encodes it again, so a value
                // like "a b&c" goes into the copy as the same field value.
                builder.add(form.name(i), form.value(i));
            }
        }
        // newBuilder() keeps the URL and headers. Only the body is replaced, and it is still sent
        // as a POST.
        return request.newBuilder().post(builder.build()).build();
    }
}
