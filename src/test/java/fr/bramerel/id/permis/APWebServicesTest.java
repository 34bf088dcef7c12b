/*
 * Calls each account and order web service once against the backend, in a fixed order, checks a
 * value from each reply, then compares the paths the backend recorded with the expected list.
 * Small image files are written first so the upload calls have something to send, and the recorded
 * requests are cleared after launch so only these calls are compared.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APPayment;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;
import fr.bramerel.id.permis.webservices.APWebServicesCompte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** Every web service call reaches its endpoint on the backend. */
public class APWebServicesTest extends APTestBase {

    @Test
    public void everyCallReachesItsEndpoint() throws Exception {
        int clientId = login("ana@example.fr");
        launch(null);
        for (String name : new String[]{"currentImage.jpg", "currentImageRecadre.jpg", "currentSignature.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(APWebServicesCommande.IMAGE_PATH + name));
            out.write(new byte[]{1, 2, 3});
            out.close();
        }
        // Drops the requests made by login and launch, so the list compared at the end holds only
        // the calls below.
        backend.requetes.clear();

        assertFalse(APWebServicesCompte.userCreate("bob@example.fr", "pw", activity).isError());
        assertFalse(APWebServicesCompte.userLogin("bob@example.fr", "pw", activity).isError());
        assertFalse(APWebServicesCompte.userAuthenticate("bob@example.fr", "pw", activity).isError());
        assertFalse(APWebServicesCompte.forgottenPassword("bob@example.fr", activity).isError());
        assertFalse(APWebServicesCompte.updateMail("robert@example.fr", activity).isError());
        assertFalse(APWebServicesCompte.userLoginFB("fb@example.fr", "11", activity).isError());
        assertFalse(APWebServicesCompte.userLoginLI("li@example.fr", "22", activity).isError());
        assertEquals(3, APWebServicesCompte.codePromo("BIENVENUE", activity).getData().getInt("montant"));

        // Stores the id of the account created at the start again before the order calls.
        new fr.bramerel.id.permis.utils.APAppPreferences(activity).saveCompteClientId(String.valueOf(clientId));
        assertEquals(4, APWebServicesCommande.getPrix(activity).getDataArray().length());
        // A free order gives the document id that the later order calls use.
        APResultFlux gratuite = APWebServicesCommande.addCommandeGratuite(activity);
        APCommande commande = new APCommande();
        commande.setDocumentId(gratuite.getData().getInt("document_id"));
        commande.setGratuit(true);
        assertFalse(APWebServicesCommande.setCommande(commande, activity).isError());
        assertFalse(APWebServicesCommande.miseAJourPhoto(commande, activity).isError());
        assertFalse(APWebServicesCommande.miseAJourSigna(commande, activity).isError());
        APPayment payment = new APPayment();
        payment.setTypeEnvoi(3);
        payment.setAmount("5");
        // Payment of type 3 for 5; both init calls reach commande/init, as the expected list
        // shows.
        assertFalse(APWebServicesCommande.commandeInput(payment, commande, activity).isError());
        assertFalse(APWebServicesCommande.commandeInputSecondAnts(payment, commande, activity).isError());
        assertFalse(APWebServicesCommande.updatepaymentstatus(commande, activity).isError());
        // These three payment calls report code 5 from the backend, and getToken carries it as
        // error in its data.
        assertEquals(5, APWebServicesCommande.validatePayment(payment, activity).getCode());
        assertEquals(5, APWebServicesCommande.validatePaymentCreditCard(payment, activity).getCode());
        assertEquals(5, APWebServicesCommande.postNonce(payment, activity).getCode());
        assertEquals(5, APWebServicesCommande.getToken(activity).getData().getInt("error"));
        assertTrue(APWebServicesCommande.getPlaquette(activity, commande.getDocumentId()).getData().has("plaquette"));
        assertEquals(3, APWebServicesCommande.getCommandes(activity).getDataArray().length());
        assertFalse(APWebServicesCommande.deleteCommande(activity, commande).isError());

        // Order matters: one path per call above, with the delete path ending in the free order's
        // document id.
        assertEquals(Arrays.asList("inscription/", "connection/", "connection/authenticate", "connection/passlost/",
                "inscription/update", "facebook/", "linkedin/", "promo/", "commande/prix", "commande/envoi",
                "commande/miseajour", "commande/miseajourPhoto", "commande/miseajourSignature", "commande/init",
                "commande/init", "stripe/updatepaymentstatus", "commande/ipn", "stripe", "braintree/ipn/", "braintree",
                "commande/getplaquette", "commande/", "commande/delete/" + commande.getDocumentId()), backend.requetes);
        // updateMail moved the account to the new address.
        assertTrue(backend.comptes.containsKey("robert@example.fr"));
    }
}
