/*
 * Retake of a refused signature for the order in commande. When the views are built, the fragment
 * registers itself on the activity and launches the signature pad for a result. The activity hands
 * the drawn bitmap back through signatureResult, which writes it as a JPEG under IMAGE_PATH and
 * shows it. Validate runs MiseAJourSignature, which sends commande to the order service; on
 * success a dialog leads to the history screen. commande must be set before the user validates.
 */
package fr.bramerel.id.permis.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.activities.APSignatureActivity;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APErrorBanner;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Retake of a refused signature for commande: the pad opens at once, the new signature is written
 * to currentSignature.jpg and shown, and validate sends it to the server.
 */
public class APUpdateSignatureFragment extends Fragment {

    /**
     * Folder that signatureResult writes currentSignature.jpg into.
     */
    public static String IMAGE_PATH = "/data/data/fr.bramerel.id.permis/images/";

    /**
     * Set by the caller before the screen is used, and passed unchanged to miseAJourSigna.
     */
    public APCommande commande;
    private APMainActivity activity;
    private APErrorBanner errorBanner;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_signature, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews() {
        activity.initHeader(getView());
        TextView validerTextView = getView().findViewById(R.id.validerTextView);
        validerTextView.setTypeface(APFonts.getLatoBold(activity));
        validerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the task starts; onPostExecute hides it whatever the outcome.
                activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                new MiseAJourSignature().startTask();
            }
        });
        TextView refaireTextView = getView().findViewById(R.id.refaireTextView);
        refaireTextView.setTypeface(APFonts.getLatoRegular(activity));
        refaireTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPickerSignature();
            }
        });
        errorBanner = new APErrorBanner(activity, getView());
        // The pad opens as soon as the screen is built, without a tap.
        loadPickerSignature();
    }

    public void loadPickerSignature() {
        // Registers this fragment on the activity and clears signatureFragment, so of these two
        // fields only this one is set while the pad is open.
        activity.updateSignatureFragment = this;
        activity.signatureFragment = null;
        // Started through the activity, so the pad's result arrives in the activity's
        // onActivityResult and not in this fragment's.
        activity.startActivityForResult(new Intent(activity, APSignatureActivity.class), APMainActivity.REQUEST_SIGNATURE);
    }

    /**
     * The pad's answer: a new signature is saved and shown; none (cancelled) leaves this screen.
     */
    public void signatureResult(Bitmap bitmap) {
        // A null bitmap means the pad was cancelled, so the screen is left instead of showing an
        // empty signature.
        if (bitmap == null) {
            activity.back(true);
            return;
        }
        try {
            // Quality 100, and each retake overwrites the same file name.
            FileOutputStream outStream = new FileOutputStream(new File(IMAGE_PATH + "currentSignature.jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The preview uses the bitmap in memory, not the file just written.
        ImageView signatureImageView = getView().findViewById(R.id.signatureImageView);
        signatureImageView.setImageBitmap(bitmap);
    }

    public class MiseAJourSignature extends APAsyncTask {
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APWebServicesCommande.miseAJourSigna(commande, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.mainLoadingLayout.setVisibility(View.GONE);
            // A null result and an error result both fall to the banner branch.
            if (resultFlux != null && !resultFlux.isError()) {
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.Votre_commande_a_bien_ete_prise_en_compte_Vous_recevrez_un_mail_tres_prochainement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Replaces the screen with the order history instead of going back
                                // to the refused order.
                                activity.setFragment(new APHistoriqueFragment(), false);
                            }
                        })
                        .show();
            } else {
                errorBanner.showErrorView(resultFlux);
            }
        }
    }
}
