package au.jallemex.app.api;
import android.content.Intent;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.CustomerCustomAttributesResponse;
import au.jallemex.app.api.respone.DeleteScheduledVisitResponse;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.GetFlagsResponse;
import au.jallemex.app.api.respone.JobRequestRepeatedBookingsResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.RepeatedBookingDatesResponse;
import au.jallemex.app.api.respone.bookingDetails.TodayProcessTimelineResponse;
import au.jallemex.app.api.respone.bookingDetails.VisitRouteTimeLineResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.service.TrackingServiceNew;
import au.jallemex.office.response.AdminMapResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class RequestWrapper {

    public static String PROTOCOL = "https";
    public static String SITE = "admin.jobs-portal.example";
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.jobs-portal.example", "webservice");

    /**
     * This call blocks on execute(), so it must run off the Android main thread. It returns null
     * on an empty body or on any exception, so callers must check for null.
     */
    public static EmailResponse sendFormToCustomer(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "send-form-to-customer";
        Response response;
        EmailResponse EmailResponse = null;
        try {
            // The caller's builder is changed in place, so reusing it repeats access_token and the
            // other fields. If getLoginUser() returns null, the call throws and the method returns
            // null.
            FormBody requestBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            // A missing body is treated as an empty string, which the check below reports as the
            // server being down.
            if(response.body()!=null)
                responseString = response.body().string();
            // The error report runs before the empty check, so it also sees empty responses.
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response send-form-to-customer" + responseString);
            EmailResponse = MainApplication.gson.fromJson(responseString, EmailResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return EmailResponse;
    }

    /**
     * The same contract applies as for sendFormToCustomer: a blocking call, a builder changed in
     * place, and null on empty input or failure.
     */
    public static EmailResponse sendBookingPreview(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "send-booking-confirmation-email";
        Response response;
        EmailResponse EmailResponse = null;
        try {
            FormBody requestBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response send-booking-confirmation-email" + responseString);
            EmailResponse = MainApplication.gson.fromJson(responseString, EmailResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return EmailResponse;
    }




    /**
     * No access_token is added here, so the caller must put it in formBuilder. The builder is
     * changed in place: calling this twice with the same builder sends every appended field twice,
     * because FormBody.Builder allows repeated names.
     */
    public static MsgResponse confirmRepeatedBookingDates(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "confirm-repeated-booking-dates";
        Response response;
        MsgResponse msgResponse = null;
        try {
            FormBody requestBody = formBuilder
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("s3","1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "confirm-repeated-booking-dates" + responseString);
            msgResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgResponse;
    }

    /**
     * As in confirmRepeatedBookingDates, the caller supplies the token, and the builder collects
     * the extra fields.
     */
    public static RepeatedBookingDatesResponse getRepeatedBookingDates(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "get-repeated-booking-dates";
        Response response;
        RepeatedBookingDatesResponse datesResponse = null;
        try {

            FormBody requestBody = formBuilder
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("s3","1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "get-repeated-booking-dates" + responseString);
            datesResponse = MainApplication.gson.fromJson(responseString, RepeatedBookingDatesResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return datesResponse;
    }

    /**
     * The caller must supply any token. Calling this again with the same builder repeats "os" and
     * "s3" in the body.
     */
    public static TodayProcessTimelineResponse getTodayProcessTimeLine(FormBody.Builder form) {
        String path = "get-today-process";
        String url = FULL_PATH + path;
        Response response;
        TodayProcessTimelineResponse processResponse = null;
        try {
            form.add("os", "android").add("s3","1");
            FormBody formBody = form.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString =  response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response "+path  +" timeline" +  responseString);
            processResponse = MainApplication.gson.fromJson(responseString, TodayProcessTimelineResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return processResponse;
    }

    /**
     * The same rules apply as for getTodayProcessTimeLine. Only the path and the response type
     * differ.
     */
    public static VisitRouteTimeLineResponse getBookingVisitRouteTimeLineForCustomer(FormBody.Builder form) {
        String path = "get-booking-visit-timeline";
        String url = FULL_PATH + path;
        Response response;
        VisitRouteTimeLineResponse processResponse = null;
        try {
            form.add("os", "android").add("s3","1");
            FormBody formBody = form.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString =  response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response "+path  +" timeline" +  responseString);
            processResponse = MainApplication.gson.fromJson(responseString, VisitRouteTimeLineResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return processResponse;
    }

    /**
     * This method does not use the empty-response check that the others use. Any failure inside
     * the inner try is swallowed and leaves responseStr as "". Gson then parses "" to null, so the
     * caller gets null and no server-down message is shown.
     */
    public static GetFlagsResponse getAppFlags(){
        // The access token goes in the query string here, not in a form body. getLoginUser() is
        // called before the try, so an exception from it reaches the caller instead of producing a
        // null return.
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme(PROTOCOL)
                .host(SITE)
                .addPathSegment("webservice")
                .addPathSegment("company")
                .addPathSegment("get-flags")
                .addQueryParameter("os", "android")
                .addQueryParameter("s3","1")
                .addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token());

        GetFlagsResponse getFlagsResponse =  null;
        try {
            Request request = new Request.Builder().
                    url(builder.build())
                    .get()
                    .build();
            Log.i("RequestWrapper", "Request: " + request);

            Response response ;
            String responseStr = "";
            try {
                response = MainApplication.client.newCall(request).execute();
                if(response.body()!=null)
                    responseStr = response.body().string();
                // This is a GET request, so requestBodyToString receives a request with no body.
                // The URL is rebuilt from the builder so the reported URL carries the query
                // parameters.
                sendWebServiceError(responseStr, requestBodyToString(request), builder.build().toString());
            }catch (Exception e){}


            Log.i("RequestWrapper", "response company/get-flags" +  responseStr);
            // This line runs even when the request failed, because the inner catch does not
            // rethrow.
            getFlagsResponse = MainApplication.gson.fromJson(responseStr, GetFlagsResponse.class);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return getFlagsResponse;
    }

    /**
     * This overload takes the token as a parameter and sends user_role "customer". The no-argument
     * overload uses the login user's token with "contractor".
     */
    public static CustomerCustomAttributesResponse getCompanyCustomerCustomField(String  customerToken) {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        Response response;
        CustomerCustomAttributesResponse customAttributesResponse = null;
        try {
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", customerToken)
                    .add("user_role", "customer")
                    .add("company_id",Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseStr ="";
            if(response.body()!=null)
                responseStr =  response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if(responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            Log.i("RequestWrapper", "customer/get-company-custom-fields" +  responseStr);
            customAttributesResponse = MainApplication.gson.fromJson(responseStr, CustomerCustomAttributesResponse.class);
            // If parsing returned null, this call throws inside the try and the method returns
            // null. The not-authorized dialog is then not shown.
            if(!customAttributesResponse.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return customAttributesResponse;
    }

    public static CustomerCustomAttributesResponse getCompanyCustomerCustomField() {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        Response response;
        CustomerCustomAttributesResponse customAttributesResponse = null;
        try {
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("user_role", "contractor")
                    .add("company_id",Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseStr ="";
            if(response.body()!=null)
                responseStr =  response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if(responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            Log.i("RequestWrapper", "customer/get-company-custom-fields" +  responseStr);
            customAttributesResponse = MainApplication.gson.fromJson(responseStr, CustomerCustomAttributesResponse.class);
            if(!customAttributesResponse.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return customAttributesResponse;
    }

    /**
     * This uses the same endpoint as getCompanyCustomerCustomField. The extra item_type "user" is
     * the only field that separates this request from the contractor one.
     */
    public static CustomerCustomAttributesResponse getCompanyFieldworkerCustomField() {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        Response response;
        CustomerCustomAttributesResponse customAttributesResponse = null;
        try {
            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("user_role", "contractor")
                    .add("item_type","user")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .add("company_id",Constants.COMPANY_ID)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseStr ="";
            if(response.body()!=null)
                responseStr =  response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if(responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            Log.i("RequestWrapper", "customer/get-company-custom-fields" +  responseStr);
            customAttributesResponse = MainApplication.gson.fromJson(responseStr, CustomerCustomAttributesResponse.class);
            if(!customAttributesResponse.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return customAttributesResponse;
    }



    /**
     * bookingId is sent as decimal text, e.g. 42 becomes "42". A response with authorized false
     * still returns the parsed object after the dialog.
     */
    public static JobRequestRepeatedBookingsResponse getRepeatedBookings(int bookingId){
        String url = FULL_PATH + "contractor/get-repeated-bookings";
        Response response ;
        JobRequestRepeatedBookingsResponse repeatedBookingsResponse = null;
        String responseStr=  "";
        try {
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", bookingId+"")
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+  requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if(response.body()!=null)
                responseStr =  response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if(responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "get-repeated-bookings" +  responseStr);
            repeatedBookingsResponse = MainApplication.gson.fromJson(responseStr, JobRequestRepeatedBookingsResponse.class);
            if(!repeatedBookingsResponse.getAuthorized()){
                MsgWrapper.showNotAuthorizedDialog();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return repeatedBookingsResponse;
    }


    /**
     * This posts to the save-customer-custom-fields endpoint. The token and field values come from
     * the caller's builder.
     */
    public static MsgTypeResponse getCompanyFieldworkerCustomFields(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "customer/save-customer-custom-fields";
        Response response;
        MsgTypeResponse msgTypeResponse = null;
        try {
            FormBody requestBody = formBuilder
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/save-customer-custom-fields" + responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if(!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    //customer/delete-customer-address
    public static MsgTypeResponse deleteCustomerAddress(String access_token, int customer_id, int customer_address_id) {
        String url = FULL_PATH + "customer/delete-customer-address";
        Response response;
        MsgTypeResponse msgTypeResponse = null;
        String responseString ="";
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token)
                    .add("customer_id", customer_id + "")
                    .add("customer_address_id", customer_address_id + "")
                    .add("os", "android");

            FormBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/delete-customer-address" + responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * The int is sent as its text under exclude_profile_addresses, e.g. 1 becomes "1".
     */
    public static MsgTypeResponse getCustomerAddress(String access_token, int customer_id, int excludeCompanyAddresses) {
        String url = FULL_PATH + "customer/get-customer-address";
        Response response;
        MsgTypeResponse msgTypeResponse = null;
        String responseString ="";
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token)
                    .add("customer_id", customer_id + "")
                    .add("exclude_profile_addresses", excludeCompanyAddresses + "")
                    .add("os", "android");

            FormBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            Log.i("RequestWrapper", "customer/get-customer-address" + responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if(!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * Every string argument is passed to FormBody.Builder.add. OkHttp rejects null values, so one
     * null argument throws, the exception is caught, and the method returns null without sending
     * anything.
     */
    public static MsgTypeResponse saveCustomerAddress(String access_token, int customer_id, int customer_address_list_id, String markerLabelText, String address_details, String unit_lot_number, String postcode, String state, String street_address, String street_number, String suburb, String address_latitude, String address_longitude) {

        String url = FULL_PATH + "customer/save-customer-address";
        Response response;
        MsgTypeResponse msgTypeResponse = null;
        String responseString ="";
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token)
                    .add("customer_id", customer_id+"")
                    .add("address_details", address_details)
                    .add("unit_lot_number", unit_lot_number)
                    .add("postcode", postcode)
                    .add("state", state)
                    .add("street_address", street_address)
                    .add("street_number", street_number)
                    .add("suburb", suburb)
                    .add("lat",address_latitude)
                    .add("lon",address_longitude)
                    .add("os", "android");
            // An id of 0 sends no customer_address_id. Any other value names the address to
            // update.
            if(customer_address_list_id !=0)
                builder.add("customer_address_id", customer_address_list_id + "");
            // Placeholder labels from the saved-addresses screens are sent as an empty label
            if(markerLabelText.equalsIgnoreCase("add_saved_addresses")||markerLabelText.equalsIgnoreCase("edit_saved_addresses")){
                builder.add("marker_label", "");
            }else
                builder.add("marker_label", markerLabelText );

            FormBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/save-customer-address" + responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTypeResponse;
    }


    /**
     * The caller must put the token in formBuilder. Only the platform and format flags are
     * appended here.
     */
    public static AdminMapResponse getAdminMapInfo(FormBody.Builder formBuilder) {
        String url = FULL_PATH + "office-user/get-map-info";
        Response response;
        AdminMapResponse controllersResponse = null;
        try {
            FormBody requestBody = formBuilder

                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n "+ requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            if(responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "office-user/get-map-info" + responseString);
            controllersResponse = MainApplication.gson.fromJson(responseString, AdminMapResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return controllersResponse;
    }

    /**
     * The token comes from the login user, not from the caller. Exceptions are recorded, and
     * processResponse is returned even if it was set before the failure.
     */
    public static DeleteScheduledVisitResponse deleteScheduledVisit(FormBody.Builder form) {
        String path = "delete-scheduled-visit";
        String url = FULL_PATH + path;
        Response response;
        DeleteScheduledVisitResponse processResponse = null;
        try {
            form.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3","1")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");

            FormBody requestBody = form.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            // The request is executed before it is logged, so if execute throws, this request is
            // never logged.
            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString ="";
            if(response.body()!=null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: "+ path + responseString);
            // The raw response goes through Utils.fixResponseObjects before parsing. The null and
            // empty checks below apply to its result, not to the raw string.
            String correctFormatEndPros = Utils.fixResponseObjects( responseString);
            if(  correctFormatEndPros==null||correctFormatEndPros.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            processResponse = MainApplication.gson.fromJson(correctFormatEndPros, DeleteScheduledVisitResponse.class);
            // Gson can still yield null for input it reads as empty or as the JSON literal null.
            // That case is treated the same as the server being down.
            if(processResponse==null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // A response that is not authorized still goes on to the tracking check below, and it
            // is still returned to the caller.
            if(!processResponse.getAuthorized()){
                MsgWrapper.showNotAuthorizedDialog();

            }
            // Stop location tracking once no visits with pending actions remain today
            List<BookingMultipleDays> incompleteBookingsForToday =  BookingMultipleDays.getTodayDatesWithAction();
            if(incompleteBookingsForToday==null||incompleteBookingsForToday.isEmpty()) {
                // This uses MainApplication.sLastActivity as the Context. If that field is null,
                // the exception is caught below and recorded, and processResponse is still
                // returned.
                final Intent trackingService = new Intent(MainApplication.sLastActivity, TrackingServiceNew.class);
                MainApplication.sLastActivity.stopService(trackingService);
            }

        } catch (Exception e) {
            // Only this method reports caught exceptions to Crashlytics. The others only print the
            // stack trace.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return processResponse;
    }
}
