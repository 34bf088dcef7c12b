/*
 * Checks the sign-up form in a fixed order and stops at the first check that fails, showing its
 * message in the error banner. Only a fully valid form shows the loading layer and starts the
 * Inscription task, which sends the e-mail and password to the account web service. On success the
 * task pops this screen and hands the server result to the login fragment, as a login would.
 */
package fr.bramerel.id.permis.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APErrorBanner;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.webservices.APWebServicesCompte;

/**
 * Sign-up: e-mail, its confirmation and a password, checked with the login screen's messages. A
 * created account then goes on exactly as after a login, through the login screen below.
 */
public class APInscriptionFragment extends Fragment {

    private APMainActivity activity;
    private EditText emailEditText;
    private EditText confirmEmailEditText;
    private EditText passwordEditText;
    private APErrorBanner errorBanner;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inscription, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews() {
        activity.inscriptionFragment = this;
        activity.initHeader(getView());
        emailEditText = getView().findViewById(R.id.emailEditText);
        emailEditText.setTypeface(APFonts.getLatoRegular(activity));
        confirmEmailEditText = getView().findViewById(R.id.confirmEmailEditText);
        confirmEmailEditText.setTypeface(APFonts.getLatoRegular(activity));
        passwordEditText = getView().findViewById(R.id.passwordEditText);
        passwordEditText.setTypeface(APFonts.getLatoRegular(activity));
        TextView inscriptionButtonTextView = getView().findViewById(R.id.inscriptionButtonTextView);
        inscriptionButtonTextView.setTypeface(APFonts.getLatoRegular(activity));
        inscriptionButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inscriptionAction();
            }
        });
        // The banner is built after the views exist, on this fragment's view.
        errorBanner = new APErrorBanner(activity, getView());
    }

    private void inscriptionAction() {
        String email = emailEditText.getText().toString();
        // Example: an empty e-mail shows only the required message, never the invalid one.
        if (email.length() == 0) {
            errorBanner.showErrorView(getString(R.string.L_adresse_email_est_obligatoire));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorBanner.showErrorView(getString(R.string.L_adresse_email_n_est_pas_valide));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(confirmEmailEditText.getText()).matches()) {
            errorBanner.showErrorView(getString(R.string.L_adresse_email_de_confirmation_n_est_pas_valide));
        } else if (!confirmEmailEditText.getText().toString().equals(email)) {
            errorBanner.showErrorView(getString(R.string.Les_deux_adresses_emails_sont_differentes));
        } else if (passwordEditText.getText().length() == 0) {
            errorBanner.showErrorView(getString(R.string.Le_mot_de_passe_est_obligatoire));
        } else {
            // The loading layer is hidden again in onPostExecute, whatever the outcome.
            activity.mainLoadingLayout.setVisibility(View.VISIBLE);
            Inscription inscription = new Inscription();
            inscription.mail = email;
            inscription.password = passwordEditText.getText().toString();
            inscription.startTask();
        }
    }

    public class Inscription extends APAsyncTask {
        public String mail;
        public String password;
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            // A null result is allowed; onPostExecute sends it to the error branch.
            resultFlux = APWebServicesCompte.userCreate(mail, password, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.mainLoadingLayout.setVisibility(View.GONE);
            // back runs before connexionFinished, so the login screen is on top again when it
            // routes onward.
            if (resultFlux != null && !resultFlux.isError() && activity.seConnecterFragment != null) {
                // The login screen below saves the e-mail and routes by typePhoto.
                activity.back(false);
                activity.seConnecterFragment.connexionFinished(resultFlux, mail);
            } else {
                // This branch also runs when no login screen is registered, even if the account
                // was created.
                errorBanner.showErrorView(resultFlux);
            }
        }
    }
}
