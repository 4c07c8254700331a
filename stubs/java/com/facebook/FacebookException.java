// Stand-in for the Facebook SDK's FacebookException (Facebook Login is a sign-in service and is not
// rebuilt; see login.LoginManager): the error a Facebook callback can be given.
package com.facebook;

public class FacebookException extends RuntimeException {
}
