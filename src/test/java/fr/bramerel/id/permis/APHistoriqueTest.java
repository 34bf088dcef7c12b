/*
 * Tests the order history and the order detail. It also covers the second-code offer, reached from
 * an order's detail and confirmed in a dialog. Orders are made on the backend with commande before
 * launch. The list loads asynchronously, so openHistory waits for its adapter. Some tests point
 * the app at a socket from holdRequests, which never answers, to leave a screen while a request is
 * pending, then close that socket to let the request end.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import com.stripe.android.PaymentRelayActivity;
import com.stripe.android.Stripe;

import fr.bramerel.id.permis.fragments.APCGVFragment;
import fr.bramerel.id.permis.fragments.APDetailFragment;
import fr.bramerel.id.permis.fragments.APHistoriqueFragment;
import fr.bramerel.id.permis.fragments.APPaiementSecondCodeFragment;

import org.junit.Test;

import fr.bramerel.id.permis.webservices.APWebServicesConstantes;

import java.net.ServerSocket;

import standins.APBackendServer;

/** History, order detail, second code. */
public class APHistoriqueTest extends APTestBase {

    private ListView list() {
        return view(R.id.commandesListView);
    }

    /**
     * Builds the row view for this position straight from the adapter and returns the fill colour
     * of its state dot.
     */
    private int dot(int position) {
        View row = list().getAdapter().getView(position, null, list());
        return ((GradientDrawable) row.findViewById(R.id.etatView).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Waits for the adapter as well as the fragment, since the adapter is only set once the server
     * replies.
     */
    private void openHistory() throws Exception {
        activity.setFragment(new APHistoriqueFragment(), false);
        waitFor(() -> top() instanceof APHistoriqueFragment && list().getAdapter() != null);
    }

    /** History -> the order's detail -> second code offer accepted. */
    private void acceptSecondCodeOffer() throws Exception {
        openHistory();
        list().performItemClick(null, 0, 0);
        waitFor(() -> top() instanceof APDetailFragment && view(R.id.secondCodeTextView).getVisibility() == View.VISIBLE);
        click(R.id.secondCodeTextView);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void historyListsColoursAndDeletesOrders() throws Exception {
        int clientId = login("emma@example.fr");
        commande(clientId, 1, 0, 0);
        commande(clientId, 3, 2, 0);
        launch(null);
        openHistory();
        assertEquals(2, list().getAdapter().getCount());
        // The order made with arguments 1, 0, 0 shows a green dot at row 0, and the one made with
        // 3, 2, 0 shows a red dot at row 1.
        assertEquals(Color.rgb(0, 255, 0), dot(0));
        assertEquals(Color.rgb(255, 0, 0), dot(1));

        // Deletes row 1, then row 0 of the reloaded list; after both, the empty view shows and the
        // backend holds no orders.
        list().getAdapter().getView(1, null, list()).findViewById(R.id.supprimerTextView).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitLoaded();
        assertEquals(1, list().getAdapter().getCount());
        list().getAdapter().getView(0, null, list()).findViewById(R.id.supprimerTextView).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitLoaded();
        assertEquals(View.VISIBLE, view(R.id.emptyTextView).getVisibility());
        assertEquals(0, backend.commandesDuClient(clientId).size());
    }

    @Test
    public void historyOfAnUnreachableServerShowsTheErrorDialog() throws Exception {
        login("emma@example.fr");
        launch(null);
        // The backend is stopped after launch, so only the history request fails and the generic
        // error dialog shows.
        backend.stop();
        activity.setFragment(new APHistoriqueFragment(), false);
        waitDialog("Une erreur est survenue, veuillez réessayer.");
    }

    @Test
    public void acceptedOrderDetailShowsItsStateAndSharesThePlaquette() throws Exception {
        int clientId = login("emma@example.fr");
        commande(clientId, 3, 1, 0);
        launch(null);
        openHistory();
        list().performItemClick(null, 0, 0);
        waitFor(() -> top() instanceof APDetailFragment && view(R.id.plaquetteImageView).getVisibility() == View.VISIBLE);
        assertEquals("PHOTO CONTRÔLÉE ET VALIDÉE", text(R.id.etatTextView));
        click(R.id.mailTextView);
        // Skips any other started intents until the ACTION_SEND one, which carries the image of
        // the plaquette.
        Intent share = shadowOf(activity).getNextStartedActivity();
        while (share != null && !Intent.ACTION_SEND.equals(share.getAction())) {
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("plaquette.jpg"));
    }

    @Test
    public void freeSecondCodeGoesStraightToTheConfirmation() throws Exception {
        int clientId = login("emma@example.fr");
        int documentId = commande(clientId, 5, 1, 1);
        // Setting the price of type 6 to 0 makes the second code free, so the payment screen goes
        // straight to the confirmation with no card entry.
        backend.prix.put(6, 0);
        launch(null);
        // Waits for prices first, so the payment screen sees the free price once it opens.
        waitFor(() -> activity.prixPermis > 0);
        acceptSecondCodeOffer();
        assertTrue(top() instanceof APPaiementSecondCodeFragment);
        waitDialog("Votre demande a bien été prise en compte. Vous recevrez un e-mail très prochainement.");
        assertEquals(2, backend.commandesDuClient(clientId).size());
        APBackendServer.Commande secondCode = backend.commandesDuClient(clientId).get(1);
        // The second-code order points back to the first order, has type 6 and is marked paid,
        // while the first order's code2PhotoOK stays 0.
        assertEquals(documentId, secondCode.linkedDocumentId);
        assertEquals(6, secondCode.typeEnvois);
        assertTrue(secondCode.paiementOK);
        assertEquals(0, backend.commandes.get(documentId).code2PhotoOK);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> top() instanceof APHistoriqueFragment && list().getAdapter() != null);
        // The backend holds two orders, but the history lists one row.
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void leavingTheDetailOrTheHistoryBeforeTheReplyKeepsTheApp() throws Exception {
        int clientId = login("emma@example.fr");
        commande(clientId, 3, 1, 0);
        launch(null);
        openHistory();
        ServerSocket held = holdRequests();
        // The request for the detail hangs on the held socket, and the test leaves the detail
        // before any reply arrives.
        APWebServicesConstantes.kURLHost = address(held);
        list().performItemClick(null, 0, 0);
        idle();
        activity.back(false);
        idle();
        // Closing the socket ends the pending request after its screen is gone; the app must
        // survive this.
        held.close();
        waitLoaded();

        held = holdRequests();
        APWebServicesConstantes.kURLHost = address(held);
        activity.setFragment(new APHistoriqueFragment(), false);
        idle();
        // The history is left for the CGV screen while its list request is held.
        activity.setFragment(new APCGVFragment(), false);
        idle();
        held.close();
        waitLoaded();
        // The late end of the history request must not take the CGV screen away.
        assertTrue(top() instanceof APCGVFragment);
    }

    @Test
    public void declinedSecondCodeCanBePaidAgainAndAFailedStatusFreesTheScreen() throws Exception {
        int clientId = login("emma@example.fr");
        commande(clientId, 5, 1, 1);
        launch(null);
        waitFor(() -> activity.prixSecondCodeAnts > 0);
        acceptSecondCodeOffer();
        typeCard("4242424242424242", "12/30", "123");
        click(R.id.validerTextView);
        answerStartedActivity(PaymentRelayActivity.class, null);
        waitDialog("Une erreur est survenue, veuillez réessayer.");
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // The retry is set to succeed, but the backend is stopped while the relay activity is
        // answered, so the status request after payment fails.
        Stripe.paiementAccepte = true;
        click(R.id.validerTextView);
        answerStartedActivity(PaymentRelayActivity.class, relay -> backend.stop());
        // There are three orders: the original one plus one for each payment attempt.
        assertEquals(3, backend.commandesDuClient(clientId).size());
        waitLoaded();
        // The failed status ends the loading and shows a dialog, while the payment screen stays on
        // top.
        assertTrue(dialog().isShowing());
        assertTrue(top() instanceof APPaiementSecondCodeFragment);
    }
}
