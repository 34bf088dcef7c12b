/*
 * Robolectric tests that drive the main activity through the free-photo order and check both what
 * the test backend stored and the history list shown. Each test logs in a client, launches the
 * activity, takes a photo and walks through the order dialogs.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.fragments.APHistoriqueFragment;
import fr.bramerel.id.permis.fragments.APJeVeuxFragment;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standins.APBackendServer;

/** The free photos order, from the offer screen and from the validation screen. */
public class APCommandeGratuiteTest extends APTestBase {

    /**
     * Text of the confirmation dialog that the tests wait for after sending an order.
     */
    private static final String CONFIRMATION = "Votre commande a bien été prise en compte. Vous recevrez un e-mail très prochainement.";

    private void checkOrderAndHistory(int clientId) throws Exception {
        // Waits until the history screen is on top and its list has an adapter, meaning the orders
        // were loaded.
        waitFor(() -> top() instanceof APHistoriqueFragment && ((ListView) view(R.id.commandesListView)).getAdapter() != null);
        List<APBackendServer.Commande> commandes = backend.commandesDuClient(clientId);
        assertEquals(1, commandes.size());
        // A free order is stored with send type 1.
        assertEquals(1, commandes.get(0).typeEnvois);
        // The stored photo is decoded and its width checked: 413 here, against 1136 when cropping
        // returns no image.
        assertEquals(413, ImageIO.read(new ByteArrayInputStream(commandes.get(0).photo)).getWidth());
        // The history list shows exactly the one order.
        assertEquals(1, ((ListView) view(R.id.commandesListView)).getAdapter().getCount());
    }

    @Test
    public void freeOrderFromTheOfferScreen() throws Exception {
        int clientId = login("paul@example.fr");
        launch(null);
        takePhoto(true);
        click(R.id.validerTextView);
        click(R.id.photos1TextView);
        // Choosing the first offer sets the free photo type on the activity.
        assertEquals(APMainActivity.kTypePhotoGratuite, activity.typePhoto);
        // The first positive button confirms the order; the one after the confirmation text closes
        // that dialog.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitDialog(CONFIRMATION);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Set once the free order is done.
        assertTrue(activity.proposerPromoApresGratuit);
        checkOrderAndHistory(clientId);

        // Home from the drawer starts over with the offers.
        activity.findViewById(R.id.menuAccueilTextView).performClick();
        // Lets the work posted by the drawer click run before the next photo.
        idle();
        takePhoto(true);
        click(R.id.validerTextView);
        assertTrue(top() instanceof APJeVeuxFragment);
    }

    /** Free photos screen -> photo -> Valider sends the free order at once. */
    private void freeOrderFromTheValidationScreenUntilConfirmed() throws Exception {
        // Opens the free-photos screen directly instead of navigating to it.
        activity.setFragment(new fr.bramerel.id.permis.fragments.APPhotosGratuitesFragment(), false);
        idle();
        click(R.id.bottom2TextView);
        takePhoto(true);
        click(R.id.validerTextView);
        // Here a single positive button sends the order, with no offer choice in between.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitDialog(CONFIRMATION);
    }

    @Test
    public void freeOrderFromTheValidationScreen() throws Exception {
        int clientId = login("paul@example.fr");
        launch(null);
        freeOrderFromTheValidationScreenUntilConfirmed();
        // Two more positive buttons after the confirmation; the intent started after them is
        // checked to be a share chooser.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Robolectric's shadow returns the next intent the activity started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        checkOrderAndHistory(clientId);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freeOrderKeepsTheUncroppedPhotoWhenTheCropIsNoImage() throws Exception {
        int clientId = login("paul@example.fr");
        launch(null);
        takePhoto(true);
        // Makes the crop service answer without an image before the photo is validated.
        cropAnswersNoImage();
        click(R.id.validerTextView);
        click(R.id.photos1TextView);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitDialog(CONFIRMATION);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // A second free order, made from the validation screen; the backend is checked right after
        // its confirmation appears.
        freeOrderFromTheValidationScreenUntilConfirmed();
        List<APBackendServer.Commande> commandes = backend.commandesDuClient(clientId);
        // Both orders are stored for the same client.
        assertEquals(2, commandes.size());
        for (APBackendServer.Commande commande : commandes) {
            // Both orders keep the uncropped photo, 1136 pixels wide.
            assertEquals(1136, ImageIO.read(new ByteArrayInputStream(commande.photo)).getWidth());
        }
    }
}
