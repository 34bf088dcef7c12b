/*
 * Turns each APCommande in the history list into a row, reusing the recycled view when one is
 * given. etatColor derives the colour of the state dot from the order's type and its photo and
 * signature states. The delete link asks for confirmation in a dialog and then calls
 * deleteCommande on historiqueFragment, so that field must be set before any row is tapped.
 */
package fr.bramerel.id.permis.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.fragments.APHistoriqueFragment;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;

import java.util.List;

/**
 * History rows: order number, date, type, and a dot in the legend's colours (red refused, green
 * done, orange waiting). Delete asks first, then hands the order to historiqueFragment.
 */
public class APCommandesAdapter extends ArrayAdapter<APCommande> {

    /**
     * Set by the owner after construction and used only in the confirmation click.
     */
    public APHistoriqueFragment historiqueFragment;
    private final int resource;

    public APCommandesAdapter(Context context, int resource, List<APCommande> commandes) {
        super(context, resource, commandes);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view of the row, its click listener included, is set again below, so a recycled
        // row keeps nothing from the order it showed before.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final APCommande commande = getItem(position);

        TextView numeroTextView = row.findViewById(R.id.numeroTextView);
        numeroTextView.setTypeface(APFonts.getLatoBold(getContext()));
        // The row shows the Commande_n label followed directly by the document id.
        numeroTextView.setText(getContext().getString(R.string.Commande_n) + commande.getDocumentId());
        TextView dateTextView = row.findViewById(R.id.dateTextView);
        dateTextView.setTypeface(APFonts.getLatoRegular(getContext()));
        dateTextView.setText(commande.getDatePrise());
        TextView typeTextView = row.findViewById(R.id.typeTextView);
        typeTextView.setTypeface(APFonts.getLatoRegular(getContext()));
        typeTextView.setText(typeText(commande.getTypeEnvoi()));

        GradientDrawable dot = new GradientDrawable();
        dot.setColor(etatColor(commande));
        // The corner radius is converted to pixels by getValueInDP and rounds the background into
        // a dot.
        dot.setCornerRadius(APUtils.getValueInDP(getContext(), 15));
        row.findViewById(R.id.etatView).setBackground(dot);

        row.findViewById(R.id.supprimerTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.Supprimer_la_commande))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // commande is a final captured for each row, so the dialog deletes
                                // the order of the row that was tapped.
                                historiqueFragment.deleteCommande(commande);
                            }
                        })
                        .setNegativeButton(R.string.Annuler, null)
                        .show();
            }
        });
        return row;
    }

    private String typeText(int typeEnvoi) {
        int[] types = {R.string.Photos_d_identite_gratuites, R.string.Photos_d_identite_par_la_poste,
                R.string.CONTROLE_DE_VOS_PHOTOS_D_IDENTITE, R.string.CONTROLE_DE_VOS_PHOTOS_D_IDENTITE_ET_POSTE,
                R.string.DEMANDE_EN_LIGNE_du_permis_de_conduire};
        // typeEnvoi 1 to 5 maps to types[0] to types[4]; for example, 3 gives the control label,
        // while 0 or 6 gives an empty text.
        return typeEnvoi >= 1 && typeEnvoi <= types.length ? getContext().getString(types[typeEnvoi - 1]) : "";
    }

    /**
     * Read as APDetailFragment reads the states: types 1 and 2 are done once ordered; a refused
     * photo (photoOk 2), or a refused signature of type 5 (signaOk 2), is red; an accepted photo,
     * with an accepted signature for type 5, is green; anything else is waiting.
     */
    static int etatColor(APCommande commande) {
        int red = Color.rgb(255, 0, 0);
        int green = Color.rgb(0, 255, 0);
        int orange = Color.rgb(255, 125, 0);
        int type = commande.getTypeEnvoi();
        // Types 1 and 2 are green whatever their photo state is.
        if (type == 1 || type == 2) {
            return green;
        }
        // Example: type 5 with signaOk 2 and photoOk 5 does not count as a refused signature, and
        // since photoOk is not 1 it ends up orange.
        boolean signatureRefusee = type == 5 && commande.getSignaOk() == 2 && commande.getPhotoOk() != 5;
        if (commande.getPhotoOk() == 2 || signatureRefusee) {
            return red;
        }
        boolean signatureOk = type != 5 || commande.getSignaOk() == 1;
        // Example: type 3 with photoOk 1 is green, while type 5 with photoOk 1 and signaOk 0 is
        // orange.
        return commande.getPhotoOk() == 1 && signatureOk ? green : orange;
    }
}
