/*
 * Shows the account screen. It applies the Lato font to its texts, opens the activity's navigation
 * drawer from the menu button, and from bottom2TextView resets typePhoto to the choice state and
 * pushes the login screen.
 */
package fr.bramerel.id.permis.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.utils.APFonts;

public class APMonCompteFragment extends Fragment
{
    public boolean isBack;

    /**
     * Set in onAttach by casting the context, so the host must be APMainActivity; used for fonts,
     * the drawer and navigation.
     */
    private APMainActivity activity;

    /* -------------------------------------------------
     * region Lifecycle
     * ------------------------------------------------- */

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_mon_compte, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the layout, so getView() is non-null inside
        // initViews.
        this.initViews();

    }

    /* endregion */


    /* -------------------------------------------------
     * region Init
     * ------------------------------------------------- */

    public void initViews()
    {
        TextView titreTextView = this.getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(activity));

        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        TextView cgvuTextView = this.getView().findViewById(R.id.cgvuTextView);
        cgvuTextView.setTypeface(APFonts.getLatoRegular(activity));

        final TextView bottom2TextView = this.getView().findViewById(R.id.bottom2TextView);
        bottom2TextView.setTypeface(APFonts.getLatoRegular(activity));
        bottom2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets typePhoto before pushing the login screen, so an offer picked earlier in
                // APJeVeuxFragment does not stay set when that screen opens.
                activity.typePhoto = APMainActivity.kTypePhotoChoix;
                Fragment fragment = new APSeConnecterFragment();
                activity.pushFragment(fragment, true);
            }
        });
    }

    /* endregion */
}
