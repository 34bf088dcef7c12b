/*
 * Shows a screen about free photos and lets the user choose that option. onAttach keeps the host
 * activity, cast to APMainActivity. onActivityCreated then runs initViews once the layout is
 * inflated. initViews applies the Lato Regular typeface to the texts and makes the menu icon open
 * the activity's drawer. It also makes the bottom text record the free-photo choice on the
 * activity's typePhoto and replace this screen with the home fragment through setFragment.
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

public class APPhotosGratuitesFragment extends Fragment {
    private APMainActivity activity;
    public boolean isBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than APMainActivity, and every click handler below depends on this field.
        this.activity = (APMainActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photos_gratuites, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() only returns the layout once onCreateView has produced it, which is why the
        // lookups run here and not in onAttach.
        initViews();
    }

    public void initViews(){
        // titre header
        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        // textview description centree
        TextView autresPhotosTextView =  getView().findViewById(R.id.cgvuTextView);
        autresPhotosTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        TextView bottom2TextView =  getView().findViewById(R.id.bottom2TextView);
        bottom2TextView.setTypeface(APFonts.getLatoRegular(this.activity));
        bottom2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // typePhoto is state shared through the activity, and the login screen's
                // connexionFinished branches on it later. With kTypePhotoGratuite it takes the
                // envoyerGratuit path.
                activity.typePhoto = APMainActivity.kTypePhotoGratuite;

                APAccueilFragment accueilFragment = new APAccueilFragment();
                activity.setFragment(accueilFragment, false);
            }
        });
    }
}
