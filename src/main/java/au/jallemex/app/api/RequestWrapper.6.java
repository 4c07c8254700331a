package au.jallemex.app.api;
import android.util.Log;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.api.respone.GetTagsResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.AddVehicleResponse;
import au.jallemex.app.api.respone.profile.ContractorVehicleResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ImageTag;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;

/**
 * Static helpers that each POST one form to the web service and map the JSON reply. Every call
 * uses a blocking execute(), so callers must run these off the Android main thread. Most methods
 * return null when the reply is empty, cannot be parsed, or an exception is caught. An
 * unauthorized reply is still returned after the not-authorized dialog is shown, so callers must
 * check it themselves.
 */
public class RequestWrapper {

	/**
	 * Keep the trailing slash: each method appends a bare endpoint name, as in FULL_PATH +
	 * "get-image-tags".
	 */
	public static String FULL_PATH=String.format("%s://%s/%s/", PROTOCOL, "admin.backend.example","webservice");


	/**
	 * Fetches the image tag list and stores each tag locally. The "image-tags" preference flag
	 * records the outcome: true only after every tag was saved, false on an empty reply or any
	 * exception. A failure partway through the loop therefore leaves the flag false even though
	 * some tags were already saved.
	 */
	public static void saveImageTagsForImagesDetails() {

		try {

			String URL_REQUEST = FULL_PATH + "get-image-tags";

			// The flags os, s3 and new_number_format go with almost every request here. Keep them
			// when adding an endpoint so replies come back in the same shape.
			final FormBody formBody = new FormBody.Builder()
					.add("access_token",MainApplication.getLoginUser().getAccess_token())
					.add("updated_tags","1")
					.add("os","android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();

			String responseString = "";
			if (httpResponse.body() != null) {
				// A response body can be read only once, so it is kept in responseString for
				// logging, error reporting and parsing.
				responseString = httpResponse.body().string();
			}
			Log.i("RequestWrapper", "response: get-image-tags " + responseString);
			// This runs before the empty check, so empty replies are also passed on for error
			// reporting.
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			// An empty body means nothing usable came back. The flag is cleared so the tag fetch
			// is seen as not done.
			if (responseString.isEmpty()) {

				ShowErrorMessageServerDown();
				SharedPreferenceConstant.setSharedPreferenceWebService("image-tags",false);

				return;
			}


            GetTagsResponse imageTagsList = MainApplication.gson.fromJson(responseString, GetTagsResponse.class);

            // If the reply parses but holds no tag list, getImageTags() returns null and size()
            // throws. The catch below then clears the flag.
            if (imageTagsList != null) {
                List<ImageTag> imageTags = imageTagsList.getImageTags();

                for (int i = 0; i < imageTags.size(); i++) {
                    // Each tag is copied into a fresh ImageTag with only its id and name before
                    // saving. Other fields from the reply are not stored.
                    ImageTag imageTag = new ImageTag();

                    imageTag.setActualImageTagId(imageTags.get(i).getActualImageTagId());
                    imageTag.setIamgeTagName(imageTags.get(i).getIamgeTagName());

                    imageTag.save();
                }
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags",true);

            }



		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
			SharedPreferenceConstant.setSharedPreferenceWebService("image-tags",false);
		}

	}

	/**
	 * Unlike the add/edit refund calls, this method does not check MainApplication.isConnected
	 * first. When offline, the failed call lands in the catch and the method returns null.
	 */
	public static AddPaymentResponse removeRefunds(int bookingId , int id) {
		String responseString = "";
		AddPaymentResponse response= null;
		try {

			String URL_REQUEST = FULL_PATH + "delete-refund";


				final FormBody formBody = new FormBody.Builder()
						.add("access_token", MainApplication.getLoginUser().getAccess_token())
						.add("os", "android")
						.add("s3", "1")
						.add("new_number_format", "1")
						.add("id", id + "")
						.add("booking_id", bookingId + "")
						.add("return_merged_visits", "1")
						.build();

				final Request request = new Request.Builder()
						.url(URL_REQUEST)
						.post(formBody)
						.build();

				// The request is logged only after execute() returns, so a call that throws is
				// never logged here.
				okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

				if (httpResponse.body() != null) {
					responseString = httpResponse.body().string();
				}
				Log.i("RequestWrapper", "response: delete-refund " + responseString);
				sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);


				if (responseString.isEmpty()) {
					ShowErrorMessageServerDown();
					return null;
				}

				response = MainApplication.gson.fromJson(responseString, AddPaymentResponse.class);

				if (response == null) {
					ShowErrorMessageServerDown();
					return null;
				}else {
					// Unauthorized replies are not turned into null. The parsed response is still
					// returned after the dialog.
					if (!response.getAuthrezed()){
						MsgWrapper.showNotAuthorizedDialog();
					}
				}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * The caller's builder supplies the refund fields, and the common fields are appended to it.
	 * Passing the same builder twice would add the common fields twice.
	 */
	public static EditPaymentResponse postEditRefund(FormBody.Builder formBody) {
		String responseString = "";
		EditPaymentResponse response = null;
		try {

			String URL_REQUEST = FULL_PATH + "add-edit-refund";
			// When offline, the method shows the offline message and returns null without building
			// the request.
			if (MainApplication.isConnected){

				final FormBody addTimeFormBody =formBody
						.add("access_token", MainApplication.getLoginUser().getAccess_token())
						.add("os", "android")
						.add("s3", "1")
						.add("new_number_format", "1")
						.add("return_merged_visits", "1")
						.build();

				final Request request = new Request.Builder()
						.url(URL_REQUEST)
						.post(addTimeFormBody)
						.build();

				okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

				if (httpResponse.body() != null) {
					responseString = httpResponse.body().string();
				}
				sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
				Log.i("RequestWrapper", "response: add-edit-refund " + responseString);

				// The reply goes through fixResponseObjects before parsing, and that result may be
				// null. That is why the check below covers null as well as empty.
				responseString = Utils.fixResponseObjects(responseString);

				if (responseString == null || responseString.isEmpty()) {
					ShowErrorMessageServerDown();
					return null;
				}

				response = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);

				if (response == null) {
					ShowErrorMessageServerDown();
					return null;
				} else {
					if (!response.getAuthrezed()){
						MsgWrapper.showNotAuthorizedDialog();
					}
				}
			}else {

				MsgWrapper.MsgInternetIsOffline();
				return null;

			}


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();

		}

		return response;
	}


	/**
	 * Posts to the same "add-edit-refund" endpoint as postEditRefund, with the same fields. The
	 * only difference is the extra log line after fixResponseObjects.
	 */
	public static EditPaymentResponse postAddEditRefund(FormBody.Builder formBody) {
		String responseString = "";
		EditPaymentResponse response = null;
		try {

			String URL_REQUEST = FULL_PATH + "add-edit-refund";
			if (MainApplication.isConnected){

				final FormBody addTimeFormBody =formBody
						.add("access_token", MainApplication.getLoginUser().getAccess_token())
						.add("os", "android")
						.add("s3", "1")
						.add("new_number_format", "1")
						.add("return_merged_visits", "1")
						.build();

				final Request request = new Request.Builder()
						.url(URL_REQUEST)
						.post(addTimeFormBody)
						.build();

				okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

				if (httpResponse.body() != null) {
					responseString = httpResponse.body().string();
				}
				sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
				Log.i("RequestWrapper", "response: add-edit-refund " + responseString);

				responseString = Utils.fixResponseObjects(responseString);
				Log.i("RequestWrapper", "responseString add-edit-refund " + responseString);

				if (responseString == null || responseString.isEmpty()) {
					ShowErrorMessageServerDown();
					return null;
				}

				response = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);

				if (response == null) {
					ShowErrorMessageServerDown();
					return null;
				} else {
					if (!response.getAuthrezed()){
						MsgWrapper.showNotAuthorizedDialog();
					}
				}
			}else {

				MsgWrapper.MsgInternetIsOffline();
				return null;

			}


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();

		}

		return response;
	}

	/**
	 * Has no empty-reply check. An empty string makes Gson return null, and that null falls into
	 * the server-down branch below.
	 */
	public static EditPaymentResponse RequestEditAccess(int bookingId) {

		String URL_REQUEST = FULL_PATH + "request-edit-access";

		String responseString = "";
		EditPaymentResponse response = null;
		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("booking_id", bookingId + "")
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
			Log.i("RequestWrapper", "response: request-edit-access " + responseString);

			responseString = Utils.fixResponseObjects(responseString);
			response = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);

			if (response == null) {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Returns null at once, with no request and no message, when no user is logged in or the user
	 * has no token.
	 */
	public static ProfileResponse getProfileData() {


		if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().getAccess_token() == null){

			return null;
		}

		String URL_REQUEST = FULL_PATH + "profile";
		ProfileResponse jsonresponse = null;

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			String responseString = "";
			// Network failures are swallowed here, which leaves responseString empty. Gson then
			// yields null, so the "ContractorProfile" flag is cleared and the server-down message
			// is shown, instead of the outer catch running.
			try {

				okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
				Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

				if (httpResponse.body() != null) {
					responseString = httpResponse.body().string();
				}
				sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
			} catch (Exception e) {

			}

			Log.i("RequestWrapper", "Response profile" + responseString);

			// The profile reply is parsed as it arrives. It does not go through
			// fixResponseObjects, unlike most other calls.
			jsonresponse = MainApplication.gson.fromJson(responseString, ProfileResponse.class);

			if (jsonresponse == null) {

				SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", false);
				ShowErrorMessageServerDown();

				return null;
			}else {
				if (!jsonresponse.getAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", false);
			e.printStackTrace();
		}

		return jsonresponse;

	}

	/**
	 * The delete helpers below share one pattern. They post the record id, run the reply through
	 * fixResponseObjects, and return null after showing the server-down message if nothing parses.
	 */
	public static MsgTypeResponse deleteContractorChemicals(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-chemicals";

		MsgTypeResponse jsonResponse = null;
		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
			Log.i("RequestWrapper", "Response delete-contractor-chemicals " + responseString);


			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				ShowErrorMessageServerDown();

				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	public static MsgTypeResponse deleteContractorApparatus(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-apparatus";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();

			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null ) {

				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-apparatus " + responseString);

			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				ShowErrorMessageServerDown();
				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {


			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	/**
	 * operationNo 0 sends type "add", and any other value sends type "edit" with the vehicle id.
	 * The method starts from an empty AddVehicleResponse rather than null, so it returns that
	 * empty object if the request throws before a reply is parsed.
	 */
	public static AddVehicleResponse postVehicle(ContractorVehicleResponse model , int operationNo  , JSONArray plateImageFileArr) {

		String URL_REQUEST = FULL_PATH + "add-contractor-vehicle";
		AddVehicleResponse jsonResponse = new AddVehicleResponse();

		String responseString  = "";
		try {

			final FormBody.Builder builder = new FormBody.Builder();

			// The form field "make" carries getModelYear() and "newMake" carries getMake(). The
			// server reads the fields under these names.
			builder
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("registration_number", model.getRegistrationNo())
					.add("model", model.getModle())
					.add("make", model.getModelYear() + "")
					.add("colour", model.getColor())
					.add("newMake", model.getMake() + "")
					.add("os", "android")
					.add("s3", "1")
					.add("files_path", plateImageFileArr + "");

			if (operationNo == 0) {

				builder.add("type", "add");

			} else {

				builder.add("type", "edit").add("id", model.getVehicleId() + "");
			}

			final FormBody formBody = builder
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			// This request is logged before execute(), unlike the others, so it appears in the log
			// even if the call then throws.
			Log.i("RequestWrapper","Request: "+ request + "\n " + requestBodyToString(request));

			okhttp3.Response httpResponse =MainApplication.client.newCall(request).execute();

			if (httpResponse.body() != null) {

				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper","Response add-contractor-vehicle " + responseString);

			// There is no empty or null check here. A null parse makes getAuthrezed() throw, and
			// the catch below only writes to the debug log. Nothing is reported to Crashlytics and
			// no message is shown.
			jsonResponse = MainApplication.gson.fromJson(responseString, AddVehicleResponse.class);

			if (!jsonResponse.getAuthrezed()){
				MsgWrapper.showNotAuthorizedDialog();
			}

		} catch (Exception e) {

			Log.e("Debug", "tvError: " + e.getMessage(), e);
		}

		return jsonResponse;
	}

	public static MsgTypeResponse deleteEmployee(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-employee";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-employee" + responseString);
			responseString = Utils.fixResponseObjects(responseString);
			Log.i("RequestWrapper", "response : delete-contractor-employee" + responseString);
			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);


			if (jsonResponse == null) {

				ShowErrorMessageServerDown();


				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);

			e.printStackTrace();
		}

		return jsonResponse ;
	}

	public static MsgTypeResponse deleteContractorEquipment(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-equipment";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-equipment " + responseString);

			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				ShowErrorMessageServerDown();

				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {


			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	public static MsgTypeResponse deleteSocialNetworks(int id) {

		String URL_REQUEST = FULL_PATH + "delete-social-networks";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-social-networks " + responseString);

			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				ShowErrorMessageServerDown();

				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {


			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}


	public static MsgTypeResponse deleteVehicle(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-vehicle";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-vehicle " + responseString);

			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

			if (jsonResponse == null) {

				 ShowErrorMessageServerDown();

				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}


		} catch (Exception e) {


			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	/**
	 * Sends the new password as entered. The request line is logged without the form body.
	 */
	public static MsgProfileResponse ChangePass(String newPassword) {

		String URL_REQUEST = FULL_PATH + "change-contractor-password";
		MsgProfileResponse jsonResponse = null;
		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("new_password", newPassword)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			// The body carries the new password, so it is kept out of the log
			Log.i("RequestWrapper", "Request: "+ request);

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);
			Log.i("RequestWrapper", "Response change-contractor-password " + responseString);


			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);

			if (jsonResponse == null) {


				ShowErrorMessageServerDown();


				return null ;
			} else {
				if (!jsonResponse.getAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
		}
			}

			// This point is reached only for a non-null reply, so the fixed-up text is logged a
			// second time.
			Log.i("RequestWrapper", "response :change-contractor-password " + responseString);

		}
		catch (Exception e) {
			
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

	/**
	 * The reply is logged both before and after fixResponseObjects, and the second log only runs
	 * for a non-null parse.
	 */
	public static MsgTypeResponse deleteOwner(int id) {

		String URL_REQUEST = FULL_PATH + "delete-contractor-owner";

		MsgTypeResponse jsonResponse = null;

		String responseString = "";

		try {

			final FormBody formBody = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("id", "" + id)
					.add("os", "android")
					.add("s3", "1")
					.add("new_number_format", "1")
					.build();

			final Request request = new Request.Builder()
					.url(URL_REQUEST)
					.post(formBody)
					.build();

			okhttp3.Response httpResponse = MainApplication.client.newCall(request).execute();
			Log.i("RequestWrapper", "Request: "+ request + "\n " + requestBodyToString(request));

			if (httpResponse.body() != null) {
				responseString = httpResponse.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(request), URL_REQUEST);

			Log.i("RequestWrapper", "Response delete-contractor-owner" + responseString);
			responseString = Utils.fixResponseObjects(responseString);

			jsonResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);


			if (jsonResponse == null) {


				ShowErrorMessageServerDown();


				return null ;
			} else {
				if (!jsonResponse.isAuthrezed()){
					MsgWrapper.showNotAuthorizedDialog();
				}
			}

			Log.i("RequestWrapper", "response string: delete-contractor-owner " + responseString);


		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return jsonResponse ;
	}

}
