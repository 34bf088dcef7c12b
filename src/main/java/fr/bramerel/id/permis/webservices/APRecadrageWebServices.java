/*
 * Uploads the current image as a multipart POST to a resize endpoint and returns the parsed
 * result. The request carries the fields type=photo and do_apply_detouring, plus the file
 * currentImage.jpg from IMAGE_PATH.
 */
package fr.bramerel.id.permis.webservices;

import android.content.Context;

import fr.bramerel.id.permis.models.APResultFlux;

import java.io.File;
import java.io.IOException;

public class APRecadrageWebServices {

    public static String kURLHostRecadrage = "https://recadrage-api.example/";

    public static String kFluxFileResize =  "file/resize";


    static public String IMAGE_PATH = "/data/data/fr.bramerel.id.permis/images/";


    public static APResultFlux uploadFile(Context context, int doApplyDetouring) {

        // Created before the request, so an empty result is returned if an IOException occurs.
        APResultFlux retour = new APResultFlux();

        String url = kURLHostRecadrage+kFluxFileResize;
        try {
            APWebServicesMultipartUtility multipart = new APWebServicesMultipartUtility(url, "utf-8","POST");

            multipart.addFormField("type","photo");
            // The int is sent as its decimal text; for example, 1 becomes "1".
            multipart.addFormField("do_apply_detouring",doApplyDetouring+"");

            // The file is read from a fixed name under IMAGE_PATH.
            File file = new File(IMAGE_PATH+"currentImage.jpg");

            multipart.addFilePart("file", file);


            System.out.println("LOGAPP [uploadFile] start");
            // The response is read here, and its result replaces the empty one.
            retour = multipart.finishInput();
            System.out.println("LOGAPP [uploadFile] end");


        } catch (IOException e) {
            System.out.println("LOGAPP [uploadFile] exception "+e.getLocalizedMessage());
            e.printStackTrace();
        }


        return retour;
    }


}
