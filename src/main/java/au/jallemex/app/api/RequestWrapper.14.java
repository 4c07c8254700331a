package au.jallemex.app.api;
import android.util.Log;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.api.respone.EditBookingResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse;
import au.jallemex.app.api.respone.customer.CustomerBookingsWithLastConversationResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentsResponse;
import au.jallemex.app.api.respone.customer.CustomerSignUpResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerPersonalBusinessProfileResponse;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each method makes one blocking POST with the shared client, so none of them may be called on the
 * main thread. Each returns null when the body is empty, the parse yields null, or an exception is
 * caught. Exceptions never reach the caller; they are recorded to Crashlytics instead.
 */
public class RequestWrapper {
    /**
     * Every endpoint below is this base path plus one fixed segment. The trailing slash here is
     * why the segments are appended with no leading slash.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.backend.example", "webservice");

   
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

}
