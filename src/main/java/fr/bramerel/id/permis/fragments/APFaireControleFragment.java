/*
 * Shows a fixed information screen about how to get a code, with a menu button and two tappable
 * texts. onAttach keeps the host activity, and onCreateView inflates the layout. onActivityCreated
 * then calls initViews, which relies on getView() so it must run after the view exists. initViews
 * sets the fonts, fills the body text and wires three click actions: opening the drawer menu,
 * switching to the online request screen, and showing a dialog whose OK button opens a store page.
 */
package fr.bramerel.id.permis.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class APFaireControleFragment extends Fragment {

    /**
     * Set by the cast in onAttach, which throws ClassCastException if the fragment is attached to
     * any other activity type; every click handler below reads it.
     */
    private APMainActivity activity;

    public boolean isBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faire_controle, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.initViews();
    }

    // ---------------------------------------------
    // -----------------* Methodes *-----------------
    // ---------------------------------------------

    public void initViews() {

        // getView() is only non-null once onCreateView has returned, which is why initViews is
        // reached through onActivityCreated rather than onAttach.
        TextView titreTextView = this.getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        ImageView btnMenuImageView = this.getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        TextView cgvuTextView = this.getView().findViewById(R.id.cgvuTextView);
        cgvuTextView.setTypeface(APFonts.getLatoRegular(this.activity));
        // The body is two string resources joined by a blank line ("\n\n"), so each can be
        // translated separately.
        cgvuTextView.setText(this.getString(R.string.TEXT_FAIRE_CONTROLE) + "\n\n" + this.getString(R.string.Vous_voulez_obtenir_un_code));

        TextView codeTextView = this.getView().findViewById(R.id.codeTextView);
        codeTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        codeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new fragment instance is built on each click and handed to the activity; no
                // state from this screen is passed to it.
                APDemandeEnLigneFragment tmpFragment = new APDemandeEnLigneFragment();
                activity.setFragment(tmpFragment, false);
            }
        });

        TextView titreBoldTextView = this.getView().findViewById(R.id.titreBoldTextView);
        titreBoldTextView.setTypeface(APFonts.getLatoBold(this.activity));

        TextView bottom2TextView = this.getView().findViewById(R.id.bottom2TextView);
        bottom2TextView.setTypeface(APFonts.getLatoRegular(this.activity));

        bottom2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button starts the intent; closing the dialog any other way
                // opens nothing.
                new AlertDialog.Builder(activity).setMessage("Pour imprimer vos photos, nous vous recommandons d'utiliser notre dernière application \"Photo identité officielle\"").setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // ACTION_VIEW leaves it to the system to pick which installed app opens
                        // the store address.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.smartphoneid&hl=fr"));
                        activity.startActivity(browserIntent);
                    }
                }).show();
            }
        });

    }
}
