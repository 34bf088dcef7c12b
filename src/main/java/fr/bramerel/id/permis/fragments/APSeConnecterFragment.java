/*
 * Collects an email, an optional confirmation email and a password, checks them locally, then
 * signs the user in through a background web-service call and routes to the next step of the
 * order. initViews wires the fields and buttons. connexionAction validates the input, shows the
 * activity's loading layout and starts the Connexion task, whose onPostExecute hides that layout
 * and hands the result to connexionFinished. Errors appear in a banner that showErrorView slides
 * in and that closeErrorView removes five seconds later. After a successful login, the next screen
 * depends on the activity-wide typePhoto set by earlier screens.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAppPreferences;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;
import fr.bramerel.id.permis.webservices.APWebServicesCompte;

import java.util.Arrays;

public class APSeConnecterFragment extends Fragment {
    private APMainActivity activity;
    /**
     * The three input fields are kept as fields because connexionAction and closeKeyboardAction
     * read them after initViews has run.
     */
    private EditText emailEditText;
    private EditText confirmEmailEditText;
    private EditText passwordEditText;
    private TextView errorTextView;
    private LinearLayout errorLinearLayout;

    // FACEBOOK
    public AccessTokenTracker accessTokenTracker;
    protected AccessToken accessToken;
    public CallbackManager callbackManager;
    private String fbidSave;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (APMainActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_se_connecter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    public void initViews(){
        // The fragment registers itself on the activity as soon as its views are set up, and
        // onResume repeats this each time the screen comes back to the front.
        activity.seConnecterFragment = this;

        ImageView backImageView = getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.back(true);
            }
        });

        // titre header
        TextView titreTextView =  getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        // textview se connecter
        TextView connexionTextView = getView().findViewById(R.id.connexionTextView);
        connexionTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        TextView connexion2TextView = getView().findViewById(R.id.connexion2TextView);
        connexion2TextView.setTypeface(APFonts.getLatoRegular(this.activity));

        // textview vous etes pas encore inscrit?
        TextView pasEncoreInscritTextView = getView().findViewById(R.id.pasEncoreInscritTextView);
        pasEncoreInscritTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        TextView dejaInscritTextView = getView().findViewById(R.id.dejaInscritTextView);
        dejaInscritTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        TextView emailSampleTextView = getView().findViewById(R.id.emailSampleTextView);
        emailSampleTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        TextView passSampleTextView = getView().findViewById(R.id.passSampleTextView);
        passSampleTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        // email
        this.emailEditText = getView().findViewById(R.id.emailEditText);
        this.emailEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        // confirmer email
        this.confirmEmailEditText = getView().findViewById(R.id.confirmEmailEditText);
        this.confirmEmailEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        // password
        this.passwordEditText = getView().findViewById(R.id.passwordEditText);
        this.passwordEditText.setTypeface(APFonts.getLatoRegular(this.activity));

        // mot de passe oublie
        TextView motDePasseOublieTextView = getView().findViewById(R.id.motDePasseOublieTextView);
        motDePasseOublieTextView.setTypeface(APFonts.getLatoRegular(this.activity));
        motDePasseOublieTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APMotDePasseOublieFragment motDePasseOublieFragment = new APMotDePasseOublieFragment();
                activity.pushFragment(motDePasseOublieFragment, true);
            }
        });

        TextView connexionButtonTextView = getView().findViewById(R.id.connexionButtonTextView);
        connexionButtonTextView.setTypeface(APFonts.getLatoRegular(this.activity));
        connexionButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connexionAction();
            }
        });


        // initViews creates a new CallbackManager on every call, replacing the one held in this
        // public field.
        callbackManager = CallbackManager.Factory.create();

        TextView facebookButtonTextView = getView().findViewById(R.id.login_button);
        facebookButtonTextView.setTypeface(APFonts.getLatoRegular(this.activity));
        facebookButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login requests the public_profile, user_friends and email read permissions
                // and is launched from the activity, not from this fragment.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email"));
            }
        });

        // textview inscription
        TextView inscrisCompteTextView = getView().findViewById(R.id.inscrisCompteTextView);
        inscrisCompteTextView.setTypeface(APFonts.getLatoRegular(this.activity));
        inscrisCompteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APInscriptionFragment inscriptionFragment = new APInscriptionFragment();
                activity.pushFragment(inscriptionFragment, true);
            }
        });

        TextView inscrisCompte2TextView = getView().findViewById(R.id.inscrisCompte2TextView);
        inscrisCompte2TextView.setTypeface(APFonts.getLatoRegular(this.activity));
        inscrisCompte2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both registration texts push the same kind of new APInscriptionFragment.
                APInscriptionFragment inscriptionFragment = new APInscriptionFragment();
                activity.pushFragment(inscriptionFragment, true);
            }
        });

        this.errorTextView = getView().findViewById(R.id.errorTextView);
        this.errorTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        this.errorLinearLayout = getView().findViewById(R.id.errorLinearLayout);

        // place the error banner just below the general layout, once it has been measured
        final RelativeLayout generalLayout = getView().findViewById(R.id.generalLayout);
        generalLayout.post(new Runnable() {
            public void run() {
                // The banner gets a fixed height of getValueInDP(activity, 58), the same amount
                // the show and close animations slide it. Its top margin sits one pixel below
                // generalLayout: if generalLayout measures 400 px, the banner starts at 401 px.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, APUtils.getValueInDP(activity,58));
                params.setMargins(0, generalLayout.getHeight()+1, 0, 0);
                errorLinearLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Asks the input method to hide the keyboard for each field's window token in turn.
     */
    private void closeKeyboardAction(){
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.emailEditText.getWindowToken(),0);
        imm.hideSoftInputFromWindow(this.confirmEmailEditText.getWindowToken(),0);
        imm.hideSoftInputFromWindow(this.passwordEditText.getWindowToken(),0);
    }


    @Override
    public void onResume() {
        super.onResume();

        // After these assignments, seConnecterFragment is the only one of these screen references
        // still set on the activity.
        activity.seConnecterFragment = this;
        activity.infoAchatFragment = null;
        activity.signatureFragment = null;
        activity.inscriptionFragment = null;
        activity.accueilFragment = null;
        activity.validerSignatureFragement = null;
        activity.validerPhotoFragment = null;
        activity.updateSignatureFragment = null;
        activity.updatePhotoFragment = null;
    }

    public void showErrorView(){
        // Returning while the banner is visible keeps a second error from restarting the slide or
        // scheduling another close.
        if(this.errorLinearLayout.getVisibility() == View.VISIBLE){
            return;
        }

        this.errorLinearLayout.setVisibility(View.VISIBLE);

        // With a single value, ObjectAnimator animates translationY from its current value to
        // minus 58 dp over 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this.errorLinearLayout, "translationY", -APUtils.getValueInDP(activity,58));
        anim.setDuration(300);
        anim.start();

        // The Handler uses the calling thread's looper, here the UI thread, so closeErrorView runs
        // on it 5000 ms later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeErrorView();
            }
        }, 5000);
    }

    public void closeErrorView(){
        // The check is on visibility, which only becomes GONE in onAnimationEnd, so the banner
        // still counts as visible during the 300 ms slide.
        if(this.errorLinearLayout.getVisibility() == View.GONE){
            return;
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(this.errorLinearLayout, "translationY", APUtils.getValueInDP(activity,58));
        anim.setDuration(300);
        anim.start();

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the banner only when the slide has finished lets the animation play
                // before the view disappears.
                errorLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
    }

    private void connexionAction(){
        // The keyboard goes down before any check, whether validation then passes or fails.
        closeKeyboardAction();

        // The checks run in a fixed order and stop at the first failure: empty email, then email
        // format, then confirmation format, then mismatch, then empty password. Each failure sets
        // the banner text and shows the banner.
        if(this.emailEditText.getText().toString().length() == 0){
            this.errorTextView.setText(getString(R.string.L_adresse_email_est_obligatoire));
            showErrorView();
            return;
        }

        if(Patterns.EMAIL_ADDRESS.matcher(this.emailEditText.getText()).matches() == false){
            this.errorTextView.setText(getString(R.string.L_adresse_email_n_est_pas_valide));
            showErrorView();
            return;
        }

        // Both confirmation checks apply only when the confirmation is non-empty, so leaving it
        // blank passes.
        if(Patterns.EMAIL_ADDRESS.matcher(this.confirmEmailEditText.getText()).matches() == false && this.confirmEmailEditText.getText().length() > 0){
            this.errorTextView.setText(getString(R.string.L_adresse_email_de_confirmation_n_est_pas_valide));
            showErrorView();
            return;
        }

        if(this.confirmEmailEditText.getText().toString().equals(this.emailEditText.getText().toString()) == false && this.confirmEmailEditText.getText().length() > 0){
           this.errorTextView.setText(getString(R.string.Les_deux_adresses_emails_sont_differentes));
            showErrorView();
            return;
        }

        // The password is only checked for being non-empty; no length or format rule is applied
        // here.
        if(this.passwordEditText.getText().toString().length() == 0){
            this.errorTextView.setText(getString(R.string.Le_mot_de_passe_est_obligatoire));
            showErrorView();
            return;
        }

        // The loading layout stays visible until Connexion.onPostExecute hides it.
        activity.mainLoadingLayout.setVisibility(View.VISIBLE);

        // without a confirmation email the user authenticates, otherwise a login is sent
        Connexion connexion = new Connexion();
        if(this.confirmEmailEditText.getText().length()==0) {
            connexion.authenticate = true;
        }
        connexion.mail = this.emailEditText.getText().toString();
        connexion.password = this.passwordEditText.getText().toString();
        connexion.startTask();
    }

    /**
     * Connexion is an inner class so onPostExecute can reach the fragment's activity and
     * connexionFinished. mail, password and authenticate are filled before startTask and read in
     * doInBackground.
     */
    public class Connexion extends APAsyncTask {
        public String mail;
        public String password;
        public boolean authenticate;
        /**
         * doInBackground writes resultFlux and onPostExecute reads it. If the web service gives
         * back null, connexionFinished shows the generic error.
         */
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... v) {
            if(this.authenticate == true) {
                resultFlux = APWebServicesCompte.userAuthenticate(this.mail, this.password,activity);
            }else{
                resultFlux = APWebServicesCompte.userLogin(this.mail, this.password, activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The loading layout is hidden whatever the outcome, before any routing or error
            // message.
            activity.mainLoadingLayout.setVisibility(View.GONE);
            connexionFinished(resultFlux, this.mail);
        }
    }

    public void connexionFinished(APResultFlux resultFlux, String email){
        // Success means a non-null result without its error flag. Only then is the email saved in
        // preferences and the menu refreshed.
        if(resultFlux != null && !resultFlux.isError()) {
            APAppPreferences appPreferences = new APAppPreferences(activity);
            appPreferences.saveCompteEmail(email);

            activity.refreshMenu();

            // A typePhoto value that matches none of these branches leaves the user on this screen
            // after the menu refresh.
            if (activity.typePhoto == APMainActivity.kTypePhotoGratuite) {
                APJeVeuxFragment jeVeuxFragment = null;
                // The history is searched for the first APJeVeuxFragment, falling back to the
                // first APValiderPhotoFragment. The app pops back to the screen found and asks it
                // to send the free photo.
                for (Fragment fragment : activity.historyFragments) {
                    if (fragment instanceof APJeVeuxFragment) {
                        jeVeuxFragment = (APJeVeuxFragment) fragment;
                        break;
                    }
                }

                if (jeVeuxFragment == null) {
                    APValiderPhotoFragment validerPhotoFragment = null;
                    for (Fragment fragment : activity.historyFragments) {
                        if (fragment instanceof APValiderPhotoFragment) {
                            validerPhotoFragment = (APValiderPhotoFragment) fragment;
                            break;
                        }
                    }

                    activity.popToFragment(validerPhotoFragment);
                    validerPhotoFragment.envoyerGratuit();
                } else {
                    activity.popToFragment(jeVeuxFragment);
                    jeVeuxFragment.envoyerGratuit();
                }
            } else if (activity.typePhoto == APMainActivity.kTypePhotoPoste) {
                // Each of the other branches calls back(false) and then pushes its next screen.
                // kTypePhotoPoste and kTypePhotoControlePoste get the postal order form,
                // kTypeControle gets the standard form, kTypePhotoChoix gets the history and
                // kTypePermis gets the signature screen.
                activity.back(false);
                APCommandeInfosPosteFragment commandeInfosPosteFragment = new APCommandeInfosPosteFragment();
                activity.pushFragment(commandeInfosPosteFragment, true);
            } else if(activity.typePhoto == APMainActivity.kTypeControle) {
                activity.back(false);
                APCommandeInfosFragment commandeInfosFragment = new APCommandeInfosFragment();
                activity.pushFragment(commandeInfosFragment, true);
            } else if(activity.typePhoto == APMainActivity.kTypePhotoControlePoste) {
                activity.back(false);
                APCommandeInfosPosteFragment commandeInfosPosteFragment = new APCommandeInfosPosteFragment();
                activity.pushFragment(commandeInfosPosteFragment, true);
            } else if(activity.typePhoto == APMainActivity.kTypePhotoChoix) {
                activity.back(false);
                APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                activity.pushFragment(historiqueFragment, true);
            }else if(activity.typePhoto == APMainActivity.kTypePermis) {
                activity.back(false);
                APSignatureFragment signatureFragment = new APSignatureFragment();
                activity.pushFragment(signatureFragment, true);
            }
        }else if(resultFlux != null && resultFlux.getCode() > 0){
            this.errorTextView.setText(APUtils.getStringResourceByName("error_"+resultFlux.getCode(),activity));
            showErrorView();
        }else{
            this.errorTextView.setText(getString(R.string.error_message));
            showErrorView();
        }
    }
}
