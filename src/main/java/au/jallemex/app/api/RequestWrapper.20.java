package au.jallemex.app.api;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AcceptStatusResponse;
import au.jallemex.app.api.respone.BookingStatusCountResponse;
import au.jallemex.app.api.respone.CheckCustomerExistenceResponse;
import au.jallemex.app.api.respone.CompanySurchargeSetting;
import au.jallemex.app.api.respone.CompanyTipSettings;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.SwitchCustomerSessionResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.OnUploadCallBack;
import au.jallemex.customer.response.FlagsResponse;

import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.StorageException;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestWrapper {

    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.fieldapp.example", "webservice");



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

            for (int i = 0; i < imagesPaths.size(); i++) {

                InputStream inputStream = null;
                // Each name ends with the current time in milliseconds. Two files handled in the
                // same millisecond with the same path and type would get the same key.
                String file_name = "";
                if (!dateToPath) {
                    file_name = path + imageType + System.currentTimeMillis() + "." + imageExtension;
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    String years = calendar.get(Calendar.YEAR) + "";
                    // Calendar.MONTH counts from zero, so 1 is added. The "00" pattern pads to two
                    // digits, so month index 2 becomes "03" and day 7 becomes "07", which keeps
                    // the year/month/day folders sortable.
                    DecimalFormat f = new DecimalFormat("00");
                    file_name = path + years + "/" + f.format(calendar.get(Calendar.MONTH) + 1) + "/" + f.format(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + imageType + System.currentTimeMillis() + "." + imageExtension;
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
                                // A failure is only logged here, and the callback receives no
                                // error.
                                Log.e("MyAmplifyApp", "Upload failed", error);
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
