package au.jallemex.app.api;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.ComplaintTypesRespones;
import au.jallemex.app.api.respone.DeleteUnavailableResponse;
import au.jallemex.app.api.respone.EditInvoiceNumResposne;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.api.respone.RegisterMobileResponse;
import au.jallemex.app.api.respone.RejectQuestionsResposne;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Unavailable;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings({"unused", "StatementWithEmptyBody"})
public class RequestWrapper {
    // Every endpoint in this class is built by appending a path segment to this base, which ends
    // in a slash so that "edit-invoice-num" and similar names append cleanly.
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "api.fieldservice.example", "webservice");
    // Payment deletion goes through this separate base rather than FULL_PATH, so removePayments
    // hits ".../payment/delete" and not a webservice endpoint.
    public static String FULL_PATH_PAYMENT = String.format("%s://%s/%s/", PROTOCOL, SITE, "payment");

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



}
