// Stand-in for the Stripe SDK's key holder (billing stand-in, see Stripe.java).
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    private static String publishableKey;

    public static void init(Context context, String key) {
        publishableKey = key;
    }
}
