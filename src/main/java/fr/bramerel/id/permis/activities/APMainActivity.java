/*
 * Runs the whole app in one content frame and keeps historyFragments in step with the fragment
 * manager. setFragment resets the stack, pushFragment hides the top and adds a fragment above it,
 * and back or popToFragment remove fragments from the top down. The public fragment fields are
 * filled by the fragments themselves, as APInfoAchatFragment and APInscriptionFragment do in
 * initViews. Permission answers and the results of the signature pad, the Facebook login and
 * Stripe payments are routed by comparing against those fields. GetPrix fills the price fields at
 * start-up, and the purchase screens read them later.
 */
package fr.bramerel.id.permis.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.fragments.APAccueilFragment;
import fr.bramerel.id.permis.fragments.APAvantagesFragment;
import fr.bramerel.id.permis.fragments.APCGVFragment;
import fr.bramerel.id.permis.fragments.APCommentCaMarcheFragment;
import fr.bramerel.id.permis.fragments.APControleFragment;
import fr.bramerel.id.permis.fragments.APDemandeEnLigneFragment;
import fr.bramerel.id.permis.fragments.APFaireControleFragment;
import fr.bramerel.id.permis.fragments.APHistoriqueFragment;
import fr.bramerel.id.permis.fragments.APInfoAchatFragment;
import fr.bramerel.id.permis.fragments.APInscriptionFragment;
import fr.bramerel.id.permis.fragments.APMonCompteFragment;
import fr.bramerel.id.permis.fragments.APPaiementFragment;
import fr.bramerel.id.permis.fragments.APPaiementSecondCodeFragment;
import fr.bramerel.id.permis.fragments.APPhotosGratuitesFragment;
import fr.bramerel.id.permis.fragments.APPosteFragment;
import fr.bramerel.id.permis.fragments.APSeConnecterFragment;
import fr.bramerel.id.permis.fragments.APSignatureFragment;
import fr.bramerel.id.permis.fragments.APUpdatePhotoFragment;
import fr.bramerel.id.permis.fragments.APUpdateSignatureFragment;
import fr.bramerel.id.permis.fragments.APValiderPhotoFragment;
import fr.bramerel.id.permis.fragments.APValiderSignatureFragement;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAppPreferences;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;
import fr.bramerel.id.permis.webservices.APWebServicesCompte;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only activity: hosts every fragment in a stack (historyFragments) inside the drawer, loads
 * the prices, and hands permission answers and activity results to the fragment that asked.
 */
public class APMainActivity extends FragmentActivity {

    // Photo types; each paid one matches the server's typeEnvois.
    public static final int kTypePhotoChoix = 0;
    public static final int kTypePhotoGratuite = 1;
    public static final int kTypePhotoPoste = 2;
    /**
     * APInfoAchatFragment charges prixControle for this type, and also for any typePhoto value it
     * does not match explicitly.
     */
    public static final int kTypeControle = 3;
    /**
     * GetPrix never reads a price for this type; the purchase screen adds prixControle and
     * prixPhotoPoste instead.
     */
    public static final int kTypePhotoControlePoste = 4;
    public static final int kTypePermis = 5;

    /** Request code of APSignatureActivity, started by the signature fragments. */
    public static final int REQUEST_SIGNATURE = 123;

    public DrawerLayout drawerLayout;
    public LinearLayout menuLayout;
    /**
     * Shown while a Facebook login or a sign-up request is running, and hidden again when that
     * request ends, whether it succeeds or fails.
     */
    public LinearLayout mainLoadingLayout;

    /**
     * Reset to kTypePhotoChoix by the home menu entry; APInfoAchatFragment reads it to pick the
     * offer and the price.
     */
    public int typePhoto = kTypePhotoChoix;
    /**
     * These prices stay at 0 until GetPrix finishes, and a type missing from the server list
     * leaves its price at 0, so a purchase screen built before then shows 0.
     */
    public int prixPhotoPoste;
    public int prixControle;
    public int prixPermis;
    public int prixSecondCodeAnts;
    public int idPromo;
    /**
     * APInfoAchatFragment subtracts this amount from the price and floors the total at 0; a
     * non-null codePromo makes the promo line appear.
     */
    public int montantPromo;
    public String codePromo;
    public APCommande currentCommande;
    public boolean proposerPromoApresGratuit;
    public FirebaseAnalytics mFirebaseAnalytics;
    /** The last signature drawn, shown by APValiderSignatureFragement. */
    public Bitmap signatureBitmap;

    /**
     * Index 0 is the bottom of the stack and the last element is the screen on top; each change to
     * the list is made alongside the matching add, remove or hide in one transaction, so the two
     * never drift apart.
     */
    public ArrayList<Fragment> historyFragments = new ArrayList<>();

    /**
     * This class only reads these fields and never sets or clears them, so a field holds whatever
     * fragment last registered itself.
     */
    public APAccueilFragment accueilFragment;
    public APValiderPhotoFragment validerPhotoFragment;
    public APUpdatePhotoFragment updatePhotoFragment;
    public APSignatureFragment signatureFragment;
    public APValiderSignatureFragement validerSignatureFragement;
    public APUpdateSignatureFragment updateSignatureFragment;
    public APInfoAchatFragment infoAchatFragment;
    public APSeConnecterFragment seConnecterFragment;
    public APInscriptionFragment inscriptionFragment;
    public APPaiementFragment paiementFragment;
    public APPaiementSecondCodeFragment paiementSecondCodeFragment;

    /**
     * Each entry gets the font and a click listener that passes its id to menuAction;
     * menuAccueilTextView has no branch there and falls through to the home case.
     */
    private static final int[] MENU_IDS = {R.id.menuAccueilTextView, R.id.menuHistoriqueTextView,
            R.id.menuCompteTextView, R.id.menuGratuitesTextView, R.id.menuPosteTextView,
            R.id.menuControleTextView, R.id.menuFaireControleTextView, R.id.menuDemandeTextView,
            R.id.menuAvantagesTextView, R.id.menuCommentTextView, R.id.menuCGVTextView};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        menuLayout = findViewById(R.id.menuLayout);
        mainLoadingLayout = findViewById(R.id.mainLoadingLayout);

        // mkdirs also creates missing parent folders and simply returns false when the folder
        // already exists.
        new File(APWebServicesCommande.IMAGE_PATH).mkdirs();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        for (int id : MENU_IDS) {
            TextView entry = findViewById(id);
            entry.setTypeface(APFonts.getLatoRegular(this));
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuAction(v.getId());
                }
            });
        }
        // Called before the first screen appears, so the history and account entries already match
        // the stored login state.
        refreshMenu();

        // The prices arrive in onPostExecute, so the home screen is shown without waiting for the
        // request.
        new GetPrix().startTask();
        setFragment(new APAccueilFragment(), false);
    }

    private void menuAction(int id) {
        // The drawer is closed first so the new screen is not covered by the menu.
        drawerLayout.closeDrawer(menuLayout);
        Fragment fragment;
        if (id == R.id.menuHistoriqueTextView) {
            fragment = new APHistoriqueFragment();
        } else if (id == R.id.menuCompteTextView) {
            fragment = new APMonCompteFragment();
        } else if (id == R.id.menuGratuitesTextView) {
            fragment = new APPhotosGratuitesFragment();
        } else if (id == R.id.menuPosteTextView) {
            fragment = new APPosteFragment();
        } else if (id == R.id.menuControleTextView) {
            fragment = new APControleFragment();
        } else if (id == R.id.menuFaireControleTextView) {
            fragment = new APFaireControleFragment();
        } else if (id == R.id.menuDemandeTextView) {
            fragment = new APDemandeEnLigneFragment();
        } else if (id == R.id.menuAvantagesTextView) {
            fragment = new APAvantagesFragment();
        } else if (id == R.id.menuCommentTextView) {
            fragment = new APCommentCaMarcheFragment();
        } else if (id == R.id.menuCGVTextView) {
            fragment = new APCGVFragment();
        } else {
            // The home entry, and any id not listed above, clears the order type so an earlier
            // choice does not carry over into a new order.
            typePhoto = kTypePhotoChoix;
            fragment = new APAccueilFragment();
        }
        // setFragment drops the whole stack, so pressing back on a menu screen goes straight to
        // the system and leaves the app.
        setFragment(fragment, false);
    }

    /**
     * Shows the account e-mail and the history entry once logged in, the account entry otherwise.
     */
    public void refreshMenu() {
        APAppPreferences preferences = new APAppPreferences(this);
        // Being connected depends only on a stored client id; the e-mail view is written here but
        // never cleared.
        boolean connecte = preferences.compteClientId() != null;
        TextView emailTextView = findViewById(R.id.menuEmailTextView);
        if (connecte && preferences.compteEmail() != null) {
            emailTextView.setText(preferences.compteEmail());
        }
        // Exactly one of the history entry and the account entry is visible at any time.
        findViewById(R.id.menuHistoriqueTextView).setVisibility(connecte ? View.VISIBLE : View.GONE);
        findViewById(R.id.menuCompteTextView).setVisibility(connecte ? View.GONE : View.VISIBLE);
    }

    /**
     * The header of a screen: its back button goes back, its menu button opens the drawer.
     */
    public void initHeader(View view) {
        // back does nothing when only one fragment is left.
        view.findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(true);
            }
        });
        view.findViewById(R.id.btnMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(menuLayout);
            }
        });
        ((TextView) view.findViewById(R.id.titreTextView)).setTypeface(APFonts.getLatoRegular(this));
    }

    // ---------------------------------------------------------------------------------- navigation

    /** Replaces the whole stack with fragment. */
    public void setFragment(Fragment fragment, boolean animated) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment on the stack is removed, hidden ones included, in the same transaction
        // that adds the new one, so a single commit swaps the screens.
        for (Fragment old : historyFragments) {
            transaction.remove(old);
        }
        historyFragments.clear();
        historyFragments.add(fragment);
        transaction.add(R.id.contentFrame, fragment);
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved, for example when a callback arrives in the background; the change may then be
        // lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /** Shows fragment above the current one, which keeps its state. */
    public void pushFragment(Fragment fragment, boolean animated) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        if (!historyFragments.isEmpty()) {
            // The previous top is hidden rather than removed, so its views and state are still
            // there when the user comes back to it.
            transaction.hide(historyFragments.get(historyFragments.size() - 1));
        }
        // Example: with the stack [accueil], pushing the purchase summary gives [accueil,
        // infoAchat], with accueil hidden.
        historyFragments.add(fragment);
        transaction.add(R.id.contentFrame, fragment);
        transaction.commitAllowingStateLoss();
    }

    /** Removes the top fragment and shows the one below; the last one stays. */
    public void back(boolean animated) {
        if (historyFragments.size() > 1) {
            // The target is the fragment just below the top; with a single fragment the call is a
            // no-op.
            popToFragment(historyFragments.get(historyFragments.size() - 2));
        }
    }

    /** Removes every fragment above fragment and shows it. */
    public void popToFragment(Fragment fragment) {
        // A fragment that is not on the stack gives -1, and the method then returns without
        // committing anything.
        int index = historyFragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Example: with [A, B, C, D], popToFragment(B) gets index 1 and removes D and then C,
        // leaving [A, B].
        while (historyFragments.size() > index + 1) {
            transaction.remove(historyFragments.remove(historyFragments.size() - 1));
        }
        // show reverses the hide that pushFragment applied when a fragment was pushed above this
        // one.
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The drawer is closed first, then the stack is popped, and only with one screen left does
        // the system handle back by finishing the activity.
        if (drawerLayout.isDrawerOpen(menuLayout)) {
            drawerLayout.closeDrawer(menuLayout);
        } else if (historyFragments.size() > 1) {
            back(true);
        } else {
            super.onBackPressed();
        }
    }

    // ------------------------------------------------------------------- answers from the system

    /** Permission requests made by APUtils (123 storage, 124 camera) go to the fragment on screen. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The empty check prevents get(-1) below. REQUEST_SIGNATURE is also 123, but that code
        // arrives through onActivityResult and never through this method.
        if (historyFragments.isEmpty() || (requestCode != 123 && requestCode != 124)) {
            return;
        }
        Fragment top = historyFragments.get(historyFragments.size() - 1);
        // Only these four screens receive the answer; if any other screen is on top, the answer is
        // dropped.
        if (top == accueilFragment || top == validerPhotoFragment || top == updatePhotoFragment || top == signatureFragment) {
            top.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The signature result is handled first and returns early, so it never reaches the
        // Facebook or Stripe handling below.
        if (requestCode == REQUEST_SIGNATURE) {
            // A cancelled pad, or a result without data, gives a null bitmap.
            Bitmap bitmap = resultCode == RESULT_OK ? APSignatureActivity.getSignature(data) : null;
            // signatureFragment takes priority when both fields are set; a null bitmap there means
            // cancel, while updateSignatureFragment receives the bitmap even when it is null.
            if (signatureFragment != null) {
                if (bitmap != null) {
                    signatureBitmap = bitmap;
                    signatureFragment.refresh();
                } else {
                    signatureFragment.cancel();
                }
            } else if (updateSignatureFragment != null) {
                updateSignatureFragment.signatureResult(bitmap);
            }
            return;
        }
        if (seConnecterFragment != null) {
            // The callback is registered each time, just before the result is handed over;
            // onActivityResult returns true when the login manager recognised the request code,
            // and the method stops there.
            LoginManager.getInstance().registerCallback(seConnecterFragment.callbackManager, facebookCallback);
            if (seConnecterFragment.callbackManager.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        // The main payment screen takes priority over the second-code screen.
        Stripe stripe = paiementFragment != null ? paiementFragment.stripe
                : paiementSecondCodeFragment != null ? paiementSecondCodeFragment.stripe : null;
        if (stripe != null) {
            final APPaiementFragment paiement = paiementFragment;
            // The fragments are copied into finals because the callback runs later; since stripe
            // is non-null, exactly one of the two copies is non-null.
            final APPaiementSecondCodeFragment paiementSecondCode = paiementFragment == null ? paiementSecondCodeFragment : null;
            stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(PaymentIntentResult result) {
                    // Succeeded leads to paymentOK and RequiresAction leads to another
                    // authentication round; every other status goes through onError and ends in
                    // paymentKO.
                    StripeIntent.Status status = result.getIntent().getStatus();
                    if (status == StripeIntent.Status.Succeeded) {
                        if (paiement != null) paiement.paymentOK(); else paiementSecondCode.paymentOK();
                    } else if (status == StripeIntent.Status.RequiresAction) {
                        if (paiement != null) paiement.authenticatePayment(); else paiementSecondCode.authenticatePayment();
                    } else {
                        onError(null);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (paiement != null) paiement.paymentKO(); else paiementSecondCode.paymentKO();
                }
            });
        }
    }

    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The loading layer stays up through both the Graph request and the server login,
            // until ConnexionFacebook finishes or onError runs.
            mainLoadingLayout.setVisibility(View.VISIBLE);
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A null object means the Graph request failed, and it is handled like a login
                    // error.
                    if (object == null) {
                        onError(null);
                        return;
                    }
                    ConnexionFacebook connexionFacebook = new ConnexionFacebook();
                    // optString returns an empty string rather than null for a missing key, so an
                    // account that shares no e-mail is sent with an empty e-mail.
                    connexionFacebook.email = object.optString("email");
                    connexionFacebook.facebookId = object.optString("id");
                    connexionFacebook.startTask();
                }
            });
            Bundle parameters = new Bundle();
            // The request asks only for id and email, the two fields read in the callback above.
            parameters.putString("fields", "id,email");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            // Backing out of the sign-in screen leaves the login screen as it was.
        }

        @Override
        public void onError(FacebookException error) {
            // The login screen is handed a null result so that it can end the attempt.
            mainLoadingLayout.setVisibility(View.GONE);
            seConnecterFragment.connexionFinished(null, null);
        }
    };

    // ------------------------------------------------------------------------------ async tasks

    public class ConnexionFacebook extends APAsyncTask {
        /**
         * email and facebookId are filled in by the Graph callback before startTask; resultFlux is
         * written in doInBackground and read in onPostExecute.
         */
        public String email;
        public String facebookId;
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            // The server call is made in doInBackground, while the views are only touched in
            // onPostExecute.
            resultFlux = APWebServicesCompte.userLoginFB(email, facebookId, APMainActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mainLoadingLayout.setVisibility(View.GONE);
            // The null check covers the case where no login screen has registered itself.
            if (seConnecterFragment != null) {
                seConnecterFragment.connexionFinished(resultFlux, email);
            }
        }
    }

    /** Reads the price list: one object per order type, {"typeEnvois": 2, "prix": 9}. */
    public class GetPrix extends APAsyncTask {
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APWebServicesCommande.getPrix(APMainActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When the request fails or returns no array, every price keeps its previous value,
            // which is 0 at start-up.
            if (resultFlux == null || resultFlux.getDataArray() == null) {
                return;
            }
            // Each entry is parsed on its own: a malformed entry is skipped by the catch and the
            // loop moves on to the next one.
            for (int i = 0; i < resultFlux.getDataArray().length(); i++) {
                try {
                    JSONObject prix = resultFlux.getDataArray().getJSONObject(i);
                    // Types 0, 1 and 4, and any unknown type, are ignored; if a type appears
                    // twice, the last entry wins.
                    int type = prix.getInt("typeEnvois");
                    if (type == kTypePhotoPoste) {
                        prixPhotoPoste = prix.getInt("prix");
                    } else if (type == kTypeControle) {
                        prixControle = prix.getInt("prix");
                    } else if (type == kTypePermis) {
                        prixPermis = prix.getInt("prix");
                    } else if (type == 6) {
                        // The price for type 6 is stored in prixSecondCodeAnts.
                        prixSecondCodeAnts = prix.getInt("prix");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
