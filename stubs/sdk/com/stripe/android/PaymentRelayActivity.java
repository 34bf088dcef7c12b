// Stand-in for the Stripe SDK's payment screen (billing). It charges nothing: it answers at once
// with the payment's status, declined unless a test set Stripe.paiementAccepte.
package com.stripe.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.stripe.android.model.StripeIntent;

public class PaymentRelayActivity extends Activity {

    public static final String EXTRA_STATUS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StripeIntent.Status status = Stripe.paiementAccepte
                ? StripeIntent.Status.Succeeded : StripeIntent.Status.RequiresPaymentMethod;
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_STATUS, status.name()));
        finish();
    }
}
