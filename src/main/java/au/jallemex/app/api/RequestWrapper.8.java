package au.jallemex.app.api;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AddWorkingHourResponse;
import au.jallemex.app.api.respone.GetTagsResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.WorkingHoursResponse;
import au.jallemex.app.api.respone.customer.ConfirmCustomerBookingResponse;
import au.jallemex.app.api.respone.customer.CustomerComplaintTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerRatingResponse;
import au.jallemex.app.api.respone.profile.AddEditEmpResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ImageTag;
import au.jallemex.app.db.table.User;
import au.jallemex.app.models.RatingObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method here is static and runs its call with a blocking execute(), so callers must be off
 * the Android main thread. Otherwise Android throws NetworkOnMainThreadException, which each catch
 * block only records.
 */
public class RequestWrapper {

    /**
     * Built once when the class loads. Every endpoint URL is this prefix plus a relative path, so
     * the path ends in "/" and endpoint names must not start with one.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.example", "webservice");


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
}
