/*
 * Fragment of APMainActivity that shows a text page built from four string resources, with a menu
 * button that opens the activity's drawer. The public isBack flag, read once in initViews, chooses
 * between a back arrow that calls activity.back(true) and a logo in the same corner.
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

public class APCGVFragment extends Fragment {

    private APMainActivity activity;

    /**
     * Must be set before the view is created; changing it later does not change which icon is
     * shown.
     */
    public boolean isBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than APMainActivity throws ClassCastException here.
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cgv, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews () {

        ImageView backImageView = getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.back(true);
            }
        });

        ImageView logoImageView = getView().findViewById(R.id.logoImageView);

        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(activity));

        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        // Exactly one of the two images is visible: false, the default, shows the logo and hides
        // the back arrow.
        if(!isBack) {
            backImageView.setVisibility(View.INVISIBLE);
            logoImageView.setVisibility(View.VISIBLE);

        } else {
            backImageView.setVisibility(View.VISIBLE);
            logoImageView.setVisibility(View.INVISIBLE);
        }

        TextView cgvuTextView = getView().findViewById(R.id.cgvuTextView);
        cgvuTextView.setTypeface(APFonts.getLatoRegular(activity));
        // The four parts are joined in order with no separator, so any spacing or line breaks
        // between them must come from the resources themselves.
        String text = getString(R.string.TEXT_CGVU);
        text += getString(R.string.TEXT_CGVU2);
        text += getString(R.string.TEXT_CGVU3);
        text += getString(R.string.TEXT_CGVU4);
        cgvuTextView.setText(text);


    }
}
