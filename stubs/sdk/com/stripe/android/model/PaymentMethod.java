// Stand-in for the Stripe SDK's billing details (billing stand-in, see Stripe.java). Nothing reads
// the details the app sets.
package com.stripe.android.model;

public class PaymentMethod {
    public static class BillingDetails {
        public static class Builder {
            public Builder setName(String name) {
                return this;
            }

            public Builder setEmail(String email) {
                return this;
            }

            public Builder setPhone(String phone) {
                return this;
            }

            public BillingDetails build() {
                return new BillingDetails();
            }
        }
    }
}
