/*
 * Shows a screen of fixed text whose only actions are opening the host's drawer and moving on to
 * APAccueilFragment. On attach the host is kept as an APMainActivity. The layout is inflated
 * without attaching, and initViews runs once the host activity exists. initViews sets the fonts
 * and wires the menu icon and the bottom link.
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

public class APDemandeEnLigneFragment extends Fragment {

    private APMainActivity activity;

    public boolean isBack;

    // LIFECYCLE FRAGMENT
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other host; both listeners use this
        // reference for the drawer, typePhoto and setFragment.
        activity = (APMainActivity) context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_demande_en_ligne, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through getView(), which is only non-null after onCreateView has
        // returned, so initViews cannot run any earlier.
        initViews();
    }

    // Init
    public void initViews() {

        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(activity));

        final ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        TextView cgvuTextView = getView().findViewById(R.id.cgvuTextView);
        cgvuTextView.setTypeface(APFonts.getLatoRegular(activity));

        TextView titreBoldTextView = getView().findViewById(R.id.titreBoldTextView);
        titreBoldTextView.setTypeface(APFonts.getLatoBold(activity));

        TextView bottom1TextView = getView().findViewById(R.id.bottom1TextView);
        bottom1TextView.setTypeface(APFonts.getLatoBold(activity));

        TextView bottom2TextView = getView().findViewById(R.id.bottom2TextView);
        bottom2TextView.setTypeface(APFonts.getLatoRegular(activity));
        bottom2TextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the control screen's bottom link, this choice applies at once with no
                // confirmation dialog. typePhoto is set before the swap so the host holds
                // kTypePermis when APAccueilFragment appears.
                activity.typePhoto = APMainActivity.kTypePermis;
                APAccueilFragment fragment = new APAccueilFragment();
                activity.setFragment(fragment,false);
            }
        });
    }

}
