// Stand-in for the WePay Android SDK (wepay-android 3.0.1, not served by the registry): receives
// the outcome of WePay.tokenize on the main thread.
package com.wepay.android;

import com.wepay.android.models.Error;
import com.wepay.android.models.PaymentInfo;
import com.wepay.android.models.PaymentToken;

public interface TokenizationHandler {
    void onSuccess(PaymentInfo paymentInfo, PaymentToken token);

    void onError(PaymentInfo paymentInfo, Error error);
}
