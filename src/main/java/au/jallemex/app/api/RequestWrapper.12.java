package au.jallemex.app.api;
import android.content.Intent;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.DiscussionByContractorResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.bookingDetails.AddEditScheduledVisitResponse;
import au.jallemex.app.api.respone.bookingDetails.DeclineVisitResponse;
import au.jallemex.app.api.respone.profile.AddEditInsuransResponse;
import au.jallemex.app.api.respone.profile.AddEditLicenceResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.service.TrackingServiceNew;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class RequestWrapper {
    /**
     * Every endpoint name is appended directly to this base, so it must keep its trailing slash.
     */
    public static String FULL_PATH = PROTOCOL + "://" + "admin.service.example"  + "/webservice/";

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

}
