/*
 * Drives the retake flows the home screen offers when the back office refused an order's photo or
 * signature, and checks what the backend stores once the new one is sent; it also covers a send
 * that fails, a crop reply that is no image, and the chat icon. Each flow creates an account and a
 * reviewed order on the backend, accepts the home dialog, then answers the permission, camera or
 * signature pad as the device would.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import fr.bramerel.id.permis.activities.APMessagerieActivity;
import fr.bramerel.id.permis.activities.APSignatureActivity;
import fr.bramerel.id.permis.fragments.APHistoriqueFragment;
import fr.bramerel.id.permis.fragments.APUpdatePhotoFragment;
import fr.bramerel.id.permis.fragments.APUpdateSignatureFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standins.APBackendServer;

/** Retake a refused photo or signature, offered by the home screen; the chat. */
public class APReprendreTest extends APTestBase {

    /**
     * Confirmation the app shows once a retake has been stored.
     */
    private static final String CONFIRMATION = "Votre commande a bien été prise en compte. Vous recevrez un e-mail très prochainement.";

    /** Launches the app; the home screen offers the retake, which opens after its 500 ms delay. */
    private void acceptHomeOffer(String message) throws Exception {
        launch(null);
        waitDialog(message);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Advances the looper clock by 600 ms, past the delay before the retake screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void refusedPhotoIsRetakenAndSent() throws Exception {
        int clientId = login("hugo@example.fr");
        int documentId = commande(clientId, 3, 2, 0);
        // Kept to compare with what the backend holds after the retake.
        byte[] refusee = backend.commandes.get(documentId).photo;
        acceptHomeOffer("Votre photo a été refusée. Voulez-vous la reprendre ?");
        waitFor(() -> top() instanceof APUpdatePhotoFragment);
        grantPermissions();
        answerCamera(1500, 2000);
        waitFor(() -> view(R.id.waitLayout).getVisibility() == View.GONE);
        click(R.id.validerTextView);
        waitDialog(CONFIRMATION);
        APBackendServer.Commande commande = backend.commandes.get(documentId);
        // Sending the retake puts the photo review back to 0 and replaces the refused 413 by 531
        // photo with one of a different size.
        assertEquals(0, commande.photoOK);
        assertTrue(commande.photo.length != refusee.length);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof APHistoriqueFragment);
    }

    @Test
    public void retakeThatDoesNotReachTheBackendShowsTheError() throws Exception {
        int clientId = login("hugo@example.fr");
        int documentId = commande(clientId, 3, 2, 0);
        acceptHomeOffer("Votre photo a été refusée. Voulez-vous la reprendre ?");
        waitFor(() -> top() instanceof APUpdatePhotoFragment);
        grantPermissions();
        answerCamera(1500, 2000);
        waitFor(() -> view(R.id.waitLayout).getVisibility() == View.GONE);
        // Stopped only after the photo is ready, so just the send fails; the review code must stay
        // at 2 and the photo screen stay open.
        backend.stop();
        click(R.id.validerTextView);
        waitFor(() -> "Une erreur est survenue, veuillez réessayer.".equals(bannerText()));
        assertTrue(top() instanceof APUpdatePhotoFragment);
        assertEquals(2, backend.commandes.get(documentId).photoOK);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void retakeWhoseCropIsNoImageStillShowsThePhotoScreen() throws Exception {
        int clientId = login("hugo@example.fr");
        commande(clientId, 3, 2, 0);
        acceptHomeOffer("Votre photo a été refusée. Voulez-vous la reprendre ?");
        waitFor(() -> top() instanceof APUpdatePhotoFragment);
        grantPermissions();
        // Points the crop service at a server answering 200 with a four-byte text body, before the
        // camera answers.
        cropAnswersNoImage();
        answerCamera(1500, 2000);
        waitFor(() -> view(R.id.waitLayout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(R.id.userImageView).getVisibility());
    }

    @Test
    public void refusedSignatureIsRedrawnAndSent() throws Exception {
        int clientId = login("hugo@example.fr");
        int documentId = commande(clientId, 5, 1, 2);
        acceptHomeOffer("Votre signature a été refusée. Voulez-vous la refaire ?");
        waitFor(() -> top() instanceof APUpdateSignatureFragment);
        // Signs on the pad and hands its result back to the app.
        answerStartedActivity(APSignatureActivity.class, APSignatureTest::sign);
        click(R.id.validerTextView);
        waitDialog(CONFIRMATION);
        APBackendServer.Commande commande = backend.commandes.get(documentId);
        // Signature review back to 0 and a non-empty signature stored.
        assertEquals(0, commande.signaOK);
        assertTrue(commande.signature.length > 0);
    }

    @Test
    public void chatIconOpensTheSupportChat() throws Exception {
        launch(null);
        click(R.id.crispImageView);
        // The chat activity is built from the intent the click started.
        APMessagerieActivity chat = Robolectric.buildActivity(APMessagerieActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView webView = chat.findViewById(im.crisp.sdk.R.id.crisp_view_webview);
        // The chat web view must load the URL from the crisp_url resource.
        assertEquals(chat.getString(R.string.crisp_url), shadowOf(webView).getLastLoadedUrl());
    }
}
