/*
 * Tests the photo flow. It checks the saved and shown sizes of a taken photo, the anomaly message
 * for an unusable one, retaking, and then choosing an offer. Some tests hold the crop request on a
 * socket that never answers, to leave the screen mid-crop. Others recreate the activity while the
 * camera is open and deliver the result to the new one through answerCameraAfterRecreation.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import fr.bramerel.id.permis.fragments.APAccueilFragment;
import fr.bramerel.id.permis.fragments.APJeVeuxFragment;
import fr.bramerel.id.permis.fragments.APValiderPhotoFragment;
import fr.bramerel.id.permis.webservices.APRecadrageWebServices;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.io.File;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Take a photo, see it cropped, choose an offer. */
public class APPhotoTest extends APTestBase {

    @Test
    public void photoIsScaledCroppedAndShownThenAnOfferIsChosen() throws Exception {
        launch(null);
        takePhoto(true);
        // The saved image is 1136 pixels wide, while the image view shows a bitmap 413 pixels
        // wide.
        assertEquals(1136, ImageIO.read(new File(APWebServicesCommande.IMAGE_PATH + "currentImage.jpg")).getWidth());
        ImageView photo = view(R.id.userImageView);
        assertEquals(413, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, view(R.id.refusTextView).getVisibility());

        click(R.id.validerTextView);
        assertTrue(top() instanceof APJeVeuxFragment);
        // The offer screen shows the 25 € licence price loaded from the backend.
        assertTrue(text(R.id.photos2TextView).contains("25€"));
    }

    @Test
    public void unusablePhotoShowsTheAnomalyAndCanBeRetaken() throws Exception {
        launch(null);
        // A photo without a usable face shows the refusal text on the validation screen.
        takePhoto(false);
        assertEquals(View.VISIBLE, view(R.id.refusTextView).getVisibility());
        assertEquals("Aucun visage n'a été trouvé sur la photo.", text(R.id.refusTextView));

        click(R.id.nonTextView);
        answerCamera(1500, 2000);
        // The content hides while the new photo is processed and shows again afterwards, so the
        // test waits for both states in order.
        waitFor(() -> view(R.id.contentLayout).getVisibility() == View.GONE);
        waitFor(() -> view(R.id.contentLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.refusTextView).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingDuringTheCropKeepsTheApp() throws Exception {
        launch(null);
        click(R.id.btnPhotoTextView);
        grantPermissions();
        ServerSocket held = holdRequests();
        // Crop requests go to the held socket, so the crop is still pending when the test goes
        // back.
        APRecadrageWebServices.kURLHostRecadrage = address(held);
        answerCamera(1500, 2000);
        waitFor(() -> top() instanceof APValiderPhotoFragment);
        activity.back(false);
        idle();
        // Closing the socket ends the pending crop after the screen is gone, and home must still
        // be on top.
        held.close();
        waitTasks();
        assertTrue(top() instanceof APAccueilFragment);
    }

    /** The system ends the app while the camera is open; the photo comes back to the rebuilt one. */
    private void answerCameraAfterRecreation(int width, int height) throws Exception {
        // The camera request is taken before recreate, so its request code is still known
        // afterwards.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        recreate();
        writePhoto(camera, width, height, true);
        // The result goes to the rebuilt activity with the original request code, as the system
        // would deliver it after recreation.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, camera.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
    }

    @Test
    public void photoTakenWhileTheAppWasRecreatedIsShown() throws Exception {
        launch(null);
        click(R.id.btnPhotoTextView);
        grantPermissions();
        answerCameraAfterRecreation(1500, 2000);
        waitFor(() -> top() instanceof APValiderPhotoFragment && view(R.id.contentLayout).getVisibility() == View.VISIBLE);

        click(R.id.nonTextView);
        // This retake is a landscape photo in a 2:1 shape, again answered after recreation.
        answerCameraAfterRecreation(3000, 1500);
        waitTasks();
        // 568 is 1500 × 1136 / 3000, which is the 2:1 shape kept at the 1136-pixel width checked
        // in the first test.
        assertEquals(568, ImageIO.read(new File(APWebServicesCommande.IMAGE_PATH + "currentImage.jpg")).getHeight());
    }
}
