/*
 * Fragment of APMainActivity that shows a static text page: it inflates fragment_avantages,
 * applies Lato fonts to the title and body text, and lets the menu button open the activity's
 * drawer.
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

public class APAvantagesFragment extends Fragment {

    private APMainActivity activity;

    public boolean isBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes this fragment usable only inside APMainActivity; any other host throws
        // ClassCastException.
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avantages, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here, after onCreateView, so getView() already returns the layout.
        initViews();
    }

    public void initViews () {
        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(activity));

        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // drawerLayout and menuLayout are public fields of the activity, so both must be
                // set before this click can happen.
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        TextView cgvuTextView = getView().findViewById(R.id.cgvuTextView);
        cgvuTextView.setTypeface(APFonts.getLatoRegular(activity));
    }
}
