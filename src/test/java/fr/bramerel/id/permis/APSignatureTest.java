/*
 * Follows a licence order from the photo to the signature: the pad is drawn on, its result shown
 * for validation, then saved as currentSignature.jpg for the current order, after a first save
 * that fails.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.activities.APSignatureActivity;
import fr.bramerel.id.permis.fragments.APCommandeInfosFragment;
import fr.bramerel.id.permis.fragments.APSignatureFragment;
import fr.bramerel.id.permis.fragments.APValiderSignatureFragement;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.io.File;

import org.junit.Test;

/** The signature of the licence request. */
public class APSignatureTest extends APTestBase {

    /** Signs on the pad as a finger would, then validates. */
    static void sign(APSignatureActivity pad) {
        // The drawing surface is the first child of signatureLayout.
        View surface = ((FrameLayout) pad.findViewById(R.id.signatureLayout)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // One stroke from (10,10) through (120,60) to (200,40), all sharing the same down time, 10
        // ms apart; the retake test reuses this method.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 200, 40, 0));
        pad.findViewById(R.id.validerTextView).performClick();
    }

    @Test
    public void drawnSignatureIsShownThenSavedForTheOrder() throws Exception {
        login("leo@example.fr");
        launch(null);
        activity.typePhoto = APMainActivity.kTypePermis;
        takePhoto(true);
        click(R.id.validerTextView);
        assertTrue(top() instanceof APSignatureFragment);
        answerStartedActivity(APSignatureActivity.class, APSignatureTest::sign);
        assertTrue(top() instanceof APValiderSignatureFragement);
        File signature = new File(APWebServicesCommande.IMAGE_PATH + "currentSignature.jpg");
        // A folder put where the signature file goes makes the first save fail, which must show
        // the error and keep the validation screen.
        assertTrue(signature.mkdir());
        click(R.id.validerTextView);
        assertEquals("Une erreur est survenue, veuillez réessayer.", dialogMessage());
        assertTrue(top() instanceof APValiderSignatureFragement);
        // With the folder gone the save succeeds and the order moves on to the info screen.
        signature.delete();
        click(R.id.validerTextView);
        assertTrue(new File(APWebServicesCommande.IMAGE_PATH + "currentSignature.jpg").length() > 0);
        assertEquals("currentSignature.jpg", activity.currentCommande.getSignature().getName());
        assertTrue(top() instanceof APCommandeInfosFragment);
    }
}
