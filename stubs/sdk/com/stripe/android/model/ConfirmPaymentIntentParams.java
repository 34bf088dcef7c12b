// Stand-in for the Stripe SDK's confirmation parameters (billing stand-in, see Stripe.java). No
// card is charged, so nothing reads them.
package com.stripe.android.model;

public class ConfirmPaymentIntentParams {

    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(PaymentMethodCreateParams params, String clientSecret) {
        return new ConfirmPaymentIntentParams();
    }
}
