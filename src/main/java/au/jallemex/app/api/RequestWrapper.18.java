package au.jallemex.app.api;

import android.util.Log;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.ContractorAgreementsResponse;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.TypeMsgResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CompanyBusinessAddress;
import au.jallemex.customer.response.CustomerFaqs;
import au.jallemex.customer.response.customerproperties.CompanyCustomerPropertiesResponse;
import au.jallemex.customer.response.customerproperties.CustomerProperties;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

// Wraps the web service calls and parses their replies.
public class RequestWrapper {

    /**
     * The host and path here must agree with FULL_PATH below; the GET methods build URLs from
     * PROTOCOL and SITE, while the POST methods use FULL_PATH.
     */
    public static String PROTOCOL = "https";
    public static String SITE = "service.example";
    /**
     * FULL_PATH repeats the host literal instead of reading SITE, so changing SITE alone does not
     * move the POST endpoints.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "service.example",
            "webservice");

    /**
     * Sends the travel radius for the logged-in contractor. It returns null on an empty reply or
     * an unparseable one, after showing the server-down message, and also returns null on any
     * exception, which goes to Crashlytics.
     */
    public static MsgTypeResponse updateContractorProfile(String travelRadius) {
        MsgTypeResponse msgResponse = null;
        String response = "";
        try {
            String url = FULL_PATH + "contractor/update-contractor-profile";


            // getLoginUser() is read inside the try, so when no user is logged in the resulting
            // exception is caught and the method returns null.
            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("travel_radius", ""+travelRadius)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("s3", "1");

            FormBody body = bodyBuilder.build();
            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();

            if (r.body() != null) {
                response = r.body().string();
            }
            // The error report is sent before any parsing, so it still goes out for replies that
            // later fail to parse.
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: contractor/update-contractor-profile" + response);

            // Replies pass through Utils.fixResponseObjects before Gson; null or empty output is
            // treated as the server being down.
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Posts the bio text for the logged-in user. The "" + concatenation sends a null bioText as
     * the text "null".
     */
    public static MsgTypeResponse editBio(String bioText) {
        MsgTypeResponse msgResponse = null;
        String response = "";
        try {
            String url = FULL_PATH + "edit-bio";


            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("bio_text", "" + bioText)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("s3", "1");

            FormBody body = bodyBuilder.build();
            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();

            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: edit-bio" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Loads the property fields for one customer property. It has the same null-on-failure
     * contract as the other POST calls.
     */
    public static CustomerProperties getCustomerPropertyFields(String current_role, String access_token, int customer_id,
                                                               int customer_property_id, int property_id) {
        CustomerProperties customerProperties = null;
        String response = "";
        // Without a token the call is never made and null is returned, with no server-down
        // message.
        if(access_token == null){
            return null;
        }
        try {

            String url = FULL_PATH + "get-customer-property-fields";

            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1");

            bodyBuilder.add("access_token", access_token)
                    .add("user_role", current_role)
                    .add("customer_id", ""+customer_id)
                    .add("customer_property_id", ""+customer_property_id)
                    .add("property_id", ""+property_id);

            FormBody body = bodyBuilder.build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            // In this method the response is logged before the error report, the reverse of the
            // other calls; the two steps are independent.
            Log.i("RequestWrapper", " response: get-customer-property-fields" + response);
            sendWebServiceError(response, requestBodyToString(request), url);
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerProperties = MainApplication.gson.fromJson(jsonOutput, CustomerProperties.class);
            if (customerProperties == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerProperties;
    }

    /**
     * Lists a customer's properties. The token is sent only for a real customer id.
     */
    public static CompanyCustomerPropertiesResponse getCompanyCustomerProperties(String access_token,
                                                                                 int customer_id, String current_role) {
        String response = "";

        CompanyCustomerPropertiesResponse companyCustomerPropertiesResponse = null;
        try {
            String url = FULL_PATH + "get-company-customer-properties";

            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("user_role", current_role)
                    .add("customer_id", ""+customer_id);

            // A guest customer (id -1) is identified by the company instead of a token
            if(customer_id==-1)
                bodyBuilder.add("company_id", Constants.COMPANY_ID);
            else
                bodyBuilder.add("access_token", ""+access_token);

            FormBody body = bodyBuilder.build();
            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: get-company-customer-properties" + response);
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            companyCustomerPropertiesResponse = MainApplication.gson.fromJson(jsonOutput, CompanyCustomerPropertiesResponse.class);
            if (companyCustomerPropertiesResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return companyCustomerPropertiesResponse;
    }

    /**
     * Saves the property fields for a new or existing property; is_new is passed through
     * unchanged. return_merged_visits=1 asks for merged visit data in the reply.
     */
    public static MsgTypeResponse savePropertyFields(String access_token, String current_role, int
            customer_id, int is_new, int property_id, String data) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "save-property-fields";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", current_role)
                    .add("customer_id", "" + customer_id)
                    .add("is_new", "" + is_new)
                    .add("property_id", "" + property_id)
                    .add("data", "" + data)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: save-property-fields" + response);
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Same endpoint as savePropertyFields, but it also sends customer_property_id so an existing
     * property is edited.
     */
    public static MsgTypeResponse savePropertyFieldsEdit(String current_role,String access_token,
                                                         int customer_id, int is_new, int property_id,
                                                         int customer_property_id, String data) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "save-property-fields";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", current_role)
                    .add("customer_id", "" + customer_id)
                    .add("is_new", "" + is_new)
                    .add("property_id", "" + property_id)
                    .add("customer_property_id", "" + customer_property_id)
                    .add("data", "" + data)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: save-property-fields Edit" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * The role is always sent as "customer" here, whatever role the caller has.
     */
    public static MsgTypeResponse deleteCustomerProperty(String access_token,
                                                         int customer_id, int customer_property_id) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "delete-customer-property";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customer_id)
                    .add("customer_property_id", "" + customer_property_id)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: delete-customer-property" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Fetches the properties, optionally for a booking. Guest customers (-1) are sent company_id
     * instead of access_token.
     */
    public static GetCustomerProperties getCustomerProperties(String current_role,String access_token, int customer_id,int bookingId) {
        GetCustomerProperties customerProperties = null;
        String response = "";
        try {
            String url = FULL_PATH + "customer/get-customer-properties";



            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("os", "android").add("s3", "1")
                    .add("new_number_format", "1")
                    .add("customer_id", ""+customer_id).
                            add("user_role", current_role);

            // A guest customer (id -1) is identified by the company instead of a token, the same
            // rule as in getCompanyCustomerProperties.
            if(customer_id==-1){
                bodyBuilder.add("company_id", Constants.COMPANY_ID);
            }else{
                bodyBuilder.add("access_token", ""+access_token);
            }

            // A booking id of 0 means no booking, and it is sent as an empty booking_id field
            // rather than "0".
            if(bookingId==0){
                bodyBuilder.add("booking_id", "");
            }else{
                bodyBuilder.add("booking_id", ""+bookingId);
            }
            FormBody body = bodyBuilder.build();



            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request+ "\n " + requestBodyToString(request));


            // Failures of the call itself are swallowed here, so the method goes on with an empty
            // response; the server-down message and a null return then come from the empty-output
            // check below.
            try {
                Response r = MainApplication.client.newCall(request).execute();


                if (r.body() != null) {
                    response = r.body().string();
                }
                sendWebServiceError(response, requestBodyToString(request), url);
            }catch (Exception e){
            }

            Log.i("RequestWrapper", " response: customer/get-customer-properties" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerProperties = MainApplication.gson.fromJson(jsonOutput, GetCustomerProperties.class);
            if (customerProperties == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerProperties;
    }


    /**
     * customerPropertyIds is sent as the JSON text of the array, for example "[3,7]"; a null array
     * throws, and the method then returns null.
     */
    public static MsgTypeResponse updateBookingCustomerProperties(String access_token,
                                                                  String current_role,
                                                                  int bookingId, JSONArray customerPropertyIds) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "update-booking-customer-properties";


            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", ""+access_token)
                    .add("user_role", current_role)
                    .add("booking_id", "" + bookingId )
                    .add("customer_property_ids",  customerPropertyIds.toString())
                    .add("return_merged_visits", "1");



            FormBody body = bodyBuilder.build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: update-booking-customer-properties" + response);

            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Deletes a customer using the logged-in user's token.
     */
    public static MsgTypeResponse deleteCustomer(int customerId) {
        String response = "";
        MsgTypeResponse msgResponse = null;
        try {
            String url = FULL_PATH + "contractor/delete-customer";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("new_number_format", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("customer_id", "" + customerId)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: delete-customer" + response);
            String jsonOutput = Utils.fixResponseObjects(response);
            if (jsonOutput == null || jsonOutput.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(jsonOutput, MsgTypeResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgResponse;
    }


    /**
     * Guest lookup of the company business address, keyed only by Constants.COMPANY_ID with no
     * token.
     */
    public static CompanyBusinessAddress getCompanyBusinessAddressCustomerGuest() {
        CompanyBusinessAddress companyBusinessAddress = null;
        try {
            String url = FULL_PATH + "get-company-business-address-customer-guest";

            FormBody body = new FormBody.Builder()
                    .add("os", "android").add("s3", "1").add("company_id", Constants.COMPANY_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request+ "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();
            String response = "";
            if (r.body()!= null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: get-company-business-address-customer-guest" + response);
            String fixOut = Utils.fixResponseObjects(response);
            // This method shows no server-down message; an empty or unparseable reply simply gives
            // null, and an exception also leaves the result null.
            companyBusinessAddress = MainApplication.gson.fromJson(fixOut, CompanyBusinessAddress.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            companyBusinessAddress = null;
        }
        return companyBusinessAddress;
    }



    /**
     * Loads the FAQs for one service; as_array=1 is sent on every call. Exceptions are only
     * printed and are not reported to Crashlytics.
     */
    public static CustomerFaqs getServiceFAQs(int serviceID) {
        CustomerFaqs faqs=null;
        String response = "";
        String url = FULL_PATH + "get-faqs";
        try {

            FormBody body = new FormBody.Builder()
                    .add("service_id", "" + serviceID).add("as_array", "1")
                    .add("os", "android").add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
                Log.i("RequestWrapper", "response get-faqs " + response);
            }
            sendWebServiceError(response, requestBodyToString(request), url);

            // This parses the raw body without Utils.fixResponseObjects, unlike most calls in this
            // class, so the reply has to match CustomerFaqs exactly as sent.
            faqs = MainApplication.gson.fromJson(response, CustomerFaqs.class);

            if(faqs == null){
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faqs;
    }



    /**
     * Confirms attendance for a visit of a booking; isBase is passed through unchanged. Exceptions
     * are printed only.
     */
    public static MsgResponse confirmAttendance(int bookingId,int visitId,int isBase)
    {
        MsgResponse msgResponse=null;
        String response = "";
        String url = FULL_PATH + "confirm-attendance";
        try {

            FormBody body = new FormBody.Builder()
                    .add("booking_id", "" + bookingId)
                    .add("visit_id", "" + visitId)
                    .add("is_base", "" +isBase)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("return_merged_visits", "1")
                    .add("os", "android").add("s3", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response confirm-attendance " + response);
            // The reply is parsed before the empty check, so an empty body reaches Gson first; the
            // isEmpty test then turns that case into the server-down message and a null return.
            msgResponse = MainApplication.gson.fromJson(response, MsgResponse.class);
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgResponse;

    }

    /**
     * Fetches one contractor agreement with a GET request, sending every parameter in the query
     * string.
     */
    public static ContractorAgreementsResponse getContractorAgreementsById(int id)
    {
        ContractorAgreementsResponse contractorAgreementsResponse=null;

        String response = "";

        try {

            // The URL is rebuilt from PROTOCOL and SITE with a "webservice" segment, matching
            // FULL_PATH without using it.
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(PROTOCOL).host(SITE).addPathSegment("webservice")
                    .addPathSegment("contractor").addPathSegment("contractor-agreements")
                    .addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addQueryParameter("agreement_id", "" + id)
                    .addQueryParameter("os", "android")
                    .addQueryParameter("s3", "1").build();
            Request request = new Request.Builder().url(httpUrl).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            // This is a GET request with no body, so the body string passed here is only whatever
            // requestBodyToString returns for a bodyless request; the access token travels in the
            // query string.
            sendWebServiceError(response, requestBodyToString(request), httpUrl.toString());
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response contractor-agreements by id" + response);

            // The raw body is parsed without Utils.fixResponseObjects, and a null parse result is
            // returned as is, with no server-down message.
            contractorAgreementsResponse = MainApplication.gson.fromJson(response, ContractorAgreementsResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contractorAgreementsResponse;

    }

    /**
     * Emails an estimate to the customer with a GET request; return_email_details=1 is sent on
     * every call.
     */
    public static TypeMsgResponse sendEstimateEmail(int id,int customerId,int customerContactId)
    {
        TypeMsgResponse typeMsgResponse=null;

        String response = "";

        try {
            HttpUrl httpUrl;
            // The contact id is only sent when one was chosen (-1 means none)
            if(customerContactId!=-1)
            httpUrl = new HttpUrl.Builder().scheme(PROTOCOL).host(SITE).addPathSegment("webservice")
                    .addPathSegment("contractor").addPathSegment("email-estimate").addQueryParameter("access_token",
                            MainApplication.getLoginUser()
                                    .getAccess_token())
                    .addQueryParameter("return_email_details", "1")
                    .addQueryParameter("id", "" + id)
                    .addQueryParameter("customer_id", "" + customerId)
                    .addQueryParameter("customer_contact_id", "" + customerContactId)
                    .addQueryParameter("os", "android").addQueryParameter("s3", "1").build();
            else
                httpUrl = new HttpUrl.Builder().scheme(PROTOCOL).host(SITE).addPathSegment("webservice")
                        .addPathSegment("contractor").addPathSegment("email-estimate").addQueryParameter("access_token",
                                MainApplication.getLoginUser()
                                        .getAccess_token())
                        .addQueryParameter("return_email_details", "1")
                        .addQueryParameter("id", "" + id)
                        .addQueryParameter("customer_id", "" + customerId)
                        .addQueryParameter("os", "android").addQueryParameter("s3", "1").build();

            Request request = new Request.Builder().url(httpUrl).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response r = MainApplication.client.newCall(request).execute();
            if (r.body() != null) {
                response = r.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), httpUrl.toString());
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response email-estimate" + response);
            typeMsgResponse = MainApplication.gson.fromJson(response, TypeMsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeMsgResponse;
    }

}
