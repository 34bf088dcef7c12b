// Stand-in for the Stripe SDK's PaymentIntent (billing stand-in, see Stripe.java).
package com.stripe.android.model;

public class PaymentIntent implements StripeIntent {
    private final Status status;

    public PaymentIntent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
