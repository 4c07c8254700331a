// Stand-in for the Facebook SDK's GraphRequest (Facebook Login is a sign-in service and is not
// rebuilt; see login.LoginManager): a "me" request is answered, on the main thread, from the
// same settings as the login: jallemex.signin.account (the email) and jallemex.signin.name (the
// name, else the email's part before '@'; first_name is its first word, last_name the rest).
// Of the fields asked for in the "fields" parameter (default "id,name"), it answers id (the
// token's user id), name, first_name, last_name, and email when the token was granted "email".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.signin.SignInSetting;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me;
                try {
                    me = me();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }

    private JSONObject me() throws JSONException {
        String email = SignInSetting.email();
        String name = SignInSetting.name(email);
        String familyName = SignInSetting.familyName(name);
        JSONObject me = new JSONObject();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            switch (field.trim()) {
                case "id":
                    me.put("id", accessToken.getUserId());
                    break;
                case "name":
                    me.put("name", name);
                    break;
                case "first_name":
                    me.put("first_name", SignInSetting.givenName(name));
                    break;
                case "last_name":
                    me.put("last_name", familyName == null ? "" : familyName);
                    break;
                case "email":
                    if (accessToken.getPermissions().contains("email") && !email.isEmpty()) {
                        me.put("email", email);
                    }
                    break;
                default:
                    break;
            }
        }
        return me;
    }
}
