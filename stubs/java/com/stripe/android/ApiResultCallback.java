// Stand-in for Stripe Android's result callback (com.stripe:payments-core 16.10.2, whose closure
// the registry does not serve): the outcome of a Stripe call, delivered on the main thread.
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
