// Stand-in for the Facebook SDK's LoginResult (Facebook Login is a sign-in service and is not
// rebuilt; see LoginManager): the access token of a successful login.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
