// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): Google's sign-in service
// is not rebuilt. getSignInIntent gives an Intent that no installed activity answers (the host
// or a test returns its result); GoogleSignIn.getSignedInAccountFromIntent then signs in the
// account named by the setting jallemex.signin.account. No account is kept signed in here, so
// signing out has nothing to undo.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
