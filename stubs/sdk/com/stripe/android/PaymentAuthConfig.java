// Stand-in for the Stripe SDK's 3-D Secure settings (billing stand-in, see Stripe.java). The
// stand-in's authentication needs no settings, so it keeps none.
package com.stripe.android;

public class PaymentAuthConfig {

    public static void init(PaymentAuthConfig config) {
    }

    public static class Builder {
        public Builder set3ds2Config(Stripe3ds2Config config) {
            return this;
        }

        public PaymentAuthConfig build() {
            return new PaymentAuthConfig();
        }
    }

    public static class Stripe3ds2Config {
        public static class Builder {
            public Builder setTimeout(int timeout) {
                return this;
            }

            public Builder setUiCustomization(Stripe3ds2UiCustomization uiCustomization) {
                return this;
            }

            public Stripe3ds2Config build() {
                return new Stripe3ds2Config();
            }
        }
    }

    public static class Stripe3ds2UiCustomization {
        public static class Builder {
            public Stripe3ds2UiCustomization build() {
                return new Stripe3ds2UiCustomization();
            }
        }
    }
}
