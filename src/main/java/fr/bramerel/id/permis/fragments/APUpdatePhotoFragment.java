/*
 * Lets the user retake an identity photo for an existing order, opening the camera as soon as the
 * views are ready and then processing and submitting the shot. A capture lands in a temporary file
 * whose path is kept in currentPhotoPath. GetImage decodes that file off the main thread with EXIF
 * rotation, scales it to 1136 pixels wide and writes it under IMAGE_PATH, then refresh starts
 * RecadrerPhoto, which uploads through APRecadrageWebServices and shows either the returned crop
 * or the local image with a refusal message. The validate button runs Inscription to send the
 * update for commande, then shows a confirmation dialog or a sliding error bar that hides itself
 * after five seconds.
 */
package fr.bramerel.id.permis.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;
import fr.bramerel.id.permis.webservices.APRecadrageWebServices;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class APUpdatePhotoFragment extends Fragment {
    /**
     * Host activity, set in onAttach by a cast, so attaching to anything other than an
     * APMainActivity throws ClassCastException; every later step reaches the host's layouts,
     * drawer, analytics and fragment slots through it.
     */
    private APMainActivity activity;
    /**
     * Directory prefix for the three JPEGs this fragment writes: currentImage.jpg,
     * currentImagePresent.jpg and currentImageIA.jpg; it is public and not final, so other code
     * can change where they go.
     */
    public static String IMAGE_PATH = "/data/data/fr.bramerel.id.permis/images/";
    /**
     * Request code matched in onActivityResult to recognise the camera's answer among other
     * results.
     */
    public static final int REQUEST_CAMERA = 13;
    /**
     * Order sent by Inscription; it is never assigned in this class, so whoever creates the
     * fragment must set it before validation.
     */
    public APCommande commande;
    private TextView errorTextView;
    private LinearLayout waitLayout;
    /**
     * Absolute path of the temp file handed to the camera, written by createImageFile and read by
     * GetImage, so a capture must go through createImageFile first.
     */
    private String currentPhotoPath;
    private LinearLayout errorLinearLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (APMainActivity) context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the child views are looked up later in initViews, once
        // getView() returns this view.
        View view = inflater.inflate(R.layout.fragment_update_photo, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because initViews reads every view through
        // getView(), which is only set after onCreateView returns.
        this.initViews();

    }
    //init des vues
    public void initViews(){
        // The wait overlay is shown at once and stays up until RecadrerPhoto finishes.
        this.waitLayout = getView().findViewById(R.id.waitLayout);
        waitLayout.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back arrow and a cancelled capture both go through
                // activity.back(true).
                activity.back(true);
            }
        });
        ((TextView)getView().findViewById(R.id.titreTextView)).setTypeface(APFonts.getLatoRegular(activity));
        getView().findViewById(R.id.btnMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        TextView validerTextView = getView().findViewById(R.id.validerTextView);
        validerTextView.setTypeface(APFonts.getLatoRegular(activity));
        validerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validerAction();
            }
        });

        ((TextView)getView().findViewById(R.id.visageTextView)).setTypeface(APFonts.getLatoBold(activity));
        ((TextView)getView().findViewById(R.id.avertTextView)).setTypeface(APFonts.getLatoRegular(activity));

        TextView nonTextView = getView().findViewById(R.id.nonTextView);
        nonTextView.setTypeface(APFonts.getLatoRegular(activity));
        nonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPickerPhoto();
            }
        });

        this.errorTextView = getView().findViewById(R.id.errorTextView);
        errorTextView.setTypeface(APFonts.getLatoRegular(activity));

        this.errorLinearLayout = getView().findViewById(R.id.errorLinearLayout);
        final RelativeLayout generalLayout = getView().findViewById(R.id.generalLayout);
        // Posted so it runs after layout, when generalLayout has a real height; before that
        // getHeight() would give 0 and the bar would sit at the top.
        generalLayout.post(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, APUtils.getValueInDP(activity,58));
                // The error bar, 58 dp tall, is parked one pixel below generalLayout's bottom
                // edge, out of sight, so showErrorView can slide it up by 58 dp into view.
                layoutParams.setMargins(0,generalLayout.getHeight() + 1,0,0);
                errorLinearLayout.setLayoutParams(layoutParams);

            }
        });



        // The camera opens straight away when the screen is built; the "non" button calls the same
        // method to retake.
        this.loadPickerPhoto();

    }
    public void refresh(){
        this.waitLayout.setVisibility(View.VISIBLE);
        // Sends the image GetImage just wrote to the cropping service; the overlay is shown again
        // because this is also reached directly after a capture.
        new RecadrerPhoto().startTask();
    }

    public void loadPickerPhoto(){
        this.activity.updatePhotoFragment = this;
        // Both checks must pass; if either fails nothing launches here, and
        // onRequestPermissionsResult calls this method again once a grant comes back.
        if(APUtils.checkPermission(this.activity) && APUtils.checkPermissionVideo(this.activity)){
            this.activity.updatePhotoFragment = this;
            // All the listed fragment slots on the host are cleared before the camera opens,
            // including updatePhotoFragment set just above.
            this.activity.infoAchatFragment = null;
            this.activity.seConnecterFragment = null;
            this.activity.inscriptionFragment = null;
            this.activity.signatureFragment = null;
            this.activity.accueilFragment = null;
            this.activity.validerSignatureFragement = null;
            this.activity.updateSignatureFragment = null;
            this.activity.updatePhotoFragment = null;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = null;

            // An IOException is swallowed and leaves file null, in which case the camera is not
            // started.
            try {
                file = createImageFile();
            } catch (IOException e) { }

            if (file != null) {
                // The camera receives a FileProvider URI for the temp file, so it writes the
                // full-size photo there and the result Intent is not needed to get the image.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this.activity,"fr.bramerel.id.permis.fileprovider", file));
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }
    private File createImageFile() throws IOException {
        // Name prefix such as JPEG_yyyyMMdd_HHmmss_; createTempFile appends its own unique part
        // and the .jpg suffix, so two shots in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific pictures directory; if this returns null, File.createTempFile falls back to
        // the default temporary directory.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ;
        File image = File.createTempFile(imageFileName /* prefix */, ".jpg", storageDir /* directory */ );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Both request codes are handled the same way: if the first result is a grant, the
            // camera launch is retried.
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPickerPhoto();

                }
                break;
			}
            case 124: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPickerPhoto();
                }
                return;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("LOGCLEM onCaptureImageResult "+resultCode+" "+requestCode);
        // Only a successful camera result is processed; a cancelled camera returns to the previous
        // screen, and any other code or result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
            System.out.println("LOGCLEM onCaptureImageResult");
            onCaptureImageResult(data);
        }else{
            if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_CAMERA){
                activity.back(true);
            }
        }
    }
    private void onCaptureImageResult(Intent data) {

        this.waitLayout.setVisibility(View.VISIBLE);
        // The Intent is stored on the task but never read; the task works from currentPhotoPath
        // instead.
        GetImage auto = new GetImage();
        auto.data = data;
        auto.startTask();

    }
    /**
     * Turns the raw capture into the upright, 1136-pixel-wide JPEG the cropping upload uses, then
     * always hands over to refresh, even when decoding or writing failed.
     */
    public class GetImage extends APAsyncTask {
        public Intent data;
        @Override
        protected Void doInBackground(Void... voids) {
            System.out.println("LOGCLEM start GetImage");

            String photoPath = currentPhotoPath;
            try {

                ExifInterface exif = new ExifInterface(photoPath);
                // EXIF orientation is read before decoding because BitmapFactory ignores it;
                // rotateBitmap applies it afterwards so the picture is upright.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                Bitmap largeImage = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // on réduit davantage l'échantillonnage à chaque manque de mémoire
                try{
                    // Each OutOfMemoryError retries with a coarser sample size, from 2 up to 10;
                    // for example a 4000x3000 photo at size 2 decodes to 2000x1500. The size-10
                    // attempt has no catch, so an error there leaves the task.
                    options.inSampleSize = 2;
                    largeImage = BitmapFactory.decodeFile(photoPath, options);
				}
				catch (OutOfMemoryError e){
					try{
						options.inSampleSize = 3;
						largeImage = BitmapFactory.decodeFile(photoPath, options);
					}
					catch (OutOfMemoryError e2){
						try{
							options.inSampleSize = 4;
							largeImage = BitmapFactory.decodeFile(photoPath, options);
						}
						catch (OutOfMemoryError e3){
							try{
								options.inSampleSize = 5;
								largeImage = BitmapFactory.decodeFile(photoPath, options);
							}
							catch (OutOfMemoryError e4){
								try{
									options.inSampleSize = 6;
									largeImage = BitmapFactory.decodeFile(photoPath, options);
								}
								catch (OutOfMemoryError e5){
									try{
										options.inSampleSize = 7;
										largeImage = BitmapFactory.decodeFile(photoPath, options);
									}
									catch (OutOfMemoryError e6){
										try{
											options.inSampleSize = 8;
											largeImage = BitmapFactory.decodeFile(photoPath, options);
										}
										catch (OutOfMemoryError e7){
											try{
												options.inSampleSize = 9;
												largeImage = BitmapFactory.decodeFile(photoPath, options);
											}
											catch (OutOfMemoryError e8){
												options.inSampleSize = 10;
												largeImage = BitmapFactory.decodeFile(photoPath, options);
											}
										}
									}
								}
							}
						}
					}
				}
                Bitmap resizePhoto = APUtils.rotateBitmap(largeImage, orientation);
                // When rotateBitmap returns null nothing is written, and RecadrerPhoto works with
                // whatever file was already there.
                if (resizePhoto != null) {

                    int largeur = 1136;
                    // Height keeps the aspect ratio and is computed left to right in integers: a
                    // 2000x1500 bitmap gives 1500*1136=1704000, divided by 2000 = 852, so the
                    // result is 1136x852.
                    int haut = resizePhoto.getHeight() * largeur/resizePhoto.getWidth();
                    Bitmap  newBitmap = APUtils.scaleBitmap(resizePhoto, largeur, haut);

                    File scaledOutFile = new File(IMAGE_PATH+"currentImage.jpg");
                    File scaledOutFilePresent = new File(IMAGE_PATH+"currentImagePresent.jpg");
                    scaledOutFile.createNewFile();

                    ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
                    // The same JPEG bytes go to both files; RecadrerPhoto's fallback branch later
                    // displays currentImage.jpg.
                    byte[] bitmapdata = blob.toByteArray();
                    FileOutputStream fos = new FileOutputStream(scaledOutFile);
                    FileOutputStream fos2 = new FileOutputStream(scaledOutFilePresent);
                    fos.write(bitmapdata);
                    fos2.write(bitmapdata);
                    fos.close();
                    fos2.close();

                    // Both bitmaps are released by hand to free memory before the next decode;
                    // resizePhoto is not recycled here.
                    largeImage.recycle();
                    newBitmap.recycle();
                }

            } catch (IOException e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            System.out.println("LOGCLEM Getimages finished ");
            // Runs on the main thread whether or not the image was saved, so the crop upload
            // always follows a capture.
            refresh();
        }
    }

    private void validerAction(){
        // The host's loading overlay blocks the screen until Inscription's onPostExecute hides it.
        this.activity.mainLoadingLayout.setVisibility(View.VISIBLE);
        (new Inscription()).startTask();
    }

    /**
     * Sends the new photo for commande through APWebServicesCommande and reports the outcome in
     * the UI.
     */
    public class Inscription extends APAsyncTask {

        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... voids) {

            this.resultFlux = APWebServicesCommande.miseAJourPhoto(APUpdatePhotoFragment.this.commande, APUpdatePhotoFragment.this.activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            activity.mainLoadingLayout.setVisibility(View.GONE);

            // Success requires a non-null result without the error flag; the OK button then
            // replaces this screen with the history fragment.
            if(this.resultFlux != null && !this.resultFlux.isError()){

                new AlertDialog.Builder(APUpdatePhotoFragment.this.activity)
                        .setMessage(getString(R.string.Votre_commande_a_bien_ete_prise_en_compte_Vous_recevrez_un_mail_tres_prochainement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                APHistoriqueFragment fragment = new APHistoriqueFragment();
                                activity.setFragment(fragment,false);
                            }
                        }).show();

            }else{
                if(this.resultFlux != null && this.resultFlux.getCode() > 0){

                    // Positive error codes map to a string resource named after the code, for
                    // example code 3 looks up "error_3"; a null result or a code of 0 or below
                    // gets the generic message.
                    errorTextView.setText(APUtils.getStringResourceByName("error_"+this.resultFlux.getCode(), activity));
                    showErrorView();

                }else {
                    errorTextView.setText(getString(R.string.error_message));
                    showErrorView();
                }
            }
        }
    }
    /**
     * Slides the error bar up by 58 dp, from its parked spot into view, and schedules
     * closeErrorView after 5000 ms. While the bar is visible, further calls return early, so
     * repeated errors neither restart the animation nor add timers.
     */
    public void showErrorView(){
        if(this.errorLinearLayout.getVisibility() == View.VISIBLE){
            return;
        }
        this.errorLinearLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.errorLinearLayout, "translationY", -APUtils.getValueInDP(this.activity,58));
        animator.setDuration(300);
        animator.start();
        // A no-argument Handler uses the current thread's looper; this is called from
        // onPostExecute, so the close runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeErrorView();
            }
        },5000);
    }
    /**
     * Animates translationY to +58 dp, below the parked position, and only then sets the bar to
     * GONE; the next show animates from there back to -58 dp. An already GONE bar is left alone.
     */
    public void closeErrorView(){
        if(this.errorLinearLayout.getVisibility() == View.GONE){
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.errorLinearLayout, "translationY", APUtils.getValueInDP(this.activity,58));
        animator.setDuration(300);
        animator.start();
        // Adding the listener after start still catches the end, because the animation advances on
        // later frames.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                errorLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Uploads the saved capture for cropping, saves a returned crop to currentImageIA.jpg and
     * shows the result, logging a "resizing" analytics event and, when it applies, an "anomalie"
     * event.
     */
    public class RecadrerPhoto extends APAsyncTask {

        public APResultFlux resultFlux;
        public Bitmap bitmapToSave;
        public boolean error;
        @Override
        protected Void doInBackground(Void... voids) {
            // The second argument 1 is passed through unchanged to the upload call.
            this.resultFlux = APRecadrageWebServices.uploadFile(APUpdatePhotoFragment.this.activity,1);
            this.bitmapToSave = BitmapFactory.decodeStream(this.resultFlux.getInputStream());
            // The crop is saved only for code 200 with a body that decodes to a bitmap. In every
            // other case error is set and nothing is saved.
            if(this.resultFlux != null && this.resultFlux.getInputStream() != null && this.resultFlux.getCode() == 200 && this.bitmapToSave != null){


                try {
                    File file = new File(IMAGE_PATH + "currentImageIA.jpg");
                    file.createNewFile();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] bytes = byteArrayOutputStream.toByteArray();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.close();



                } catch (IOException e) {
                }


            }else{
                error = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            waitLayout.setVisibility(View.GONE);
            // A 200 response counts as processed even without an image; any other code or a null
            // result goes to the last branch, which shows the local capture.
            if(this.resultFlux != null && this.resultFlux.getCode() == 200){
                if(this.resultFlux != null && this.resultFlux.isResizing()){

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("resizing_value", true);
                    activity.mFirebaseAnalytics.logEvent("resizing", bundle);

                }else if(this.resultFlux != null){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("resizing_value", false);
                    activity.mFirebaseAnalytics.logEvent("resizing", bundle);

                    // Only the first match is logged, checked in the order no_face, timeout,
                    // several_faces, too_close_to_objective, is_baby, using contains rather than
                    // an exact match.
                    if(this.resultFlux.getAnomalies() != null){

                        if(this.resultFlux.getAnomalies().contains("no_face")){

                            Bundle anomalie = new Bundle();
                            anomalie.putString("anomalie_value","no_face");
                            activity.mFirebaseAnalytics.logEvent("anomalie", anomalie);

                        }else if(this.resultFlux.getAnomalies().contains("timeout")) {
                            Bundle anomalie = new Bundle();
                            anomalie.putString("anomalie_value","timeout");
                            activity.mFirebaseAnalytics.logEvent("anomalie", anomalie);

                        }else if(this.resultFlux.getAnomalies().contains("several_faces")) {
                            Bundle anomalie = new Bundle();
                            anomalie.putString("anomalie_value","several_faces");
                            activity.mFirebaseAnalytics.logEvent("anomalie", anomalie);
                        }
                        else if(this.resultFlux.getAnomalies().contains("too_close_to_objective")) {
                            Bundle anomalie = new Bundle();
                            anomalie.putString("anomalie_value","too_close_to_objective");
                            activity.mFirebaseAnalytics.logEvent("anomalie", anomalie);
                        }
                        else if(this.resultFlux.getAnomalies().contains("is_baby")) {
                            Bundle anomalie = new Bundle();
                            anomalie.putString("anomalie_value","is_baby");
                            activity.mFirebaseAnalytics.logEvent("anomalie", anomalie);
                        }
                    }
                }

                // The crop decoded in doInBackground is shown only when the response carried a
                // stream.
                if(this.resultFlux.getInputStream() != null){
                    ImageView userImageView = getView().findViewById(R.id.userImageView);
                    userImageView.setVisibility(View.VISIBLE);
                    userImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    userImageView.setImageBitmap(this.bitmapToSave);
                }
                TextView refusTextView = getView().findViewById(R.id.refusTextView);
                // The refusal text appears only when the service did not resize the photo; the
                // message is chosen by an exact match on the anomalies value, and no anomalies at
                // all gives the unknown-anomaly message.
                if(this.resultFlux != null && !this.resultFlux.isResizing()){
                    refusTextView.setVisibility(View.VISIBLE);
                    if(this.resultFlux.getAnomalies() != null){

                        if(this.resultFlux.getAnomalies().equals("no_face")){
                            refusTextView.setText( getString(R.string.anomalies_no_face));

                        }else if(this.resultFlux.getAnomalies().equals("timeout")) {
                            refusTextView.setText( getString(R.string.anomalies_timeout));

                        }else if(this.resultFlux.getAnomalies().equals("timeout")) {
                            refusTextView.setText(getString(R.string.anomalies_no_face));

                        }else if(this.resultFlux.getAnomalies().equals("several_faces")) {
                            refusTextView.setText(getString(R.string.anomalies_several_faces));

                        }
                        else if(this.resultFlux.getAnomalies().equals("too_close_to_objective")) {
                            refusTextView.setText(getString(R.string.anomalies_too_close_to_objective));

                        }
                    }else{
                        refusTextView.setText(getString(R.string.anomalies_unknow));
                    }


                }else{
                    refusTextView.setVisibility(View.GONE);
                }
            }else{


                // Failure path: logs resizing as false, shows the unknown-anomaly message and
                // displays the local 1136-pixel JPEG that GetImage wrote in place of a crop.
                Bundle bundle = new Bundle();
                bundle.putBoolean("resizing_value", false);
                activity.mFirebaseAnalytics.logEvent("resizing", bundle);

                TextView refusTextView = getView().findViewById(R.id.refusTextView);
                refusTextView.setVisibility(View.VISIBLE);
                refusTextView.setText( getString(R.string.anomalies_unknow));

                ImageView userImageView = getView().findViewById(R.id.userImageView);
                Bitmap bmp = BitmapFactory.decodeFile(new File(IMAGE_PATH+"currentImage.jpg").getAbsolutePath());

                userImageView.setVisibility(View.VISIBLE);
                userImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                userImageView.setImageBitmap(bmp);

            }
        }

    }
}
