package au.jallemex.app.api;

import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.ContractorServicesResponse;
import au.jallemex.app.api.respone.FormsQuestionResponse;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.api.respone.GetBookingStatusResponse;
import au.jallemex.app.api.respone.PaymentTypesResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Synchronous wrappers around the backend's form-POST endpoints. Each call blocks on OkHttp's
 * execute(), so callers must run off the Android main thread. Most methods return null on any
 * failure and may also show a dialog or clear a per-service shared-preference flag.
 */
public class RequestWrapper {

    /**
     * Endpoint paths are appended directly to this base, so the trailing slash must stay and the
     * paths must not start with one.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "backend.fieldservice.example", "webservice");


    /**
     * Returns null when nobody is logged in, when the body is missing or empty, or when parsing
     * fails. Each failure also sets the "contractor_services" flag to false. An unauthorized
     * response is still returned, after the dialog is shown.
     */
    public static ContractorServicesResponse getContractorServices(int pageNumber) {
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
            String postUrl = FULL_PATH + "contractor-services";
            try {
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("page_number", pageNumber + "")
                        .add("use_default_payment_type", "1")
                        .add("deviceuid", Utils.getUDID(MainApplication.getContext()))
                        .add("return_custom_service", "1")
                        .add("return_new_service_location_setting", "1")
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .build();
                Log.i("RequestWrapper", "Request getContractorServices 22: start  " + pageNumber);
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formBody)
                        .build();
                // This stays null if the call throws or has no body, which sends control to the
                // server-down branch below.
                String responseBody = null;
                try {
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request getContractorServices 22: " + request);
                    if (response.body() != null) {
                        responseBody = response.body().string();
                        // The error report gets the raw body, before fixResponseObjects rewrites
                        // it.
                        sendWebServiceError(responseBody, requestBodyToString(request), postUrl);
                        responseBody = Utils.fixResponseObjects(responseBody);
                        Log.i("RequestWrapper", "Response: contractor-services " + responseBody);
                    }
                } catch (OutOfMemoryError e) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                } catch (Exception e) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                }
                if (responseBody != null && !responseBody.isEmpty()) {
                    ContractorServicesResponse response = MainApplication.gson.fromJson(responseBody, ContractorServicesResponse.class);
                    if (response != null) {
                        if (!response.getAuthrezed()) {
                            MsgWrapper.showNotAuthorizedDialog();
                        }
                        return response;
                    } else {
                        ShowErrorMessageServerDown();
                        SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                    return null;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
                SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                return null;
            }
        }
        return null;
    }


    /**
     * Returns the raw, fixed-up response body, not a parsed object. With a null or empty list, or
     * when offline, no request is sent and null is returned.
     */
    public static String postUpdateSync(ArrayList<Booking> booking_list) {
        String postUrl = "";
        String responseBody = null;
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
                postUrl = FULL_PATH + "update-sync";
                if (MainApplication.isConnected) {

                    FormBody formBody;
                    FormBody.Builder builder = new FormBody.Builder();

                    // Every id in the list is sent under its own indexed key. For bookings with
                    // ids 7 and 9 the body carries booking_ids[0]=7 and booking_ids[1]=9.
                    if (booking_list != null && booking_list.size() > 0) {
                        int i = 0;
                        for (Booking booking : booking_list) {
                            builder.add("booking_ids[" + i + "]", booking.getId() + "");
                            i++;
                        }

                        // The common fields are added after the indexed ids on the same builder,
                        // so they follow the ids in the encoded body.
                        formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                                .add("os", "android")
                                .add("s3", "1")
                                .add("new_number_format", "1")
                                .build();

                        Request request = new Request.Builder()
                                .url(postUrl)
                                .post(formBody)
                                .build();
                        Response response = MainApplication.client.newCall(request).execute();
                        Log.i("RequestWrapper", "Request: " + request);
                        if (response.body() != null) {
                            responseBody = response.body().string();
                            Log.i("RequestWrapper", "Response: update-sync " + responseBody);
                        }
                        // This runs even when the body was absent, so responseBody may be null
                        // here.
                        sendWebServiceError(responseBody, requestBodyToString(request), postUrl);
                        responseBody = Utils.fixResponseObjects(responseBody);

                        if (responseBody != null && !responseBody.isEmpty()) {
                            return responseBody;
                        } else {
                            ShowErrorMessageServerDown();
                            return null;
                        }
                    }
                } else {
                    MsgWrapper.MsgInternetIsOffline();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();

        }
        return responseBody;
    }


    /**
     * An unauthorized or empty-list response is still returned to the caller. Only an unparseable
     * or empty body yields null together with the server-down message.
     */
    public static GetBookingStatusResponse getBookingStatus() {
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
                String postUrl = FULL_PATH + "get-booking-status";
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("company_id", Constants.COMPANY_ID)
                        .add("os", "android")
                        .build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formBody)
                        .build();
                // The body starts as "" rather than null, so a missing body reaches the empty-body
                // branch instead of a null dereference.
                String responseBody = "";
                try {
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    Log.i("RequestWrapper", "Response: get-booking-status " + responseBody);
                    sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                } catch (Exception ex) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                    return null;
                }
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    GetBookingStatusResponse response = MainApplication.gson.fromJson(responseBody, GetBookingStatusResponse.class);
                    // The empty-list report is in an else branch, so it is skipped when the user
                    // is unauthorized.
                    if (response != null && !response.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    } else if (response == null || response.getBookingStatus() == null || response.getBookingStatus().isEmpty()) {
                        // The body is joined to the label with no separator.
                        sendWebServiceError("the list return empty or null" + responseBody, requestBodyToString(request), postUrl);
                    }

                    if (response != null) {
                        return response;
                    } else {
                        ShowErrorMessageServerDown();
                        SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                    return null;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            // The outer catch clears "SYNCED", not "booking-status" like the other failure paths
            // in this method.
            SharedPreferenceConstant.setSharedPreferenceWebService("SYNCED", false);
        }
        return null;
    }

    /**
     * No authorization check is made here. A parsed response is returned as is, and failures only
     * show the server-down message.
     */
    public static FormsQuestionResponse getUpdateBookingQuestion() {
        String responseBody = "";
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
                String postUrl = FULL_PATH + "get-update-booking-question";
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("company_id", MainApplication.getLoginUser().getCompany_id() + "")
                        .add("os", "android")
                        .add("s3", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formBody)
                        .build();
                try {
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    Log.i("RequestWrapper", "Response: get-update-booking-question " + responseBody);
                    sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                } catch (Exception ignored) {

                }
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    FormsQuestionResponse response = MainApplication.gson.fromJson(responseBody, FormsQuestionResponse.class);
                    if (response != null) {
                        return response;
                    } else {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            return null;
        }
        return null;
    }


    /**
     * Unlike the other getters, failures here only clear the "all-property-type" flag and show no
     * server-down message.
     */
    public static GetAllPropertyTypeResponse getAllPropertyType() {
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
                String postUrl = FULL_PATH + "get-all-property-type";
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("s3", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(formBody)
                        .build();
                String responseBody = "";
                try {
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    Log.i("RequestWrapper", "Response: get-all-property-type " + responseBody);
                    sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                } catch (Exception ignored) {
                }
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    GetAllPropertyTypeResponse response = MainApplication.gson.fromJson(responseBody, GetAllPropertyTypeResponse.class);
                    if (response != null) {
                        if (!response.getAuthrezed()) {
                            MsgWrapper.showNotAuthorizedDialog();
                        }
                        return response;
                    } else {
                        SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
                        return null;
                    }
                } else {
                    SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
                    return null;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
        }
        return null;
    }

    /**
     * Posts one booking's JSON payload and builds the result by hand, because success and failure
     * put different shapes under "Msg". Returns null only for an empty body. Otherwise it returns
     * the built object, or null if the body could not be parsed up to that point.
     */
    public static SaveBookingOFResponse postSaveBookingAndroid(JSONObject payload, int bookingId) {
        String postUrl = "";
        String responseBody = "";
        SaveBookingOFResponse response = null;
        try {
            postUrl = FULL_PATH + "receive-data-from-android";
            // There is no login check here, so a missing login user throws inside the builder. The
            // outer catch then takes over, and the booking is not marked synced.
            if (MainApplication.isConnected) {

                FormBody requestXMl = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("booking_id", bookingId + "")
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("bookings", payload.toString())
                        .add("return_merged_visits", "1")
                        .build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestXMl)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                try {
                    Response responseOkHttp = MainApplication.client.newCall(request).execute();
                    if (responseOkHttp.body() != null) {
                        responseBody = responseOkHttp.body().string();
                    }
                    Log.i("RequestWrapper", " response: receive-data-from-android " + responseBody);
                    sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                } catch (Exception ignored) {

                }
                responseBody = Utils.fixResponseObjects(responseBody);
                JSONObject obj;

                if (responseBody != null && !responseBody.isEmpty()) {
                    // a parse failure is reported, and the booking is still marked as synced
                    try {
                        obj = new JSONObject(responseBody);
                        response = new SaveBookingOFResponse();
                        // A body without "IsSuccess" leaves the result fields unset; only the
                        // authorization flag is checked.
                        if (obj.has("IsSuccess")) {
                            response.setIsSuccess(obj.getBoolean("IsSuccess"));
                            // On success "Msg" holds the saved booking. On failure the server's
                            // booking comes from "old_booking", and "Msg" is kept as a raw
                            // JSONObject for the caller.
                            if (obj.getBoolean("IsSuccess")) {
                                JSONObject msg_obj = obj.getJSONObject("Msg");
                                response.setResult(MainApplication.gson.fromJson(msg_obj.toString(), SaveBookingOFResponse.Result.class));
                                // The body is parsed a second time into the full type, only to
                                // copy service_products across.
                                SaveBookingOFResponse responses = MainApplication.gson.fromJson(responseBody, SaveBookingOFResponse.class);
                                response.setService_products(responses.getService_products());
                            } else {
                                JSONObject msg_obj = obj.getJSONObject("Msg");
                                // getJSONObject throws if "old_booking" is absent. The catch below
                                // then reports the body, and the partly filled response is still
                                // returned.
                                JSONObject old_object = obj.getJSONObject("old_booking");
                                response.setResult(MainApplication.gson.fromJson(old_object.toString(), SaveBookingOFResponse.Result.class));
                                response.setMsgObject(msg_obj);

                                SaveBookingOFResponse responses = MainApplication.gson.fromJson(responseBody, SaveBookingOFResponse.class);
                                response.setService_products(responses.getService_products());
                            }
                        } else {
                            // Here "authrezed" is read as an int, 0 meaning unauthorized, not as
                            // the boolean the typed responses expose.
                            if (obj.has("authrezed") && obj.getInt("authrezed") == 0) {
                                MsgWrapper.showNotAuthorizedDialog();
                            }
                        }
                    } catch (Exception e) {
                        sendWebServiceErrorPrivate(responseBody, requestBodyToString(request), postUrl);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;

                }


            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
            // Reached after a non-empty response, parsed or not, and after the offline branch.
            // Only an empty body or an exception before this line leaves the booking unsynced.
            Booking.setIsSyncByBookingID(bookingId, true);
            Log.i("RequestWrapper", "Sync DONE");

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * An unauthorized response is returned after the dialog is shown. Offline, empty and
     * unparseable bodies return null, and all but the offline case clear "payment-type".
     */
    public static PaymentTypesResponse getPaymentTypes() {
        PaymentTypesResponse response = null;
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getAccess_token() != null) {
            try {
                String postUrl = FULL_PATH + "get-payment-types";
                if (MainApplication.isConnected) {
                    FormBody formBody = new FormBody.Builder()
                            .add("is_bank_transfer", "1")
                            .add("company_id", Constants.COMPANY_ID)
                            .add("access_token", MainApplication.getLoginUser().getAccess_token())
                            .add("os", "android")
                            .add("s3", "1")
                            .build();
                    Request request = new Request.Builder()
                            .url(postUrl)
                            .post(formBody)
                            .build();
                    String responseBody = "";
                    try {
                        Response responseOkHttp = MainApplication.client.newCall(request).execute();
                        Log.i("RequestWrapper", "Request: " + request);
                        if (responseOkHttp.body() != null) {
                            responseBody = responseOkHttp.body().string();
                        }
                        Log.i("RequestWrapper", "Response: get-payment-types " + responseBody);
                        sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                    } catch (Exception ignored) {

                    }
                    responseBody = Utils.fixResponseObjects(responseBody);
                    if (responseBody != null && !responseBody.isEmpty()) {
                        response = MainApplication.gson.fromJson(responseBody, PaymentTypesResponse.class);
                        if (response != null) {
                            if (!response.getAuthrezed()) {
                                MsgWrapper.showNotAuthorizedDialog();
                            }
                        } else {
                            ShowErrorMessageServerDown();
                            SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
                            return null;
                        }

                    } else {
                        ShowErrorMessageServerDown();
                        SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
                        return null;

                    }

                } else {
                    MsgWrapper.MsgInternetIsOffline();
                    return null;
                }

            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
                SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
            }
        }
        return response;
    }


    /**
     * The caller's builder is mutated by adding the shared fields. Reusing the same builder for a
     * second call would send every shared field twice.
     */
    public static AddPaymentResponse postGateWayAddPayment(FormBody.Builder requestXMl) {
        AddPaymentResponse response = null;
        try {
            String postUrl = FULL_PATH + "add-payment-by-credit-card-gateway";
            // When offline, no request is made and response stays null, the same as on failure.
            if (MainApplication.isConnected) {
                requestXMl.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody requestBody = requestXMl.build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                // The call is not wrapped in its own try, so network errors go straight to the
                // outer catch and return null with no dialog.
                Response responseOkHttp = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (responseOkHttp.body() != null) {
                    responseBody = responseOkHttp.body().string();
                }

                sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                Log.i("RequestWrapper", "Response: add-payment-by-credit-card-gateway " + responseBody);


                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    response = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                    if (response == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;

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
     * Same endpoint as postGateWayAddPayment, but no access_token is added. The caller's builder
     * must carry whatever identifies the payer.
     */
    public static AddPaymentResponse postGateWayCustomerAddPayment(FormBody.Builder requestXMl) {
        AddPaymentResponse response = null;
        try {
            String postUrl = FULL_PATH + "add-payment-by-credit-card-gateway";
            if (MainApplication.isConnected) {
                requestXMl
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody requestBody = requestXMl.build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                Response responseOkHttp = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (responseOkHttp.body() != null) {
                    responseBody = responseOkHttp.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment-by-credit-card-gateway Customer " + responseBody);
                sendWebServiceError(responseBody, requestBodyToString(request), postUrl);
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    response = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                    if (response == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;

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
     * Staff-side payment post. It adds access_token and the shared fields to the caller's builder,
     * which must not be reused afterwards.
     */
    public static AddPaymentResponse postAddPayment(FormBody.Builder requestXMl) {
        AddPaymentResponse response = null;
        try {
            String postUrl = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {
                requestXMl.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody requestBody = requestXMl.build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                Response responseOkHttp = MainApplication.client.newCall(request).execute();
                String responseBody = "";

                if (responseOkHttp.body() != null) {
                    responseBody = responseOkHttp.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);
                sendWebServiceError(responseBody, requestBodyToString(request), postUrl);

                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    response = MainApplication
                            .gson
                            .fromJson(responseBody, AddPaymentResponse.class);
                    if (response == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;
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
     * Customer variant of postAddPayment. No access_token is added, so the caller's builder
     * supplies all identifying fields.
     */
    public static AddPaymentResponse postAddPaymentCustomer(FormBody.Builder requestXMl) {
        AddPaymentResponse response = null;
        try {
            String postUrl = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {
                requestXMl
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody requestBody = requestXMl.build();
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .build();
                // Here the request is logged only after execute returns, so a failed call leaves
                // no request log.
                Response responseOkHttp = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                String responseBody = "";

                if (responseOkHttp.body() != null) {
                    responseBody = responseOkHttp.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);
                sendWebServiceError(responseBody, requestBodyToString(request), postUrl);
                responseBody = Utils.fixResponseObjects(responseBody);
                if (responseBody != null && !responseBody.isEmpty()) {
                    response = MainApplication
                            .gson
                            .fromJson(responseBody, AddPaymentResponse.class);
                    if (response == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;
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

}
