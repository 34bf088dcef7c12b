/*
 * Checks the first launch of the app. Prices load from the backend, and the tutorial sits above
 * the home screen. The tutorial keeps its current page when the activity is recreated. On a later
 * start, only the home screen is shown.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.bramerel.id.permis.fragments.APAccueilFragment;
import fr.bramerel.id.permis.fragments.APObligations1Fragment;

import org.junit.Test;

/** The start: home screen, prices, and the tutorial on first launch. */
public class APDemarrageTest extends APTestBase {

    @Test
    public void firstLaunchShowsHomeWithPricesAndTheTutorialOnce() throws Exception {
        start();
        // Prices arrive asynchronously, so the test waits for one of them before reading the
        // others.
        waitFor(() -> activity.prixPermis == 25);
        assertEquals(9, activity.prixPhotoPoste);
        assertEquals(5, activity.prixControle);
        assertEquals(10, activity.prixSecondCodeAnts);
        assertTrue(activity.historyFragments.get(0) instanceof APAccueilFragment);
        // On first launch the tutorial is stacked above home, which stays at index 0 of the
        // history.
        assertTrue(top() instanceof APObligations1Fragment);
        assertEquals("Un fond uni et clair", ((android.widget.TextView) top().getChildFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.detail1TextView)).getText().toString());
        click(R.id.fermerTextView);
        assertTrue(top() instanceof APAccueilFragment);

        activity.setFragment(new APObligations1Fragment(), false);
        idle();
        ((androidx.viewpager.widget.ViewPager) view(R.id.tutoViewPager)).setCurrentItem(2, false);
        idle();
        recreate();
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (page.isResumed()) {
                    shown.add(((android.widget.TextView) page.getView().findViewById(R.id.detail1TextView)).getText().toString());
                }
            }
        }
        // After recreation exactly one resumed tutorial page must remain, and it must be the third
        // one.
        assertEquals(java.util.Arrays.asList(activity.getString(R.string.tuto_3_1)), shown);

        // A full teardown and a new start leave only home in the history, so the tutorial does not
        // show a second time.
        controller.pause().stop().destroy();
        start();
        assertEquals(1, activity.historyFragments.size());
        assertTrue(top() instanceof APAccueilFragment);
    }
}
