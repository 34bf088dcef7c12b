/*
 * Photo-rules tutorial screen. initViews wires a close button that goes back, then fills a
 * ViewPager with NB_PAGES pages. Each page is a new APTutoDetailFragment that is told its index.
 */
package fr.bramerel.id.permis.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.utils.APFonts;

/**
 * Photo rules tutorial: a pager of APTutoDetailFragment pages, closed by its button or back.
 */
public class APObligations1Fragment extends Fragment {

    /** Pages, each with its tuto_image_<n> and tuto_<n>_1 / tuto_<n>_2 strings. */
    public static final int NB_PAGES = 4;

    private APMainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_obligations1, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews() {
        activity.initHeader(getView());
        TextView fermerTextView = getView().findViewById(R.id.fermerTextView);
        fermerTextView.setTypeface(APFonts.getLatoBold(activity));
        fermerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same back(true) call as the other screens use to leave.
                activity.back(true);
            }
        });

        ViewPager tutoViewPager = getView().findViewById(R.id.tutoViewPager);
        // The child fragment manager is used because the pages live inside this fragment; with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed and the others
        // stay started.
        tutoViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Indices run from 0 to NB_PAGES - 1, so 0 to 3 here, and each index is set on the
                // page before the pager adds it.
                APTutoDetailFragment page = new APTutoDetailFragment();
                page.position = position;
                return page;
            }

            @Override
            public int getCount() {
                // Fixed page count, so a fifth tutorial page also needs this constant raised.
                return NB_PAGES;
            }
        });
    }
}
