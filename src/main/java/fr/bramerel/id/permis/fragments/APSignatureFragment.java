/*
 * Gets the user's signature for the current order. initViews wires the back and menu icons and at
 * once starts APSignatureActivity through loadPickerPhoto, which also sets this fragment on the
 * activity; the photo button starts that screen again. When validateBitmap is called with a
 * bitmap, it writes the bitmap as a JPEG under IMAGE_PATH and attaches the file to the activity's
 * current order. For kTypePermis it then moves on to the order form. cancel goes back, and refresh
 * pushes the signature confirmation screen.
 */
package fr.bramerel.id.permis.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.R;
import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.activities.APSignatureActivity;
import fr.bramerel.id.permis.utils.APFonts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class APSignatureFragment extends Fragment {
    private APMainActivity activity;
    public boolean isBack;
    /**
     * Files go straight under this absolute path. If the images directory does not exist,
     * FileOutputStream throws FileNotFoundException, an IOException, which leads to the error
     * dialog in validateBitmap.
     */
    public static String IMAGE_PATH = "/data/data/fr.bramerel.id.permis/images/";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (APMainActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signature, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    public void initViews(){
        ImageView backImageView = getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.back(true);
            }
        });

        // titre header
        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setTypeface(APFonts.getLatoRegular(this.activity));

        ImageView btnMenuImageView = getView().findViewById(R.id.btnMenuImageView);
        btnMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        // textview description centree
        TextView contentTextView =  getView().findViewById(R.id.contentTextView);
        contentTextView.setTypeface(APFonts.getLatoBold(this.activity));

        TextView content2TextView =  getView().findViewById(R.id.content2TextView);
        content2TextView.setTypeface(APFonts.getLatoRegular(this.activity));

        ImageView btnPhotoImageView =  getView().findViewById(R.id.btnPhotoImageView);
        btnPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPickerPhoto();
            }
        });

        // The signature screen opens as soon as this view is set up, with no tap needed.
        loadPickerPhoto();

        // This only prints to standard output whether an order is present; neither branch changes
        // the flow.
        if(activity.currentCommande == null){
            System.out.println("LOGDEV validerAction initViewssignature commande null !!!!");
        }
        else{
            System.out.println("LOGDEV validerAction initViewssignature commande not null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        System.out.println("LOGDEV ONERESUME");
    }

    public void loadPickerPhoto(){
        // The activity's signatureFragment points to this fragment before the signature screen
        // starts, and stays so while that screen is open.
        activity.signatureFragment = this;

        Intent intent = new Intent(activity,APSignatureActivity.class);
        // Started through the activity, so REQUEST_SIGNATURE returns to the activity's
        // onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(intent, APMainActivity.REQUEST_SIGNATURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both request codes restart the signature screen only when at least one result came back
        // and the first was granted. A denial, or an empty result as when the request is
        // cancelled, does nothing.
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPickerPhoto();
                }
                return;
            }
            case 124: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPickerPhoto();
                }
            }
        }
    }

    public void cancel(){
        activity.back(false);
    }

    public void validateBitmap(Bitmap bitmapSignature){
        // The file name is fixed, so each validation overwrites the previous signature file.
        File file = new File(IMAGE_PATH + "currentSignature.jpg");
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            // JPEG quality 100 is the highest setting. The stream is flushed and closed before the
            // file is attached to the order.
            bitmapSignature.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch(IOException e) {
            // The order keeps no signature that was not written; the user stays on this step.
            new AlertDialog.Builder(activity).setMessage(getString(R.string.error_message)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
            return;
        }

        if(activity.currentCommande == null){
            System.out.println("LOGDEV commande null !!!!");
        }

        activity.currentCommande.setSignature(file);

        // Only the kTypePermis flow moves on from here. For any other typePhoto the file is
        // attached and the user stays on this screen.
        if(activity.typePhoto == APMainActivity.kTypePermis){
            activity.back(false);
            APCommandeInfosFragment commandeInfosFragment = new APCommandeInfosFragment();
            activity.pushFragment(commandeInfosFragment, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refresh(){
        APValiderSignatureFragement validerSignatureFragment = new APValiderSignatureFragement();
        // refresh pushes the confirmation screen on top of this one rather than replacing it.
        activity.pushFragment(validerSignatureFragment, true);
    }
}
