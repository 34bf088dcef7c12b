/*
 * Collects contact and postal details for an order, checks that each is filled in, copies them
 * into the host activity's shared current order and pushes APInfoAchatFragment. initViews, run
 * from onActivityCreated, looks up every field, so the validation, keyboard and banner methods
 * depend on it having run first. Any failed check shows one message in a banner that slides up
 * from below the form and hides itself after five seconds.
 */
package fr.bramerel.id.permis.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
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
import fr.bramerel.id.permis.utils.APAppPreferences;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;

public class APCommandeInfosPosteFragment extends Fragment {

    /**
     * Host activity, set in onAttach. It supplies the shared currentCommande, the photo type, the
     * side menu and back navigation.
     */
    private APMainActivity activity;

    private EditText emailEditText;
    private EditText nomEditText;
    private EditText prenomEditText;
    private EditText telEditText;
    private EditText adresseEditText;
    private EditText codePostalEditText;
    private EditText villeEditText;
    private LinearLayout errorLinearLayout;
    private TextView errorTextView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast ties this fragment to APMainActivity; any other host throws ClassCastException
        // here.
        this.activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commande_infos_poste, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews reads views through getView(), which is only available once onCreateView has
        // returned.
        this.initViews();
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before teardown, reading the edit-text fields that initViews set.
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
        // A blank email means the account email is used, so the hint shows that address.
        emailEditText.setHint(getString(R.string.Email_si_different_de) + " " + preferences.compteEmail());

        nomEditText = getView().findViewById(R.id.nomEditText);
        nomEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        prenomEditText = getView().findViewById(R.id.prenomEditText);
        prenomEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        telEditText = getView().findViewById(R.id.telEditText);
        telEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        adresseEditText = getView().findViewById(R.id.adresseEditText);
        adresseEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        codePostalEditText = getView().findViewById(R.id.codePostalEditText);
        codePostalEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        villeEditText = getView().findViewById(R.id.villeEditText);
        villeEditText.setTypeface(APFonts.getLatoRegular(this.activity));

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

        // The postal and postal-control types share the payment label. Any other type keeps the
        // layout text.
        if (activity.typePhoto == APMainActivity.kTypePhotoGratuite) {

            button1TextView.setText(getString(R.string.Valider_));
            button2TextView.setText(getString(R.string.pour_recevoir_vos_photos));
        }
        else if (activity.typePhoto == APMainActivity.kTypePhotoPoste) {

            button1TextView.setText(getString(R.string.Valider_));
            button2TextView.setText(getString(R.string.et_passer_au_paiement));
        }
        else if (activity.typePhoto == APMainActivity.kTypePhotoControlePoste) {

            button1TextView.setText(getString(R.string.Valider_));
            button2TextView.setText(getString(R.string.et_passer_au_paiement));
        }

        errorTextView = getView().findViewById(R.id.errorTextView);
        errorTextView.setTypeface(APFonts.getLatoRegular(this.activity));
        errorLinearLayout = getView().findViewById(R.id.errorLinearLayout);

        final RelativeLayout generalLayout = getView().findViewById(R.id.generalLayout);
        // post waits for layout so getHeight() is the measured height, not 0. The banner's top
        // margin is that height plus one, which parks it just below generalLayout.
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
        imm.hideSoftInputFromWindow(telEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(adresseEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(codePostalEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(villeEditText.getWindowToken(), 0);
    }

    public void showErrorView() {

        // An early return while shown avoids restarting the slide and stacking extra hide timers.
        if (errorLinearLayout.getVisibility() == View.VISIBLE)
            return;

        errorLinearLayout.setVisibility(View.VISIBLE);

        // With one value, ofFloat animates from the current translation to -58, bringing the
        // banner into view.
        ObjectAnimator animation = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", -APUtils.getValueInDP(activity, 58));
        animation.setDuration(300);
        animation.start();

        // Hides the banner on its own after 5000 ms.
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

        // The absolute target moves the banner from -58 to +58. The next show then animates from
        // +58 back up to -58.
        ObjectAnimator animation = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", APUtils.getValueInDP(activity, 58));
        animation.setDuration(300);
        animation.start();
        // Visibility becomes GONE only after the slide ends, so showErrorView still sees VISIBLE
        // during the animation.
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
     * Checks, in this order: email format (only when non-empty), last name, first name, phone,
     * address, postal code and city. The first failure sets the message and returns. Only length
     * is tested for the other fields, so a single space passes because its length is 1.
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
        else if (adresseEditText.getText().toString().length() == 0) {

            errorTextView.setText(getString(R.string.L_adresse_est_obligatoire));
            this.showErrorView();
            return;
        }
        else if (codePostalEditText.getText().toString().length() == 0) {

            errorTextView.setText(getString(R.string.Le_code_postal_est_obligatoire));
            this.showErrorView();
            return;
        }
        else if (villeEditText.getText().toString().length() == 0) {

            errorTextView.setText(getString(R.string.La_ville_est_obligatoire));
            this.showErrorView();
            return;
        }


        APAppPreferences preferences = new APAppPreferences(activity);

        // An empty email falls back to the account email from preferences.
        if (emailEditText.getText().length() > 0)
            activity.currentCommande.setEmail(emailEditText.getText().toString());
        else
            activity.currentCommande.setEmail(preferences.compteEmail());

        activity.currentCommande.setNom(nomEditText.getText().toString());
        activity.currentCommande.setPrenom(prenomEditText.getText().toString());
        activity.currentCommande.setTelephone(telEditText.getText().toString());
        activity.currentCommande.setAdresse(adresseEditText.getText().toString());
        activity.currentCommande.setCodePostal(codePostalEditText.getText().toString());
        activity.currentCommande.setVille(villeEditText.getText().toString());

        // Pushed for every photo type once all checks pass; this flow has no promo step.
        APInfoAchatFragment f = new APInfoAchatFragment();
        activity.pushFragment(f, true);
    }
}
