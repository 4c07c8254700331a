package au.jallemex.app.api;

import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.CancellationPolicy;
import au.jallemex.app.api.respone.CategoriesServicesResponse;
import au.jallemex.app.api.respone.ContractorOutStandingPayments;
import au.jallemex.app.api.respone.FileAttachmentResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.api.respone.PaymentTerms;
import au.jallemex.app.api.respone.ServiceRatesResponse;
import au.jallemex.app.api.respone.ServicesByCategoryIDResponse;
import au.jallemex.app.api.respone.ServicesDetailsResponse;
import au.jallemex.app.api.respone.newbooking.SearchCustomerResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerAttributesPricesResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class RequestWrapper {
    /**
     * Base address for every endpoint. PROTOCOL is concatenated first, and each method then
     * appends an endpoint path after the trailing slash.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "backend.example", "webservice");

    /**
     * Fetches outstanding payments with future=1, using the logged-in user's token. Any exception,
     * including a missing login user, is caught and yields null.
     */
    public static ContractorOutStandingPayments getContractorOutStandingFuturePayments() {
        ContractorOutStandingPayments contractorOutStandingPayments = null;

        try {
            String url = FULL_PATH + "get-contractor-outStanding-payments";

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("future", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            // Every response, including empty or failed ones, goes to sendWebServiceError together
            // with the request body and URL.
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "Response get-contractor-outStanding-payments future" + responseString);

            // fixResponseObjects may return null. Null and empty results both end the method with
            // a null return before Gson is reached.
            String trueResponseString = Utils.fixResponseObjects(responseString);
            if (trueResponseString != null) {
                try {
                    // isEmpty cannot throw on a non-null string, so the inner catch only guards
                    // against that case.
                    if (trueResponseString.isEmpty()) {
                        return contractorOutStandingPayments;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return contractorOutStandingPayments;
                }
            } else
                return contractorOutStandingPayments;

            // Gson returns null for an empty or whitespace-only document, so a null result is
            // returned directly without any user message.
            contractorOutStandingPayments = MainApplication.gson.fromJson(trueResponseString, ContractorOutStandingPayments.class);

            if (contractorOutStandingPayments == null) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contractorOutStandingPayments;
    }

    /**
     * Same endpoint as the future call, with next_week=1 instead of future=1. The response is
     * logged before the error report is sent, the reverse of the future variant.
     */
    public static ContractorOutStandingPayments getContractorOutStandingNextWeekPayments() {
        ContractorOutStandingPayments contractorOutStandingPayments = null;

        try {
            String url = FULL_PATH + "get-contractor-outStanding-payments";

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("next_week", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response get-contractor-outStanding-payments next week" + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), url);

            String trueResponseString = Utils.fixResponseObjects(responseString);
            if (trueResponseString != null) {
                try {
                    if (trueResponseString.isEmpty())
                        return contractorOutStandingPayments;
                } catch (Exception e) {
                    e.printStackTrace();
                    return contractorOutStandingPayments;
                }
            } else
                return contractorOutStandingPayments;

            contractorOutStandingPayments = MainApplication.gson.fromJson(trueResponseString, ContractorOutStandingPayments.class);

            if (contractorOutStandingPayments == null) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contractorOutStandingPayments;
    }

    public static PaymentTerms getPaymentTerms(String accessToken) {
        String url = RequestWrapper.FULL_PATH + "get-payment-terms";

        PaymentTerms paymentTerms = null;
        try {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response get-payment-terms " + responseString);

            // The raw body is parsed without fixResponseObjects, unlike the payment and customer
            // calls. A body that is not JSON throws, and the outer catch then returns null without
            // showing a message.
            paymentTerms = MainApplication.gson.fromJson(responseString, PaymentTerms.class);

            // Gson gives null for an empty body, so an empty reply shows the server-down message.
            if (paymentTerms == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return paymentTerms;
    }

    public static CancellationPolicy getCancellationPolicy(String accessToken) {
        String url = RequestWrapper.FULL_PATH + "get-cancelation-policy";

        CancellationPolicy cancellationPolicy = null;
        try {


            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response get-cancelation-policy " + responseString);

            // Parsed raw like the payment terms; an empty body shows the server-down message and
            // returns null.
            cancellationPolicy = MainApplication.gson.fromJson(responseString, CancellationPolicy.class);

            if (cancellationPolicy == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cancellationPolicy;
    }

    /**
     * Sends the running-late notice for one visit. The ids are sent as decimal text, and
     * return_merged_visits is always requested.
     */
    public static MsgResponse notifyAdminContractorLateForJob(String accessToken, int bookingID, int visitID, int isBase) {
        MsgResponse msgResponse = null;
        String responseString = "";
        String url = RequestWrapper.FULL_PATH + "fieldworker-running-late";

        try {


            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("booking_id", bookingID + "")
                    .add("visit_id", visitID + "")
                    .add("is_base", isBase + "")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response fieldworker-running-late " + responseString);

            msgResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);

            // The server-down message is shown, but null is still returned through the shared path
            // at the end.
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgResponse;
    }

    /**
     * Synchronized, so price calculations run one at a time across threads. The caller's builder
     * is mutated with company_id, os, s3 and new_number_format before it is built. Passing the
     * same builder twice therefore repeats those fields in the body.
     */
    public static synchronized CustomerAttributesPricesResponse countServiceAndAttributesPrices(FormBody.Builder formBuilder) {

        CustomerAttributesPricesResponse customerAttributesPricesResponse = null;
        String url = FULL_PATH + "count-service-and-attributes-prices";
        try {

            formBuilder.add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("s3", "1") .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n" + requestBodyToString(request) );
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response count-service-and-attributes-prices " + responseString);
            // An empty body returns null without calling sendWebServiceError's companion message
            // ShowErrorMessageServerDown, unlike a body that parses to null.
            if(responseString.isEmpty()) return null;
            customerAttributesPricesResponse = MainApplication.gson.fromJson(responseString, CustomerAttributesPricesResponse.class);

            if (customerAttributesPricesResponse == null) {
                ShowErrorMessageServerDown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return customerAttributesPricesResponse;
    }

    /**
     * Serialises a request's body for logging and for the error report. A GET request has no body
     * and yields an empty string. Any failure, including running out of memory on a large body,
     * returns a fixed marker text instead of throwing.
     */
    private static String requestBodyToString (Request request) {
        try {
            // A fresh okio Buffer receives the body bytes, so the request itself is not consumed
            // and can still be sent after this call.
            final Buffer buffer = new Buffer();
            if (request.body() != null)
                request.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final OutOfMemoryError e) {
            return  "Failed to read request body*********** by Robin";
        } catch (Exception e) {
            return  "Failed to read request body*********** by Robin";
        }
    }

    public static SearchCustomerResponse searchForCustomer(String accessToken, String customerLike) {
        SearchCustomerResponse searchCustomerResponse = null;
        try {
            String url = FULL_PATH + "customer-search";

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer-like", customerLike)
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            // The cleaned string replaces the raw one before parsing. A null from
            // fixResponseObjects makes Gson return null, which leads to the server-down branch.
            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString customer-search " + responseString);

            searchCustomerResponse = MainApplication.gson.fromJson(responseString, SearchCustomerResponse.class);

            if (searchCustomerResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            // Exceptions are recorded in Crashlytics, then the method returns the still-null
            // result.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return searchCustomerResponse;
    }

    /**
     * Sends the caller's customer fields after appending os, s3 and new_number_format to that
     * builder. The reply is parsed as a SearchCustomerResponse.
     */
    public static SearchCustomerResponse addCustomer(FormBody.Builder formBuilder) {
        SearchCustomerResponse addCustomerResponse = null;
        try {

            String url = FULL_PATH + "add-customer";

            formBuilder.add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString add-customer " + responseString);

            addCustomerResponse = MainApplication.gson.fromJson(responseString, SearchCustomerResponse.class);

            if (addCustomerResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addCustomerResponse;
    }

    /**
     * Mirrors addCustomer against the edit endpoint, and it also mutates the caller's builder.
     */
    public static SearchCustomerResponse editCustomer(FormBody.Builder formBuilder) {
        SearchCustomerResponse editCustomerResponse = null;
        try {
            String url = FULL_PATH + "edit-customer";

            formBuilder.add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1");

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString edit-customer " + responseString);

            editCustomerResponse = MainApplication.gson.fromJson(responseString, SearchCustomerResponse.class);

            if (editCustomerResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return editCustomerResponse;
    }

    public static String updateContractorSignature() {
        String url = FULL_PATH + "update-contractor-signature";

        String responseString = null;
        try {

            try {
                // HttpUrl.parse returns null for a malformed URL. The newBuilder call then throws,
                // which sends control to the fallback below.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

                urlBuilder.addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token());
                urlBuilder.addQueryParameter("company_id", MainApplication.getLoginUser().getCompany_id() + "");
                urlBuilder.addQueryParameter("os", "android").addQueryParameter("s3", "1");

                url = urlBuilder.build().toString();
            } catch (Exception e) {
                // Fallback used only when the URL cannot be parsed or a query value cannot be
                // added. Here the token and company id are concatenated without URL encoding, so
                // the os and s3 parameters are not sent. The company id is also taken from
                // Constants rather than from the login user.
                url += "?access_token=" + MainApplication.getLoginUser().getAccess_token() + "&company_id=" + Constants.COMPANY_ID;
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // For this GET request, requestBodyToString returns an empty string because there is
            // no body.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
                Log.i("RequestWrapper", "responseString update-contractor-signature " + responseString);

            } else
                responseString = null;

            // A non-empty body is returned raw and is not parsed; the caller interprets it. An
            // empty or missing body is treated as a server failure below.
            if (responseString != null && !responseString.isEmpty())
                return responseString;

                // The error is reported against the base endpoint path rather than against the URL
                // with the query string, so the access token does not appear in the reported
                // address.
                sendWebServiceError(responseString, requestBodyToString(request), FULL_PATH + "update-contractor-signature");
                ShowErrorMessageServerDown();
                return null;


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Reached only when an exception was caught after the body was read; it then returns
        // whatever body had been read, which may be null.
        return responseString;
    }

    public static CategoriesServicesResponse getServicesCategories(FormBody.Builder formBuilder, boolean isContractor) {

        String url, responseString;
        if (isContractor)
            url = FULL_PATH + "contractor/get-categories-list";
        else
            url = FULL_PATH + "customer/get-categories-list";
        Response response;
        Request request;

        try {
            // Adds return_all_service to the caller's builder before building. Unlike the other
            // catalogue calls, the os and s3 fields are expected to come from the caller.
            formBuilder.add("return_all_service", "1");
            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // The call runs before the request is logged, so a failing call leaves no request log
            // line.
            response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request getContractorServicesCategories " + request + "\n " + requestBodyToString(request));
            responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            String trueResponseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "Response: get-categories-list " + trueResponseString);

            // Null and empty bodies are reported with the server-down message before any parsing
            // is tried.
            if (trueResponseString == null || trueResponseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            CategoriesServicesResponse categoriesServicesResponse = MainApplication.gson.fromJson(trueResponseString, CategoriesServicesResponse.class);

            if (categoriesServicesResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            return categoriesServicesResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    public static ServicesByCategoryIDResponse getServicesByCategoryID(FormBody.Builder formBuilder, boolean isContractor) {
        String url, responseString;
        if (isContractor)
            url = FULL_PATH + "contractor/get-services-by-category-id";
        else
            url = FULL_PATH + "customer/get-services-by-category-id";
        Response response;
        Request request;

        try {
            // The caller's builder is built as given; any os, s3 or filter fields must already be
            // in it.
            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request getServicesByCategoryID " + request + "\n " + requestBodyToString(request));
            responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            String trueResponseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "Response: get-services-by-category-id " + trueResponseString);

            if (trueResponseString == null || trueResponseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            ServicesByCategoryIDResponse servicesByCategoryIDResponse = MainApplication.gson.fromJson(trueResponseString, ServicesByCategoryIDResponse.class);

            if (servicesByCategoryIDResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            return servicesByCategoryIDResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    public static ServicesDetailsResponse getServicesDetails(FormBody.Builder formBuilder, boolean isContractor) {
        String url, responseString;

        if (isContractor)
            url = FULL_PATH + "contractor/get-service-details";
        else
            url = FULL_PATH + "customer/get-service-details";

        Response response;
        Request request;
        try {
            // As with the services lookup, the caller supplies every form field.
            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request getServicesDetails " + request + "\n " + requestBodyToString(request));
            responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            String trueResponseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "Response: get-service-details " + trueResponseString);

            if (trueResponseString == null || trueResponseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            ServicesDetailsResponse servicesDetailsResponse = MainApplication.gson.fromJson(trueResponseString, ServicesDetailsResponse.class);

            if (servicesDetailsResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            return servicesDetailsResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    public static ServiceRatesResponse getServiceRates(int serviceID, String state, String suburb, String postcode, Double latitude, Double longitude) {
        String url, responseString = "";
        ServiceRatesResponse serviceRatesResponse = null;

        Response response;
        Request request;

        try {
            url = FULL_PATH + "service-rates";

            // Null arguments are sent as the literal text "null", because string concatenation
            // turns a null String or Double into "null".
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("service_id", "" + serviceID)
                    .add("state", "" + state)
                    .add("suburb", "" + suburb)
                    .add("postcode", "" + postcode)
                    .add("lat", latitude + "")
                    .add("lon", longitude + "")
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "get-rate-for-service: get-rate-for-service " + responseString);

            // An empty or null cleaned response returns null without showing the server-down
            // message. The same silence applies when parsing gives null.
            if (responseString == null || responseString.isEmpty())
                return null;

            serviceRatesResponse = MainApplication.gson.fromJson(responseString, ServiceRatesResponse.class);

            if (serviceRatesResponse == null) {
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return serviceRatesResponse;
    }

    /**
     * Requests one notification page for a customer. get_booking_data=0 leaves booking details out
     * of the response.
     */
    public static NotificationResponse getCustomerNotificationByPageNumber(int customerID, String accessToken, int pageNumber) {
        String responseString = "";
        String url = RequestWrapper.FULL_PATH + "customer-notifications";
        Request request;
        NotificationResponse notificationResponse = null;

        try {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("page_number", "" + pageNumber)
                    .add("customer_id", customerID + "")
                    .add("get_booking_data", "0")
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // Inner try: a network failure or an error while reading the body is swallowed here.
            // responseString stays empty, and the empty check below turns that case into the
            // server-down message and a null return.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                // Logged after execute, so a request that fails to send is never logged.
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null) {
                    responseString = response.body().string();
                }
                sendWebServiceError(responseString, requestBodyToString(request), url);

            } catch (Exception e) {
            }

            Log.i("RequestWrapper", "Response: customer-notifications   " + responseString);

            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            notificationResponse = MainApplication.gson.fromJson(responseString, NotificationResponse.class);

            if (notificationResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return notificationResponse;
    }

    /**
     * Loads a booking's attachments; the response flag decides whether the not-authorised dialog
     * is shown.
     */
    public static FileAttachmentResponse getFileAttachment(int bookingID, String accessToken) {
        String responseString = "";
        String url = RequestWrapper.FULL_PATH + "contractor/get-booking-attachments";
        Request request;
        FileAttachmentResponse fileAttachmentResponse = null;

        try {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("booking_id", bookingID + "")
                    .add("os", "android")
                    .add("s3", "1");

            FormBody formBody = formBuilder.build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();


            // Same pattern as the notification call: transport errors are swallowed, and the
            // empty-response branch reports them as server down.
            try {
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null) {
                    responseString = response.body().string();
                }

                sendWebServiceError(responseString, requestBodyToString(request), url);

            } catch (Exception e) {
            }

            Log.i("RequestWrapper", "Response: contractor/get-booking-attachments   " + responseString);

            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            fileAttachmentResponse = MainApplication.gson.fromJson(responseString, FileAttachmentResponse.class);

            if (fileAttachmentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // Authorised responses are returned normally. For unauthorised ones the dialog is
            // shown, but the response is still returned to the caller.
            if(!fileAttachmentResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return fileAttachmentResponse;
    }

}
