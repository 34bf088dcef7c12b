/*
 * Runs the card-payment screen for an order priced at prix. The card typed into a Stripe card
 * widget is checked first, and the order is then handled by two chained background web-service
 * tasks. ValidatePayment sends a card payment to the server; on success it copies the returned
 * document id onto the activity's current order and, for any of the four photo types it checks,
 * starts Inscription. Inscription posts the order, clears the activity's promo state and, for
 * every outcome, ends on a dialog whose OK opens the history screen. The blocked flag guards the
 * buy button, and state is shared through the host APMainActivity: current order, promo fields,
 * photo type and loading overlay.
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

import com.onesignal.OneSignal;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputWidget;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APPayment;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import org.json.JSONException;

public class APPaiementOldFragment extends Fragment {

    // Variables
    private APMainActivity activity;
    /**
     * Guards the buy button against repeated submissions. It becomes true as soon as a valid card
     * is accepted and returns to false only in ValidatePayment's two error branches.
     */
    private boolean blocked;
    /**
     * Price shown in the buy button's label. It must be set by the caller before the view is
     * built, because initViews reads it once, when it formats that label.
     */
    public int prix;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment only works inside APMainActivity; attaching it to any other
        // host throws ClassCastException here.
        activity = (APMainActivity) context;
    }

    // Override
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paiment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here rather than in onCreateView because initViews finds them through
        // getView(), which only returns the layout once onCreateView has finished.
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
                // The second content text opens APCGVFragment with isBack set, through
                // pushFragment, while the success paths use setFragment to show the history
                // screen.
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

        final TextView validerTextView = getView().findViewById(R.id.validerTextView);
        validerTextView.setTypeface(APFonts.getLatoRegular(activity));
        // prix is an int, so the placeholder in Acheter_pour_seulement_ gets a whole number: a
        // prix of 25 appears as 25, not 25.00.
        validerTextView.setText(String.format(getString(R.string.Acheter_pour_seulement_), prix));
        validerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a payment is in progress.
                if (blocked)
                    return;

                CardInputWidget mCardInputWidget = getView().findViewById(R.id.card_input_widget);
                mCardInputWidget.setPostalCodeEnabled(false);

                Card card = mCardInputWidget.getCard();

                // The widget's getCard returns null when the fields are incomplete, and
                // validateCard rejects malformed data, so both cases reach the same dialog.
                // blocked stays false, so the user can correct the card and tap again.
                if (card == null || !card.validateCard()) {
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.Invalid_Card_Data))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                // Empty listener: OK only dismisses the dialog.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
                else {
                    // Set before any other work so that a second tap cannot start a second
                    // payment.
                    blocked = true;

                    // The activity's shared loading overlay; the tasks below hide it in
                    // onPostExecute.
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);

                    // Builds a Stripe client bound to the activity and a publishable key string.
                    Stripe stripe = new Stripe(activity, "YOUR_STRIPE_PUBLISHABLE_KEY");
                }
            }
        });
    }

    // Class
    public class Inscription extends APAsyncTask {

        // Variables
        public APResultFlux resultFlux;


        // Override
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread. It posts the activity's current order, which already carries
            // the document id that ValidatePayment stored, and keeps the reply for onPostExecute.
            resultFlux = APWebServicesCommande.setCommande(activity.currentCommande, activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // stop webservice
            activity.idPromo = 0;
            // The promo id, amount and code on the activity are reset just above and here, before
            // the result is examined, so they are cleared whatever the server answered.
            activity.montantPromo = 0;
            activity.codePromo = null;

            // Hides the overlay that ValidatePayment showed again before it started this task.
            activity.mainLoadingLayout.setVisibility(View.GONE);

            // A non-null reply that is not an error counts as success. An error with a positive
            // code gets its own branch, and every other case (a null reply, or an error whose code
            // is zero or below) falls to the last branch. Both failure branches show the same
            // message and, like success, open the history screen on OK.
            if (resultFlux != null && !resultFlux.isError()) {
                //Inscription is OK

                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.Votre_commande_a_bien_ete_prise_en_compte_Vous_recevrez_un_mail_tres_prochainement))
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
        }
    }

    /**
     * Validates the card payment on the server and, on success, moves on to registering the order
     * through Inscription.
     */
    public class ValidatePayment extends APAsyncTask {

        // Variables
        public APPayment payment;
        public APResultFlux resultFlux;


        // Override
        @Override
        protected Void doInBackground(Void... params) {
            // payment must be assigned before startTask, because it is read here on the background
            // thread.
            resultFlux = APWebServicesCommande.validatePaymentCreditCard(payment, activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // stop webservice
            activity.mainLoadingLayout.setVisibility(View.GONE);

            // On success the data object should hold document_id, which is copied onto the current
            // order before Inscription posts it. If the field is missing or not an int, the
            // exception is only logged and the order keeps its previous document id.
            if (resultFlux != null && !resultFlux.isError()) {
                //Payment is OK

                try {
                    activity.currentCommande.setDocumentId(resultFlux.getData().getInt("document_id"));
                } catch (JSONException e) { e.printStackTrace(); }

                // Tags the OneSignal user with achat set to 1 once a payment has gone through.
                OneSignal.sendTag("achat", "1");

                // All four photo types checked here take the same step: show the overlay again (it
                // was hidden at the top of onPostExecute) and start Inscription. Any other
                // typePhoto value ends here with the overlay hidden.
                if (activity.typePhoto == APMainActivity.kTypePhotoPoste) {
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                    new Inscription().startTask();
                }
                else if (activity.typePhoto == APMainActivity.kTypeControle) {
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                    new Inscription().startTask();
                }
                else if (activity.typePhoto == APMainActivity.kTypePhotoControlePoste) {
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                    new Inscription().startTask();
                }
                else if (activity.typePhoto == APMainActivity.kTypePermis) {
                    activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                    new Inscription().startTask();
                }
            } else if (resultFlux != null && resultFlux.getCode() > 0) {
                //There is an error
                blocked = false;
                // A failure clears blocked just above, so the buy button works again. Errors with
                // a positive code and all other failures get the same dismiss-only dialog.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.error_message))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();

            } else {
                //Generic Error
                blocked = false;
                // Same retry path for a null reply or an error whose code is zero or below.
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
