/*
 * Forgotten-password screen. It checks the typed e-mail locally, then shows the activity's shared
 * loading layer and runs a background call to the account web service. The task's onPostExecute
 * either shows a confirmation dialog whose OK goes back, or passes the result to the error banner.
 * The host activity, cast in onAttach, is used by every step. initViews runs from
 * onActivityCreated because it needs the view inflated in onCreateView.
 */
package fr.bramerel.id.permis.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Forgotten password: the account e-mail is sent to the server, which mails a new password.
 */
public class APMotDePasseOublieFragment extends Fragment {

    /**
     * Host screen, cast in onAttach, so this fragment can only be attached to an APMainActivity;
     * it supplies the header, the loading layer and back navigation.
     */
    private APMainActivity activity;
    private EditText emailEditText;
    private APErrorBanner errorBanner;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mot_de_passe_oublie, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null only after onCreateView has returned, which is why the views are
        // wired here and not in onAttach.
        initViews();
    }

    public void initViews() {
        activity.initHeader(getView());
        emailEditText = getView().findViewById(R.id.emailEditText);
        emailEditText.setTypeface(APFonts.getLatoRegular(activity));
        TextView envoyerTextView = getView().findViewById(R.id.envoyerTextView);
        envoyerTextView.setTypeface(APFonts.getLatoRegular(activity));
        envoyerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                envoyerAction();
            }
        });
        // Built after the layout exists, since its constructor looks up the banner views inside
        // it.
        errorBanner = new APErrorBanner(activity, getView());
    }

    /**
     * Checks run in order: an empty field gets the mandatory message, not the invalid-address one,
     * and only an address matching Patterns.EMAIL_ADDRESS reaches the server.
     */
    private void envoyerAction() {
        String email = emailEditText.getText().toString();
        if (email.length() == 0) {
            errorBanner.showErrorView(getString(R.string.L_adresse_email_est_obligatoire));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorBanner.showErrorView(getString(R.string.L_adresse_email_n_est_pas_valide));
        } else {
            // The loading layer shown here is hidden in onPostExecute for both success and
            // failure.
            activity.mainLoadingLayout.setVisibility(View.VISIBLE);
            MotDePasseOublie task = new MotDePasseOublie();
            // mail must be set before startTask, because doInBackground reads it on the worker
            // thread.
            task.mail = email;
            task.startTask();
        }
    }

    /**
     * doInBackground fills resultFlux off the main thread, and onPostExecute reads it back on the
     * main thread.
     */
    public class MotDePasseOublie extends APAsyncTask {
        public String mail;
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APWebServicesCompte.forgottenPassword(mail, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.mainLoadingLayout.setVisibility(View.GONE);
            // A null result and a result flagged as an error both end in the banner; showErrorView
            // turns null into the generic message.
            if (resultFlux != null && !resultFlux.isError()) {
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.Mot_de_passe_envoye))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen is left only once the user acknowledges the dialog.
                                activity.back(true);
                            }
                        })
                        .show();
            } else {
                errorBanner.showErrorView(resultFlux);
            }
        }
    }
}
