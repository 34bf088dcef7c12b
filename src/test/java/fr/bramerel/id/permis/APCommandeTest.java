/*
 * Tests the ordering screens against the test backend, checking both what the app shows and the
 * orders the backend records. openControleDetails is the shared starting point. Card payments end
 * in a PaymentRelayActivity that each test answers by hand. The static Stripe.paiementAccepte flag
 * decides whether a payment goes through. Every payment attempt adds one order on the backend, so
 * the tests count attempts by the size of the client's order list.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.stripe.android.PaymentRelayActivity;
import com.stripe.android.Stripe;

import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.fragments.APCommandeInfosFragment;
import fr.bramerel.id.permis.fragments.APCommandeInfosPosteFragment;
import fr.bramerel.id.permis.fragments.APHistoriqueFragment;
import fr.bramerel.id.permis.fragments.APInfoAchatFragment;
import fr.bramerel.id.permis.fragments.APPaiementFragment;
import fr.bramerel.id.permis.fragments.APPosteFragment;

import org.junit.Test;

import standins.APBackendServer;

/** Order details, postal details, purchase summary, card payment. */
public class APCommandeTest extends APTestBase {

    /**
     * This is the dialog text shown after a declined card payment in this file.
     */
    private static final String ERREUR = "Une erreur est survenue, veuillez réessayer.";

    private int clientId;

    /**
     * Logs in, takes a usable photo and picks the contrôle offer from the next screen, then
     * confirms it in the dialog. It fills name, first name and phone but does not submit, so each
     * test can add a promo code first; clientId is kept for the backend lookups.
     */
    private void openControleDetails() throws Exception {
        clientId = login("zoe@example.fr");
        launch(null);
        takePhoto(true);
        click(R.id.validerTextView);
        click(R.id.photos4TextView);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(APMainActivity.kTypeControle, activity.typePhoto);
        assertTrue(top() instanceof APCommandeInfosFragment);
        type(R.id.nomEditText, "Martin");
        type(R.id.prenomEditText, "Zoé");
        type(R.id.telEditText, "0601020304");
    }


    @Test
    public void promoCodeLowersTheAmountAndTheCardPaymentGoesThrough() throws Exception {
        openControleDetails();
        type(R.id.codeEditText, "BIENVENUE");
        click(R.id.validerLayout);
        // "BIENVENUE" is a code the backend accepts, and the confirmation dialog names the 3 €
        // discount.
        waitDialog("Le code est valide. Vous bénéficiez d'une remise de 3€");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof APInfoAchatFragment);
        // The contrôle price of 5 € minus the 3 € discount gives the 2 € shown here and on the pay
        // button.
        assertEquals("Total à payer : 2 €", text(R.id.totalTextView));
        click(R.id.payerTextView);
        assertTrue(top() instanceof APPaiementFragment);
        assertEquals("Acheter pour seulement 2 €", text(R.id.validerTextView));

        // This card number differs from the next one only in its last digit, and it is rejected
        // with the card-data dialog.
        typeCard("4242424242424241", "12/30", "123");
        click(R.id.validerTextView);
        assertEquals("Les données de la carte ne sont pas valides.", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        typeCard("4242424242424242", "12/30", "123");
        click(R.id.validerTextView);
        // The order is created before the relay activity is answered, so the wait on the backend
        // comes first.
        waitFor(() -> backend.commandesDuClient(clientId).size() == 1);
        answerStartedActivity(PaymentRelayActivity.class, null);
        waitDialog(ERREUR);
        // The declined attempt is still stored, with the discounted amount and the promo id, but
        // not marked as paid.
        APBackendServer.Commande refusee = backend.commandesDuClient(clientId).get(0);
        assertEquals(3, refusee.typeEnvois);
        assertEquals("2", refusee.champs.get("amount"));
        assertEquals("1", refusee.champs.get("promo_id"));
        assertFalse(refusee.paiementOK);

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The flag is static, so it stays set for the rest of this test; the retry then creates a
        // second order, which is marked paid.
        Stripe.paiementAccepte = true;
        click(R.id.validerTextView);
        waitFor(() -> backend.commandesDuClient(clientId).size() == 2);
        answerStartedActivity(PaymentRelayActivity.class, null);
        waitDialog("Votre commande a bien été prise en compte. Vous recevrez un e-mail très prochainement.");
        assertTrue(backend.commandesDuClient(clientId).get(1).paiementOK);
        // After a successful order the activity no longer holds the promo code.
        assertEquals(null, activity.codePromo);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof APHistoriqueFragment);
    }

    @Test
    public void promoCodeMustBeActive() throws Exception {
        openControleDetails();
        // An expired code and an unknown code must give the same refusal, and neither may be
        // stored on the activity.
        for (String code : new String[]{"ANCIEN", "INCONNU"}) {
            type(R.id.codeEditText, code);
            click(R.id.validerLayout);
            // Waits on the banner text, which is emptied at the end of each pass so the second
            // code cannot match the first code's leftover message.
            waitFor(() -> "Le code n'est pas valide.".equals(bannerText()));
            assertEquals(null, activity.codePromo);
            ((android.widget.TextView) view(R.id.errorTextView)).setText("");
        }
    }

    @Test
    public void postalDetailsRequireEveryFieldThenShowThePostalPrice() throws Exception {
        login("zoe@example.fr");
        launch(null);
        // The postal offer is reached from its own screen; bottom2TextView leads on to the photo
        // and then to the postal details form.
        activity.setFragment(new APPosteFragment(), false);
        idle();
        click(R.id.bottom2TextView);
        takePhoto(true);
        click(R.id.validerTextView);
        assertTrue(top() instanceof APCommandeInfosPosteFragment);
        type(R.id.nomEditText, "Martin");
        type(R.id.prenomEditText, "Zoé");
        type(R.id.telEditText, "0601020304");
        type(R.id.adresseEditText, "1 rue de la Paix");
        type(R.id.codePostalEditText, "75002");
        click(R.id.validerLayout);
        // The form is submitted without a city, and the banner names that field.
        assertEquals("La ville est obligatoire.", bannerText());
        type(R.id.villeEditText, "Paris");
        click(R.id.validerLayout);
        assertTrue(top() instanceof APInfoAchatFragment);
        assertEquals("Paris", activity.currentCommande.getVille());
        // The postal price of 9 € appears with no discount, and the city typed in the form is
        // stored on the current order.
        assertEquals("Total à payer : 9 €", text(R.id.totalTextView));
    }
}
