// Stand-in for the Stripe SDK's result callback (billing stand-in, see Stripe.java).
package com.stripe.android;

public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
