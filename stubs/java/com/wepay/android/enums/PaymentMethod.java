// Stand-in for the WePay Android SDK (wepay-android 3.0.1, not served by the registry): how the
// card details were taken; the app keys them in by hand.
package com.wepay.android.enums;

public enum PaymentMethod {
    MANUAL
}
