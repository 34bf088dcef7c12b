package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import fr.bramerel.id.permis.fragments.APJeVeuxFragment;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Jobs 3 and 4: take a photo, see it cropped, choose an offer. */
public class APPhotoTest extends APTestBase {

    @Test
    public void photoIsScaledCroppedAndShownThenAnOfferIsChosen() throws Exception {
        launch(null);
        takePhoto(true);
        assertEquals(1136, ImageIO.read(new File(APWebServicesCommande.IMAGE_PATH + "currentImage.jpg")).getWidth());
        ImageView photo = view(R.id.userImageView);
        assertEquals(413, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, view(R.id.refusTextView).getVisibility());

        click(R.id.validerTextView);
        assertTrue(top() instanceof APJeVeuxFragment);
        assertTrue(text(R.id.photos2TextView).contains("25€"));
    }

    @Test
    public void unusablePhotoShowsTheAnomalyAndCanBeRetaken() throws Exception {
        launch(null);
        takePhoto(false);
        assertEquals(View.VISIBLE, view(R.id.refusTextView).getVisibility());
        assertEquals("Aucun visage n'a été trouvé sur la photo.", text(R.id.refusTextView));

        click(R.id.nonTextView);
        answerCamera(1500, 2000);
        waitFor(() -> view(R.id.contentLayout).getVisibility() == View.GONE);
        waitFor(() -> view(R.id.contentLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.refusTextView).getVisibility());
    }
}
