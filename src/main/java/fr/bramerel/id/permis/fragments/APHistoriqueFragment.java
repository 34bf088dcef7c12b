/*
 * Shows the user's order history, loaded from a web service into a list, and lets an order be
 * opened or deleted. onAttach stores the host activity, and onActivityCreated calls initViews,
 * which styles three coloured status markers and clears arrayOfCommandes. It then shows the
 * activity's loading layer and starts GetCommandes. GetCommandes turns each JSON entry into an
 * APCommande and binds the list to an adapter that holds a reference back to this fragment.
 * Tapping a row pushes a detail fragment, and a pending currentCommande id opens that order's
 * detail on its own. deleteCommande runs DeleteCommande, which always reloads the list afterwards,
 * whatever the delete result. The tasks share arrayOfCommandes, the activity's loading layer and
 * its promo fields.
 */
package fr.bramerel.id.permis.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.adapters.APCommandesAdapter;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class APHistoriqueFragment extends Fragment {

    private APMainActivity activity;
    /**
     * Filled by GetCommandes and read by position in the row click listener. It has to be replaced
     * with a new list before each reload, because GetCommandes only appends to it.
     */
    private ArrayList<APCommande> arrayOfCommandes;

    /**
     * Document id of an order whose detail should open once the list has loaded. A value of 0 or
     * less means none. It is reset to 0 after the matching detail is pushed.
     */
    public int currentCommande;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_historique, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.initViews();
    }

    // ---------------------------------------------
    // -----------------* Methodes *-----------------
    // ---------------------------------------------

    public void initViews() {

        TextView titreTextView = this.getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        ImageView btnMenuImageView = this.getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        TextView etat1TextView = this.getView().findViewById(R.id.etat1TextView);
        etat1TextView.setTypeface(APFonts.getLatoRegular(this.activity));
        View etat1View = this.getView().findViewById(R.id.etat1View);
        GradientDrawable etat1ViewDrawable = new GradientDrawable();
        etat1ViewDrawable.setColor(Color.rgb(255, 0, 0));
        // Each marker is a filled rounded shape whose 15 dp corner radius is converted by
        // APUtils.getValueInDP. The three markers differ only in colour: red, green and orange.
        etat1ViewDrawable.setCornerRadius(APUtils.getValueInDP(this.activity, 15));
        etat1View.setBackground(etat1ViewDrawable);
        etat1View.setVisibility(View.VISIBLE);

        TextView etat2TextView = this.getView().findViewById(R.id.etat2TextView);
        etat2TextView.setTypeface(APFonts.getLatoRegular(this.activity));
        View etat2View = this.getView().findViewById(R.id.etat2View);
        GradientDrawable etat2ViewDrawable = new GradientDrawable();
        etat2ViewDrawable.setColor(Color.rgb(0,255,0));
        etat2ViewDrawable.setCornerRadius(APUtils.getValueInDP(this.activity, 15));
        etat2View.setBackground(etat2ViewDrawable);
        etat2View.setVisibility(View.VISIBLE);

        TextView etat3TextView = this.getView().findViewById(R.id.etat3TextView);
        etat3TextView.setTypeface(APFonts.getLatoRegular(this.activity));
        View etat3View = this.getView().findViewById(R.id.etat3View);
        GradientDrawable etat3ViewDrawable = new GradientDrawable();
        etat3ViewDrawable.setColor(Color.rgb(255, 125, 0));
        etat3ViewDrawable.setCornerRadius(APUtils.getValueInDP(this.activity, 15));
        etat3View.setBackground(etat3ViewDrawable);
        etat3View.setVisibility(View.VISIBLE);

        // Starting from an empty list keeps a repeated initViews from showing each order twice.
        this.arrayOfCommandes = new ArrayList<>();

        // The loading layer stays up until GetCommandes.onPostExecute hides it.
        this.activity.mainLoadingLayout.setVisibility(View.VISIBLE);
        GetCommandes getCommandes = new GetCommandes();
        getCommandes.startTask();
    }

    // Suppression d'une commande -----------------------------------------------------------------------------------------

    public void deleteCommande(APCommande pCommande) {

        // Only the GetCommandes started after the delete hides this layer again.
        // DeleteCommande.onPostExecute leaves it visible.
        this.activity.mainLoadingLayout.setVisibility(View.VISIBLE);
        DeleteCommande deleteCommande = new DeleteCommande();
        deleteCommande.commande = pCommande;
        deleteCommande.startTask();
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // -----------------* Async Tasks *-----------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------

    public class GetCommandes extends APAsyncTask {

        public String mail;
        public String password;
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... arg0) {

            // The response is kept in resultFlux so that onPostExecute can read it after the
            // background step.
            this.resultFlux = APWebServicesCommande.getCommandes(activity);

            return null;
        }

        @Override
        protected void onPostExecute(final Void noval) {
            // The layer is hidden before any check or early return, so it goes away even when the
            // view is already gone or the load failed.
            activity.mainLoadingLayout.setVisibility(View.GONE);

            // A null result or a missing data array is treated as a failure and shows the error
            // dialog while the screen is still there. An empty array counts as success and shows
            // the empty message.
            if (this.resultFlux != null && this.resultFlux.getDataArray() != null) {
                for (int i = 0; i < this.resultFlux.getDataArray().length(); i++) {
                    JSONObject tmpJSONObject = null;
                    try {
                        tmpJSONObject = (JSONObject) this.resultFlux.getDataArray().get(i);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    // An entry that could not be read is skipped, and the rest of the array is
                    // still parsed.
                    if (tmpJSONObject != null) {
                        APCommande tmpCommande = new APCommande();
                        // Each field is read in its own try, so a missing or wrongly typed key
                        // leaves only that field at its APCommande default. For example, an entry
                        // without "telephone" still gets its nom, email and the other fields.
                        try {
                            tmpCommande.setCodePhoto(tmpJSONObject.getString("codePhoto"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setDatePrise(tmpJSONObject.getString("datePrise"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setDocumentId(tmpJSONObject.getInt("document_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setEmail(tmpJSONObject.getString("email"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setNom(tmpJSONObject.getString("nom"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setPaiementOK(tmpJSONObject.getBoolean("paiementOK"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setPrenom(tmpJSONObject.getString("prenom"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setStatutEphoto(tmpJSONObject.getString("statutEphoto"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setTelephone(tmpJSONObject.getString("telephone"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setTypeEnvoi(tmpJSONObject.getInt("typeEnvois"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setPhotoOk(tmpJSONObject.getInt("photoOK"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tmpCommande.setSignaOk(tmpJSONObject.getInt("signaOK"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Code2PhotoOK is the only field with an explicit fallback. It is set
                            // to -1 when the key is absent or unreadable, so that case can be told
                            // apart from a value the server sent.
                            tmpCommande.setCode2Photo(tmpJSONObject.getInt("Code2PhotoOK"));
                        } catch (JSONException e) {
                            tmpCommande.setCode2Photo(-1);
                            e.printStackTrace();
                        }

                        arrayOfCommandes.add(tmpCommande);
                    }
                }

                // The view can be gone by the time the request finishes. The parsed orders then
                // stay in arrayOfCommandes, but no list is bound, no pending detail opens and the
                // promo reset below is skipped.
                if (getView() == null) {
                    return;
                }

                APCommandesAdapter adapter = new APCommandesAdapter(activity, R.layout.row_commande, arrayOfCommandes);
                // The adapter gets this fragment so its rows can call back into it.
                adapter.historiqueFragment = APHistoriqueFragment.this;
                ListView commandesListView = getView().findViewById(R.id.commandesListView);
                commandesListView.setAdapter(adapter);

                commandesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Clic sur une commande de l'historique : ouverture du détail
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "id-detail");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClicDetailCommande");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "clic");
                        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                        APDetailFragment tmpFragment = new APDetailFragment();
                        // position indexes arrayOfCommandes directly, so the adapter must show the
                        // same items in the same order.
                        tmpFragment.commande = arrayOfCommandes.get(position);

                        activity.pushFragment(tmpFragment, true);
                    }
                });

                // With no orders, only the empty message is shown and the currentCommande lookup
                // is skipped, so a pending id stays set for a later load.
                if (arrayOfCommandes.size() == 0) {
                    TextView emptyTextView = getView().findViewById(R.id.emptyTextView);
                    emptyTextView.setVisibility(View.VISIBLE);

                } else if (currentCommande > 0) {

                    // Example: with currentCommande 42 and orders whose ids are 10 and 42, the
                    // second order's detail is pushed and currentCommande becomes 0, so a later
                    // reload does not open it again. If no id matches, the value stays 42.
                    for (APCommande tmpCommande : arrayOfCommandes) {

                        if (tmpCommande.getDocumentId() == currentCommande) {
                            APDetailFragment tmpFragment = new APDetailFragment();
                            tmpFragment.commande = tmpCommande;

                            activity.pushFragment(tmpFragment, true);
                            currentCommande = 0;
                            break;
                        }
                    }
                }

                // Reset code promo
                if(activity.codePromo != null){
                    // This only runs after a successful load while the view exists, and only if a
                    // promo code is stored. The amount and id are zeroed along with it.
                    activity.montantPromo = 0;
                    activity.idPromo = 0;
                    activity.codePromo = null;
                }

            } else if (getView() != null) {
                // On failure the dialog is shown only while the view still exists. Its OK handler
                // is empty and just closes the dialog.
                new AlertDialog.Builder(activity).setMessage(getString(R.string.error_message)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).show();
            }
        }
    }

    public class DeleteCommande extends APAsyncTask {

        /**
         * Must be set before startTask, because doInBackground passes it to the delete call.
         */
        public APCommande commande;
        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... arg0) {

            this.resultFlux = APWebServicesCommande.deleteCommande(activity, commande);

            return null;
        }

        @Override
        protected void onPostExecute(final Void noval) {

            // The list is reloaded without looking at resultFlux, so a failed delete still
            // triggers a refresh. A new list is assigned first because GetCommandes appends to
            // arrayOfCommandes.
            arrayOfCommandes = new ArrayList<>();
            GetCommandes getCommandes = new GetCommandes();
            getCommandes.startTask();
        }
    }
}
