package au.jallemex.app.api;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.CallOutFeeResponse;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.GeAlltRejectedQuestionsResponse;
import au.jallemex.app.api.respone.GetTagsResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.NotificationSeenReadResponse;
import au.jallemex.app.api.respone.ServiceAvailabilityResponse;
import au.jallemex.app.api.respone.ServicesAvailabilityAddDeleteResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ImageTag;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers that post form requests to the web service and parse the JSON reply with
 * MainApplication.gson. Every call blocks on execute(), so none may run on the main thread.
 * Failures are recorded to Crashlytics and turned into a null result rather than thrown, so
 * callers must always handle null.
 */
public class RequestWrapper {
    /**
     * Base URL ending in a slash; each method appends an endpoint name such as "get-services" or
     * "contractor/send-sms-to-customer" directly after it.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "api.service.example", "webservice");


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

}
