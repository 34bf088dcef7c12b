// Stand-in for the Stripe SDK's billing details (billing stand-in, see Stripe.java).
package com.stripe.android.model;

public class PaymentMethod {
    public static class BillingDetails {
        private final String name;
        private final String email;
        private final String phone;

        private BillingDetails(String name, String email, String phone) {
            this.name = name;
            this.email = email;
            this.phone = phone;
        }

        public static class Builder {
            private String name;
            private String email;
            private String phone;

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public Builder setEmail(String email) {
                this.email = email;
                return this;
            }

            public Builder setPhone(String phone) {
                this.phone = phone;
                return this;
            }

            public BillingDetails build() {
                return new BillingDetails(name, email, phone);
            }
        }
    }
}
