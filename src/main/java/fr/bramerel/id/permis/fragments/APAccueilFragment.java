/*
 * Fragment of APMainActivity that takes a photo with the camera into a temporary file, then on a
 * background task decodes it, applies its EXIF rotation, scales it to 1136 pixels wide and writes
 * it as JPEG to two fixed files before pushing APValiderPhotoFragment. The field currentPhotoPath
 * links the capture to that task, and the saved instance state keeps it across recreation. When
 * the preferences hold a client account id, GetCommandes fetches the account's orders and, if some
 * meet the photo or signature conditions, shows a dialog that opens the first of them in
 * APDetailFragment. The menu, messaging and obligations controls only navigate.
 */
package fr.bramerel.id.permis.fragments;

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
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.activities.APMessagerieActivity;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAppPreferences;
import fr.bramerel.id.permis.utils.APAsyncTask;
import fr.bramerel.id.permis.utils.APFonts;
import fr.bramerel.id.permis.utils.APUtils;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class APAccueilFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; every handler here uses its public fields or pushFragment,
     * so this fragment only works inside APMainActivity.
     */
    private APMainActivity activity;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results with
     * any other code are ignored there.
     */
    public static final int REQUEST_CAMERA = 13;

    /**
     * Absolute path of the temporary file the camera writes to; set by createImageFile, saved in
     * onSaveInstanceState and read by GetImage, so it must be set before the capture result
     * arrives.
     */
    private String currentPhotoPath;
    /**
     * Fixed directory where GetImage writes currentImage.jpg and currentImagePresent.jpg; the
     * trailing slash is required because file names are appended by plain string concatenation.
     */
    public static String IMAGE_PATH = "/data/data/fr.bramerel.id.permis/images/";

    /**
     * Orders that GetCommandes selects for the photo dialog; only the first one is ever opened.
     */
    private ArrayList<APCommande> arrayOfCommandes;
    /**
     * Orders selected for the signature dialog, which is offered only when arrayOfCommandes is
     * empty.
     */
    private ArrayList<APCommande> arrayOfCommandesSignatures;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not APMainActivity.
        activity = (APMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accueil, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The camera may answer a recreated fragment, which reads the photo path from its saved
        // state.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }
        // Runs after onCreateView, so getView() inside initViews already returns the inflated
        // layout.
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onActivityCreated; without it a recreated fragment would lose the
        // path of the photo being taken.
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * Binds fonts and click handlers, resets both order lists, then starts the order fetch and the
     * one-time tutorial; it runs on each onActivityCreated.
     */
    public void initViews () {
        TextView titre1TextView = getView().findViewById(R.id.titre1TextView);
        titre1TextView.setTypeface(APFonts.getLatoBold(activity));

        TextView bottom1TextView = getView().findViewById(R.id.bottom1TextView);
        bottom1TextView.setTypeface(APFonts.getLatoRegular(activity));

        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        ImageView tutoPhotoImageView = getView().findViewById(R.id.tutoPhotoImageView);
        tutoPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPickerPhoto ();
            }
        });
        TextView btnPhotoTextView = getView().findViewById(R.id.btnPhotoTextView);
        btnPhotoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPickerPhoto ();
            }
        });

        TextView bottom2TextView = getView().findViewById(R.id.bottom2TextView);
        bottom2TextView.setTypeface(APFonts.getLatoRegular(activity));
        bottom2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                APObligations1Fragment mFragment = new APObligations1Fragment();
                activity.pushFragment(mFragment, false);
            }
        });

        // Fresh lists on each call, so orders added by an earlier fetch are not counted again.
        arrayOfCommandes = new ArrayList<APCommande>();
        arrayOfCommandesSignatures = new ArrayList<APCommande>();

        APAppPreferences sp = new APAppPreferences (activity) ;
        // Orders are fetched only when an account id is stored; with none, neither dialog can
        // appear.
        if (sp.compteClientId() != null) {
            GetCommandes getCommandes = new GetCommandes();
            getCommandes.startTask();
        }

        // The flag is cleared before the push, so the obligations screen opens by itself only
        // once, not on later visits.
        if (sp.tuto()) {
            sp.saveTuto(false);
            APObligations1Fragment mFragment = new APObligations1Fragment();
            activity.pushFragment(mFragment, false);
        }

        ImageView crispImageView = getView().findViewById(R.id.crispImageView);
        crispImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, APMessagerieActivity.class);
                activity.startActivity(i);
            }
        });
    }

    /**
     * Called from GetImage.onPostExecute: hides the loading overlay shown in onCaptureImageResult
     * and moves on to APValiderPhotoFragment.
     */
    public void refresh () {
        activity.mainLoadingLayout.setVisibility(View.INVISIBLE);
        APValiderPhotoFragment validerPhotoFragment = new APValiderPhotoFragment();
        activity.pushFragment(validerPhotoFragment, true);
    }

    /**
     * Starts the camera only when both APUtils permission checks return true; otherwise nothing is
     * launched, and onRequestPermissionsResult calls this again when a grant arrives for request
     * code 123 or 124.
     */
    public void loadPickerPhoto () {
        // Set before the permission check, so the activity refers to this fragment even when the
        // checks fail.
        activity.accueilFragment = this;
        if(APUtils.checkPermission(activity) && APUtils.checkPermissionVideo(activity)){
            activity.accueilFragment = this;
            // The other fragment references on the activity are cleared, leaving accueilFragment
            // as the only one of these that is set.
            activity.updatePhotoFragment = null;
            activity.updateSignatureFragment = null;
            activity.signatureFragment = null;
            activity.validerSignatureFragement = null;
            activity.infoAchatFragment = null;
            activity.seConnecterFragment = null;
            activity.inscriptionFragment = null;
            activity.validerPhotoFragment = null;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }

            // When createImageFile failed, the exception was dropped above and photoFile is still
            // null, so the method ends without starting the camera.
            if (photoFile != null) {
                // The authority string has to match a FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                Uri imageUri = FileProvider.getUriForFile(activity,
                        "fr.bramerel.id.permis.fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT the camera writes the full-size photo into this file, which is
                // why GetImage reads currentPhotoPath rather than the result Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external pictures directory and, as a side effect,
     * records its path in currentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated digits between prefix and suffix, giving names like
        // JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg, so two calls in the same second still get distinct
        // files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Codes 123 and 124 are handled the same way: a grant of the first requested permission
        // re-runs loadPickerPhoto, while a denial or an empty result array does nothing.
        switch (requestCode) {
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
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any other request code, leaves the screen as it is and shows no
        // loading overlay.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                System.out.println ("LOGDEV onCaptureImageResult");
                onCaptureImageResult (data);
            }
        }
    }


    private void onCaptureImageResult(Intent data) {
        // The overlay shown here is hidden again only in refresh, after GetImage ends.
        activity.mainLoadingLayout.setVisibility(View.VISIBLE);
        GetImage getImage = new GetImage ();
        // Stored on the task, but GetImage decodes the photo from currentPhotoPath, not from this
        // Intent.
        getImage.data = data;
        getImage.startTask();
    }

    /**
     * Background decode of the captured photo: doInBackground writes the two JPEG files and
     * onPostExecute continues to the validation screen.
     */
    public class GetImage extends APAsyncTask {

        public Intent data;

        @Override
        protected Void doInBackground(Void... params) {

            System.out.println ("LOGDEV start GetImage");

            // Read when the task runs, so the field must still hold the path set before the
            // capture.
            String absolutePath = currentPhotoPath;

            try {
                ExifInterface ei = new ExifInterface(absolutePath);
                // A missing orientation tag yields 0, which is passed on to rotateBitmap
                // unchanged.
                int orientation = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        0);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap image = null;
                // Retry decoding with a larger sample size while memory runs out
                try {
                    // ARGB_8888 uses 4 bytes per pixel, so memory is cut through inSampleSize: 2
                    // halves each side, e.g. a 4000x3000 photo decodes to 2000x1500, a quarter of
                    // the pixels.
                    options.inSampleSize = 2;
                    image = BitmapFactory.decodeFile(absolutePath, options);
                } catch (OutOfMemoryError e) {
                    try {
                        options.inSampleSize = 3;
                        image = BitmapFactory.decodeFile(absolutePath, options);
                    } catch (OutOfMemoryError e1) {
                        try {
                            options.inSampleSize = 4;
                            image = BitmapFactory.decodeFile(absolutePath, options);
                        } catch (OutOfMemoryError e2) {
                            try {
                                options.inSampleSize = 5;
                                image = BitmapFactory.decodeFile(absolutePath, options);
                            } catch (OutOfMemoryError e3) {
                                try {
                                    options.inSampleSize = 6;
                                    image = BitmapFactory.decodeFile(absolutePath, options);
                                } catch (OutOfMemoryError e4) {
                                    try {
                                        options.inSampleSize = 7;
                                        image = BitmapFactory.decodeFile(absolutePath, options);
                                    } catch (OutOfMemoryError e5) {
                                        try {
                                            options.inSampleSize = 8;
                                            image = BitmapFactory.decodeFile(absolutePath, options);
                                        } catch (OutOfMemoryError e6) {
                                            try {
                                                options.inSampleSize = 9;
                                                image = BitmapFactory.decodeFile(absolutePath, options);
                                            } catch (OutOfMemoryError e7) {
                                                // This last attempt has no catch, so an
                                                // OutOfMemoryError at sample size 10 leaves
                                                // doInBackground.
                                                options.inSampleSize = 10;
                                                image = BitmapFactory.decodeFile(absolutePath, options);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A null result from rotateBitmap skips the writing below, yet onPostExecute still
                // calls refresh.
                Bitmap bitmap = APUtils.rotateBitmap(image, orientation);
                if (bitmap != null) {
                    // Width is fixed at 1136 pixels and height keeps the proportion with integer
                    // division: a bitmap 3000 wide and 4000 high gives 1136*4000/3000 = 1514.
                    int imageWidth = 1136;
                    int imageHeight = imageWidth*bitmap.getHeight()/bitmap.getWidth();
                    bitmap = APUtils.scaleBitmap(bitmap, imageWidth, imageHeight);

                    File newfile = new File(IMAGE_PATH + "currentImage.jpg");
                    File newfilePresent = new File(IMAGE_PATH + "currentImagePresent.jpg");

                    // createNewFile only returns false when the file already exists; the
                    // FileOutputStreams below create or truncate both files either way.
                    newfile.createNewFile();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Quality 100 is the maximum JPEG quality, so detail is kept at the cost of
                    // file size; both files receive these same bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    FileOutputStream fos = new FileOutputStream(newfile);
                    FileOutputStream fosPresent = new FileOutputStream(newfilePresent);
                    fos.write(bitmapdata);
                    fosPresent.write(bitmapdata);
                    fos.close();
                    fosPresent.close();

                    // Both bitmaps are recycled only after the bytes are on disk, so neither may
                    // be used after this point.
                    image.recycle();
                    bitmap.recycle();
                }
                return null;
            } catch (IOException e) {
            }

            // Also reached when EXIF reading or file writing throws IOException; onPostExecute
            // still calls refresh in that case.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println ("LOGDEV Getimages finished ");
            refresh();
        }
    }

    /**
     * Fetches the account's orders in the background, then in onPostExecute sorts them into the
     * photo and signature lists and offers at most one dialog.
     */
    public class GetCommandes extends APAsyncTask {

        public String mail;
        public String password;

        public APResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            // A null result or a null data array skips all parsing below, so no dialog appears.
            resultFlux = APWebServicesCommande.getCommandes(activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultFlux != null && resultFlux.getDataArray() != null) {
                for (int i = 0 ; i < resultFlux.getDataArray().length() ; i ++) {
                    JSONObject jsonObject = null;
                    try {
                        // An element that cannot be read leaves jsonObject null and is skipped.
                        jsonObject = (JSONObject) resultFlux.getDataArray().get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        APCommande commande = new APCommande();
                        // Each field has its own try, so a missing or wrongly typed key leaves
                        // only that field unset and the remaining keys are still read.
                        try {
                            commande.setCodePhoto(jsonObject.getString("codePhoto"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setDatePrise(jsonObject.getString("datePrise"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setDocumentId(jsonObject.getInt("document_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setEmail(jsonObject.getString("email"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setNom(jsonObject.getString("nom"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setPaiementOK(jsonObject.getBoolean("paiementOK"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setPrenom(jsonObject.getString("prenom"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setStatutEphoto(jsonObject.getString("statutEphoto"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setTelephone(jsonObject.getString("telephone"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The JSON key read here is typeEnvois.
                            commande.setTypeEnvoi(jsonObject.getInt("typeEnvois"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setPhotoOk(jsonObject.getInt("photoOK"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            commande.setSignaOk(jsonObject.getInt("signaOK"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only typeEnvoi 3, 4 and 5 are kept, and 3 and 4 feed only the photo
                        // list. Example: typeEnvoi 5 with photoOk 2 and signaOk 2 goes into both
                        // lists, while typeEnvoi 5 with photoOk 5 and signaOk 2 goes into neither.
                        if (commande.getTypeEnvoi() == 3) {
                            if (commande.getPhotoOk() == 2) {
                                arrayOfCommandes.add(commande);
                            }
                        } else if (commande.getTypeEnvoi() == 4) {
                            if (commande.getPhotoOk() == 2) {
                                arrayOfCommandes.add(commande);
                            }
                        } else if (commande.getTypeEnvoi() == 5) {
                            if (commande.getPhotoOk() == 2) {
                                arrayOfCommandes.add(commande);
                            }
                            if (commande.getSignaOk() == 2 && commande.getPhotoOk() != 5) {
                                arrayOfCommandesSignatures.add(commande);
                            }
                        }
                    }
                }

                // Photo orders take precedence: the signature dialog appears only when no order
                // was selected for photos.
                if (arrayOfCommandes.size() > 0) {
                    // The fetch can finish after the view is destroyed; then no dialog is shown.
                    if (getView() == null) {
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.Photo_refusee))
                            .setPositiveButton(R.string.Voir, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    final APDetailFragment detailFragment = new APDetailFragment();
                                    // Only the first selected order is opened, whatever the size
                                    // of the list.
                                    detailFragment.commande = arrayOfCommandes.get(0);
                                    activity.pushFragment(detailFragment, true);
                                    // Handler() binds to the looper of the thread running this
                                    // click callback; reprendreAction runs 500 ms after the push,
                                    // on the fragment created here.
                                    Handler handler = new Handler();
                                    Runnable r = new Runnable() {
                                        public void run() {
                                            detailFragment.reprendreAction();
                                        }
                                    };
                                    handler.postDelayed(r, 500);
                                }
                            })
                            .setNegativeButton(R.string.Annuler, new DialogInterface.OnClickListener() {
                                // Annuler only dismisses the dialog; the order lists are kept as
                                // they are.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else if (arrayOfCommandesSignatures.size() > 0) {
                    if (getView() == null) {
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.Signature_refusee))
                            .setPositiveButton(R.string.Voir, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Same flow as the photo dialog, but it opens the first
                                    // signature order and calls reprendreSignatureAction after the
                                    // delay.
                                    final APDetailFragment detailFragment = new APDetailFragment();
                                    detailFragment.commande = arrayOfCommandesSignatures.get(0);
                                    activity.pushFragment(detailFragment, true);
                                    Handler handler = new Handler();
                                    Runnable r = new Runnable() {
                                        public void run() {
                                            detailFragment.reprendreSignatureAction();
                                        }
                                    };
                                    handler.postDelayed(r, 500);
                                }
                            })
                            .setNegativeButton(R.string.Annuler, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
        }
    }
}
