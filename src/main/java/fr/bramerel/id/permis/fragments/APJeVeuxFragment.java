/*
 * Lets the user pick a photo offer. Most choices store a type in the host activity's typePhoto,
 * log a Firebase select_content event, and then open the login screen when no client account id is
 * stored, or the offer's own screen otherwise. The free offer, once confirmed, runs three
 * background tasks in turn: RecadrerPhotoGratuit writes currentImageRecadre.jpg, Inscription
 * registers a free order and stores its document id, and SetCommande submits
 * activity.currentCommande. The activity's loading overlay stays up across that chain. The failure
 * paths of Inscription and SetCommande hide it and slide in an error banner that closes itself
 * after five seconds.
 */
package fr.bramerel.id.permis.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.breuhteam.apprate.AppRate;
import com.google.firebase.analytics.FirebaseAnalytics;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAppPreferences;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;
import fr.bramerel.id.permis.webservices.APRecadrageWebServices;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.json.JSONException;

public class APJeVeuxFragment extends Fragment
{
    /**
     * Set in onAttach and used by every handler to reach shared state: typePhoto, currentCommande,
     * Firebase, the drawer, the loading overlay and fragment navigation.
     */
    private APMainActivity activity;
    /**
     * Public and assigned from outside this class. It is read only by the "Je refais ma photo"
     * button in envoyerGratuit, so it must be set before that button can be tapped.
     */
    public APValiderPhotoFragment validerPhotoFragment;

    /**
     * Filled in by SetCommande and Inscription just before they call showErrorView, so the banner
     * shows the latest message.
     */
    private TextView errorTextView;
    /**
     * Error banner, 58 dp tall. initViews places it just below generalLayout, and showErrorView
     * and closeErrorView slide it up and down.
     */
    private LinearLayout errorLinearLayout;
    
    /**
     * Directory for currentImage.jpg and currentImageRecadre.jpg. File names are joined to it with
     * plain string concatenation, so it must keep its trailing slash.
     */
    public static String IMAGE_PATH = "/data/data/fr.bramerel.id.permis/images/";


    /* -------------------------------------------------
     * region Lifecycle
     * ------------------------------------------------- */

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast means this fragment can only be hosted by APMainActivity; any other host throws
        // ClassCastException here.
        this.activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.test_je_veux, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initViews calls getView() many times, which is only non-null once onCreateView has
        // returned the inflated layout, as it has by this point.
        this.initViews();
    }

    /* endregion */


    /* -------------------------------------------------
     * region Init
     * ------------------------------------------------- */

    public void initViews()
    {
        ImageView backImageView = this.getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APJeVeuxFragment.this.activity.back(true);
            }
        });

        TextView titreTextView = this.getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(activity));
        
        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        TextView photosText1 = this.getView().findViewById(R.id.photosText1TextView);
        TextView photosText2 = this.getView().findViewById(R.id.photosText2TextView);
        TextView photosText3 = this.getView().findViewById(R.id.photosText3TextView);
        TextView photosText4 = this.getView().findViewById(R.id.photosText4TextView);
        
        photosText1.setTypeface(APFonts.getLatoRegular(activity));
        photosText2.setTypeface(APFonts.getLatoRegular(activity));
        photosText3.setTypeface(APFonts.getLatoRegular(activity));
        photosText4.setTypeface(APFonts.getLatoRegular(activity));
        
        // Views map to actions out of number order: photos1 runs etape1Action (free), photos2 runs
        // etape5Action (licence), photos3 runs etape4Action and photos4 runs etape3Action (checked
        // photo).
        final TextView photos1 = this.getView().findViewById(R.id.photos1TextView);
        photos1.setTypeface(APFonts.getLatoRegular(this.activity));
        photos1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APJeVeuxFragment.this.etape1Action();
            }
        });

        TextView photos2 = this.getView().findViewById(R.id.photos2TextView);
        photos2.setTypeface(APFonts.getLatoRegular(this.activity));
        // The price is joined into HTML and parsed, so only the amount and the € sign are bold.
        // For example, a prixPermis of 5 renders "5€" in bold on the second line.
        photos2.setText(Html.fromHtml("Photo d'identité & signature<br/>pour demande de PERMIS DE CONDUIRE <b>" + activity.prixPermis + "€</b>"));
        photos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APJeVeuxFragment.this.etape5Action();
            }
        });

        TextView photos3 = this.getView().findViewById(R.id.photos3TextView);
        photos3.setTypeface(APFonts.getLatoRegular(this.activity));
        photos3.setText(Html.fromHtml("Photo d'identité contrôlée<br/>pour document officiel"));
        photos3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APJeVeuxFragment.this.etape4Action();
            }
        });

        TextView photos4 = this.getView().findViewById(R.id.photos4TextView);
        photos4.setTypeface(APFonts.getLatoRegular(this.activity));
        photos4.setText(Html.fromHtml("Photo d'identité contrôlée<br/>pour document officiel <b>" + activity.prixControle + "€</b>" ));
        photos4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APJeVeuxFragment.this.etape3Action();
            }
        });
        
        this.errorTextView = this.getView().findViewById(R.id.errorTextView);
        this.errorTextView.setTypeface(APFonts.getLatoRegular(activity));

        this.errorLinearLayout = this.getView().findViewById(R.id.errorLinearLayout);

        final RelativeLayout generalLayout = this.getView().findViewById(R.id.generalLayout);

        // Deferred with post until layout has run, so getHeight returns the measured height rather
        // than 0.
        generalLayout.post(new Runnable() {
            @Override
            public void run()
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, APUtils.getValueInDP(activity, 58));
                // The top margin is the measured height plus 1 px, which puts the banner just past
                // generalLayout's bottom edge. For example, a height of 800 px gives a margin of
                // 801.
                params.setMargins(0, generalLayout.getHeight() + 1, 0, 0);
                errorLinearLayout.setLayoutParams(params);
            }
        });
    }

    /* endregion */


    /* -------------------------------------------------
     * region IBActions
     * ------------------------------------------------- */

    private void etape1Action()
    {
        // typePhoto is set before the branch, so it is already in place whichever screen comes
        // next.
        activity.typePhoto = APMainActivity.kTypePhotoGratuite;

        // FIREBASE ANALYTICS EVENT
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-Choix");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClicChoixPhotoGratuite");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "clic");
        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        APAppPreferences preferences = new APAppPreferences(activity);
        String compteClientId = preferences.compteClientId();

        // A null client id means no account is stored. In that case the login screen is pushed and
        // envoyerGratuit is not called.
        if (compteClientId != null)
        {
            this.envoyerGratuit();
        }
        else
        {
            APSeConnecterFragment fragment = new APSeConnecterFragment();
            activity.pushFragment(fragment, true);
        }
    }

    /**
     * Follows the same pattern for the postal offer. The logged-in branch leads to
     * APCommandeInfosPosteFragment.
     */
    private void etape2Action()
    {
        activity.typePhoto = APMainActivity.kTypePhotoPoste;

        // FIREBASE ANALYTICS EVENT
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-Choix");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClicChoixEnvoiPoste");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "clic");
        this.activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        APAppPreferences preferences = new APAppPreferences(activity);
        String compteClientId = preferences.compteClientId();

        Fragment fragment;

        if (compteClientId != null)
        {
            fragment = new APCommandeInfosPosteFragment();
            activity.pushFragment(fragment, true);
        }
        else
        {
            fragment = new APSeConnecterFragment();
            activity.pushFragment(fragment, true);
        }
    }


    private void etape3Action()
    {
        // typePhoto, the analytics event and navigation all happen only on OK. Cancel leaves the
        // activity's state as it was.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage("Attention, avec ce choix, vous ne recevrez pas de code ePhoto. Votre photo sera contrôlée et envoyée par email.");
        alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                activity.typePhoto = APMainActivity.kTypeControle;

                // FIREBASE ANALYTICS EVENT
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-Choix");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClicChoixControle");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "clic");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                APAppPreferences preferences = new APAppPreferences(activity);
                String compteClientId = preferences.compteClientId();

                if (compteClientId != null) {
                    Fragment fragment = new APCommandeInfosFragment();
                    activity.pushFragment(fragment, true);
                } else {
                    Fragment fragment = new APSeConnecterFragment();
                    activity.pushFragment(fragment, true);
                }
            }
        });

        alert.setNegativeButton(getString(R.string.Annuler), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The empty handler only lets the dialog close; nothing else changes.
                return;
            }
        });
        alert.show();

    }

    /**
     * Unlike the other actions, this one changes neither typePhoto nor analytics. Its only effect
     * is an optional store link, and there is no negative button, so the dialog is dismissed by
     * back or an outside touch.
     */
    private void etape4Action()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage("Pour imprimer vos photos, nous vous recommandons d'utiliser notre dernière application \"Photo identité officielle\"");

        alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The link is opened with ACTION_VIEW through the activity, so the system picks
                // the app that handles it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.smartphoneid&hl=fr"));
                activity.startActivity(browserIntent);
            }
        });

        alert.show();
    }

    private void etape5Action()
    {
        // Licence offer: a logged-in user goes straight to the signature screen, anyone else to
        // login.
        activity.typePhoto = APMainActivity.kTypePermis;

        // FIREBASE ANALYTICS EVENT
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-Choix");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClicChoixPermis");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "clic");
        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        APAppPreferences preferences = new APAppPreferences(activity);
        String compteClientId = preferences.compteClientId();

        Fragment fragment;

        if (compteClientId != null)
        {
            fragment = new APSignatureFragment();
            activity.pushFragment(fragment, true);
        }
        else
        {
            fragment = new APSeConnecterFragment();
            activity.pushFragment(fragment, true);
        }
    }

    /* endregion */


    /* -------------------------------------------------
     * region Photo gratuite
     * ------------------------------------------------- */
    
    public void envoyerGratuit()
    {
        // Confirmation step of the free offer. The fields must be written to currentCommande
        // before the task chain starts, because SetCommande sends this same object at the end.
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(getString(R.string.alerte_photo_gratuite));
        alert.setPositiveButton(R.string.J_AI_COMPRIS, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                APAppPreferences preferences = new APAppPreferences(activity);
                
                // The email comes from the stored account. Name, first name and phone are cleared
                // to empty strings rather than left at earlier values.
                activity.currentCommande.setEmail(preferences.compteEmail());
                activity.currentCommande.setNom("");
                activity.currentCommande.setPrenom("");
                activity.currentCommande.setTelephone("");
                activity.currentCommande.setTypeEnvoi(1);
                activity.currentCommande.setGratuit(true); // Gratuit
                
                // The overlay is hidden again only in SetCommande.onPostExecute or in
                // Inscription's failure branches.
                activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                
                new RecadrerPhotoGratuit().startTask();
            }
        });

        // Goes back, resets typePhoto to the choice state, then reopens the picker through
        // validerPhotoFragment.
        alert.setNegativeButton(R.string.Je_refais_ma_photo, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Je refais ma photo
                activity.back(true);
                activity.typePhoto = APMainActivity.kTypePhotoChoix;
                validerPhotoFragment.loadPickerPhoto();
            }
        });
        alert.show();
    }

    /* endregion */


    public class SetCommande extends APAsyncTask {
        /**
         * Set in doInBackground and read in onPostExecute. A null value is treated the same as a
         * failure.
         */
        public APResultFlux resultFlux;
        
        protected Void doInBackground(Void... unused) {
            System.out.println("setCommande");
            // Sends currentCommande, which by now holds the fields set in envoyerGratuit and the
            // document id stored by Inscription.
            resultFlux = APWebServicesCommande.setCommande(activity.currentCommande, activity);
            return null;
        }

        protected void onPostExecute(Void result)
        {
            // Hidden first, so the overlay goes away on success and on failure alike.
            activity.mainLoadingLayout.setVisibility(View.GONE);
            
            if (resultFlux != null && !resultFlux.isError())
            {
                // The success dialog is shown only for the free type. For any other type, a
                // successful reply ends with the overlay hidden and nothing more.
                if (activity.typePhoto == APMainActivity.kTypePhotoGratuite) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setMessage(getString(R.string.Votre_commande_a_bien_ete_prise_en_compte_Vous_recevrez_un_mail_tres_prochainement));
                    alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Demande de review Apprate
                            AppRate.app_launched(activity, activity.getPackageName());

                            // The flag is raised before APHistoriqueFragment replaces the current
                            // screen, so it is already set when the history screen starts.
                            activity.proposerPromoApresGratuit = true;
                            Fragment fragment = new APHistoriqueFragment();
                            activity.setFragment(fragment, false);

                            new Handler().postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                }
                            }, 1000);
                        }
                    });
                    alert.show();
                }
            }
            else
            {
                // A positive code selects the resource named "error_" plus the code, for example
                // code 12 gives "error_12". A null reply or a code of 0 or below falls back to the
                // generic error_message.
                if (resultFlux != null && resultFlux.getCode() > 0)
                {
                    errorTextView.setText(APUtils.getStringResourceByName("error_" + resultFlux.getCode(), activity));
                    showErrorView();
                }
                else
                {
                    errorTextView.setText(getString(R.string.error_message));
                    showErrorView();
                }
            }
        }
    }




    /**
     * Second step of the free chain. It registers the order on the server and starts SetCommande
     * only on success; on failure the chain stops here.
     */
    public class Inscription extends APAsyncTask {
        public APResultFlux resultFlux;
        
        protected Void doInBackground(Void... unused) {
            resultFlux = APWebServicesCommande.addCommandeGratuite(activity);
            return null;
        }

        protected void onPostExecute(Void result)
        {
            if (resultFlux != null && !resultFlux.isError())
            {
                try {
                    // If document_id is missing or not an integer, the JSONException is only
                    // printed. SetCommande still runs, carrying whatever document id
                    // currentCommande already held.
                    activity.currentCommande.setDocumentId(resultFlux.getData().getInt("document_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                System.out.println("setCommande 0");
                new SetCommande().startTask();
            }
            else
            {
                if (resultFlux != null && resultFlux.getCode() > 0)
                {
                    // The overlay is hidden in both failure branches, because SetCommande, which
                    // would otherwise hide it, never runs.
                    activity.mainLoadingLayout.setVisibility(View.GONE);
                    errorTextView.setText(APUtils.getStringResourceByName("error_" + resultFlux.getCode(), activity));
                    showErrorView();
                }
                else
                {
                    activity.mainLoadingLayout.setVisibility(View.GONE);
                    errorTextView.setText(getString(R.string.error_message));
                    showErrorView();
                }
            }
        }
    }




    /* -------------------------------------------------
     * region Error view
     * ------------------------------------------------- */
    
    public void showErrorView()
    {
        // Re-entry guard: while the banner is up, a second error only replaces its text and
        // schedules no extra close.
        if (errorLinearLayout.getVisibility() == View.VISIBLE)
            return;
        
        errorLinearLayout.setVisibility(View.VISIBLE);
        
        // translationY is animated to an absolute target of minus 58 dp, lifting the banner by its
        // own height so it overlaps the bottom strip of generalLayout.
        ObjectAnimator anim = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", -APUtils.getValueInDP(activity, 58));
        anim.setDuration(300);
        anim.start();
        
        // A close is scheduled 5000 ms after each show that passes the guard. The Handler uses the
        // looper of the calling thread, which is the UI thread when called from onPostExecute.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                closeErrorView();
            }
        }, 5000);
    }
    
    public void closeErrorView()
    {
        // The check is for GONE, which is set only when the close animation ends. During the 300
        // ms slide the banner still counts as VISIBLE, so a showErrorView call in that window
        // returns early.
        if (errorLinearLayout.getVisibility() == View.GONE)
            return;
        
        // The target is absolute: from minus 58 dp the banner moves 116 dp down to plus 58 dp. The
        // next showErrorView animates it from there back to minus 58 dp.
        ObjectAnimator anim = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", APUtils.getValueInDP(activity, 58));
        anim.setDuration(300);
        anim.start();

        // Attached after start(), which still works because the end callback arrives later on the
        // UI thread.
        anim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                
            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
                errorLinearLayout.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationCancel(Animator animation)
            {
                
            }
            @Override
            public void onAnimationRepeat(Animator animation)
            {
                
            }
        });
    }
    
    
    /**
     * First step of the free order: uploads the current photo for cropping. On a 200 response with
     * a stream that decodes to an image, the bitmap is written as a quality-100 JPEG to
     * currentImageRecadre.jpg. Otherwise currentImage.jpg is copied to that name, so the same file
     * name is produced in both branches. An IOException leaves the file unwritten and the chain
     * still goes on.
     */
    public class RecadrerPhotoGratuit extends APAsyncTask {
        /**
         * The decoded body of the crop upload. It is null when the stream cannot be decoded, which
         * sends the task to the copy branch.
         */
        public Bitmap bitmapToSave;
        public APResultFlux resultFlux;

        @SuppressLint("WrongThread")
        protected Void doInBackground(Void... unused) {
            resultFlux = APRecadrageWebServices.uploadFile(activity, 0);
            bitmapToSave = BitmapFactory.decodeStream(resultFlux.getInputStream());

            if (resultFlux != null && resultFlux.getInputStream() != null && resultFlux.getCode() == 200 && bitmapToSave != null)
            {
                //save image
                try
                {
                    File destination = new File(IMAGE_PATH + "currentImageRecadre.jpg");
                    // The return value of createNewFile is ignored. If the file already exists,
                    // the FileOutputStream below truncates and overwrites it.
                    destination.createNewFile();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The whole JPEG is compressed into memory before anything is written to disk.
                    bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] bitmapData = bytes.toByteArray();

                    FileOutputStream fos = new FileOutputStream(destination);
                    fos.write(bitmapData);
                    fos.close();
                }
                catch (IOException e)
                {
                    
                }
            }
            else
            {
                // Aucun recadrage => Utiliser la photo normale
                try
                {
                    File currentImageFile = new File(IMAGE_PATH + "currentImage.jpg");
                    File currentImageRecadreFile = new File(IMAGE_PATH + "currentImageRecadre.jpg");

                    // copy opens its own FileOutputStream, which truncates this file, so any
                    // earlier content is replaced.
                    currentImageRecadreFile.createNewFile();

                    copy(currentImageFile, currentImageRecadreFile);
                }
                catch (IOException e)
                {

                }
            }
            return null;
        }

        protected void onPostExecute(Void result)
        {
            // Always starts Inscription, whichever branch ran or whether an IOException was
            // swallowed.
            new Inscription().startTask();
        }
    }

    /**
     * Copies the whole source through one channel transfer starting at position 0. If src does not
     * exist, FileInputStream throws before dst is opened, so dst keeps whatever createNewFile left
     * there.
     */
    public void copy(File src, File dst) throws IOException
    {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    /* endregion */
}
