/*
 * Shows the details of one order (commande) that the caller sets before the fragment is displayed.
 * initViews fills the header from the order's document id, shows the host's loading overlay and
 * starts GetPlaquette, which fetches the plaquette images for that id and stores them on commande.
 * loadUI runs from that task's onPostExecute and fills the body: type label, contact lines, date,
 * a status text built from typeEnvoi, photoOk and signaOk, links to redo the photo or signature,
 * plaquette images with share links, and the second-code offer. The share methods decode the
 * stored Base64 again, write it out as a JPEG and send it to another app.
 */
package fr.bramerel.id.permis.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.breuhteam.apprate.AppRate;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

public class APDetailFragment extends Fragment {

    private APMainActivity activity;

    /**
     * Must be assigned before the view is built, because every method here reads it without a null
     * check. The update and payment fragments opened from here receive this same instance.
     */
    public APCommande commande;

    // LIFECYCLE FRAGMENT
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other host; the drawer, the loading
        // overlay, the prices and the push navigation are all reached through it.
        activity = (APMainActivity) context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    // Init
    public void initViews() {

        final ImageView backImageView = getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.back(true);
            }
        });

        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(activity));
        // The document id is appended directly after the Commande_n string, with no separator
        // added here.
        titreTextView.setText(getString(R.string.Commande_n) + commande.getDocumentId());

        final ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        // The overlay stays visible until GetPlaquette's onPostExecute hides it, and the body
        // fields are filled only after that point.
        activity.mainLoadingLayout.setVisibility(View.VISIBLE);
        new GetPlaquette().startTask();
    }

    public void loadUI() {

        TextView typeTextView = getView().findViewById(R.id.typeTextView);
        typeTextView.setTypeface(APFonts.getLatoBold(activity));

        // typeEnvoi values 1 to 5 each pick one label; any other value leaves the layout's text in
        // place.
        if (commande.getTypeEnvoi() == 1) {
            typeTextView.setText(getString(R.string.Photos_d_identite_gratuites).toUpperCase());
        } else if (commande.getTypeEnvoi() == 2) {
            typeTextView.setText(getString(R.string.Photos_d_identite_par_la_poste).toUpperCase());
        } else if (commande.getTypeEnvoi() == 3) {
            typeTextView.setText(getString(R.string.CONTROLE_DE_VOS_PHOTOS_D_IDENTITE).toUpperCase());
        } else if (commande.getTypeEnvoi() == 4) {
            typeTextView.setText(getString(R.string.CONTROLE_DE_VOS_PHOTOS_D_IDENTITE_ET_POSTE).toUpperCase());
        } else if (commande.getTypeEnvoi() == 5) {
            typeTextView.setText(getString(R.string.DEMANDE_EN_LIGNE_du_permis_de_conduire).toUpperCase());
        }

        TextView emailTextView = getView().findViewById(R.id.emailTextView);
        emailTextView.setTypeface(APFonts.getLatoRegular(activity));
        emailTextView.setText(getString(R.string.EMAIL) + " : " + commande.getEmail());

        TextView nomTextView = getView().findViewById(R.id.nomTextView);
        nomTextView.setTypeface(APFonts.getLatoRegular(activity));

        TextView prenomTextView = getView().findViewById(R.id.prenomTextView);
        prenomTextView.setTypeface(APFonts.getLatoRegular(activity));

        TextView telTextView = getView().findViewById(R.id.telTextView);
        telTextView.setTypeface(APFonts.getLatoRegular(activity));

        // Type 1 orders show no name, surname or phone. Every other type makes the three views
        // visible and fills them; for type 1 they keep whatever visibility the layout gives them.
        if (commande.getTypeEnvoi() == 1) {

        } else {
            nomTextView.setVisibility(View.VISIBLE);
            prenomTextView.setVisibility(View.VISIBLE);
            telTextView.setVisibility(View.VISIBLE);

            nomTextView.setText(getString(R.string.Nom) + " : " + commande.getNom());
            prenomTextView.setText(getString(R.string.Prenom) + " : " + commande.getPrenom());
            telTextView.setText(getString(R.string.Telephone) + " : " + commande.getTelephone());
        }

        TextView dateTextView = getView().findViewById(R.id.dateTextView);
        dateTextView.setTypeface(APFonts.getLatoRegular(activity));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // datePrise is parsed as Paris time, but the display formatter below sets no zone, so it
        // prints that instant in the device's default zone, with day and month names in the
        // default locale.
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        Date date = null;
        try {
            date = sdf.parse(commande.getDatePrise());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // EEEE and MMMM give the full weekday and month names, so the line reads as the weekday,
        // the day number, the month name and the year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE d MMMM yyyy");
        dateTextView.setText(getString(R.string.Date) + " : " + simpleDateFormat.format(date));

        TextView etatTextView = getView().findViewById(R.id.etatTextView);
        etatTextView.setTypeface(APFonts.getLatoItalic(activity));
        // canSendRating is always set for types 1 and 2. For types 3 to 5 it is set only when a
        // status value equals 1. It decides whether AppRate is called below.
        boolean canSendRating = false;
        if (commande.getTypeEnvoi() == 1) {
            etatTextView.setText(getString(R.string.etat1).toUpperCase());
            canSendRating = true;
        } else if (commande.getTypeEnvoi() == 2) {
            etatTextView.setText(getString(R.string.etat2).toUpperCase());
            canSendRating = true;
        } else if (commande.getTypeEnvoi() == 3) {

            // For types 3 and 4, photoOk values 0, 1, 2 and 5 each pick their own status string;
            // any other value leaves the text unset.
            if (commande.getPhotoOk() == 0) {
                etatTextView.setText(getString(R.string.etat3).toUpperCase());
            } else if (commande.getPhotoOk() == 1) {
                etatTextView.setText(getString(R.string.etat4).toUpperCase());
                canSendRating = true;
            } else if (commande.getPhotoOk() == 2) {
                etatTextView.setText(getString(R.string.etat5).toUpperCase());
            } else if (commande.getPhotoOk() == 5) {
                etatTextView.setText(getString(R.string.etat6).toUpperCase());
            }

        } else if (commande.getTypeEnvoi() == 4) {

            if (commande.getPhotoOk() == 0) {
                etatTextView.setText(getString(R.string.etat7).toUpperCase());
            } else if (commande.getPhotoOk() == 1) {
                etatTextView.setText(getString(R.string.etat8).toUpperCase());
                canSendRating = true;
            } else if (commande.getPhotoOk() == 2) {
                etatTextView.setText(getString(R.string.etat9).toUpperCase());
            } else if (commande.getPhotoOk() == 5) {
                etatTextView.setText(getString(R.string.etat10).toUpperCase());
            }

        } else if (commande.getTypeEnvoi() == 5) {

            // For type 5 the text is built from a photo part followed by a signature part, with no
            // separator added here. For example, photoOk 1 with signaOk 2 gives etat12 followed by
            // etat17.
            String txt = "";
            if (commande.getPhotoOk() == 0) {
                txt = getString(R.string.etat11).toUpperCase();
            } else if (commande.getPhotoOk() == 1) {
                txt = getString(R.string.etat12).toUpperCase();
                canSendRating = true;
            } else if (commande.getPhotoOk() == 2) {
                txt = getString(R.string.etat13).toUpperCase();
            } else if (commande.getPhotoOk() == 5) {
                txt = getString(R.string.etat14).toUpperCase();
            }

            // When photoOk is 5 the signature part is skipped, so only etat14 is shown.
            if (commande.getPhotoOk() != 5) {
                if (commande.getSignaOk() == 0) {
                    txt += getString(R.string.etat15).toUpperCase();
                } else if (commande.getSignaOk() == 1) {
                    txt += getString(R.string.etat16).toUpperCase();
                    // A signature status of 1 enables rating on its own, so photoOk 2 with signaOk
                    // 1 still sets canSendRating.
                    canSendRating = true;
                } else if (commande.getSignaOk() == 2) {
                    txt += getString(R.string.etat17).toUpperCase();
                } else if (commande.getSignaOk() == 5) {
                    txt += getString(R.string.etat18).toUpperCase();
                }
            }

            etatTextView.setText(txt);
        }

        if (canSendRating) {
            // This runs on every loadUI whose status qualifies; the library receives the activity
            // and its package name and decides by itself what to do.
            AppRate.app_launched(activity, activity.getPackageName());
        }

        TextView signatureTextView = getView().findViewById(R.id.signatureTextView);
        signatureTextView.setTypeface(APFonts.getLatoRegular(activity));

        TextView photoTextView = getView().findViewById(R.id.photoTextView);
        photoTextView.setTypeface(APFonts.getLatoRegular(activity));

        // The redo-photo link appears for types 3 to 5 when photoOk is 2. The redo-signature link
        // appears only for type 5, when signaOk is 2 and photoOk is not 5, which matches the rule
        // used for the status text.
        if (commande.getTypeEnvoi() == 3) {
            if (commande.getPhotoOk() == 2) {
                photoTextView.setVisibility(View.VISIBLE);
            }
        } else if (commande.getTypeEnvoi() == 4) {
            if (commande.getPhotoOk() == 2) {
                photoTextView.setVisibility(View.VISIBLE);
            }
        } else if (commande.getTypeEnvoi() == 5) {
            if (commande.getPhotoOk() == 2) {
                photoTextView.setVisibility(View.VISIBLE);
            }

            if (commande.getSignaOk() == 2 && commande.getPhotoOk() != 5) {
                signatureTextView.setVisibility(View.VISIBLE);
            }
        }

        // The listeners are attached whatever the visibility; a view that is not visible receives
        // no taps.
        photoTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                APUpdatePhotoFragment fragment = new APUpdatePhotoFragment();
                fragment.commande = commande;
                activity.pushFragment(fragment, true);
            }
        });

        signatureTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                APUpdateSignatureFragment fragment = new APUpdateSignatureFragment();
                fragment.commande = commande;
                activity.pushFragment(fragment, true);
            }
        });

        ImageView plaquetteImageView = getView().findViewById(R.id.plaquetteImageView);

        TextView mailTextView = getView().findViewById(R.id.mailTextView);
        mailTextView.setTypeface(APFonts.getLatoRegular(activity));

        // Besides null and empty, the literal text "null" counts as absent, because getString on a
        // JSON null yields that text.
        if (commande.getPlaquetteBase64() != null && commande.getPlaquetteBase64().length() > 0 && !commande.getPlaquetteBase64().equals("null")) {
            plaquetteImageView.setVisibility(View.VISIBLE);
            mailTextView.setVisibility(View.VISIBLE);

            byte[] decodedString = Base64.decode(commande.getPlaquetteBase64(), Base64.DEFAULT);
            // decodeByteArray returns null when the bytes do not form an image, and
            // setImageBitmap(null) then leaves the image view empty.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            plaquetteImageView.setImageBitmap(decodedByte);

            mailTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mailAction();
                }
            });
        } else {
            plaquetteImageView.setVisibility(View.GONE);
            mailTextView.setVisibility(View.GONE);
        }

        if (commande.getTypeEnvoi() == 5) {
            // A type 5 order with photo and signature both at 1 and code2Photo at -1 may get the
            // second-code offer. Otherwise code2Photo 0 shows a waiting note and 1 shows the
            // validated note. For example, photoOk 1, signaOk 1 and code2Photo 0 reaches the
            // waiting branch.
            if (commande.getPhotoOk() == 1 && commande.getSignaOk() == 1 && commande.getCode2Photo() == -1) {

                // This parser sets no zone, so datePrise is read in the device's default zone
                // here, unlike the Paris parse used for the display.
                SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dateD = null;
                try {
                    dateD = sdfD.parse(commande.getDatePrise());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The offer link appears only while APUtils.getMonthsBetween reports at most six
                // months between datePrise and now; older orders get no link.
                if (APUtils.getMonthsBetween(dateD, new Date()) <= 6) {
                    TextView secondCodeTextView = getView().findViewById(R.id.secondCodeTextView);
                    secondCodeTextView.setVisibility(View.VISIBLE);
                    secondCodeTextView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            secondCodeAntsAction();
                        }
                    });
                }

            } else if (commande.getCode2Photo() == 0) {
                TextView attenteCode2TextView = getView().findViewById(R.id.attenteCode2TextView);
                attenteCode2TextView.setVisibility(View.VISIBLE);
                // The note is coloured orange with RGB 255, 125, 0; its text is whatever the
                // layout holds, since none is set here.
                attenteCode2TextView.setTextColor(Color.rgb(255, 125, 0));
            } else if (commande.getCode2Photo() == 1) {
                TextView attenteCode2TextView = getView().findViewById(R.id.attenteCode2TextView);
                attenteCode2TextView.setVisibility(View.VISIBLE);
                attenteCode2TextView.setText(getString(R.string.Votre_commande_d_un_second_code_ePhoto_est_validee));

                // The second plaquette and its share link appear only when plaquette2Base64 is
                // non-null and non-empty.
                if (commande.getPlaquette2Base64() != null && commande.getPlaquette2Base64().length() > 0) {
                    ImageView plaquette2ImageView = getView().findViewById(R.id.plaquette2ImageView);
                    plaquette2ImageView.setVisibility(View.VISIBLE);

                    TextView mail2TextView = getView().findViewById(R.id.mail2TextView);
                    mail2TextView.setVisibility(View.VISIBLE);

                    byte[] decodedString = Base64.decode(commande.getPlaquette2Base64(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    plaquette2ImageView.setImageBitmap(decodedByte);

                    mail2TextView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mail2Action();
                        }
                    });
                }
            }

        }




    }

    public void secondCodeAntsAction() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(getString(R.string.popup_detail_second_code) + " " + activity.prixSecondCodeAnts + "€")
                .setPositiveButton(R.string.J_en_profite, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        APPaiementSecondCodeFragment fragment = new APPaiementSecondCodeFragment();
                        // The payment screen receives the same price as the dialog message and the
                        // same order instance, so changes it makes to currentCommande are visible
                        // here.
                        fragment.prix = activity.prixSecondCodeAnts;
                        fragment.currentCommande = commande;
                        activity.pushFragment(fragment, true);
                    }
                })
                .setNegativeButton(R.string.Je_refuse, new DialogInterface.OnClickListener() {
                    // Refusing only closes the dialog; the offer link stays available.
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    /**
     * Opens APUpdatePhotoFragment on this order, the same navigation as the photo link's listener
     * in loadUI.
     */
    public void reprendreAction() {
        APUpdatePhotoFragment fragment = new APUpdatePhotoFragment();
        fragment.commande = commande;
        activity.pushFragment(fragment, true);
    }

    /**
     * Opens APUpdateSignatureFragment on this order, the same navigation as the signature link's
     * listener in loadUI.
     */
    public void reprendreSignatureAction() {
        APUpdateSignatureFragment fragment = new APUpdateSignatureFragment();
        fragment.commande = commande;
        activity.pushFragment(fragment, true);
    }

    /**
     * Decodes the first plaquette from commande again rather than reading the image view, writes
     * it to plaquette.jpg in the app's files directory, and sends an ACTION_SEND intent with the
     * file as the stream plus a subject line. Any exception while writing or starting the activity
     * is caught and only logged.
     */
    public void mailAction() {
        byte[] decodedString = Base64.decode(commande.getPlaquetteBase64(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        try {
            File file = new File(activity.getApplicationContext().getFilesDir(), "plaquette.jpg");
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 100 is the maximum, and FileOutputStream truncates the file, so each
            // call replaces the previous image.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(activity, "fr.bramerel.id.permis.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.Photos_d_identite));
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as mailAction but for plaquette2Base64. Both methods write to plaquette.jpg, so
     * each share overwrites the file left by the previous one.
     */
    public void mail2Action() {
        byte[] decodedString = Base64.decode(commande.getPlaquette2Base64(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        try {
            File file = new File(activity.getApplicationContext().getFilesDir(), "plaquette.jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(activity, "fr.bramerel.id.permis.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.Photos_d_identite));
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the plaquette images for the current order. startTask launches it, doInBackground
     * stores the web service result in resultFlux, and onPostExecute applies that result to
     * commande before calling loadUI.
     */
    public class GetPlaquette extends APAsyncTask {

        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... voids) {

            // activity and commande are read from the enclosing fragment, so commande must already
            // be set when startTask is called.
            resultFlux = APWebServicesCommande.getPlaquette(activity,commande.getDocumentId());

            return null;
        }

        @Override
        protected void onPostExecute(Void o) {

            // The overlay is hidden and loadUI runs whatever the result, unless the screen is gone.
            // On failure, the screen uses the plaquette values commande already held.
            activity.mainLoadingLayout.setVisibility(View.GONE);
            // Each key is read in its own try, so a missing plaquette2 key still keeps the
            // plaquette value that was read before it.
            if (resultFlux != null && resultFlux.getData() != null) {

                try {
                    commande.setPlaquetteBase64(resultFlux.getData().getString("plaquette"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commande.setPlaquette2Base64(resultFlux.getData().getString("plaquette2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // getView() returns null once the fragment's view is destroyed, for example if the
            // user left the screen while the request ran. loadUI would then fail on its first
            // findViewById call.
            if (getView() == null) {
                return;
            }
            loadUI();
        }
    }

}
