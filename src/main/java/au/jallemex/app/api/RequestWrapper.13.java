package au.jallemex.app.api;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.PaymentsToContractorResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.api.respone.bookingDetails.AddEditCustomerContactResponse;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestWrapper {
    /**
     * Built once when the class loads. It ends in "/", so each method appends a bare endpoint
     * name, giving e.g. "<PROTOCOL>://backend.example/webservice/save-service".
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "backend.example", "webservice");

    /**
     * Posts a booking add, edit or delete to "save-service". Returns null when the body is empty
     * or a step throws before the result object is made. A throw after that returns the partly
     * filled object.
     */
    public static SaveBookingOFResponse addEditDeleteBookingAndroid(FormBody.Builder formBodyBuilder) {

        SaveBookingOFResponse bookingResponse = null;
        try {
            String urlPath = FULL_PATH + "save-service";

            // The caller's builder gets the token and the common flags added to it, so one builder
            // can't be reused without sending these fields twice.
            formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");


            FormBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            String output = "";

            if (response.body() != null)
                output = response.body().string();

            // The raw body goes to the error report before fixResponseObjects rewrites it, so the
            // report shows what the server really sent.
            sendWebServiceError(output, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", " response: save-service " + output);
            // This can give back null as well as empty, and the check below covers both.
            output = Utils.fixResponseObjects(output);




                // An empty reply is treated as the server being down. The user sees a message and
                // the caller gets null.
                if (output == null || output.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                } else {

                    JSONObject jsonObject = new JSONObject(output);
                    bookingResponse = new SaveBookingOFResponse();

                    // Without "IsSuccess" the object comes back with only defaults set. The caller
                    // must not read a missing flag as success or failure.
                    if (jsonObject.has("IsSuccess")) {
                        bookingResponse.setIsSuccess(jsonObject.getBoolean("IsSuccess"));
                        // On success, "Msg" holds the saved booking and is mapped into Result.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONObject msgObj = jsonObject.getJSONObject("Msg");
                            bookingResponse.setResult(MainApplication.gson.fromJson(msgObj.toString(), SaveBookingOFResponse.Result.class));  //set new booking result

                            // The whole body is parsed a second time only to pick up the top-level
                            // service_products list.
                            SaveBookingOFResponse saveBookingOFResponse = MainApplication.gson.fromJson(output, SaveBookingOFResponse.class);
                            bookingResponse.setService_products(saveBookingOFResponse.getService_products());

                        }
                        else {
                            // On failure, "Msg" and "old_booking" are both required. If either is
                            // missing, the exception is caught below and the object returns with
                            // isSuccess false and no result.
                            JSONObject msgObj = jsonObject.getJSONObject("Msg");
                            JSONObject oldBookObj = jsonObject.getJSONObject("old_booking");
                            // Result holds the server's unchanged booking here, not the edit that
                            // was sent.
                            bookingResponse.setResult(MainApplication.gson.fromJson(oldBookObj.toString(), SaveBookingOFResponse.Result.class));  //set old booking result
                            bookingResponse.setMsgObject(msgObj);  //set msg booking result

                            SaveBookingOFResponse saveBookingOFResponse = MainApplication.gson.fromJson(output, SaveBookingOFResponse.class);
                            bookingResponse.setService_products(saveBookingOFResponse.getService_products());

                        }
                    } else {

                        // An "authrezed" value of 0 opens the not-authorized dialog. Any other
                        // value, or no key, does nothing more.
                        if (jsonObject.has("authrezed")) {
                            int authrezed = jsonObject.getInt("authrezed");
                            if (authrezed == 0)
                                MsgWrapper.showNotAuthorizedDialog();
                        }
                    }
                }


        } catch (Exception e) {
            // Every exception ends here, network ones included, so the caller can't tell a timeout
            // from a bad reply.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return bookingResponse;

    }
    /**
     * Same flow as the save-service call, but for address changes. A failure here needs only "Msg"
     * and reads no "old_booking".
     */
    public static SaveBookingOFResponse saveEditedDeletedAddressBookingAndroid(FormBody.Builder formBodyBuilder) {

        SaveBookingOFResponse bookingResponse = null;
        try {
            String urlPath = FULL_PATH + "save-address-changes";

            formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");


            FormBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            String output = "";

            if (response.body() != null)
                output = response.body().string();

            sendWebServiceError(output, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", " response: save-address-changes " + output);
            output = Utils.fixResponseObjects(output);




            if (output == null || output.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            } else {

                JSONObject jsonObject = new JSONObject(output);
                bookingResponse = new SaveBookingOFResponse();

                if (jsonObject.has("IsSuccess")) {
                    bookingResponse.setIsSuccess(jsonObject.getBoolean("IsSuccess"));
                    if (jsonObject.getBoolean("IsSuccess")) {
                        JSONObject msgObj = jsonObject.getJSONObject("Msg");
                        bookingResponse.setResult(MainApplication.gson.fromJson(msgObj.toString(), SaveBookingOFResponse.Result.class));  //set new booking result


                    } else {
                        // "Msg" is kept as a raw JSONObject because its shape on failure is not
                        // mapped to a class.
                        bookingResponse.setMsgObject(jsonObject.getJSONObject("Msg"));  //set msg booking result

                    }
                } else {

                    if (jsonObject.has("authrezed")) {
                        int authrezed = jsonObject.getInt("authrezed");
                        if (authrezed == 0)
                            MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return bookingResponse;

    }

    /**
     * Sends a booking status change. It is the only booking call that checks connectivity first.
     * When offline it shows a message and returns null without building the request.
     */
    public static SaveBookingOFResponse sendBookingStatus(FormBody.Builder formBodyBuilder) {

        SaveBookingOFResponse bookingResponse = null;
        String urlPath = FULL_PATH + "update-booking-status";

        try {
            if (MainApplication.isConnected) {

                formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formBodyBuilder.build();

                Request request = new Request.Builder()
                        .url(urlPath)
                        .post(formBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                Response response = MainApplication.client.newCall(request).execute();
                String output = "";

                if (response.body() != null)
                    output = response.body().string();

                sendWebServiceError(output, requestBodyToString(request), urlPath);

                Log.i("RequestWrapper", " response: update-booking-status " + output);

                output = Utils.fixResponseObjects(output);
                // The inner try keeps a parse failure apart from a network failure, though both
                // are handled the same way.
                try {

                    if (output == null || output.isEmpty()) {

                        ShowErrorMessageServerDown();
                        return null;
                    } else {

                        JSONObject jsonObject = new JSONObject(output);
                        bookingResponse = new SaveBookingOFResponse();

                        if (jsonObject.has("IsSuccess")) {
                            bookingResponse.setIsSuccess(jsonObject.getBoolean("IsSuccess"));
                            if (jsonObject.getBoolean("IsSuccess")) {
                                JSONObject msgObj = jsonObject.getJSONObject("Msg");
                                bookingResponse.setResult(MainApplication.gson.fromJson(msgObj.toString(), SaveBookingOFResponse.Result.class));
                            } else
                                bookingResponse.setMsgObject(jsonObject.getJSONObject("Msg"));
                        } else {

                            if (jsonObject.has("authrezed")) {
                                int authrezed = jsonObject.getInt("authrezed");
                                if (authrezed == 0)
                                    MsgWrapper.showNotAuthorizedDialog();
                            }
                        }

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else {

                MsgWrapper.MsgInternetIsOffline();
            }
            // Logged whether or not the device was online, unless an exception was thrown.
            Log.i("RequestWrapper", "Sync DONE");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return bookingResponse;
    }


    /**
     * The reply is mapped straight into AddEditCustomerContactResponse. "check_validation" is sent
     * only on this endpoint.
     */
    public static AddEditCustomerContactResponse addEditCustomerContact(FormBody.Builder builder) {
        AddEditCustomerContactResponse addEditCustomerContactResponse = null;
        try {

            String urlPath = FULL_PATH + "add-edit-customer-contact";

            FormBody formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("check_validation", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            String output = "";
            if (response.body() != null)
                output = response.body().string();

            Log.i("RequestWrapper", " response: add-edit-customer-contact " + output);
            sendWebServiceError(output, requestBodyToString(request), urlPath);


            output = Utils.fixResponseObjects(output);
            if (output == null || output.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            } else {
                addEditCustomerContactResponse = MainApplication.gson.fromJson(output, AddEditCustomerContactResponse.class);

                // Gson returns null when the text holds no JSON value, so this is handled like an
                // empty reply.
                if (addEditCustomerContactResponse == null) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return addEditCustomerContactResponse;
    }

    /**
     * Deletes one contact by id. A response flagged as not authorized still comes back to the
     * caller after the dialog opens.
     */
    public static MsgTypeResponse deleteCustomerContact(int contactId) {
        String output = "";
        MsgTypeResponse msgTypeResponse = null;

        try {
            String urlPath = FULL_PATH + "delete-customer-contact";
            FormBody formBody = new FormBody.Builder()
                    .add("contact_id", "" + contactId)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                output = response.body().string();

            sendWebServiceError(output, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", " response: delete-customer-contact " + output);


            output = Utils.fixResponseObjects(output);

            if (output == null || output.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                msgTypeResponse = MainApplication.gson.fromJson(output, MsgTypeResponse.class);

                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                // The dialog is shown, but the result is still returned, so the caller must check
                // it as well.
                if (!msgTypeResponse.isAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }


    /**
     * Returns the raw, fixed-up body for the caller to parse. It returns null on an empty reply
     * and "" if an exception is thrown before the body is read.
     */
    public static String getCustomerLoginReturnStringResponce(String customer_contact, String booking_num) {
        String output = "";
        try {
            String urlPath = FULL_PATH + "customer-login";
            // The uuid and deviceuid fields both carry the same getUDID value.
            FormBody formBody = new FormBody.Builder()
                    .add("customer_contact", customer_contact)
                    .add("use_default_payment_type", "1")
                    .add("booking_num", booking_num)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits",  "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("uuid", Utils.getUDID(MainApplication.sContext))

                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("from_app", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                output = response.body().string();
                Log.i("RequestWrapper", " response: customer-login " + output);
                // The body is fixed up only when present. With no body, output stays "" and hits
                // the server-down branch.
                output = Utils.fixResponseObjects(output);
            }

            sendWebServiceError(output, requestBodyToString(request), urlPath);
            try {

                if (output == null || output.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();

            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return output;
    }


    /**
     * Sends card details for a customer with the given token and login state. "user_role" is fixed
     * to customer.
     */
    public static AddCustomerBillingResponse getAddCustomerBillingInfo(int customer_id, String card_name,
                                                                       String ewayCardNumber, String ewayCardCvn, String expiry_date,
                                                                       String card_title, String business_name,
                                                                       String access_token, String is_logged_in, String CARD_TYPE) {
        AddCustomerBillingResponse addCustomerBillingResponse = null;
        String output = "";
        try {

            String urlPath = FULL_PATH + "add-customer-billing-info";

            FormBody formBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("card_title", card_title)
                    .add("business_name", business_name)
                    .add("customer_id", "" + customer_id)
                    .add("card_name", card_name)
                    .add("EWAY_CARDNUMBER", ewayCardNumber)
                    .add("EWAY_CARDCVN", ewayCardCvn)
                    .add("expiry_date", expiry_date)
                    .add("is_logged_in", is_logged_in)
                    .add("card_type", "" + CARD_TYPE)
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            // the body holds card data, so only the request line is logged
            Log.i("RequestWrapper", "Request: " + request);

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                output = response.body().string();

            // The error report gets the form without the card number and CVN fields, rather than
            // the full request body.
            sendWebServiceError(output, formBodyWithoutCardData(formBody), urlPath);

            Log.i("RequestWrapper", " response: add-customer-billing-info " + output);


            output = Utils.fixResponseObjects(output);
            try {

                if (output == null || output.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    addCustomerBillingResponse = MainApplication.gson.fromJson(output, AddCustomerBillingResponse.class);

                    if (addCustomerBillingResponse == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return addCustomerBillingResponse;
    }

    /**
     * Joins each field as name=value with "&", leaving out the two card fields. For example,
     * card_title=A, EWAY_CARDNUMBER=x, customer_id=5 gives "card_title=A&customer_id=5". With no
     * fields left, the result is "".
     */
    private static String formBodyWithoutCardData(FormBody formBody) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < formBody.size(); i++) {
            String name = formBody.name(i);
            if (name.equals("EWAY_CARDNUMBER") || name.equals("EWAY_CARDCVN"))
                continue;
            // The separator goes in only between kept fields, so no "&" is left at the start even
            // when the first field is skipped.
            if (body.length() > 0)
                body.append('&');
            body.append(name).append('=').append(formBody.value(i));
        }
        return body.toString();
    }

    /**
     * Reports a job status change for a visit or a base booking. It returns null at once, with no
     * message, when no user or token is present.
     */
    public static MsgTypeResponse getTodayScheduledVisitJobStatus(int scheduled_visit_job_status, boolean is_base, int visit_id,
                                                                  int booking_id, String job_status_time, double lat, double lon, JSONArray answers, String estimate_time_to_finish,
                                                                  String estimated_time_arrival, int change_job_status_to_running_late, String timezone, String extra_comments) {
        MsgTypeResponse msgTypeResponse = null;
        String output = "";


        // This runs before the try, so a missing login never reaches the network or the error
        // report.
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
            return null;

        try {
            String urlPath = FULL_PATH + "today-scheduled-visit-job-status";

            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")

                    .add("timezone",
                            (timezone == null || timezone.equalsIgnoreCase("")) ? "" : timezone)
                    .add("scheduled_visit_job_status", "" + scheduled_visit_job_status)
                    .add("job_status_time", job_status_time)

                    .add("booking_id", "" + booking_id)
                    .add("lat", "" + lat)
                    .add("lon", "" + lon)
                    .add("estimated_time_arrival", "" + estimated_time_arrival)
            ;

            // Status 4 is the only one that sends the finish estimate.
            if (scheduled_visit_job_status == 4) {
                formBodyBuilder.add("estimate_time_to_finish", estimate_time_to_finish);
            }

            // A base booking always sends visit_id 0, whatever visit_id was passed in.
            if (is_base) {

                formBodyBuilder.add("is_base", "1");
                formBodyBuilder.add("visit_id", "0");
            } else {

                formBodyBuilder.add("is_base", "0");
                formBodyBuilder.add("visit_id", "" + visit_id);
            }
            // The running-late flag is sent only when it is 0. Any other value leaves the field
            // out.
            if (change_job_status_to_running_late == 0)
                formBodyBuilder.add("change_job_status_to_running_late", "0");


            // String concatenation sends JSON text for the array and the text "null" when answers
            // is null. The same applies to extra_comments.
            formBodyBuilder.add("answers", "" + answers);

            formBodyBuilder.add("extra_comments", "" + extra_comments);


            FormBody formBody = formBodyBuilder
                    .build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            String requestLog = request + "\n" + requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + requestLog);

            // A failed call is dropped here without a report. Output stays "", so the user then
            // sees the server-down message.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                if (response.body() != null)
                    output = response.body().string();

                sendWebServiceError(output, requestBodyToString(request), urlPath);

            } catch (Exception e) {

            }

            Log.i("RequestWrapper", " response: today-scheduled-visit-job-status " + output);


            output = Utils.fixResponseObjects(output);
            try {

                if (output == null || output.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;

                } else {
                    msgTypeResponse = MainApplication.gson.fromJson(output, MsgTypeResponse.class);

                    if (msgTypeResponse == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return msgTypeResponse;
    }

    /**
     * Fetches one page of payments. Page 1 sends no date. Later pages pass the end date of the
     * page before as the cursor.
     */
    public static PaymentsToContractorResponse paymentsToContractor(int pageNo, String endFromDateOfThisPage) {
        PaymentsToContractorResponse paymentsToContractorResponse = null;
        String output = "";

        try {
            String urlPath = FULL_PATH + "payments-to-contractor";

            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("page_number", "" + pageNo)
                    .add("os", "android");
            // For pageNo 2 and up, endFromDateOfThisPage must not be null, or the add throws and
            // the method returns null.
            if (pageNo > 1) {
                formBodyBuilder.add("endFromDateOfThisPage", endFromDateOfThisPage);
            }


            FormBody formBody = formBodyBuilder.build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            // The call runs before the request is logged, so a network failure leaves no request
            // line in the log.
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null)
                output = response.body().string();

            sendWebServiceError(output, requestBodyToString(request), urlPath);

            Log.i("RequestWrapper", " response: payments-to-contractor " + output);


            output = Utils.fixResponseObjects(output);
            try {

                if (output == null || output.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;

                } else {
                    paymentsToContractorResponse = MainApplication.gson.fromJson(output, PaymentsToContractorResponse.class);

                    if (paymentsToContractorResponse == null) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                    // Not being authorized opens the dialog, but the response is still returned.
                    if (!paymentsToContractorResponse.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();

            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return paymentsToContractorResponse;
    }

    /**
     * Asks whether an invoice can be made for a booking. When offline it shows a message and
     * returns null.
     */
    public static MsgProfileResponse checkCanCreateInvoiceForContractor(int bookingId) {
        String urlPath = FULL_PATH + "check-status-to-payment";
        String output = "";
        MsgProfileResponse msgTypeResponse = null;

        if (MainApplication.isConnected) {
            try {
                FormBody formBody = new FormBody.Builder()
                        .add("os", "android")
                        .add("s3", "1")
                        .add("new_number_format", "1")
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("booking_id", "" + bookingId)
                        .add("return_merged_visits", "1")
                        .build();


                Request request = new Request.Builder()
                        .url(urlPath)
                        .post(formBody)
                        .build();
                Response response = MainApplication.client.newCall(request).execute();

                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null)
                    output = response.body().string();

                sendWebServiceError(output, requestBodyToString(request), urlPath);

                Log.i("RequestWrapper", "response: check-status-to-payment " + output);


                // The empty check comes before fixResponseObjects here, so a reply that becomes
                // empty after fixing goes on to Gson. Gson then yields null, which the next check
                // handles.
                if (output.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
                output = Utils.fixResponseObjects(output);

                msgTypeResponse = MainApplication.gson.fromJson(output, MsgProfileResponse.class);

                if (msgTypeResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                // The dialog opens, but the response is still returned to the caller.
                if (!msgTypeResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }


        return msgTypeResponse;
    }


}
