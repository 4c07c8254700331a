// Stand-in for the R class of the WePay Android SDK's aar (wepay-android 3.0.1, not served by the
// registry). A library's strings are merged into the app's, where the app's own app_name wins, so
// the library's app_name is the app's.
package com.wepay.wepay;

public final class R {
    public static final class string {
        public static final int app_name = au.jallemex.app.R.string.app_name;
    }
}
