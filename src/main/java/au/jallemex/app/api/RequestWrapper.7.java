package au.jallemex.app.api;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.GetCountriesResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.bookingDetails.AssignSubworkerResponse;
import au.jallemex.app.api.respone.profile.AddApparatusResponse;
import au.jallemex.app.api.respone.profile.AddChemicalsResponse;
import au.jallemex.app.api.respone.profile.AddEditEmpResponse;
import au.jallemex.app.api.respone.profile.AddSocialNetworksResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerCityResponse;
import au.jallemex.customer.response.CustomerStatesResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class RequestWrapper {

    /**
     * Base URL for every call in this class; each method appends its endpoint name, for example
     * FULL_PATH + "get-state". The trailing slash means endpoint names must not start with one.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/",
            RequestWrapper.PROTOCOL, "admin.service-portal.example", "webservice");

    public static AddApparatusResponse addContractorApparatus(String otherApparatus) {

        String responseString = "";
        String path = FULL_PATH + "add-contractor-apparatus";
        AddApparatusResponse response = null;
        try {

            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("other_apparatus", otherApparatus)
                    .add("type", "add")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Response respons = null;

            respons = MainApplication.client.newCall(request).execute();
            // The request is logged only after execute() returns, so a call that throws is never
            // logged here. Logging the body includes the access token.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (respons.body() != null)
                responseString = respons.body().string();

            // The raw body is passed on before any fix-up, so error reporting sees exactly what
            // the server sent.
            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "Response add-contractor-apparatus " + responseString);

            // The fix-up runs before gson parsing so the model classes receive the adjusted JSON.
            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, AddApparatusResponse.class);

            // A null parse result, for example from an empty body, shows the server-down message
            // and returns null; an unauthorized response is still returned after the dialog so the
            // caller can read its message.
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;

    }

    /**
     * Uses the same endpoint as addContractorApparatus; the "type" and "id" fields tell the server
     * this is an edit of an existing entry.
     */
    public static AddApparatusResponse editContractorApparatus(String otherApparatus, int id) {

        String responseString = "";
        String path = FULL_PATH + "add-contractor-apparatus";
        AddApparatusResponse response = null;
        try {

            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("other_apparatus", otherApparatus)
                    .add("type", "edit")
                    .add("id", id + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Response respons = null;

            respons = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "Response edit add-contractor-apparatus " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, AddApparatusResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;

    }

    /**
     * The form carries the chemicals text with the platform and format flags shared by the other
     * profile calls.
     */
    public static AddChemicalsResponse addContractorChemicals(String chemicals) {
        String path = FULL_PATH + "add-contractor-chemicals";
        AddChemicalsResponse response = null;
        try {
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("chemicals", chemicals)
                    .add("type", "edit")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Response respons = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "Response add-contractor-chemicals " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString add-contractor-chemicals " + responseString);
            response = MainApplication.gson.fromJson(responseString, AddChemicalsResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Same endpoint as addContractorChemicals; only the added id field differs in the form.
     */
    public static AddChemicalsResponse editContractorChemicals(String chemicals, int id) {
        String path = FULL_PATH + "add-contractor-chemicals";
        AddChemicalsResponse response = null;
        try {
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("chemicals", chemicals)
                    .add("type", "edit")
                    .add("id", id + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Response respons = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "Response add-contractor-chemicals " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString add-contractor-chemicals " + responseString);
            response = MainApplication.gson.fromJson(responseString, AddChemicalsResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Contractor - Add/Edit social networks
     *
     * @param builder contain parameters
     */
    public static AddSocialNetworksResponse addEditSocialNetworks(FormBody.Builder builder) {
        AddSocialNetworksResponse response = null;
        try {
            String path = FULL_PATH + "add-edit-social-networks";
            // The caller's builder receives the token and platform fields here, so it is consumed
            // by build() and should not be reused for another request.
            FormBody body = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, AddSocialNetworksResponse.class);
            Log.i("RequestWrapper", "response : add-edit-social-networks " + responseString);

            // Unlike the apparatus and chemicals calls, a null result here shows the server-down
            // message but no authorization check is made on a non-null response.
            if (response == null) {
                ShowErrorMessageServerDown();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Contractor - change address and contact
     */
    public static MsgProfileResponse editAddressAndContact(FormBody.Builder builder) {
        MsgProfileResponse response = null;
        try {
            String path = FULL_PATH + "change-contractor-account";
            // check_validation is sent as "1" on every call from this method, along with the
            // caller's own fields.
            FormBody body = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("check_validation", "1")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = MainApplication.client.newCall(request).execute();

            String responseString = "";

            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "response : change-contractor-account " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * This Web Services get location from lat lng
     *
     * @param latLng contain latitude and longitude
     */
    public static CustomerCityResponse getAddressFromCoordinate(LatLng latLng) {
        String responseString = "";
        CustomerCityResponse response = null;
        try {
            String path = FULL_PATH + "get-address-from-coordinate";

            FormBody body = new FormBody.Builder()
                    .add("lat", latLng.latitude + "")
                    .add("lng", latLng.longitude + "")
                    .add("company_id", Constants.COMPANY_ID + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = null;
            respons = MainApplication.client.newCall(request).execute();
            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString : get-address-from-coordinate " + responseString);
            responseString = Utils.fixResponseObjects(responseString);

            // Only these lookup methods check for an empty body before parsing; an empty string
            // makes gson return null, which would also reach the null check below.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }

            response = MainApplication.gson.fromJson(responseString, CustomerCityResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return response;
    }

    public static CustomerStatesResponse getCountryStates(String countryCode, String accessToken) {
        String responseString = "";
        CustomerStatesResponse response = null;
        try {

            String path = FULL_PATH + "country-states";
            FormBody.Builder builder = new FormBody.Builder();
            // An empty token means an anonymous lookup: access_token and contractor_availability
            // are both left out, and only the country, company and platform fields are sent. A
            // null token throws here and is caught below, giving a null result.
            if (!accessToken.equalsIgnoreCase("")) {
                builder.add("access_token", accessToken);
                builder.add("contractor_availability", "1");
            }
            builder.add("country_code", countryCode)
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("s3", "1");
            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response respons = null;

            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString : country-states " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            response = MainApplication.gson.fromJson(responseString, CustomerStatesResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Returns null on empty, unparsable or failed responses, after showing the server-down message
     * in the first two cases.
     */
    public static GetCountriesResponse getState(int countryId) {
        String responseString = "";
        GetCountriesResponse response = null;
        try {
            String path = FULL_PATH + "get-state";

            FormBody body = new FormBody.Builder()
                    .add("country_id", countryId + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = null;
            respons = MainApplication.client.newCall(request).execute();
            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString : get-state " + responseString);
            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }

            response = MainApplication.gson.fromJson(responseString, GetCountriesResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * A null state makes FormBody throw; that is caught below and null is returned with no message
     * shown.
     */
    public static GetCountriesResponse getCities(int countryId, String state) {
        String responseString = "";
        GetCountriesResponse response = null;
        try {
            String path = FULL_PATH + "get-cities";

            FormBody body = new FormBody.Builder()
                    .add("country_id", countryId + "")
                    .add("state", state)
                    .add("os", "android")
                    .add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response respons = null;
            respons = MainApplication.client.newCall(request).execute();
            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString : get-cities " + responseString);
            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }

            response = MainApplication.gson.fromJson(responseString, GetCountriesResponse.class);

            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * This web service is used to update contractor status.
     *
     * @param builder form parameters of the request
     * @return response of web services
     */
    public static MsgProfileResponse changeContractorStatus(FormBody.Builder builder) {

        // Returns null before any request when there is no logged-in user or no token, so callers
        // must treat null as "not sent" as well as "failed".
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
            return null;
        MsgProfileResponse response = null;
        String path = FULL_PATH + "change-contractor-status";
        try {
            // Repeats the user check inside the try; the access token line below still reads
            // getLoginUser() again, so the user must stay set between these calls.
            if (MainApplication.getLoginUser() == null) return response;

            FormBody body = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("s3", "1").build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response respons;
            String responseString = "";
            try {
                respons = MainApplication.client.newCall(request).execute();
                if (respons.body() != null) {
                    responseString = respons.body().string();
                }

                sendWebServiceError(responseString, requestBodyToString(request), path);
            } catch (Exception ex) {
            }

            // The inner try swallows any failure of the call itself, so a network error leaves
            // responseString empty and flow continues here instead of jumping to the outer
            // handler; nothing reaches Crashlytics for that case.
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString change-contractor-status \n" + responseString);
            response = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            // The empty check runs after parsing, so for an empty body the caller gets null plus
            // the server-down message, whatever gson returned above.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Contractor - Delete Insurance
     *
     * @param insuranceId
     * @return response
     */
    public static MsgTypeResponse deleteInsurance(int insuranceId) {
        // The response text starts unset and gets "" when there is no body, so the fix-up and
        // parse always receive a string.
        MsgTypeResponse response = null;
        try {
            String path;
            Response respons;
            String responseString;
            path = FULL_PATH + "delete-contractor-insurance";
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", insuranceId + "")
                    .add("os", "android")
                    .add("s3", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();
            else
                responseString = "";
            sendWebServiceError(responseString, requestBodyToString(request), path);
            responseString = Utils.fixResponseObjects(responseString);
            response = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!response.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

            // Logged only after the checks, so a null result returns before this line and is never
            // logged.
            Log.i("RequestWrapper", "response delete-contractor-insurance " + responseString);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Returns the raw, fixed-up response text rather than a parsed object, so the caller does the
     * parsing. Returns null when the call fails or there is no body.
     */
    public static String postAddEditContractorOwnerEmployee(RequestBody body) {

        String path = FULL_PATH + "add-edit-contractor-owner-employee";
        Response respons;
        String responseString = null;
        try {

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            // sendWebServiceError and the fix-up run only when a body is present; otherwise null
            // is returned unchanged.
            if (respons.body() != null) {
                responseString = respons.body().string();
                sendWebServiceError(responseString, requestBodyToString(request), path);
                responseString = Utils.fixResponseObjects(responseString);
                Log.i("RequestWrapper", "responseString: add-edit-contractor-owner-employee " + responseString);
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return responseString;
    }


    /**
     * needVisitLocation is sent as its integer text, for example 1 becomes "1".
     */
    public static AssignSubworkerResponse assignSubworker(int bookingId, JSONArray subworkerIds, JSONArray breakDownIds, int needVisitLocation) {
        String path;
        Response respons;
        String responseString = "";

        path = FULL_PATH + "contractor/assign-subworker";
        AssignSubworkerResponse response = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("booking_id", "" + bookingId);
            builder.add("need_visit_location", "" + needVisitLocation);
            // String concatenation uses JSONArray.toString, so the ids go as one JSON text field,
            // for example "[3,7]"; a null array is sent as the text "null".
            builder.add("subworker_ids", "" + subworkerIds);
            builder.add("break_down_ids", "" + breakDownIds);
            // Appending "" turns a null token into the text "null" rather than failing in
            // FormBody, so the request is still sent.
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token() + "");

            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: contractor/assign-subworker " + responseString);
            response = MainApplication.gson.fromJson(responseString, AssignSubworkerResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    public static MsgTypeResponse deleteSubworker(Integer subworkerId) {
        String path;
        Response respons;
        String responseString = "";

        path = FULL_PATH + "contractor/subworker/delete";
        MsgTypeResponse response = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("subworker_id", "" + subworkerId);
            // As in assignSubworker, a null token or id is sent as the text "null" instead of
            // throwing.
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token() + "");

            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);

            Log.i("RequestWrapper", "responseString: contractor/subworker/delete " + responseString);

            // This body is parsed as received, without Utils.fixResponseObjects, unlike most
            // methods here.
            response = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    public static MsgTypeResponse getSubworker() {
        String path;
        Response respons;
        String responseString = "";

        path = FULL_PATH + "contractor/subworker/list";
        MsgTypeResponse response = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            // The contractor id comes from the logged-in user, so the list always belongs to the
            // current session.
            builder.add("contractor_id", "" + MainApplication.getLoginUser().getUser_id());
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token() + "");

            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), path);

            Log.i("RequestWrapper", "responseString: contractor/subworker/list " + responseString);

            response = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * The caller builds the whole body, including any token, since nothing is added here.
     */
    public static AddEditEmpResponse addSubworker(RequestBody body) {

        String path = FULL_PATH + "contractor/subworker/store";
        Response respons;
        String responseString = "";
        AddEditEmpResponse response = null;
        try {
            Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            respons = MainApplication.client.newCall(request).execute();

            if (respons.body() != null)
                responseString = respons.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), path);
            Log.i("RequestWrapper", "responseString: contractor/subworker/store " + responseString);


            // No null or authorization check follows: a null parse result is returned to the
            // caller without the server-down message.
            response = MainApplication.gson.fromJson(responseString, AddEditEmpResponse.class);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }


        return response;
    }

}
