package au.jallemex.app.api;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AcceptRejectNotAssignedBookingResponse;
import au.jallemex.app.api.respone.AcceptStatusResponse;
import au.jallemex.app.api.respone.BookingAttendanceResultResponse;
import au.jallemex.app.api.respone.BookingStatusCountResponse;
import au.jallemex.app.api.respone.GetAllUnavailablesResponse;
import au.jallemex.app.api.respone.GetUnavailableResponse;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.api.respone.ServicesAvailabilityAddDeleteResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAttendancee;
import au.jallemex.app.db.table.Unavailable;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestWrapper {
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.fieldservice.example", "webservice");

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
}
