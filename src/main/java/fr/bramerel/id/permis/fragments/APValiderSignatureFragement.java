/*
 * Preview of the signature held in activity.signatureBitmap. The fragment registers itself on the
 * activity as validerSignatureFragement. Validate passes that bitmap to
 * activity.signatureFragment.validateBitmap, and redo pops this screen, then asks
 * signatureFragment to reopen the pad. Both buttons need activity.signatureFragment to be set when
 * they are tapped.
 */
package fr.bramerel.id.permis.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.utils.APFonts;

/**
 * Shows the signature just drawn (activity.signatureBitmap): validate hands it to the signature
 * step, redo opens the pad again.
 */
public class APValiderSignatureFragement extends Fragment {

    private APMainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_valider_signature, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews() {
        // Registered so the activity can reach this preview while it is shown.
        activity.validerSignatureFragement = this;
        activity.initHeader(getView());
        ImageView signatureImageView = getView().findViewById(R.id.signatureImageView);
        signatureImageView.setImageBitmap(activity.signatureBitmap);

        TextView validerTextView = getView().findViewById(R.id.validerTextView);
        validerTextView.setTypeface(APFonts.getLatoBold(activity));
        validerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is read again when the button is tapped, so the value handed on is
                // whatever the activity holds at that moment.
                activity.signatureFragment.validateBitmap(activity.signatureBitmap);
            }
        });
        TextView refaireTextView = getView().findViewById(R.id.refaireTextView);
        refaireTextView.setTypeface(APFonts.getLatoRegular(activity));
        refaireTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is popped first, then the pad is reopened from the signature step.
                activity.back(false);
                activity.signatureFragment.loadPickerPhoto();
            }
        });
    }
}
