// Stand-in for the Stripe Android SDK (billing), written for this app's calls. It is not the real
// SDK: no network, no card is charged. Each confirmation or authentication is handed to
// PaymentRelayActivity, whose result the host passes back to onPaymentResult. Every payment is
// declined unless a test sets Stripe.paiementAccepte.
package com.stripe.android;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

public class Stripe {

    public static final int PAYMENT_REQUEST_CODE = 50000;

    /** Only test code sets this; the app never does, so a payment here is always declined. */
    public static boolean paiementAccepte = false;

    public Stripe(android.content.Context context, String publishableKey) {
    }

    public void confirmPayment(Fragment fragment, ConfirmPaymentIntentParams params) {
        startRelay(fragment.requireActivity());
    }

    public void authenticatePayment(Activity activity, String clientSecret) {
        startRelay(activity);
    }

    private void startRelay(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PaymentRelayActivity.class), PAYMENT_REQUEST_CODE);
    }

    /** Returns false when the result is not a payment's; otherwise the callback gets it. */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE) {
            return false;
        }
        String status = data == null ? null : data.getStringExtra(PaymentRelayActivity.EXTRA_STATUS);
        if (status == null) {
            callback.onError(new IllegalStateException("No payment result"));
        } else {
            callback.onSuccess(new PaymentIntentResult(new PaymentIntent(StripeIntent.Status.valueOf(status))));
        }
        return true;
    }
}
