/*
 * Checks the rules the screens rest on, through the real web service and fragment code. One test
 * swaps the backend for a local HTTP server whose reply is whatever the body field holds when a
 * request arrives, then reads each reply through APResultFlux. Another builds orders on the
 * backend with chosen review codes and relaunches the app to see which retake the home screen
 * offers. The rest hand a built APCommande to APDetailFragment and read its state text and which
 * links show.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import fr.bramerel.id.permis.fragments.APDetailFragment;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;
import fr.bramerel.id.permis.webservices.APWebServicesConstantes;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the screens rest on: server replies, refusal offers, order states, second-code window. */
public class APReglesTest extends APTestBase {

    /**
     * Read by the cannedServer handler when each request arrives, not when the server is made, so
     * setting it between calls changes the next reply.
     */
    private String body;

    /** A server that answers every request with body. */
    private HttpServer cannedServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        // Replaces the backend URL set in startServers, so every later call in the test comes
        // here; stopServers does not know this server, so the test stops it itself.
        APWebServicesConstantes.kURLHost = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    private APResultFlux miseAJourPhoto(String reply) throws Exception {
        body = reply;
        return APWebServicesCommande.miseAJourPhoto(new APCommande(), activity);
    }

    @Test
    public void orderRepliesReadErrorKeyBareIntegerAndNonJson() throws Exception {
        launch(null);
        new File(APWebServicesCommande.IMAGE_PATH + "currentImage.jpg").createNewFile();
        HttpServer server = cannedServer();
        // Worked cases: {"error":4} is an error with code 4; error 0 is a success whose data holds
        // document_id 3; a bare 7 is an error with code 7; text that is not JSON is an error with
        // code 0.
        APResultFlux flux = miseAJourPhoto("{\"error\":4}");
        assertTrue(flux.isError());
        assertEquals(4, flux.getCode());
        flux = miseAJourPhoto("{\"error\":0,\"document_id\":3}");
        assertFalse(flux.isError());
        assertEquals(3, flux.getData().getInt("document_id"));
        flux = miseAJourPhoto("7");
        assertTrue(flux.isError());
        assertEquals(7, flux.getCode());
        flux = miseAJourPhoto("pas du json");
        assertTrue(flux.isError());
        assertEquals(0, flux.getCode());
        // getPrix reports an error for a JSON object reply such as this one.
        body = "{\"prix\":3}";
        assertTrue(APWebServicesCommande.getPrix(activity).isError());
        server.stop(0);
    }

    @Test
    public void homeOffersTheFirstRefusalPhotoBeforeSignature() throws Exception {
        int clientId = login("rose@example.fr");
        // A type 1 order with a refused photo and a type 5 order whose photo code is 5 never lead
        // to an offer, as the last check with no dialog shows.
        commande(clientId, 1, 2, 0);
        commande(clientId, 5, 5, 2);
        int signatureRefusee = commande(clientId, 5, 1, 2);
        int photoRefusee = commande(clientId, 4, 2, 0);
        // With the type 4 photo accepted, only the signature refusal is left, so it is offered;
        // set back to refused, the photo is offered ahead of the signature; with both accepted,
        // nothing is offered.
        backend.statut(photoRefusee, 1, 0, -1);
        homeOffers("Votre signature a été refusée. Voulez-vous la refaire ?");
        backend.statut(photoRefusee, 2, 0, -1);
        homeOffers("Votre photo a été refusée. Voulez-vous la reprendre ?");
        backend.statut(signatureRefusee, 1, 1, -1);
        backend.statut(photoRefusee, 1, 0, -1);
        homeOffers(null);
    }

    /** Launches the app and checks the retake the home screen offers, if any. */
    private void homeOffers(String message) throws Exception {
        org.robolectric.shadows.ShadowDialog.reset();
        launch(null);
        if (message != null) {
            waitDialog(message);
        } else {
            // Real time, so a delayed offer would have been posted by now; idling then runs it
            // before checking that no dialog exists.
            Thread.sleep(1000);
            idle();
            assertNull(dialog());
        }
    }

    private void showDetail(int type, int photoOk, int signaOk, int code2Photo, int monthsAgo) throws Exception {
        APCommande commande = new APCommande();
        commande.setDocumentId(1);
        commande.setTypeEnvoi(type);
        commande.setPhotoOk(photoOk);
        commande.setSignaOk(signaOk);
        commande.setCode2Photo(code2Photo);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -monthsAgo);
        commande.setDatePrise(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date.getTime()));
        APDetailFragment detail = new APDetailFragment();
        detail.commande = commande;
        activity.setFragment(detail, false);
        waitFor(() -> top() == detail && view(R.id.etatTextView) != null);
        waitLoaded();
    }

    @Test
    public void detailStatesFollowTypeAndReview() throws Exception {
        launch(null);
        // Each case is typeEnvoi, photo review, signature review: type 1 only reports sending by
        // e-mail; a refused photo shows the photo retake link; a refused signature on type 5 shows
        // the signature link; photo code 5 reads as cancelled and hides the signature link despite
        // signature code 2.
        showDetail(1, 0, 0, -1, 0);
        assertEquals("PHOTOS ENVOYÉES PAR E-MAIL", text(R.id.etatTextView));
        showDetail(4, 2, 0, -1, 0);
        assertEquals("PHOTO REFUSÉE, À REPRENDRE", text(R.id.etatTextView));
        assertEquals(View.VISIBLE, view(R.id.photoTextView).getVisibility());
        showDetail(5, 1, 2, -1, 0);
        assertEquals("PHOTO VALIDÉE. SIGNATURE REFUSÉE", text(R.id.etatTextView));
        assertEquals(View.VISIBLE, view(R.id.signatureTextView).getVisibility());
        showDetail(5, 5, 2, -1, 0);
        assertEquals("COMMANDE ANNULÉE", text(R.id.etatTextView));
        assertEquals(View.GONE, view(R.id.signatureTextView).getVisibility());
    }

    @Test
    public void secondCodeIsOfferedForSixMonths() throws Exception {
        launch(null);
        // Taken six months ago the second code is still offered, seven months ago it is not; with
        // code2Photo 0 it is hidden and the waiting text shows instead.
        showDetail(5, 1, 1, -1, 6);
        assertEquals(View.VISIBLE, view(R.id.secondCodeTextView).getVisibility());
        showDetail(5, 1, 1, -1, 7);
        assertEquals(View.GONE, view(R.id.secondCodeTextView).getVisibility());
        showDetail(5, 1, 1, 0, 1);
        assertEquals(View.GONE, view(R.id.secondCodeTextView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.attenteCode2TextView).getVisibility());
    }
}
