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
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.ContractorServicesResponse;
import au.jallemex.app.api.respone.FormsQuestionResponse;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.api.respone.GetBookingStatusResponse;
import au.jallemex.app.api.respone.PaymentTypesResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.db.table.Booking;
import java.util.ArrayList;
import au.jallemex.app.api.respone.AcceptRejectNotAssignedBookingResponse;
import au.jallemex.app.api.respone.AcceptStatusResponse;
import au.jallemex.app.api.respone.BookingAttendanceResultResponse;
import au.jallemex.app.api.respone.BookingStatusCountResponse;
import au.jallemex.app.api.respone.GetAllUnavailablesResponse;
import au.jallemex.app.api.respone.GetUnavailableResponse;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.api.respone.ServicesAvailabilityAddDeleteResponse;
import au.jallemex.app.db.table.BookingAttendancee;
import au.jallemex.app.db.table.Unavailable;
import android.content.Context;
import au.jallemex.app.api.respone.ComplaintTypesRespones;
import au.jallemex.app.api.respone.DeleteUnavailableResponse;
import au.jallemex.app.api.respone.EditInvoiceNumResposne;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.api.respone.RegisterMobileResponse;
import au.jallemex.app.api.respone.RejectQuestionsResposne;
import au.jallemex.app.api.respone.CallOutFeeResponse;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.GeAlltRejectedQuestionsResponse;
import au.jallemex.app.api.respone.GetTagsResponse;
import au.jallemex.app.api.respone.NotificationSeenReadResponse;
import au.jallemex.app.api.respone.ServiceAvailabilityResponse;
import au.jallemex.app.db.table.ImageTag;
import java.util.List;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.AddVehicleResponse;
import au.jallemex.app.api.respone.profile.ContractorVehicleResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.api.respone.GetCountriesResponse;
import au.jallemex.app.api.respone.bookingDetails.AssignSubworkerResponse;
import au.jallemex.app.api.respone.profile.AddApparatusResponse;
import au.jallemex.app.api.respone.profile.AddChemicalsResponse;
import au.jallemex.app.api.respone.profile.AddEditEmpResponse;
import au.jallemex.app.api.respone.profile.AddSocialNetworksResponse;
import au.jallemex.customer.response.CustomerCityResponse;
import au.jallemex.customer.response.CustomerStatesResponse;
import com.google.android.gms.maps.model.LatLng;
import okhttp3.RequestBody;
import au.jallemex.app.api.respone.AddWorkingHourResponse;
import au.jallemex.app.api.respone.WorkingHoursResponse;
import au.jallemex.app.api.respone.customer.ConfirmCustomerBookingResponse;
import au.jallemex.app.api.respone.customer.CustomerComplaintTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerRatingResponse;
import au.jallemex.app.models.RatingObject;
import au.jallemex.app.api.respone.CompaniesResponce;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.api.respone.GetBookingImagesResponse;
import au.jallemex.app.api.respone.customer.AddEditNewCustomerResponse;
import au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.customer.utils.CustomerUtils;
import java.util.Date;
import okhttp3.OkHttpClient;
import au.jallemex.app.api.respone.DateSettingResponse;
import au.jallemex.app.api.respone.GetBookingRateResponse;
import au.jallemex.app.api.respone.Location.LocationResponse;
import au.jallemex.app.api.respone.RepeatBookingResponse;
import au.jallemex.app.api.respone.newbooking.GetUploadedImageResponse;
import au.jallemex.app.api.respone.profile.AddEquipmentResponse;
import au.jallemex.app.api.respone.AddContractorDiscussion;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.AddReplyBookingDiscussion;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.ContractorDiscussionResponse;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.db.table.ContractorDiscussion;
import android.content.Intent;
import au.jallemex.app.api.respone.DiscussionByContractorResponse;
import au.jallemex.app.api.respone.bookingDetails.AddEditScheduledVisitResponse;
import au.jallemex.app.api.respone.bookingDetails.DeclineVisitResponse;
import au.jallemex.app.api.respone.profile.AddEditInsuransResponse;
import au.jallemex.app.api.respone.profile.AddEditLicenceResponse;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.service.TrackingServiceNew;
import au.jallemex.app.api.respone.PaymentsToContractorResponse;
import au.jallemex.app.api.respone.bookingDetails.AddEditCustomerContactResponse;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.EditBookingResponse;
import au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse;
import au.jallemex.app.api.respone.customer.CustomerBookingsWithLastConversationResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentsResponse;
import au.jallemex.app.api.respone.customer.CustomerSignUpResponse;
import au.jallemex.customer.response.CustomerPersonalBusinessProfileResponse;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import au.jallemex.customer.response.CustomerFaqs;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.app.api.respone.AllowedBookingStatusResponse;
import au.jallemex.app.api.respone.ContractorOutStandingPayments;
import au.jallemex.app.api.respone.customer.AddChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.api.respone.customer.CheckReferralCodeValidityResponse;
import au.jallemex.app.api.respone.customer.CustomerDetailsResponse;
import au.jallemex.customer.response.CustomerDeleteCardResponse;
import au.jallemex.customer.response.CustomerGetReferralCodeResponse;
import au.jallemex.customer.response.CustomerPayNowResponse;
import au.jallemex.app.api.respone.CancellationPolicy;
import au.jallemex.app.api.respone.CategoriesServicesResponse;
import au.jallemex.app.api.respone.FileAttachmentResponse;
import au.jallemex.app.api.respone.PaymentTerms;
import au.jallemex.app.api.respone.ServiceRatesResponse;
import au.jallemex.app.api.respone.ServicesByCategoryIDResponse;
import au.jallemex.app.api.respone.ServicesDetailsResponse;
import au.jallemex.app.api.respone.newbooking.SearchCustomerResponse;
import au.jallemex.customer.response.CustomerAttributesPricesResponse;
import okhttp3.HttpUrl;
import okio.Buffer;
import au.jallemex.app.api.respone.ContractorAgreementsResponse;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.api.respone.TypeMsgResponse;
import au.jallemex.customer.response.CompanyBusinessAddress;
import au.jallemex.customer.response.customerproperties.CompanyCustomerPropertiesResponse;
import au.jallemex.customer.response.customerproperties.CustomerProperties;
import au.jallemex.app.api.respone.CustomerCustomAttributesResponse;
import au.jallemex.app.api.respone.DeleteScheduledVisitResponse;
import au.jallemex.app.api.respone.GetFlagsResponse;
import au.jallemex.app.api.respone.JobRequestRepeatedBookingsResponse;
import au.jallemex.app.api.respone.RepeatedBookingDatesResponse;
import au.jallemex.app.api.respone.bookingDetails.TodayProcessTimelineResponse;
import au.jallemex.app.api.respone.bookingDetails.VisitRouteTimeLineResponse;
import au.jallemex.office.response.AdminMapResponse;
import android.net.Uri;
import android.os.Build;
import au.jallemex.app.api.respone.CheckCustomerExistenceResponse;
import au.jallemex.app.api.respone.CompanySurchargeSetting;
import au.jallemex.app.api.respone.CompanyTipSettings;
import au.jallemex.app.api.respone.SwitchCustomerSessionResponse;
import au.jallemex.app.interfaces.OnUploadCallBack;
import au.jallemex.customer.response.FlagsResponse;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.StorageException;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONException;

@SuppressWarnings({"unused", "StatementWithEmptyBody"})
public class RequestWrapper {
    public static final String PATH = "webservice";
    public static final String PATH_PAYMENT = "payment";
    public static final String PATH_PAYPALADD = "paypalAdd";
    public static final String PATH_TAP = "tapPay";
    public static final String PATH_CREDITCARD = "card";
    public static final String PATH_ATTACHMENT = "uploads/attachment_files";
    public static final String UPLAOD_ATTACHMENT = "uploads/image_attachment";
    public static final String UPLAOD_PROFILE_ATTACHMENT = "uploads";
    public static String PROTOCOL = System.getProperty("jallemex.protocol", "https");
    public static String PROTOCOL_PATH = String.format("%s://", PROTOCOL);
    public static String SITE = System.getProperty("jallemex.site", "portal.example");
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

                // The access token stays in the reported request, because only the password is
                // ever stripped.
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
                // The access token stays in the reported request, because only the password is
                // ever stripped.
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
     * Builds a copy of the request whose form body has every "password" and "new_password" field
     * dropped, so error reports never carry the password. Other fields keep their original order.
     * A request without a form body (for example a GET, or a multipart upload) is returned
     * unchanged.
     */
    private static Request withoutPassword(Request request) {
        if (!(request.body() instanceof FormBody)) {
            return request;
        }
        FormBody form = (FormBody) request.body();
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < form.size(); i++) {
            if (!"password".equals(form.name(i)) && !"new_password".equals(form.name(i))) {
                // name(i) and value(i) return decoded text and add() encodes it again, so a value
                // like "a b&c" goes into the copy as the same field value.
                builder.add(form.name(i), form.value(i));
            }
        }
        // newBuilder() keeps the URL and headers. Only the body is replaced, and it is still sent
        // as a POST.
        return request.newBuilder().post(builder.build()).build();
    }

    /**
     * Returns null when nobody is logged in, when the body is missing or empty, or when parsing
     * fails. Each failure also sets the "contractor_services" flag to false. An unauthorized
     * response is still returned, after the dialog is shown.
     */
    public static ContractorServicesResponse getContractorServices(int pageNumber) {
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
            String postUrl = FULL_PATH + "contractor-services";
            try {
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("page_number", pageNumber + "")
                        .add("use_default_payment_type", "1")
                        .add("deviceuid", Utils.getUDID(MainApplication.getContext()))
                        .add("return_custom_service", "1")
                        .add("return_new_service_location_setting", "1")
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Log.i("RequestWrapper", "Request getContractorServices 22: start  " + pageNumber);
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formBody)
                        .build();
                // This stays null if the call throws or has no body, which sends control to the
                // server-down branch below.
                String responseBody = null;
                try {
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request getContractorServices 22: " + request);
                    if (response.body() != null) {
                        responseBody = response.body().string();
                        // The error report gets the raw body, before fixResponseObjects rewrites
                        // it.
                        sendWebServiceError(responseBody, requestBodyToString(request), postUrl);
                        responseBody = Utils.fixResponseObjects(responseBody);
                        Log.i("RequestWrapper", "Response: contractor-services " + responseBody);
                    }
                } catch (OutOfMemoryError e) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                } catch (Exception e) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                }
                if (responseBody != null && !responseBody.isEmpty()) {
                    ContractorServicesResponse response = MainApplication.gson.fromJson(responseBody, ContractorServicesResponse.class);
                    if (response != null) {
                        if (!response.getAuthrezed()) {
                            MsgWrapper.showNotAuthorizedDialog();
                        }
                        return response;
                    } else {
                        ShowErrorMessageServerDown();
                        SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                    return null;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
                SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                return null;
            }
        }
        return null;
    }


    /**
     * Returns the raw, fixed-up response body, not a parsed object. With a null or empty list, or
     * when offline, no request is sent and null is returned.
     */
    public static String postUpdateSync(ArrayList<Booking> booking_list) {
        String postUrl = "";
        String responseBody = null;
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
                postUrl = FULL_PATH + "update-sync";
                if (MainApplication.isConnected) {

                    FormBody formBody;
                    FormBody.Builder builder = new FormBody.Builder();

                    // Every id in the list is sent under its own indexed key. For bookings with
                    // ids 7 and 9 the body carries booking_ids[0]=7 and booking_ids[1]=9.
                    if (booking_list != null && booking_list.size() > 0) {
                        int i = 0;
                        for (Booking booking : booking_list) {
                            builder.add("booking_ids[" + i + "]", booking.getId() + "");
                            i++;
                        }

                        // The common fields are added after the indexed ids on the same builder,
                        // so they follow the ids in the encoded body.
                        formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                                .add("os", "android")
                                .add("s3", "1")
                                .add("new_number_format", "1")
                                .build();

                        Request request = new Request.Builder()
                                .url(postUrl)
                                .post(formBody)
                                .build();
                        Response response = MainApplication.client.newCall(request).execute();
                        Log.i("RequestWrapper", "Request: " + request);
                        if (response.body() != null) {
                            responseBody = response.body().string();
                            Log.i("RequestWrapper", "Response: update-sync " + responseBody);
                        }
                        // This runs even when the body was absent, so responseBody may be null
                        // here.
                        sendWebServiceError(responseBody, requestBodyToString(request), postUrl);
                        responseBody = Utils.fixResponseObjects(responseBody);

                        if (responseBody != null && !responseBody.isEmpty()) {
                            return responseBody;
                        } else {
                            ShowErrorMessageServerDown();
                            return null;
                        }
                    }
                } else {
                    MsgWrapper.MsgInternetIsOffline();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();

        }
        return responseBody;
    }


    /**
     * An unauthorized or empty-list response is still returned to the caller. Only an unparseable
     * or empty body yields null together with the server-down message.
     */
    public static GetBookingStatusResponse getBookingStatus() {
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
                String postUrl = FULL_PATH + "get-booking-status";
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("company_id", Constants.COMPANY_ID)
                        .add("os", "android")
                        .build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formBody)
                        .build();
                // The body starts as "" rather than null, so a missing body reaches the empty-body
                // branch instead of a null dereference.
                String responseBody = "";
                try {
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    Log.i("RequestWrapper", "Response: get-booking-status " + responseBody);
                    sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                } catch (Exception ex) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                    return null;
                }
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    GetBookingStatusResponse response = MainApplication.gson.fromJson(responseBody, GetBookingStatusResponse.class);
                    // The empty-list report is in an else branch, so it is skipped when the user
                    // is unauthorized.
                    if (response != null && !response.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    } else if (response == null || response.getBookingStatus() == null || response.getBookingStatus().isEmpty()) {
                        // The body is joined to the label with no separator.
                        sendWebServiceError("the list return empty or null" + responseBody, requestBodyToString(request), postUrl);
                    }

                    if (response != null) {
                        return response;
                    } else {
                        ShowErrorMessageServerDown();
                        SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                    return null;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            // The outer catch clears "SYNCED", not "booking-status" like the other failure paths
            // in this method.
            SharedPreferenceConstant.setSharedPreferenceWebService("SYNCED", false);
        }
        return null;
    }

    /**
     * No authorization check is made here. A parsed response is returned as is, and failures only
     * show the server-down message.
     */
    public static FormsQuestionResponse getUpdateBookingQuestion() {
        String responseBody = "";
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
                String postUrl = FULL_PATH + "get-update-booking-question";
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("company_id", MainApplication.getLoginUser().getCompany_id() + "")
                        .add("os", "android")
                        .add("s3", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formBody)
                        .build();
                try {
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    Log.i("RequestWrapper", "Response: get-update-booking-question " + responseBody);
                    sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                } catch (Exception ignored) {

                }
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    FormsQuestionResponse response = MainApplication.gson.fromJson(responseBody, FormsQuestionResponse.class);
                    if (response != null) {
                        return response;
                    } else {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            return null;
        }
        return null;
    }


    /**
     * Unlike the other getters, failures here only clear the "all-property-type" flag and show no
     * server-down message.
     */
    public static GetAllPropertyTypeResponse getAllPropertyType() {
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
                String postUrl = FULL_PATH + "get-all-property-type";
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("s3", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formBody)
                        .build();
                String responseBody = "";
                try {
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    Log.i("RequestWrapper", "Response: get-all-property-type " + responseBody);
                    sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                } catch (Exception ignored) {
                }
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    GetAllPropertyTypeResponse response = MainApplication.gson.fromJson(responseBody, GetAllPropertyTypeResponse.class);
                    if (response != null) {
                        if (!response.getAuthrezed()) {
                            MsgWrapper.showNotAuthorizedDialog();
                        }
                        return response;
                    } else {
                        SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
                        return null;
                    }
                } else {
                    SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
                    return null;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
        }
        return null;
    }

    /**
     * Posts one booking's JSON payload and builds the result by hand, because success and failure
     * put different shapes under "Msg". Returns null only for an empty body. Otherwise it returns
     * the built object, or null if the body could not be parsed up to that point.
     */
    public static SaveBookingOFResponse postSaveBookingAndroid(JSONObject payload, int bookingId) {
        String postUrl = "";
        String responseBody = "";
        SaveBookingOFResponse response = null;
        try {
            postUrl = FULL_PATH + "receive-data-from-android";
            // There is no login check here, so a missing login user throws inside the builder. The
            // outer catch then takes over, and the booking is not marked synced.
            if (MainApplication.isConnected) {

                FormBody requestXMl = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("booking_id", bookingId + "")
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("bookings", payload.toString())
                        .add("return_merged_visits", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestXMl)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                try {
                    Response responseOkHttp = MainApplication.client.newCall(request).execute();
                    if (responseOkHttp.body() != null) {
                        responseBody = responseOkHttp.body().string();
                    }
                    Log.i("RequestWrapper", " response: receive-data-from-android " + responseBody);
                    sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                } catch (Exception ignored) {

                }
                responseBody = Utils.fixResponseObjects(responseBody);
                JSONObject obj;

                if (responseBody != null && !responseBody.isEmpty()) {
                    // a parse failure is reported; the booking is marked synced below only if
                    // "IsSuccess" was read before it
                    try {
                        obj = new JSONObject(responseBody);
                        response = new SaveBookingOFResponse();
                        // A body without "IsSuccess" leaves the result fields unset; only the
                        // authorization flag is checked.
                        if (obj.has("IsSuccess")) {
                            response.setIsSuccess(obj.getBoolean("IsSuccess"));
                            // On success "Msg" holds the saved booking. On failure the server's
                            // booking comes from "old_booking", and "Msg" is kept as a raw
                            // JSONObject for the caller.
                            if (obj.getBoolean("IsSuccess")) {
                                JSONObject msg_obj = obj.getJSONObject("Msg");
                                response.setResult(MainApplication.gson.fromJson(msg_obj.toString(), SaveBookingOFResponse.Result.class));
                                // The body is parsed a second time into the full type, only to
                                // copy service_products across.
                                SaveBookingOFResponse responses = MainApplication.gson.fromJson(responseBody, SaveBookingOFResponse.class);
                                response.setService_products(responses.getService_products());
                            } else {
                                JSONObject msg_obj = obj.getJSONObject("Msg");
                                // getJSONObject throws if "old_booking" is absent. The catch below
                                // then reports the body, and the partly filled response is still
                                // returned.
                                JSONObject old_object = obj.getJSONObject("old_booking");
                                response.setResult(MainApplication.gson.fromJson(old_object.toString(), SaveBookingOFResponse.Result.class));
                                response.setMsgObject(msg_obj);

                                SaveBookingOFResponse responses = MainApplication.gson.fromJson(responseBody, SaveBookingOFResponse.class);
                                response.setService_products(responses.getService_products());
                            }
                        } else {
                            // Here "authrezed" is read as an int, 0 meaning unauthorized, not as
                            // the boolean the typed responses expose.
                            if (obj.has("authrezed") && obj.getInt("authrezed") == 0) {
                                MsgWrapper.showNotAuthorizedDialog();
                            }
                        }
                    } catch (Exception e) {
                        sendWebServiceErrorPrivate(responseBody, requestBodyToString(request), postUrl);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;

                }


            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
            // Only a reply that the server answered with "IsSuccess", saved or refused with its own
            // copy, marks the booking synced; offline, unparseable or unauthorized, it stays unsynced.
            if (response != null && response.getIsSuccess() != null)
                Booking.setIsSyncByBookingID(bookingId, true);
            Log.i("RequestWrapper", "Sync DONE");

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * An unauthorized response is returned after the dialog is shown. Offline, empty and
     * unparseable bodies return null, and all but the offline case clear "payment-type".
     */
    public static PaymentTypesResponse getPaymentTypes() {
        PaymentTypesResponse response = null;
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
            try {
                String postUrl = FULL_PATH + "get-payment-types";
                if (MainApplication.isConnected) {
                    FormBody formBody = new FormBody.Builder()
                            .add("is_bank_transfer", "1")
                            .add("company_id", Constants.COMPANY_ID)
                            .add("access_token", MainApplication.getLoginUser().getAccess_token())
                            .add("os", "android")
                            .add("s3", "1")
                            .build();
                    Request request = new Request.Builder()
                            .url(postUrl)
                            .post(formBody)
                            .build();
                    String responseBody = "";
                    try {
                        Response responseOkHttp = MainApplication.client.newCall(request).execute();
                        Log.i("RequestWrapper", "Request: " + request);
                        if (responseOkHttp.body() != null) {
                            responseBody = responseOkHttp.body().string();
                        }
                        Log.i("RequestWrapper", "Response: get-payment-types " + responseBody);
                        sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                    } catch (Exception ignored) {

                    }
                    responseBody = Utils.fixResponseObjects(responseBody);
                    if (responseBody != null && !responseBody.isEmpty()) {
                        response = MainApplication.gson.fromJson(responseBody, PaymentTypesResponse.class);
                        if (response != null) {
                            if (!response.getAuthrezed()) {
                                MsgWrapper.showNotAuthorizedDialog();
                            }
                        } else {
                            ShowErrorMessageServerDown();
                            SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
                            return null;
                        }

                    } else {
                        ShowErrorMessageServerDown();
                        SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
                        return null;

                    }

                } else {
                    MsgWrapper.MsgInternetIsOffline();
                    return null;
                }

            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
                SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
            }
        }
        return response;
    }


    /**
     * The caller's builder is mutated by adding the shared fields. Reusing the same builder for a
     * second call would send every shared field twice.
     */
    public static AddPaymentResponse postGateWayAddPayment(FormBody.Builder requestXMl) {
        AddPaymentResponse response = null;
        try {
            String postUrl = FULL_PATH + "add-payment-by-credit-card-gateway";
            // When offline, no request is made and response stays null, the same as on failure.
            if (MainApplication.isConnected) {
                requestXMl.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody requestBody = requestXMl.build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                // The call is not wrapped in its own try, so network errors go straight to the
                // outer catch and return null with no dialog.
                Response responseOkHttp = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (responseOkHttp.body() != null) {
                    responseBody = responseOkHttp.body().string();
                }

                sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                Log.i("RequestWrapper", "Response: add-payment-by-credit-card-gateway " + responseBody);


                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    response = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                    if (response == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;

                }


            } else {
                MsgWrapper.MsgInternetIsOffline();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Same endpoint as postGateWayAddPayment, but no access_token is added. The caller's builder
     * must carry whatever identifies the payer.
     */
    public static AddPaymentResponse postGateWayCustomerAddPayment(FormBody.Builder requestXMl) {
        AddPaymentResponse response = null;
        try {
            String postUrl = FULL_PATH + "add-payment-by-credit-card-gateway";
            if (MainApplication.isConnected) {
                requestXMl
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody requestBody = requestXMl.build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                Response responseOkHttp = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (responseOkHttp.body() != null) {
                    responseBody = responseOkHttp.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment-by-credit-card-gateway Customer " + responseBody);
                sendWebServiceError(responseBody, requestBodyToString(request), postUrl);
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    response = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                    if (response == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;

                }


            } else {
                MsgWrapper.MsgInternetIsOffline();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Staff-side payment post. It adds access_token and the shared fields to the caller's builder,
     * which must not be reused afterwards.
     */
    public static AddPaymentResponse postAddPayment(FormBody.Builder requestXMl) {
        AddPaymentResponse response = null;
        try {
            String postUrl = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {
                requestXMl.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody requestBody = requestXMl.build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                Response responseOkHttp = MainApplication.client.newCall(request).execute();
                String responseBody = "";

                if (responseOkHttp.body() != null) {
                    responseBody = responseOkHttp.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);
                sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    response = MainApplication
                            .gson
                            .fromJson(responseBody, AddPaymentResponse.class);
                    if (response == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Customer variant of postAddPayment. No access_token is added, so the caller's builder
     * supplies all identifying fields.
     */
    public static AddPaymentResponse postAddPaymentCustomer(FormBody.Builder requestXMl) {
        AddPaymentResponse response = null;
        try {
            String postUrl = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {
                requestXMl
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody requestBody = requestXMl.build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .build();
                // Here the request is logged only after execute returns, so a failed call leaves
                // no request log.
                Response responseOkHttp = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                String responseBody = "";

                if (responseOkHttp.body() != null) {
                    responseBody = responseOkHttp.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);
                sendWebServiceError(responseBody, requestBodyToString(request), postUrl);
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    response = MainApplication
                            .gson
                            .fromJson(responseBody, AddPaymentResponse.class);
                    if (response == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Accepts or rejects a booking that is not yet assigned. Returns null when no user or token is
     * present, when the body is empty or does not parse, or when any exception is thrown.
     */
    public static AcceptRejectNotAssignedBookingResponse getAcceptBookingNotAssign(int booking_id, int is_accepted,
                                                                                   JSONArray booking_ids, JSONArray answers, JSONArray multiple_day_ids, String comment) {
        Request request = null;

        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null) {
            return null;
        }
        String responseString = "";
        try {
            String url = FULL_PATH + "accept-or-reject-assigned-booking";

            FormBody.Builder body = new FormBody.Builder();

            body.add("access_token", MainApplication.getLoginUser().getAccess_token());
            body.add("booking_id", "" + booking_id);
            // String concatenation turns a null JSONArray or comment into the literal text "null",
            // so the server receives "null" rather than a missing field.
            body.add("booking_ids", "" + booking_ids);
            body.add("is_accepted", "" + is_accepted);
            body.add("answers", "" + answers);
            body.add("comment", "" + comment);

            body.add("os", "android").add("s3", "1");

            body.add("new_number_format", "1");
            body.add("return_merged_visits", "1");
            body.add("multiple_day_ids", "" + multiple_day_ids);

            FormBody requestBody = body.build();
            request = new Request.Builder().url(url).post(requestBody).build();


            // execute blocks until the server answers; every method in this class makes its call
            // this way.
            Response response = MainApplication.client.newCall(request).execute();

            // The request is logged only after execute returns, so a call that throws is never
            // logged.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response: accept-or-reject-assigned-booking " + responseString);

            // The raw response is passed on before the fixing step changes it.
            sendWebServiceError(responseString, requestBodyToString(request), url);
            // This endpoint uses the job-request-specific response fixer, not the general
            // fixResponseObjects used by the other calls.
            responseString = Utils.fixResponseObjectsForJobRequestOnly(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            AcceptRejectNotAssignedBookingResponse resultResponse = MainApplication.gson.fromJson(responseString, AcceptRejectNotAssignedBookingResponse.class);
            if (resultResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return resultResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends per-visit accept or reject decisions as a JSON object string. When the server reports
     * the user as unauthorized, the parsed response is still returned after the dialog is shown.
     */
    public static AcceptStatusResponse acceptOrRejectVisits(JSONObject visits, int booking_id) {
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null) {
            return null;
        }
        String responseString = "";
        Request request = null;
        AcceptStatusResponse resultResponse = null;
        try {
            String url = FULL_PATH + "accept-or-reject-booking";
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + booking_id)
                    .add("visits", visits.toString())
                    .add("fixing_duplicate_ids", "1")
                    .add("return_merged_visits", "1")
                    .add("os", "android").add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(url).post(body).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response: accept-or-reject-booking " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            resultResponse = MainApplication.gson.fromJson(responseString, AcceptStatusResponse.class);
            if (resultResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // The response is kept and returned even when it is unauthorized; the dialog is only a
            // notice to the user.
            if (!resultResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return resultResponse;
    }

    /**
     * A category of "new-requests", compared ignoring case, is sent under the "type" key; any
     * other value goes under "category". A null category throws, and the catch below turns that
     * into a null return.
     */
    public static BookingStatusCountResponse getCounts(String category) {

        try {
            if (MainApplication.getLoginUser() == null) {
                return null;
            }
            String url = FULL_PATH + "get-counts";
            FormBody.Builder body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("s3", "1");
            if (category.equalsIgnoreCase("new-requests")) {
                body.add("type", category);
            } else {
                body.add("category", category);
            }
            FormBody requestBody = body.build();
            Request request = new Request.Builder().url(url).post(requestBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            // Transport errors are swallowed here. An empty responseString then falls through to
            // the null return below, and no server-down message is shown.
            try {
                Response response = MainApplication.client.newCall(request).execute();

                if (response.body() != null) {
                    responseString = response.body().string();
                }
                Log.i("RequestWrapper", "Response: get-counts   " + responseString);

                sendWebServiceError(responseString, requestBodyToString(request), url);
            } catch (Exception e) {
            }

            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                return null;
            }
            BookingStatusCountResponse resultResponse = MainApplication.gson.fromJson(responseString, BookingStatusCountResponse.class);
            if (resultResponse == null) {
                return null;
            }
            // Authorization is checked only when the server sent a value, so a response without
            // that field counts as authorized.
            if (resultResponse.getAuthrezed() != null && !resultResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
            return resultResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches one page of notifications. Returns null when no user is logged in, and in that case
     * the preference flag is left untouched.
     */
    public static NotificationResponse getNotificationByPageNumber(int pageNumber) {

        String responseString = "";
        NotificationResponse resultResponse = null;
        try {
            if (MainApplication.getLoginUser() != null) {
                String url = FULL_PATH + "ios-user-notification";
                FormBody body = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("page_number", "" + pageNumber)
                        .add("get_booking_data", "0")
                        .add("os", "android").add("s3", "1")
                        .build();
                Request request = new Request.Builder().url(url).post(body).build();

                try {
                    Response response = MainApplication.client.newCall(request).execute();

                    Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                    if (response.body() != null) {
                        responseString = response.body().string();
                    }
                    Log.i("RequestWrapper", "Response: ios-user-notification   " + responseString);

                    sendWebServiceError(responseString, requestBodyToString(request), url);
                } catch (Exception e) {
                }
                // An empty body means either the call failed or the server sent nothing. In both
                // cases the "Notification" web-service flag is cleared and null is returned.
                if (responseString.isEmpty()) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
                    ShowErrorMessageServerDown();
                    return null;
                }
                resultResponse = MainApplication.gson.fromJson(responseString, NotificationResponse.class);
                if (resultResponse == null) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
                    ShowErrorMessageServerDown();
                    return null;
                }
                if (!resultResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // Any failure while parsing or handling the response also clears the "Notification"
            // flag.
            SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
        }
        return resultResponse;
    }

    /**
     * Always requests page 1 only, with the same parameters and failure handling as
     * getNotificationByPageNumber.
     */
    public static NotificationResponse getAllNotification() {
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null) {
            return null;
        }
        String responseString = "";
        NotificationResponse resultResponse = null;
        try {
            if (MainApplication.getLoginUser() != null) {
                String url = FULL_PATH + "ios-user-notification";
                FormBody body = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("page_number", "1")
                        .add("get_booking_data", "0")
                        .add("os", "android").add("s3", "1")
                        .build();
                Request request = new Request.Builder().url(url).post(body).build();

                try {
                    Response response = MainApplication.client.newCall(request).execute();

                    Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                    if (response.body() != null) {
                        responseString = response.body().string();
                    }
                    Log.i("RequestWrapper", "Response: ios-user-notification   " + responseString);

                    sendWebServiceError(responseString, requestBodyToString(request), url);
                } catch (Exception e) {
                }
                if (responseString.isEmpty()) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
                    ShowErrorMessageServerDown();
                    return null;
                }
                resultResponse = MainApplication.gson.fromJson(responseString, NotificationResponse.class);
                if (resultResponse == null) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
                    ShowErrorMessageServerDown();
                    return null;
                }
                if (!resultResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
        }
        return resultResponse;
    }

    /**
     * Saves one unavailable period. Start and end are sent as epoch milliseconds from the stored
     * dates. There is no login check: a missing user throws, the catch records it, and null is
     * returned.
     */
    public static GetUnavailableResponse postSaveUnavailable(Unavailable unavailable) {
        String url = FULL_PATH + "unavailable-time";
        Request request;
        String responseString = "";
        GetUnavailableResponse unavailableResponse = null;
        try {
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(unavailable.getStartDate());
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(unavailable.getEndDate());

            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("title", unavailable.getTitle())
                    .add("event_start", "" + startCal.getTimeInMillis())
                    .add("event_end", "" + endCal.getTimeInMillis())
                    .add("postcode", unavailable.getPostcode())
                    .add("os", "android").add("s3", "1")
                    .add("new_number_format", "1")
                    .build();


            request = new Request.Builder().url(url).post(body).build();
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: unavailable-time " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);

            // The parse result is checked below, so an empty or unparseable body leads to the
            // server-down message and a null return.
            unavailableResponse = MainApplication.gson.fromJson(responseString, GetUnavailableResponse.class);

            if (unavailableResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!unavailableResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return unavailableResponse;
    }

    /**
     * Same request as postSaveUnavailable, but it returns only the saved Unavailable from the
     * response.
     */
    public static Unavailable postSaveUnavailableOfflineTest(Unavailable unavailable) {
        String url = FULL_PATH + "unavailable-time";
        Request request;
        String responseString = "";
        Unavailable savedUnavailable = null;
        try {
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(unavailable.getStartDate());
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(unavailable.getEndDate());

            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("title", unavailable.getTitle())
                    .add("event_start", "" + startCal.getTimeInMillis())
                    .add("event_end", "" + endCal.getTimeInMillis())
                    .add("postcode", unavailable.getPostcode())
                    .add("os", "android").add("s3", "1")
                    .add("new_number_format", "1")
                    .build();


            request = new Request.Builder().url(url).post(body).build();
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: unavailable-time " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);

            GetUnavailableResponse unavailableResponse = MainApplication.gson.fromJson(responseString, GetUnavailableResponse.class);


            // If the body is empty or does not parse, unavailableResponse is null and this line
            // throws. The catch below then returns null, so the emptiness check under it is
            // reached only when parsing succeeded.
            savedUnavailable = unavailableResponse.getUnavailable();

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
            }
            if (!unavailableResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return savedUnavailable;
    }

    /**
     * Fetches every unavailable event for the logged-in user. Any failure clears the "Unavailable"
     * web-service flag and returns null.
     */
    public static GetAllUnavailablesResponse getAllUnavailableEvent() {

        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null) {
            return null;
        }
        String responseString = "";
        GetAllUnavailablesResponse resultResponse = null;
        try {
            String url = FULL_PATH + "get-all-unavailable-event";
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("s3", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            // Transport errors are swallowed, and the empty-body branch below handles them the
            // same way as an empty server reply.
            try {
                Response response = MainApplication.client.newCall(request).execute();

                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null) {
                    responseString = response.body().string();
                }
                Log.i("RequestWrapper", "response: get-all-unavailable-event " + responseString);
                sendWebServiceError(responseString, requestBodyToString(request), url);
            } catch (Exception e) {
            }

            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                SharedPreferenceConstant.setSharedPreferenceWebService("Unavailable", false);
                ShowErrorMessageServerDown();
                return null;
            }
            resultResponse = MainApplication.gson.fromJson(responseString, GetAllUnavailablesResponse.class);
            if (resultResponse == null) {
                SharedPreferenceConstant.setSharedPreferenceWebService("Unavailable", false);
                ShowErrorMessageServerDown();
                return null;
            }
            if (!resultResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("Unavailable", false);
        }
        return resultResponse;
    }

    /**
     * Disables one contractor service. When the device is offline, the offline message is shown
     * and null is returned without any request being made.
     */
    public static ServicesAvailabilityAddDeleteResponse postContractorServices(int service_id) {

        ServicesAvailabilityAddDeleteResponse response = null;
        String responseString = "";
        try {
            String url = FULL_PATH + "disable-contractor-service";

            // Connectivity is read from the application-wide flag before the call. A call that
            // still fails at the network level is recorded by the outer catch.
            if (MainApplication.isConnected) {
                FormBody body = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("service_id", "" + service_id)
                        .add("os", "android").add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder().url(url).post(body).build();
                Response resp = MainApplication.client.newCall(request).execute();

                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (resp.body() != null) {
                    responseString = resp.body().string();
                }
                Log.i("RequestWrapper", " response: disable-contractor-service " + responseString);

                sendWebServiceError(responseString, requestBodyToString(request), url);
                responseString = Utils.fixResponseObjects(responseString);
                if (responseString == null || responseString.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                response = MainApplication.gson.fromJson(responseString, ServicesAvailabilityAddDeleteResponse.class);
                if (response == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                if (!response.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return response;
    }

    /**
     * Always returns null, whatever the server answers. Callers can only learn the outcome from
     * side effects: the server-down message when the body is empty, or whatever
     * sendWebServiceError does with the response.
     */
    public static String postCheckIn(final BookingAttendancee attendancee, String checkInTime)
    {
        Request request;
        String url;
        String responseString = "";
        try {
            url = FULL_PATH + "check-in-out";


            FormBody.Builder body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("s3", "1")
                    .add("new_number_format", "1")
                    .add("case", "check_in")
                    .add("booking_id", "" + attendancee.getBooking())
                    .add("user_id", "" + attendancee.getUser())
                    .add("check_in_time", checkInTime)
                    .add("check_in_lat", "" + attendancee.getCheck_in_lat())
                    .add("check_in_lon", "" + attendancee.getCheck_in_lon())
                    .add("check_in_distance", "" + attendancee.getCheck_in_distance())
                    .add("notes", "" + attendancee.getNotes())
                    .add("is_auto_checkin_checkout", "" + attendancee.getIs_auto_checkin_checkout())
                    .add("is_auto_checkin_without_confirmation", "" + attendancee.getIs_auto_checkin_without_confirmation());
            // A base attendance always sends visit_id 0. Otherwise the record's own visit id is
            // sent.
            if (attendancee.isIs_base()) {
                body.add("is_base", "1");
                body.add("visit_id", "0");

            } else {
                body.add("is_base", "0");
                body.add("visit_id", "" + attendancee.getVisit_id());
            }


            FormBody requestBody = body.build();


            request = new Request.Builder().url(url).post(requestBody).build();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
            return null;
        }
        // Network and parse failures in this block are swallowed without being recorded.
        try {
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }

            Log.i("RequestWrapper", "response: check-in-out " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), url);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Sends the check-out for one attendance record. On success it returns the server's booking
     * attendance id; otherwise it returns null.
     */
    public static String postCheckOut(BookingAttendancee attendancee, String checkOutTime)
    {
        try {
            String url = FULL_PATH + "check-in-out";

            FormBody.Builder body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("case", "check_out")
                    .add("booking_id", "" + attendancee.getBooking())
                    .add("check_out_time", checkOutTime)
                    .add("check_out_lat", "" + attendancee.getCheck_out_lat())
                    .add("check_out_lon", "" + attendancee.getCheck_out_lon())
                    .add("check_out_distance", "" + attendancee.getCheck_out_distance())
                    .add("notes", "" + attendancee.getNotes())
                    .add("is_auto_checkin_checkout", "" + attendancee.getIs_auto_checkin_checkout())
                    .add("os", "android").add("s3", "1")
                    .add("new_number_format", "1");
            // Same rule as check-in: a base attendance sends visit_id 0, and any other attendance
            // sends its visit id.
            if (attendancee.isIs_base()) {
                body.add("is_base", "1");
                body.add("visit_id", "0");

            } else {
                body.add("is_base", "0");
                body.add("visit_id", "" + attendancee.getVisit_id());
            }

            FormBody requestBody = body.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            String responseString = "";
            // Network and body-read failures are swallowed here. responseString stays empty, so
            // the parse below gets an empty string and no id is returned.
            try {
                Response response = MainApplication.client.newCall(request).execute();

                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null) {
                    responseString = response.body().string();
                } else {
                    responseString = "";
                }
                sendWebServiceError(responseString, requestBodyToString(request), url);
            } catch (Exception e) {
            }
            Log.i("RequestWrapper", "response: check-in-out " + responseString);

            // The raw body is parsed before fixResponseObjects runs. The fixed string is used only
            // for the emptiness test further down, so the parse sees the server's text exactly as
            // received.
            BookingAttendanceResultResponse attendanceResultResponse = MainApplication.gson.fromJson(responseString, BookingAttendanceResultResponse.class);
            responseString = Utils.fixResponseObjects(responseString);

            // A booking attendance id is returned only when the server reports success and sends a
            // non-empty id. In every other case, including a failed network call, the method
            // returns null.
            if (attendanceResultResponse != null && attendanceResultResponse.getResultObject() != null && attendanceResultResponse.getResultObject().getSuccess() != null && attendanceResultResponse.getResultObject().getSuccess()) {

                if (attendanceResultResponse.getResultObject().getBookingAttendanceId() != null && !attendanceResultResponse.getResultObject().getBookingAttendanceId().equalsIgnoreCase("")) {
                    // A non-numeric id makes parseInt throw. The catch below then records it and
                    // the method returns null, and the attendance row is not marked synced or
                    // saved.
                    attendancee.setBooking_attendance_id(Integer.parseInt(attendanceResultResponse.getResultObject().getBookingAttendanceId()));
                    // The row is marked synced and saved only after the server id has been stored
                    // on it, so a saved synced row always carries that id.
                    attendancee.setIs_synced(1);
                    // Saving happens on the calling thread, right after the blocking network call,
                    // so this method must not run on the main thread.
                    attendancee.save();
                    Log.i("BookingAttenIdSaved", "" + attendancee.getBooking_attendance_id());
                    return attendanceResultResponse.getResultObject().getBookingAttendanceId();
                }
            }
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return null;
    }

    // invoice_number is sent as "invoice_id" and invoice_num as "invoice_num". The int identifies
    // the invoice, and the string is the new number.
    public static EditInvoiceNumResposne getEditInvoiceNum(String invoice_num,int invoice_number){
        String url = FULL_PATH + "edit-invoice-num";
        String jsonResp = "";
        EditInvoiceNumResposne resposne=null;
        FormBody formBody = null;
        Request request = null;
        try {
            formBody =new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("invoice_id", invoice_number+"")
                    .add("invoice_num", invoice_num)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            if (response.body() != null) {
                jsonResp = response.body().string();
            }
            // The raw reply is reported before fixResponseObjects changes it, so error reporting
            // sees exactly what the server sent.
            sendWebServiceError(jsonResp, requestBodyToString(request), url);
            // Parsing uses the adjusted text, not the raw reply, and this order must stay as it
            // is.
            jsonResp = Utils.fixResponseObjects(jsonResp);
            Log.i("RequestWrapper", "response: edit-invoice-num " +  jsonResp);
            resposne = MainApplication.gson.fromJson(jsonResp, EditInvoiceNumResposne.class);

            if (resposne == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // An unauthorized reply still shows the dialog and is then returned as normal. Callers
            // receive the object and must check it themselves if they care.
            if (!resposne.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return resposne;
    }

    // The caller's builder is mutated: the common fields and the access token are appended to it.
    // Reusing the same builder for a second call would add those fields twice.
    public static EditPaymentResponse getEditPayments(FormBody.Builder formBody_) {
        String url = FULL_PATH + "edit-payment";
        String responseString = "";
        EditPaymentResponse resposne=null;
        Request request = null;
        try {
            formBody_.add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");
            formBody_.add("return_merged_visits", "1");
            formBody_.add("access_token", MainApplication.getLoginUser().getAccess_token());
            request = new Request.Builder()
                    .url(url)
                    .post(formBody_.build())
                    .build();
            okhttp3.Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: edit-payment " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            resposne = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);
            if (resposne == null) {

                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", " responseString: edit-payment " + responseString);
            if (!resposne.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);

            ex.printStackTrace();
        }
        return resposne;
    }

    // Unregisters this device's push token for a customer account. A null or empty token returns
    // null without any network call.
    public static RegisterMobileResponse unRegistrationCustomer(String access_token) {
        if(access_token ==null){
            return null;
        }
        if(access_token.isEmpty()){
            return null;
        }
        final String url = FULL_PATH + "register-mobile-ios";
        String responseString = "";
        RegisterMobileResponse resposne=null;

        try {
            FormBody.Builder formBody_ =new FormBody.Builder();

            formBody_.add("access_token", access_token);
            formBody_.add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("user_role", "customer")
                    .add("status", "delete")
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());

            FormBody formBody=formBody_.build();

            final Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Response response = null;

            // This inner catch hides network and read failures without logging them.
            // responseString then stays "", and Gson parses "" to null, so the method returns null
            // for an offline device as well as for an empty reply.
            try {
                response = MainApplication.client.newCall(request)
                        .execute();

                Log.i("RequestWrapper", "Request: " + request);
                if(response.body()!=null) {
                    responseString = response.body().string();
                }
                Log.i("RequestWrapper", "response: register-mobile-ios   " + responseString);
                sendWebServiceError(responseString, requestBodyToString(request), url);

            } catch (Exception ex) {

            }

            // Unlike the other calls, the response goes to Gson without Utils.fixResponseObjects
            // and without a null or authorization check. Callers must handle a null result
            // themselves.
            resposne = MainApplication.gson.fromJson(responseString, RegisterMobileResponse.class);

        }
        catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);

            ex.printStackTrace();
        }
        return resposne;
    }

    // The token is read first from the "USER_LOG" preferences, falling back to the logged-in user.
    // If neither exists, an empty access_token is still sent.
    public static RegisterMobileResponse unRegistrationGcm() {

        SharedPreferences user_log = MainApplication.getContext().getSharedPreferences("USER_LOG", Context.MODE_PRIVATE);
        String access_token = user_log.getString("access_token", "");
        String device_id = user_log.getString("registration_id", "");
        // getString with a default of "" does not return null for a missing key, but a null value
        // could still be stored under it, so both cases are checked.
        if (access_token==null || access_token.isEmpty()) {
            if(MainApplication.getLoginUser()!=null) {
                access_token = MainApplication.getLoginUser().getAccess_token();
            }
        }

        RegisterMobileResponse resposne=null;

        try {
            final String url = FULL_PATH + "register-mobile-ios";
            FormBody formBody;
            final Request request;

            FormBody.Builder formBody_ =new FormBody.Builder();
            formBody_.add("access_token", access_token==null?"":access_token);
            formBody_.add("os", "android")
                    .add("s3", "1");
                    // The device id comes from "registration_id" in "USER_LOG". It is not taken
                    // from the FCM preference that unRegistrationCustomer uses.
                    formBody_.add("devicetoken", device_id!=null?device_id:"");
                    formBody_.add("status", "delete");

            formBody=formBody_.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            String responseString = "";

                try {
                    Response response = MainApplication.client.newCall(request).execute();

                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        responseString = response.body().string();
                    }
                    Log.i("RequestWrapper", "response: register-mobile-ios   " + responseString);
                    sendWebServiceError(responseString, requestBodyToString(request), url);
                } catch (Exception ex) {

                }

                resposne = MainApplication.gson.fromJson(responseString, RegisterMobileResponse.class);


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);

            ex.printStackTrace();
        }
        return  resposne;

    }

    // Customer credentials come from "CUSTOMER_SETTING" under the key "access_code", not from the
    // logged-in user.
    public static void postGcmRegistrationIDCustomer(String registrationToken) {
        final String url = FULL_PATH + "register-mobile-ios";

        SharedPreferences customer_settings = MainApplication.getContext().
                getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        String responseString= "";
        String access_token = customer_settings.getString("access_code", "");
        // If no customer is stored, this defaults to -1, and the request is still sent with
        // customer_id "-1".
        int customer_id = customer_settings.getInt("customer_id", -1);

        FormBody formBody;
        Request request;
        try {
            FormBody.Builder formBody_ = new FormBody.Builder();
            formBody_.add("access_token", access_token == null ? "" : access_token);
            formBody_.add("customer_id", customer_id + "");
            formBody_.add("os", "android")
                    .add("s3", "1");

            // The same token is sent as both devicetoken and registration_id. All three
            // registration methods do this.
            formBody_.add("devicetoken", registrationToken);

            formBody_.add("status", "update");


            formBody_.add("registration_id", registrationToken);
            formBody_.add("appname", Utils.getAppName());
            formBody_.add("appversion", Utils.getAppVersion() + "");
            formBody_.add("deviceuid", Utils.getUDID(MainApplication.sContext));
            formBody_.add("devicemodel", Utils.getDeviceModel());
            formBody_.add("devicename", Utils.getDeviceName());
            formBody_.add("deviceversion", Utils.getDeviceAndroidVersion());

            formBody_.add("pushbadge", "0");
            formBody_.add("pushalert", "0");
            formBody_.add("pushsound", "0");
            formBody_.add("user_role", "customer");

            formBody = formBody_.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();


            try {
                Response response = MainApplication.client.newCall(request)
                        .execute();
                Log.i("RequestWrapper", "Request: " + request);
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                sendWebServiceError(responseString, requestBodyToString(request), url);
            } catch (Exception ex) {

            }

            Log.i("RequestWrapper", "response: register-mobile-ios " + responseString);
            // Registration counts as successful only when the raw reply contains the word
            // "successfully". A reply that succeeds with other wording leaves the
            // "registration_id" flag untouched.
            if (responseString.contains("successfully")) {
                SharedPreferenceConstant.setSharedPreferenceWebService("registration_id", true);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }


    // No access_token is sent here. The office user is identified only by the device fields and
    // the user_role value.
    public static void postGcmRegistrationIDOfficeUser(final String registrationToken) {
        final String url = FULL_PATH + "register-mobile-ios";
        String responseString= "";

        try {

            FormBody.Builder formBody_ = new FormBody.Builder();
            formBody_.add("os", "android")
                    .add("s3", "1")
            .add("new_number_format", "1");

            formBody_.add("devicetoken",registrationToken);


            formBody_.add("registration_id", registrationToken);
            formBody_.add("appname", Utils.getAppName());
            formBody_.add("appversion", Utils.getAppVersion() + "");
            formBody_.add("deviceuid", Utils.getUDID(MainApplication.sContext));
            formBody_.add("devicemodel", Utils.getDeviceModel());
            formBody_.add("devicename", Utils.getDeviceName());
            formBody_.add("deviceversion", Utils.getDeviceAndroidVersion());

            formBody_.add("pushbadge", "0");
            formBody_.add("pushalert", "0");
            formBody_.add("pushsound", "0");
            formBody_.add("user_role", "office_user");

            FormBody formBody = formBody_.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            try {
                Response response = MainApplication.client.newCall(request)
                        .execute();
                Log.i("RequestWrapper", "Request: " + request);
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                sendWebServiceError(responseString, requestBodyToString(request), url);
            } catch (Exception ex) {

            }

            Log.i("RequestWrapper", "response: register-mobile-ios " + responseString);
            if (responseString.contains("successfully")) {
                SharedPreferenceConstant.setSharedPreferenceWebService("registration_id", true);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public static void postGcmRegistrationID(String registrationToken) {
        final String url = FULL_PATH + "register-mobile-ios";

        String responseString= "";
        try {
            FormBody formBody;

            Request request;
            String access_token;
            // The method returns without any request if no user is logged in, so the registered
            // flag stays unchanged. This makes the access_token null check below never true.
            if ( MainApplication.getLoginUser()==null || MainApplication.getLoginUser().getAccess_token()==null) {
                return;
            }

            access_token = MainApplication.getLoginUser().getAccess_token();

            FormBody.Builder formBody_ = new FormBody.Builder();
            formBody_.add("access_token", access_token == null ? "" : access_token);

            formBody_.add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            formBody_.add("devicetoken", registrationToken);


            formBody_.add("registration_id", registrationToken);
            formBody_.add("appname", Utils.getAppName());
            formBody_.add("appversion", Utils.getAppVersion() + "");
            formBody_.add("deviceuid", Utils.getUDID(MainApplication.getContext()));
            formBody_.add("devicemodel", Utils.getDeviceModel());
            formBody_.add("devicename", Utils.getDeviceName());
            formBody_.add("deviceversion", Utils.getDeviceAndroidVersion());

            formBody_.add("pushbadge", "0");
            formBody_.add("pushalert", "0");
            formBody_.add("pushsound", "0");

            formBody = formBody_.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            try {
                Response response = MainApplication.client.newCall(request)
                        .execute();
                Log.i("RequestWrapper", "Request: " + request);
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                sendWebServiceError(responseString, requestBodyToString(request), url);
            } catch (Exception ex) {

            }

            Log.i("RequestWrapper", "response: register-mobile-ios " + responseString);
            if (responseString.contains("successfully")) {
                SharedPreferenceConstant.setSharedPreferenceWebService("registration_id", true);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    // The message is shown only when an activity is on record. Background calls with no activity
    // fail silently.
    private static void ShowErrorMessageServerDown() {
        if (MainApplication.sLastActivity == null) return;
        MsgWrapper.MsgWrongFromServer();
    }


    /**
     * @param payment_id int id of the payment
     */
    public static EditPaymentResponse removePayments(int booking_id,int payment_id) {

        String url = FULL_PATH_PAYMENT + "delete";

        String responseString = "";

        EditPaymentResponse resposne=null;

        FormBody formBody = null;
        Request request = null;
        try {
            formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id",  booking_id+"")
                    .add("id", payment_id + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            okhttp3.Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: delete payment " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // An empty body is rejected before parsing, because Gson would return null for it.
            if(responseString.isEmpty()){
                ShowErrorMessageServerDown();
                return null;
            }

            // The doubled assignment only stores the parsed result once in effect.
            resposne = resposne = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);

            if (resposne == null) {

                ShowErrorMessageServerDown();
                return null;
            }

            if (!resposne.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }


        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);

            ex.printStackTrace();
        }


        return  resposne;
    }

    // Returns null straight away when there is no login user or token. The failure flag is not
    // touched in that case.
    public static ComplaintTypesRespones getComplaintTypes() {
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
            return null;
        ComplaintTypesRespones resposne = null;

        try {
            String url = FULL_PATH + "get-complaint-types";

            FormBody formBody;
            FormBody.Builder formBody_ = new FormBody.Builder();
            formBody_.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1");

            formBody = formBody_.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            String responseString = "";
            try {
                Response response = MainApplication.client.newCall(request).execute();

                Log.i("RequestWrapper", "Request: " + request);
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                Log.i("RequestWrapper", "response: get-complaint-types " + responseString);
                sendWebServiceError(responseString, requestBodyToString(request), url);

            } catch (Exception ex) {

            }


            // An offline failure leaves responseString as "". It is checked after
            // fixResponseObjects, so the check sees the adjusted text.
            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                // A false "complaint-types" flag records that the types were not fetched. This
                // happens on an empty reply, on an unparsable reply and on any exception, but not
                // on an unauthorized reply.
                SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", false);
                return null;
            }

            resposne = MainApplication.gson.fromJson(responseString, ComplaintTypesRespones.class);


            if (resposne == null) {

                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", false);
                return null;
            }

            if (!resposne.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }


        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", false);
        }


        return resposne;
    }

    // Runs on a new thread because OkHttp's execute() blocks and would otherwise run on the
    // caller's thread. Nothing is returned, and the caller is not told the outcome.
    public static void postUpdateUnavailable(final Unavailable unavailable) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = FULL_PATH + "unavailable-time";

                String responseString = "";
                try {
                    Calendar calendar_start = Calendar.getInstance();
                    calendar_start.setTime(unavailable.getStartDate());


                    Calendar calendar_end = Calendar.getInstance();
                    calendar_end.setTime(unavailable.getEndDate());

                    FormBody formBody;
                    Request request;

                    formBody = new FormBody.Builder()

                            .add("access_token", MainApplication.getLoginUser().getAccess_token())
                            .add("unavailable_event_id", "" + unavailable.getUnavailable_event_id())
                            .add("title", unavailable.getTitle())
                            .add("event_start", "" + calendar_start.getTimeInMillis())
                            .add("event_end", calendar_end.getTimeInMillis() + "")
                            .add("postcode", unavailable.getPostcode())
                            .add("os", "android")
                            .add("s3", "1")
                            .add("new_number_format", "1")
                            .build();


                    request = new Request.Builder()
                            .url(url)
                            .post(formBody)
                            .build();
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        responseString = response.body().string();
                    }
                    Log.i("RequestWrapper", "response: update unavailable-time " + responseString);
                    sendWebServiceError(responseString, requestBodyToString(request), url);
                    responseString = Utils.fixResponseObjects(responseString);

                    // Only an empty reply is handled. A non-empty reply is not parsed or checked
                    // for authorization.
                    if (responseString == null || responseString.isEmpty()) {
                        ShowErrorMessageServerDown();
                        return;
                    }


                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }
            }
        }).start();

    }
    // Returns true only when the server reports isSuccess equal to 1. An unauthorized reply still
    // shows the dialog first.
    public static boolean deleteUnavailable(Unavailable unavailable) {
        String url = FULL_PATH + "delete-unavailable-event";

        String responseString = "";
        DeleteUnavailableResponse  resposne=null;
        Request request;
        FormBody formBody = null;
        int success = 0;
        try {
            formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("unavailable_event_id", unavailable.getUnavailable_event_id() + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: delete-unavailable-event " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);

            // If the body is empty, Gson returns null here, and the getAuthrezed call below then
            // throws. The catch block absorbs that, so success stays 0 and the method returns
            // false instead of crashing.
            resposne = MainApplication.gson.fromJson(responseString, DeleteUnavailableResponse.class);

            if (!resposne.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

            // Only an isSuccess value of exactly 1 counts as success. Any other number, including
            // 0 or 2, is reported as false.
            success = resposne.getIsSuccess();
            return success==1?true:false;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);

            ex.printStackTrace();
        }

        // This is reached only after an exception, so it always returns false, since success is
        // still 0 at that point.
        return success==1?true:false;
    }

    // Same flow as getComplaintTypes, with the addition of the company id. Failures set the
    // "all-reject-questions" flag to false.
    public static RejectQuestionsResposne getAllRejectQuestions() {
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
            return null;

        RejectQuestionsResposne resposne = null;

        try {
            String url = FULL_PATH + "get-all-reject-questions";

            FormBody formBody;
            FormBody.Builder formBody_ = new FormBody.Builder();
            formBody_.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID);

            formBody = formBody_.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            String responseString = "";
            try {
                Response response = MainApplication.client.newCall(request).execute();

                Log.i("RequestWrapper", "Request: " + request);
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                Log.i("RequestWrapper", "response: get-all-reject-questions " + responseString);
                sendWebServiceError(responseString, requestBodyToString(request), url);

            } catch (Exception ex) {

            }


            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                // The flag is cleared whenever no usable list was received. This lets a later call
                // retry the fetch.
                SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", false);
                return null;
            }

            resposne = MainApplication.gson.fromJson(responseString, RejectQuestionsResposne.class);


            if (resposne == null) {

                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", false);
               return null;
            }

            if (!resposne.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }


        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", false);
        }


        return resposne;
    }

    /**
     * Posts answers to rejected questions. The caller's builder is completed with the token and
     * the common flags and then built, so it must not be reused for a second request. No login
     * check runs first, so a missing user ends in the catch block and returns null.
     */
    public static GeAlltRejectedQuestionsResponse answerRejectQuestions(FormBody.Builder formBuilder) {
        GeAlltRejectedQuestionsResponse stepData = null;
        try {

            String submitForm = FULL_PATH + "answer-reject-questions";

            // Besides the shared flags, this endpoint also sends return_merged_visits=1.
            FormBody formbody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(submitForm)
                    .post(formbody)
                    .build();

            // Runs synchronously on the calling thread. A network failure throws here, skips the
            // server-down message and reaches the outer catch, so the result stays null.
            Response response = MainApplication.client.newCall(request).execute();


            Log.i("RequestWrapper", "Request: " + request);

            // body().string() can be read only once, so the text is kept in resp and every later
            // step uses that copy.
            String resp = (response.body() != null) ? response.body().string() : "";
            Log.i("RequestWrapper", "response: answer-reject-questions " + resp);
            // Error reporting sees the raw reply, before fixResponseObjects changes it.
            sendWebServiceError(resp,requestBodyToString(request),submitForm);

            resp = Utils.fixResponseObjects(resp);

            // The null check stays because fixResponseObjects may return null. An empty body and a
            // failed repair are both shown as server down.
            if (resp == null || resp.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            stepData = MainApplication.gson.fromJson(resp, GeAlltRejectedQuestionsResponse.class);
            if (stepData == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // A reply that parses but is not authorized is still returned after the dialog is
            // shown, so callers get the object and must check the flag themselves.
            if (!stepData.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();}
        return stepData;

    }

    /**
     * Returns null without any request or message when nobody is logged in or the token is
     * missing. This guard makes the token read in the form safe.
     */
    public static CallOutFeeResponse getCallOutFee() {

        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
            return null;

        CallOutFeeResponse callOutFeeResponse = null;
        try {
            String getCalloutFeePath = FULL_PATH + "get-call-out-fee";

            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(getCalloutFeePath)
                    .post(formBody)
                    .build();

            String resp = "";
            // Network errors are swallowed here, so resp stays "" and the empty check below shows
            // server down. This differs from answerRejectQuestions, where a network error shows
            // nothing.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                resp = (response.body() != null) ? response.body().string() : "";
                Log.i("RequestWrapper", "response: get-call-out-fee " + resp);
                sendWebServiceError(resp,requestBodyToString(request),getCalloutFeePath);

            } catch (Exception e) {
            }


            resp = Utils.fixResponseObjects(resp);

            // The + "" keeps the log from failing if fixResponseObjects returned null.
            Log.i("response call-out-fee", resp + "");
            if (resp == null || resp.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            callOutFeeResponse = MainApplication.gson.fromJson(resp, CallOutFeeResponse.class);
            if (callOutFeeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!callOutFeeResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();}

        return callOutFeeResponse;
    }


    /**
     * Same flow as getCallOutFee against get-services. Every failure path also stores
     * ServiceAvailabilityData=false, so a later check can see the data was not loaded. Success
     * does not set it to true here.
     */
    public static ServiceAvailabilityResponse getAllServicesAvailability() {
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
            return null;
        ServiceAvailabilityResponse serviceAvailabilityResponse = null;
        try {
            // The variable name is shared with getCallOutFee, but the endpoint here is
            // get-services.
            String getCalloutFeePath = FULL_PATH + "get-services";

            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(getCalloutFeePath)
                    .post(formBody)
                    .build();

            String resp = "";
            try {
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                resp = (response.body() != null) ? response.body().string() : "";
                Log.i("RequestWrapper", "response: get-services " + resp);
                sendWebServiceError(resp,requestBodyToString(request),getCalloutFeePath);

            } catch (Exception e) {
            }
            resp = Utils.fixResponseObjects(resp);
            if (resp == null || resp.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", false);
                return null;
            }
            serviceAvailabilityResponse = MainApplication.gson.fromJson(resp, ServiceAvailabilityResponse.class);
            if (serviceAvailabilityResponse == null) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", false);
                return null;
            }
            if (!serviceAvailabilityResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", false);
        }
        return serviceAvailabilityResponse;
    }

    /**
     * Toggles availability for one service id. No login guard runs, so a null user throws inside
     * the try and returns null. When offline, only the offline message is shown and no request is
     * made.
     */
    public static ServicesAvailabilityAddDeleteResponse sendAvailabilityData( int serviceId) {

        ServicesAvailabilityAddDeleteResponse stepData = null;
        String resp = "";
        try {
            String submitForm = FULL_PATH + "contractor-service-cities-availablitiy";
            if (MainApplication.isConnected) {
                FormBody formBuilder = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("service_id", "" + serviceId)
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(submitForm)
                        .post(formBuilder)
                        .build();


                // Logged before execute(), so the request line appears even when the call fails.
                Log.i("RequestWrapper", "Request: " + request);

                Response response = MainApplication.client.newCall(request).execute();
                resp = (response.body() != null) ? response.body().string() : "";
                Log.i("RequestWrapper", "response: contractor-service-cities-availablitiy " + resp);
                sendWebServiceError(resp,requestBodyToString(request),submitForm);

                resp = Utils.fixResponseObjects(resp);
                if (resp == null || resp.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                stepData = MainApplication.gson.fromJson(resp, ServicesAvailabilityAddDeleteResponse.class);
                if (stepData == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                if (!stepData.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return stepData;
    }

    /**
     * Unlike the other parsers, this reply is not passed through fixResponseObjects, so gson sees
     * the raw body.
     */
    public static EmailResponse getEmailContent(FormBody.Builder formBuilder) {
        EmailResponse stepData = null;
        String link = FULL_PATH + "get-email-content";

        // The connectivity flag is read once. When it is false, the caller's builder is left
        // untouched and null is returned after the offline message.
        if (MainApplication.isConnected) {
            try {
                FormBody formbody = formBuilder
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(link)
                        .post(formbody)
                        .build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                String resp = (response.body() != null) ? response.body().string() : "";

                Log.i("RequestWrapper", "response: get-email-content " + resp);
                sendWebServiceError(resp,requestBodyToString(request),link);
                if (resp == null || resp.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                stepData = MainApplication.gson.fromJson(resp, EmailResponse.class);
                if (stepData == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                if (!stepData.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();}
        } else
            MsgWrapper.MsgInternetIsOffline();
        return stepData;

    }

    /**
     * Same flow as getEmailContent against contractor/email-photos-to-customer. The raw body is
     * parsed without fixResponseObjects.
     */
    public static MsgResponse emailPhotosToCustomer(FormBody.Builder formBuilder) {
        MsgResponse stepData = null;
        String submitForm = FULL_PATH + "contractor/email-photos-to-customer";
        if (MainApplication.isConnected) {

            try {
                FormBody formbody = formBuilder
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(submitForm)
                        .post(formbody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();

                String resp = (response.body() != null) ? response.body().string() : "";

                Log.i("RequestWrapper", "response: contractor/email-photos-to-customer " + resp);
                sendWebServiceError(resp,requestBodyToString(request),submitForm);

                if (resp == null || resp.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                stepData = MainApplication.gson.fromJson(resp, MsgResponse.class);
                if (stepData == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                if (!stepData.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();}
        } else
            MsgWrapper.MsgInternetIsOffline();
        return stepData;

    }

    /**
     * Builds its own form from type, visit id and action type. The "" + action_type prefix turns a
     * null action_type into the text "null" instead of throwing. This method never checks the
     * authorized flag, so no dialog is shown for an expired token.
     */
    public static MsgResponse getSmsTemplate(String type, int visitID, String action_type) {
        MsgResponse stepData = null;
        String resp = "";

        String submitForm = FULL_PATH + "get-sms-template";
        if (MainApplication.isConnected) {
            try {
                FormBody formBuilder = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("type", type)
                        .add("id", "" + visitID)
                        .add("action_type", "" + action_type)
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(submitForm)
                        .post(formBuilder)
                        .build();


                Log.i("RequestWrapper", "Request: " + request);

                Response response = MainApplication.client.newCall(request).execute();
                resp = (response.body() != null) ? response.body().string() : "";
                Log.i("RequestWrapper", "response: get-sms-template " + resp);
                sendWebServiceError(resp,requestBodyToString(request),submitForm);

                if (resp == null || resp.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                stepData = MainApplication.gson.fromJson(resp, MsgResponse.class);
                if (stepData == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }
        return stepData;
    }

    /**
     * Same flow as emailPhotosToCustomer for the send-sms-to-customer endpoint.
     */
    public static MsgResponse sendSMSToCustomer(FormBody.Builder formBuilder) {
        MsgResponse stepData = null;
        String submitForm = FULL_PATH + "contractor/send-sms-to-customer";
        if (MainApplication.isConnected) {

            try {
                FormBody formbody = formBuilder
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(submitForm)
                        .post(formbody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();

                String resp = (response.body() != null) ? response.body().string() : "";

                Log.i("RequestWrapper", "response: contractor/send-sms-to-customer " + resp);
                sendWebServiceError(resp,requestBodyToString(request),submitForm);

                if (resp == null || resp.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                stepData = MainApplication.gson.fromJson(resp, MsgResponse.class);
                if (stepData == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                if (!stepData.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();}
        } else
            MsgWrapper.MsgInternetIsOffline();
        return stepData;

    }

    /**
     * Checks login before connectivity, so a logged-out user gets null with no offline message
     * even when the device is offline.
     */
    public static MsgResponse sendEmailContent(FormBody.Builder formBuilder) {
        MsgResponse stepData = null;
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
            return null;

        String submitForm = FULL_PATH + "send-email-from-app";
        if (MainApplication.isConnected) {

            try {
                FormBody formbody = formBuilder
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(submitForm)
                        .post(formbody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();

                String resp = (response.body() != null) ? response.body().string() : "";

                Log.i("RequestWrapper", "response: send-email-from-app " + resp);
                sendWebServiceError(resp,requestBodyToString(request),submitForm);

                if (resp == null || resp.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                stepData = MainApplication.gson.fromJson(resp, MsgResponse.class);
                if (stepData == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                if (!stepData.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();}
        } else
            MsgWrapper.MsgInternetIsOffline();
        return stepData;

    }

    /**
     * Sends no access_token, so it works without a logged-in user and never reads getLoginUser().
     * The authorized flag is not checked. When offline it shows MsgNoInternetConnection rather
     * than MsgInternetIsOffline.
     */
    public static MsgResponse sendEmailToCompany(FormBody.Builder formBuilder) {
        MsgResponse stepData = null;
        String submitForm = FULL_PATH + "send-email-to-company-enquiries-email";
        if (MainApplication.isConnected) {

            try {
                FormBody formbody = formBuilder
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(submitForm)
                        .post(formbody)
                        .build();


                // This log also prints the full form body, including the caller's fields.
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                Response response = MainApplication.client.newCall(request).execute();

                String resp = (response.body() != null) ? response.body().string() : "";

                Log.i("RequestWrapper", "response: send-email-to-company-enquiries-email " + resp);

                sendWebServiceError(resp,requestBodyToString(request),submitForm);
                if (resp == null || resp.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                stepData = MainApplication.gson.fromJson(resp, MsgResponse.class);
                if (stepData == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();}
        } else
            MsgWrapper.MsgNoInternetConnection();
        return stepData;
    }

    /**
     * synchronized on the class, so concurrent read updates go out one at a time. Other
     * RequestWrapper methods are not synchronized and are not blocked by it. Failures return null
     * silently, with no server-down message.
     */
    public static synchronized NotificationSeenReadResponse sendReadNotification(FormBody.Builder formBuilder) {
        NotificationSeenReadResponse stepData = null;
        try {

            String submitForm = FULL_PATH + "ios-update-notification-read";

            FormBody formbody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(submitForm)
                    .post(formbody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            String resp = "";
            try {
                Response response = MainApplication.client.newCall(request).execute();


                resp = (response.body() != null) ? response.body().string() : "";

                // Only reached after a successful read. A network exception skips error reporting
                // and leaves resp as "".
                sendWebServiceError(resp,requestBodyToString(request),submitForm);
            } catch (Exception e) {
            }

            Log.i("RequestWrapper", "response: ios-update-notification-read   " + resp);
            resp = Utils.fixResponseObjects(resp);
            if (resp == null || resp.isEmpty()) {
                return null;
            }

            stepData = MainApplication.gson.fromJson(resp, NotificationSeenReadResponse.class);
            if (stepData == null) {
                return null;
            }


            if (!stepData.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();

        }
        return stepData;

    }

    /**
     * Marks notifications as seen. Unlike the read variant, this is not synchronized and does not
     * call sendWebServiceError. Failures return null with no message.
     */
    public static NotificationSeenReadResponse sendSeenNotification() {
        NotificationSeenReadResponse stepData = null;
        try {

            String submitForm = FULL_PATH + "ios-update-notification-seen";

            FormBody formbody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(submitForm)
                    .post(formbody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            String resp = "";
            try {
                Response response = MainApplication.client.newCall(request).execute();
                resp = (response.body() != null) ? response.body().string() : "";
                Log.i("RequestWrapper", "response: ios-update-notification-seen  " + resp);
            } catch (Exception e) {
            }


            resp = Utils.fixResponseObjects(resp);
            if (resp == null || resp.isEmpty()) {
                return null;
            }

            stepData = MainApplication.gson.fromJson(resp, NotificationSeenReadResponse.class);
            if (stepData == null) {
                return null;
            }

            if (!stepData.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();

        }
        return stepData;

    }

    /**
     * Fetches image tags and saves a fresh ImageTag row for each one. It does not delete or update
     * existing rows, so calling it again with the same tags may store duplicates unless save()
     * handles that. The "image-tags" preference is set to true only after every row is saved.
     */
    public static void saveImageTags() {
        try {

            if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
                return;

            String webservicePath = FULL_PATH + "get-image-tags";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("updated_tags", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(webservicePath)
                    .post(formBody)
                    .build();

            String responsString = "";
            try {
                Response response = MainApplication.client.newCall(request).execute();
                responsString = (response.body() != null) ? response.body().string() : "";
                Log.i("RequestWrapper", "response: get-image-tags " + responsString);
                sendWebServiceError(responsString,requestBodyToString(request),webservicePath);
            } catch (Exception e) {
            }


            // No null check is needed because responsString starts as "" and is only replaced by a
            // string. Unlike the other methods, fixResponseObjects is not applied before parsing.
            if (responsString.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
                return;
            }


            GetTagsResponse tagsResponse = MainApplication.gson.fromJson(responsString, GetTagsResponse.class);
            // A missing tag list returns without setting the "image-tags" flag either way, so the
            // previous value stays in place.
            if (tagsResponse == null || tagsResponse.getImageTags() == null) {
                return;
            }
            List<ImageTag> imageTags = tagsResponse.getImageTags();

            for (int i = 0; i < imageTags.size(); i++) {
                // Copies only the id and name into new rows, so no other fields from the parsed
                // objects are stored.
                ImageTag imageTag = new ImageTag();
                imageTag.setActualImageTagId(imageTags.get(i).getActualImageTagId());
                imageTag.setIamgeTagName(imageTags.get(i).getIamgeTagName());
                imageTag.save();
            }

            SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();
            // A failure partway through the loop leaves the rows already saved in place, but the
            // flag is marked false.
            SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
        }
    }

	/**
	 * Fetches the image tag list and stores each tag locally. The "image-tags" preference flag
	 * records the outcome: true only after every tag was saved, false on an empty reply or any
	 * exception. A failure partway through the loop therefore leaves the flag false even though
	 * some tags were already saved.
	 */
	public static void saveImageTagsForImagesDetails() {

		try {

			String URL_REQUEST = FULL_PATH + "get-image-tags";

			// The flags os, s3 and new_number_format go with almost every request here. Keep them
			// when adding an endpoint so replies come back in the same shape.
			final FormBody formBody = new FormBody.Builder()
					.add("access_token",MainApplication.getLoginUser().getAccess_token())
					.add("updated_tags","1")
					.add("os","android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();

			String responseString = "";
			if (httpResponse.body() != null) {
				// A response body can be read only once, so it is kept in responseString for
				// logging, error reporting and parsing.
				responseString = httpResponse.body().string();
			}
			Log.i("RequestWrapper", "response: get-image-tags " + responseString);
			// This runs before the empty check, so empty replies are also passed on for error
			// reporting.
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			// An empty body means nothing usable came back. The flag is cleared so the tag fetch
			// is seen as not done.
			if (responseString.isEmpty()) {

				ShowErrorMessageServerDown();
				SharedPreferenceConstant.setSharedPreferenceWebService("image-tags",false);

				return;
			}


            GetTagsResponse imageTagsList = MainApplication.gson.fromJson(responseString, GetTagsResponse.class);

            // If the reply parses but holds no tag list, getImageTags() returns null and size()
            // throws. The catch below then clears the flag.
            if (imageTagsList != null) {
                List<ImageTag> imageTags = imageTagsList.getImageTags();

                for (int i = 0; i < imageTags.size(); i++) {
                    // Each tag is copied into a fresh ImageTag with only its id and name before
                    // saving. Other fields from the reply are not stored.
                    ImageTag imageTag = new ImageTag();

                    imageTag.setActualImageTagId(imageTags.get(i).getActualImageTagId());
                    imageTag.setIamgeTagName(imageTags.get(i).getIamgeTagName());

                    imageTag.save();
                }
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags",true);

            }



		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
			SharedPreferenceConstant.setSharedPreferenceWebService("image-tags",false);
		}

	}

	/**
	 * Unlike the add/edit refund calls, this method does not check MainApplication.isConnected
	 * first. When offline, the failed call lands in the catch and the method returns null.
	 */
	public static AddPaymentResponse removeRefunds(int bookingId , int id) {
		String responseString = "";
		AddPaymentResponse response= null;
		try {

			String URL_REQUEST = FULL_PATH + "delete-refund";


				final FormBody formBody = new FormBody.Builder()
						.add("access_token", MainApplication.getLoginUser().getAccess_token())
						.add("os", "android")
						.add("s3", "1")
						.add("new_number_format", "1")
						.add("id", id + "")
						.add("booking_id", bookingId + "")
						.add("return_merged_visits", "1")
						.build();

				final Request request = new Request.Builder()
						.url(URL_REQUEST)
						.post(formBody)
						.build();

				// The request is logged only after execute() returns, so a call that throws is
				// never logged here.
				okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

				if (httpResponse.body() != null) {
					responseString = httpResponse.body().string();
				}
				Log.i("RequestWrapper", "response: delete-refund " + responseString);
				sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);


				if (responseString.isEmpty()) {
					ShowErrorMessageServerDown();
					return null;
				}

				response = MainApplication.gson.fromJson(responseString, AddPaymentResponse.class);

				if (response == null) {
					ShowErrorMessageServerDown();
					return null;
				}else {
					// Unauthorized replies are not turned into null. The parsed response is still
					// returned after the dialog.
					if (!response.getAuthrezed()){
						MsgWrapper.showNotAuthorizedDialog();
					}
				}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * The caller's builder supplies the refund fields, and the common fields are appended to it.
	 * Passing the same builder twice would add the common fields twice.
	 */
	public static EditPaymentResponse postEditRefund(FormBody.Builder formBody) {
		String responseString = "";
		EditPaymentResponse response = null;
		try {

			String URL_REQUEST = FULL_PATH + "add-edit-refund";
			// When offline, the method shows the offline message and returns null without building
			// the request.
			if (MainApplication.isConnected){

				final FormBody addTimeFormBody =formBody
						.add("access_token", MainApplication.getLoginUser().getAccess_token())
						.add("os", "android")
						.add("s3", "1")
						.add("new_number_format", "1")
						.add("return_merged_visits", "1")
						.build();

				final Request request = new Request.Builder()
						.url(URL_REQUEST)
						.post(addTimeFormBody)
						.build();

				okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

				if (httpResponse.body() != null) {
					responseString = httpResponse.body().string();
				}
				sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
				Log.i("RequestWrapper", "response: add-edit-refund " + responseString);

				// The reply goes through fixResponseObjects before parsing, and that result may be
				// null. That is why the check below covers null as well as empty.
				responseString = Utils.fixResponseObjects(responseString);

				if (responseString == null || responseString.isEmpty()) {
					ShowErrorMessageServerDown();
					return null;
				}

				response = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);

				if (response == null) {
					ShowErrorMessageServerDown();
					return null;
				} else {
					if (!response.getAuthrezed()){
						MsgWrapper.showNotAuthorizedDialog();
					}
				}
			}else {

				MsgWrapper.MsgInternetIsOffline();
				return null;

			}


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();

		}

		return response;
	}


	/**
	 * Posts to the same "add-edit-refund" endpoint as postEditRefund, with the same fields. The
	 * only difference is the extra log line after fixResponseObjects.
	 */
	public static EditPaymentResponse postAddEditRefund(FormBody.Builder formBody) {
		String responseString = "";
		EditPaymentResponse response = null;
		try {

			String URL_REQUEST = FULL_PATH + "add-edit-refund";
			if (MainApplication.isConnected){

				final FormBody addTimeFormBody =formBody
						.add("access_token", MainApplication.getLoginUser().getAccess_token())
						.add("os", "android")
						.add("s3", "1")
						.add("new_number_format", "1")
						.add("return_merged_visits", "1")
						.build();

				final Request request = new Request.Builder()
						.url(URL_REQUEST)
						.post(addTimeFormBody)
						.build();

				okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

				if (httpResponse.body() != null) {
					responseString = httpResponse.body().string();
				}
				sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
				Log.i("RequestWrapper", "response: add-edit-refund " + responseString);

				responseString = Utils.fixResponseObjects(responseString);
				Log.i("RequestWrapper", "responseString add-edit-refund " + responseString);

				if (responseString == null || responseString.isEmpty()) {
					ShowErrorMessageServerDown();
					return null;
				}

				response = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);

				if (response == null) {
					ShowErrorMessageServerDown();
					return null;
				} else {
					if (!response.getAuthrezed()){
						MsgWrapper.showNotAuthorizedDialog();
					}
				}
			}else {

				MsgWrapper.MsgInternetIsOffline();
				return null;

			}


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();

		}

		return response;
	}

	/**
	 * Has no empty-reply check. An empty string makes Gson return null, and that null falls into
	 * the server-down branch below.
	 */
	public static EditPaymentResponse RequestEditAccess(int bookingId) {

		String URL_REQUEST = FULL_PATH + "request-edit-access";

		String responseString = "";
		EditPaymentResponse response = null;
		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("booking_id", bookingId + "")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
			Log.i("RequestWrapper", "response: request-edit-access " + responseString);

			responseString = Utils.fixResponseObjects(responseString);
			response = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);

			if (response == null) {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Returns null at once, with no request and no message, when no user is logged in or the user
	 * has no token.
	 */
	public static ProfileResponse getProfileData() {


		if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null){

			return null;
		}

		String URL_REQUEST = FULL_PATH + "profile";
		ProfileResponse jsonresponse = null;

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			String responseString = "";
			// Network failures are swallowed here, which leaves responseString empty. Gson then
			// yields null, so the "ContractorProfile" flag is cleared and the server-down message
			// is shown, instead of the outer catch running.
			try {

				okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

				if (httpResponse.body() != null) {
					responseString = httpResponse.body().string();
				}
				sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
			} catch (Exception e) {

			}

			Log.i("RequestWrapper", "Response profile" + responseString);

			// The profile reply is parsed as it arrives. It does not go through
			// fixResponseObjects, unlike most other calls.
			jsonresponse = MainApplication.gson.fromJson(responseString, ProfileResponse.class);

			if (jsonresponse == null) {

				SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", false);
				ShowErrorMessageServerDown();

				return null;
			}else {
				if (!jsonresponse.getAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", false);
			e.printStackTrace();
		}

		return jsonresponse;

	}

	/**
	 * The delete helpers below share one pattern. They post the record id, run the reply through
	 * fixResponseObjects, and return null after showing the server-down message if nothing parses.
	 */
	public static MsgTypeResponse deleteContractorChemicals(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-chemicals";

		MsgTypeResponse jsonResponse = null;
		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
			Log.i("RequestWrapper", "Response delete-contractor-chemicals " + responseString);


			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				ShowErrorMessageServerDown();

				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	public static MsgTypeResponse deleteContractorApparatus(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-apparatus";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();

			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null ) {

				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-apparatus " + responseString);

			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				ShowErrorMessageServerDown();
				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {


			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	/**
	 * operationNo 0 sends type "add", and any other value sends type "edit" with the vehicle id.
	 * The method starts from an empty AddVehicleResponse rather than null, so it returns that
	 * empty object if the request throws before a reply is parsed.
	 */
	public static AddVehicleResponse postVehicle(ContractorVehicleResponse model , int operationNo  , JSONArray plateImageFileArr) {

		String URL_REQUEST = FULL_PATH + "add-contractor-vehicle";
		AddVehicleResponse jsonResponse = new AddVehicleResponse();

		String responseString  = "";
		try {

			final FormBody.Builder builder = new FormBody.Builder();

			// The form field "make" carries getModelYear() and "newMake" carries getMake(). The
			// server reads the fields under these names.
			builder
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("registration_number", model.getRegistrationNo())
					.add("model", model.getModle())
					.add("make", model.getModelYear() + "")
					.add("colour", model.getColor())
					.add("newMake", model.getMake() + "")
					.add("os", "android")
					.add("s3", "1")
					.add("files_path", plateImageFileArr + "");

			if (operationNo == 0) {

				builder.add("type", "add");

			} else {

				builder.add("type", "edit").add("id", model.getVehicleId() + "");
			}

			final FormBody formBody = builder
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			// This request is logged before execute(), unlike the others, so it appears in the log
			// even if the call then throws.
			Log.i("RequestWrapper","Request: "+ request + "\n " + requestBodyToString(request));

			okhttp3.Response httpResponse =MainApplication.client.newCall(request).execute();

			if (httpResponse.body() != null) {

				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper","Response add-contractor-vehicle " + responseString);

			// There is no empty or null check here. A null parse makes getAuthrezed() throw, and
			// the catch below only writes to the debug log. Nothing is reported to Crashlytics and
			// no message is shown.
			jsonResponse = MainApplication.gson.fromJson(responseString, AddVehicleResponse.class);

			if (!jsonResponse.getAuthrezed()){
				MsgWrapper.showNotAuthorizedDialog();
			}

		} catch (Exception e) {

			Log.e("Debug", "tvError: " + e.getMessage(), e);
		}

		return jsonResponse;
	}

	public static MsgTypeResponse deleteEmployee(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-employee";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-employee" + responseString);
			responseString = Utils.fixResponseObjects(responseString);
			Log.i("RequestWrapper", "response : delete-contractor-employee" + responseString);
			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);


			if (jsonResponse == null) {

				ShowErrorMessageServerDown();


				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);

			e.printStackTrace();
		}

		return jsonResponse ;
	}

	public static MsgTypeResponse deleteContractorEquipment(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-equipment";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-equipment " + responseString);

			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				ShowErrorMessageServerDown();

				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {


			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	public static MsgTypeResponse deleteSocialNetworks(int id) {

		String URL_REQUEST = FULL_PATH + "delete-social-networks";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-social-networks " + responseString);

			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				ShowErrorMessageServerDown();

				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {


			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}


	public static MsgTypeResponse deleteVehicle(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-vehicle";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-vehicle " + responseString);

			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				 ShowErrorMessageServerDown();

				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {


			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	/**
	 * Sends the new password as entered. The request line is logged without the form body.
	 */
	public static MsgProfileResponse ChangePass(String newPassword) {

		String URL_REQUEST = FULL_PATH + "change-contractor-password";
		MsgProfileResponse jsonResponse = null;
		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("new_password", newPassword)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			// The body carries the new password, so it is kept out of the log
			Log.i("RequestWrapper", "Request: "+ request);

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(withoutPassword(request)), URL_REQUEST);
			Log.i("RequestWrapper", "Response change-contractor-password " + responseString);


			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);

			if (jsonResponse == null) {


				ShowErrorMessageServerDown();


				return null ;
			} else {
				if (!jsonResponse.getAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
		}
			}

			// This point is reached only for a non-null reply, so the fixed-up text is logged a
			// second time.
			Log.i("RequestWrapper", "response :change-contractor-password " + responseString);

		}
		catch (Exception e) {
			
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	/**
	 * The reply is logged both before and after fixResponseObjects, and the second log only runs
	 * for a non-null parse.
	 */
	public static MsgTypeResponse deleteOwner(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-owner";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-owner" + responseString);
			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);


			if (jsonResponse == null) {


				ShowErrorMessageServerDown();


				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}

			Log.i("RequestWrapper", "response string: delete-contractor-owner " + responseString);


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

    public static AddApparatusResponse addContractorApparatus(String otherApparatus) {

        String responseString = "";
        String path = FULL_PATH + "add-contractor-apparatus";
        AddApparatusResponse response = null;
        try {

            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("other_apparatus", otherApparatus)
                    .add("type", "add")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Response respons = null;

            respons = MainApplication.client.newCall(request).execute();
            // The request is logged only after execute() returns, so a call that throws is never
            // logged here. Logging the body includes the access token.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (respons.body() != null)
                responseString = respons.body().string();

            // The raw body is passed on before any fix-up, so error reporting sees exactly what
            // the server sent.
            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "Response add-contractor-apparatus " + responseString);

            // The fix-up runs before gson parsing so the model classes receive the adjusted JSON.
            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, AddApparatusResponse.class);

            // A null parse result, for example from an empty body, shows the server-down message
            // and returns null; an unauthorized response is still returned after the dialog so the
            // caller can read its message.
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;

    }

    /**
     * Uses the same endpoint as addContractorApparatus; the "type" and "id" fields tell the server
     * this is an edit of an existing entry.
     */
    public static AddApparatusResponse editContractorApparatus(String otherApparatus, int id) {

        String responseString = "";
        String path = FULL_PATH + "add-contractor-apparatus";
        AddApparatusResponse response = null;
        try {

            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("other_apparatus", otherApparatus)
                    .add("type", "edit")
                    .add("id", id + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Response respons = null;

            respons = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "Response edit add-contractor-apparatus " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, AddApparatusResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;

    }

    /**
     * The form carries the chemicals text with the platform and format flags shared by the other
     * profile calls.
     */
    public static AddChemicalsResponse addContractorChemicals(String chemicals) {
        String path = FULL_PATH + "add-contractor-chemicals";
        AddChemicalsResponse response = null;
        try {
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("chemicals", chemicals)
                    .add("type", "edit")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Response respons = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "Response add-contractor-chemicals " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString add-contractor-chemicals " + responseString);
            response = MainApplication.gson.fromJson(responseString, AddChemicalsResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Same endpoint as addContractorChemicals; only the added id field differs in the form.
     */
    public static AddChemicalsResponse editContractorChemicals(String chemicals, int id) {
        String path = FULL_PATH + "add-contractor-chemicals";
        AddChemicalsResponse response = null;
        try {
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("chemicals", chemicals)
                    .add("type", "edit")
                    .add("id", id + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Response respons = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "Response add-contractor-chemicals " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString add-contractor-chemicals " + responseString);
            response = MainApplication.gson.fromJson(responseString, AddChemicalsResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Contractor - Add/Edit social networks
     *
     * @param builder contain parameters
     */
    public static AddSocialNetworksResponse addEditSocialNetworks(FormBody.Builder builder) {
        AddSocialNetworksResponse response = null;
        try {
            String path = FULL_PATH + "add-edit-social-networks";
            // The caller's builder receives the token and platform fields here, so it is consumed
            // by build() and should not be reused for another request.
            FormBody body = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, AddSocialNetworksResponse.class);
            Log.i("RequestWrapper", "response : add-edit-social-networks " + responseString);

            // Unlike the apparatus and chemicals calls, a null result here shows the server-down
            // message but no authorization check is made on a non-null response.
            if (response == null) {
                ShowErrorMessageServerDown();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Contractor - change address and contact
     */
    public static MsgProfileResponse editAddressAndContact(FormBody.Builder builder) {
        MsgProfileResponse response = null;
        try {
            String path = FULL_PATH + "change-contractor-account";
            // check_validation is sent as "1" on every call from this method, along with the
            // caller's own fields.
            FormBody body = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("check_validation", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = MainApplication.client.newCall(request).execute();

            String responseString = "";

            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "response : change-contractor-account " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * This Web Services get location from lat lng
     *
     * @param latLng contain latitude and longitude
     */
    public static CustomerCityResponse getAddressFromCoordinate(LatLng latLng) {
        String responseString = "";
        CustomerCityResponse response = null;
        try {
            String path = FULL_PATH + "get-address-from-coordinate";

            FormBody body = new FormBody.Builder()
                    .add("lat", latLng.latitude + "")
                    .add("lng", latLng.longitude + "")
                    .add("company_id", Constants.COMPANY_ID + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = null;
            respons = MainApplication.client.newCall(request).execute();
            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString : get-address-from-coordinate " + responseString);
            responseString = Utils.fixResponseObjects(responseString);

            // Only these lookup methods check for an empty body before parsing; an empty string
            // makes gson return null, which would also reach the null check below.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }

            response = MainApplication.gson.fromJson(responseString, CustomerCityResponse.class);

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

    public static CustomerStatesResponse getCountryStates(String countryCode, String accessToken) {
        String responseString = "";
        CustomerStatesResponse response = null;
        try {

            String path = FULL_PATH + "country-states";
            FormBody.Builder builder = new FormBody.Builder();
            // An empty token means an anonymous lookup: access_token and contractor_availability
            // are both left out, and only the country, company and platform fields are sent. A
            // null token throws here and is caught below, giving a null result.
            if (!accessToken.equalsIgnoreCase("")) {
                builder.add("access_token", accessToken);
                builder.add("contractor_availability", "1");
            }
            builder.add("country_code", countryCode)
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("s3", "1");
            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response respons = null;

            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString : country-states " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            response = MainApplication.gson.fromJson(responseString, CustomerStatesResponse.class);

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
     * Returns null on empty, unparsable or failed responses, after showing the server-down message
     * in the first two cases.
     */
    public static GetCountriesResponse getState(int countryId) {
        String responseString = "";
        GetCountriesResponse response = null;
        try {
            String path = FULL_PATH + "get-state";

            FormBody body = new FormBody.Builder()
                    .add("country_id", countryId + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = null;
            respons = MainApplication.client.newCall(request).execute();
            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString : get-state " + responseString);
            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }

            response = MainApplication.gson.fromJson(responseString, GetCountriesResponse.class);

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
     * A null state makes FormBody throw; that is caught below and null is returned with no message
     * shown.
     */
    public static GetCountriesResponse getCities(int countryId, String state) {
        String responseString = "";
        GetCountriesResponse response = null;
        try {
            String path = FULL_PATH + "get-cities";

            FormBody body = new FormBody.Builder()
                    .add("country_id", countryId + "")
                    .add("state", state)
                    .add("os", "android")
                    .add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = null;
            respons = MainApplication.client.newCall(request).execute();
            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString : get-cities " + responseString);
            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }

            response = MainApplication.gson.fromJson(responseString, GetCountriesResponse.class);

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
     * This web service is used to update contractor status.
     *
     * @param builder form parameters of the request
     * @return response of web services
     */
    public static MsgProfileResponse changeContractorStatus(FormBody.Builder builder) {

        // Returns null before any request when there is no logged-in user or no token, so callers
        // must treat null as "not sent" as well as "failed".
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
            return null;
        MsgProfileResponse response = null;
        String path = FULL_PATH + "change-contractor-status";
        try {
            // Repeats the user check inside the try; the access token line below still reads
            // getLoginUser() again, so the user must stay set between these calls.
            if (MainApplication.getLoginUser() == null) return response;

            FormBody body = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1").build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response respons;
            String responseString = "";
            try {
                respons = MainApplication.client.newCall(request).execute();
                if (respons.body() != null) {
                    responseString = respons.body().string();
                }

                sendWebServiceError(responseString, requestBodyToString(request), path);
            } catch (Exception ex) {
            }

            // The inner try swallows any failure of the call itself, so a network error leaves
            // responseString empty and flow continues here instead of jumping to the outer
            // handler; nothing reaches Crashlytics for that case.
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString change-contractor-status \n" + responseString);
            response = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            // The empty check runs after parsing, so for an empty body the caller gets null plus
            // the server-down message, whatever gson returned above.
            if (responseString == null || responseString.isEmpty()) {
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
     * Contractor - Delete Insurance
     *
     * @param insuranceId
     * @return response
     */
    public static MsgTypeResponse deleteInsurance(int insuranceId) {
        // The response text starts unset and gets "" when there is no body, so the fix-up and
        // parse always receive a string.
        MsgTypeResponse response = null;
        try {
            String path;
            Response respons;
            String responseString;
            path = FULL_PATH + "delete-contractor-insurance";
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", insuranceId + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();
            else
                responseString = "";
            sendWebServiceError(responseString, requestBodyToString(request), path);
            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

            // Logged only after the checks, so a null result returns before this line and is never
            // logged.
            Log.i("RequestWrapper", "response delete-contractor-insurance " + responseString);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Returns the raw, fixed-up response text rather than a parsed object, so the caller does the
     * parsing. Returns null when the call fails or there is no body.
     */
    public static String postAddEditContractorOwnerEmployee(RequestBody body) {

        String path = FULL_PATH + "add-edit-contractor-owner-employee";
        Response respons;
        String responseString = null;
        try {

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            // sendWebServiceError and the fix-up run only when a body is present; otherwise null
            // is returned unchanged.
            if (respons.body() != null) {
                responseString = respons.body().string();
                sendWebServiceError(responseString, requestBodyToString(request), path);
                responseString = Utils.fixResponseObjects(responseString);
                Log.i("RequestWrapper", "responseString: add-edit-contractor-owner-employee " + responseString);
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return responseString;
    }


    /**
     * needVisitLocation is sent as its integer text, for example 1 becomes "1".
     */
    public static AssignSubworkerResponse assignSubworker(int bookingId, JSONArray subworkerIds, JSONArray breakDownIds, int needVisitLocation) {
        String path;
        Response respons;
        String responseString = "";

        path = FULL_PATH + "contractor/assign-subworker";
        AssignSubworkerResponse response = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("booking_id", "" + bookingId);
            builder.add("need_visit_location", "" + needVisitLocation);
            // String concatenation uses JSONArray.toString, so the ids go as one JSON text field,
            // for example "[3,7]"; a null array is sent as the text "null".
            builder.add("subworker_ids", "" + subworkerIds);
            builder.add("break_down_ids", "" + breakDownIds);
            // Appending "" turns a null token into the text "null" rather than failing in
            // FormBody, so the request is still sent.
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token() + "");

            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: contractor/assign-subworker " + responseString);
            response = MainApplication.gson.fromJson(responseString, AssignSubworkerResponse.class);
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

    public static MsgTypeResponse deleteSubworker(Integer subworkerId) {
        String path;
        Response respons;
        String responseString = "";

        path = FULL_PATH + "contractor/subworker/delete";
        MsgTypeResponse response = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("subworker_id", "" + subworkerId);
            // As in assignSubworker, a null token or id is sent as the text "null" instead of
            // throwing.
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token() + "");

            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);

            Log.i("RequestWrapper", "responseString: contractor/subworker/delete " + responseString);

            // This body is parsed as received, without Utils.fixResponseObjects, unlike most
            // methods here.
            response = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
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

    public static MsgTypeResponse getSubworker() {
        String path;
        Response respons;
        String responseString = "";

        path = FULL_PATH + "contractor/subworker/list";
        MsgTypeResponse response = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            // The contractor id comes from the logged-in user, so the list always belongs to the
            // current session.
            builder.add("contractor_id", "" + MainApplication.getLoginUser().getUser_id());
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token() + "");

            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);

            Log.i("RequestWrapper", "responseString: contractor/subworker/list " + responseString);

            response = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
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
     * The caller builds the whole body, including any token, since nothing is added here.
     */
    public static AddEditEmpResponse addSubworker(RequestBody body) {

        String path = FULL_PATH + "contractor/subworker/store";
        Response respons;
        String responseString = "";
        AddEditEmpResponse response = null;
        try {
            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString: contractor/subworker/store " + responseString);


            // No null or authorization check follows: a null parse result is returned to the
            // caller without the server-down message.
            response = MainApplication.gson.fromJson(responseString, AddEditEmpResponse.class);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }


        return response;
    }

    /**
     * Posts a caller-built form to the subworker update endpoint. Returns null when the call or
     * parsing throws.
     */
    public static AddEditEmpResponse updateSubworker(RequestBody formBody)  {
        String URL = FULL_PATH + "contractor/subworker/update";
        AddEditEmpResponse result = null;
        try {
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                // OkHttp lets a response body be read only once, so the text is kept in a local
                // and reused for reporting, logging and parsing.
                responseString = response.body().string();
            }

            // Receives the raw server text before any parsing, so it also sees responses that fail
            // to parse.
            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "responseString: contractor/subworker/update "+responseString);
            // Gson returns null for an empty string, so an empty body yields a null result without
            // an exception.
            result = MainApplication.gson.fromJson(responseString, AddEditEmpResponse.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches image tags. With s3 set, the form identifies the customer by token and id. Otherwise
     * it sends only the company id. Both forms carry updated_tags=1.
     */
    public static List<ImageTag> saveImageTagsCustomer(String token, int customerId, boolean s3) {
        List<ImageTag> imgtags = null;
        try {
            String URL = FULL_PATH + "get-image-tags";
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (s3) {
                formBuilder.add("access_token", token);
                formBuilder.add("customer_id", customerId + "");
                formBuilder.add("os", "android").add("s3", "1");
                formBuilder.add("user_role", "customer");
            } else {
                formBuilder.add("company_id", Constants.COMPANY_ID);
            }
            formBuilder.add("updated_tags", "1");
            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "saveImageTagsCustomer: get-image-tags " + responseString);
            // The server-down message is shown here, but execution carries on. Gson then returns
            // null for the empty text, result.getImageTags() throws, and the catch below makes the
            // method return null.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
            }
            GetTagsResponse result = MainApplication.gson.fromJson(responseString, GetTagsResponse.class);
            imgtags = result.getImageTags();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return imgtags;
    }
    /**
     * Returns the forms for the given role. Returns null after showing the server-down message
     * when the body is empty or parses to nothing, and null when any step throws.
     */
    public static CustomerRatingResponse getCustomerForms(int customerId, String token, String role)  {
        String responseString = "";
        CustomerRatingResponse result = null;
        try {
            String URL = FULL_PATH + "get-customer-forms";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", token)
                    .add("customer_id", customerId + "")
                    .add("os", "android").add("s3", "1")
                    .add("user_role", role)
                    .add("company_id", Constants.COMPANY_ID)
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            // Runs after sendWebServiceError, so error reporting sees the unaltered server text.
            // The null check below guards whatever this returns.
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "response: get-customer-forms "+responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            result = MainApplication.gson.fromJson(responseString, CustomerRatingResponse.class);
            if(result == null){
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Same flow as getCustomerForms, but for one item's rating. It always posts as the customer
     * role and asks for the new number format.
     */
    public static CustomerRatingResponse getCustomerRate(int itemId, int customerId, String token)  {
        String responseString = "";
        CustomerRatingResponse result = null;
        try {
            String URL = FULL_PATH + "get-customer-rate";
            FormBody formBody = new FormBody.Builder()
                    .add("item_id", itemId + "")
                    .add("access_token", token)
                    .add("customer_id", customerId + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "response: get-customer-rate "+responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            result = MainApplication.gson.fromJson(responseString, CustomerRatingResponse.class);
            if(result == null){
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Rates are serialised in list order as {"tag_id","rate"} objects inside one JSON array
     * string. An empty list sends "[]".
     */
    public static MsgTypeResponse saveCustomerRate(List<RatingObject> rates, int itemId, int workerId, int customerId, String comments, String token, JSONArray answers)  {
        MsgTypeResponse obj = null;
        String responseString = "";
        try {
            String URL = FULL_PATH + "save-customer-rate";

            JSONArray ratings_json = new JSONArray();
            // A null rates list throws here and the method returns null without any request being
            // sent.
            for (RatingObject ratingObject : rates) {

                JSONObject rate_json = new JSONObject();
                rate_json.put("tag_id", ratingObject.getTag_id());
                rate_json.put("rate", ratingObject.getRate());
                ratings_json.put(rate_json);
            }
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", token)
                    .add("user_role", "customer")
                    .add("os", "android").add("s3", "1")
                    .add("new_number_format", "1")
                    .add("item_id", itemId + "")
                    .add("contractor_id", workerId + "")
                    .add("customer_id", customerId + "")
                    .add("comment", comments)
                    .add("rating_tags", ratings_json.toString())
                    .add("answers", answers + "")
                    .add("return_merged_visits", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            // Unlike the getters, this has no empty or null check and shows no server-down
            // message. Callers must handle a null return themselves.
            obj = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            Log.i("RequestWrapper", "response : save-customer-rate " + responseString);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return  obj;
    }
    /**
     * itemId is passed through as text unchanged, unlike the int ids elsewhere. Handles null
     * answers the same way as saveCustomerRate.
     */
    public static MsgTypeResponse saveCustomerForms(String itemId, int customerId, String token, JSONArray answers)  {
        MsgTypeResponse obj = null;
        String responseString = "";
        try {
            String URL = FULL_PATH + "save-customer-forms";
              FormBody formBody = new FormBody.Builder()
                    .add("access_token", token)
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("item_id", itemId)
                    .add("customer_id", customerId + "")
                    .add("answers", answers + "")
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "request: " + request + "\n " + requestBodyToString(request));
              Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            obj = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            Log.i("RequestWrapper", "response : save-customer-forms " + responseString);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return  obj;
    }
    /**
     * The form is built by the caller. Only a null parse triggers the server-down message, so an
     * empty body reaches Gson, which returns null, and ends up on the same path.
     */
    public static ConfirmCustomerBookingResponse getCancelBookingByCustomer(RequestBody formBody)  {
        ConfirmCustomerBookingResponse result = null;
        String responseString = "";
        try {
            String URL = FULL_PATH + "cancel-booking-by-customer";
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: getCancelBookingByCustomer: cancel-booking-by-customer " + responseString);
            result = MainApplication.gson.fromJson(responseString, ConfirmCustomerBookingResponse.class);
            if(result == null){
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * The caller's builder gets the token and flags appended. The builder is consumed here, so
     * reusing it would repeat these fields.
     */
    public static void sendContractorLocation(FormBody.Builder formBuilder)  {

        String URL = FULL_PATH + "save-contractor-location";
        try {
            // Throws when no user is logged in. The outer catch records that case.
            RequestBody formBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();


            String responseString = "";

            // Network and read failures are swallowed here without a Crashlytics report. The
            // method then logs an empty response and returns normally.
            try {
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                Response response =  MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseString = response.body().string();
                }

                sendWebServiceError(responseString, requestBodyToString(request), URL);
            } catch (Exception e) {
            }

            Log.i("RequestWrapper", "responseString: sendContractorLocation save-contractor-location " + responseString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Posts a caller-built complaint form. Returns null after the server-down message when parsing
     * yields nothing.
     */
    public static MsgProfileResponse addComplaintByCustomer(RequestBody formBody) {
        String URL = FULL_PATH + "add-complaint-by-customer";
        MsgProfileResponse result = null;
        try {
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: add-complaint-by-customer "+responseString);
            result = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if(result == null){
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Payment check for the logged-in user's token. A missing login user throws and is recorded,
     * and the method returns null.
     */
    public static MsgProfileResponse getCheckPayment(int bookingId)  {
        MsgProfileResponse result = null;
        String responseString = "";
        try {
            String URL = FULL_PATH + "check-payment";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            formBuilder.add("booking_id", bookingId + "");
            formBuilder.add("os", "android").add("s3", "1").add("new_number_format","1");
            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-payment "+responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            result = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (result == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Customer-side variant: the token and customer id are supplied explicitly and the role is
     * fixed to customer.
     */
    public static MsgProfileResponse getCheckPayment(int bookingId,int customerId,String token)  {
        String responseString = "";
        MsgProfileResponse result = null;
        try {
            String URL = FULL_PATH + "check-payment";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token",token);
            formBuilder.add("customer_id", customerId + "");
            formBuilder.add("user_role","customer");
            formBuilder.add("booking_id", bookingId + "");
            formBuilder.add("os", "android").add("s3", "1").add("new_number_format","1");
            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-payment "+responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            result = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (result == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Same form as the customer getCheckPayment, posted to check-status-to-payment instead.
     */
    public static MsgProfileResponse getCheckStatusToPayment(int bookingId,int customerId,String token)  {
        String responseString = "";
        MsgProfileResponse result = null;
        try {
            String URL = FULL_PATH + "check-status-to-payment";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token",token);
            formBuilder.add("customer_id", customerId + "");
            formBuilder.add("user_role","customer");
            formBuilder.add("booking_id", bookingId + "");
            formBuilder.add("os", "android").add("s3", "1").add("new_number_format","1");
            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-payment "+responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            result = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (result == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fire-and-forget: the response is only logged and never parsed, and no error report is sent.
     */
    public static void markAllContractorCommentsAsSeen(){
        try {
            String URL = FULL_PATH + "mark-all-contractor-comments-as-seen";
            FormBody.Builder formBuilder2 = new FormBody.Builder();
            formBuilder2.add("access_token", MainApplication.getLoginUser().getAccess_token());
            formBuilder2.add("os", "android").add("s3", "1");
            RequestBody formBody = formBuilder2.build();

            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "responseString:  mark-all-contractor-comments-as-seen " + responseString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }
    /**
     * Sends both customer identity and company id. Returns null on an empty or unparsable body
     * after the server-down message.
     */
    public static CustomerComplaintTypeResponse getCustomerComplaintType(String token ,int customerId)  {
        CustomerComplaintTypeResponse result = null;
        try {
            String URL = FULL_PATH + "get-complaint-types";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", token);
            formBuilder.add("customer_id", customerId+"");
            formBuilder.add("user_role", "customer");
            formBuilder.add("os", "android").add("s3", "1").add("new_number_format","1");
            formBuilder.add("company_id", Constants.COMPANY_ID);
            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString get-complaint-types "+responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            result = MainApplication.gson.fromJson(responseString, CustomerComplaintTypeResponse.class);
            if(result == null){
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }

    public static WorkingHoursResponse getWorkingHours() {

        // The early return below avoids sending a request without a token. A null result here does
        // not show the server-down message.
        User loginUser = MainApplication.getLoginUser();
        WorkingHoursResponse result = null;
        if(loginUser == null || MainApplication.getLoginUser().getAccess_token() == null){
            return result;
        }
        try {
            String URL = FULL_PATH + "get-working-hours";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("is_multi", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            // As in sendContractorLocation, network failures are swallowed here. Unlike there, the
            // empty text then leads to the server-down message and a null return.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseString = response.body().string();
                }

                sendWebServiceError(responseString, requestBodyToString(request), URL);
            } catch (Exception e) {
            }
            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString: get-working-hours "+responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            result = MainApplication.gson.fromJson(responseString, WorkingHoursResponse.class);
            if (result == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // A parsed response can still be unauthorised. The dialog is shown, but the result is
            // still returned, so callers get the response either way.
            if(!result.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Posts a caller-built form. Empty and null responses show the server-down message, and an
     * unauthorised flag shows the dialog while still returning the result.
     */
    public static AddWorkingHourResponse addWorkingHours(RequestBody formBody)  {
        AddWorkingHourResponse result = null;
        try {
            String URL = FULL_PATH + "add-working-hours";
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString add-working-hours "+responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            result = MainApplication.gson.fromJson(responseString, AddWorkingHourResponse.class);
            if(result == null){
                ShowErrorMessageServerDown();
                return null;
            }
            if(!result.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Posts a caller-built booking time change. An empty body parses to null and takes the same
     * server-down path as invalid JSON.
     */
    public static MsgProfileResponse getChangeBookingTime(RequestBody formBody)  {
        MsgProfileResponse result = null;
        try {
            String URL = FULL_PATH + "change-booking-time";
                    Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString change-booking-time "+responseString);
            result = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if(result == null){
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }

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

	public static MsgTypeResponse imageUploadQuestionsCustomer(String bookingId, String questionId, List<String> files_path , String access_token,int customer_id) {
		String responseString = "";
		String url = FULL_PATH + "base/upload-image";
		MsgTypeResponse responseObj = null;
		try {
			Log.i("MyAmplifyApp", "" +  files_path.size());

			JSONArray	companyPaths = new JSONArray();
			for (int i = 0; i < files_path.size(); i++) {
				companyPaths.put(files_path.get(i));
			}

			FormBody.Builder  body = new FormBody.Builder()
					.add("access_token", access_token)
					.add("customer_id", "" + customer_id )
					.add( "user_role", "customer")
					.add("os", "android")
					.add( "s3", "1")
					.add( "new_number_format", "1")
					.add( "question_id",""+questionId)
					.add("booking_id",""+bookingId)
					.add("files_path",  ""+companyPaths);
			FormBody form =  body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(form)
					.build();
			String	requestString = request + "\n " + requestBodyToString(request);
			Log.i("RequestWrapper", "Request: " + requestString);

			// Unlike imageUploadQuestions, a network failure here is not swallowed locally; it
			// falls to the outer catch, is recorded in Crashlytics and the method returns null
			// without the server-down message.
			Response response = MainApplication.client.newCall(request).execute();
			if (response.body() != null)
				responseString = response.body().string();
			sendWebServiceError(responseString, requestBodyToString(request), url);
			Log.i("RequestWrapper", "Response: " + "base/upload-image" + responseString);
			responseObj = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}


	public static MsgTypeResponse imageUploadQuestions(String bookingId, String questionId, ArrayList<String> files_path) {

		String responseString = "";
		String url = FULL_PATH + "base/upload-image";
		MsgTypeResponse responseObj = null;
		try {
			Log.i("MyAmplifyApp", "" +  files_path.size());

			JSONArray	companyPaths = new JSONArray();
			for (int i = 0; i < files_path.size(); i++) {
				companyPaths.put(files_path.get(i));
			}


			FormBody.Builder  body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add( "s3", "1")
					.add( "new_number_format", "1")
					.add( "question_id",""+questionId)
					.add("booking_id",""+bookingId)
					.add("contractor_id",""+ MainApplication.getLoginUser().getUser_id())
					.add("files_path",  ""+companyPaths);
			FormBody form =  body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(form)
					.build();
			String	requestString = request + "\n " + requestBodyToString(request);
			Log.i("RequestWrapper", "Request: " + requestString);
			// Network and read failures are ignored here so responseString stays "" and parsing
			// continues. Gson returns null for an empty string, which then shows the server-down
			// message and returns null.
			try{
				Response response = MainApplication.client.newCall(request).execute();
				if (response.body() != null)
					responseString = response.body().string();
				sendWebServiceError(responseString, requestBodyToString(request), url);
			}catch(Exception e){

			}

			Log.i("RequestWrapper", "Response: " + "base/upload-image" + responseString);
			responseObj = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}


	public static boolean contractorUploadPhotoNew(String extraMsg,String title, String type, String pain_description, List<String> att_paths, int notification_id) {
		try {
			if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
				return false;
			String url = FULL_PATH + "image-upload";
			Log.i("MyAmplifyApp", "" +  att_paths.size());

			JSONArray	companyPaths = new JSONArray();
			for (int i = 0; i < att_paths.size(); i++) {
				companyPaths.put(att_paths.get(i));
			}


			FormBody.Builder  body = new FormBody.Builder()
					.add("os", "android")
					.add( "s3", "1")
					.add("service", title)
					.add("imageType", type)
					.add("created", ""+Utils.sdfDateCalenderFormat.format(Calendar.getInstance().getTime()))
					.add("comment", Utils.fixRequestObjects("" + pain_description))
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("send_notification", notification_id + "")
					.add("bookingId",extraMsg);
			body.add("files_path",  ""+companyPaths);
			FormBody form =  body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(form)
					.build();
			Log.i("RequestWrapper", "contractorUploadPhotoNew: "+notification_id);
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			try {
				Response response = MainApplication.client.newCall(request).execute();
				if (response.body() != null)
					Log.i("RequestWrapper", "Response: " + "image-upload " + response.body().string());
				// Success is judged only by the HTTP status. The body is read just for logging and
				// is never parsed, so a 2xx reply carrying an error payload still counts as
				// success.
				return response.isSuccessful();
			} catch (Exception e) {
				// Any network or read failure is reported to the caller as false, with no
				// Crashlytics record and no message shown.
				return false;
			}
		} catch (Exception e) {
			com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return false;
	}


	public static AddEquipmentResponse addEquipmentResponse(String equipment,int id, JSONArray companyPaths) {
		String responseString = "";
		String url = FULL_PATH + "add-contractor-equipment";
		AddEquipmentResponse responseObj = null;
		try {
			FormBody.Builder bodyBuilder = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add( "s3", "1")
					.add("equipment", equipment)
					.add("files_path", ""+companyPaths);

			// An id of 0 means a new item: the request is sent with type "add" and no id. Any
			// other value edits that id.
			if(id!=0) {
				bodyBuilder.add("id", "" + id);
				bodyBuilder.add("type", "edit");
			}else{
				bodyBuilder.add("type", "add");
			}


			FormBody body = bodyBuilder.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			Response response = MainApplication.client.newCall(request).execute();
			if (response.body() != null)
				responseString = response.body().string();
			sendWebServiceError(responseString, requestBodyToString(request), url);
			Log.i("RequestWrapper", " responseString add-contractor-equipment " + responseString);
			responseObj = MainApplication.gson.fromJson(responseString, AddEquipmentResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			} else if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}



	public static MsgProfileResponse uploadCustomerSignatureImage(int bookingId,int customerId, int customerContactId,JSONArray companyPaths) {
		String responseString = "";
		MsgProfileResponse responseObj = null;
		try {
			String url = FULL_PATH + "upload-customer-signature-image";
			if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
				return null;
			FormBody.Builder builder = new FormBody.Builder()
					.add("booking_id",""+bookingId)
					.add("customer_id",""+customerId)
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("files_path", ""+companyPaths)
					.add("os","android")
					.add("s3","1");
			// -1 is the sentinel for "no contact"; in that case the customer_contact_id field is
			// left out of the form entirely.
			if(customerContactId!=-1)
				builder.add("customer_contact_id",""+customerContactId);

			FormBody body =builder.build() ;
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			// Here the request is executed before it is logged, so a failed call never writes the
			// request to the log.
			Response response = MainApplication.client.newCall(request).execute();
			if (response.body() != null)
				responseString = response.body().string();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			sendWebServiceError(responseString, requestBodyToString(request), url);
			Log.i("RequestWrapper", "responseString upload-customer-signature-image " + responseString);
			responseObj = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			} else if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}

	public static GetBookingRateResponse getRatingDetailsForBooking(int bookingID) {
		try {
			String url = FULL_PATH + "get-rating-details-for-booking";
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("booking_id", "" + bookingID)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Response response = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			String responseBody = response.body() != null ? response.body().string() : "";
			Log.i("RequestWrapper", "Response: " + "get-rating-details-for-booking " + responseBody);
			sendWebServiceError(responseBody, requestBodyToString(request), url);
			// The body is passed through Utils.fixResponseObjects before parsing; the raw, unfixed
			// body is what goes to sendWebServiceError.
			responseBody = Utils.fixResponseObjects(responseBody);

			GetBookingRateResponse responseObj = null;
			// An empty or null body skips parsing and leaves responseObj null, which takes the
			// server-down path below.
			if (responseBody != null && !responseBody.isEmpty())
				responseObj = MainApplication.gson.fromJson(responseBody, GetBookingRateResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
			return responseObj;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Unlike the other calls, this one has no catch: network, IO and JSON errors propagate to the
	 * caller. It sends no access_token and does not check for a null parse result.
	 */
	public static GetUploadedImageResponse newBookingUploadPhoto(int service_id,List<String> files_path,String image_label,String comments) throws Exception {

			String url = FULL_PATH + "upload-image-new-booking";
			FormBody.Builder body = new FormBody.Builder();

		Log.i("MyAmplifyApp", "" +  files_path.size());

		// Paths go out as one JSON array string, for example ["a.jpg","b.jpg"], in the single
		// files_path field, not as repeated form fields.
		JSONArray	companyPaths = new JSONArray();
		for (int i = 0; i < files_path.size(); i++) {
			companyPaths.put(files_path.get(i));
		}

		body.add("service_id", "" + service_id)
					.add("image_label", image_label)
					.add("files_path",  ""+companyPaths)
					.add("comment", CustomerUtils.fixRequestObjects(comments))
					.add("os", "android")
					.add("s3", "1");
			FormBody form =  body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(form)
					.build();

			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

			Response response = MainApplication.client.newCall(request).execute();
			String responseBody = response.body() != null ? response.body().string() : "";
			sendWebServiceError(responseBody, requestBodyToString(request), url);
			Log.i("RequestWrapper", "Response: " + "upload-image-new-booking " + responseBody);
			responseBody = Utils.fixResponseObjects(responseBody);
			return MainApplication.gson.fromJson(responseBody, GetUploadedImageResponse.class);

	}



	/**
	 * The first pair (lat, longt) is the origin and the old pair is the destination. The request
	 * is POSTed with an empty form; all parameters travel in the query string.
	 */
	public static LocationResponse getDistanceAndDurationFromGoogle(
			double lat,double longt, double old_lat, double old_longt, String travel_mode
	) {
		LocationResponse responseObj = null;
		try {
			// The doubles are concatenated with Java's default formatting, so a value such as
			// 1.0E-5 would appear in that form in the URL.
			String url = "https://maps.googleapis.com/maps/api/directions/json?origin="+lat+","+longt + "&destination=" + old_lat + "," + old_longt + "&mode=" + travel_mode
					+ "&units=metric&key=" + MainApplication.getGoogleMapsAPIKey();
			FormBody body = new FormBody.Builder()
					.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			String responseBody = "";
			Log.i("RequestWrapper", request + "\n " + requestBodyToString(request));
			try {
				Response response = MainApplication.client.newCall(request).execute();
				responseBody = response.body() != null ? response.body().string() : "";
			} catch (Exception e) {
				// Network failure leaves the body empty, and the empty check below returns null
				// silently, without the server-down message.
				responseBody = "";
			}

			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("RequestWrapper", "" + responseBody);
			System.out.println("RequestWrapper" + responseBody);
			// An empty body returns null without the server-down message, unlike the other calls
			// in this class.
			if (responseBody == null || responseBody.isEmpty()) {
				return null;
			}
			responseObj = MainApplication.gson.fromJson(responseBody, LocationResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();

		}
		return responseObj;
	}


	public static GetAllBookingResponse getDataByType(String type, int month_count) {

		GetAllBookingResponse responseObj = null;
		try {
			String url = FULL_PATH + "get-all-bookings";
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("month_count", "" + month_count)
					.add("new_version_linking_services_visit", "1")
					.add("return_merged_visits", "1")
					.add("type", type)
					.add("fix_performance", "1")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();


			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			Response response = MainApplication.client.newCall(request).execute();
			String responseBody = response.body() != null ? response.body().string() : "";
			sendWebServiceError(responseBody, requestBodyToString(request), url);
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("bookings", "Response: " + "get-all-bookings " + responseBody);

			// An empty body shows the server-down message. A non-empty body that Gson turns into
			// null makes getAuthrezed() throw; the outer catch records it and null is returned.
			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
				return null;
			}
			responseObj = MainApplication.gson.fromJson(responseBody, GetAllBookingResponse.class);
			if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return responseObj;
	}


	public static GetAllBookingResponse getDataByIDJobRequestNotification(Utils.DiscussionType type, int id) {
		GetAllBookingResponse responseObj = null;
		try {
			String url = FULL_PATH + "get-all-bookings";

			FormBody.Builder body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("new_version_linking_services_visit", "1")
					.add("return_merged_visits", "1")
					.add("job_request_notification", "1")
					.add("fix_performance", "1")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1");
			// Only booking and complaint add an id filter. For any other type the request carries
			// no id, so the server receives it unfiltered.
			if (type == Utils.DiscussionType.booking) {
				body.add("booking_id", "" + id);
			} else if (type == Utils.DiscussionType.complaint) {
				body.add("complaint_id", "" + id);
			}
			FormBody formbody =body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(formbody)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			String responseBody = "";
			try {
				Response response = MainApplication.client.newCall(request).execute();
				if (response.body() != null)
					responseBody = response.body().string();
				sendWebServiceError(responseBody, requestBodyToString(request), url);
			}catch (Exception e){

			}
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("bookings", "Response: " + "get-all-bookings " + responseBody);
			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
				return null;
			}
			responseObj = MainApplication.gson.fromJson(responseBody, GetAllBookingResponse.class);
			if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return responseObj;
	}



	public static GetAllBookingResponse getDataByID(Utils.DiscussionType type, int id) {
		GetAllBookingResponse responseObj = null;
		try {
			String url = FULL_PATH + "get-all-bookings";

			FormBody.Builder body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("new_version_linking_services_visit", "1")
					.add("return_merged_visits", "1")
					.add("fix_performance", "1")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1");
			if (type == Utils.DiscussionType.booking) {
				body.add("booking_id", "" + id);
			} else if (type == Utils.DiscussionType.complaint) {
				body.add("complaint_id", "" + id);
			}
			FormBody formbody =body.build();
			Request request = new Request.Builder()
					.url(url)
					.post(formbody)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			String responseBody = "";
			try {
				Response response = MainApplication.client.newCall(request).execute();
				if (response.body() != null)
					responseBody = response.body().string();
				sendWebServiceError(responseBody, requestBodyToString(request), url);

				// Here the fix-up and logging happen inside the inner try, so an exception in
				// fixResponseObjects is swallowed just like a network error.
				responseBody = Utils.fixResponseObjects(responseBody);
				Log.i("bookings", "Response: " + "get-all-bookings " + responseBody);

			}catch (Exception e){

			}

			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
				return null;
			}
			responseObj = MainApplication.gson.fromJson(responseBody, GetAllBookingResponse.class);
			if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return responseObj;
	}


	public static RepeatBookingResponse getRepeatedBookingsByParentID(int parent_id, String user_role,String token,String month_count
	,String BRAND) {
		RepeatBookingResponse responseObj = null;
		try {
			String url = FULL_PATH + "get-all-bookings";
			FormBody.Builder formBuilder = new FormBody.Builder()
					.add("parent_id", "" + parent_id)
					.add("new_version_linking_services_visit", "1")
					.add("return_merged_visits", "1")
					.add("month_count", month_count)
					.add("fix_performance", "1")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1");
			// Role matching ignores case. For a role that is neither contractor nor customer, no
			// access_token is sent.
			if (user_role.equalsIgnoreCase("contractor")) {
				formBuilder.add("access_token",token);
			}
			else if (user_role.equalsIgnoreCase("customer")) {
				formBuilder.add("access_token", token);
				formBuilder.add("with_parent_id", "1");
				formBuilder.add("user_role", "customer");
				// Only the multi-company brand adds the parent company filter. BRAND must be
				// non-null here or equalsIgnoreCase throws, and that is caught below.
				if(BRAND.equalsIgnoreCase(Constants.BRAND_APP_MULTI_COMPANY)){
					formBuilder.add("parent_company_id",Constants.FINAL_TOUCH_COMPANY_ID);
				}

			}
			FormBody body =formBuilder.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			Response response = MainApplication.client.newCall(request).execute();
			String responseBody = response.body() != null ? response.body().string() : "";
			sendWebServiceError(responseBody, requestBodyToString(request), url);
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("bookings", "Response: " + "getRepeatedBookingsByParentID " + "get-all-bookings " + responseBody);
			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
				return null;
			}
			// Authorization is not checked on this response, unlike the other get-all-bookings
			// calls.
			responseObj = MainApplication.gson.fromJson(responseBody, RepeatBookingResponse.class);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * The call is fire-and-forget. It returns quietly when there is no logged-in user, and only an
	 * empty reply is shown to the user as server-down.
	 */
	public static void changeCommentSeenFlag(String type, String discussionId) {
		try {
			if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
				return;
			String url = FULL_PATH + "change-comment-seen-flag";
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add("s3", "1")
					.add("discussion_id", discussionId)
					.add("type", type)
					.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Response response = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			String responseBody = response.body() != null ? response.body().string() : "";
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("RequestWrapper", "Response: " + "change-comment-seen-flag " + responseBody);

			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}


	public static DateSettingResponse getDateTimeSettings() {
		// This check sits outside the try, so getLoginUser is relied on not to throw here. A
		// missing session returns null without any message.
		if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
			return null;
		String url = FULL_PATH + "get-settings-date-time-format";
		try {
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.add("company_id", Constants.COMPANY_ID)
					.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			String responseBody = "";

			// Failures are swallowed so that an unreachable server falls through to the empty-body
			// check, shows the server-down message and returns null.
			try {
				Response response = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
				if (response.body() != null)
					responseBody = response.body().string();
				sendWebServiceError(responseBody, requestBodyToString(request), url);
			} catch (Exception e) {

			}
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("RequestWrapper", "Response: " + "get-settings-date-time-format " + responseBody);

			DateSettingResponse responseObj = null;
			if (responseBody != null && !responseBody.isEmpty())
				responseObj = MainApplication.gson.fromJson(responseBody, DateSettingResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
			return responseObj;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Fetches one page of discussion entries for the record given by id and type, as the logged-in
     * user. Returns null when the reply cannot be parsed into an object, and also when an
     * exception escapes the outer block.
     */
    public static BookingDiscussionResponse getDiscussionBookingByPageNumber(int id, String type, int pageNumber) {
        String path = "get-all-discussion";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        BookingDiscussionResponse discussionResult = null;
        try {
            // getLoginUser() is dereferenced here, so without a logged-in user this throws, and
            // the outer catch turns that into a null return.
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("type", type)
                    .add("os", "android")
                    .add("s3", 1 + "")
                    .add("new_number_format", "1")
                    .add("page_number", "" + pageNumber)
                    .build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            // This inner try silently swallows network and I/O failures. responseString then stays
            // "", and the parse below gives null, which leads to the server-down message rather
            // than a Crashlytics report.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                if (response.body() != null) {
                    // An OkHttp body can be consumed only once, so the text is read a single time
                    // and reused for the error report, the log and the parse.
                    responseString = response.body().string();
                }
                sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            } catch (Exception e) {
            }

            Log.i("RequestWrapper", "response: " + path + " " + responseString);
            // Gson returns null for an empty input, which is why the null check below also covers
            // the "no response" case.
            discussionResult = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);


            if (discussionResult == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // An unauthorised reply still returns the parsed object after the dialog is shown, so
            // callers receive a non-null result and must check it themselves.
            if (!discussionResult.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return discussionResult;
    }

    /**
     * Posts a text discussion entry, optionally tied to an image through imageId, for the record
     * given by id and type. Unlike the paged fetch, a network failure here is not caught locally;
     * it reaches the outer catch, is reported to Crashlytics, and the method returns null.
     */
    public static AddDiscussionResponse postDiscussionBooking(int id, String discussion, String type, int imageId) {
        String path = "add-discussion";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        AddDiscussionResponse addDiscussionResponse = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("image_id", imageId + "")
                    .add("type", type)
                    .add("discussion", Utils.fixRequestObjects(discussion + ""))
                    .add("os", "android")
                    .add("s3", 1 + "")
                    .add("new_number_format", "1");
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            Log.i("RequestWrapper", "response:  " + path + " " + responseString);
            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);

            if (addDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addDiscussionResponse;
    }

    /**
     * Adds a top-level contractor discussion message. When audioFilePaths is non-null the post is
     * sent as audio: is_audio is set, the audio paths replace the image paths, and no user_message
     * field is sent.
     */
    public static AddContractorDiscussion addContractorDiscussion(ContractorDiscussion discussionObj, JSONArray imagesPaths, JSONArray audioFilePaths) {
        String path = "add-contractor-discussion";
        String fullPath = FULL_PATH + path;
        String responseStr = "";
        AddContractorDiscussion addContractorDiscussion = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.add("os", "android")
                    .add("s3", 1 + "")
                    .add("new_number_format", "1");
            if (audioFilePaths == null) {
                builder.add("user_message", Utils.fixRequestObjects(discussionObj.getUser_message()) + "")
                        .add("files_path", imagesPaths + "");
            } else {
                builder.add("is_audio", 1 + "");
                builder.add("files_path", audioFilePaths + "");
            }
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseStr = response.body().string();
            }

            sendWebServiceError(responseStr, requestBodyToString(request), fullPath);

            // The response is passed through fixResponseObjects before parsing.
            // sendWebServiceError, called just above, therefore sees the raw, unaltered text.
            responseStr = Utils.fixResponseObjects(responseStr);
            Log.i("RequestWrapper", " responseString add-contractor-discussion " + responseStr);
            // The parse runs before the emptiness check. If the text is empty, Gson yields null
            // and the check returns null before it is dereferenced. A non-empty body that parses
            // to JSON null would make the getAuthrezed() call throw, which the outer catch turns
            // into a null return.
            addContractorDiscussion = MainApplication.gson.fromJson(responseStr, AddContractorDiscussion.class);
            if (responseStr == null || responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addContractorDiscussion.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }

        return addContractorDiscussion;
    }

    /**
     * Posts a reply under the contractor discussion given by parent_id. It uses the same endpoint
     * as addContractorDiscussion, and the presence of parent_id is what marks the request as a
     * reply. The listPath argument is never sent.
     */
    public static AddContractorDiscussion addReplayContractorDiscussion(String discussion, ArrayList<String> listPath, String parent_id) {
        String path = "add-contractor-discussion";
        String fullPath = FULL_PATH + path;
        String responseStr = "";
        AddContractorDiscussion addContractorDiscussion = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("parent_id", parent_id)
                    .add("user_message", Utils.fixRequestObjects(discussion) + "")
                    .add("os", "android")
                    .add("s3", 1 + "")
                    .add("new_number_format", "1");
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseStr = response.body().string();
            }
            sendWebServiceError(responseStr, requestBodyToString(request), fullPath);

            responseStr = Utils.fixResponseObjects(responseStr);
            Log.i("RequestWrapper", " responseString add-contractor-discussion reply" + responseStr);

            addContractorDiscussion = MainApplication.gson.fromJson(responseStr, AddContractorDiscussion.class);
            if (responseStr == null || responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addContractorDiscussion.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }

        return addContractorDiscussion;
    }

    /**
     * Fetches the image discussions for the record given by id and type, as the logged-in user.
     * This request carries no paging or number-format fields.
     */
    public static BookingDiscussionResponse getAllImageDiscussion(int id, String type) {
        String path = "get-all-image-discussion";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        BookingDiscussionResponse discussionResult = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("type", type)
                    .add("os", "android")
                    .add("s3", 1 + "")
                    .build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            Log.i("RequestWrapper", "response: " + path + " " + responseString);
            discussionResult = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);


            if (discussionResult == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!discussionResult.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return discussionResult;
    }

    /**
     * Customer variant of getAllImageDiscussion. The caller supplies the token and customer id
     * instead of using the logged-in user. No authorisation check or dialog follows the parse.
     */
    public static BookingDiscussionResponse getAllImageDiscussionCustomer(int id, String type, int customerID, String accessToken) {
        String path = "get-all-image-discussion";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        BookingDiscussionResponse discussionResult = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("customer_id", customerID + "")
                    .add("user_role", "customer")
                    .add("id", id + "")
                    .add("type", type)
                    .build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            Log.i("RequestWrapper", "response: " + path + " " + responseString);
            discussionResult = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);


            if (discussionResult == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return discussionResult;
    }

    /**
     * Customer fetch of one page of discussion entries. The request is built outside the try, so a
     * null type or token throws straight to the caller instead of returning null.
     */
    public static BookingDiscussionResponse getDiscussionBookingCustomer(int id, int customerID, String accessToken, String type, int pageNumber) {
        String path = "get-all-discussion";
        String fullPath = FULL_PATH + path;
        FormBody formBody = new FormBody.Builder()
                .add("access_token", accessToken)
                .add("customer_id", customerID + "")
                .add("user_role", "customer")
                .add("os", "android")
                .add("s3", "1")
                .add("new_number_format", "1")
                .add("id", id + "")
                .add("type", type)
                .add("page_number", "" + pageNumber)
                .build();
        Request request = new Request.Builder()
                .url(fullPath)
                .post(formBody)
                .build();
        Log.i("RequestWrapper", "Request: " + request);
        BookingDiscussionResponse result = null;
        try {
            Response response = MainApplication.client.newCall(request).execute();
            // When the body is null, the method returns null without showing the server-down
            // message and without reporting an error.
            if (response.body() != null) {
                String responseString = response.body().string();
                sendWebServiceError(responseString, requestBodyToString(request), fullPath);

                Log.i("RequestWrapper", "response " + path + " " + responseString);
                result = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);
                if (result == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            return null;
        }
        return result;
    }

    /**
     * Customer post of a discussion entry tied to an image. discussion is passed to
     * fixRequestObjects as is, without first being converted to a string, unlike
     * postDiscussionBooking.
     */
    public static AddDiscussionResponse postImageDiscussionBookingCustomer(int id, String discussion, String type, int imageId, int customerID, String accessToken) {
        String path = "add-discussion";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        AddDiscussionResponse addDiscussionResponse = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", accessToken)
                    .add("customer_id", customerID + "")
                    .add("user_role", "customer")
                    .add("id", id + "")
                    .add("image_id", imageId + "")
                    .add("discussion", Utils.fixRequestObjects(discussion))
                    .add("type", type)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            Log.i("RequestWrapper", "response: customer add-discussion " + responseString);
            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);

            if (addDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addDiscussionResponse;
    }


    /**
     * Fetches one page of the contractor discussion list. Each failure path records false under
     * "ContractorDiscussion" in the web-service preferences, which other code can read to tell
     * that this fetch did not succeed.
     */
    public static ContractorDiscussionResponse getAllContractorDiscussionsByPageNumber(int pageNumber) {
        String path = "contractor-discussion-for-mobile";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        ContractorDiscussionResponse discussionsObj = null;
        try {

            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", 1 + "")
                    .add("new_number_format", "1")
                    .add("page_number", "" + pageNumber)
                    .build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            // Network failures are swallowed here and leave responseString empty, which the check
            // below then turns into the false flag and the server-down message.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseString = response.body().string();
                }

                sendWebServiceError(responseString, requestBodyToString(request), fullPath);
            } catch (Exception e) {
            }
            Log.i("RequestWrapper", "\n responseString: " + path + " " + responseString);

            // The emptiness check runs before parsing, so an empty reply never reaches Gson. A
            // non-empty reply that still parses to null is caught by the second check.
            if (responseString.isEmpty()) {
                SharedPreferenceConstant.setSharedPreferenceWebService("ContractorDiscussion", false);
                ShowErrorMessageServerDown();
                return null;
            }
            discussionsObj = MainApplication.gson.fromJson(responseString, ContractorDiscussionResponse.class);
            if (discussionsObj == null) {
                SharedPreferenceConstant.setSharedPreferenceWebService("ContractorDiscussion", false);
                ShowErrorMessageServerDown();
                return null;
            }
            if (!discussionsObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("ContractorDiscussion", false);
        }
        return discussionsObj;
    }

    /**
     * Adds a booking discussion entry as the logged-in user. notify_customer is sent as "true" or
     * "false" from the boolean. When audioFilePaths is non-null the post is sent as audio: the
     * message text is omitted, and the audio paths replace listPath.
     */
    public static AddDiscussionResponse addDiscussion(int id, String type, BookingDiscussionResultObject discResult,
                                                      JSONArray listPath, JSONArray audioFilePaths) {
        String path = "add-discussion";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        AddDiscussionResponse addDiscussionResponse = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("type", type + "")
                    .add("notify_customer", discResult.isNotifyCustomer() + "")
                    .add("os", "android")
                    .add("s3", 1 + "")
                    .add("new_number_format", "1");

            if (audioFilePaths == null) {
                builder.add("discussion", Utils.fixRequestObjects(discResult.getUser_message()) + "")
                        .add("files_path", listPath + "");
            } else {
                builder.add("is_audio", 1 + "");
                builder.add("files_path", audioFilePaths + "");

            }

            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request " + request);
            try {
                Response response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            } catch (Exception e) {
            }
            Log.i("RequestWrapper", " responseString " + path + " " + responseString);

            // If the earlier network step failed, responseString is "" and Gson returns null. The
            // emptiness check that follows returns before getAuthrezed() would dereference that
            // null.
            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();

        }

        return addDiscussionResponse;
    }

    /**
     * Posts a reply under parent_id as the logged-in user. notify_customer is always "1".
     */
    public static AddReplyBookingDiscussion addReplyDiscussion(int id, String parent_id, String type, String user_message) {
        String path = "add-discussion";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        AddReplyBookingDiscussion discussionResult = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("parent_id", parent_id)
                    .add("type", type + "")
                    .add("notify_customer", "1")
                    .add("discussion", Utils.fixRequestObjects(user_message + ""))
                    .add("os", "android")
                    .add("s3", 1 + "")
                    .add("new_number_format", "1");
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "request" + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            Log.i("RequestWrapper", " responseString Replies " + path + " " + responseString);
            discussionResult = MainApplication.gson.fromJson(responseString, AddReplyBookingDiscussion.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!discussionResult.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }

        return discussionResult;
    }

    /**
     * Customer overload of addReplyDiscussion. The caller supplies the token and customer id, the
     * message is cleaned with CustomerUtils instead of Utils, and the result is not checked for
     * authorisation.
     */
    public static AddReplyBookingDiscussion addReplyDiscussion(String accessToken, int user_id, int id, String parent_id, String type,
                                                               String user_message) {
        String path = "add-discussion";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        AddReplyBookingDiscussion discussionResult = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_role", "customer")
                    .add("access_token", accessToken)
                    .add("customer_id", user_id + "")
                    .add("id", id + "")
                    .add("parent_id", parent_id + "")
                    .add("type", type + "")
                    .add("notify_customer", "1")
                    .add("discussion", CustomerUtils.fixRequestObjects(user_message + ""))
                    .add("os", "android")
                    .add("s3", 1 + "")
                    .add("new_number_format", "1");
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "request" + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            Log.i("RequestWrapper", " responseString Replies " + path + " " + responseString);
            discussionResult = MainApplication.gson.fromJson(responseString, AddReplyBookingDiscussion.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }

        return discussionResult;
    }

    /**
     * Adds a booking discussion entry as a customer. In the audio branch a single-space discussion
     * is sent so that the field is still present, whereas the contractor audio paths leave it out
     * entirely.
     */
    public static AddDiscussionResponse addDiscussionCustomer(int id, int custID, String accessToken, BookingDiscussionResultObject discResult,
                                                              JSONArray listPath, String type, JSONArray audioFilePaths) {
        String path = "add-discussion";
        String fullPath = FULL_PATH + path;
        String responseString = "";
        AddDiscussionResponse addDiscussionResponse = null;

        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("id", id + "")
                    .add("type", type + "")
                    .add("user_role", "customer")
                    .add("access_token", accessToken)
                    .add("customer_id", custID + "")
                    .add("os", "android")
                    .add("s3", 1 + "")
                    .add("new_number_format", "1");
            if (audioFilePaths == null) {
                builder.add("discussion", CustomerUtils.fixRequestObjects(discResult.getUser_message()) + "")
                        .add("files_path", listPath + "");
            } else {
                builder.add("discussion", " ");
                builder.add("is_audio", 1 + "");
                builder.add("files_path", audioFilePaths + "");
            }
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "request " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            Log.i("RequestWrapper", " responseString: Customer " + path + responseString);
            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();

        }

        return addDiscussionResponse;
    }

    /**
     * Sends a delete-discussion request. The caller pre-fills the builder with the fields that
     * identify the target entry, and this method then appends the token and client fields. Because
     * the builder is modified in place, reusing it would add those fields a second time.
     */
    public static DeleteDiscussionResponse deleteDiscussion(FormBody.Builder builder) {
        String path = "delete-discussion";
        String fullPath = FULL_PATH + path;
        DeleteDiscussionResponse response = null;
        try {
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.add("os", "android")
                    .add("s3", 1 + "");

            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(fullPath)
                    .post(formBody)
                    .build();
            Response res = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (res.body() != null) {
                responseString = res.body().string();
            }
            // The request is logged only after the call has finished, so a request that fails in
            // transit is never logged here.
            Log.i("RequestWrapper", "Request: " + request);
            sendWebServiceError(responseString, requestBodyToString(request), fullPath);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + path + " " + responseString);

            response = MainApplication.gson.fromJson(responseString, DeleteDiscussionResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();

        }

        return response;
    }

    /**
     * This is the only call here that checks for a logged-in user first. With no user it sends
     * nothing, shows no message and returns null.
     */
    public static DiscussionByContractorResponse getAllDiscussionByContractor() {
        Request request = null;
        String responseString = "";
        DiscussionByContractorResponse discussionByContractorResponse = null;

        try {
            if (MainApplication.getLoginUser() != null) {

                String url = FULL_PATH + "get-all-discussion-by-contractor";

                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                request = new Request.Builder().url(url).post(requestBody).build();
                Log.i("RequestWrapper", "request" + request);

                Response response = null;
                try {
                    // This inner try swallows network and read failures, so responseString stays
                    // empty. The empty check below then shows the server-down message and returns
                    // null instead of reaching the outer handler.
                    response = MainApplication.client.newCall(request).execute();
                    if (response.body() != null)
                        responseString = response.body().string();
                    // The error report runs before the empty check, so it also sees a blank body
                    // from a failed or bodiless response.
                    sendWebServiceError(responseString, requestBodyToString(request), url);
                } catch (Exception e) {
                    // a failed call leaves the response empty
                }
                Log.i("RequestWrapper", "responseString " + "get-all-discussion-by-contractor" + " " + responseString);

                if (responseString.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                discussionByContractorResponse = (DiscussionByContractorResponse) MainApplication.gson.fromJson(responseString, DiscussionByContractorResponse.class);

                if (discussionByContractorResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                // An unauthorised response is still returned to the caller after the dialog is
                // shown, so callers must not treat a non-null result as success.
                if (!discussionByContractorResponse.isAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            // Any unexpected exception is recorded and the method returns whatever was assigned so
            // far, usually null.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return discussionByContractorResponse;
    }

    public static MsgResponse postContractorLocationToCustomer(int bookingId, String msgType, String GMT, int offlineSMS, boolean isBaseBooking, int visitId) {
        Request request = null;
        String responseString = "";
        MsgResponse msgResponse = null;
        try {
            String url = FULL_PATH + "inform-customer-contractor-location";

            FormBody.Builder builder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + bookingId)
                    .add("msg_type", "" + msgType)
                    .add("estimated_time_arrival", "" + GMT)
                    .add("offline_sms", "" + offlineSMS)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            // A base booking always sends visit_id 0 whatever visitId holds. Only non-base
            // bookings send the real visit id.
            if (isBaseBooking) {
                builder.add("is_base", "1");
                builder.add("visit_id", "0");
            } else {
                builder.add("is_base", "0");
                builder.add("visit_id", "" + visitId);
            }

            RequestBody requestBody = builder.build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "request" + request);

            Response response = null;
            try {
                response = MainApplication.client.newCall(request).execute();
                if (response.body() != null)
                    responseString = response.body().string();
                // The report sees the raw string before the emptiness test, as in the other calls.
                sendWebServiceError(responseString, requestBodyToString(request), url);
            } catch (Exception e) {
                // a failed call leaves the response empty
            }
            Log.i("RequestWrapper", "responseString " + "inform-customer-contractor-location" + " " + responseString);

            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            msgResponse = (MsgResponse) MainApplication.gson.fromJson(responseString, MsgResponse.class);

            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            // Exceptions thrown before parsing leave msgResponse null, so the caller gets null
            // with no server-down message.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgResponse;
    }

    /**
     * The caller's builder gets the shared fields appended. FormBody.Builder.add appends rather
     * than replaces, so reusing one builder across calls would send every field twice.
     */
    public static MsgTypeResponse EditBusinessInfo(FormBody.Builder builder) {
        Request request = null;
        String responseString = "";
        MsgTypeResponse typeResponse = null;

        try {
            String url = FULL_PATH + "edit-business-info";
            RequestBody requestBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);

            // There is no inner try here, so a network failure goes to the outer catch. It is
            // recorded without any server-down message and null is returned.
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            Log.i("RequestWrapper", "Response " + "edit-business-info" + " " + responseString);
            // The raw body is reported before fixResponseObjects rewrites it, so the error report
            // sees exactly what the server sent.
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // The body is normalised before Gson parses it. An empty body parses to null and takes
            // the server-down branch below.
            responseString = Utils.fixResponseObjects(responseString);
            typeResponse = (MsgTypeResponse) MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if (typeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!typeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return typeResponse;
    }

    public static MsgTypeResponse EditBankInfo(FormBody.Builder builder) {
        Request request = null;
        String responseString = "";
        MsgTypeResponse typeResponse = null;

        try {
            String url = FULL_PATH + "edit-bank-info";
            RequestBody requestBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            request = new Request.Builder().url(url).post(requestBody).build();
            // The request is logged only after execute returns, so a request that throws never
            // appears in the log.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response " + "edit-bank-info" + " " + responseString);
            responseString = Utils.fixResponseObjects(responseString);

            typeResponse = (MsgTypeResponse) MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if (typeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!typeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return typeResponse;
    }

    /**
     * Unlike most calls here, this one sends no new_number_format field.
     */
    public static AddEditLicenceResponse addEditContractorLicence(FormBody.Builder requestBody) {
        Request request = null;
        String responseString;
        AddEditLicenceResponse addEditLicenceResponse = null;

        try {
            String url = FULL_PATH + "add-edit-contractor-licence";
            requestBody
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1");

            // The builder is built after the shared fields are added, so the caller must not have
            // called build on it already.
            RequestBody requestBody_ = requestBody.build();
            request = new Request.Builder().url(url).post(requestBody_).build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            Log.i("RequestWrapper", "Response " + "add-edit-contractor-licence" + " " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            addEditLicenceResponse = MainApplication.gson.fromJson(responseString, AddEditLicenceResponse.class);

            // There is no early return here. A null result shows the server-down message and falls
            // through to return null.
            if (addEditLicenceResponse == null) {
                ShowErrorMessageServerDown();
            } else if (!addEditLicenceResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addEditLicenceResponse;
    }

    /**
     * This also omits new_number_format, matching the licence call.
     */
    public static AddEditInsuransResponse addEditContractorInsurance(FormBody.Builder requestBody) {
        Request request = null;
        String responseString;
        AddEditInsuransResponse addEditInsuransResponse = null;

        try {
            String url = FULL_PATH + "add-edit-contractor-insurance";
            requestBody
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1");

            RequestBody requestBody_ = requestBody.build();
            request = new Request.Builder().url(url).post(requestBody_).build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response " + "add-edit-contractor-insurance" + " " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            addEditInsuransResponse = MainApplication.gson.fromJson(responseString, AddEditInsuransResponse.class);

            // A null parse shows the message and still reaches the final return with null.
            if (addEditInsuransResponse == null) {
                ShowErrorMessageServerDown();
            } else if (!addEditInsuransResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addEditInsuransResponse;
    }

    /**
     * The id is sent as its decimal text, for example 42 becomes "42".
     */
    public static MsgTypeResponse deleteContractorLicence(int licenceId) {
        Request request = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;

        try {
            String url = FULL_PATH + "delete-licence";

            FormBody.Builder requestBody = new FormBody.Builder()
                    .add("licence_id", "" + licenceId)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            RequestBody requestBody_ = requestBody.build();
            request = new Request.Builder().url(url).post(requestBody_).build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            Log.i("RequestWrapper", "Response " + "delete-licence" + " " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            msgTypeResponse = (MsgTypeResponse) MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }

    public static MsgTypeResponse editDiscussionVisibility(FormBody.Builder builder) {
        Request request = null;
        String responseString = "";
        MsgTypeResponse typeResponse = null;

        try {
            String url = FULL_PATH + "edit-discussion-visibility";
            RequestBody requestBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            Log.i("RequestWrapper", "Response " + "edit-discussion-visibility" + " " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            typeResponse = (MsgTypeResponse) MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if (typeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!typeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return typeResponse;
    }

    /**
     * files_path carries the array's JSON text. A null array is concatenated as the literal string
     * "null".
     */
    public static MsgTypeResponse uploadContractorPhoto(JSONArray filesPathArr) {
        Request request = null;
        String responseString = "";
        MsgTypeResponse uploadContractorPhotoResponse = null;

        try {
            String url = FULL_PATH + "upload-contractor-photo";

            FormBody.Builder builder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("files_path", "" + filesPathArr);

            RequestBody requestBody = builder.build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null)
                responseString = response.body().string();

            Log.i("RequestWrapper", "Response " + "upload-contractor-photo" + " " + responseString);

            // A non-empty body is reported once. An empty body is reported again inside the branch
            // below, so it reaches sendWebServiceError twice.
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if (responseString.isEmpty()) {
                sendWebServiceError(responseString, requestBodyToString(request), url);
                ShowErrorMessageServerDown();
                return null;
            }

            uploadContractorPhotoResponse = (MsgTypeResponse) MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if (uploadContractorPhotoResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!uploadContractorPhotoResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // On any exception this returns null explicitly, which is the same value the method
            // would return anyway.
            return null;
        }
        return uploadContractorPhotoResponse;
    }

    /**
     * Complaint and visit calls also ask for return_merged_visits=1, so their responses include
     * merged visit data.
     */
    public static MsgResponse changeComplaintStatus(FormBody.Builder builder) {
        Request request = null;
        String responseString;
        MsgResponse msgResponse = null;

        try {
            String url = FULL_PATH + "change-complaint-status";
            RequestBody requestBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            Log.i("RequestWrapper", "Response " + "change-complaint-status" + " " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            msgResponse = (MsgResponse) MainApplication.gson.fromJson(responseString, MsgResponse.class);

            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // MsgResponse exposes getAuthrezed rather than isAuthrezed, as in
            // declineScheduledVisit.
            if (!msgResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgResponse;
    }

    public static AddEditScheduledVisitResponse addScheduleForComplaint(FormBody.Builder builder) {
        Request request = null;
        String responseString;
        AddEditScheduledVisitResponse scheduledVisitResponse = null;

        try {
            String url = FULL_PATH + "add-schedule-for-complaint";
            RequestBody requestBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();

            request = new Request.Builder().url(url).post(requestBody).build();

            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            Log.i("RequestWrapper", "Response " + "add-schedule-for-complaint" + " " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            scheduledVisitResponse = (AddEditScheduledVisitResponse) MainApplication.gson.fromJson(responseString, AddEditScheduledVisitResponse.class);

            if (scheduledVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!scheduledVisitResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return scheduledVisitResponse;
    }

    /**
     * This uses the same request shape as editScheduledVisit and differs only in the endpoint.
     */
    public static AddEditScheduledVisitResponse addScheduledVisit(FormBody.Builder builder) {
        Request request = null;
        String responseString;
        AddEditScheduledVisitResponse scheduledVisitResponse = null;
        try {
            String url = FULL_PATH + "add-scheduled-visit";
            RequestBody requestBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response " + "add-scheduled-visit" + " " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            scheduledVisitResponse = (AddEditScheduledVisitResponse) MainApplication.gson.fromJson(responseString, AddEditScheduledVisitResponse.class);

            if (scheduledVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // The null test is always true here because a null result has already returned above.
            if (scheduledVisitResponse != null && !scheduledVisitResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return scheduledVisitResponse;
    }

    public static AddEditScheduledVisitResponse editScheduledVisit(FormBody.Builder builder) {
        Request request = null;
        String responseString;
        AddEditScheduledVisitResponse scheduledVisitResponse = null;

        try {
            String url = FULL_PATH + "edit-scheduled-visit";
            RequestBody requestBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response " + "edit-scheduled-visit" + " " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            scheduledVisitResponse = (AddEditScheduledVisitResponse) MainApplication.gson.fromJson(responseString, AddEditScheduledVisitResponse.class);

            if (scheduledVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!scheduledVisitResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return scheduledVisitResponse;
    }

    public static DeclineVisitResponse declineScheduledVisit(FormBody.Builder builder) {
        Request request = null;
        String responseString;
        DeclineVisitResponse declineVisitResponse = null;

        try {
            String url = FULL_PATH + "decline-scheduled-visit";
            RequestBody requestBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();

            request = new Request.Builder().url(url).post(requestBody).build();
            // The request is logged after the call completes, so a throwing call leaves no request
            // log entry.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);

            responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: decline-scheduled-visit " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            // Both null and empty output from fixResponseObjects count as the server being down.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            declineVisitResponse = (DeclineVisitResponse) MainApplication.gson.fromJson(responseString, DeclineVisitResponse.class);

            if (declineVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!declineVisitResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

            // This check runs even when the server reported the user as unauthorised, because that
            // branch only shows a dialog and does not return.
            List<BookingMultipleDays> bookingMultipleDays = BookingMultipleDays.getTodayDatesWithAction();

            // no more visits with actions today, so location tracking is no longer needed
            if (bookingMultipleDays == null || bookingMultipleDays.isEmpty()) {
                // A failure here, such as sLastActivity being null, is caught by the outer
                // handler. The response is already assigned by then, so the caller still receives
                // it.
                Intent serviceIntent = new Intent(MainApplication.sLastActivity, TrackingServiceNew.class);
                MainApplication.sLastActivity.stopService(serviceIntent);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return declineVisitResponse;
    }

    /**
     * Only the shared fields are sent, so the server identifies the avatar from the access token
     * alone.
     */
    public static MsgTypeResponse deleteProfileAvatar() {
        Request request = null;
        String responseString;
        MsgTypeResponse msgTypeResponse = null;

        try {
            String url = FULL_PATH + "delete-profile-avatar";
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            request = new Request.Builder().url(url).post(requestBody).build();
            // As above, the request is logged only once execute has returned.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: delete-profile-avatar " + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            // This guard runs after normalisation, so it covers an empty body and an empty or null
            // result of fixResponseObjects.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = (MsgTypeResponse) MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // The response is returned even when unauthorised, after the dialog is shown.
            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * Posts a booking add, edit or delete to "save-service". Returns null when the body is empty
     * or a step throws before the result object is made. A throw after that returns the partly
     * filled object.
     */
    public static SaveBookingOFResponse addEditDeleteBookingAndroid(FormBody.Builder formBodyBuilder) {

        SaveBookingOFResponse bookingResponse = null;
        try {
            String urlPath = FULL_PATH + "save-service";

            // The caller's builder gets the token and the common flags added to it, so one builder
            // can't be reused without sending these fields twice.
            formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");


            FormBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            String output = "";

            if (response.body() != null)
                output = response.body().string();

            // The raw body goes to the error report before fixResponseObjects rewrites it, so the
            // report shows what the server really sent.
            sendWebServiceError(output, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", " response: save-service " + output);
            // This can give back null as well as empty, and the check below covers both.
            output = Utils.fixResponseObjects(output);




                // An empty reply is treated as the server being down. The user sees a message and
                // the caller gets null.
                if (output == null || output.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                } else {

                    JSONObject jsonObject = new JSONObject(output);
                    bookingResponse = new SaveBookingOFResponse();

                    // Without "IsSuccess" the object comes back with only defaults set. The caller
                    // must not read a missing flag as success or failure.
                    if (jsonObject.has("IsSuccess")) {
                        bookingResponse.setIsSuccess(jsonObject.getBoolean("IsSuccess"));
                        // On success, "Msg" holds the saved booking and is mapped into Result.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONObject msgObj = jsonObject.getJSONObject("Msg");
                            bookingResponse.setResult(MainApplication.gson.fromJson(msgObj.toString(), SaveBookingOFResponse.Result.class));  //set new booking result

                            // The whole body is parsed a second time only to pick up the top-level
                            // service_products list.
                            SaveBookingOFResponse saveBookingOFResponse = MainApplication.gson.fromJson(output, SaveBookingOFResponse.class);
                            bookingResponse.setService_products(saveBookingOFResponse.getService_products());

                        }
                        else {
                            // On failure, "Msg" and "old_booking" are both required. If either is
                            // missing, the exception is caught below and the object returns with
                            // isSuccess false and no result.
                            JSONObject msgObj = jsonObject.getJSONObject("Msg");
                            JSONObject oldBookObj = jsonObject.getJSONObject("old_booking");
                            // Result holds the server's unchanged booking here, not the edit that
                            // was sent.
                            bookingResponse.setResult(MainApplication.gson.fromJson(oldBookObj.toString(), SaveBookingOFResponse.Result.class));  //set old booking result
                            bookingResponse.setMsgObject(msgObj);  //set msg booking result

                            SaveBookingOFResponse saveBookingOFResponse = MainApplication.gson.fromJson(output, SaveBookingOFResponse.class);
                            bookingResponse.setService_products(saveBookingOFResponse.getService_products());

                        }
                    } else {

                        // An "authrezed" value of 0 opens the not-authorized dialog. Any other
                        // value, or no key, does nothing more.
                        if (jsonObject.has("authrezed")) {
                            int authrezed = jsonObject.getInt("authrezed");
                            if (authrezed == 0)
                                MsgWrapper.showNotAuthorizedDialog();
                        }
                    }
                }


        } catch (Exception e) {
            // Every exception ends here, network ones included, so the caller can't tell a timeout
            // from a bad reply.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return bookingResponse;

    }
    /**
     * Same flow as the save-service call, but for address changes. A failure here needs only "Msg"
     * and reads no "old_booking".
     */
    public static SaveBookingOFResponse saveEditedDeletedAddressBookingAndroid(FormBody.Builder formBodyBuilder) {

        SaveBookingOFResponse bookingResponse = null;
        try {
            String urlPath = FULL_PATH + "save-address-changes";

            formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");


            FormBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            String output = "";

            if (response.body() != null)
                output = response.body().string();

            sendWebServiceError(output, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", " response: save-address-changes " + output);
            output = Utils.fixResponseObjects(output);




            if (output == null || output.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            } else {

                JSONObject jsonObject = new JSONObject(output);
                bookingResponse = new SaveBookingOFResponse();

                if (jsonObject.has("IsSuccess")) {
                    bookingResponse.setIsSuccess(jsonObject.getBoolean("IsSuccess"));
                    if (jsonObject.getBoolean("IsSuccess")) {
                        JSONObject msgObj = jsonObject.getJSONObject("Msg");
                        bookingResponse.setResult(MainApplication.gson.fromJson(msgObj.toString(), SaveBookingOFResponse.Result.class));  //set new booking result


                    } else {
                        // "Msg" is kept as a raw JSONObject because its shape on failure is not
                        // mapped to a class.
                        bookingResponse.setMsgObject(jsonObject.getJSONObject("Msg"));  //set msg booking result

                    }
                } else {

                    if (jsonObject.has("authrezed")) {
                        int authrezed = jsonObject.getInt("authrezed");
                        if (authrezed == 0)
                            MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return bookingResponse;

    }

    /**
     * Sends a booking status change. It is the only booking call that checks connectivity first.
     * When offline it shows a message and returns null without building the request.
     */
    public static SaveBookingOFResponse sendBookingStatus(FormBody.Builder formBodyBuilder) {

        SaveBookingOFResponse bookingResponse = null;
        String urlPath = FULL_PATH + "update-booking-status";

        try {
            if (MainApplication.isConnected) {

                formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formBodyBuilder.build();

                Request request = new Request.Builder()
                        .url(urlPath)
                        .post(formBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                Response response = MainApplication.client.newCall(request).execute();
                String output = "";

                if (response.body() != null)
                    output = response.body().string();

                sendWebServiceError(output, requestBodyToString(request), urlPath);

                Log.i("RequestWrapper", " response: update-booking-status " + output);

                output = Utils.fixResponseObjects(output);
                // The inner try keeps a parse failure apart from a network failure, though both
                // are handled the same way.
                try {

                    if (output == null || output.isEmpty()) {

                        ShowErrorMessageServerDown();
                        return null;
                    } else {

                        JSONObject jsonObject = new JSONObject(output);
                        bookingResponse = new SaveBookingOFResponse();

                        if (jsonObject.has("IsSuccess")) {
                            bookingResponse.setIsSuccess(jsonObject.getBoolean("IsSuccess"));
                            if (jsonObject.getBoolean("IsSuccess")) {
                                JSONObject msgObj = jsonObject.getJSONObject("Msg");
                                bookingResponse.setResult(MainApplication.gson.fromJson(msgObj.toString(), SaveBookingOFResponse.Result.class));
                            } else
                                bookingResponse.setMsgObject(jsonObject.getJSONObject("Msg"));
                        } else {

                            if (jsonObject.has("authrezed")) {
                                int authrezed = jsonObject.getInt("authrezed");
                                if (authrezed == 0)
                                    MsgWrapper.showNotAuthorizedDialog();
                            }
                        }

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else {

                MsgWrapper.MsgInternetIsOffline();
            }
            // Logged whether or not the device was online, unless an exception was thrown.
            Log.i("RequestWrapper", "Sync DONE");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return bookingResponse;
    }


    /**
     * The reply is mapped straight into AddEditCustomerContactResponse. "check_validation" is sent
     * only on this endpoint.
     */
    public static AddEditCustomerContactResponse addEditCustomerContact(FormBody.Builder builder) {
        AddEditCustomerContactResponse addEditCustomerContactResponse = null;
        try {

            String urlPath = FULL_PATH + "add-edit-customer-contact";

            FormBody formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("check_validation", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            String output = "";
            if (response.body() != null)
                output = response.body().string();

            Log.i("RequestWrapper", " response: add-edit-customer-contact " + output);
            sendWebServiceError(output, requestBodyToString(request), urlPath);


            output = Utils.fixResponseObjects(output);
            if (output == null || output.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            } else {
                addEditCustomerContactResponse = MainApplication.gson.fromJson(output, AddEditCustomerContactResponse.class);

                // Gson returns null when the text holds no JSON value, so this is handled like an
                // empty reply.
                if (addEditCustomerContactResponse == null) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return addEditCustomerContactResponse;
    }

    /**
     * Deletes one contact by id. A response flagged as not authorized still comes back to the
     * caller after the dialog opens.
     */
    public static MsgTypeResponse deleteCustomerContact(int contactId) {
        String output = "";
        MsgTypeResponse msgTypeResponse = null;

        try {
            String urlPath = FULL_PATH + "delete-customer-contact";
            FormBody formBody = new FormBody.Builder()
                    .add("contact_id", "" + contactId)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                output = response.body().string();

            sendWebServiceError(output, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", " response: delete-customer-contact " + output);


            output = Utils.fixResponseObjects(output);

            if (output == null || output.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(output, MsgTypeResponse.class);

                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                // The dialog is shown, but the result is still returned, so the caller must check
                // it as well.
                if (!msgTypeResponse.isAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }


    /**
     * Returns the raw, fixed-up body for the caller to parse. It returns null on an empty reply
     * and "" if an exception is thrown before the body is read.
     */
    public static String getCustomerLoginReturnStringResponce(String customer_contact, String booking_num) {
        String output = "";
        try {
            String urlPath = FULL_PATH + "customer-login";
            // The uuid and deviceuid fields both carry the same getUDID value.
            FormBody formBody = new FormBody.Builder()
                    .add("customer_contact", customer_contact)
                    .add("use_default_payment_type", "1")
                    .add("booking_num", booking_num)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits",  "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("uuid", Utils.getUDID(MainApplication.sContext))

                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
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
                    .add("from_app", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                output = response.body().string();
                Log.i("RequestWrapper", " response: customer-login " + output);
                // The body is fixed up only when present. With no body, output stays "" and hits
                // the server-down branch.
                output = Utils.fixResponseObjects(output);
            }

            sendWebServiceError(output, requestBodyToString(request), urlPath);
            try {

                if (output == null || output.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();

            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return output;
    }


    /**
     * Sends card details for a customer with the given token and login state. "user_role" is fixed
     * to customer.
     */
    public static AddCustomerBillingResponse getAddCustomerBillingInfo(int customer_id, String card_name,
                                                                       String ewayCardNumber, String ewayCardCvn, String expiry_date,
                                                                       String card_title, String business_name,
                                                                       String access_token, String is_logged_in, String CARD_TYPE) {
        AddCustomerBillingResponse addCustomerBillingResponse = null;
        String output = "";
        try {

            String urlPath = FULL_PATH + "add-customer-billing-info";

            FormBody formBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("card_title", card_title)
                    .add("business_name", business_name)
                    .add("customer_id", "" + customer_id)
                    .add("card_name", card_name)
                    .add("EWAY_CARDNUMBER", ewayCardNumber)
                    .add("EWAY_CARDCVN", ewayCardCvn)
                    .add("expiry_date", expiry_date)
                    .add("is_logged_in", is_logged_in)
                    .add("card_type", "" + CARD_TYPE)
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            // the body holds card data, so only the request line is logged
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                output = response.body().string();

            // The error report gets the form without the card number and CVN fields, rather than
            // the full request body.
            sendWebServiceError(output, formBodyWithoutCardData(formBody), urlPath);

            Log.i("RequestWrapper", " response: add-customer-billing-info " + output);


            output = Utils.fixResponseObjects(output);
            try {

                if (output == null || output.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    addCustomerBillingResponse = MainApplication.gson.fromJson(output, AddCustomerBillingResponse.class);

                    if (addCustomerBillingResponse == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return addCustomerBillingResponse;
    }

    /**
     * Joins each field as name=value with "&", leaving out the two card fields. For example,
     * card_title=A, EWAY_CARDNUMBER=x, customer_id=5 gives "card_title=A&customer_id=5". With no
     * fields left, the result is "".
     */
    private static String formBodyWithoutCardData(FormBody formBody) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < formBody.size(); i++) {
            String name = formBody.name(i);
            if (name.equals("EWAY_CARDNUMBER") || name.equals("EWAY_CARDCVN"))
                continue;
            // The separator goes in only between kept fields, so no "&" is left at the start even
            // when the first field is skipped.
            if (body.length() > 0)
                body.append('&');
            body.append(name).append('=').append(formBody.value(i));
        }
        return body.toString();
    }

    /**
     * Reports a job status change for a visit or a base booking. It returns null at once, with no
     * message, when no user or token is present.
     */
    public static MsgTypeResponse getTodayScheduledVisitJobStatus(int scheduled_visit_job_status, boolean is_base, int visit_id,
                                                                  int booking_id, String job_status_time, double lat, double lon, JSONArray answers, String estimate_time_to_finish,
                                                                  String estimated_time_arrival, int change_job_status_to_running_late, String timezone, String extra_comments) {
        MsgTypeResponse msgTypeResponse = null;
        String output = "";


        // This runs before the try, so a missing login never reaches the network or the error
        // report.
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
            return null;

        try {
            String urlPath = FULL_PATH + "today-scheduled-visit-job-status";

            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")

                    .add("timezone",
                            (timezone == null || timezone.equalsIgnoreCase("")) ? "" : timezone)
                    .add("scheduled_visit_job_status", "" + scheduled_visit_job_status)
                    .add("job_status_time", job_status_time)

                    .add("booking_id", "" + booking_id)
                    .add("lat", "" + lat)
                    .add("lon", "" + lon)
                    .add("estimated_time_arrival", "" + estimated_time_arrival)
            ;

            // Status 4 is the only one that sends the finish estimate.
            if (scheduled_visit_job_status == 4) {
                formBodyBuilder.add("estimate_time_to_finish", estimate_time_to_finish);
            }

            // A base booking always sends visit_id 0, whatever visit_id was passed in.
            if (is_base) {

                formBodyBuilder.add("is_base", "1");
                formBodyBuilder.add("visit_id", "0");
            } else {

                formBodyBuilder.add("is_base", "0");
                formBodyBuilder.add("visit_id", "" + visit_id);
            }
            // The running-late flag is sent only when it is 0. Any other value leaves the field
            // out.
            if (change_job_status_to_running_late == 0)
                formBodyBuilder.add("change_job_status_to_running_late", "0");


            // String concatenation sends JSON text for the array and the text "null" when answers
            // is null. The same applies to extra_comments.
            formBodyBuilder.add("answers", "" + answers);

            formBodyBuilder.add("extra_comments", "" + extra_comments);


            FormBody formBody = formBodyBuilder
                    .build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            String requestLog = request + "\n" + requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + requestLog);

            // A failed call is dropped here without a report. Output stays "", so the user then
            // sees the server-down message.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                if (response.body() != null)
                    output = response.body().string();

                sendWebServiceError(output, requestBodyToString(request), urlPath);

            } catch (Exception e) {

            }

            Log.i("RequestWrapper", " response: today-scheduled-visit-job-status " + output);


            output = Utils.fixResponseObjects(output);
            try {

                if (output == null || output.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;

                } else {
                    msgTypeResponse = MainApplication.gson.fromJson(output, MsgTypeResponse.class);

                    if (msgTypeResponse == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return msgTypeResponse;
    }

    /**
     * Fetches one page of payments. Page 1 sends no date. Later pages pass the end date of the
     * page before as the cursor.
     */
    public static PaymentsToContractorResponse paymentsToContractor(int pageNo, String endFromDateOfThisPage) {
        PaymentsToContractorResponse paymentsToContractorResponse = null;
        String output = "";

        try {
            String urlPath = FULL_PATH + "payments-to-contractor";

            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("page_number", "" + pageNo)
                    .add("os", "android");
            // For pageNo 2 and up, endFromDateOfThisPage must not be null, or the add throws and
            // the method returns null.
            if (pageNo > 1) {
                formBodyBuilder.add("endFromDateOfThisPage", endFromDateOfThisPage);
            }


            FormBody formBody = formBodyBuilder.build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            // The call runs before the request is logged, so a network failure leaves no request
            // line in the log.
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null)
                output = response.body().string();

            sendWebServiceError(output, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", " response: payments-to-contractor " + output);


            output = Utils.fixResponseObjects(output);
            try {

                if (output == null || output.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;

                } else {
                    paymentsToContractorResponse = MainApplication.gson.fromJson(output, PaymentsToContractorResponse.class);

                    if (paymentsToContractorResponse == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                    // Not being authorized opens the dialog, but the response is still returned.
                    if (!paymentsToContractorResponse.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();

            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return paymentsToContractorResponse;
    }

    /**
     * Asks whether an invoice can be made for a booking. When offline it shows a message and
     * returns null.
     */
    public static MsgProfileResponse checkCanCreateInvoiceForContractor(int bookingId) {
        String urlPath = FULL_PATH + "check-status-to-payment";
        String output = "";
        MsgProfileResponse msgTypeResponse = null;

        if (MainApplication.isConnected) {
            try {
                FormBody formBody = new FormBody.Builder()
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("booking_id", "" + bookingId)
                        .add("return_merged_visits", "1")
                        .build();


                Request request = new Request.Builder()
                        .url(urlPath)
                        .post(formBody)
                        .build();
                Response response = MainApplication.client.newCall(request).execute();

                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null)
                    output = response.body().string();

                sendWebServiceError(output, requestBodyToString(request), urlPath);

                Log.i("RequestWrapper", "response: check-status-to-payment " + output);


                // The empty check comes before fixResponseObjects here, so a reply that becomes
                // empty after fixing goes on to Gson. Gson then yields null, which the next check
                // handles.
                if (output.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
                output = Utils.fixResponseObjects(output);

                msgTypeResponse = MainApplication.gson.fromJson(output, MsgProfileResponse.class);

                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                // The dialog opens, but the response is still returned to the caller.
                if (!msgTypeResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }


        return msgTypeResponse;
    }

   
    /**
     * Builds the sign-up form on top of the caller's fields and posts it. The parsed result is
     * returned, or null on any failure.
     */
    public static CustomerSignUpResponse signUpCustomer(FormBody.Builder formBuilder) {
        String response = "";
        CustomerSignUpResponse customerSignUpResponse = null;
        try {
            String requestString = FULL_PATH + "sign-up-customer";
            // The builder belongs to the caller and is changed in place. Calling this twice with
            // the same builder would post every field twice.
            formBuilder.add("check_validation", "1");
            formBuilder.add("company_id", Constants.COMPANY_ID);
            // The same device id is sent under both uuid and deviceuid. The push fields let the
            // server register this device for notifications right at sign-up.
            formBuilder.add("uuid", Utils.getUDID(MainApplication.sContext))
                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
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
                    .add("useFCM", "1");

            FormBody requestBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(requestString)
                    .post(requestBody)
                    .build();
            // OkHttp's Request toString shows the method and URL, not the form values, so the body
            // fields do not appear in this log line.
            Log.i("RequestWrapper", "Request: " + request);

            // execute() blocks until the headers arrive. The body is read fully into memory by
            // string(), which also closes it.
            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            // The raw body is handed to the error reporter before fixResponseObjects rewrites it,
            // so the reporter sees exactly what the server sent.
            sendWebServiceError(response, requestBodyToString(request), requestString);
            Log.i("RequestWrapper", " response: sign-up-customer" + response);

            // From here on the rewritten text is what gets parsed. Any check on the response must
            // come after this line, because the fix-up may change or empty it.
            response = Utils.fixResponseObjects(response);

            // An empty body and a body that parses to null are both treated as a server outage. In
            // both cases the user is shown the same message and the caller gets null.
            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            // When this parse throws, the catch below records it and the method returns the
            // still-null result. A null return can therefore mean an outage or malformed JSON, and
            // the catch path shows no message.
            customerSignUpResponse = MainApplication.gson.fromJson(response, CustomerSignUpResponse.class);
            if (customerSignUpResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerSignUpResponse;
    }

    /**
     * Posts the login form with the same device and push fields as sign-up.
     */
    public static String loginCustomer(FormBody.Builder formBuilder) {
        String response = "";
        try {
            String requestString = FULL_PATH + "login-customer";
            // This flag and the from_app and user_type fields below are sent only by login.
            // Sign-up sends check_validation and company_id instead.
            formBuilder.add("use_default_payment_type", "1");
            formBuilder.add("uuid", Utils.getUDID(MainApplication.sContext))
                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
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
                    .add("from_app", "1")
                    .add("user_type", "customer");

            FormBody requestBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(requestString)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), requestString);

            Log.i("RequestWrapper", " response: login-customer" + response);
            response = Utils.fixResponseObjects(response);
            // Unlike the other methods, this one returns the fixed-up JSON text itself instead of
            // a parsed object, so the caller does the parsing. An exception in the try leaves the
            // last value of response to be returned, which may be the raw body or "".
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The caller supplies every field. No os or s3 markers are added here, unlike the other calls.
     */
    public static DeleteDiscussionResponse deleteCustomerDiscussion(FormBody.Builder formBodyBuilder) {
        DeleteDiscussionResponse deleteDiscussionResponse = null;
        try {
            String requestString = FULL_PATH + "delete-discussion";
            FormBody requestBody = formBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(requestString)
                    .post(requestBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            String strResponse = "";
            if (response.body() != null) {
                strResponse = response.body().string();
            }
            sendWebServiceError(strResponse, requestBodyToString(request), requestString);
            // The request is logged only after the response has come back, so a call that throws
            // is never logged.
            Log.i("RequestWrapper", "Request: " + request);
            strResponse = Utils.fixResponseObjects(strResponse);
            Log.i("RequestWrapper", "responseString delete-discussion " + strResponse);

            // This method has no empty-body check before parsing, so an empty body reaches
            // fromJson directly and relies on the null check below.
            deleteDiscussionResponse = MainApplication.gson.fromJson(strResponse, DeleteDiscussionResponse.class);
            if (deleteDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return deleteDiscussionResponse;
    }

    /**
     * Reads the token from the logged-in user. If no user is logged in, the exception from that
     * call is caught by the outer handler and null is returned.
     */
    public static BookingContractorPaymentResponse getBookingContractorPayment(int booking_id) {
        String response = "";
        BookingContractorPaymentResponse bookingContractorPaymentResponse = null;
        try {
            String requestString = FULL_PATH + "booking-contractor-payment";
            // booking_id is sent as its decimal text, for example 42 becomes "42".
            FormBody requestBody = new FormBody.Builder()
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + booking_id)
                    .build();
            Request request = new Request.Builder()
                    .url(requestString)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            // Failures of the network call itself are caught here and not re-thrown, so parsing
            // below still runs on whatever response holds, which stays the empty string when the
            // call failed before a body was read.
            try {
                Response serverResponse = MainApplication.client.newCall(request).execute();
                if (serverResponse.body() != null) {
                    response = serverResponse.body().string();
                }

                sendWebServiceError(response, requestBodyToString(request), requestString);
            } catch (Exception e) {
            }

            // This runs even after a failed call, so the fix-up and the parse must cope with an
            // empty string; the null check after fromJson is what turns that into the server-down
            // message.
            response = Utils.fixResponseObjects(response);
            Log.i("RequestWrapper", "responseString booking-contractor-payment " + response);

            bookingContractorPaymentResponse = MainApplication.gson.fromJson(response, BookingContractorPaymentResponse.class);
            if (bookingContractorPaymentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookingContractorPaymentResponse;
    }

    /**
     * The discount is sent as Java's double text, so 10 is posted as "10.0". return_merged_visits
     * asks the server to include merged visits in the edit result.
     */
    public static EditBookingResponse updateBookingDiscount(int bookingId, double discount) {
        String response = "";
        EditBookingResponse editBookingResponse = null;
        try {
            String requestString = FULL_PATH + "update-booking-discount";
            FormBody requestBody = new FormBody.Builder()
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + bookingId)
                    .add("total_discount", "" + discount)
                    .add("return_merged_visits", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(requestString)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), requestString);
            response = Utils.fixResponseObjects(response);
            Log.i("RequestWrapper", "responseString " + "update-booking-discount " + response);
            editBookingResponse = MainApplication.gson.fromJson(response, EditBookingResponse.class);
            if (editBookingResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return editBookingResponse;
    }

    /**
     * pageNumber is passed through unchanged. Any paging base is whatever the server expects.
     */
    public static CustomerPaymentsResponse getCustomerPayments(int customerId, String access_token, int pageNumber) {
        String response = "";
        CustomerPaymentsResponse customerPaymentsResponse = null;
        try {
            // The local name refers to payments, and in the next method the same name is reused
            // for a different URL. The string's value is what decides the endpoint.
            String getCustomerPayments = FULL_PATH + "get-customer-payments";
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("customer_id", "" + customerId)
                    .add("page_number", "" + pageNumber)
                    .add("os", "android")
                    .add("s3", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(getCustomerPayments)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            Log.i("RequestWrapper", " response: get-customer-payments" + response);
            sendWebServiceError(response, requestBodyToString(request), getCustomerPayments);
            response = Utils.fixResponseObjects(response);
            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerPaymentsResponse = MainApplication.gson.fromJson(response, CustomerPaymentsResponse.class);
            if (customerPaymentsResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerPaymentsResponse;
    }

    /**
     * Adds the os and s3 markers to the caller's builder, changing it in place just like sign-up
     * does.
     */
    public static CustomerBookingsWithLastConversationResponse getCustomerBookingsWithLastConversationResponse(FormBody.Builder formBodyBuilder) {
        CustomerBookingsWithLastConversationResponse customerBookingsWithLastConversationResponse = null;
        try {
            String getCustomerPayments = FULL_PATH + "get-customer-bookings-with-last-conversation";
            formBodyBuilder.add("os", "android");
            formBodyBuilder.add("s3", "1");
            FormBody requestBody = formBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(getCustomerPayments)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            String strResponse = "";
            if (response.body() != null) {
                strResponse = response.body().string();
            }
            Log.i("RequestWrapper", " response: get-customer-bookings-with-last-conversation" + strResponse);
            sendWebServiceError(strResponse, requestBodyToString(request), getCustomerPayments);
            strResponse = Utils.fixResponseObjects(strResponse);
            if (strResponse == null || strResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerBookingsWithLastConversationResponse = MainApplication.gson.fromJson(strResponse, CustomerBookingsWithLastConversationResponse.class);
            if (customerBookingsWithLastConversationResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerBookingsWithLastConversationResponse;
    }

    /**
     * getCustomerProfile, getCustomerSelectProfile and getCustomerPersonalProfile post identical
     * fields to the same endpoint. They differ only in the response class they parse into and in
     * the log tag.
     */
    public static CustomerPersonalBusinessProfileResponse getCustomerProfile(String accessToken, int customerId, String profileType) {
        String response = "";
        CustomerPersonalBusinessProfileResponse customerSignUpResponse = null;
        try {
            String getCustomerProfileURL = FULL_PATH + "get-customer-profile";
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(getCustomerProfileURL)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), getCustomerProfileURL);
            Log.i("RequestWrapper", " response: get-customer-profile basic" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerSignUpResponse = MainApplication.gson.fromJson(response, CustomerPersonalBusinessProfileResponse.class);
            if (customerSignUpResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerSignUpResponse;
    }

    /**
     * Parses the same endpoint's reply as a list of selectable profiles rather than a single
     * profile.
     */
    public static CustomerSelectProfileResponse getCustomerSelectProfile(String accessToken, int customerId, String profileType) {
        String strResponse = "";
        CustomerSelectProfileResponse customerSelectProfileResponse = null;
        try {
            String getCustomerProfileURL = FULL_PATH + "get-customer-profile";
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(getCustomerProfileURL)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                strResponse = response.body().string();
            }
            sendWebServiceError(strResponse, requestBodyToString(request), getCustomerProfileURL);
            Log.i("RequestWrapper", " response: get-customer-profile all" + strResponse);
            strResponse = Utils.fixResponseObjects(strResponse);
            if (strResponse == null || strResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerSelectProfileResponse = MainApplication.gson.fromJson(strResponse, CustomerSelectProfileResponse.class);
            if (customerSelectProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerSelectProfileResponse;
    }

    /**
     * The parameter order here is (customerId, accessToken), the reverse of getCustomerProfile's
     * order.
     */
    public static CustomerPersonalBusinessProfileResponse getCustomerPersonalProfile(int customerId, String accessToken, String profile_type) {
        String response = "";
        CustomerPersonalBusinessProfileResponse customerSignUpResponse = null;
        try {
            String getCustomerProfileURL = FULL_PATH + "get-customer-profile";
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profile_type)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(getCustomerProfileURL)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), getCustomerProfileURL);
            Log.i("RequestWrapper", " response: get-customer-profile personal" + response);
            response = Utils.fixResponseObjects(response);
            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerSignUpResponse = MainApplication.gson.fromJson(response, CustomerPersonalBusinessProfileResponse.class);
            if (customerSignUpResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerSignUpResponse;
    }

    public static CustomerPaymentMethodsResponse getCustomerPaymentMethods(String accessToken, int customerId, int profile_id) {
        String response = "";
        CustomerPaymentMethodsResponse customerPaymentMethodsResponse = null;
        try {
            String getCustomerProfileURL = FULL_PATH + "get-customer-payments-methods";
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add("access_token", accessToken)
                    .add("customer_id", "" + customerId)
                    .add("os", "android")
                    .add("s3", "1");
            // A profile_id of 0 means "none", so the field is left out of the form entirely rather
            // than posted as "0".
            if (profile_id != 0)
                formBodyBuilder.add("profile_id", "" + profile_id);
            FormBody requestBody = formBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(getCustomerProfileURL)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }

            sendWebServiceError(response, requestBodyToString(request), getCustomerProfileURL);
            Log.i("RequestWrapper", " response: get-customer-payments-methods" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerPaymentMethodsResponse = MainApplication.gson.fromJson(response, CustomerPaymentMethodsResponse.class);
            if (customerPaymentMethodsResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerPaymentMethodsResponse;
    }


    /**
     * business_profile_id is always sent here, including 0, unlike the payment-method calls, which
     * drop a 0 id.
     */
    public static CustomerPersonalBusinessProfileResponse getCustomerBusinessProfile(String accessToken, int customerId, String profile_type, int business_profile_id) {
        String response = "";
        CustomerPersonalBusinessProfileResponse customerPaymentMethodsResponse = null;
        try {
            String getCustomerProfileURL = FULL_PATH + "get-customer-profile";
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profile_type)
                    .add("business_profile_id", "" + business_profile_id)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(getCustomerProfileURL)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), getCustomerProfileURL);
            Log.i("RequestWrapper", " response: get-customer-profile business" + response);
            response = Utils.fixResponseObjects(response);
            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerPaymentMethodsResponse = MainApplication.gson.fromJson(response, CustomerPersonalBusinessProfileResponse.class);
            if (customerPaymentMethodsResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerPaymentMethodsResponse;
    }

    /**
     * Marks one payment method as the default, optionally scoped to a business profile.
     */
    public static MsgTypeResponse setDefaultPaymentMethod(String accessToken, int customerId, int defaultPaymentMethodId, int business_profile_id) {
        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String getCustomerProfileURL = FULL_PATH + "set-default-payment-method";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", accessToken)
                    .add("customer_id", "" + customerId)
                    .add("default_payment_method_id", "" + defaultPaymentMethodId)
                    .add("os", "android")
                    .add("s3", "1");

            // Both -1 and 0 mean "no business profile" here, so business_profile_id is sent only
            // for a positive or other non-sentinel id. Omitting the field, not sending 0, is what
            // the server gets when no business profile is chosen.
            if (business_profile_id != -1 && business_profile_id != 0)
                formBuilder.add("business_profile_id", "" + business_profile_id);
            FormBody requestBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(getCustomerProfileURL)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), getCustomerProfileURL);
            Log.i("RequestWrapper", " response: set-default-payment-method" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * Appends the os, s3 and number-format markers to the caller's builder in place and posts it
     * to the personal-profile edit endpoint.
     */
    public static MsgTypeResponse editPersonalCustomerProfile(FormBody.Builder formBuilder) {
        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String editPersonalCustomerProfileURL = FULL_PATH + "edit-personal-customer-profile";
            formBuilder.add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");
            FormBody requestBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(editPersonalCustomerProfileURL)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), editPersonalCustomerProfileURL);
            Log.i("RequestWrapper", " response: edit-personal-customer-profile" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * The profile id is posted under the plain key "id", not profile_id.
     */
    public static MsgTypeResponse deleteBusinessCustomerProfile(String accessToken, int customerId, int profileId) {
        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String deleteBusinessCustomerProfileURL = FULL_PATH + "delete-business-customer-profile";
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer_id", "" + customerId)
                    .add("id", "" + profileId)
                    .add("os", "android")
                    .add("s3", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(deleteBusinessCustomerProfileURL)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response serverResponse = MainApplication.client.newCall(request).execute();
            if (serverResponse.body() != null) {
                response = serverResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), deleteBusinessCustomerProfileURL);


            Log.i("RequestWrapper", " response: delete-business-customer-profile" + response);
            response = Utils.fixResponseObjects(response);
            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * Fields appended with +"" send the text "null" when the value is null. country, state and
     * access_token are added as is.
     */
    public static MsgTypeResponse addEditBusinessCustomerProfile(String access_token , int id , String unit_lot_number
            , String street_number, String street_address, String suburb, String postcode, String po_box
            , String state, String country, double lat, double lon, int industry_type_id, String business_name
            , int profile_id, String email1, int default_payment_method_id) {
        String customerProfileUrl = FULL_PATH + "add-edit-business-customer-profile";
        String apiName = "add-edit-business-customer-profile";
        String responseBody = "";
        MsgTypeResponse msgTypeResponse = null;

        try {
            FormBody.Builder addEditBusinessCustomerBuilder = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("customer_id", id +"")
                    .add("unit_lot_number", unit_lot_number +"")
                    .add("street_number", street_number +"")
                    .add("street_address", street_address +"")
                    .add("suburb", suburb +"")
                    .add("postcode", postcode +"")
                    .add("po_box", po_box +"")
                    .add("country", country)
                    .add("state", state)
                    .add("lat", lat +"")
                    .add("lon", lon +"")
                    .add("business_name", business_name +"")
                    .add("industry_type_id", industry_type_id +"")
                    .add("default_payment_method_id", default_payment_method_id+"")
                    .add("email1", email1+"")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            // -1 means no profile id. The "id" field is then left out of the form entirely rather
            // than sent as -1.
            if (profile_id != -1)
                addEditBusinessCustomerBuilder.add("id", profile_id+"");

            RequestBody formBody = addEditBusinessCustomerBuilder.build();
            Request request = new Request.Builder()
                    .url(customerProfileUrl)
                    .post(formBody)
                    .build();
            // This logs the whole form, including the access token.
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseBody = response.body().string();
            }
            // Every raw body is handed to sendWebServiceError before it is parsed, including an
            // empty one and successful ones.
            sendWebServiceError(responseBody, requestBodyToString(request), customerProfileUrl);
            Log.i("RequestWrapper", " response: " + apiName + responseBody);
            // The body goes through Utils.fixResponseObjects before Gson sees it. A null or empty
            // result from that step counts as the server being down.
            String result = Utils.fixResponseObjects(responseBody);
            if (result == null || result.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(result, MsgTypeResponse.class);
                if (msgTypeResponse == null) {
                    // This is the only method that reports the fixed-up text a second time when
                    // parsing gives null.
                    sendWebServiceError(result, requestBodyToString(request), customerProfileUrl);
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);

            ex.printStackTrace();

        }
        return msgTypeResponse;
    }

    /**
     * The caller owns the builder and fills in the endpoint fields. This method appends the common
     * os/s3/new_number_format fields to the caller's builder before building it, so a reused
     * builder gets them twice.
     */
    public static MsgTypeResponse editBasicCustomerProfile(FormBody.Builder formBodyBuilder) {
        String customerProfileUrl = FULL_PATH + "edit-basic-customer-profile";
        String apiName = "edit-basic-customer-profile";
        String result;
        MsgTypeResponse msgTypeResponse = null;

        try {
            formBodyBuilder.add("os", "android");
            formBodyBuilder.add("s3", "1");

                formBodyBuilder.add("new_number_format", "1");

            RequestBody formBody = formBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(customerProfileUrl)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            result = "";
            if (response.body() != null)
            result = response.body().string();

            sendWebServiceError(result, requestBodyToString(request), customerProfileUrl);

            Log.i("RequestWrapper", " response: " + apiName + result);

            String fixedResult = Utils.fixResponseObjects(result);
            if (fixedResult == null || fixedResult.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(fixedResult, MsgTypeResponse.class);
                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * universal_login is sent as its int text and is expected to be 0 or 1. The access token
     * travels in the "activation_code" field.
     */
    public static LoginResponse changePassword(String newPassword, String access_token, int universal_login /*0/1*/){
        String changePasswordURL = FULL_PATH + "change-password";
        String apiName = "change-password";
        String result ="";
        LoginResponse loginResponse = null;

        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("password", newPassword)
                    .add("activation_code", access_token)
                    .add("universal_login", universal_login+"")
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(changePasswordURL)
                    .post(formBody)
                    .build();
            // The body holds the new password, so it is not logged
            Log.i("RequestWrapper", "Request: " + request);
            // The response body can only be read once, so it is read into result here and
            // everything after this works on that string.
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
            result = response.body().string();

            sendWebServiceError(result, requestBodyToString(withoutPassword(request)), changePasswordURL);

            Log.i("RequestWrapper", " response: " + apiName + result);

            String fixedResult = Utils.fixResponseObjects(result);
            if (fixedResult == null || fixedResult.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                loginResponse = MainApplication.gson.fromJson(fixedResult, LoginResponse.class);
                if (loginResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return loginResponse;
    }

    /**
     * Spaces are stripped from the code before it is sent, so "12 34" is posted as "1234".
     */
    public static MsgTypeResponse checkVerificationCode(String code) {
        String loginUrl = FULL_PATH + "check-verification-code";
        String apiName = "check-verification-code";
        String result ="";
        MsgTypeResponse msgTypeResponse = null;

        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("activation_code", Utils.removeSpaces(code))
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(loginUrl)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
            result = response.body().string();

            sendWebServiceError(result, requestBodyToString(request), loginUrl);

            Log.i("RequestWrapper", " response: " + apiName + result);

            String fixedResult = Utils.fixResponseObjects(result);
            if (fixedResult == null || fixedResult.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(fixedResult, MsgTypeResponse.class);
                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * company_id and universal_login=1 are added only for universal login. Otherwise the form
     * carries only email, byVerification and os.
     */
    public static LoginResponse resetPasswordByVerification(String email, boolean isUniversalLogin) {

        String resetPasswordUrl = FULL_PATH + "reset-password";
        // This name tags the log line even when isUniversalLogin is false.
        String apiName = "reset-password universal_login";
        String result ="";
        LoginResponse loginResponse = null;

        try {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("email", email+"")
                    .add("byVerification", "1")
                    .add("os", "android");
            if (isUniversalLogin) {
                formBuilder.add("company_id", Constants.COMPANY_ID)
                        .add("universal_login", "1");
            }

            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(resetPasswordUrl)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
            result = response.body().string();

            sendWebServiceError(result, requestBodyToString(request), resetPasswordUrl);

            Log.i("RequestWrapper", " response: " + apiName + result);

            String fixedResult = Utils.fixResponseObjects(result);
            if (fixedResult == null || fixedResult.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                loginResponse = MainApplication.gson.fromJson(fixedResult, LoginResponse.class);
                if (loginResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return loginResponse;
    }

    /**
     * This posts to the same reset-password endpoint as the other reset methods. The form fields
     * alone select the universal-login variant.
     */
    public static LoginResponse resetPasswordUniversalLogin(String email) {

        String resetPasswordUrl = FULL_PATH + "reset-password";
        String apiName = "reset-password";
        String result ="";
        LoginResponse loginResponse = null;

        try {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("company_id", Constants.COMPANY_ID)
                    .add("universal_login", "1")
                    .add("email", email+"")
                    .add("os", "android")
                    .add("s3", "1");


            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(resetPasswordUrl)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
            result = response.body().string();

            sendWebServiceError(result, requestBodyToString(request), resetPasswordUrl);

            Log.i("RequestWrapper", " response: " + apiName + " universal_login" + result);

            String fixedResult = Utils.fixResponseObjects(result);
            if (fixedResult == null || fixedResult.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                loginResponse = MainApplication.gson.fromJson(fixedResult, LoginResponse.class);
                if (loginResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return loginResponse;
    }

    /**
     * userRole is added without +"", unlike email.
     */
    public static MsgTypeResponse resetPasswordByAccount(String email, String userRole) {

        String resetPasswordUrl = FULL_PATH + "reset-password";
        String apiName = "reset-password";
        String result ="";
        MsgTypeResponse msgTypeResponse = null;

        try {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("user_role", userRole)
                    .add("company_id", Constants.COMPANY_ID)
                    .add("email", email+"")
                    .add("os", "android")
                    .add("s3", "1");


            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(resetPasswordUrl)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
            result = response.body().string();

            sendWebServiceError(result, requestBodyToString(request), resetPasswordUrl);

            Log.i("RequestWrapper", " response: " + apiName + result);

            String fixedResult = Utils.fixResponseObjects(result);
            if (fixedResult == null || fixedResult.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(fixedResult, MsgTypeResponse.class);

                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * This is the same call as resetPasswordByAccount with the role fixed to "customer".
     */
    public static MsgTypeResponse resetCustomerPassword(String email) {

        String resetPasswordUrl = FULL_PATH + "reset-password";
        String apiName = "reset-password";
        String result ="";
        MsgTypeResponse msgTypeResponse = null;

        try {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("email", email+"")
                    .add("os", "android")
                    .add("s3", "1");


            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(resetPasswordUrl)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
            result = response.body().string();

            sendWebServiceError(result, requestBodyToString(request), resetPasswordUrl);

            Log.i("RequestWrapper", " response: " + apiName + result);

            String fixedResult = Utils.fixResponseObjects(result);
            if (fixedResult == null || fixedResult.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(fixedResult, MsgTypeResponse.class);

                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return msgTypeResponse;
    }


    /**
     * An empty companyId leaves company_id out of the form. A null companyId throws here, which is
     * caught, so the method returns null.
     */
    public static MsgTypeResponse resetContractorPassword(String email, String companyId) {

        String resetPasswordUrl = FULL_PATH + "reset-password";
        String apiName = "reset-password";
        String result ="";
        MsgTypeResponse msgTypeResponse = null;

        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (!companyId.equalsIgnoreCase(""))
                formBuilder.add("company_id", companyId);
            formBuilder.add("os", "android");
            formBuilder.add("s3", "1");
            formBuilder.add("email", email+"");
            RequestBody formBody = formBuilder.build();


            Request request = new Request.Builder()
                    .url(resetPasswordUrl)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
            result = response.body().string();

            sendWebServiceError(result, requestBodyToString(request), resetPasswordUrl);

            Log.i("RequestWrapper", " response: " + apiName + result);

            String fixedResult = Utils.fixResponseObjects(result);
            if (fixedResult == null || fixedResult.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(fixedResult, MsgTypeResponse.class);

                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return msgTypeResponse;
    }

    public static MsgTypeResponse sendBookingConfirmationAsEmail(String bookingId, String email) {

        // The variable name is reused from the reset methods, but this URL is the
        // booking-confirmation email endpoint.
        String resetPasswordUrl = FULL_PATH + "send-booking-confirmation-email";
        String apiName = "send-booking-confirmation-email";
        String result ="";
        MsgTypeResponse msgTypeResponse = null;

        try {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("booking_id", bookingId+"")
                    .add("email", email+"")
                    .add("os", "android")
                    .add("s3", "1");


            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(resetPasswordUrl)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
            result = response.body().string();

            sendWebServiceError(result, requestBodyToString(request), resetPasswordUrl);

            Log.i("RequestWrapper", " response: " + apiName + result);

            String fixedResult = Utils.fixResponseObjects(result);
            if (fixedResult == null || fixedResult.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(fixedResult, MsgTypeResponse.class);

                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return msgTypeResponse;
    }

    public static CustomerFaqs getAllGeneralFaqs(String access_token, int page_number, int customer_id) {

        String getAllGeneralFaqsUrl = FULL_PATH + "get-all-general-faqs";
        String apiName = "get-all-general-faqs";
        String result ="";
        CustomerFaqs customerFaqs = null;

        // The form and request are built outside the try, so an exception while building them
        // reaches the caller instead of being recorded.
        RequestBody formBody = new FormBody.Builder()
                .add("access_token", access_token)
                .add("customer_id", customer_id+"")
                .add("page_number", page_number+"")
                .add("os", "android")
                .add("s3", "1")
                .build();
        Request request = new Request.Builder()
                .url(getAllGeneralFaqsUrl)
                .post(formBody)
                .build();
        Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );

        try {
            Response response = MainApplication.client.newCall(request).execute();
            // Unlike the other methods, a null body skips parsing and the server-down message, and
            // the method returns null silently.
            if (response.body() != null) {
                result = response.body().string();
                sendWebServiceError(result, requestBodyToString(request), getAllGeneralFaqsUrl);
                Log.i("RequestWrapper", " response: " + apiName + result);
                String fixedResult = Utils.fixResponseObjects(result);
                if (fixedResult == null || fixedResult.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    customerFaqs = MainApplication.gson.fromJson(fixedResult, CustomerFaqs.class);
                    if (customerFaqs == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return customerFaqs;
    }

    public static CustomerTermsAndConditionsResponse getTermsAndConditions(String accessToken , int customerId) {
        String termsAndConditionsUrl = FULL_PATH + "get-terms-and-conditions";
        String apiName = "get-terms-and-conditions";
        String responseBody = "";
        CustomerTermsAndConditionsResponse customerTermsAndConditionsResponse = null;

        try {

            FormBody.Builder bookNowBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("customer_id", customerId+"")
                    .add("os", "android")
                    .add("s3", "1");

            RequestBody formBody = bookNowBuilder.build();
            Request request = new Request.Builder()
                    .url(termsAndConditionsUrl)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseBody = response.body().string();
            }
            sendWebServiceError(responseBody, requestBodyToString(request), termsAndConditionsUrl);
            Log.i("RequestWrapper", " response: " + apiName + responseBody);

            String result = Utils.fixResponseObjects(responseBody);
            if (result == null || result.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                customerTermsAndConditionsResponse = MainApplication.gson.fromJson(result, CustomerTermsAndConditionsResponse.class);

                if (customerTermsAndConditionsResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();

        }
        return customerTermsAndConditionsResponse;
    }

    /**
     * This parses the raw body without Utils.fixResponseObjects, unlike the methods above. The
     * type is fixed to "invoice" and processTypeId is sent as its id.
     */
    public static EmailResponse getCustomerEmailContent(String access_token, int processTypeId, int customerId) {
        String url = FULL_PATH + "get-email-content";
        String apiName= "";
        String result = "";
        EmailResponse emailResponse = null;

        try {

            FormBody.Builder requestBuilder = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("type", "invoice")
                    .add("id", processTypeId+"")
                    .add("user_role", "customer")
                    .add("customer_id", customerId+"")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("s3", "1");
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBuilder.build())
                    .build();

            // The call runs before the request is logged, so a network failure means the request
            // never appears in the log.
            Response response = MainApplication.client.newCall(request).execute();
            apiName = "get-email-content customer";
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            if (response.body() != null)
            result = response.body().string();
            sendWebServiceError(result, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: " + apiName + result);

            // Only a body that is exactly empty counts as server down. Whitespace still goes to
            // Gson.
            if (result.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else
                emailResponse = MainApplication.gson.fromJson(result, EmailResponse.class);
            if (emailResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return emailResponse;
    }

    public static MsgResponse sendCustomerEmailContent(String access_token, int processTypeId, String to,
                                                       String cc,
                                                       String subject, String body, int withPdf, String download_link,
                                                       int customerId) {
        String url = FULL_PATH + "send-email-from-app";
        String apiName= "";
        String result = "";
        MsgResponse msgResponse = null;

        try {

            // Subject and body go through Utils.fixRequestObjects before sending. download_link is
            // added without +"".
            FormBody.Builder requestBuilder = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("type", "invoice")
                    .add("id", processTypeId+"")
                    .add("to", to+"")
                    .add("cc", cc+"")
                    .add("subject", Utils.fixRequestObjects(subject)+"")
                    .add("body", Utils.fixRequestObjects(body)+"")
                    .add("pdf_attachment", withPdf+"")
                    .add("attachment_full_path", download_link)
                    .add("user_role", "customer")
                    .add("customer_id", customerId+"")
                    .add("return_merged_visits", "1")
                    ;

            requestBuilder.add("os", "android");
            requestBuilder.add("s3", "1");

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBuilder.build())
                    .build();

            Response response = MainApplication.client.newCall(request).execute();
            apiName = "send-email-from-app customer";
            Log.i("RequestWrapper", "Request: " + request + "\n " +requestBodyToString(request) );
            if (response.body() != null)
            result = response.body().string();
            sendWebServiceError(result, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: " + apiName + result);

            if (result.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else
                msgResponse = MainApplication.gson.fromJson(result, MsgResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return msgResponse;
    }

    /**
     * files_path is sent as the JSONArray's string form, for example ["a.jpg","b.jpg"], in a
     * single form field.
     */
    public static MsgTypeResponse uploadCustomerAvatar(JSONArray filesArray, int customerId, String accessToken){
        JSONArray files_path = filesArray;
        String apiName = "upload-customer-avatar";
        String responseBody = "";

        try {

            FormBody.Builder uploadProofOfAbnBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("user_role", "customer")
                    .add("customer_id", customerId+"")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("files_path", files_path+"");

            RequestBody formBody = uploadProofOfAbnBuilder.build();
            String URL = FULL_PATH + "upload-customer-avatar";
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
            responseBody = response.body().string();
            sendWebServiceError(responseBody, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "Response " + apiName + " " + responseBody);

            // This parses the raw body without Utils.fixResponseObjects.
            if (responseBody.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                MsgTypeResponse msgTypeResponse = MainApplication.gson.fromJson(responseBody, MsgTypeResponse.class);
                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                return msgTypeResponse;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        // This is reached only when an exception was caught.
        return null;
    }

    public static MsgTypeResponse deleteCustomerAvatar(String accessToken, int customerId) {
        String apiName = "delete-customer-avatar";
        String responseBody = "";
        MsgTypeResponse msgTypeResponse = null;

        try {
            FormBody.Builder deleteCustomerAvatarFormBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("user_role", "customer")
                    .add("customer_id", customerId+"")
                    .add("os", "android")
                    .add("s3", "1");

            String URL = FULL_PATH + "delete-customer-avatar";
            RequestBody formBody = deleteCustomerAvatarFormBuilder.build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            // The request is logged only after the call returns.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request) );
            if (response.body() != null)
            responseBody = response.body().string();
            sendWebServiceError(responseBody, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "response: " + apiName + " " + responseBody);
            String result = Utils.fixResponseObjects(responseBody);
            if (result == null || result.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(result, MsgTypeResponse.class);
                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                // A parsed response that is not authorized still opens the not-authorized dialog
                // and is then returned to the caller rather than null.
                if (!msgTypeResponse.isAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * Returns null when the reply is empty or unreadable, after showing the server-down message;
     * on an exception the null result is returned without that message.
     */
    public static ChatWithOfficeResponse getChatsCustomerWithOffice(int customer_id, String accessToken, int page_number) {
        String responseBody ="";
        String url = FULL_PATH + "get-customer-discussion";
        Request request = null;
        ChatWithOfficeResponse getChatWithOfficeResponse = null;

        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer_id", customer_id+"")
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format","1")
                    .add("page_number", page_number+"")
                    .build();

            request = new Request.Builder().url(url).post(formBody).build();
            // The full request body, including the access token, is written to the log.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            // execute() blocks the calling thread until the reply arrives, so these methods must
            // be called off the main thread.
            Response response = MainApplication.client.newCall(request).execute();
            // The body string can be read only once, so it is kept in responseString for both
            // reporting and parsing.
            if (response.body() != null) responseBody = response.body().string();

            // The reply is handed to the error reporter before parsing, so failed or odd replies
            // are reported even when parsing later throws.
            sendWebServiceError(responseBody, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response get-customer-discussion " + responseBody);
            getChatWithOfficeResponse = MainApplication.gson.fromJson(responseBody, ChatWithOfficeResponse.class);
            // Gson returns null for an empty body, so an empty reply ends up here and shows the
            // server-down message.
            if (getChatWithOfficeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return getChatWithOfficeResponse;
    }

    /**
     * The message text goes through the customer request helper before sending.
     */
    public static AddChatWithOfficeResponse addCustomerChat(int customer_id, String accessToken, ChatWithOfficeResultObject chatWithOfficeResultObject, JSONArray imagesPath, String audio)
    {
        AddChatWithOfficeResponse addChatWithOfficeResponse = null;
        String responseString ="";
        String url = FULL_PATH + "add-customer-discussion";
        Request request = null;
        try
        {
            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("user_role", "customer")
                    .add("access_token", accessToken)
                    .add("customer_id", customer_id+"")
                    .add("os", "android")
                    .add("s3","1");

            // With no audio the typed message and any file paths are sent; with audio only the
            // is_audio flag and the paths go out, and the message text is left out of the form.
            if (audio == null) {
                formBodyBuilder.add("user_message", CustomerUtils.fixRequestObjects(chatWithOfficeResultObject.getUser_message()) + "")
                        .add("files_path", imagesPath + "");

            } else {
                formBodyBuilder.add("is_audio", "1");
                formBodyBuilder.add("files_path", imagesPath + "");
            }




            RequestBody formBody = formBodyBuilder.build();


            request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "request " + request + "\n "+requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " responseString: add-customer-discussion" + responseString);

            // The reply is parsed before the empty check, so an empty body returns null through
            // the early return below, while a non-empty body that Gson reads as null is still
            // passed back as null without the server-down message.
            addChatWithOfficeResponse = MainApplication.gson.fromJson(responseString, AddChatWithOfficeResponse.class);

            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addChatWithOfficeResponse;

    }

    /**
     * The caller supplies the whole form, including access token and ids; this method only adds
     * nothing and posts it as given.
     */
    public static DeleteDiscussionResponse deleteCustomerChatWithOffice(FormBody.Builder formBody)
    {
        DeleteDiscussionResponse deleteDiscussionResponse = null;
        String responseString;
        String url;
        Request request;
        try
        {
            url = FULL_PATH + "delete-customer-discussion";
            // Building here consumes the caller's fields as they are at this moment; fields added
            // to the builder later are not sent.
            final RequestBody requestBody = formBody.build();

            request = new Request.Builder().url(url).post(requestBody).build();

            Response response = MainApplication.client.newCall(request).execute();

            responseString ="";
            if (response.body() != null) responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString delete-customer-discussion " + responseString);
            deleteDiscussionResponse = MainApplication.gson.fromJson(responseString, DeleteDiscussionResponse.class);
            if (deleteDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return deleteDiscussionResponse;
    }


    /**
     * The request is built outside the try, so a null access token makes the form builder throw
     * out of this method.
     */
    public static CustomerGetReferralCodeResponse getReferralCodeForCustomer(int customerId, String accessToken)
    {
        String responseString = null;
        Request request;
        String url = FULL_PATH+"generate-referral-code";
        RequestBody requestBody;
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("access_token", accessToken);
        formBodyBuilder.add("customer_id", customerId+"");
        formBodyBuilder.add("user_role", "customer");
        formBodyBuilder.add("os", "android");
        formBodyBuilder.add("s3","1");
        formBodyBuilder.add("new_number_format","1");

        requestBody = formBodyBuilder.build();

        request =  new Request.Builder().url(url).post(requestBody).build();

        Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
        try {
            Response response = MainApplication.client.newCall(request).execute();
            if(response.body() != null)
                responseString = response.body().string();
            else
                responseString = null;

            sendWebServiceError(responseString, requestBodyToString(request), url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // responseString may still be null here when the call threw or the body was missing.
        responseString = Utils.fixResponseObjects(responseString);
        CustomerGetReferralCodeResponse getReferralCodeForCustomer
                = null;
        // A null or empty body after an IOException still reaches this check, so network failures
        // show the server-down message and return null rather than throwing.
        if(responseString!= null && !responseString.isEmpty())
            getReferralCodeForCustomer = MainApplication.gson.fromJson(responseString
                    ,CustomerGetReferralCodeResponse.class);
        else {
            ShowErrorMessageServerDown();
            return null;
        }

        return getReferralCodeForCustomer;
    }


    public static CheckReferralCodeValidityResponse CheckReferralCodeValidity(int customerId, String ReferralCode,double total)
    {
        String responseString="";
        Request request;
        String url = FULL_PATH + "check-referral-code-validity";

        CheckReferralCodeValidityResponse checkReferralCodeValidityResponse = null;
        try
        {
            RequestBody formBody;
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            // Concatenating with "" sends a null referral code as the text "null".
            formBodyBuilder.add("referral_code", ReferralCode + "");
            // total is sent as Java's double text form, so 25 is sent as "25.0".
            formBodyBuilder.add("total", total + "");

            formBodyBuilder.add("customer_id", customerId + "");
            formBodyBuilder.add("user_role", "customer");
            formBodyBuilder.add("os", "android");
            formBodyBuilder.add("s3", "1");
            formBodyBuilder.add("new_number_format","1");
            formBody = formBodyBuilder.build();
            request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-referral-code-validity " + responseString);
            // The empty check runs after the response helper, so a body the helper turns empty
            // also counts as server down.
            if(responseString!= null && !responseString.isEmpty())
                checkReferralCodeValidityResponse =
                        MainApplication.gson.fromJson(responseString, CheckReferralCodeValidityResponse.class);
            else {
                ShowErrorMessageServerDown();
                return null;
            }

            // A non-empty body that still parses to null gets the same server-down handling as an
            // empty one.
            if (checkReferralCodeValidityResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return checkReferralCodeValidityResponse;
    }


    /**
     * All payment fields come from the caller's builder; this method adds none of its own and
     * returns null on an empty or unreadable reply.
     */
    public static CustomerPayNowResponse customerPayNow(FormBody.Builder formBody)
    {
        String responseString;
        Request request;
        String url;

        CustomerPayNowResponse customerPayNowResponse = null;
        try
        {
            url = FULL_PATH + "pay-now";

            final RequestBody requestBody = formBody.build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            responseString = "";
            if (response.body() != null) responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: pay-now " + responseString);

            if(responseString!= null && !responseString.isEmpty())
                customerPayNowResponse =
                        MainApplication.gson.fromJson(responseString, CustomerPayNowResponse.class);
            else {
                ShowErrorMessageServerDown();
                return null;
            }

            if (customerPayNowResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerPayNowResponse;
    }



    /**
     * The card to delete and the credentials are taken entirely from the caller's builder.
     */
    public static CustomerDeleteCardResponse deleteCustomerCard(FormBody.Builder formBody) {

        String responseString;
        Request request;
        String url;

        CustomerDeleteCardResponse customerDeleteCardResponse = null;
        try {
            url = FULL_PATH + "delete-customer-billing-info";

            final RequestBody requestBody = formBody.build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            responseString = "";
            if (response.body() != null) responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: delete-customer-billing-info " + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if(responseString!= null && !responseString.isEmpty())
                customerDeleteCardResponse =
                        MainApplication.gson.fromJson(responseString, CustomerDeleteCardResponse.class);
            else {
                ShowErrorMessageServerDown();
                return null;
            }

            if (customerDeleteCardResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerDeleteCardResponse;
    }

    /**
     * Despite its name this returns the updated booking details after the services are removed.
     */
    public static CustomerGetBookingDetailsResponse deleteCustomerService(int customerId,
                                                                          String accessToken,
                                                                          int bookingId,
                                                                          JSONArray services) {

        String responseString;
        Request request;
        String url;

        CustomerGetBookingDetailsResponse customerGetBookingDetailsResponse = null;
        try
        {
            url = FULL_PATH + "delete-service";

            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            // Concatenation turns a null access token into the text "null" instead of failing in
            // the form builder.
            formBodyBuilder.add("access_token", accessToken + "");
            formBodyBuilder.add("customer_id", customerId + "");
            formBodyBuilder.add("booking_id", bookingId + "");
            // The services array is sent as its JSON text, for example ["1","2"].
            formBodyBuilder.add("services", "" + services);
            // These two flags ask the server for the newer linked-visits form of the booking
            // details that this method parses.
            formBodyBuilder.add("new_version_linking_services_visit", "1");
            formBodyBuilder.add("return_merged_visits", "1");
            formBodyBuilder.add("os", "android");
            formBodyBuilder.add("s3","1");
            formBodyBuilder.add("new_number_format","1");

            final RequestBody requestBody = formBodyBuilder.build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            responseString = "";
            if (response.body() != null) responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: delete-service " + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if(responseString!= null && !responseString.isEmpty())
                customerGetBookingDetailsResponse =
                        MainApplication.gson.fromJson(responseString, CustomerGetBookingDetailsResponse.class);
            else {
                ShowErrorMessageServerDown();
                return null;
            }

            if (customerGetBookingDetailsResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerGetBookingDetailsResponse;
    }


    /**
     * Posts to add-customer-billing-info, so the same endpoint serves both adding and editing
     * billing details depending on what the caller puts in the form.
     */
    public static AddCustomerBillingResponse getEditCustomerBillingInfo(FormBody.Builder formBody)
    {

        String responseString;
        Request request;
        String url;

        AddCustomerBillingResponse editCardResponse = null;
        try
        {
            url = FULL_PATH + "add-customer-billing-info";

            final RequestBody requestBody = formBody.build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            responseString = "";
            if (response.body() != null) responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: add-customer-billing-info " + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if(responseString!= null && !responseString.isEmpty())
                editCardResponse =
                        MainApplication.gson.fromJson(responseString, AddCustomerBillingResponse.class);
            else {
                ShowErrorMessageServerDown();
                return null;
            }

            if (editCardResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return editCardResponse;
    }



    public static MsgTypeResponse changeUserTimeZone(String timeZone , String accessToken) {
        String responseString;
        Request request;
        String url;

        MsgTypeResponse msgTypeResponse = null;
        try
        {
            url = FULL_PATH + "change-user-timezone";


            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add("access_token", accessToken);
            // The time zone goes through the request helper before it is put into the form.
            formBodyBuilder.add("timezone", Utils.fixRequestObjects(timeZone));
            formBodyBuilder.add("os", "android");
            formBodyBuilder.add("s3","1");
            final RequestBody requestBody = formBodyBuilder.build();

            request = new Request.Builder().url(url).post(requestBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            responseString = "";
            if (response.body() != null) responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: change-user-timezone " + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if(responseString!= null && !responseString.isEmpty())
                msgTypeResponse =
                        MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            else {
                ShowErrorMessageServerDown();
                return null;
            }

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }


    /**
     * Uses the stored login user rather than a passed token.
     */
    public static AllowedBookingStatusResponse getAllowedBookingStatus() {

        String responseString;
        Request request;
        String url;

        User loginUser = MainApplication.getLoginUser();
        AllowedBookingStatusResponse allowedBookingStatusResponse = null;
        // Without a logged-in user or access token no request is made and the method returns null
        // straight away.
        if (loginUser != null && MainApplication.getLoginUser().getAccess_token() != null)
        {
            try {
                url = FULL_PATH + "allowed-booking-status";

                FormBody.Builder formBodyBuilder = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android");

                final RequestBody requestBody = formBodyBuilder.build();


                request = new Request.Builder().url(url).post(requestBody).build();
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


                responseString = "";
                try {
                    // Network errors are swallowed by this inner catch so the method still goes on
                    // to the parse step with an empty response string, which Gson turns into a
                    // null result.
                    Response response = MainApplication.client.newCall(request).execute();
                    if (response.body() != null) responseString = response.body().string();
                    sendWebServiceError(responseString, requestBodyToString(request), url);
                    
                } catch (Exception e) {
                    // a failed call leaves the response empty
                }

                Log.i("RequestWrapper", " response: allowed-booking-status " + responseString);

                responseString = Utils.fixResponseObjects(responseString);
                try {
                    // A parse failure here only clears the stored "allowed-booking-status" web
                    // service flag and leaves the result null; the caller gets null both for a
                    // parse error and for an empty reply.
                    allowedBookingStatusResponse =
                            MainApplication.gson.fromJson(responseString, AllowedBookingStatusResponse.class);
                } catch (Exception e) {
                    // The web service flag is cleared under the endpoint name, so anything that
                    // reads "allowed-booking-status" from shared preferences sees this call as not
                    // succeeded.
                    SharedPreferenceConstant.setSharedPreferenceWebService(
                            "allowed-booking-status", false);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            }
            catch (Exception e)
            {
                SharedPreferenceConstant.setSharedPreferenceWebService(
                        "allowed-booking-status", false);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        return allowedBookingStatusResponse;
    }

    /**
     * Returns whatever Gson produces, including null for an empty body; exceptions are recorded
     * and also give null.
     */
    public static CustomerDetailsResponse getCustomerDetails(String accessToken,
                                                             String customer_id,
                                                             String userRole) {
        String responseString;
        Request request;
        String url;

        CustomerDetailsResponse customerDetailsResponse = null;
        try
        {
            url = FULL_PATH + "get-customer-details";

            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("user_role", userRole)
                    .add("customer_id", customer_id)
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format","1");

            final RequestBody requestBody = formBodyBuilder.build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();


            responseString = "";
            if (response.body() != null) responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response get-customer-details " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            // No empty or null check follows, so an empty reply gives a null result without the
            // server-down message.
            customerDetailsResponse = MainApplication.gson.fromJson(responseString, CustomerDetailsResponse.class);

        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return customerDetailsResponse;
    }



    /**
     * Unlike the other builder-taking methods, this one appends os and s3 before sending.
     */
    public static AddCustomerBillingResponse postCustomerGateWayAddPayment(FormBody.Builder formBody) {

        String responseString;
        Request request;
        String url;

        AddCustomerBillingResponse gateWayAddPaymentResponse = null;
        try
        {
            url = FULL_PATH + "add-customer-billing-info-gateway";

            // The os and s3 fields are appended to the caller's builder itself, so building the
            // same builder again would send them twice.
            formBody.add("os", "android");
            formBody.add("s3","1");
            final RequestBody requestBody = formBody.build();
            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            responseString = "";
            if (response.body() != null) responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: add-customer-billing-info-gateway " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            if(responseString!= null && !responseString.isEmpty())
                gateWayAddPaymentResponse =
                        MainApplication.gson.fromJson(responseString, AddCustomerBillingResponse.class);
            else {
                ShowErrorMessageServerDown();
                return null;
            }

            if (gateWayAddPaymentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return gateWayAddPaymentResponse;
    }

    /**
     * Reads the access token of the current login user rather than taking one as a parameter.
     */
    public static ContractorOutStandingPayments getContractorOutStandingPayments() {
        String responseString;
        Request request;
        String url;
        ContractorOutStandingPayments outStandingPayments = null;
        try {
            url = FULL_PATH + "get-contractor-outStanding-payments";
            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format","1");

            final RequestBody requestBody = formBodyBuilder.build();

            request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();


            responseString = "";
            if (response.body() != null) responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response get-contractor-outStanding-payments " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            // This endpoint returns null quietly on an empty reply; no server-down message is
            // shown and nothing is sent to Crashlytics.
            if(responseString!= null && !responseString.isEmpty())
                outStandingPayments =
                        MainApplication.gson.fromJson(responseString, ContractorOutStandingPayments.class);
            else
                return null;

            if (outStandingPayments == null)
            {
                return null;
            }
        }
        catch (Exception e)
        {
            // Exceptions here are only printed, not recorded to Crashlytics as in the other
            // methods.
            e.printStackTrace();
        }

        return outStandingPayments;
    }

    /**
     * Fetches outstanding payments with future=1, using the logged-in user's token. Any exception,
     * including a missing login user, is caught and yields null.
     */
    public static ContractorOutStandingPayments getContractorOutStandingFuturePayments() {
        ContractorOutStandingPayments contractorOutStandingPayments = null;

        try {
            String url = FULL_PATH + "get-contractor-outStanding-payments";

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("future", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            // Every response, including empty or failed ones, goes to sendWebServiceError together
            // with the request body and URL.
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "Response get-contractor-outStanding-payments future" + responseString);

            // fixResponseObjects may return null. Null and empty results both end the method with
            // a null return before Gson is reached.
            String trueResponseString = Utils.fixResponseObjects(responseString);
            if (trueResponseString != null) {
                try {
                    // isEmpty cannot throw on a non-null string, so the inner catch only guards
                    // against that case.
                    if (trueResponseString.isEmpty()) {
                        return contractorOutStandingPayments;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return contractorOutStandingPayments;
                }
            } else
                return contractorOutStandingPayments;

            // Gson returns null for an empty or whitespace-only document, so a null result is
            // returned directly without any user message.
            contractorOutStandingPayments = MainApplication.gson.fromJson(trueResponseString, ContractorOutStandingPayments.class);

            if (contractorOutStandingPayments == null) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contractorOutStandingPayments;
    }

    /**
     * Same endpoint as the future call, with next_week=1 instead of future=1. The response is
     * logged before the error report is sent, the reverse of the future variant.
     */
    public static ContractorOutStandingPayments getContractorOutStandingNextWeekPayments() {
        ContractorOutStandingPayments contractorOutStandingPayments = null;

        try {
            String url = FULL_PATH + "get-contractor-outStanding-payments";

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("next_week", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response get-contractor-outStanding-payments next week" + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), url);

            String trueResponseString = Utils.fixResponseObjects(responseString);
            if (trueResponseString != null) {
                try {
                    if (trueResponseString.isEmpty())
                        return contractorOutStandingPayments;
                } catch (Exception e) {
                    e.printStackTrace();
                    return contractorOutStandingPayments;
                }
            } else
                return contractorOutStandingPayments;

            contractorOutStandingPayments = MainApplication.gson.fromJson(trueResponseString, ContractorOutStandingPayments.class);

            if (contractorOutStandingPayments == null) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contractorOutStandingPayments;
    }

    public static PaymentTerms getPaymentTerms(String accessToken) {
        String url = RequestWrapper.FULL_PATH + "get-payment-terms";

        PaymentTerms paymentTerms = null;
        try {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response get-payment-terms " + responseString);

            // The raw body is parsed without fixResponseObjects, unlike the payment and customer
            // calls. A body that is not JSON throws, and the outer catch then returns null without
            // showing a message.
            paymentTerms = MainApplication.gson.fromJson(responseString, PaymentTerms.class);

            // Gson gives null for an empty body, so an empty reply shows the server-down message.
            if (paymentTerms == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return paymentTerms;
    }

    public static CancellationPolicy getCancellationPolicy(String accessToken) {
        String url = RequestWrapper.FULL_PATH + "get-cancelation-policy";

        CancellationPolicy cancellationPolicy = null;
        try {


            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response get-cancelation-policy " + responseString);

            // Parsed raw like the payment terms; an empty body shows the server-down message and
            // returns null.
            cancellationPolicy = MainApplication.gson.fromJson(responseString, CancellationPolicy.class);

            if (cancellationPolicy == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cancellationPolicy;
    }

    /**
     * Sends the running-late notice for one visit. The ids are sent as decimal text, and
     * return_merged_visits is always requested.
     */
    public static MsgResponse notifyAdminContractorLateForJob(String accessToken, int bookingID, int visitID, int isBase) {
        MsgResponse msgResponse = null;
        String responseString = "";
        String url = RequestWrapper.FULL_PATH + "fieldworker-running-late";

        try {


            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("booking_id", bookingID + "")
                    .add("visit_id", visitID + "")
                    .add("is_base", isBase + "")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response fieldworker-running-late " + responseString);

            msgResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);

            // The server-down message is shown, but null is still returned through the shared path
            // at the end.
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgResponse;
    }

    /**
     * Synchronized, so price calculations run one at a time across threads. The caller's builder
     * is mutated with company_id, os, s3 and new_number_format before it is built. Passing the
     * same builder twice therefore repeats those fields in the body.
     */
    public static synchronized CustomerAttributesPricesResponse countServiceAndAttributesPrices(FormBody.Builder formBuilder) {

        CustomerAttributesPricesResponse customerAttributesPricesResponse = null;
        String url = FULL_PATH + "count-service-and-attributes-prices";
        try {

            formBuilder.add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("s3", "1") .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n" + requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response count-service-and-attributes-prices " + responseString);
            // An empty body returns null without calling sendWebServiceError's companion message
            // ShowErrorMessageServerDown, unlike a body that parses to null.
            if(responseString.isEmpty()) return null;
            customerAttributesPricesResponse = MainApplication.gson.fromJson(responseString, CustomerAttributesPricesResponse.class);

            if (customerAttributesPricesResponse == null) {
                ShowErrorMessageServerDown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return customerAttributesPricesResponse;
    }

    /**
     * Serialises a request's body for logging and for the error report. A GET request has no body
     * and yields an empty string. Any failure, including running out of memory on a large body,
     * returns a fixed marker text instead of throwing.
     */
    private static String requestBodyToString (Request request) {
        try {
            // A fresh okio Buffer receives the body bytes, so the request itself is not consumed
            // and can still be sent after this call.
            final Buffer buffer = new Buffer();
            if (request.body() != null)
                request.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final OutOfMemoryError e) {
            return  "Failed to read request body*********** by Robin";
        } catch (Exception e) {
            return  "Failed to read request body*********** by Robin";
        }
    }

    public static SearchCustomerResponse searchForCustomer(String accessToken, String customerLike) {
        SearchCustomerResponse searchCustomerResponse = null;
        try {
            String url = FULL_PATH + "customer-search";

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer-like", customerLike)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            // The cleaned string replaces the raw one before parsing. A null from
            // fixResponseObjects makes Gson return null, which leads to the server-down branch.
            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString customer-search " + responseString);

            searchCustomerResponse = MainApplication.gson.fromJson(responseString, SearchCustomerResponse.class);

            if (searchCustomerResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            // Exceptions are recorded in Crashlytics, then the method returns the still-null
            // result.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return searchCustomerResponse;
    }

    /**
     * Sends the caller's customer fields after appending os, s3 and new_number_format to that
     * builder. The reply is parsed as a SearchCustomerResponse.
     */
    public static SearchCustomerResponse addCustomer(FormBody.Builder formBuilder) {
        SearchCustomerResponse addCustomerResponse = null;
        try {

            String url = FULL_PATH + "add-customer";

            formBuilder.add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString add-customer " + responseString);

            addCustomerResponse = MainApplication.gson.fromJson(responseString, SearchCustomerResponse.class);

            if (addCustomerResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addCustomerResponse;
    }

    /**
     * Mirrors addCustomer against the edit endpoint, and it also mutates the caller's builder.
     */
    public static SearchCustomerResponse editCustomer(FormBody.Builder formBuilder) {
        SearchCustomerResponse editCustomerResponse = null;
        try {
            String url = FULL_PATH + "edit-customer";

            formBuilder.add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString edit-customer " + responseString);

            editCustomerResponse = MainApplication.gson.fromJson(responseString, SearchCustomerResponse.class);

            if (editCustomerResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return editCustomerResponse;
    }

    public static String updateContractorSignature() {
        String url = FULL_PATH + "update-contractor-signature";

        String responseString = null;
        try {

            try {
                // HttpUrl.parse returns null for a malformed URL. The newBuilder call then throws,
                // which sends control to the fallback below.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

                urlBuilder.addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token());
                urlBuilder.addQueryParameter("company_id", MainApplication.getLoginUser().getCompany_id() + "");
                urlBuilder.addQueryParameter("os", "android").addQueryParameter("s3", "1");

                url = urlBuilder.build().toString();
            } catch (Exception e) {
                // Fallback used only when the URL cannot be parsed or a query value cannot be
                // added. Here the token and company id are concatenated without URL encoding, so
                // the os and s3 parameters are not sent. The company id is also taken from
                // Constants rather than from the login user.
                url += "?access_token=" + MainApplication.getLoginUser().getAccess_token() + "&company_id=" + Constants.COMPANY_ID;
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // For this GET request, requestBodyToString returns an empty string because there is
            // no body.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
                Log.i("RequestWrapper", "responseString update-contractor-signature " + responseString);

            } else
                responseString = null;

            // A non-empty body is returned raw and is not parsed; the caller interprets it. An
            // empty or missing body is treated as a server failure below.
            if (responseString != null && !responseString.isEmpty())
                return responseString;

                // The error is reported against the base endpoint path rather than against the URL
                // with the query string, so the access token does not appear in the reported
                // address.
                sendWebServiceError(responseString, requestBodyToString(request), FULL_PATH + "update-contractor-signature");
                ShowErrorMessageServerDown();
                return null;


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Reached only when an exception was caught after the body was read; it then returns
        // whatever body had been read, which may be null.
        return responseString;
    }

    public static CategoriesServicesResponse getServicesCategories(FormBody.Builder formBuilder, boolean isContractor) {

        String url, responseString;
        if (isContractor)
            url = FULL_PATH + "contractor/get-categories-list";
        else
            url = FULL_PATH + "customer/get-categories-list";
        Response response;
        Request request;

        try {
            // Adds return_all_service to the caller's builder before building. Unlike the other
            // catalogue calls, the os and s3 fields are expected to come from the caller.
            formBuilder.add("return_all_service", "1");
            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // The call runs before the request is logged, so a failing call leaves no request log
            // line.
            response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request getContractorServicesCategories " + request + "\n " + requestBodyToString(request));
            responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            String trueResponseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "Response: get-categories-list " + trueResponseString);

            // Null and empty bodies are reported with the server-down message before any parsing
            // is tried.
            if (trueResponseString == null || trueResponseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            CategoriesServicesResponse categoriesServicesResponse = MainApplication.gson.fromJson(trueResponseString, CategoriesServicesResponse.class);

            if (categoriesServicesResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            return categoriesServicesResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    public static ServicesByCategoryIDResponse getServicesByCategoryID(FormBody.Builder formBuilder, boolean isContractor) {
        String url, responseString;
        if (isContractor)
            url = FULL_PATH + "contractor/get-services-by-category-id";
        else
            url = FULL_PATH + "customer/get-services-by-category-id";
        Response response;
        Request request;

        try {
            // The caller's builder is built as given; any os, s3 or filter fields must already be
            // in it.
            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request getServicesByCategoryID " + request + "\n " + requestBodyToString(request));
            responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            String trueResponseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "Response: get-services-by-category-id " + trueResponseString);

            if (trueResponseString == null || trueResponseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            ServicesByCategoryIDResponse servicesByCategoryIDResponse = MainApplication.gson.fromJson(trueResponseString, ServicesByCategoryIDResponse.class);

            if (servicesByCategoryIDResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            return servicesByCategoryIDResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    public static ServicesDetailsResponse getServicesDetails(FormBody.Builder formBuilder, boolean isContractor) {
        String url, responseString;

        if (isContractor)
            url = FULL_PATH + "contractor/get-service-details";
        else
            url = FULL_PATH + "customer/get-service-details";

        Response response;
        Request request;
        try {
            // As with the services lookup, the caller supplies every form field.
            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request getServicesDetails " + request + "\n " + requestBodyToString(request));
            responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            String trueResponseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "Response: get-service-details " + trueResponseString);

            if (trueResponseString == null || trueResponseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            ServicesDetailsResponse servicesDetailsResponse = MainApplication.gson.fromJson(trueResponseString, ServicesDetailsResponse.class);

            if (servicesDetailsResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            return servicesDetailsResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    public static ServiceRatesResponse getServiceRates(int serviceID, String state, String suburb, String postcode, Double latitude, Double longitude) {
        String url, responseString = "";
        ServiceRatesResponse serviceRatesResponse = null;

        Response response;
        Request request;

        try {
            url = FULL_PATH + "service-rates";

            // Null arguments are sent as the literal text "null", because string concatenation
            // turns a null String or Double into "null".
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("service_id", "" + serviceID)
                    .add("state", "" + state)
                    .add("suburb", "" + suburb)
                    .add("postcode", "" + postcode)
                    .add("lat", latitude + "")
                    .add("lon", longitude + "")
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "get-rate-for-service: get-rate-for-service " + responseString);

            // An empty or null cleaned response returns null without showing the server-down
            // message. The same silence applies when parsing gives null.
            if (responseString == null || responseString.isEmpty())
                return null;

            serviceRatesResponse = MainApplication.gson.fromJson(responseString, ServiceRatesResponse.class);

            if (serviceRatesResponse == null) {
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return serviceRatesResponse;
    }

    /**
     * Requests one notification page for a customer. get_booking_data=0 leaves booking details out
     * of the response.
     */
    public static NotificationResponse getCustomerNotificationByPageNumber(int customerID, String accessToken, int pageNumber) {
        String responseString = "";
        String url = RequestWrapper.FULL_PATH + "customer-notifications";
        Request request;
        NotificationResponse notificationResponse = null;

        try {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("page_number", "" + pageNumber)
                    .add("customer_id", customerID + "")
                    .add("get_booking_data", "0")
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // Inner try: a network failure or an error while reading the body is swallowed here.
            // responseString stays empty, and the empty check below turns that case into the
            // server-down message and a null return.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                // Logged after execute, so a request that fails to send is never logged.
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null) {
                    responseString = response.body().string();
                }
                sendWebServiceError(responseString, requestBodyToString(request), url);

            } catch (Exception e) {
            }

            Log.i("RequestWrapper", "Response: customer-notifications   " + responseString);

            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            notificationResponse = MainApplication.gson.fromJson(responseString, NotificationResponse.class);

            if (notificationResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return notificationResponse;
    }

    /**
     * Loads a booking's attachments; the response flag decides whether the not-authorised dialog
     * is shown.
     */
    public static FileAttachmentResponse getFileAttachment(int bookingID, String accessToken) {
        String responseString = "";
        String url = RequestWrapper.FULL_PATH + "contractor/get-booking-attachments";
        Request request;
        FileAttachmentResponse fileAttachmentResponse = null;

        try {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("booking_id", bookingID + "")
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();


            // Same pattern as the notification call: transport errors are swallowed, and the
            // empty-response branch reports them as server down.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null) {
                    responseString = response.body().string();
                }

                sendWebServiceError(responseString, requestBodyToString(request), url);

            } catch (Exception e) {
            }

            Log.i("RequestWrapper", "Response: contractor/get-booking-attachments   " + responseString);

            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            fileAttachmentResponse = MainApplication.gson.fromJson(responseString, FileAttachmentResponse.class);

            if (fileAttachmentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // Authorised responses are returned normally. For unauthorised ones the dialog is
            // shown, but the response is still returned to the caller.
            if(!fileAttachmentResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return fileAttachmentResponse;
    }

    /**
     * Sends the travel radius for the logged-in contractor. It returns null on an empty reply or
     * an unparseable one, after showing the server-down message, and also returns null on any
     * exception, which goes to Crashlytics.
     */
    public static MsgTypeResponse updateContractorProfile(String travelRadius) {
        MsgTypeResponse msgResponse = null;
        String response = "";
        try {
            String url = FULL_PATH + "contractor/update-contractor-profile";


            // getLoginUser() is read inside the try, so when no user is logged in the resulting
            // exception is caught and the method returns null.
            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("travel_radius", ""+travelRadius)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("s3", "1");

            FormBody body = bodyBuilder.build();
            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();

            if (r.body() != null) {
                response = r.body().string();
            }
            // The error report is sent before any parsing, so it still goes out for replies that
            // later fail to parse.
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: contractor/update-contractor-profile" + response);

            // Replies pass through Utils.fixResponseObjects before Gson; null or empty output is
            // treated as the server being down.
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Posts the bio text for the logged-in user. The "" + concatenation sends a null bioText as
     * the text "null".
     */
    public static MsgTypeResponse editBio(String bioText) {
        MsgTypeResponse msgResponse = null;
        String response = "";
        try {
            String url = FULL_PATH + "edit-bio";


            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("bio_text", "" + bioText)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("s3", "1");

            FormBody body = bodyBuilder.build();
            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();

            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: edit-bio" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Loads the property fields for one customer property. It has the same null-on-failure
     * contract as the other POST calls.
     */
    public static CustomerProperties getCustomerPropertyFields(String current_role, String access_token, int customer_id,
                                                               int customer_property_id, int property_id) {
        CustomerProperties customerProperties = null;
        String response = "";
        // Without a token the call is never made and null is returned, with no server-down
        // message.
        if(access_token == null){
            return null;
        }
        try {

            String url = FULL_PATH + "get-customer-property-fields";

            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1");

            bodyBuilder.add("access_token", access_token)
                    .add("user_role", current_role)
                    .add("customer_id", ""+customer_id)
                    .add("customer_property_id", ""+customer_property_id)
                    .add("property_id", ""+property_id);

            FormBody body = bodyBuilder.build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            // In this method the response is logged before the error report, the reverse of the
            // other calls; the two steps are independent.
            Log.i("RequestWrapper", " response: get-customer-property-fields" + response);
            sendWebServiceError(response, requestBodyToString(request), url);
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerProperties = MainApplication.gson.fromJson(jsonOutput, CustomerProperties.class);
            if (customerProperties == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerProperties;
    }

    /**
     * Lists a customer's properties. The token is sent only for a real customer id.
     */
    public static CompanyCustomerPropertiesResponse getCompanyCustomerProperties(String access_token,
                                                                                 int customer_id, String current_role) {
        String response = "";

        CompanyCustomerPropertiesResponse companyCustomerPropertiesResponse = null;
        try {
            String url = FULL_PATH + "get-company-customer-properties";

            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("user_role", current_role)
                    .add("customer_id", ""+customer_id);

            // A guest customer (id -1) is identified by the company instead of a token
            if(customer_id==-1)
                bodyBuilder.add("company_id", Constants.COMPANY_ID);
            else
                bodyBuilder.add("access_token", ""+access_token);

            FormBody body = bodyBuilder.build();
            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: get-company-customer-properties" + response);
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            companyCustomerPropertiesResponse = MainApplication.gson.fromJson(jsonOutput, CompanyCustomerPropertiesResponse.class);
            if (companyCustomerPropertiesResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return companyCustomerPropertiesResponse;
    }

    /**
     * Saves the property fields for a new or existing property; is_new is passed through
     * unchanged. return_merged_visits=1 asks for merged visit data in the reply.
     */
    public static MsgTypeResponse savePropertyFields(String access_token, String current_role, int
            customer_id, int is_new, int property_id, String data) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "save-property-fields";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", current_role)
                    .add("customer_id", "" + customer_id)
                    .add("is_new", "" + is_new)
                    .add("property_id", "" + property_id)
                    .add("data", "" + data)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: save-property-fields" + response);
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Same endpoint as savePropertyFields, but it also sends customer_property_id so an existing
     * property is edited.
     */
    public static MsgTypeResponse savePropertyFieldsEdit(String current_role,String access_token,
                                                         int customer_id, int is_new, int property_id,
                                                         int customer_property_id, String data) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "save-property-fields";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", current_role)
                    .add("customer_id", "" + customer_id)
                    .add("is_new", "" + is_new)
                    .add("property_id", "" + property_id)
                    .add("customer_property_id", "" + customer_property_id)
                    .add("data", "" + data)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: save-property-fields Edit" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * The role is always sent as "customer" here, whatever role the caller has.
     */
    public static MsgTypeResponse deleteCustomerProperty(String access_token,
                                                         int customer_id, int customer_property_id) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "delete-customer-property";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customer_id)
                    .add("customer_property_id", "" + customer_property_id)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: delete-customer-property" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Fetches the properties, optionally for a booking. Guest customers (-1) are sent company_id
     * instead of access_token.
     */
    public static GetCustomerProperties getCustomerProperties(String current_role,String access_token, int customer_id,int bookingId) {
        GetCustomerProperties customerProperties = null;
        String response = "";
        try {
            String url = FULL_PATH + "customer/get-customer-properties";



            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("os", "android").add("s3", "1")
                    .add("new_number_format", "1")
                    .add("customer_id", ""+customer_id).
                            add("user_role", current_role);

            // A guest customer (id -1) is identified by the company instead of a token, the same
            // rule as in getCompanyCustomerProperties.
            if(customer_id==-1){
                bodyBuilder.add("company_id", Constants.COMPANY_ID);
            }else{
                bodyBuilder.add("access_token", ""+access_token);
            }

            // A booking id of 0 means no booking, and it is sent as an empty booking_id field
            // rather than "0".
            if(bookingId==0){
                bodyBuilder.add("booking_id", "");
            }else{
                bodyBuilder.add("booking_id", ""+bookingId);
            }
            FormBody body = bodyBuilder.build();



            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request+ "\n " + requestBodyToString(request));


            // Failures of the call itself are swallowed here, so the method goes on with an empty
            // response; the server-down message and a null return then come from the empty-output
            // check below.
            try {
                Response r = MainApplication.client.newCall(request).execute();


                if (r.body() != null) {
                    response = r.body().string();
                }
                sendWebServiceError(response, requestBodyToString(request), url);
            }catch (Exception e){
            }

            Log.i("RequestWrapper", " response: customer/get-customer-properties" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerProperties = MainApplication.gson.fromJson(jsonOutput, GetCustomerProperties.class);
            if (customerProperties == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerProperties;
    }


    /**
     * customerPropertyIds is sent as the JSON text of the array, for example "[3,7]"; a null array
     * throws, and the method then returns null.
     */
    public static MsgTypeResponse updateBookingCustomerProperties(String access_token,
                                                                  String current_role,
                                                                  int bookingId, JSONArray customerPropertyIds) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "update-booking-customer-properties";


            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", ""+access_token)
                    .add("user_role", current_role)
                    .add("booking_id", "" + bookingId )
                    .add("customer_property_ids",  customerPropertyIds.toString())
                    .add("return_merged_visits", "1");



            FormBody body = bodyBuilder.build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: update-booking-customer-properties" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Deletes a customer using the logged-in user's token.
     */
    public static MsgTypeResponse deleteCustomer(int customerId) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "contractor/delete-customer";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("customer_id", "" + customerId)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: delete-customer" + response);
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Guest lookup of the company business address, keyed only by Constants.COMPANY_ID with no
     * token.
     */
    public static CompanyBusinessAddress getCompanyBusinessAddressCustomerGuest() {
        CompanyBusinessAddress companyBusinessAddress = null;
        try {
            String url = FULL_PATH + "get-company-business-address-customer-guest";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("company_id", Constants.COMPANY_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request+ "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();
            String response = "";
            if (r.body()!= null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: get-company-business-address-customer-guest" + response);
            String fixOut = Utils.fixResponseObjects(response);
            // This method shows no server-down message; an empty or unparseable reply simply gives
            // null, and an exception also leaves the result null.
            companyBusinessAddress = MainApplication.gson.fromJson(fixOut, CompanyBusinessAddress.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            companyBusinessAddress = null;
        }
        return companyBusinessAddress;
    }



    /**
     * Loads the FAQs for one service; as_array=1 is sent on every call. Exceptions are only
     * printed and are not reported to Crashlytics.
     */
    public static CustomerFaqs getServiceFAQs(int serviceID) {
        CustomerFaqs faqs=null;
        String response = "";
        String url = FULL_PATH + "get-faqs";
        try {

            FormBody body = new FormBody.Builder()
                    .add("service_id", "" + serviceID).add("as_array", "1")
                    .add("os", "android").add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
                Log.i("RequestWrapper", "response get-faqs " + response);
            }
            sendWebServiceError(response, requestBodyToString(request), url);

            // This parses the raw body without Utils.fixResponseObjects, unlike most calls in this
            // class, so the reply has to match CustomerFaqs exactly as sent.
            faqs = MainApplication.gson.fromJson(response, CustomerFaqs.class);

            if(faqs == null){
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faqs;
    }



    /**
     * Confirms attendance for a visit of a booking; isBase is passed through unchanged. Exceptions
     * are printed only.
     */
    public static MsgResponse confirmAttendance(int bookingId,int visitId,int isBase)
    {
        MsgResponse msgResponse=null;
        String response = "";
        String url = FULL_PATH + "confirm-attendance";
        try {

            FormBody body = new FormBody.Builder()
                    .add("booking_id", "" + bookingId)
                    .add("visit_id", "" + visitId)
                    .add("is_base", "" +isBase)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("return_merged_visits", "1")
                    .add("os", "android").add("s3", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response confirm-attendance " + response);
            // The reply is parsed before the empty check, so an empty body reaches Gson first; the
            // isEmpty test then turns that case into the server-down message and a null return.
            msgResponse = MainApplication.gson.fromJson(response, MsgResponse.class);
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgResponse;

    }

    /**
     * Fetches one contractor agreement with a GET request, sending every parameter in the query
     * string.
     */
    public static ContractorAgreementsResponse getContractorAgreementsById(int id)
    {
        ContractorAgreementsResponse contractorAgreementsResponse=null;

        String response = "";

        try {

            // The URL is rebuilt from PROTOCOL and SITE with a "webservice" segment, matching
            // FULL_PATH without using it.
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(PROTOCOL).host(SITE).addPathSegment("webservice")
                    .addPathSegment("contractor").addPathSegment("contractor-agreements")
                    .addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addQueryParameter("agreement_id", "" + id)
                    .addQueryParameter("os", "android")
                    .addQueryParameter("s3", "1").build();
            Request request = new Request.Builder().url(httpUrl).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            // This is a GET request with no body, so the body string passed here is only whatever
            // requestBodyToString returns for a bodyless request; the access token travels in the
            // query string.
            sendWebServiceError(response, requestBodyToString(request), httpUrl.toString());
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response contractor-agreements by id" + response);

            // The raw body is parsed without Utils.fixResponseObjects, and a null parse result is
            // returned as is, with no server-down message.
            contractorAgreementsResponse = MainApplication.gson.fromJson(response, ContractorAgreementsResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contractorAgreementsResponse;

    }

    /**
     * Emails an estimate to the customer with a GET request; return_email_details=1 is sent on
     * every call.
     */
    public static TypeMsgResponse sendEstimateEmail(int id,int customerId,int customerContactId)
    {
        TypeMsgResponse typeMsgResponse=null;

        String response = "";

        try {
            HttpUrl httpUrl;
            // The contact id is only sent when one was chosen (-1 means none)
            if(customerContactId!=-1)
            httpUrl = new HttpUrl.Builder().scheme(PROTOCOL).host(SITE).addPathSegment("webservice")
                    .addPathSegment("contractor").addPathSegment("email-estimate").addQueryParameter("access_token",
                            MainApplication.getLoginUser()
                                    .getAccess_token())
                    .addQueryParameter("return_email_details", "1")
                    .addQueryParameter("id", "" + id)
                    .addQueryParameter("customer_id", "" + customerId)
                    .addQueryParameter("customer_contact_id", "" + customerContactId)
                    .addQueryParameter("os", "android").addQueryParameter("s3", "1").build();
            else
                httpUrl = new HttpUrl.Builder().scheme(PROTOCOL).host(SITE).addPathSegment("webservice")
                        .addPathSegment("contractor").addPathSegment("email-estimate").addQueryParameter("access_token",
                                MainApplication.getLoginUser()
                                        .getAccess_token())
                        .addQueryParameter("return_email_details", "1")
                        .addQueryParameter("id", "" + id)
                        .addQueryParameter("customer_id", "" + customerId)
                        .addQueryParameter("os", "android").addQueryParameter("s3", "1").build();

            Request request = new Request.Builder().url(httpUrl).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), httpUrl.toString());
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response email-estimate" + response);
            typeMsgResponse = MainApplication.gson.fromJson(response, TypeMsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeMsgResponse;
    }

    /**
     * This call blocks on execute(), so it must run off the Android main thread. It returns null
     * on an empty body or on any exception, so callers must check for null.
     */
    public static EmailResponse sendFormToCustomer(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "send-form-to-customer";
        Response response;
        EmailResponse EmailResponse = null;
        try {
            // The caller's builder is changed in place, so reusing it repeats access_token and the
            // other fields. If getLoginUser() returns null, the call throws and the method returns
            // null.
            FormBody requestBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            // A missing body is treated as an empty string, which the check below reports as the
            // server being down.
            if(response.body()!=null)
                responseString = response.body().string();
            // The error report runs before the empty check, so it also sees empty responses.
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response send-form-to-customer" + responseString);
            EmailResponse = MainApplication.gson.fromJson(responseString, EmailResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return EmailResponse;
    }

    /**
     * The same contract applies as for sendFormToCustomer: a blocking call, a builder changed in
     * place, and null on empty input or failure.
     */
    public static EmailResponse sendBookingPreview(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "send-booking-confirmation-email";
        Response response;
        EmailResponse EmailResponse = null;
        try {
            FormBody requestBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response send-booking-confirmation-email" + responseString);
            EmailResponse = MainApplication.gson.fromJson(responseString, EmailResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return EmailResponse;
    }




    /**
     * No access_token is added here, so the caller must put it in formBuilder. The builder is
     * changed in place: calling this twice with the same builder sends every appended field twice,
     * because FormBody.Builder allows repeated names.
     */
    public static MsgResponse confirmRepeatedBookingDates(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "confirm-repeated-booking-dates";
        Response response;
        MsgResponse msgResponse = null;
        try {
            FormBody requestBody = formBuilder
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("s3","1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "confirm-repeated-booking-dates" + responseString);
            msgResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgResponse;
    }

    /**
     * As in confirmRepeatedBookingDates, the caller supplies the token, and the builder collects
     * the extra fields.
     */
    public static RepeatedBookingDatesResponse getRepeatedBookingDates(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "get-repeated-booking-dates";
        Response response;
        RepeatedBookingDatesResponse datesResponse = null;
        try {

            FormBody requestBody = formBuilder
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("s3","1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "get-repeated-booking-dates" + responseString);
            datesResponse = MainApplication.gson.fromJson(responseString, RepeatedBookingDatesResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return datesResponse;
    }

    /**
     * The caller must supply any token. Calling this again with the same builder repeats "os" and
     * "s3" in the body.
     */
    public static TodayProcessTimelineResponse getTodayProcessTimeLine(FormBody.Builder form) {
        String path = "get-today-process";
        String url = FULL_PATH + path;
        Response response;
        TodayProcessTimelineResponse processResponse = null;
        try {
            form.add("os", "android").add("s3","1");
            FormBody formBody = form.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString =  response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response "+path  +" timeline" +  responseString);
            processResponse = MainApplication.gson.fromJson(responseString, TodayProcessTimelineResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return processResponse;
    }

    /**
     * The same rules apply as for getTodayProcessTimeLine. Only the path and the response type
     * differ.
     */
    public static VisitRouteTimeLineResponse getBookingVisitRouteTimeLineForCustomer(FormBody.Builder form) {
        String path = "get-booking-visit-timeline";
        String url = FULL_PATH + path;
        Response response;
        VisitRouteTimeLineResponse processResponse = null;
        try {
            form.add("os", "android").add("s3","1");
            FormBody formBody = form.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString =  response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response "+path  +" timeline" +  responseString);
            processResponse = MainApplication.gson.fromJson(responseString, VisitRouteTimeLineResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return processResponse;
    }

    /**
     * This method does not use the empty-response check that the others use. Any failure inside
     * the inner try is swallowed and leaves responseStr as "". Gson then parses "" to null, so the
     * caller gets null and no server-down message is shown.
     */
    public static GetFlagsResponse getAppFlags(){
        // The access token goes in the query string here, not in a form body. getLoginUser() is
        // called before the try, so an exception from it reaches the caller instead of producing a
        // null return.
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme(PROTOCOL)
                .host(SITE)
                .addPathSegment("webservice")
                .addPathSegment("company")
                .addPathSegment("get-flags")
                .addQueryParameter("os", "android")
                .addQueryParameter("s3","1")
                .addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token());

        GetFlagsResponse getFlagsResponse =  null;
        try {
            Request request = new Request.Builder().
                    url(builder.build())
                    .get()
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response ;
            String responseStr = "";
            try {
                response = MainApplication.client.newCall(request).execute();
                if(response.body()!=null)
                    responseStr = response.body().string();
                // This is a GET request, so requestBodyToString receives a request with no body.
                // The URL is rebuilt from the builder so the reported URL carries the query
                // parameters.
                sendWebServiceError(responseStr, requestBodyToString(request), builder.build().toString());
            }catch (Exception e){}


            Log.i("RequestWrapper", "response company/get-flags" +  responseStr);
            // This line runs even when the request failed, because the inner catch does not
            // rethrow.
            getFlagsResponse = MainApplication.gson.fromJson(responseStr, GetFlagsResponse.class);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return getFlagsResponse;
    }

    /**
     * This overload takes the token as a parameter and sends user_role "customer". The no-argument
     * overload uses the login user's token with "contractor".
     */
    public static CustomerCustomAttributesResponse getCompanyCustomerCustomField(String  customerToken) {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        Response response;
        CustomerCustomAttributesResponse customAttributesResponse = null;
        try {
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", customerToken)
                    .add("user_role", "customer")
                    .add("company_id",Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseStr ="";
            if(response.body()!=null)
                responseStr =  response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if(responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            Log.i("RequestWrapper", "customer/get-company-custom-fields" +  responseStr);
            customAttributesResponse = MainApplication.gson.fromJson(responseStr, CustomerCustomAttributesResponse.class);
            // If parsing returned null, this call throws inside the try and the method returns
            // null. The not-authorized dialog is then not shown.
            if(!customAttributesResponse.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return customAttributesResponse;
    }

    public static CustomerCustomAttributesResponse getCompanyCustomerCustomField() {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        Response response;
        CustomerCustomAttributesResponse customAttributesResponse = null;
        try {
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("user_role", "contractor")
                    .add("company_id",Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseStr ="";
            if(response.body()!=null)
                responseStr =  response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if(responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            Log.i("RequestWrapper", "customer/get-company-custom-fields" +  responseStr);
            customAttributesResponse = MainApplication.gson.fromJson(responseStr, CustomerCustomAttributesResponse.class);
            if(!customAttributesResponse.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return customAttributesResponse;
    }

    /**
     * This uses the same endpoint as getCompanyCustomerCustomField. The extra item_type "user" is
     * the only field that separates this request from the contractor one.
     */
    public static CustomerCustomAttributesResponse getCompanyFieldworkerCustomField() {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        Response response;
        CustomerCustomAttributesResponse customAttributesResponse = null;
        try {
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("user_role", "contractor")
                    .add("item_type","user")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("company_id",Constants.COMPANY_ID)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseStr ="";
            if(response.body()!=null)
                responseStr =  response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if(responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            Log.i("RequestWrapper", "customer/get-company-custom-fields" +  responseStr);
            customAttributesResponse = MainApplication.gson.fromJson(responseStr, CustomerCustomAttributesResponse.class);
            if(!customAttributesResponse.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return customAttributesResponse;
    }



    /**
     * bookingId is sent as decimal text, e.g. 42 becomes "42". A response with authorized false
     * still returns the parsed object after the dialog.
     */
    public static JobRequestRepeatedBookingsResponse getRepeatedBookings(int bookingId){
        String url = FULL_PATH + "contractor/get-repeated-bookings";
        Response response ;
        JobRequestRepeatedBookingsResponse repeatedBookingsResponse = null;
        String responseStr=  "";
        try {
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", bookingId+"")
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+  requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if(response.body()!=null)
                responseStr =  response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if(responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "get-repeated-bookings" +  responseStr);
            repeatedBookingsResponse = MainApplication.gson.fromJson(responseStr, JobRequestRepeatedBookingsResponse.class);
            if(!repeatedBookingsResponse.getAuthorized()){
                MsgWrapper.showNotAuthorizedDialog();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return repeatedBookingsResponse;
    }


    /**
     * This posts to the save-customer-custom-fields endpoint. The token and field values come from
     * the caller's builder.
     */
    public static MsgTypeResponse getCompanyFieldworkerCustomFields(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "customer/save-customer-custom-fields";
        Response response;
        MsgTypeResponse msgTypeResponse = null;
        try {
            FormBody requestBody = formBuilder
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/save-customer-custom-fields" + responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if(!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    //customer/delete-customer-address
    public static MsgTypeResponse deleteCustomerAddress(String access_token, int customer_id, int customer_address_id) {
        String url = FULL_PATH + "customer/delete-customer-address";
        Response response;
        MsgTypeResponse msgTypeResponse = null;
        String responseString ="";
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token)
                    .add("customer_id", customer_id + "")
                    .add("customer_address_id", customer_address_id + "")
                    .add("os", "android");

            FormBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/delete-customer-address" + responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * The int is sent as its text under exclude_profile_addresses, e.g. 1 becomes "1".
     */
    public static MsgTypeResponse getCustomerAddress(String access_token, int customer_id, int excludeCompanyAddresses) {
        String url = FULL_PATH + "customer/get-customer-address";
        Response response;
        MsgTypeResponse msgTypeResponse = null;
        String responseString ="";
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token)
                    .add("customer_id", customer_id + "")
                    .add("exclude_profile_addresses", excludeCompanyAddresses + "")
                    .add("os", "android");

            FormBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            Log.i("RequestWrapper", "customer/get-customer-address" + responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if(!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * Every string argument is passed to FormBody.Builder.add. OkHttp rejects null values, so one
     * null argument throws, the exception is caught, and the method returns null without sending
     * anything.
     */
    public static MsgTypeResponse saveCustomerAddress(String access_token, int customer_id, int customer_address_list_id, String markerLabelText, String address_details, String unit_lot_number, String postcode, String state, String street_address, String street_number, String suburb, String address_latitude, String address_longitude) {

        String url = FULL_PATH + "customer/save-customer-address";
        Response response;
        MsgTypeResponse msgTypeResponse = null;
        String responseString ="";
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token)
                    .add("customer_id", customer_id+"")
                    .add("address_details", address_details)
                    .add("unit_lot_number", unit_lot_number)
                    .add("postcode", postcode)
                    .add("state", state)
                    .add("street_address", street_address)
                    .add("street_number", street_number)
                    .add("suburb", suburb)
                    .add("lat",address_latitude)
                    .add("lon",address_longitude)
                    .add("os", "android");
            // An id of 0 sends no customer_address_id. Any other value names the address to
            // update.
            if(customer_address_list_id !=0)
                builder.add("customer_address_id", customer_address_list_id + "");
            // Placeholder labels from the saved-addresses screens are sent as an empty label
            if(markerLabelText.equalsIgnoreCase("add_saved_addresses")||markerLabelText.equalsIgnoreCase("edit_saved_addresses")){
                builder.add("marker_label", "");
            }else
                builder.add("marker_label", markerLabelText );

            FormBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/save-customer-address" + responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTypeResponse;
    }


    /**
     * The caller must put the token in formBuilder. Only the platform and format flags are
     * appended here.
     */
    public static AdminMapResponse getAdminMapInfo(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "office-user/get-map-info";
        Response response;
        AdminMapResponse controllersResponse = null;
        try {
            FormBody requestBody = formBuilder

                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "office-user/get-map-info" + responseString);
            controllersResponse = MainApplication.gson.fromJson(responseString, AdminMapResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return controllersResponse;
    }

    /**
     * The token comes from the login user, not from the caller. Exceptions are recorded, and
     * processResponse is returned even if it was set before the failure.
     */
    public static DeleteScheduledVisitResponse deleteScheduledVisit(FormBody.Builder form) {
        String path = "delete-scheduled-visit";
        String url = FULL_PATH + path;
        Response response;
        DeleteScheduledVisitResponse processResponse = null;
        try {
            form.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");

            FormBody requestBody = form.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            // The request is executed before it is logged, so if execute throws, this request is
            // never logged.
            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: "+ path + responseString);
            // The raw response goes through Utils.fixResponseObjects before parsing. The null and
            // empty checks below apply to its result, not to the raw string.
            String correctFormatEndPros = Utils.fixResponseObjects( responseString);
            if(  correctFormatEndPros==null||correctFormatEndPros.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            processResponse = MainApplication.gson.fromJson(correctFormatEndPros, DeleteScheduledVisitResponse.class);
            // Gson can still yield null for input it reads as empty or as the JSON literal null.
            // That case is treated the same as the server being down.
            if(processResponse==null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // A response that is not authorized still goes on to the tracking check below, and it
            // is still returned to the caller.
            if(!processResponse.getAuthorized()){
                MsgWrapper.showNotAuthorizedDialog();

            }
            // Stop location tracking once no visits with pending actions remain today
            List<BookingMultipleDays> incompleteBookingsForToday =  BookingMultipleDays.getTodayDatesWithAction();
            if(incompleteBookingsForToday==null||incompleteBookingsForToday.isEmpty()) {
                // This uses MainApplication.sLastActivity as the Context. If that field is null,
                // the exception is caught below and recorded, and processResponse is still
                // returned.
                final Intent trackingService = new Intent(MainApplication.sLastActivity, TrackingServiceNew.class);
                MainApplication.sLastActivity.stopService(trackingService);
            }

        } catch (Exception e) {
            // Only this method reports caught exceptions to Crashlytics. The others only print the
            // stack trace.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return processResponse;
    }

    /**
     * A missing logged-in user makes getLoginUser() throw inside the try. Crashlytics records it,
     * and the method returns null.
     */
    public static MsgResponse disconnectGcal() {

        try {

            String url = FULL_PATH + "disconnect-gcal";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("clear_events", "1")
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseBody = "";
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response: disconnect-gcal   " + responseBody);

            // An empty body means there is nothing to parse, so null is returned, the same result
            // as a failure.
            if (responseBody.isEmpty()) {
                return null;
            }

            return MainApplication.gson.fromJson(responseBody, MsgResponse.class);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * This call fails the same way as disconnectGcal. An empty body or any exception both return
     * null.
     */
    public static MsgResponse sendGcalAuthorizationEmail() {

        try {

            String url = FULL_PATH + "send-gcal-authorization-email";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseBody = "";

            if (response.body() != null) {
                responseBody = response.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response: send-gcal-authorization-email   " + responseBody);

            if (responseBody.isEmpty()) {
                return null;
            }

            return MainApplication.gson.fromJson(responseBody, MsgResponse.class);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Here the uid argument itself is sent as the access token, not the token of the logged-in
     * user.
     */
    public static MsgResponse deleteFieldWorkerCustomer(String uid, String userRole) {
        try {

            String url = FULL_PATH + "delete-fieldWorker-customer";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", uid)
                    .add("user_role", userRole)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseBody = "";

            if (response.body() != null) {
                responseBody = response.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response: delete-fieldWorker-customer  " + responseBody);

            if (responseBody.isEmpty()) return null;
            return MainApplication.gson.fromJson(responseBody, MsgResponse.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * This call needs no token. It identifies the customer by email, mobile and the company id
     * alone.
     */
    public static CheckCustomerExistenceResponse checkCustomerExistence(String email, String phone) {

        try {

            String url = FULL_PATH + "check-customer-existence";
            FormBody formBody = new FormBody.Builder()
                    .add("email", email)
                    .add("mobile", phone)
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // The form fields are logged with the request here, so the email and mobile end up in
            // the log.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseBody = "";

            if (response.body() != null) {
                responseBody = response.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response: " + "check-customer-existence" + "  " + responseBody);

            if (responseBody.isEmpty()) {
                return null;
            }

            return MainApplication.gson.fromJson(responseBody, CheckCustomerExistenceResponse.class);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * A null token returns null before any request is made.
     */
    public static BookingStatusCountResponse getCountsByStatus(String uid, String id) {

        if (uid == null)
            return null;

        try {
            String url = FULL_PATH + "get-counts";

            FormBody formBody = new FormBody.Builder()
                    .add("access_token", uid)
                    .add("type", "status")
                    .add("type_id", id)
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseBody = "";
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response: get-counts   " + responseBody);

            // The body passes through fixResponseObjects before parsing. Its result can be null,
            // so it is checked as well as the emptiness test.
            String body = Utils.fixResponseObjects(responseBody);

            if (body == null || body.isEmpty()) {
                return null;
            }

            BookingStatusCountResponse statusCountResponse = MainApplication.gson.fromJson(body, BookingStatusCountResponse.class);
            if (statusCountResponse == null) return null;

            return statusCountResponse;


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static CompanySurchargeSetting getCompanySurchargeSettingValues(String uid, int customerId, String userRole) {
        try {

            String url = FULL_PATH + "get-company-surcharge-setting-values";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", uid)
                    .add("company_id", Constants.COMPANY_ID)
                    .add("user_role", userRole)
                    .add("os", "android");

            // customer_id goes out only for the customer role, compared without regard to case. A
            // null role throws inside the try, and the method returns null.
            if (userRole.equalsIgnoreCase("customer")) {
                formBuilder.add("customer_id", customerId + "");
            }


            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseBody = "";
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response: get-company-surcharge-setting-values  " + responseBody);

            String body = Utils.fixResponseObjects(responseBody);

            if (body == null || body.isEmpty()) {
                return null;
            }

            return MainApplication.gson.fromJson(body, CompanySurchargeSetting.class);


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static CompanyTipSettings getCompanyTipValues(String uid, int customerId, String userRole) {

        try {

            String url = FULL_PATH + "get-company-tip-setting-values";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", uid)
                    .add("company_id", Constants.COMPANY_ID)
                    .add("user_role", userRole)
                    .add("os", "android");

            // As in the surcharge call, customer_id is added only for the customer role.
            if (userRole.equalsIgnoreCase("customer")) {
                formBuilder.add("customer_id", customerId + "");
            }


            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseBody = "";
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response: get-company-tip-setting-values  " + responseBody);

            String body = Utils.fixResponseObjects(responseBody);

            if (body == null || body.isEmpty()) {
                return null;
            }

            return MainApplication.gson.fromJson(body, CompanyTipSettings.class);


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller's builder is extended in place with the token and format flags. A builder passed
     * in twice would carry duplicate fields.
     */
    public static AcceptStatusResponse saveFieldworkerTimeSuggestions(FormBody.Builder formBuilder) {

        AcceptStatusResponse response = null;
        // Without a logged-in user holding a token, nothing is sent and null is returned.
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null) {
            return null;
        }
        try {
            String url = FULL_PATH + "save-fieldworker-time-suggestions";
            formBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("return_merged_visits", "1");
            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Response response_server = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            String responseBody = "";

            if (response_server.body() != null) {
                responseBody = response_server.body().string();
            }

            Log.i("RequestWrapper", "Response: " + "save-fieldworker-time-suggestions" + " " + responseBody);
            sendWebServiceError(responseBody, requestBodyToString(request), url);


            responseBody = Utils.fixResponseObjects(responseBody);

            // An empty body, or a body that fixResponseObjects turns into null, is treated as the
            // server being down, and the user is shown that message.
            if (responseBody == null || responseBody.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            response = MainApplication.gson.fromJson(responseBody, AcceptStatusResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // An unauthorized response still gets returned after the dialog, so callers receive it
            // either way.
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Nothing is returned and failures are only recorded, so the log is sent as fire and forget.
     */
    public static void saveActivityLog(FormBody.Builder formBody) {
        try {


            if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null) {
                return;
            }

            String url = FULL_PATH + "save-activity-log";
            // The caller's builder gets the token and flags appended before it is built.
            FormBody formBuilder = formBody.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBuilder)
                    .build();

            Response response_server = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            String responseBody = "";

            if (response_server.body() != null) {
                responseBody = response_server.body().string();
            }

            Log.i("RequestWrapper", "Response: " + "save-activity-log" + " " + responseBody);
            sendWebServiceError(responseBody, requestBodyToString(request), url);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * The company id is passed in by the caller rather than taken from Constants, so the session
     * can move to another company.
     */
    public static SwitchCustomerSessionResponse switchCustomerSession(String uid, int customerId, String companyId) {
        String responseBody = "";
        try {

            String url = FULL_PATH + "customer/switch-customer-session";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", uid)
                    .add("user_role", "customer")
                    .add("customer_id", customerId + "")
                    .add("company_id", companyId + "")
                    .add("os", "android");
            FormBody formBody = formBuilder.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseBody = response.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response: customer/switch-customer-session  " + responseBody);
            String body = Utils.fixResponseObjects(responseBody);
            if (body == null || body.isEmpty()) return null;
            return MainApplication.gson.fromJson(body, SwitchCustomerSessionResponse.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return null;
    }

    /**
     * This call sends no token, only the company id. A failure is printed but not recorded to
     * Crashlytics.
     */
    public static FlagsResponse getCustomerFlags() {
        String url = FULL_PATH + "customer/get-flags";
        FlagsResponse flagsResponse = null;
        try {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("company_id", Constants.COMPANY_ID)
                    .add("os", "android");

            FormBody formBody = formBuilder.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseBody = "";

            if (response.body() != null) {
                responseBody = response.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);

            // An empty body is treated as the server being down, and the user is shown that
            // message before null is returned.
            if (responseBody.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            Log.i("RequestWrapper", "customer/get-flags " + responseBody);
            flagsResponse = MainApplication.gson.fromJson(responseBody, FlagsResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flagsResponse;

    }

    /**
     * The source value 1 marks an outgoing call. Any other value asks for a token that registers
     * incoming calls.
     */
    public static String getTwilioAccessToken(String uid, int customerID, String customerRole, int source) {
        String responseBody = null;
        Request request;
        // Building the request and executing it are kept in separate try blocks. A failure in
        // either stage returns null rather than a partial token.
        try {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", uid)
                    .add("app_name", Utils.getAppName())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("receive_calls", "1");


            if (source == 1)
                formBuilder.add("from_make_call", "1");
            else
                formBuilder.add("from_register_incoming_calls", "1");

            // The customer role and id are sent only for customers. Other roles go without
            // user_role and customer_id.
            if (customerRole.equalsIgnoreCase("customer")) {
                formBuilder.add("user_role", "customer");
                formBuilder.add("customer_id", Integer.toString(customerID));
            }

            FormBody formBody = formBuilder.build();

            String url = "https://admin.fieldapp.example/webservice/twilio-access-token";
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // A failed call or a missing body yields no token
        try {
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() == null)
                return null;
            responseBody = response.body().string();
        } catch (Exception e) {
            return null;
        }

        // The token itself is kept out of the log, and only the fact that it arrived is recorded.
        Log.i("RequestWrapper", "response: twilio-access-token received");

        if (responseBody == null)
            return null;

        if (responseBody.isEmpty())
            return null;
        // The raw body is returned as the token with no parsing, so any non-empty text counts as a
        // result.
        return responseBody;
    }


    /**
     * This hits the same endpoint as verifyNumbers but takes the company id as an argument and
     * adds return_full_number=1.
     */
    public static MsgResponse getFullNumbers(JSONArray jsonArray, String companyId) {
        MsgResponse response = null;
        String responseBody = "";
        String url = FULL_PATH + "customer/verify-numbers-webservice";
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("numbers", jsonArray + "")
                    .add("company_id", companyId)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_full_number", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response_server = MainApplication.client.newCall(request).execute();

            if (response_server.body() != null) {
                responseBody = response_server.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            if (responseBody.isEmpty()) return null;
            Log.i("RequestWrapper", "verify-numbers" + responseBody);

            response = MainApplication.gson.fromJson(responseBody, MsgResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The company id comes from Constants here. Parse or network failures return null after being
     * printed.
     */
    public static MsgResponse verifyNumbers(JSONArray jsonArray) {
        MsgResponse response = null;
        String responseBody = "";
        String url = FULL_PATH + "customer/verify-numbers-webservice";
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("numbers", jsonArray + "")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response_server = MainApplication.client.newCall(request).execute();

            if (response_server.body() != null) {
                responseBody = response_server.body().string();
            }

            sendWebServiceError(responseBody, requestBodyToString(request), url);
            if (responseBody.isEmpty()) return null;
            Log.i("RequestWrapper", "verify-numbers" + responseBody);

            response = MainApplication.gson.fromJson(responseBody, MsgResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private static final AtomicLong lastFileTime = new AtomicLong(); // the time in the last name that uploadInputStream gave, kept apart from the class lock that network calls hold

    /**
     * Uploads each file to Amplify storage and passes the stored keys to the callback
     * once every upload has succeeded.
     *
     * @param context
     * @param imagesPaths
     * @param imageType
     * @param imageExtension
     */
    public static void uploadInputStream(Context context, ArrayList<String> imagesPaths, String imageType, String imageExtension, String path, boolean dateToPath, OnUploadCallBack onUploadCallBack) {

        // An empty list counts as done at once and gets the no-argument onSuccess(), so callers
        // are told to continue even when nothing was uploaded.
        try {

            if (imagesPaths.size() <= 0) {
                onUploadCallBack.onSuccess();
                return;
            }


            // This list collects the stored keys as the upload callbacks arrive. Its size is
            // compared with the input size to decide when every upload has finished.
            final ArrayList<String> imagePaths = new ArrayList<>();
            final AtomicBoolean failed = new AtomicBoolean();

            for (int i = 0; i < imagesPaths.size(); i++) {

                InputStream inputStream = null;
                // Each name ends with the current time in milliseconds, or one past the last name's
                // time when that is not earlier, so files handled in one millisecond get keys of their own.
                long time = lastFileTime.updateAndGet(last -> Math.max(System.currentTimeMillis(), last + 1));
                String file_name = "";
                if (!dateToPath) {
                    file_name = path + imageType + time + "." + imageExtension;
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    String years = calendar.get(Calendar.YEAR) + "";
                    // Calendar.MONTH counts from zero, so 1 is added. The "00" pattern pads to two
                    // digits, so month index 2 becomes "03" and day 7 becomes "07", which keeps
                    // the year/month/day folders sortable.
                    DecimalFormat f = new DecimalFormat("00");
                    file_name = path + years + "/" + f.format(calendar.get(Calendar.MONTH) + 1) + "/" + f.format(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + imageType + time + "." + imageExtension;
                }

                // On Android Q and later the entries are read as content URIs through the
                // resolver. Audio attachments are always opened as plain file paths.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !path.equals(Constants.AUDIO_ATTACHMENT)) {
                    inputStream = context.getContentResolver().openInputStream(Uri.parse(imagesPaths.get(i)));
                } else {
                    File file = new File(imagesPaths.get(i));
                    inputStream = new DataInputStream(new FileInputStream(file));
                }

                // A missing stream is skipped without being counted. In that case the key count
                // never reaches the input size, and onSuccess(imagePaths) is not called for this
                // batch.
                if (inputStream == null)
                    continue;

                // Uploads run asynchronously and can finish in any order. The keys in imagePaths
                // follow completion order, not the order of the input.
                Amplify.Storage.uploadInputStream(
                        file_name,
                        inputStream,
                        new Consumer<StorageUploadInputStreamResult>() {
                            @Override
                            public void accept(StorageUploadInputStreamResult result) {

                                Log.i("MyAmplifyApp", "Successfully uploaded: " + result.getKey());

                                imagePaths.add(result.getKey());

                                // Completion is detected only by count. A failed upload adds no
                                // key, so the final callback waits for a total that it then never
                                // reaches.
                                if (imagePaths.size() == imagesPaths.size()) {
                                    Log.i("MyAmplifyApp", "accept: finish all files");
                                    onUploadCallBack.onSuccess(imagePaths);
                                }
                            }


                        },
                        new Consumer<StorageException>() {
                            @Override
                            public void accept(StorageException error) {
                                // The first failure of the batch is reported to the callback.
                                Log.e("MyAmplifyApp", "Upload failed", error);
                                if (!failed.getAndSet(true)) {
                                    onUploadCallBack.onFailed();
                                }
                            }
                        }
                );
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * An error report is sent only when the response is neither a JSON object nor a JSON array. An
     * empty body counts as invalid, so it triggers a report. The sending runs on its own thread so
     * the caller is not held up by a second network call.
     */
    public static void sendWebServiceError(String body, String parameters, String method_post) {
        if (!isJSONValid(body)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        StringBuilder fullBody = new StringBuilder();
                        if (body != null) {
                            fullBody.append("\n\n\n Body by Alex:         ");
                            fullBody.append(body);
                        } else
                            fullBody.append("Body by Alex: the response null");

                        fullBody.append("\n\n\nParameters by Alex:          ").append(parameters).append("\n\n");


                        FormBody formBody = new FormBody.Builder()
                                .add("current_version", Utils.getAppVersion() + "")
                                .add("app_name", Utils.getAppName())
                                .add("body", fullBody.toString())
                                .add("subject", method_post + "")
                                .add("os", "android")
                                .add("new_number_format", "1")
                                .build();

                        String url = "https://admin.fieldapp.example/webservice/send-error-email";
                        Request request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();

                        // The report's response is ignored, and any failure is only printed, so
                        // reporting can never break the request that triggered it.
                        MainApplication.client.newCall(request).execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    }

    /**
     * The input is tried as an object first and then as an array. Only when both parses fail is it
     * treated as invalid.
     */
    public static boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (final JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (final JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike sendWebServiceError, this always sends, whatever the body holds, and marks the report
     * with private=1.
     */
    public static void sendWebServiceErrorPrivate(String body, String parameters, String method_post) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    StringBuilder fullBody = new StringBuilder();
                    if (body != null) {
                        fullBody.append("\n\n\n Body by Alex:         ");
                        fullBody.append(body);
                    } else
                        fullBody.append("Body by Alex: the response null");

                    fullBody.append("\n\n\nParameters by Alex:          ").append(parameters).append("\n\n");


                    FormBody formBody = new FormBody.Builder()
                            .add("current_version", Utils.getAppVersion() + "")
                            .add("app_name", Utils.getAppName())
                            .add("body", fullBody.toString())
                            .add("subject", method_post + "")
                            .add("private", "1")
                            .add("os", "android")
                            .add("new_number_format", "1")
                            .build();

                    String url = "https://admin.fieldapp.example/webservice/send-error-email";
                    Request request = new Request.Builder()
                            .url(url)
                            .post(formBody)
                            .build();

                    MainApplication.client.newCall(request).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }
}
