/*
 * Takes card details for an order, asks the backend for a Stripe PaymentIntent secret, and has
 * Stripe confirm the payment with a card payment method built from the entered card. Tapping the
 * buy button runs CommandeInput, which sends the order and price. Its response supplies
 * client_secret and document_id, and confirmPayment hands the confirmation to Stripe. paymentOK
 * runs Updatepaymentstatus, which shows the confirmation and moves to the history screen.
 * paymentKO resets the screen so the user can try again. The flow shares the blocked flag and prix
 * with the host activity's currentCommande, promo fields, loading layer and paiementFragment
 * reference.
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

import androidx.fragment.app.Fragment;

import com.onesignal.OneSignal;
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
import fr.bramerel.id.permis.models.APPayment;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAppPreferences;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;
import fr.bramerel.id.permis.webservices.APWebServicesCompte;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class APPaiementFragment extends Fragment {
    /**
     * Price shown on the buy button and sent as the order amount. It must be set before the view
     * is built, because initViews formats it into the label only once.
     */
    public int prix;
    /**
     * PaymentIntent secret read from the CommandeInput response. If the key is absent, it keeps
     * whatever value it had before.
     */
    private String clientSecret;
    /**
     * Copy of clientSecret kept for authenticatePayment.
     */
    private String secretId;

    private APMainActivity activity;
    /**
     * Set to true when a confirmation is handed to Stripe. Nothing in this class sets it back to
     * false.
     */
    public boolean toAuthenticate;

    /**
     * Stripe client rebuilt in every onActivityCreated and used for both confirmation and
     * authentication.
     */
    public Stripe stripe;

    /**
     * Guard against a second purchase while one is in flight. The buy tap sets it, and the
     * CommandeInput failure branches and paymentKO clear it.
     */
    private boolean blocked;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an APMainActivity, since any other context makes this cast throw a
        // ClassCastException.
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paiment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Stripe client and PaymentConfiguration are set up with the same publishable key.
        stripe = new Stripe(activity, "YOUR_STRIPE_PUBLISHABLE_KEY");

        PaymentConfiguration.init(activity, "YOUR_STRIPE_PUBLISHABLE_KEY");

        PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization =
                new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
                        .build();
        // PaymentAuthConfig.init sets process-wide 3DS2 settings, so every later Stripe
        // authentication in the app uses this timeout and the default UI customization.
        PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
                .set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
                        // timeout for the challenge flow
                        .setTimeout(5)
                        // customize the UI of the challenge flow
                        .setUiCustomization(uiCustomization)
                        .build())
                .build());

        // Runs after onCreateView has inflated the layout, because initViews reads every widget
        // through getView().
        initViews();
    }

    /**
     * Binds the header, the terms link and the card form. getView() must be non-null here, so this
     * only works once the view exists.
     */
    public void initViews() {
        ImageView backImageView = getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                // Opens the terms-of-sale screen with isBack set, pushed over this fragment so the
                // user can return to the form.
                APCGVFragment fragment = new APCGVFragment();
                fragment.isBack = true;
                activity.pushFragment(fragment, true);
            }
        });

        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        CardInputWidget cardInputWidget = getView().findViewById(R.id.card_input_widget);
        // The postal code field is turned off, so the card form asks only for the card fields.
        cardInputWidget.setPostalCodeEnabled(false);

        TextView validerTextView = getView().findViewById(R.id.validerTextView);
        validerTextView.setTypeface(APFonts.getLatoRegular(activity));
        // prix is the single argument to the label's format string.
        validerTextView.setText(String.format(getString(R.string.Acheter_pour_seulement_), prix));
        validerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a purchase is in flight, so each order is submitted only
                // once.
                if (blocked)
                    return;

                CardInputWidget cardInputWidget = getView().findViewById(R.id.card_input_widget);
                cardInputWidget.setPostalCodeEnabled(false);

                Card card = cardInputWidget.getCard();
                // A null card or one that fails validateCard shows the invalid-data alert and
                // sends nothing.
                if (card != null && card.validateCard()) {
                    blocked = true;
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                    // Registers this fragment on the activity. The reference stays until paymentOK
                    // or paymentKO sets it back to null.
                    activity.paiementFragment = APPaiementFragment.this;

                    APPayment payment = new APPayment();
                    // Maps the photo type to a delivery code: kTypePermis to 5, kTypeControle to
                    // 3, kTypePhotoPoste to 2 and kTypePhotoControlePoste to 4. Any other type
                    // leaves typeEnvoi unset.
                    if(activity.typePhoto == activity.kTypePermis)
                        payment.setTypeEnvoi(5);
                    else if(activity.typePhoto == activity.kTypeControle)
                        payment.setTypeEnvoi(3);
                    else if(activity.typePhoto == activity.kTypePhotoPoste)
                        payment.setTypeEnvoi(2);
                    else  if(activity.typePhoto == activity.kTypePhotoControlePoste)
                        payment.setTypeEnvoi(4);
                    // The amount is sent as the decimal text of prix, so a prix of 25 is sent as
                    // "25".
                    payment.setAmount("" + prix);
                    CommandeInput inputTask = new CommandeInput();
                    inputTask.payment = payment;
                    inputTask.startTask();
                }
                else {
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.Invalid_Card_Data))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * First network step. It sends the payment and activity.currentCommande, and on success starts
     * Stripe confirmation with the returned secret.
     */
    public class CommandeInput extends APAsyncTask {
        public APPayment payment;
        public APResultFlux resultFlux;
        @Override
        protected Void doInBackground(Void... params) {
            // Runs in the background and stores the server response for onPostExecute.
            resultFlux = APWebServicesCommande.commandeInput(payment, activity.currentCommande, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null result or an error flag skips to the failure branch, which resets the screen.
            if (resultFlux != null && !resultFlux.isError()) {
                try {
                    // The client_secret and document_id are read in separate try blocks, so a
                    // missing key only loses that one value and the other is still applied.
                    clientSecret = resultFlux.getData().getString("client_secret");
                }
                catch (JSONException e) {e.printStackTrace();}

                // The returned document id is saved on the shared order, so later steps such as
                // updatepaymentstatus carry it.
                try {activity.currentCommande.setDocumentId(resultFlux.getData().getInt("document_id"));}
                catch (JSONException e) {e.printStackTrace();}

                // Copied before the null check, so secretId can also end up null.
                secretId = clientSecret;
                if (clientSecret != null) {
                    APAppPreferences preferencesManager = new APAppPreferences(activity);

                    // The card is read again from the widget when the response arrives, so it is
                    // whatever the form holds at that moment.
                    CardInputWidget cardInputWidget = getView().findViewById(R.id.card_input_widget);
                    // Billing details combine the order's name and phone with the account email
                    // stored in preferences.
                    PaymentMethodCreateParams params = PaymentMethodCreateParams.create(cardInputWidget.getCard().toPaymentMethodParamsCard(), new PaymentMethod.BillingDetails.Builder()
                            .setName(activity.currentCommande.getNom())
                            .setEmail(preferencesManager.compteEmail())
                            .setPhone(activity.currentCommande.getTelephone())
                            .build());

                    Map<String, String> extraParams = new HashMap<>();
                    extraParams.put("receipt_email", preferencesManager.compteEmail());

                    // Confirms the PaymentIntent named by clientSecret, creating a payment method
                    // from the card as part of the same call.
                    confirmPayment(ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(params, clientSecret));
                } else {
                    // The loading layer is hidden and blocked is reset, so the button can resend.
                    blocked = false;
                    activity.mainLoadingLayout.setVisibility(View.GONE);
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.error_message))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
            else {
                // Failed or missing response: the loading layer is hidden, blocked is cleared and
                // a generic error is shown.
                blocked = false;
                activity.mainLoadingLayout.setVisibility(View.GONE);
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.error_message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Depends on secretId, so it only targets a PaymentIntent after CommandeInput has returned a
     * client secret.
     */
    public void authenticatePayment() {
        stripe.authenticatePayment(activity, secretId);
    }

    public void confirmPayment(ConfirmPaymentIntentParams params) {
        toAuthenticate = true;
        // Passes this fragment as the host, so Stripe can launch any authentication screen from
        // it.
        stripe.confirmPayment(this, params);
    }

    /**
     * Clears the activity's reference, then reports the payment status to the server. blocked
     * stays set because the success path leaves this screen.
     */
    public void paymentOK() {
        activity.paiementFragment = null;
        Updatepaymentstatus updatepaymentstatus = new Updatepaymentstatus();
        updatepaymentstatus.startTask();
    }

    /**
     * Unregisters, hides the loading layer and shows a generic error. blocked is reset, so the
     * user can pay again.
     */
    public void paymentKO() {
        activity.paiementFragment = null;
        blocked = false;
        activity.mainLoadingLayout.setVisibility(View.GONE);
        new AlertDialog.Builder(activity)
                .setMessage(getString(R.string.error_message))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Reports a card payment to the server. On success it saves the document id, tags the
     * OneSignal user and starts Inscription.
     */
    public class ValidatePayment extends APAsyncTask {
        public APPayment payment;
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APWebServicesCommande.validatePaymentCreditCard(payment, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The loading layer is hidden first and shown again only when Inscription is started.
            activity.mainLoadingLayout.setVisibility(View.GONE);
            if (resultFlux != null && !resultFlux.isError()) {
                try {activity.currentCommande.setDocumentId(resultFlux.getData().getInt("document_id"));}
                catch (JSONException e) {e.printStackTrace();}

                // Marks this device's OneSignal user with the tag achat=1.
                OneSignal.sendTag("achat", "1");
                // Each of the four known photo types starts the same Inscription step. Any other
                // type stops here with the loading layer hidden.
                if(activity.typePhoto == activity.kTypePhotoPoste) {
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                    Inscription inscription = new Inscription();
                    inscription.startTask();
                }
                else if(activity.typePhoto == activity.kTypeControle) {
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                    Inscription inscription = new Inscription();
                    inscription.startTask();
                } else if(activity.typePhoto == activity.kTypePhotoControlePoste) {
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                    Inscription inscription = new Inscription();
                    inscription.startTask();
                } else if(activity.typePhoto == activity.kTypePermis) {
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                    Inscription inscription = new Inscription();
                    inscription.startTask();
                }
            }
            else if (resultFlux != null && resultFlux.getCode() > 0) {
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.error_message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
            else {
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.error_message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Sends activity.currentCommande through setCommande, then leads the user to the order
     * history.
     */
    public class Inscription extends APAsyncTask {
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APWebServicesCommande.setCommande(activity.currentCommande, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The activity's promo id, amount and code are cleared before the result is checked,
            // so they are reset whether the call succeeded or failed.
            activity.idPromo = 0;
            activity.montantPromo = 0;
            activity.codePromo = null;
            activity.mainLoadingLayout.setVisibility(View.GONE);
            if (resultFlux != null && !resultFlux.isError()) {
                // The dialog cannot be cancelled, so the user must press OK, which replaces the
                // screen with the history without adding it to the back stack.
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage(getString(R.string.Votre_commande_a_bien_ete_prise_en_compte_Vous_recevrez_un_mail_tres_prochainement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                activity.setFragment(historiqueFragment, false);
                            }
                        })
                        .show();
            }
            else if (resultFlux != null && resultFlux.getCode() > 0) {
                // On an error, pressing OK still moves to the history screen.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.error_message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                activity.setFragment(historiqueFragment, false);
                            }
                        })
                        .show();
            }
            else {
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.error_message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                activity.setFragment(historiqueFragment, false);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Final step after a successful Stripe payment. It sends the order's payment status and then
     * confirms the order to the user.
     */
    public class Updatepaymentstatus extends APAsyncTask {
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APWebServicesCommande.updatepaymentstatus(activity.currentCommande, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When the order used the code "promogratuitehidden", that code is also sent to
            // codePromo. This runs before the result check, so it happens whether the status
            // update succeeded or not.
            if (activity.codePromo != null && activity.codePromo.equals("promogratuitehidden")) {
                FluxCodePromo fluxCodePromo = new FluxCodePromo();
                fluxCodePromo.code = activity.codePromo;
                fluxCodePromo.startTask();
            }

            // Promo state is reset only on success.
            if (resultFlux != null && !resultFlux.isError()) {
                // Promo state is cleared here so the next order starts without a discount.
                activity.idPromo = 0;
                activity.montantPromo = 0;
                activity.codePromo = null;
                activity.mainLoadingLayout.setVisibility(View.GONE);
                if (resultFlux != null && !resultFlux.isError()) {
                    // A confirmation the user cannot dismiss without pressing OK, which then opens
                    // the order history.
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(getString(R.string.Votre_commande_a_bien_ete_prise_en_compte_Vous_recevrez_un_mail_tres_prochainement))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                    activity.setFragment(historiqueFragment, false);
                                }
                            })
                            .show();
                }
                else if (resultFlux != null && resultFlux.getCode() > 0) {
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.error_message))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                    activity.setFragment(historiqueFragment, false);
                                }
                            })
                            .show();
                }
                else {
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.error_message))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                    activity.setFragment(historiqueFragment, false);
                                }
                            })
                            .show();
                }
            }
            else {
                // The status update failed: the loading layer is hidden and an error is shown, and
                // closing it leaves the user on the payment screen.
                activity.mainLoadingLayout.setVisibility(View.GONE);
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.error_message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Sends a promo code to the account service. The response is stored in resultFlux and its
     * completion triggers no UI change.
     */
    public class FluxCodePromo extends APAsyncTask {
        public String code;
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APWebServicesCompte.codePromo(code, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
