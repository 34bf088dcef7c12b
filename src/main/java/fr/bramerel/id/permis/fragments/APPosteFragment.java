/*
 * Presents the mailed-photo option and lets the user select it. onAttach keeps the host as
 * APMainActivity, and onActivityCreated calls initViews after inflation. initViews sets the Lato
 * Regular typeface, makes the menu icon open the drawer and fills the description with the postal
 * photo price held by the activity. Tapping the bottom text stores kTypePhotoPoste in the
 * activity's typePhoto and replaces this screen with the home fragment through setFragment.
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

public class APPosteFragment extends Fragment {
    private APMainActivity activity;
    public boolean isBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (APMainActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poste, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView has returned, so getView() finds the inflated layout.
        initViews();
    }

    public void initViews(){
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

        // textview description centree
        TextView cgvuTextView = getView().findViewById(R.id.cgvuTextView);
        cgvuTextView.setTypeface(APFonts.getLatoRegular(this.activity));
        // String.format fills the placeholder in the TEXT_POSTE resource with
        // activity.prixPhotoPoste, as read when this view is built. The resource's format
        // specifier has to suit that value's type, or format throws.
        cgvuTextView.setText(String.format(getString(R.string.TEXT_POSTE), activity.prixPhotoPoste));

        TextView bottom2TextView = getView().findViewById(R.id.bottom2TextView);
        bottom2TextView.setTypeface(APFonts.getLatoRegular(this.activity));
        bottom2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a successful login, connexionFinished sees kTypePhotoPoste and pushes
                // APCommandeInfosPosteFragment.
                activity.typePhoto = APMainActivity.kTypePhotoPoste;

                APAccueilFragment accueilFragment = new APAccueilFragment();
                activity.setFragment(accueilFragment, false);
            }
        });
    }
}
