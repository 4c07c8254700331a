// Stand-in for the Facebook SDK's FacebookCallback (Facebook Login is a sign-in service and is not
// rebuilt; see login.LoginManager): the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
