package au.jallemex.app.api;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.CompaniesResponce;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.api.respone.GetBookingImagesResponse;
import au.jallemex.app.api.respone.customer.AddEditNewCustomerResponse;
import au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestWrapper {
    /**
     * Every endpoint URL is this base plus a method name, so the base keeps its trailing slash.
     * Names such as "customer/..." add one more path segment below it.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.jobsportal.example", "webservice");

    /**
     * When customer_app is set, the argument named user_role is sent as the access_token, together
     * with the customer id and the customer role. Otherwise only company_id is sent.
     */
    public static GetAllPropertyTypeResponse getCustomerPropertyTypes(String user_role, int customer_id, boolean customer_app) {
        final String METHOD_NAME = "get-all-property-type";
        GetAllPropertyTypeResponse response;
        String responseString = "";
        try {
            String url = FULL_PATH + METHOD_NAME;
            FormBody.Builder requestBody = new FormBody.Builder();
            if (customer_app) {
                requestBody.add("access_token", user_role);
                requestBody.add("customer_id", customer_id + "");
                requestBody.add("os", "android").add("s3", "1").add("new_number_format", "1").add("user_role", "customer");
            } else {
                requestBody.add("company_id", Constants.COMPANY_ID);
            }

            RequestBody requestBody1 = requestBody.build();
            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            // A failed call leaves the response empty and is reported below
            try {
                OkHttpClient client = MainApplication.client;
                Response resp = client.newCall(request).execute();
                if (resp.body() != null) responseString = resp.body().string();
                // The raw reply goes to the error reporter before any cleanup. When the call
                // fails, this line is skipped.
                sendWebServiceError(responseString, requestBodyToString(request), url);
            } catch (Exception ignored) {

            }

            Log.i("RequestWrapper", " responseString " + METHOD_NAME + " " + responseString);
            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);

            // An empty reply, including the one left by a failed call, shows the server-down
            // message and returns null.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            response = MainApplication.gson.fromJson(responseString, GetAllPropertyTypeResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * Adds the shared fields to the caller's builder and posts it. Any exception, network errors
     * included, is recorded and gives null with no dialog. Only a body that parses to null shows
     * the server-down message.
     */
    public static NewBookingResponse confirmBookingAndPay(FormBody.Builder formBody) {
        final String METHOD_NAME = "confirm-booking-and-pay";
        String responseString = "";
        NewBookingResponse newBookingResponse;
        try {
            String url = FULL_PATH + METHOD_NAME;
            // This appends to the builder the caller passed in. Building and sending the same
            // builder again would repeat every one of these fields.
            formBody.add("os", "android").add("s3", "1").add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).add("return_merged_visits", "1");

            RequestBody requestBody1 = formBody.build();

            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();

            Log.i("RequestWrapper", "Request: " + request + "\n" + requestBodyToString(request));
            OkHttpClient client = MainApplication.client;
            Response resp = client.newCall(request).execute();
            if (resp.body() != null) responseString = resp.body().string();

            // The raw body is reported before fixResponseObjects runs, so the report sees exactly
            // what the server sent.
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString " + METHOD_NAME + responseString);

            newBookingResponse = MainApplication.gson.fromJson(responseString, NewBookingResponse.class);

            if (newBookingResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return newBookingResponse;
    }

    /**
     * Works like confirmBookingAndPay, but also attaches a device description so the estimate
     * carries the sending device's details.
     */
    public static NewBookingResponse createEstimateByCustomer(FormBody.Builder formBody) {
        final String METHOD_NAME = "customer/create-estimate-by-customer";
        String responseString = "";
        NewBookingResponse newBookingResponse;
        try {
            String url = FULL_PATH + METHOD_NAME;

            // device_info is sent as a JSON array holding one object, for example
            // [{"appname":...,"uuid":...}], not as a bare object.
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            obj.put("appname", Utils.getAppName());
            obj.put("appversion", Utils.getAppVersion());
            obj.put("deviceuid", Utils.getUDID(MainApplication.sContext));
            obj.put("devicemodel", Utils.getDeviceModel());
            obj.put("devicename", Utils.getDeviceName());
            obj.put("deviceversion", Utils.getDeviceAndroidVersion());
            // uuid and deviceuid both come from the same getUDID call, so they hold the same
            // value.
            obj.put("uuid", Utils.getUDID(MainApplication.sContext));
            // The FCM registration id is included as devicetoken, so whatever
            // SharedPreferenceConstant returns is sent as it is.
            obj.put("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());
            array.put(obj);

            formBody.add("os", "android").add("s3", "1").add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).add("device_info", array.toString()).add("return_merged_visits", "1");

            RequestBody requestBody1 = formBody.build();

            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();

            Log.i("RequestWrapper", "Request: " + request + "\n" + requestBodyToString(request));
            OkHttpClient client = MainApplication.client;
            Response resp = client.newCall(request).execute();
            if (resp.body() != null) responseString = resp.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString create-estimate-by-customer " + responseString);

            newBookingResponse = MainApplication.gson.fromJson(responseString, NewBookingResponse.class);

            if (newBookingResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return newBookingResponse;
    }

    /**
     * Posts a new booking. The flags check_validation and new_version_linking_services_visit are
     * added here, so callers should not add them again.
     */
    public static NewBookingResponse sendNewBookingData(FormBody.Builder formBody) {
        final String METHOD_NAME = "add-booking";
        String responseString = "";
        NewBookingResponse response;
        try {
            String url = FULL_PATH + METHOD_NAME;
            formBody.add("os", "android").add("s3", "1").add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).add("check_validation", "1").add("new_version_linking_services_visit", "1").add("return_merged_visits", "1");

            RequestBody requestBody1 = formBody.build();

            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();

            Log.i("RequestWrapper", "Request: " + request + "\n" + requestBodyToString(request));
            OkHttpClient client = MainApplication.client;
            Response resp = client.newCall(request).execute();
            if (resp.body() != null) responseString = resp.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString " + METHOD_NAME + " " + responseString);

            response = MainApplication.gson.fromJson(responseString, NewBookingResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * The empty-body check runs before parsing. A non-empty body that Gson parses to null is
     * returned as null without the server-down message.
     */
    public static GetAllBookingResponse addBookingByContractor(FormBody.Builder formBody) {
        final String Method_NAME = "add-booking-by-contractor";
        GetAllBookingResponse getAllBookingResponse;
        String responseString = "";

        try {
            String url = FULL_PATH + Method_NAME;

            formBody.add("os", "android").add("s3", "1").add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).add("check_validation", "1").add("return_merged_visits", "1").add("new_version_linking_services_visit", "1");

            RequestBody requestBody1 = formBody.build();

            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();

            Log.i("RequestWrapper", "Request: " + request + "\n" + requestBodyToString(request));
            OkHttpClient client = MainApplication.client;

            Response resp = client.newCall(request).execute();
            if (resp.body() != null) responseString = resp.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "Response: " + Method_NAME + " " + responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            getAllBookingResponse = MainApplication.gson.fromJson(responseString, GetAllBookingResponse.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return getAllBookingResponse;
    }

    /**
     * Customer create or edit. The request is logged only after the call, so a request that throws
     * during execute never reaches the log.
     */
    public static AddEditNewCustomerResponse addEditNewCustomer(FormBody.Builder formBody) {
        AddEditNewCustomerResponse response;
        String responseString = "";
        String Method_NAME = "add-edit-new-customer";
        try {
            String urlPath = FULL_PATH + Method_NAME;

            formBody.add("os", "android").add("s3", "1").add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).add("check_validation", "1");

            RequestBody requestBody1 = formBody.build();

            Request request = new Request.Builder().url(urlPath)
                    .post(requestBody1).build();

            OkHttpClient client = MainApplication.client;
            Response resp = client.newCall(request).execute();
            if (resp.body() != null) responseString = resp.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString " + Method_NAME + " " + responseString);

            response = MainApplication.gson.fromJson(responseString, AddEditNewCustomerResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * Returns null without making any request when ids is null or empty, or when a non-contractor
     * call has no oldBookingId. Only a body that parses to null shows the server-down message.
     */
    public static GetUnavailablesForDate getUnavailablesForDate(String userType, NewBooking.WorkType menuId, String oldBookingId, List<Integer> ids, String postCode, Date date, String state, String suburb, double latitude, double longitude, double time_total, boolean isNearest, boolean isNextAvailable) {

        String Method_NAME = "get-contractors-with-unavailable-time";
        GetUnavailablesForDate getUnavailablesForDate;

        try {
            if (ids == null) return null;

            if (ids.isEmpty()) return null;

            // The service ids are sent as one JSON array string. For example, ids [3, 7] become
            // service_ids=[3,7].
            JSONArray jsonArray = new JSONArray();

            for (Integer id : ids) {
                jsonArray.put(id);
            }

            FormBody.Builder params;
            String urlPath = FULL_PATH + Method_NAME;
            String bookingDateStr;
            params = new FormBody.Builder();
            // Contractors are identified by the logged-in user's access token and their date is
            // formatted with Utils. Every other userType is identified by the old booking id and
            // formatted with CustomerUtils.
            if (userType.equalsIgnoreCase("contractor")) {
                bookingDateStr = Utils.sdfDateToSend.format(date);
                params.add("access_token", MainApplication.getLoginUser().getAccess_token());
            } else {
                bookingDateStr = CustomerUtils.sdfDateToSend.format(date);
                if (oldBookingId == null || oldBookingId.equalsIgnoreCase("")) {
                    return null;
                } else {
                    params.add("booking_id", oldBookingId);
                }
            }

            if (menuId != null) {
                // work_type is the text form of the enum constant and is left out entirely when
                // menuId is null.
                params.add("work_type", "" + menuId);
            }

            // Values are joined as text, so a null postCode, state or suburb is sent as the word
            // "null".
            params.add("service_ids", jsonArray.toString()).add("postCode", "" + postCode).add("state", "" + state).add("suburb", "" + suburb).add("lat", "" + latitude).add("lon", "" + longitude).add("os", "android").add("s3", "1").add("new_number_format", "1").add("service_time", "" + time_total);

            // isNearest wins over isNextAvailable. The nearest search sends no booking_date, while
            // next-available sends both flags together with the date.
            if (isNearest) {
                params.add("is_nearest_availability", "1");
            } else if (isNextAvailable) {
                params.add("is_nearest_availability", "1").add("next_availability", "1").add("booking_date", bookingDateStr);
            } else {
                params.add("booking_date", bookingDateStr);
            }

            RequestBody requestBody1 = params.build();
            Request request = new Request.Builder().url(urlPath).post(requestBody1).build();
            Response response;
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", "responseString " + Method_NAME + " " + responseString);
            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);
            getUnavailablesForDate = MainApplication.gson.fromJson(responseString, GetUnavailablesForDate.class);

            if (getUnavailablesForDate == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return getUnavailablesForDate;
    }

    /**
     * Posts the caller's body unchanged, with no os or company fields added. The reply is only
     * logged, and failures are recorded and swallowed.
     */
    public static void saveCallLog(RequestBody formBody) {
        try {
            String METHOD_NAME = "save-call-log";
            String url = FULL_PATH + METHOD_NAME;
            Request request = new Request.Builder().url(url)
                    .post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            OkHttpClient client = MainApplication.client;
            Response resp = client.newCall(request).execute();
            String responseString = "";
            if (resp.body() != null) responseString = resp.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);

            // fixResponseObjects is applied here only for the log line. Nothing is parsed or
            // returned.
            Log.i("RequestWrapper", "responseString " + METHOD_NAME + " " + au.jallemex.app.Utils.Utils.fixResponseObjects(responseString));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same endpoint and behaviour as saveCallLog. The only difference is the log label.
     */
    public static void saveCallLogCustomer(RequestBody formBody) {
        try {
            String METHOD_NAME = "save-call-log";
            String url = FULL_PATH + METHOD_NAME;
            Request request = new Request.Builder().url(url)
                    .post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            OkHttpClient client = MainApplication.client;

            Response resp = client.newCall(request).execute();
            String responseString = "";
            if (resp.body() != null) responseString = resp.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "responseString Customer " + METHOD_NAME + " " + au.jallemex.app.Utils.Utils.fixResponseObjects(responseString));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Lists the companies under the fixed parent FINAL_TOUCH_COMPANY_ID, authorised by the
     * parent's token. Unlike the other calls, it sends neither company_id nor s3.
     */
    public static CompaniesResponce getCompaniesListByParent(String parentAccessToken) {
        CompaniesResponce companiesResponce;
        try {
            String METHOD_NAME = "customer/companies-list-by-parent";
            String url = FULL_PATH + METHOD_NAME;
            FormBody.Builder params;
            params = new FormBody.Builder();

            params.add("parent_id", Constants.FINAL_TOUCH_COMPANY_ID);
            params.add("access_token", parentAccessToken);
            params.add("os", "android");

            RequestBody requestBody1 = params.build();
            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();
            Log.i("RequestWrapper", "Request: " + request + "\n" + requestBodyToString(request));
            OkHttpClient client = MainApplication.client;
            Response resp = client.newCall(request).execute();
            String responseString = "";
            if (resp.body() != null) responseString = resp.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + METHOD_NAME + responseString);

            // A body that parses to null is returned as null here without showing the server-down
            // message.
            companiesResponce = MainApplication.gson.fromJson(responseString, CompaniesResponce.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return companiesResponce;
    }

    public static NewBookingResponse saveBookingDataByCustomer(FormBody.Builder formBody) {
        final String METHOD_NAME = "customer/save-booking-data-by-customer";
        String responseString = "";
        NewBookingResponse newBookingResponse;
        try {
            String url = FULL_PATH + METHOD_NAME;
            formBody.add("os", "android").add("s3", "1").add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).add("return_merged_visits", "1");

            RequestBody requestBody1 = formBody.build();

            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();

            Log.i("RequestWrapper", "Request: " + request + "\n" + requestBodyToString(request));
            OkHttpClient client = MainApplication.client;
            Response resp = client.newCall(request).execute();
            if (resp.body() != null) responseString = resp.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString save-booking-data-by-customer" + responseString);
            newBookingResponse = MainApplication.gson.fromJson(responseString, NewBookingResponse.class);

            if (newBookingResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return newBookingResponse;
    }

    /**
     * Contractor photo list using the logged-in user's token. A failed call leaves res empty, so
     * Gson yields null and the method returns null without a dialog.
     */
    public static GetBookingImagesResponse getBookingImages(int id) {
        GetBookingImagesResponse getBookingImagesResponse = null;
        String method = "get-photos";
        String res = "";
        try {
            FormBody.Builder params;
            String url = FULL_PATH + method;

            params = new FormBody.Builder();
            params.add("access_token", MainApplication.getLoginUser().getAccess_token());
            params.add("booking_id", "" + id);
            params.add("os", "android").add("s3", "1").add("new_number_format", "1");

            RequestBody requestBody1 = params.build();

            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = null;
            // A failed call leaves the response empty
            try {
                response = MainApplication.client.newCall(request).execute();

                if (response.body() != null) res = response.body().string();

                sendWebServiceError(res, requestBodyToString(request), url);
            } catch (Exception ignored) {

            }

            Log.i("RequestWrapper", "responseString : " + method + " " + res);
            // This parses the raw body. Unlike most calls here, fixResponseObjects is not applied
            // first.
            getBookingImagesResponse = MainApplication.gson.fromJson(res, GetBookingImagesResponse.class);
            if (getBookingImagesResponse == null) {
                return null;
            }

            // An unauthorised reply shows the dialog but is still returned, so callers receive the
            // response object.
            if (!getBookingImagesResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return getBookingImagesResponse;
    }

    /**
     * Customer variant of the photo list. It identifies the caller by user_role, customer_id and
     * the given token instead of the logged-in user.
     */
    public static GetBookingImagesResponse getCustomerBookingImages(int bookingId, int customerId, String accessToken) {
        String METHOD_NAME = "get-photos";
        String url = FULL_PATH + METHOD_NAME;
        GetBookingImagesResponse getBookingImagesResponse;
        String res = "";

        try {
            FormBody.Builder params;
            params = new FormBody.Builder();
            params.add("booking_id", "" + bookingId);
            params.add("user_role", "customer");
            params.add("customer_id", "" + customerId);
            params.add("os", "android").add("s3", "1").add("new_number_format", "1").add("access_token", accessToken);

            RequestBody requestBody1 = params.build();

            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) res = response.body().string();

            sendWebServiceError(res, requestBodyToString(request), url);

            Log.i("RequestWrapper", "Request: " + METHOD_NAME + " " + res);

            getBookingImagesResponse = MainApplication.gson.fromJson(res, GetBookingImagesResponse.class);
            if (getBookingImagesResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

        return getBookingImagesResponse;
    }

    /**
     * Deletes a photo attached to a booking. type and itemId tie the attachment id to that
     * booking, and getDeleteImageFromProfile sends neither.
     */
    public static MsgProfileResponse getDeleteImage(int imgId, int bookingId) {
        MsgProfileResponse msgProfileResponse = null;
        String responseString = "";
        try {
            String url = FULL_PATH + "delete-attachment";

            FormBody.Builder params = new FormBody.Builder();

            params.add("access_token", MainApplication.getLoginUser().getAccess_token());
            params.add("id", "" + imgId);
            params.add("type", "booking");
            params.add("itemId", "" + bookingId);
            params.add("os", "android").add("s3", "1").add("new_number_format", "1");

            RequestBody requestBody1 = params.build();

            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString delete-attachment " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // The not-authorised dialog is shown but the response is still returned.
            if (!msgProfileResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgProfileResponse;
    }

    /**
     * Deletes an attachment by id alone, with no type or itemId, for images that do not belong to
     * a booking.
     */
    public static MsgProfileResponse getDeleteImageFromProfile(int imgId) {
        MsgProfileResponse msgProfileResponse = null;
        String responseString = "";
        try {
            String url = FULL_PATH + "delete-attachment";

            FormBody.Builder params = new FormBody.Builder();
            params.add("access_token", MainApplication.getLoginUser().getAccess_token());
            params.add("id", "" + imgId);
            params.add("os", "android").add("s3", "1").add("new_number_format", "1");

            RequestBody requestBody1 = params.build();

            Request request = new Request.Builder().url(url).post(requestBody1).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = au.jallemex.app.Utils.Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString delete-attachment " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!msgProfileResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgProfileResponse;
    }

    /**
     * Success depends only on the HTTP status (2xx); the body is logged but never examined. A null
     * imgUrl, or any exception, gives false.
     */
    public static boolean customerUploadPhotoNew(String bookingId, String service, String imageType, String comment, ArrayList<String> imgUrl, String customerAccessToken,
                                                 int customerId, int sendNotification) {
        boolean customerUploadPhotoNew;
        try {
            String url = FULL_PATH + "image-upload";
            Log.i("MyAmplifyApp", "" + imgUrl.size());

            JSONArray jsonArray = new JSONArray();

            // The already-uploaded file paths are sent as one JSON array string in files_path. For
            // example, two paths become ["a","b"].
            for (int i = 0; i < imgUrl.size(); i++) {
                jsonArray.put(imgUrl.get(i));
            }
            FormBody.Builder requestBody = new FormBody.Builder();
            // created is the device's current time formatted with CustomerUtils, and the comment
            // passes through fixRequestObjects before it is sent.
            requestBody.add("user_role", "customer").add("service", service).add("imageType", imageType).add("created", "" + CustomerUtils.sdfDateTimeToSend.format(Calendar.getInstance().getTime())).add("comment", CustomerUtils.fixRequestObjects("" + comment)).add("customer_id", "" + customerId).add("access_token", customerAccessToken).add("send_notification", "" + sendNotification).add("bookingId", bookingId);
            requestBody.add("os", "android").add("s3", "1").add("files_path", "" + jsonArray);
            RequestBody requestBody1 = requestBody.build();

            Request request = new Request.Builder().url(url)
                    .post(requestBody1).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response resp = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (resp.body() != null) {
                responseString = resp.body().string();
                Log.i("RequestWrapper", "Response: " + "image-upload" + " " + responseString);
            }

            customerUploadPhotoNew = resp.isSuccessful();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }

        return customerUploadPhotoNew;
    }

}
