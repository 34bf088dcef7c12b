/*
 * A photo-validation screen: on start it uploads the current photo to a cropping web service,
 * shows the returned image and, when the service reports anomalies, a refusal message. Retaking a
 * photo goes through the camera into a temporary file. GetImage rotates and scales that file,
 * writes it as currentImage.jpg and calls refresh, which runs the upload again. Validating builds
 * a new APCommande on currentImage.jpg and pushes a next fragment chosen by activity.typePhoto.
 * The free-photo path chains RecadrerPhotoGratuit, Inscription and SetCommande, each starting the
 * next from its onPostExecute. All steps share image files under IMAGE_PATH.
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
import android.net.Uri;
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

import com.google.firebase.analytics.FirebaseAnalytics;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APCommande;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class APValiderPhotoFragment extends Fragment {

    /**
     * Host activity, cast in onAttach. Every click handler, task and dialog here reads or writes
     * its public fields, so the fragment only works inside APMainActivity.
     */
    private APMainActivity activity;
    /**
     * Request code passed to startActivityForResult for the camera, and checked again in
     * onActivityResult.
     */
    public static final int REQUEST_CAMERA = 13;
    /**
     * Directory prefix that file names are appended to without a separator, so it must keep its
     * trailing slash. The files used are currentImage.jpg, currentImagePresent.jpg,
     * currentImageIA.jpg and currentImageRecadre.jpg.
     */
    public static String IMAGE_PATH = "/data/data/fr.bramerel.id.permis/images/";
    private LinearLayout waitLayout;
    private int nbTest = 0;
    /**
     * Message view and sliding banner used by showErrorView and closeErrorView; both are bound in
     * initViews, so error display needs initViews to have run.
     */
    private TextView errorTextView;
    private LinearLayout errorLinearLayout;
    /**
     * Absolute path of the camera's output file. createImageFile sets it before the camera starts,
     * and GetImage reads it once the camera returns.
     */
    private String currentPhotoPath;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an APMainActivity fails here with a ClassCastException.
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_valider_photo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The camera may answer a recreated fragment, which reads the photo path from its saved
        // state.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }
        // initViews calls getView(), so it can only run once onCreateView has returned a view,
        // which is the case by this callback.
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onActivityCreated, or a recreated fragment would lose
        // the path of the photo the camera is writing.
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * Binds the views, sets fonts and wires the buttons, then starts RecadrerPhoto at once.
     * Because onActivityCreated calls it, every creation or recreation of the view sends a new
     * upload.
     */
    public void initViews(){
        waitLayout = getView().findViewById(R.id.waitLayout);
        // The wait layout stays on screen until RecadrerPhoto.onPostExecute swaps it for the
        // content layout.
        waitLayout.setVisibility(View.VISIBLE);
        ImageView backImageView = getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.back(true);
            }
        });
        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(activity));
        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });
        TextView validerTextView = getView().findViewById(R.id.validerTextView);
        validerTextView.setTypeface(APFonts.getLatoBold(activity));
        validerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validerAction();
            }
        });
        TextView nonTextView = getView().findViewById(R.id.nonTextView);
        nonTextView.setTypeface(APFonts.getLatoRegular(activity));
        nonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The "non" text and the photo button both start the same camera flow.
               loadPickerPhoto();
            }
        });

        ImageView btnPhotoImageView = getView().findViewById(R.id.btnPhotoImageView);
        btnPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPickerPhoto();
            }
        });
        errorTextView = getView().findViewById(R.id.errorTextView);
        errorTextView.setTypeface(APFonts.getLatoRegular(activity));
        errorLinearLayout = getView().findViewById(R.id.errorLinearLayout);
        final RelativeLayout generalLayout = getView().findViewById(R.id.generalLayout);
        // Posted so it runs after layout, when generalLayout has a measured height; run directly,
        // getHeight() would return 0. The banner gets a height of 58 through getValueInDP and a
        // top margin one pixel past generalLayout's bottom, so it starts hidden just below it. For
        // example, a 1920 px layout gives a top margin of 1921 px.
        generalLayout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,APUtils.getValueInDP(activity, 58));
                layoutParams.setMargins(0, generalLayout.getHeight() + 1, 0, 0);
                errorLinearLayout.setLayoutParams(layoutParams);
            }
        });
        TextView visageTextView = getView().findViewById(R.id.visageTextView);
        visageTextView.setTypeface(APFonts.getLatoBold(activity));

        TextView avertTextView = getView().findViewById(R.id.avertTextView);
        avertTextView.setTypeface(APFonts.getLatoRegular(activity));

        TextView refusTextView = getView().findViewById(R.id.refusTextView);
        // Hidden until a crop result says whether the photo is refused.
        refusTextView.setVisibility(View.GONE);
        new RecadrerPhoto().startTask();
    }

    /**
     * Uploads the photo with argument 1 and decodes the response body as an image. It writes that
     * image to currentImageIA.jpg only on full success; otherwise it sets error so that
     * onPostExecute takes the fallback branch.
     */
    public class RecadrerPhoto extends APAsyncTask{

        public APResultFlux resultFlux;
        public boolean error;
        public Bitmap bitmapToSave;
        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APRecadrageWebServices.uploadFile(activity, 1);
            bitmapToSave = BitmapFactory.decodeStream(resultFlux.getInputStream());
            // All four conditions must hold. For example, a 200 response whose body does not
            // decode to an image leaves bitmapToSave null and sets error.
            if(resultFlux != null && resultFlux.getInputStream() != null && bitmapToSave != null && resultFlux.getCode() == 200){
                try {
                    //createNewFile will create the file if not already present.
                    File imageFile = new File(IMAGE_PATH + "currentImageIA.jpg");
                    // createNewFile returns false if the file already exists; the FileOutputStream
                    // below overwrites it in either case.
                    imageFile.createNewFile();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encodes the decoded image as JPEG at quality 100 rather than copying the
                    // response bytes.
                    bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bitmapData = stream.toByteArray();
                    //Create a new FileOutputStream and write bitmap data to file
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    fos.write(bitmapData);
                    fos.close();

                } catch (IOException e) {
                    //image not saved
                }

            }else{
                error = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The request can finish after the user has left this screen.
            if (getView() == null) {
                return;
            }
            // Content and wait layouts are swapped in both branches, so the spinner ends whatever
            // the result.
            LinearLayout contentLayout = getView().findViewById(R.id.contentLayout);
            contentLayout.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.GONE);

            if(resultFlux != null && !error){
                // isResizing marks an accepted crop: the event logs resizing true and the refusal
                // text stays hidden further down.
                if(resultFlux.isResizing()){
                    Bundle params = new Bundle();
                    params.putBoolean("resizing_value", true);
                    activity.mFirebaseAnalytics.logEvent("resizing", params);

                }else{
                    Bundle params = new Bundle();
                    params.putBoolean("resizing_value", false);
                    activity.mFirebaseAnalytics.logEvent("resizing", params);

                    // Only the first anomaly found, in the order no_face, timeout, several_faces,
                    // too_close_to_objective, is_baby, is logged. A list holding both timeout and
                    // is_baby logs only timeout, and a list matching none logs no anomaly event.
                    if(resultFlux.getAnomalies().contains("no_face")){
                        Bundle params1 = new Bundle();
                        params1.putString("anomalie_value", "no_face");
                        activity.mFirebaseAnalytics.logEvent("anomalie", params1);
                    }else if(resultFlux.getAnomalies().contains("timeout")){
                        Bundle params1 = new Bundle();
                        params1.putString("anomalie_value", "timeout");
                        activity.mFirebaseAnalytics.logEvent("anomalie", params1);
                    }else if(resultFlux.getAnomalies().contains("several_faces")){
                        Bundle params1 = new Bundle();
                        params1.putString("anomalie_value", "several_faces");
                        activity.mFirebaseAnalytics.logEvent("anomalie", params1);
                    }else if(resultFlux.getAnomalies().contains("too_close_to_objective")){
                        Bundle params1 = new Bundle();
                        params1.putString("anomalie_value", "too_close_to_objective");
                        activity.mFirebaseAnalytics.logEvent("anomalie", params1);
                    }else if(resultFlux.getAnomalies().contains("is_baby")){
                        Bundle params1 = new Bundle();
                        params1.putString("anomalie_value", "is_baby");
                        activity.mFirebaseAnalytics.logEvent("anomalie", params1);
                    }
                }
                // The displayed image is the already decoded bitmapToSave, which the success
                // branch guarantees to be non-null; the stream is not read again here.
                if(resultFlux.getInputStream() != null){
                    ImageView userImageView = getView().findViewById(R.id.userImageView);
                    userImageView.setVisibility(View.VISIBLE);
                    userImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    userImageView.setImageBitmap(bitmapToSave);
                }
                TextView refusTextView = getView().findViewById(R.id.refusTextView);
                // Same priority order as the analytics above. When no known anomaly matches, the
                // generic unknown message is shown, so a refused photo always gets a text.
                if(!resultFlux.isResizing()){
                    refusTextView.setVisibility(View.VISIBLE);
                    if(resultFlux.getAnomalies().contains("no_face")){
                        refusTextView.setText(getString(R.string.anomalies_no_face));
                    } else if(resultFlux.getAnomalies().contains("timeout")){
                        refusTextView.setText(getString(R.string.anomalies_timeout));
                    } else if(resultFlux.getAnomalies().contains("several_faces")){
                        refusTextView.setText(getString(R.string.anomalies_several_faces));
                    } else if(resultFlux.getAnomalies().contains("too_close_to_objective")){
                        refusTextView.setText(getString(R.string.anomalies_too_close_to_objective));
                    } else if(resultFlux.getAnomalies().contains("is_baby")) {
                        refusTextView.setText(getString(R.string.anomalies_is_baby));
                    } else {
                        refusTextView.setText(getString(R.string.anomalies_unknow));
                    }
                }else{
                    refusTextView.setVisibility(View.GONE);
                }
            }else{
                // Failure path: it logs resizing false, shows the generic refusal and falls back
                // to the uncropped currentImage.jpg on disk. If that file is missing, decodeFile
                // returns null and the image view ends up empty.
                Bundle params = new Bundle();
                params.putBoolean("resizing_value", false);
                activity.mFirebaseAnalytics.logEvent("resizing", params);
                TextView refusTextView = getView().findViewById(R.id.refusTextView);
                refusTextView.setVisibility(View.VISIBLE);
                refusTextView.setText(getString(R.string.anomalies_unknow));
                ImageView userImageView = getView().findViewById(R.id.userImageView);
                userImageView.setVisibility(View.VISIBLE);
                userImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imgPath = new File(IMAGE_PATH + "currentImage.jpg").getAbsolutePath();
                Bitmap myBitmap = BitmapFactory.decodeFile(imgPath);
                userImageView.setImageBitmap(myBitmap);
            }
        }
    }

    /**
     * Called from GetImage.onPostExecute after a new photo is written. It shows the new uncropped
     * image at once, hides the refusal and content, shows the wait layout and runs RecadrerPhoto
     * again. It needs the fragment's view to exist.
     */
    public void refresh(){
        ImageView userImageView = getView().findViewById(R.id.userImageView);
        String imgPath = new File(IMAGE_PATH + "currentImage.jpg").getAbsolutePath();
        Bitmap myBitmap = BitmapFactory.decodeFile(imgPath);
        userImageView.setImageBitmap(myBitmap);
        TextView refusTextView = getView().findViewById(R.id.refusTextView);
        refusTextView.setVisibility(View.GONE);

        LinearLayout contentLayout = getView().findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.VISIBLE);
        new RecadrerPhoto().startTask();
    }

    /**
     * Registers this fragment on the activity even when a permission check fails; in that case no
     * camera is started. When a result for request code 123 or 124 is granted,
     * onRequestPermissionsResult calls this method again. With both checks passing, it clears the
     * activity's other fragment references and starts the camera on a new temporary file.
     */
    public void loadPickerPhoto() {
        activity.validerPhotoFragment = this;
        if(APUtils.checkPermission(activity) && APUtils.checkPermissionVideo(activity)) {
            activity.validerPhotoFragment = this;
            activity.infoAchatFragment = null;
            activity.seConnecterFragment = null;
            activity.inscriptionFragment = null;
            activity.signatureFragment = null;
            activity.accueilFragment = null;
            activity.validerSignatureFragement = null;
            activity.updateSignatureFragment = null;
            activity.updatePhotoFragment = null;
            // With EXTRA_OUTPUT the camera writes the full-size image into the given Uri. GetImage
            // therefore reads currentPhotoPath rather than the returned intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Create the File where the photo should go
            File image=null;
            try {
                image = createImageFile();
            } catch (IOException ex) {

            }
            // Continue only if the File was successfully created
            if (image!= null) {
                // The authority has to match a FileProvider declared in the app manifest, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(activity,
                        "fr.bramerel.id.permis.fileprovider",
                        image);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Started from the fragment, not the activity, so the result comes back to this
                // fragment's onActivityResult.
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Builds the prefix from the current time in yyyyMMdd_HHmmss form. createTempFile adds random
     * characters, so two calls within the same second still get distinct files. It also stores the
     * path in currentPhotoPath as a side effect that GetImage depends on.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Codes 123 and 124 are both handled by retrying loadPickerPhoto, which checks both
        // permissions again; any other code is ignored.
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPickerPhoto();
                }
                return;
            }
            case 124: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPickerPhoto();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult( requestCode, resultCode, data);
        // A cancelled capture (any result other than RESULT_OK) leaves the existing images and
        // screen untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA ){
            System.out.println("LOGMARC onCaptureImageResult");
            onCaptureImageResult(data);
        }
    }

    /**
     * The intent is passed to GetImage, but GetImage only decodes the file at currentPhotoPath.
     */
    private void onCaptureImageResult(Intent data) {
        waitLayout.setVisibility(View.VISIBLE);
        GetImage getImage = new GetImage();
        getImage.data = data;
        getImage.startTask();
    }

    /**
     * Decodes the captured file with subsampling, rotates it by its EXIF orientation, scales it to
     * 1136 px wide and writes the same JPEG bytes to currentImage.jpg and currentImagePresent.jpg.
     * It then calls refresh on the UI side.
     */
    public class GetImage extends APAsyncTask{

        public Intent data;
        @Override
        protected Void doInBackground(Void... params) {
            System.out.println("LOGMARC start GetImage");
            // Read once at the start, so later changes to the field do not affect this run.
            String initialPath = currentPhotoPath;

            try {
                ExifInterface exifInterface = new ExifInterface(initialPath);
                // ORIENTATION_UNDEFINED is returned when the file has no orientation tag, and it
                // is passed on to rotateBitmap unchanged.
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Retry decoding with a larger sample size each time memory runs out
                Bitmap photoResize = null;
                try {
                    // BitmapFactory rounds inSampleSize down to a power of two, so 3 decodes like
                    // 2, 5 to 7 like 4, and 9 or 10 like 8. A 4000x3000 photo at size 2 becomes
                    // 2000x1500, which is about 12 MB in ARGB_8888.
                    options.inSampleSize = 2;
                    photoResize = BitmapFactory.decodeFile(initialPath, options);
                } catch(OutOfMemoryError e1){
                    try{
                        options.inSampleSize = 3;
                        photoResize = BitmapFactory.decodeFile(initialPath, options);
                    } catch(OutOfMemoryError e2){
                        try{
                            options.inSampleSize = 4;
                            photoResize = BitmapFactory.decodeFile(initialPath, options);
                        } catch(OutOfMemoryError e3){
                            try{
                                options.inSampleSize = 5;
                                photoResize = BitmapFactory.decodeFile(initialPath, options);
                            } catch(OutOfMemoryError e4){
                                try{
                                    options.inSampleSize = 6;
                                    photoResize = BitmapFactory.decodeFile(initialPath, options);
                                } catch(OutOfMemoryError e5){
                                    try{
                                        options.inSampleSize = 7;
                                        photoResize = BitmapFactory.decodeFile(initialPath, options);
                                    } catch(OutOfMemoryError e6){
                                        try{
                                            options.inSampleSize = 8;
                                            photoResize = BitmapFactory.decodeFile(initialPath, options);
                                        } catch(OutOfMemoryError e7){
                                            try{
                                                options.inSampleSize = 9;
                                                photoResize = BitmapFactory.decodeFile(initialPath, options);
                                            } catch(OutOfMemoryError e8){
                                                // Last attempt: it sits in no OutOfMemoryError
                                                // handler, and the outer block catches only
                                                // IOException.
                                                options.inSampleSize = 10;
                                                photoResize = BitmapFactory.decodeFile(initialPath, options);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                // When rotateBitmap returns null, nothing is written, and refresh then shows
                // whatever currentImage.jpg already held.
                Bitmap photoResizeRotated = APUtils.rotateBitmap(photoResize, orientation);
                if(photoResizeRotated != null){
                    // Fixes the width at 1136 and keeps the aspect ratio, multiplying before
                    // dividing so integer division loses little. For example, 2000x1500 gives
                    // 1500*1136/2000 = 852, so the output is 1136x852.
                    int ratio = 1136;
                    int height = photoResizeRotated.getHeight() * ratio / photoResizeRotated.getWidth();
                    photoResizeRotated = APUtils.scaleBitmap(photoResizeRotated, ratio, height);
                    // Both files receive identical bytes; only currentImage.jpg is read again in
                    // this class.
                    File imageFile = new File(IMAGE_PATH + "currentImage.jpg");
                    File imageFilePresent = new File(IMAGE_PATH + "currentImagePresent.jpg");

                    imageFile.createNewFile();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photoResizeRotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bitmapData = stream.toByteArray();
                    //Create a new FileOutputStream and write bitmap data to file
                    FileOutputStream fosImage = new FileOutputStream(imageFile);
                    FileOutputStream fosImagePresent = new FileOutputStream(imageFilePresent);
                    fosImage.write(bitmapData);
                    fosImagePresent.write(bitmapData);
                    fosImage.close();
                    fosImagePresent.close();

                    // Recycled only after the JPEG bytes are written, because compress needs the
                    // pixels.
                    photoResize.recycle();
                    photoResizeRotated.recycle();
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("LOGMARC Getimages finished ");
            refresh();
        }
    }

    /**
     * The order always carries the uncropped currentImage.jpg, never the cropped
     * currentImageIA.jpg. Any promo code is cleared, and a new APCommande replaces the previous
     * one. kTypePhotoChoix opens APJeVeuxFragment whether or not an account is stored. The other
     * listed types need compteClientId() to be non-null, or they open the login fragment instead.
     * A typePhoto matching none of the branches only creates the order and pushes nothing.
     */
    private void validerAction(){
        File imageFile = new File(IMAGE_PATH + "currentImage.jpg");
        if(activity.codePromo != null){
            activity.montantPromo = 0;
            activity.idPromo = 0;
            activity.codePromo = null;
        }
        activity.currentCommande = new APCommande();
        activity.currentCommande.setImage(imageFile);
        APAppPreferences appPreferences = new APAppPreferences(activity);
        if(activity.typePhoto == APMainActivity.kTypePhotoChoix){
            APJeVeuxFragment jeVeuxFragment = new APJeVeuxFragment();
            // The pushed fragment keeps a reference back to this one.
            jeVeuxFragment.validerPhotoFragment = this;
            activity.pushFragment(jeVeuxFragment, true);
        } else if(activity.typePhoto == APMainActivity.kTypePhotoPoste){
            if(appPreferences.compteClientId() != null){
                APCommandeInfosPosteFragment commandeInfosPosteFragment = new APCommandeInfosPosteFragment();
                activity.pushFragment(commandeInfosPosteFragment, true);
            }else{
                APSeConnecterFragment seConnecterFragment = new APSeConnecterFragment();
                activity.pushFragment(seConnecterFragment, true);
            }
        }else if(activity.typePhoto == APMainActivity.kTypePhotoGratuite){
            if(appPreferences.compteClientId() != null){
                // Account present: the free-photo flow starts from a confirmation dialog and
                // pushes no fragment here.
                envoyerGratuit();
            }else{
                APSeConnecterFragment seConnecterFragment = new APSeConnecterFragment();
                activity.pushFragment(seConnecterFragment, true);
            }
        } else if(activity.typePhoto == APMainActivity.kTypeControle){
            if(appPreferences.compteClientId() != null){
                APCommandeInfosFragment commandeInfosFragment = new APCommandeInfosFragment();
                activity.pushFragment(commandeInfosFragment, true);
            }else{
                APSeConnecterFragment seConnecterFragment = new APSeConnecterFragment();
                activity.pushFragment(seConnecterFragment, true);
            }
        } else if(activity.typePhoto == APMainActivity.kTypePhotoControlePoste){
            if(appPreferences.compteClientId() != null){
                APCommandeInfosPosteFragment commandeInfosPosteFragment = new APCommandeInfosPosteFragment();
                activity.pushFragment(commandeInfosPosteFragment, true);
            }else{
                APSeConnecterFragment seConnecterFragment = new APSeConnecterFragment();
                activity.pushFragment(seConnecterFragment, true);
            }
        } else if(activity.typePhoto == APMainActivity.kTypePermis){
            if(appPreferences.compteClientId() != null){
                APSignatureFragment signatureFragment = new APSignatureFragment();
                activity.pushFragment(signatureFragment, true);
            }else{
                APSeConnecterFragment seConnecterFragment = new APSeConnecterFragment();
                activity.pushFragment(seConnecterFragment, true);
            }
        }
    }

    /**
     * Needs activity.currentCommande, which validerAction creates just before calling this. The
     * positive button fills the order with the account email, empty name and phone fields, send
     * type 1 and the free flag. It then shows the activity's loading layout and starts
     * RecadrerPhotoGratuit, which leads to Inscription and then SetCommande. The negative button
     * only dismisses the dialog.
     */
    public void envoyerGratuit(){
        new AlertDialog.Builder(activity)
                .setMessage(getString(R.string.alerte_photo_gratuite))

                .setPositiveButton(R.string.J_AI_COMPRIS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        APAppPreferences appPreferences = new APAppPreferences(activity);
                        activity.currentCommande.setEmail(appPreferences.compteEmail());
                        activity.currentCommande.setNom("");
                        activity.currentCommande.setPrenom("");
                        activity.currentCommande.setTelephone("");
                        activity.currentCommande.setTypeEnvoi(1);
                        activity.currentCommande.setGratuit(true);
                        activity.mainLoadingLayout.setVisibility(View.VISIBLE);
                        new RecadrerPhotoGratuit().startTask();

                    }
                })
                .setNegativeButton(R.string.Je_refais_ma_photo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Registers the free order with the server. On success it copies document_id into the current
     * order and starts SetCommande. On failure it hides the loading layout and shows the error
     * banner, looking the text up by the name "error_" plus the response code; a code of 404, for
     * example, looks up error_404. A null result or a code of zero or less gives the generic error
     * message.
     */
    public class Inscription extends APAsyncTask{

        public APResultFlux resultFlux;
        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APWebServicesCommande.addCommandeGratuite(activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(resultFlux != null && !resultFlux.isError()){

                try {
                    // A missing or non-integer document_id is only printed; SetCommande still
                    // starts with the order's document id unset.
                    activity.currentCommande.setDocumentId(resultFlux.getData().getInt("document_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("setCommande 0");
                new SetCommande().startTask();
            }else{
                if(resultFlux != null && resultFlux.getCode() > 0){
                    activity.mainLoadingLayout.setVisibility(View.GONE);
                    String callKey = "error_" + resultFlux.getCode();
                    errorTextView.setText(APUtils.getStringResourceByName(callKey, activity));
                    showErrorView();
                }else{
                    activity.mainLoadingLayout.setVisibility(View.GONE);
                    errorTextView.setText(getString(R.string.error_message));
                    showErrorView();
                }
            }
        }
    }

    /**
     * Sends activity.currentCommande and hides the loading layout before looking at the result. On
     * success, only kTypePhotoGratuite shows a confirmation followed by the share prompt; other
     * types show nothing. A failure reuses the same error-banner lookup as Inscription.
     */
    public class SetCommande extends APAsyncTask{

        public APResultFlux resultFlux;
        @Override
        protected Void doInBackground(Void... params) {
            System.out.println("setCommande");
            resultFlux = APWebServicesCommande.setCommande(activity.currentCommande, activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.mainLoadingLayout.setVisibility(View.GONE);
            if(resultFlux != null && !resultFlux.isError()){

                if(activity.typePhoto == APMainActivity.kTypePhotoGratuite){
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.Votre_commande_a_bien_ete_prise_en_compte_Vous_recevrez_un_mail_tres_prochainement))

                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Not cancelable, so the only way out is the share button,
                                    // which both opens the share chooser and moves to the history
                                    // fragment.
                                    new AlertDialog.Builder(activity)
                                            .setCancelable(false)
                                            .setMessage(getString(R.string.Partagez_le_service_autour_de_vous))

                                            .setPositiveButton(R.string.JE_DIFFUSE, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Bundle params = new Bundle();
                                                    // Logs a SELECT_CONTENT event with fixed id, name
                                                    // and type values before the share chooser opens.
                                                    params.putString(FirebaseAnalytics.Param.ITEM_ID,"id-Share" );
                                                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "JeDiffuse");
                                                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "clic");
                                                    activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                                                    Intent sendIntent = new Intent();
                                                    sendIntent.setAction(Intent.ACTION_SEND);
                                                    sendIntent.setType("text/plain");
                                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.SUBJECT_SHARE));
                                                    sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.TEXT_SHARE));
                                                    activity.startActivity(Intent.createChooser(sendIntent, (getString(R.string.JE_DIFFUSE))));

                                                    APHistoriqueFragment historiqueFragment = new APHistoriqueFragment();
                                                    activity.setFragment(historiqueFragment, false);

                                                }
                                            })
                                            .show();

                                }
                            })

                            .show();
                }
            }else{
                if(resultFlux != null && resultFlux.getCode() > 0){
                    String callKey = "error_" + resultFlux.getCode();
                    errorTextView.setText(APUtils.getStringResourceByName(callKey, activity));
                    showErrorView();
                }else{
                    errorTextView.setText(getString(R.string.error_message));
                    showErrorView();
                }
            }
        }
    }

    /**
     * Uploads the photo with argument 0 and, on a 200 response with a decodable image, writes it
     * to currentImageRecadre.jpg. In every case onPostExecute starts Inscription, so the free
     * order goes ahead even when cropping fails.
     */
    public class RecadrerPhotoGratuit extends APAsyncTask{

        public APResultFlux resultFlux;
        public Bitmap bitmapToSave;
        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = APRecadrageWebServices.uploadFile(activity, 0);
            bitmapToSave = BitmapFactory.decodeStream(resultFlux.getInputStream());
            // As in RecadrerPhoto, the crop is kept only with code 200 and a stream that decodes
            // to a bitmap.
            if(resultFlux != null && resultFlux.getInputStream() != null && resultFlux.getCode() == 200 && bitmapToSave != null){
                try {
                    System.out.println("LOGMARC TEST MARC CREATE IMAGE currentImageRecadre");
                    //createNewFile will create the file if not already present.
                    File imageFile = new File(IMAGE_PATH + "currentImageRecadre.jpg");
                    imageFile.createNewFile();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bitmapData = stream.toByteArray();
                    //Create a new FileOutputStream and write bitmap data to file
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    fos.write(bitmapData);
                    fos.close();

                } catch (IOException e) {
                    //image not saved
                }

            }else{
                // Cropping failed: use the uncropped image as the cropped one
                try {
                    // The copy source is currentImage.jpg and the destination is
                    // currentImageRecadre.jpg, whatever the variable names suggest.
                    File imageFileRecadre = new File(IMAGE_PATH + "currentImage.jpg");
                    File imageFileNonRecadre = new File(IMAGE_PATH + "currentImageRecadre.jpg");
                    //createNewFile will create the file if not already present.

                    imageFileNonRecadre.createNewFile();
                    copy(imageFileRecadre, imageFileNonRecadre);

                } catch (IOException e) {
                    //image not saved
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Starts whether the crop succeeded, fell back to the copy or failed to write a file.
            new Inscription().startTask();
        }
    }

    /**
     * Returns early when the banner is already visible, so a second error during the five seconds
     * neither restarts the animation nor schedules another close. Otherwise it slides the banner
     * up by 58 through getValueInDP from its hidden spot below generalLayout, and closes it after
     * 5000 ms through a Handler bound to the calling thread's looper.
     */
    public void showErrorView(){
        if(errorLinearLayout.getVisibility() == View.VISIBLE){
            return;
        }
        errorLinearLayout.setVisibility(View.VISIBLE);
        float activeTop = APUtils.getValueInDP(activity, 58);
        // A single-value ObjectAnimator animates from the view's current translationY to this
        // target.
        ObjectAnimator animation = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", -activeTop);
        animation.setDuration(300);
        animation.start();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                closeErrorView();
            }
        }, 5000);

    }

    /**
     * Slides the banner to a translationY of plus 58 and hides it when the animation ends.
     * Starting from minus 58, it therefore moves down by 116 and ends below its laid-out position,
     * which is where the next showErrorView starts from.
     */
    public void closeErrorView(){
        if(errorLinearLayout.getVisibility() == View.GONE){
            return;
        }
        float activeTop = APUtils.getValueInDP(activity, 58);
        ObjectAnimator animation = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", activeTop);
        animation.setDuration(300);
        animation.start();
        // The listener is added after start(), but it still receives onAnimationEnd because the
        // animation runs over later frames on the same thread.
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set only once the slide has finished; until then showErrorView still sees the
                // banner as visible and returns early.
                errorLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Copies the whole of src into dst through FileChannel.transferTo from position 0. Opening the
     * FileOutputStream truncates dst first, so an older, longer file leaves no trailing bytes.
     */
    public void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }
}
