// Stand-in for the Stripe SDK's 3-D Secure settings (billing stand-in, see Stripe.java). It only
// keeps what it is given.
package com.stripe.android;

public class PaymentAuthConfig {
    private static PaymentAuthConfig instance;
    private final Stripe3ds2Config config;

    private PaymentAuthConfig(Stripe3ds2Config config) {
        this.config = config;
    }

    public static void init(PaymentAuthConfig config) {
        instance = config;
    }

    public static class Builder {
        private Stripe3ds2Config config;

        public Builder set3ds2Config(Stripe3ds2Config config) {
            this.config = config;
            return this;
        }

        public PaymentAuthConfig build() {
            return new PaymentAuthConfig(config);
        }
    }

    public static class Stripe3ds2Config {
        private final int timeout;
        private final Stripe3ds2UiCustomization uiCustomization;

        private Stripe3ds2Config(int timeout, Stripe3ds2UiCustomization uiCustomization) {
            this.timeout = timeout;
            this.uiCustomization = uiCustomization;
        }

        public static class Builder {
            private int timeout;
            private Stripe3ds2UiCustomization uiCustomization;

            public Builder setTimeout(int timeout) {
                this.timeout = timeout;
                return this;
            }

            public Builder setUiCustomization(Stripe3ds2UiCustomization uiCustomization) {
                this.uiCustomization = uiCustomization;
                return this;
            }

            public Stripe3ds2Config build() {
                return new Stripe3ds2Config(timeout, uiCustomization);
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
