/*
 * Tests the account screens: login, sign-up, forgotten password and Facebook login. All of them
 * start from openLogin on a launch with no saved account. Accounts are prepared with
 * backendAccount and then checked in backend.comptes. A successful login is checked through
 * assertLoggedInAs, which compares APAppPreferences with the backend record. Server-side errors
 * arrive asynchronously and are awaited with waitBanner, while form checks are asserted right
 * after the click.
 */
package fr.bramerel.id.permis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.FacebookActivity;

import fr.bramerel.id.permis.fragments.APCommandeInfosFragment;
import fr.bramerel.id.permis.fragments.APHistoriqueFragment;
import fr.bramerel.id.permis.fragments.APInscriptionFragment;
import fr.bramerel.id.permis.fragments.APMonCompteFragment;
import fr.bramerel.id.permis.fragments.APMotDePasseOublieFragment;
import fr.bramerel.id.permis.fragments.APSeConnecterFragment;
import fr.bramerel.id.permis.utils.APAppPreferences;

import org.junit.Test;

/** Login, sign-up, forgotten password, Facebook login. */
public class APCompteTest extends APTestBase {

    /**
     * Launches with no saved account and reaches the login screen through the account screen's
     * bottom2TextView.
     */
    private void openLogin() throws Exception {
        launch(null);
        activity.setFragment(new APMonCompteFragment(), false);
        idle();
        click(R.id.bottom2TextView);
        assertTrue(top() instanceof APSeConnecterFragment);
    }

    /**
     * A login counts as done only if the history screen is on top and the preferences hold both
     * the email and the backend's id for that account as a string.
     */
    private void assertLoggedInAs(String email) {
        assertTrue(top() instanceof APHistoriqueFragment);
        APAppPreferences preferences = new APAppPreferences(activity);
        assertEquals(email, preferences.compteEmail());
        assertEquals(String.valueOf(backend.comptes.get(email).id), preferences.compteClientId());
    }

    /**
     * Waits until the banner shows this exact message and is visible, so matching text in a hidden
     * layout does not count.
     */
    private void waitBanner(String message) throws Exception {
        waitFor(() -> bannerText().equals(message) && view(R.id.errorLinearLayout).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void loginChecksFieldsShowsServerErrorsThenRoutes() throws Exception {
        // The account must exist on the backend before the test, so that the wrong password
        // reaches the server's check.
        backendAccount("luc@example.fr", "bon");
        openLogin();
        click(R.id.connexionButtonTextView);
        waitBanner("L'adresse e-mail est obligatoire.");
        type(R.id.emailEditText, "luc@example.fr");
        type(R.id.passwordEditText, "mauvais");
        click(R.id.connexionButtonTextView);
        waitBanner("Le mot de passe est incorrect.");
        type(R.id.passwordEditText, "bon");
        click(R.id.connexionButtonTextView);
        waitFor(() -> top() instanceof APHistoriqueFragment);
        assertLoggedInAs("luc@example.fr");
        // After login the history holds two fragments, with the history screen on top.
        assertEquals(1, activity.historyFragments.size() - 1);
    }

    @Test
    public void loginCheckOrderStopsAtTheFirstFault() throws Exception {
        openLogin();
        // Each row holds email, confirmation email, password and expected banner. Only the first
        // failing check is reported: an empty confirmation is let through, but a malformed or
        // different confirmation stops before the password check.
        String[][] cases = {
                {"luc", "", "", "L'adresse e-mail n'est pas valide."},
                {"luc@example.fr", "luc@", "", "L'adresse e-mail de confirmation n'est pas valide."},
                {"luc@example.fr", "lucie@example.fr", "", "Les deux adresses e-mail sont différentes."},
                {"luc@example.fr", "", "", "Le mot de passe est obligatoire."},
        };
        // Every row sets all three fields, so no value carries over from the row before.
        for (String[] c : cases) {
            type(R.id.emailEditText, c[0]);
            type(R.id.confirmEmailEditText, c[1]);
            type(R.id.passwordEditText, c[2]);
            click(R.id.connexionButtonTextView);
            // The banner is read straight after the click, so these checks finish without waiting
            // on the server.
            assertEquals(c[3], bannerText());
        }
    }

    @Test
    public void signUpCreatesTheAccountAndGoesOnAsALogin() throws Exception {
        openLogin();
        // With the contrôle type already chosen, a finished sign-up continues to the order details
        // instead of the history.
        activity.typePhoto = fr.bramerel.id.permis.activities.APMainActivity.kTypeControle;
        click(R.id.inscrisCompteTextView);
        assertTrue(top() instanceof APInscriptionFragment);
        click(R.id.inscriptionButtonTextView);
        assertEquals("L'adresse e-mail est obligatoire.", bannerText());
        type(R.id.emailEditText, "ines@example.fr");
        type(R.id.confirmEmailEditText, "ines@example.fr");
        // The '&' and '+' characters must reach the backend unchanged, which the check on the
        // stored password confirms.
        type(R.id.passwordEditText, "mot&de+passe");
        click(R.id.inscriptionButtonTextView);
        waitFor(() -> top() instanceof APCommandeInfosFragment);
        assertEquals("mot&de+passe", backend.comptes.get("ines@example.fr").password);
        assertEquals("ines@example.fr", new APAppPreferences(activity).compteEmail());
    }

    @Test
    public void forgottenPasswordSendsTheMailAndGoesBack() throws Exception {
        backendAccount("luc@example.fr", "bon");
        openLogin();
        click(R.id.motDePasseOublieTextView);
        assertTrue(top() instanceof APMotDePasseOublieFragment);
        click(R.id.envoyerTextView);
        assertEquals("L'adresse e-mail est obligatoire.", bannerText());
        type(R.id.emailEditText, "inconnu@example.fr");
        click(R.id.envoyerTextView);
        waitBanner("Aucun compte n'existe avec cette adresse e-mail.");
        type(R.id.emailEditText, "luc@example.fr");
        click(R.id.envoyerTextView);
        waitDialog("Un e-mail vous a été envoyé avec votre nouveau mot de passe.");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof APSeConnecterFragment);
    }

    @Test
    public void facebookLoginFindsOrCreatesTheAccount() throws Exception {
        openLogin();
        click(R.id.login_button);
        // Answering the Facebook activity with no action leaves the login screen in place and
        // shows no error banner.
        answerStartedActivity(FacebookActivity.class, null);
        assertTrue(top() instanceof APSeConnecterFragment);
        assertEquals(View.GONE, view(R.id.errorLinearLayout).getVisibility());

        click(R.id.login_button);
        // Types the email into the first child of the Facebook screen's layout and clicks the
        // second child to complete the login.
        answerStartedActivity(FacebookActivity.class, facebook -> {
            LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) facebook.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) layout.getChildAt(0)).setText("fanny@example.fr");
            layout.getChildAt(1).performClick();
        });
        // No backend account existed for this email, so this login also creates it;
        // assertLoggedInAs then reads it from backend.comptes.
        waitFor(() -> top() instanceof APHistoriqueFragment);
        assertLoggedInAs("fanny@example.fr");
    }
}
