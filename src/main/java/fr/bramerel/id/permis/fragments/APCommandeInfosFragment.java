/*
 * Collects the contact details for an order, checks them in a fixed order and, when they pass,
 * copies them into the host activity's shared current order before pushing APInfoAchatFragment.
 * initViews, run from onActivityCreated, looks up every view, so all other methods rely on those
 * fields already being set. A filled-in promo code takes a detour through FluxCodePromo: the
 * server reply is checked, and the order is saved and the next screen pushed only once the user
 * confirms the discount dialog. Validation failures and rejected codes share one error banner that
 * slides in and hides itself after five seconds.
 */
package fr.bramerel.id.permis.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAppPreferences;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;
import fr.bramerel.id.permis.webservices.APWebServicesCompte;

import org.json.JSONException;

public class APCommandeInfosFragment extends Fragment {

    /**
     * Host activity, set in onAttach. It holds the order being built (currentCommande), the photo
     * type, the promo fields and the navigation methods this screen calls.
     */
    private APMainActivity activity;

    private EditText emailEditText;
    private EditText nomEditText;
    private EditText prenomEditText;
    private EditText telEditText;
    private EditText codeEditText;
    private LinearLayout errorLinearLayout;
    private TextView errorTextView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast means this fragment can only be attached to an APMainActivity; any other host
        // throws ClassCastException here.
        this.activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commande_infos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are wired here rather than in onCreateView because initViews reads them through
        // getView(), which is only available once onCreateView has returned.
        this.initViews();
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before teardown. This relies on initViews having run, since it reads
        // the edit-text fields.
        this.closeKeyboardAction();

        super.onDestroy();
    }

    public void initViews() {

        APAppPreferences preferences = new APAppPreferences(activity);

        getView().findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.back(true);
            }
        });

        ((TextView) getView().findViewById(R.id.titreTextView)).setTypeface(APFonts.getLatoRegular(this.activity));
        getView().findViewById(R.id.btnMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        emailEditText = getView().findViewById(R.id.emailEditText);
        emailEditText.setTypeface(APFonts.getLatoRegular(this.activity));
        // A blank email means the account email from preferences is used, so the hint shows that
        // address.
        emailEditText.setHint(getString(R.string.Email_si_different_de) + " " + preferences.compteEmail());

        codeEditText = getView().findViewById(R.id.codeEditText);
        codeEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        nomEditText = getView().findViewById(R.id.nomEditText);
        nomEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        prenomEditText = getView().findViewById(R.id.prenomEditText);
        prenomEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        telEditText = getView().findViewById(R.id.telEditText);
        telEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        getView().findViewById(R.id.validerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inscriptionAction();
            }
        });

        TextView button1TextView = getView().findViewById(R.id.button1TextView);
        button1TextView.setTypeface(APFonts.getLatoRegular(this.activity));

        TextView button2TextView = getView().findViewById(R.id.button2TextView);
        button2TextView.setTypeface(APFonts.getLatoRegular(this.activity));

        // Only the second label depends on the photo type. For any other type both labels keep
        // their layout text.
        if (activity.typePhoto == APMainActivity.kTypePhotoGratuite) {

            button1TextView.setText(getString(R.string.Valider_));
            button2TextView.setText(getString(R.string.pour_recevoir_vos_photos));
        }
        else if (activity.typePhoto == APMainActivity.kTypeControle) {

            button1TextView.setText(getString(R.string.Valider_));
            button2TextView.setText(getString(R.string.pour_controler_mes_photos));
        } else if (activity.typePhoto == APMainActivity.kTypePermis) {

            button1TextView.setText(getString(R.string.Valider_));
            button2TextView.setText(getString(R.string.pour_controler_mes_photos));
        }

        errorTextView = getView().findViewById(R.id.errorTextView);
        errorTextView.setTypeface(APFonts.getLatoRegular(this.activity));
        errorLinearLayout = getView().findViewById(R.id.errorLinearLayout);

        final RelativeLayout generalLayout = getView().findViewById(R.id.generalLayout);
        // post defers the sizing until after layout, so generalLayout.getHeight() returns its
        // measured height rather than 0. The banner is then placed one unit below generalLayout's
        // bottom edge, out of sight until showErrorView moves it up.
        generalLayout.post(new Runnable() {
            @Override
            public void run() {

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, APUtils.getValueInDP(activity, 58));
                layoutParams.setMargins(0, generalLayout.getHeight() + 1, 0, 0);

                errorLinearLayout.setLayoutParams(layoutParams);
            }
        });
    }

    private void closeKeyboardAction() {

        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(nomEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(prenomEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
    }

    public void showErrorView() {

        // Returning early while the banner is shown stops a second failure from restarting the
        // slide and queuing another timer.
        if (errorLinearLayout.getVisibility() == View.VISIBLE)
            return;

        errorLinearLayout.setVisibility(View.VISIBLE);

        // ofFloat with one value animates from the current translation to this target, which lifts
        // the banner by its own 58-unit height into view.
        ObjectAnimator animation = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", -APUtils.getValueInDP(activity, 58));
        animation.setDuration(300);
        animation.start();

        // Auto-hides after 5000 ms, so the banner goes away without any user action.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                closeErrorView();
            }
        }, 5000);
    }

    public void closeErrorView() {

        if (errorLinearLayout.getVisibility() == View.GONE)
            return;

        // The target is absolute, so the banner travels from -58 to +58 and ends below its resting
        // place. The next showErrorView animates from there back to -58.
        ObjectAnimator animation = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", APUtils.getValueInDP(activity, 58));
        animation.setDuration(300);
        animation.start();
        // GONE is set only when the slide finishes. This keeps the banner drawn while it moves,
        // and keeps showErrorView's VISIBLE check true until then.
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                errorLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one message shows at a
     * time. The order is: a non-empty email that does not match Patterns.EMAIL_ADDRESS, then an
     * empty last name, first name and phone. An empty email passes; for example, "" is accepted
     * while "abc" is rejected.
     */
    public void inscriptionAction() {

            this.closeKeyboardAction();

            if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches() && emailEditText.getText().toString().length() > 0){

                errorTextView.setText(getString(R.string.L_adresse_email_n_est_pas_valide));
                this.showErrorView();
                return;
            }
            else if (nomEditText.getText().toString().length() == 0) {

                errorTextView.setText(getString(R.string.Le_nom_est_obligatoire));
                this.showErrorView();
                return;
            }
            else if (prenomEditText.getText().toString().length() == 0) {

                errorTextView.setText(getString(R.string.Le_prenom_est_obligatoire));
                this.showErrorView();
                return;
            }
            else if (telEditText.getText().toString().length() == 0) {

                errorTextView.setText(getString(R.string.Le_telephone_est_obligatoire));
                this.showErrorView();
                return;
            }


            // With a promo code, saving and navigation move into the task's OK dialog. The loading
            // overlay stays up until onPostExecute hides it.
            if (codeEditText.getText().length() > 0) {

                // On vérifie le code
                activity.mainLoadingLayout.setVisibility(View.VISIBLE);

                FluxCodePromo task = new FluxCodePromo();
                task.code = codeEditText.getText().toString();
                task.startTask();

                return;
            }
            else {

                APAppPreferences preferences = new APAppPreferences(activity);

                // An empty email falls back to the account email saved in preferences.
                if (emailEditText.getText().length() > 0)
                    activity.currentCommande.setEmail(emailEditText.getText().toString());
                else
                    activity.currentCommande.setEmail(preferences.compteEmail());

                activity.currentCommande.setNom(nomEditText.getText().toString());
                activity.currentCommande.setPrenom(prenomEditText.getText().toString());
                activity.currentCommande.setTelephone(telEditText.getText().toString());

                // Only these two photo types push the next screen. For any other type the order is
                // filled in but the screen stays.
                if (activity.typePhoto == APMainActivity.kTypeControle) {

                    APInfoAchatFragment f = new APInfoAchatFragment();
                    activity.pushFragment(f, true);
                }
                else if (activity.typePhoto == APMainActivity.kTypePermis) {

                    APInfoAchatFragment f = new APInfoAchatFragment();
                    activity.pushFragment(f, true);
                }
            }
    }

    /**
     * Checks the promo code through APWebServicesCompte.codePromo. doInBackground only stores the
     * reply in resultFlux; onPostExecute reads it and updates the UI and the activity's promo
     * fields. code must be set before startTask.
     */
    public class FluxCodePromo extends APAsyncTask {

        public String code;

        public APResultFlux resultFlux = null;

        @Override
        protected Void doInBackground(Void... params) {

            this.resultFlux = APWebServicesCompte.codePromo(this.code, activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The overlay is hidden first so it clears on every outcome, accepted or not.
            activity.mainLoadingLayout.setVisibility(View.GONE);

            // A null reply, missing data or an error flag all count as an invalid code.
            if (this.resultFlux != null && this.resultFlux.getData() != null && !this.resultFlux.isError()) {

                // Defaults to 1, so a reply without a readable "actif" value is treated as
                // rejected; only 0 accepts the code.
                int actif = 1;
                try {
                    actif = this.resultFlux.getData().getInt("actif");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (actif == 0) {

                    // Each field is read in its own try. A missing "montant" or "promo_id" leaves
                    // that activity field at its earlier value while the other is still stored.
                    try {
                        activity.montantPromo = this.resultFlux.getData().getInt("montant");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        activity.idPromo = this.resultFlux.getData().getInt("promo_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    activity.codePromo = this.code;

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The amount is appended with a euro sign; for example, montant 5 gives the
                    // message followed by " 5€".
                    builder.setMessage(getString(R.string.Le_code_est_valide_Vous_beneficiez_d_une_remise_de) + " " + activity.montantPromo + "€")
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Same saving and navigation as the no-code branch of
                                    // inscriptionAction, run only when the user taps OK. Closing
                                    // the dialog any other way leaves the order unchanged.
                                    APAppPreferences preferences = new APAppPreferences(activity);

                                    if (emailEditText.getText().length() > 0)
                                        activity.currentCommande.setEmail(emailEditText.getText().toString());
                                    else
                                        activity.currentCommande.setEmail(preferences.compteEmail());

                                    activity.currentCommande.setNom(nomEditText.getText().toString());
                                    activity.currentCommande.setPrenom(prenomEditText.getText().toString());
                                    activity.currentCommande.setTelephone(telEditText.getText().toString());

                                    if (activity.typePhoto == APMainActivity.kTypeControle) {

                                        APInfoAchatFragment f = new APInfoAchatFragment();
                                        activity.pushFragment(f, true);
                                    }
                                    else if (activity.typePhoto == APMainActivity.kTypePermis) {

                                        APInfoAchatFragment f = new APInfoAchatFragment();
                                        activity.pushFragment(f, true);
                                    }
                                }
                            });
                    builder.show();
                }
                else {

                    errorTextView.setText(getString(R.string.Le_code_n_est_pas_valide));
                    showErrorView();
                }
            }
            else {

                errorTextView.setText(getString(R.string.Le_code_n_est_pas_valide));
                showErrorView();
            }
        }
    }
}
