// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth): Google's sign-in service is not
// rebuilt. The sign-in activity that GoogleSignInClient's Intent would open does not exist, so
// the result is worked out here, from settings: the system property jallemex.signin.account (an
// email) names the account that signs in, jallemex.signin.name (optional) its display name, else
// the email's part before '@'. The first word of the name is the given name, the rest the
// family name; the id is a number made from the email, the same for each sign-in. When no
// account is named, the user is taken to have cancelled: the Task fails with an ApiException of
// status 12501 (sign-in cancelled). GoogleSignInAccount, GoogleSignInOptions and ApiException are
// the real classes of play-services-base/basement.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

import stubs.signin.SignInSetting;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = SignInSetting.email();
        if (email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled: no account is named")));
        }
        String name = SignInSetting.name(email);
        String id = SignInSetting.userId(email);
        long expires = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
        // The real account class is built through its factory: id, id token, email, display name,
        // given name, family name, photo, expiry (seconds), obfuscated id, granted scopes.
        return Tasks.forResult(GoogleSignInAccount.zaa(id, null, email, name, SignInSetting.givenName(name), SignInSetting.familyName(name), null,
                expires, id, new HashSet<Scope>()));
    }
}
