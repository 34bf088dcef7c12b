/*
 * Takes payment for a second-code order priced at prix. It sets up Stripe and its 3-D Secure
 * settings, reads the card from a Stripe widget, registers the order on the server and confirms a
 * Stripe PaymentIntent with the client secret the server returns. CommandeInput posts the order
 * and payment. On success it finishes straight away when prix is 0; otherwise it builds
 * payment-method parameters from the card and billing details and calls confirmPayment. Before
 * submitting, the fragment stores itself in the activity's paiementSecondCodeFragment field, which
 * paymentOK and paymentKO clear. These two methods and authenticatePayment are public entry points
 * that no code in this class calls; paymentOK runs Updatepaymentstatus to report the outcome to
 * the server.
 */
package fr.bramerel.id.permis.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.view.CardInputWidget;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APPayment;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAppPreferences;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class APPaiementSecondCodeFragment extends Fragment {

    /**
     * Created in onActivityCreated and used by confirmPayment and authenticatePayment, so neither
     * may run before the view has been set up.
     */
    public Stripe stripe;

    // Variables
    private APMainActivity activity;
    /**
     * The order that CommandeInput and Updatepaymentstatus send. The caller must set it before the
     * view is created: when prix is 0, initViews submits it at once, and CommandeInput's
     * onPostExecute then writes the document id onto it.
     */
    public APCommande currentCommande;
    /**
     * Guards the buy button against repeated submissions. It is set when a valid card is submitted
     * and cleared in CommandeInput's failure branches and in paymentKO.
     */
    private boolean blocked;
    /**
     * Set to true by confirmPayment just before the intent is handed to Stripe.
     */
    public boolean toAuthenticate;
    /**
     * Client secret of the PaymentIntent, read from the CommandeInput reply. If the reply has no
     * client_secret it stays null, and a paid order then goes to the error branch.
     */
    private String clientSecret;

    /**
     * Copy of clientSecret, kept for authenticatePayment.
     */
    private String secretId;

    /**
     * Order price. A value of 0 skips card entry: initViews submits the order by itself, and
     * CommandeInput finishes without calling Stripe.
     */
    public int prix;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment only works inside APMainActivity; any other host throws
        // ClassCastException here.
        activity = (APMainActivity) context;
    }

    // Override
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paiment_second_code, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Stripe client and PaymentConfiguration are both initialised with the same
        // publishable key string before any view is wired.
        stripe = new Stripe(activity, "YOUR_STRIPE_PUBLISHABLE_KEY");

        PaymentConfiguration.init(activity, "YOUR_STRIPE_PUBLISHABLE_KEY");

        final PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization = new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
                .build();

        // Sets the global 3-D Secure 2 options for Stripe's authentication step: a timeout value
        // of 5 and the default UI customization built just above.
        PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
                .set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
                        .setTimeout(5)
                        .setUiCustomization(uiCustomization)
                        .build())
                .build());

        // Runs after the Stripe setup because the buy button leads, through CommandeInput, to
        // confirmPayment on the stripe field.
        initViews();
    }

    // Utils
    public void initViews() {
        ImageView backImageView = getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.back(true);
            }
        });

        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(activity));

        TextView contentTextView = getView().findViewById(R.id.contentTextView);
        contentTextView.setTypeface(APFonts.getLatoRegular(activity));

        TextView content2TextView = getView().findViewById(R.id.content2TextView);
        content2TextView.setTypeface(APFonts.getLatoRegular(activity));
        content2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                APCGVFragment cgvFragment = new APCGVFragment();
                cgvFragment.isBack = true;
                activity.pushFragment(cgvFragment, true);
            }
        });

        final ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        // Postal code entry is switched off once when the view is built and again on every buy
        // tap.
        final CardInputWidget mCardInputWidget = getView().findViewById(R.id.card_input_widget);
        mCardInputWidget.setPostalCodeEnabled(false);

        final TextView validerTextView = getView().findViewById(R.id.validerTextView);
        validerTextView.setTypeface(APFonts.getLatoRegular(activity));
        // prix is an int, so a prix of 25 fills the label's placeholder as 25.
        validerTextView.setText(String.format(getString(R.string.Acheter_pour_seulement_), prix));
        validerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while an order is in progress.
                if (blocked)
                    return;

                CardInputWidget mCardInputWidget = getView().findViewById(R.id.card_input_widget);
                mCardInputWidget.setPostalCodeEnabled(false);

                Card card = mCardInputWidget.getCard();

                // getCard returns null for incomplete fields and validateCard rejects malformed
                // data. Both show the same dialog and leave blocked false, so the user can retry.
                if (card == null || !card.validateCard()) {
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.Invalid_Card_Data))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
                else {
                    // Set first so that a second tap cannot submit the order twice.
                    blocked = true;

                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);

                    // Stores this fragment on the activity before submitting; paymentOK and
                    // paymentKO set the field back to null.
                    activity.paiementSecondCodeFragment = APPaiementSecondCodeFragment.this;

                    APPayment payment = new APPayment();
                    // Both submission paths give the payment typeEnvoi 6 and send prix as a
                    // decimal string: a prix of 25 becomes "25".
                    payment.setTypeEnvoi(6);
                    payment.setAmount("" + prix);

                    CommandeInput t = new CommandeInput();
                    t.payment = payment;
                    t.startTask();
                }
            }
        });

        // A free order needs no card. It is submitted as soon as the view is built, with the same
        // payment fields a buy tap would use, and the overlay is shown while it runs.
        if (prix == 0) {
            APPayment payment = new APPayment();
            payment.setTypeEnvoi(6);
            payment.setAmount("" + prix);

            activity.mainLoadingLayout.setVisibility(View.VISIBLE);

            CommandeInput t = new CommandeInput();
            t.payment = payment;
            t.startTask();
        }
    }

    public void authenticatePayment() {
        // Passes the stored client secret to Stripe's authentication flow for the activity.
        // secretId is only set after a successful CommandeInput reply.
        stripe.authenticatePayment(activity, secretId);
    }

    public void confirmPayment(ConfirmPaymentIntentParams confirmParams) {
        // The flag is set first. Passing the fragment rather than the activity makes the fragment
        // the host of Stripe's confirmation flow.
        toAuthenticate = true;
        stripe.confirmPayment(APPaiementSecondCodeFragment.this, confirmParams);
    }

    public void paymentOK() {
        // Removes the fragment from the activity and reports the status to the server. The loading
        // overlay stays visible until Updatepaymentstatus finishes.
        activity.paiementSecondCodeFragment = null;

        new Updatepaymentstatus().startTask();
    }

    public void paymentKO() {
        // Failure: removes the fragment from the activity, re-enables the buy button and hides the
        // overlay before showing a dismiss-only error.
        activity.paiementSecondCodeFragment = null;
        blocked = false;

        activity.mainLoadingLayout.setVisibility(View.GONE);

        new AlertDialog.Builder(activity)
                .setMessage(getString(R.string.error_message))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    public void okCommandeFinished() {
        // Only reached for a free order. The non-cancelable dialog requires an OK tap, which
        // replaces this screen with the order history.
        activity.mainLoadingLayout.setVisibility(View.GONE);

        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(getString(R.string.Votre_demande_a_bien_ete_prise_en_compte_Vous_recevrez_un_mail_tres_prochainement))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                        activity.setFragment(historiqueFragment, false);
                    }
                }).show();
    }

    // Class
    public class CommandeInput extends APAsyncTask {

        // Variables
        public APPayment payment;
        public APResultFlux resultFlux;

        // Override
        @Override
        protected Void doInBackground(Void... params) {
            // payment must be set before startTask. The reply is kept for onPostExecute, which
            // runs on the UI thread.
            resultFlux = APWebServicesCommande.commandeInputSecondAnts(payment, currentCommande, activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultFlux != null && !resultFlux.isError()) {
                // client_secret and document_id are read in separate try blocks, so a missing
                // client_secret still lets the document id be stored. A missing field is only
                // logged.
                try {
                    clientSecret = resultFlux.getData().getString("client_secret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    currentCommande.setDocumentId(resultFlux.getData().getInt("document_id"));
                } catch (JSONException e) { e.printStackTrace(); }
        
                // secretId mirrors clientSecret for a later authenticatePayment call.
                secretId = clientSecret;

                // When prix is 0 the order finishes without Stripe, even if client_secret is
                // absent. Otherwise a secret is required, and without one the error branch below
                // runs.
                if (prix == 0)
                    okCommandeFinished();
                else if (clientSecret != null) {
                    APAppPreferences appPreferences = new APAppPreferences(activity);

                    // The card is read from the widget again after the server replies. It is
                    // combined with billing details: the order's name and phone, plus the account
                    // email from app preferences.
                    CardInputWidget mCardInputWidget = getView().findViewById(R.id.card_input_widget);
                    PaymentMethodCreateParams params = PaymentMethodCreateParams.create(mCardInputWidget.getCard().toPaymentMethodParamsCard(),
                            new PaymentMethod.BillingDetails.Builder()
                                    .setName(currentCommande.getNom())
                                    .setEmail(appPreferences.compteEmail())
                                    .setPhone(currentCommande.getTelephone())
                                    .build());

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("receipt_email", appPreferences.compteEmail());

                    // Confirms the PaymentIntent in one step, creating the payment method from
                    // these parameters together with the client secret.
                    APPaiementSecondCodeFragment.this.confirmPayment(ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(params, clientSecret));
                }
                else {
                    // A successful reply with no client secret for a paid order counts as a
                    // failure. The button is re-enabled and the overlay hidden so the user can
                    // retry.
                    blocked = false;
                    activity.mainLoadingLayout.setVisibility(View.GONE);

                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.error_message))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
            }
            else {
                // A server error or a null reply also allows a retry, with the overlay hidden.
                blocked = false;
                activity.mainLoadingLayout.setVisibility(View.GONE);

                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.error_message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }
        }
    }

    /**
     * Reports the payment status of currentCommande to the server. It is started only by
     * paymentOK.
     */
    public class Updatepaymentstatus extends APAsyncTask {

        // Variables
        public APResultFlux resultFlux;


        // Override
        @Override
        protected Void doInBackground(Void... params) {
            // Sends the current order, which carries the document id that CommandeInput stored.
            resultFlux = APWebServicesCommande.updatepaymentstatus(currentCommande, activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // On success the activity's promo id, amount and code are cleared, and a
            // non-cancelable dialog leads to the order history. A null or error reply keeps the
            // promo fields.
            if (resultFlux != null && !resultFlux.isError()) {
                //Payment is OK

                activity.idPromo = 0;
                activity.montantPromo = 0;
                activity.codePromo = null;

                activity.mainLoadingLayout.setVisibility(View.GONE);

                if (resultFlux != null && !resultFlux.isError()) {
                    //Payment is OK

                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(getString(R.string.Votre_demande_a_bien_ete_prise_en_compte_Vous_recevrez_un_mail_tres_prochainement))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                    activity.setFragment(historiqueFragment, false);
                                }
                            }).show();
                } else if (resultFlux != null && resultFlux.getCode() > 0) {
                    //There is an error
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.error_message))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                    activity.setFragment(historiqueFragment, false);
                                }
                            }).show();

                } else {
                    //Generic Error
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.error_message))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                    activity.setFragment(historiqueFragment, false);
                                }
                            }).show();
                }
            } else {
                //Generic Error
                activity.mainLoadingLayout.setVisibility(View.GONE);
                // When the status update fails, the dialog only dismisses, so the user stays on
                // this screen.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.error_message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }
        }
    }
}
