// Stand-in for the Stripe SDK's intent statuses (billing stand-in, see Stripe.java).
package com.stripe.android.model;

public interface StripeIntent {
    enum Status {
        Succeeded, RequiresAction, RequiresPaymentMethod
    }
}
