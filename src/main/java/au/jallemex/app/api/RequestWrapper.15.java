package au.jallemex.app.api;

import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerFaqs;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Every endpoint method here runs a blocking OkHttp call through execute(), so it must not run on
 * the main thread. On an empty body, a body the fix-up step empties, or a body that parses to
 * null, it shows the server-down message and returns null. Any exception is recorded to
 * Crashlytics and also ends in a null return, because the result variable is only set once parsing
 * succeeds.
 */
public class RequestWrapper {

    // Base URL of the web service endpoints
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.backend.example", "webservice");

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

            sendWebServiceError(result, requestBodyToString(request), changePasswordURL);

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


}
