package au.jallemex.app.api;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AddContractorDiscussion;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.AddReplyBookingDiscussion;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.ContractorDiscussionResponse;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ContractorDiscussion;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Static helpers that POST form-encoded requests to the discussion web service and map the JSON
 * reply onto response objects. Every method blocks on OkHttp's execute(), so none of them may run
 * on the main thread. Failures are reported to Crashlytics and surface to callers as a null
 * return.
 */
public class RequestWrapper {
    /**
     * Every endpoint below is built by appending a path segment to this base, so it must keep its
     * trailing slash. RequestWrapper.PROTOCOL is read while this class is initialised.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "api.service.example",
            "webservice");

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
}
