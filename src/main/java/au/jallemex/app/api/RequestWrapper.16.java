package au.jallemex.app.api;
import android.util.Log;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AllowedBookingStatusResponse;
import au.jallemex.app.api.respone.ContractorOutStandingPayments;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.AddChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.api.respone.customer.CheckReferralCodeValidityResponse;
import au.jallemex.app.api.respone.customer.CustomerDetailsResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.response.CustomerDeleteCardResponse;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.response.CustomerGetReferralCodeResponse;
import au.jallemex.customer.response.CustomerPayNowResponse;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class RequestWrapper
{

    /**
     * Every endpoint path below is appended to this base, so it must end with a slash.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "portal.backend.example", "webservice");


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


}
