// Stand-in for the Stripe SDK's payment method parameters (billing stand-in, see Stripe.java). No
// card is charged, so nothing reads them.
package com.stripe.android.model;

public class PaymentMethodCreateParams {

    public static PaymentMethodCreateParams create(Card card, PaymentMethod.BillingDetails billingDetails) {
        return new PaymentMethodCreateParams();
    }

    public static class Card {
    }
}
