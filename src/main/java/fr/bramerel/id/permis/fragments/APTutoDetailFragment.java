/*
 * Shows one tutorial page whose image and two texts depend on position. onActivityCreated restores
 * position from saved state before initViews runs. initViews builds resource names from position
 * plus one and looks them up by name, so the pages map onto resources numbered from 1.
 */
package fr.bramerel.id.permis.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;

/**
 * One tutorial page. position is 0-based and has to be set before the view is created; it is kept
 * in the saved state when the page is recreated.
 */
public class APTutoDetailFragment extends Fragment {
    public int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring before initViews lets a recreated page rebuild with its own image and
            // texts instead of the field's default of 0.
            position = savedInstanceState.getInt("position");
        }

        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    public void initViews(){
        ImageView tutoImageView = getView().findViewById(R.id.tutoImageView);
        // For position 2, this asks for the drawable named tuto_image_3 in this app's package.
        // getIdentifier returns 0 when no such resource exists.
        tutoImageView.setImageResource(getResources().getIdentifier("tuto_image_"+(this.position + 1),"drawable",getContext().getPackageName()));

        TextView detail1TextView = getView().findViewById(R.id.detail1TextView);
        detail1TextView.setTypeface(APFonts.getLatoRegular(getActivity()));

        TextView detail2TextView = getView().findViewById(R.id.detail2TextView);
        detail2TextView.setTypeface(APFonts.getLatoRegular(getActivity()));

        // The texts use the same numbering as the image: position 2 reads tuto_3_1 and tuto_3_2.
        detail1TextView.setText(APUtils.getStringResourceByName("tuto_"+(this.position + 1)+"_1",getActivity()));
        detail2TextView.setText(APUtils.getStringResourceByName("tuto_"+(this.position + 1)+"_2",getActivity()));
    }
}
