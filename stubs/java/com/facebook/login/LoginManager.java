// Stand-in for Facebook Login's LoginManager: Facebook's sign-in service is not rebuilt. logIn
// starts, for a result, an Intent that no installed activity answers (the host or a test
// returns the result, whatever its code); when that result reaches the CallbackManager, the
// account named by the system property jallemex.signin.account (an email) is signed in: it gets
// a new current AccessToken (user id: a number made from the email, the same for each login;
// permissions: those asked for) and the callback's onSuccess. When no account is named, the
// user is taken to have cancelled: onCancel. The user's details come from GraphRequest.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import stubs.signin.SignInSetting;

public class LoginManager {
    static final int REQUEST_CODE = 0xface;
    private static final String ACTION_LOGIN = "com.facebook.login.STAND_IN_LOGIN";
    private static final LoginManager instance = new LoginManager();

    private Collection<String> requestedPermissions = Collections.emptyList();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Called by LoginButton when it is clicked. */
    public void logIn(Activity activity, Collection<String> permissions) {
        requestedPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN).setPackage(activity.getPackageName())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Called by LoginButton.registerCallback. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                finishLogIn(callback);
            }
        });
    }

    private void finishLogIn(FacebookCallback<LoginResult> callback) {
        String email = SignInSetting.email();
        if (email.isEmpty()) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), SignInSetting.userId(email), requestedPermissions);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
