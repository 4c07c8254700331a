package au.jallemex.app.api;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.DateSettingResponse;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.api.respone.GetBookingRateResponse;
import au.jallemex.app.api.respone.Location.LocationResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.RepeatBookingResponse;
import au.jallemex.app.api.respone.newbooking.GetUploadedImageResponse;
import au.jallemex.app.api.respone.profile.AddEquipmentResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Static helpers that call the web service synchronously through MainApplication.client; each call
 * blocks on execute(), so callers must run them off the main thread.
 */
public class RequestWrapper {

	/**
	 * Every endpoint below is appended to this base, so it must end with a slash; a path like
	 * "base/upload-image" resolves under "webservice/".
	 */
	public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.jobs-portal.example", "webservice");

	public static MsgTypeResponse imageUploadQuestionsCustomer(String bookingId, String questionId, List<String> files_path , String access_token,int customer_id) {
		String responseString = "";
		String url = FULL_PATH + "base/upload-image";
		MsgTypeResponse responseObj = null;
		try {
			Log.i("MyAmplifyApp", "" +  files_path.size());

			JSONArray	companyPaths = new JSONArray();
			for (int i = 0; i < files_path.size(); i++) {
				companyPaths.put(files_path.get(i));
			}

			FormBody.Builder  body = new FormBody.Builder()
					.add("access_token", access_token)
					.add("customer_id", "" + customer_id )
					.add( "user_role", "customer")
					.add("os", "android")
					.add( "s3", "1")
					.add( "new_number_format", "1")
					.add( "question_id",""+questionId)
					.add("booking_id",""+bookingId)
					.add("files_path",  ""+companyPaths);
			FormBody form =  body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(form)
					.build();
			String	requestString = request + "\n " + requestBodyToString(request);
			Log.i("RequestWrapper", "Request: " + requestString);

			// Unlike imageUploadQuestions, a network failure here is not swallowed locally; it
			// falls to the outer catch, is recorded in Crashlytics and the method returns null
			// without the server-down message.
			Response response = MainApplication.client.newCall(request).execute();
			if (response.body() != null)
				responseString = response.body().string();
			sendWebServiceError(responseString, requestBodyToString(request), url);
			Log.i("RequestWrapper", "Response: " + "base/upload-image" + responseString);
			responseObj = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}


	public static MsgTypeResponse imageUploadQuestions(String bookingId, String questionId, ArrayList<String> files_path) {

		String responseString = "";
		String url = FULL_PATH + "base/upload-image";
		MsgTypeResponse responseObj = null;
		try {
			Log.i("MyAmplifyApp", "" +  files_path.size());

			JSONArray	companyPaths = new JSONArray();
			for (int i = 0; i < files_path.size(); i++) {
				companyPaths.put(files_path.get(i));
			}


			FormBody.Builder  body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add( "s3", "1")
					.add( "new_number_format", "1")
					.add( "question_id",""+questionId)
					.add("booking_id",""+bookingId)
					.add("contractor_id",""+ MainApplication.getLoginUser().getUser_id())
					.add("files_path",  ""+companyPaths);
			FormBody form =  body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(form)
					.build();
			String	requestString = request + "\n " + requestBodyToString(request);
			Log.i("RequestWrapper", "Request: " + requestString);
			// Network and read failures are ignored here so responseString stays "" and parsing
			// continues. Gson returns null for an empty string, which then shows the server-down
			// message and returns null.
			try{
				Response response = MainApplication.client.newCall(request).execute();
				if (response.body() != null)
					responseString = response.body().string();
				sendWebServiceError(responseString, requestBodyToString(request), url);
			}catch(Exception e){

			}

			Log.i("RequestWrapper", "Response: " + "base/upload-image" + responseString);
			responseObj = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}


	public static boolean contractorUploadPhotoNew(String extraMsg,String title, String type, String pain_description, List<String> att_paths, int notification_id) {
		try {
			if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
				return false;
			String url = FULL_PATH + "image-upload";
			Log.i("MyAmplifyApp", "" +  att_paths.size());

			JSONArray	companyPaths = new JSONArray();
			for (int i = 0; i < att_paths.size(); i++) {
				companyPaths.put(att_paths.get(i));
			}


			FormBody.Builder  body = new FormBody.Builder()
					.add("os", "android")
					.add( "s3", "1")
					.add("service", title)
					.add("imageType", type)
					.add("created", ""+Utils.sdfDateCalenderFormat.format(Calendar.getInstance().getTime()))
					.add("comment", Utils.fixRequestObjects("" + pain_description))
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("send_notification", notification_id + "")
					.add("bookingId",extraMsg);
			body.add("files_path",  ""+companyPaths);
			FormBody form =  body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(form)
					.build();
			Log.i("RequestWrapper", "contractorUploadPhotoNew: "+notification_id);
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			try {
				Response response = MainApplication.client.newCall(request).execute();
				if (response.body() != null)
					Log.i("RequestWrapper", "Response: " + "image-upload " + response.body().string());
				// Success is judged only by the HTTP status. The body is read just for logging and
				// is never parsed, so a 2xx reply carrying an error payload still counts as
				// success.
				return response.isSuccessful();
			} catch (Exception e) {
				// Any network or read failure is reported to the caller as false, with no
				// Crashlytics record and no message shown.
				return false;
			}
		} catch (Exception e) {
			com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return false;
	}


	public static AddEquipmentResponse addEquipmentResponse(String equipment,int id, JSONArray companyPaths) {
		String responseString = "";
		String url = FULL_PATH + "add-contractor-equipment";
		AddEquipmentResponse responseObj = null;
		try {
			FormBody.Builder bodyBuilder = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add( "s3", "1")
					.add("equipment", equipment)
					.add("files_path", ""+companyPaths);

			// An id of 0 means a new item: the request is sent with type "add" and no id. Any
			// other value edits that id.
			if(id!=0) {
				bodyBuilder.add("id", "" + id);
				bodyBuilder.add("type", "edit");
			}else{
				bodyBuilder.add("type", "add");
			}


			FormBody body = bodyBuilder.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			Response response = MainApplication.client.newCall(request).execute();
			if (response.body() != null)
				responseString = response.body().string();
			sendWebServiceError(responseString, requestBodyToString(request), url);
			Log.i("RequestWrapper", " responseString add-contractor-equipment " + responseString);
			responseObj = MainApplication.gson.fromJson(responseString, AddEquipmentResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			} else if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}



	public static MsgProfileResponse uploadCustomerSignatureImage(int bookingId,int customerId, int customerContactId,JSONArray companyPaths) {
		String responseString = "";
		MsgProfileResponse responseObj = null;
		try {
			String url = FULL_PATH + "upload-customer-signature-image";
			if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
				return null;
			FormBody.Builder builder = new FormBody.Builder()
					.add("booking_id",""+bookingId)
					.add("customer_id",""+customerId)
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("files_path", ""+companyPaths)
					.add("os","android")
					.add("s3","1");
			// -1 is the sentinel for "no contact"; in that case the customer_contact_id field is
			// left out of the form entirely.
			if(customerContactId!=-1)
				builder.add("customer_contact_id",""+customerContactId);

			FormBody body =builder.build() ;
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			// Here the request is executed before it is logged, so a failed call never writes the
			// request to the log.
			Response response = MainApplication.client.newCall(request).execute();
			if (response.body() != null)
				responseString = response.body().string();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			sendWebServiceError(responseString, requestBodyToString(request), url);
			Log.i("RequestWrapper", "responseString upload-customer-signature-image " + responseString);
			responseObj = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			} else if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}

	public static GetBookingRateResponse getRatingDetailsForBooking(int bookingID) {
		try {
			String url = FULL_PATH + "get-rating-details-for-booking";
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("booking_id", "" + bookingID)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Response response = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			String responseBody = response.body() != null ? response.body().string() : "";
			Log.i("RequestWrapper", "Response: " + "get-rating-details-for-booking " + responseBody);
			sendWebServiceError(responseBody, requestBodyToString(request), url);
			// The body is passed through Utils.fixResponseObjects before parsing; the raw, unfixed
			// body is what goes to sendWebServiceError.
			responseBody = Utils.fixResponseObjects(responseBody);

			GetBookingRateResponse responseObj = null;
			// An empty or null body skips parsing and leaves responseObj null, which takes the
			// server-down path below.
			if (responseBody != null && !responseBody.isEmpty())
				responseObj = MainApplication.gson.fromJson(responseBody, GetBookingRateResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
			return responseObj;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Unlike the other calls, this one has no catch: network, IO and JSON errors propagate to the
	 * caller. It sends no access_token and does not check for a null parse result.
	 */
	public static GetUploadedImageResponse newBookingUploadPhoto(int service_id,List<String> files_path,String image_label,String comments) throws Exception {

			String url = FULL_PATH + "upload-image-new-booking";
			FormBody.Builder body = new FormBody.Builder();

		Log.i("MyAmplifyApp", "" +  files_path.size());

		// Paths go out as one JSON array string, for example ["a.jpg","b.jpg"], in the single
		// files_path field, not as repeated form fields.
		JSONArray	companyPaths = new JSONArray();
		for (int i = 0; i < files_path.size(); i++) {
			companyPaths.put(files_path.get(i));
		}

		body.add("service_id", "" + service_id)
					.add("image_label", image_label)
					.add("files_path",  ""+companyPaths)
					.add("comment", CustomerUtils.fixRequestObjects(comments))
					.add("os", "android")
					.add("s3", "1");
			FormBody form =  body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(form)
					.build();

			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

			Response response = MainApplication.client.newCall(request).execute();
			String responseBody = response.body() != null ? response.body().string() : "";
			sendWebServiceError(responseBody, requestBodyToString(request), url);
			Log.i("RequestWrapper", "Response: " + "upload-image-new-booking " + responseBody);
			responseBody = Utils.fixResponseObjects(responseBody);
			return MainApplication.gson.fromJson(responseBody, GetUploadedImageResponse.class);

	}



	/**
	 * The first pair (lat, longt) is the origin and the old pair is the destination. The request
	 * is POSTed with an empty form; all parameters travel in the query string.
	 */
	public static LocationResponse getDistanceAndDurationFromGoogle(
			double lat,double longt, double old_lat, double old_longt, String travel_mode
	) {
		LocationResponse responseObj = null;
		try {
			// The doubles are concatenated with Java's default formatting, so a value such as
			// 1.0E-5 would appear in that form in the URL.
			String url = "https://maps.googleapis.com/maps/api/directions/json?origin="+lat+","+longt + "&destination=" + old_lat + "," + old_longt + "&mode=" + travel_mode
					+ "&units=metric&key=" + MainApplication.getGoogleMapsAPIKey();
			FormBody body = new FormBody.Builder()
					.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			String responseBody = "";
			Log.i("RequestWrapper", request + "\n " + requestBodyToString(request));
			try {
				Response response = MainApplication.client.newCall(request).execute();
				responseBody = response.body() != null ? response.body().string() : "";
			} catch (Exception e) {
				// Network failure leaves the body empty, and the empty check below returns null
				// silently, without the server-down message.
				responseBody = "";
			}

			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("RequestWrapper", "" + responseBody);
			System.out.println("RequestWrapper" + responseBody);
			// An empty body returns null without the server-down message, unlike the other calls
			// in this class.
			if (responseBody == null || responseBody.isEmpty()) {
				return null;
			}
			responseObj = MainApplication.gson.fromJson(responseBody, LocationResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();

		}
		return responseObj;
	}


	public static GetAllBookingResponse getDataByType(String type, int month_count) {

		GetAllBookingResponse responseObj = null;
		try {
			String url = FULL_PATH + "get-all-bookings";
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("month_count", "" + month_count)
					.add("new_version_linking_services_visit", "1")
					.add("return_merged_visits", "1")
					.add("type", type)
					.add("fix_performance", "1")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();


			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			Response response = MainApplication.client.newCall(request).execute();
			String responseBody = response.body() != null ? response.body().string() : "";
			sendWebServiceError(responseBody, requestBodyToString(request), url);
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("bookings", "Response: " + "get-all-bookings " + responseBody);

			// An empty body shows the server-down message. A non-empty body that Gson turns into
			// null makes getAuthrezed() throw; the outer catch records it and null is returned.
			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
				return null;
			}
			responseObj = MainApplication.gson.fromJson(responseBody, GetAllBookingResponse.class);
			if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return responseObj;
	}


	public static GetAllBookingResponse getDataByIDJobRequestNotification(Utils.DiscussionType type, int id) {
		GetAllBookingResponse responseObj = null;
		try {
			String url = FULL_PATH + "get-all-bookings";

			FormBody.Builder body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("new_version_linking_services_visit", "1")
					.add("return_merged_visits", "1")
					.add("job_request_notification", "1")
					.add("fix_performance", "1")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1");
			// Only booking and complaint add an id filter. For any other type the request carries
			// no id, so the server receives it unfiltered.
			if (type == Utils.DiscussionType.booking) {
				body.add("booking_id", "" + id);
			} else if (type == Utils.DiscussionType.complaint) {
				body.add("complaint_id", "" + id);
			}
			FormBody formbody =body.build();

			Request request = new Request.Builder()
					.url(url)
					.post(formbody)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			String responseBody = "";
			try {
				Response response = MainApplication.client.newCall(request).execute();
				if (response.body() != null)
					responseBody = response.body().string();
				sendWebServiceError(responseBody, requestBodyToString(request), url);
			}catch (Exception e){

			}
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("bookings", "Response: " + "get-all-bookings " + responseBody);
			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
				return null;
			}
			responseObj = MainApplication.gson.fromJson(responseBody, GetAllBookingResponse.class);
			if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return responseObj;
	}



	public static GetAllBookingResponse getDataByID(Utils.DiscussionType type, int id) {
		GetAllBookingResponse responseObj = null;
		try {
			String url = FULL_PATH + "get-all-bookings";

			FormBody.Builder body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("new_version_linking_services_visit", "1")
					.add("return_merged_visits", "1")
					.add("fix_performance", "1")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1");
			if (type == Utils.DiscussionType.booking) {
				body.add("booking_id", "" + id);
			} else if (type == Utils.DiscussionType.complaint) {
				body.add("complaint_id", "" + id);
			}
			FormBody formbody =body.build();
			Request request = new Request.Builder()
					.url(url)
					.post(formbody)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			String responseBody = "";
			try {
				Response response = MainApplication.client.newCall(request).execute();
				if (response.body() != null)
					responseBody = response.body().string();
				sendWebServiceError(responseBody, requestBodyToString(request), url);

				// Here the fix-up and logging happen inside the inner try, so an exception in
				// fixResponseObjects is swallowed just like a network error.
				responseBody = Utils.fixResponseObjects(responseBody);
				Log.i("bookings", "Response: " + "get-all-bookings " + responseBody);

			}catch (Exception e){

			}

			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
				return null;
			}
			responseObj = MainApplication.gson.fromJson(responseBody, GetAllBookingResponse.class);
			if (!responseObj.getAuthrezed()) {
				MsgWrapper.showNotAuthorizedDialog();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return responseObj;
	}


	public static RepeatBookingResponse getRepeatedBookingsByParentID(int parent_id, String user_role,String token,String month_count
	,String BRAND) {
		RepeatBookingResponse responseObj = null;
		try {
			String url = FULL_PATH + "get-all-bookings";
			FormBody.Builder formBuilder = new FormBody.Builder()
					.add("parent_id", "" + parent_id)
					.add("new_version_linking_services_visit", "1")
					.add("return_merged_visits", "1")
					.add("month_count", month_count)
					.add("fix_performance", "1")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1");
			// Role matching ignores case. For a role that is neither contractor nor customer, no
			// access_token is sent.
			if (user_role.equalsIgnoreCase("contractor")) {
				formBuilder.add("access_token",token);
			}
			else if (user_role.equalsIgnoreCase("customer")) {
				formBuilder.add("access_token", token);
				formBuilder.add("with_parent_id", "1");
				formBuilder.add("user_role", "customer");
				// Only the multi-company brand adds the parent company filter. BRAND must be
				// non-null here or equalsIgnoreCase throws, and that is caught below.
				if(BRAND.equalsIgnoreCase(Constants.BRAND_APP_MULTI_COMPANY)){
					formBuilder.add("parent_company_id",Constants.FINAL_TOUCH_COMPANY_ID);
				}

			}
			FormBody body =formBuilder.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			Response response = MainApplication.client.newCall(request).execute();
			String responseBody = response.body() != null ? response.body().string() : "";
			sendWebServiceError(responseBody, requestBodyToString(request), url);
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("bookings", "Response: " + "getRepeatedBookingsByParentID " + "get-all-bookings " + responseBody);
			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
				return null;
			}
			// Authorization is not checked on this response, unlike the other get-all-bookings
			// calls.
			responseObj = MainApplication.gson.fromJson(responseBody, RepeatBookingResponse.class);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * The call is fire-and-forget. It returns quietly when there is no logged-in user, and only an
	 * empty reply is shown to the user as server-down.
	 */
	public static void changeCommentSeenFlag(String type, String discussionId) {
		try {
			if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
				return;
			String url = FULL_PATH + "change-comment-seen-flag";
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add("s3", "1")
					.add("discussion_id", discussionId)
					.add("type", type)
					.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			Response response = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
			String responseBody = response.body() != null ? response.body().string() : "";
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("RequestWrapper", "Response: " + "change-comment-seen-flag " + responseBody);

			if (responseBody == null || responseBody.isEmpty()) {
				ShowErrorMessageServerDown();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}


	public static DateSettingResponse getDateTimeSettings() {
		// This check sits outside the try, so getLoginUser is relied on not to throw here. A
		// missing session returns null without any message.
		if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null)
			return null;
		String url = FULL_PATH + "get-settings-date-time-format";
		try {
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.add("company_id", Constants.COMPANY_ID)
					.build();
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			String responseBody = "";

			// Failures are swallowed so that an unreachable server falls through to the empty-body
			// check, shows the server-down message and returns null.
			try {
				Response response = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
				if (response.body() != null)
					responseBody = response.body().string();
				sendWebServiceError(responseBody, requestBodyToString(request), url);
			} catch (Exception e) {

			}
			responseBody = Utils.fixResponseObjects(responseBody);
			Log.i("RequestWrapper", "Response: " + "get-settings-date-time-format " + responseBody);

			DateSettingResponse responseObj = null;
			if (responseBody != null && !responseBody.isEmpty())
				responseObj = MainApplication.gson.fromJson(responseBody, DateSettingResponse.class);
			if (responseObj == null) {
				ShowErrorMessageServerDown();
				return null;
			}
			return responseObj;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return null;
	}

}
