/*
 * Tests the side drawer. Every entry is checked to open its screen and to reset the history to
 * that single screen. The test opens the menu through openMenu, which runs the drawer's slide by
 * hand because the animation does not finish by itself here. It also checks the choice buttons on
 * two offer screens, which set the photo type and return to home.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.fragments.APAccueilFragment;
import fr.bramerel.id.permis.fragments.APAvantagesFragment;
import fr.bramerel.id.permis.fragments.APCGVFragment;
import fr.bramerel.id.permis.fragments.APCommentCaMarcheFragment;
import fr.bramerel.id.permis.fragments.APControleFragment;
import fr.bramerel.id.permis.fragments.APDemandeEnLigneFragment;
import fr.bramerel.id.permis.fragments.APFaireControleFragment;
import fr.bramerel.id.permis.fragments.APHistoriqueFragment;
import fr.bramerel.id.permis.fragments.APMonCompteFragment;
import fr.bramerel.id.permis.fragments.APPhotosGratuitesFragment;
import fr.bramerel.id.permis.fragments.APPosteFragment;

import java.time.Duration;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** The drawer and the menu screens. */
public class APMenuTest extends APTestBase {

    /**
     * Clicks the menu button, then steps the main looper in 16 ms slices and calls computeScroll,
     * for at most 200 steps, until the drawer reports it is open.
     */
    private void openMenu() throws Exception {
        click(R.id.btnMenuImageView);
        for (int i = 0; i < 200 && !activity.drawerLayout.isDrawerOpen(activity.menuLayout); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerLayout.computeScroll();
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.menuLayout));
    }

    private void choose(int menuId, Class<? extends Fragment> screen) throws Exception {
        openMenu();
        activity.findViewById(menuId).performClick();
        idle();
        // Choosing from the menu replaces the whole history, so only the chosen screen remains.
        assertEquals(1, activity.historyFragments.size());
        assertTrue(screen.isInstance(top()));
    }

    @Test
    public void everyEntryOpensItsScreenFromEveryScreen() throws Exception {
        launch(null);
        choose(R.id.menuCompteTextView, APMonCompteFragment.class);
        choose(R.id.menuGratuitesTextView, APPhotosGratuitesFragment.class);
        choose(R.id.menuPosteTextView, APPosteFragment.class);
        // The postal screen's text includes the 9 € postal price loaded from the backend.
        assertEquals("Recevez vos photos d'identité imprimées par la poste pour 9 €.", text(R.id.cgvuTextView));
        choose(R.id.menuControleTextView, APControleFragment.class);
        choose(R.id.menuFaireControleTextView, APFaireControleFragment.class);
        choose(R.id.menuDemandeTextView, APDemandeEnLigneFragment.class);
        choose(R.id.menuAvantagesTextView, APAvantagesFragment.class);
        choose(R.id.menuCommentTextView, APCommentCaMarcheFragment.class);
        choose(R.id.menuCGVTextView, APCGVFragment.class);
        assertTrue(text(R.id.cgvuTextView).startsWith("Conditions générales"));
        assertTrue(text(R.id.cgvuTextView).endsWith("reprise sans frais."));
        choose(R.id.menuAccueilTextView, APAccueilFragment.class);
    }

    @Test
    public void loggedInMenuLeadsToHistoryAndChooseButtonsSetTheType() throws Exception {
        // Launches with a saved account, which makes the history entry usable.
        launch("marie@example.fr");
        choose(R.id.menuHistoriqueTextView, APHistoriqueFragment.class);
        waitLoaded();
        choose(R.id.menuPosteTextView, APPosteFragment.class);
        // On the postal screen, bottom2TextView sets the postal photo type and returns to home for
        // the photo.
        click(R.id.bottom2TextView);
        assertEquals(APMainActivity.kTypePhotoPoste, activity.typePhoto);
        assertTrue(top() instanceof APAccueilFragment);
        choose(R.id.menuDemandeTextView, APDemandeEnLigneFragment.class);
        // On the online-request screen, the same button sets the licence type instead.
        click(R.id.bottom2TextView);
        assertEquals(APMainActivity.kTypePermis, activity.typePhoto);
        assertTrue(top() instanceof APAccueilFragment);
    }
}
