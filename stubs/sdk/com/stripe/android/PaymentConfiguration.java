// Stand-in for the Stripe SDK's key holder (billing stand-in, see Stripe.java). No key is used.
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    public static void init(Context context, String key) {
    }
}
