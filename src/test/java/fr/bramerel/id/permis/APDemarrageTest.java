package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.bramerel.id.permis.fragments.APAccueilFragment;
import fr.bramerel.id.permis.fragments.APObligations1Fragment;

import org.junit.Test;

/** Job 1: start. */
public class APDemarrageTest extends APTestBase {

    @Test
    public void firstLaunchShowsHomeWithPricesAndTheTutorialOnce() throws Exception {
        start();
        waitFor(() -> activity.prixPermis == 25);
        assertEquals(9, activity.prixPhotoPoste);
        assertEquals(5, activity.prixControle);
        assertEquals(10, activity.prixSecondCodeAnts);
        assertTrue(activity.historyFragments.get(0) instanceof APAccueilFragment);
        assertTrue(top() instanceof APObligations1Fragment);
        assertEquals("Un fond uni et clair", ((android.widget.TextView) top().getChildFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.detail1TextView)).getText().toString());
        click(R.id.fermerTextView);
        assertTrue(top() instanceof APAccueilFragment);

        controller.pause().stop().destroy();
        start();
        assertEquals(1, activity.historyFragments.size());
        assertTrue(top() instanceof APAccueilFragment);
    }
}
