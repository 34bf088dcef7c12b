/*
 * Shows the photo-control offer screen and routes the user to one of two follow-up screens. On
 * attach the host is kept as an APMainActivity. Once the host activity is created, initViews sets
 * the fonts, fills the offer text with the host's prixControle and wires three taps. The menu icon
 * opens the host's drawer. The code link swaps in APDemandeEnLigneFragment. The bottom link asks
 * for confirmation, then sets the host's typePhoto to kTypeControle and swaps in
 * APAccueilFragment.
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

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.utils.APFonts;

public class APControleFragment extends Fragment {

    private APMainActivity activity;

    public boolean isBack;

    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if any other activity hosts this fragment; every
        // listener below relies on this reference to reach the drawer, the price and setFragment.
        activity = (APMainActivity) context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        return inflater.inflate(R.layout.fragment_controle, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews runs here, not in onCreateView, because it finds views through getView(),
        // which is only set once onCreateView has returned.
        initViews();
    }

    public void initViews() {

        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(activity));

        TextView titreBoldTextView = getView().findViewById(R.id.titreBoldTextView);
        titreBoldTextView.setTypeface(APFonts.getLatoBold(activity));

        final ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        TextView cgvuTextView = getView().findViewById(R.id.cgvuTextView);
        cgvuTextView.setTypeface(APFonts.getLatoRegular(activity));
        // TEXT_CONTROLE is a format pattern whose placeholder receives prixControle; a blank line
        // then separates it from the follow-up question.
        cgvuTextView.setText(String.format(getString(R.string.TEXT_CONTROLE),activity.prixControle) + "\n\n" + getString(R.string.Vous_voulez_obtenir_un_code));

        TextView codeTextView = getView().findViewById(R.id.codeTextView);
        codeTextView.setTypeface(APFonts.getLatoRegular(activity));
        codeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                APDemandeEnLigneFragment fragment = new APDemandeEnLigneFragment();
                activity.setFragment(fragment,false);
            }
        });

        TextView bottom2TextView = getView().findViewById(R.id.bottom2TextView);
        bottom2TextView.setTypeface(APFonts.getLatoRegular(activity));
        bottom2TextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setMessage("Attention, avec ce choix, vous ne recevrez pas de code ePhoto. Votre photo sera contrôlée et envoyée par email.")
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The type is written only when the user confirms, and before the
                                // next screen is created, so the host already holds the control
                                // type when APAccueilFragment appears.
                                activity.typePhoto = APMainActivity.kTypeControle;
                                APAccueilFragment fragment = new APAccueilFragment();
                                activity.setFragment(fragment,false);
                            }
                        })
                        .setNegativeButton(getString(R.string.Annuler), new DialogInterface.OnClickListener() {
                            // Cancelling only closes the dialog; typePhoto and the current screen
                            // stay as they were.
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .show();
            }
        });

    }

}
