/*
 * Shows the how-it-works screen: it inflates its layout, applies the Lato font to the title and
 * terms text, and opens the host activity's side menu from the menu button.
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

public class APCommentCaMarcheFragment extends Fragment {

    private APMainActivity activity;
    public boolean isBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast ties this fragment to APMainActivity, whose drawerLayout and menuLayout the
        // menu button uses.
        this.activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_ca_marche, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews needs getView(), which is available here because onCreateView has already
        // returned.
        this.initViews();
    }

    public void initViews() {

        ((TextView) getView().findViewById(R.id.titreTextView)).setTypeface(APFonts.getLatoRegular(this.activity));
        getView().findViewById(R.id.btnMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        ((TextView) getView().findViewById(R.id.cgvuTextView)).setTypeface(APFonts.getLatoRegular(this.activity));
    }
}
