/*
 * Builds the purchase summary each time the view is created. initViews picks the offer label and
 * the price from typePhoto and the activity's price fields, subtracts the promo amount and
 * displays the result. The pay button pushes a new APPaiementFragment carrying that total, so the
 * payment screen sits above the summary and back returns to it.
 */
package fr.bramerel.id.permis.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.utils.APFonts;

/**
 * Purchase summary: what is bought for typePhoto, its price, the promo code's discount, and the
 * amount that the payment screen then charges.
 */
public class APInfoAchatFragment extends Fragment {

    private APMainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_achat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here, after onCreateView, because it reads views through getView.
        initViews();
    }

    public void initViews() {
        activity.infoAchatFragment = this;
        activity.initHeader(getView());

        int prix;
        String offre;
        // Example: for kTypePhotoControlePoste, with prixControle 15 and prixPhotoPoste 9, the
        // price is 24.
        if (activity.typePhoto == APMainActivity.kTypePhotoPoste) {
            prix = activity.prixPhotoPoste;
            offre = getString(R.string.Photos_d_identite_par_la_poste);
        } else if (activity.typePhoto == APMainActivity.kTypePhotoControlePoste) {
            prix = activity.prixControle + activity.prixPhotoPoste;
            offre = getString(R.string.CONTROLE_DE_VOS_PHOTOS_D_IDENTITE_ET_POSTE);
        } else if (activity.typePhoto == APMainActivity.kTypePermis) {
            prix = activity.prixPermis;
            offre = getString(R.string.DEMANDE_EN_LIGNE_du_permis_de_conduire);
        } else {
            // This branch also covers kTypePhotoChoix, kTypePhotoGratuite and any other value, all
            // of which are charged prixControle.
            prix = activity.prixControle;
            offre = getString(R.string.CONTROLE_DE_VOS_PHOTOS_D_IDENTITE);
        }
        // Example: a price of 9 with a promo of 12 gives a total of 0, not -3.
        final int total = Math.max(0, prix - activity.montantPromo);

        TextView typeTextView = getView().findViewById(R.id.typeTextView);
        typeTextView.setTypeface(APFonts.getLatoBold(activity));
        typeTextView.setText(offre);
        TextView prixTextView = getView().findViewById(R.id.prixTextView);
        prixTextView.setTypeface(APFonts.getLatoRegular(activity));
        prixTextView.setText(getString(R.string.Prix_offre, prix));
        // The promo line is only made visible when a code is set; otherwise it keeps its state
        // from the layout.
        if (activity.codePromo != null) {
            TextView promoTextView = getView().findViewById(R.id.promoTextView);
            promoTextView.setTypeface(APFonts.getLatoRegular(activity));
            promoTextView.setVisibility(View.VISIBLE);
            promoTextView.setText(getString(R.string.Promo_code, activity.codePromo, activity.montantPromo));
        }
        TextView totalTextView = getView().findViewById(R.id.totalTextView);
        totalTextView.setTypeface(APFonts.getLatoBold(activity));
        totalTextView.setText(getString(R.string.Total_a_payer, total));

        TextView payerTextView = getView().findViewById(R.id.payerTextView);
        payerTextView.setTypeface(APFonts.getLatoRegular(activity));
        payerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APPaiementFragment paiementFragment = new APPaiementFragment();
                // The total is computed once, when the view is built, and set before the push, so
                // the payment screen charges exactly the amount shown.
                paiementFragment.prix = total;
                activity.pushFragment(paiementFragment, true);
            }
        });
    }
}
