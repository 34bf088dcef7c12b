/*
 * Each method wraps one order, payment or pricing endpoint of the remote server: it builds a
 * request, sends it and turns the reply into an APResultFlux. Form-encoded calls go through
 * callHttpWithPostBody. Multipart calls, which carry text fields and JPEG files from IMAGE_PATH,
 * go through APWebServicesMultipartUtility, and deleteCommande uses a GET through callHttp. Every
 * URL is kURLHost joined to an endpoint path from APWebServicesConstantes. Replies are parsed as a
 * JSONArray or JSONObject, and six methods also read a positive integer error field, or a bare
 * positive integer reply, as a server error code. Methods that read idPromo require the context to
 * be an APMainActivity.
 */
package fr.bramerel.id.permis.webservices;

import android.content.Context;
import android.os.Build;

import com.facebook.appevents.AppEventsLogger;

import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.models.APCommande;
import fr.bramerel.id.permis.models.APPayment;
import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAppPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only shared state is IMAGE_PATH; each method creates its own APResultFlux and its own
 * connection, so calls share nothing but the image files on disk.
 */
public class APWebServicesCommande {

  /**
   * Directory the multipart methods read currentImage.jpg, currentImageRecadre.jpg and
   * currentSignature.jpg from; the methods here only read these files and never create them. File
   * names are joined straight onto it, so it must keep its trailing slash, and because it is
   * public and not final, reassigning it redirects every upload at once.
   */
  public static String IMAGE_PATH = "/data/data/fr.bramerel.id.permis/images/";

  /**
   * Posts an empty body, so callHttpWithPostBody writes nothing and sends a bare POST. Only a
   * top-level JSON array counts as success; a JSON object or an empty reply fails the JSONArray
   * parse and sets the error flag.
   */
  public static APResultFlux getPrix(Context context) {
    APResultFlux resultFlux = new APResultFlux();
    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxPrix;
    String body = new String();
    String response = callHttpWithPostBody(requestURL, body);

    // callHttpWithPostBody returns its accumulated text, which starts as an empty string, rather
    // than null, so a failed request reaches the parse below and is flagged there instead of in
    // the else branch.
    if (response != null) {
      try {
        final JSONArray tempData = new JSONArray(response);
        resultFlux.setError(false);
        resultFlux.setDataArray(tempData);

      } catch (final JSONException e) {
        // if the response does not enclose a JSONArray, then ignore the response
        resultFlux.setError(true);
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  /**
   * Lists the orders for the client id held in APAppPreferences; as in getPrix, the reply must be
   * a JSON array to count as success.
   */
  public static APResultFlux getCommandes(Context context) {
    APResultFlux resultFlux = new APResultFlux();

    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxCommandes;

    APAppPreferences appPreferences = new APAppPreferences(context);
    String body = new String();
    body = "client_id=" + appPreferences.compteClientId();
    String response = callHttpWithPostBody(requestURL, body);

    if (response != null) {
      try {
        final JSONArray tempData = new JSONArray(response);
        resultFlux.setError(false);
        resultFlux.setDataArray(tempData);

      } catch (final JSONException e) {
        // if the response does not enclose a JSONArray, then ignore the response
        resultFlux.setError(true);
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  /**
   * Creates an order with no payment data and expects a JSON object; no error field is inspected,
   * so any object that parses counts as success.
   */
  public static APResultFlux addCommandeGratuite(Context context) {
    APResultFlux resultFlux = new APResultFlux();

    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxCommandeGratuite;

    APAppPreferences appPreferences = new APAppPreferences(context);
    String body = new String();

    body = "client_id=" + appPreferences.compteClientId();
    // typeEnvois is fixed at 1 here, whereas the paid calls take it from APPayment.getTypeEnvoi().
    body += "&typeEnvois=" + 1;

    String response = callHttpWithPostBody(requestURL, body);

    if (response != null) {
      try {
        final JSONObject tempData = new JSONObject(response);
        resultFlux.setError(false);
        resultFlux.setData(tempData);
      }
      catch (final JSONException e) {
        // if the response does not enclose an JSONObject, then ignore the response
        resultFlux.setError(true);
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  /**
   * Uploads an image for an existing order, identified only by document_id, then applies the error
   * decoding shared with miseAJourSigna and setCommande.
   */
  public static APResultFlux miseAJourPhoto(APCommande aCommande, Context context) {
    APResultFlux resultFlux = new APResultFlux();
    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxMiseAJourPhoto;

    String responseString = "";

    try {
      APWebServicesMultipartUtility aMultipart = new APWebServicesMultipartUtility(requestURL, "utf-8", "POST");

      aMultipart.addFormField("document_id", String.valueOf(aCommande.getDocumentId()));

      // Always reads currentImage.jpg, unlike setCommande, which picks the file according to
      // isGratuit.
      File fileImgRecadre = new File(IMAGE_PATH + "currentImage.jpg");

      aMultipart.addFilePart("photo", fileImgRecadre);

      responseString = aMultipart.finish();

      if (responseString != null) {
        try {
          final JSONObject tempData = new JSONObject(responseString);
          // error starts at 0 so that a reply with no error key, where getInt throws and the empty
          // catch swallows it, counts as success. Example: {"error":2} sets the flag and code 2
          // and keeps no data, while {"error":0} or {"ok":1} both keep the object as data.
          int error = 0;
          try {
            error = tempData.getInt("error");
            if (error > 0) {
              error = tempData.getInt("error");
              resultFlux.setError(true);
              resultFlux.setCode(tempData.getInt("error"));
            }
          } catch (JSONException e1) {
          }
          if (error <= 0) {
            resultFlux.setError(false);
            resultFlux.setData(tempData);
          }
        } catch (final JSONException e) {
          // if the response does not enclose an JSONObject, then ignore the response
          resultFlux.setError(true);
          // When the reply is not a JSON object, a bare positive integer becomes the code.
          // Example: "5" gives code 5, while "0", "-1" or plain text leave the code unset. The
          // error flag stays set in every one of these cases.
          try {
            if (Integer.parseInt(responseString) > 0) {
              resultFlux.setCode(Integer.parseInt(responseString));
            }
          } catch (NumberFormatException e1) {
            e1.printStackTrace();
          }
          e.printStackTrace();
        }
      } else {
        resultFlux.setError(true);
      }
    } catch (IOException e) {
      // An IOException while building or sending the request skips every setError call, so the
      // returned flux keeps whatever default the APResultFlux constructor gives it.
      e.printStackTrace();
    }

    return resultFlux;
  }

  /**
   * Same flow as miseAJourPhoto, with currentSignature.jpg sent under the name signature; the file
   * is attached without the exists check that setCommande and commandeInput make.
   */
  public static APResultFlux miseAJourSigna(APCommande aCommande, Context context) {
    APResultFlux resultFlux = new APResultFlux();
    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxMiseAJourSigna;
    String responseString = "";

    try {
      APWebServicesMultipartUtility aMultipart = new APWebServicesMultipartUtility(requestURL, "utf-8", "POST");

      aMultipart.addFormField("document_id", String.valueOf(aCommande.getDocumentId()));

      File fileSignature = new File(IMAGE_PATH + "currentSignature.jpg");
      aMultipart.addFilePart("signature", fileSignature);

      responseString = aMultipart.finish();

      if (responseString != null) {
        try {
          final JSONObject tempData = new JSONObject(responseString);
          int error = 0;
          try {
            error = tempData.getInt("error");
            if (error > 0) {
              error = tempData.getInt("error");
              resultFlux.setError(true);
              resultFlux.setCode(tempData.getInt("error"));
            }
          } catch (JSONException e1) {
          }
          if (error <= 0) {
            resultFlux.setError(false);
            resultFlux.setData(tempData);
          }
        } catch (final JSONException e) {
          // if the response does not enclose an JSONObject, then ignore the response
          resultFlux.setError(true);
          try {
            if (Integer.parseInt(responseString) > 0) {
              resultFlux.setCode(Integer.parseInt(responseString));
            }
          } catch (NumberFormatException e1) {
            e1.printStackTrace();
          }
          e.printStackTrace();
        }
      } else {
        resultFlux.setError(true);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return resultFlux;
  }

  /**
   * Re-sends the contact fields and images of an existing order, identified by document_id, and
   * decodes the reply with the same error field and bare-integer rules as miseAJourPhoto.
   */
  public static APResultFlux setCommande(APCommande aCommande, Context context) {
    APResultFlux resultFlux = new APResultFlux();

    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxCommandeMiseAJour;
    String responseString = "";

    try {
      APWebServicesMultipartUtility aMultipart = new APWebServicesMultipartUtility(requestURL, "utf-8", "POST");

      aMultipart.addFormField("document_id", String.valueOf(aCommande.getDocumentId()));

      aMultipart.addFormField("nom", String.valueOf(aCommande.getNom()));

      aMultipart.addFormField("prenom", String.valueOf(aCommande.getPrenom()));

      aMultipart.addFormField("telephone", String.valueOf(aCommande.getTelephone()));

      aMultipart.addFormField("email", String.valueOf(aCommande.getEmail()));

      aMultipart.addFormField("adresse", String.valueOf(aCommande.getAdresse()));

      aMultipart.addFormField("codepostal", String.valueOf(aCommande.getCodePostal()));

      aMultipart.addFormField("ville", String.valueOf(aCommande.getVille()));

      // Builds the device label from model, brand, release and API level, and puts the
      // manufacturer in front only when the label does not already start with it. Example:
      // manufacturer Maker, model Z1, brand mk, release 10, SDK 29 gives "Maker Z1 mk (10)
      // API-29"; with model "Maker Z1", the same text results without Maker appearing twice.
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      String brand = Build.BRAND;
      String version = Build.VERSION.RELEASE;
      int sdk = Build.VERSION.SDK_INT;
      String typePhone = model + " " + brand + " (" + version + ") API-" + sdk;
      if (!typePhone.startsWith(manufacturer)) {
        typePhone = manufacturer + " " + typePhone;
      }
      aMultipart.addFormField("typePhone", String.valueOf(typePhone));

      // The isGratuit flag picks currentImageRecadre.jpg; any other order sends currentImage.jpg.
      // Both go under the same form name, photo, so the server sees one field either way.
      if (aCommande.isGratuit()) {
        System.out.println("LOGCLEM TEST CLEMENT IMAGE currentImageRecadre");
        File fileImgRecadre = new File(IMAGE_PATH + "currentImageRecadre.jpg");
        aMultipart.addFilePart("photo", fileImgRecadre);
      } else {
        System.out.println("LOGCLEM TEST CLEMENT IMAGE currentImage");
        File fileImgRecadre = new File(IMAGE_PATH + "currentImage.jpg");
        aMultipart.addFilePart("photo", fileImgRecadre);
      }
      File fileSignature = new File(IMAGE_PATH + "currentSignature.jpg");
      // The signature part is optional here; it is added only when the file exists, so the request
      // still goes out without it.
      if (fileSignature.exists()) {
        aMultipart.addFilePart("signature", fileSignature);
      }

      responseString = aMultipart.finish();

      if (responseString != null) {
        try {
          final JSONObject tempData = new JSONObject(responseString);
          int error = 0;
          try {
            error = tempData.getInt("error");
            if (error > 0) {
              error = tempData.getInt("error");
              resultFlux.setError(true);
              resultFlux.setCode(tempData.getInt("error"));
            }
          } catch (JSONException e1) {
          }
          if (error <= 0) {
            resultFlux.setError(false);
            resultFlux.setData(tempData);
          }
        } catch (final JSONException e) {
          // if the response does not enclose an JSONObject, then ignore the response
          resultFlux.setError(true);
          try {
            if (Integer.parseInt(responseString) > 0) {
              resultFlux.setCode(Integer.parseInt(responseString));
            }
          } catch (NumberFormatException e1) {
            e1.printStackTrace();
          }
          e.printStackTrace();
        }
      } else {
        resultFlux.setError(true);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return resultFlux;
  }

  /**
   * Reports a completed payment with its create time, transaction, intent and state. The reply is
   * decoded with the same error field and bare-integer rules as the multipart calls.
   */
  public static APResultFlux validatePayment(APPayment aPayment, Context context) {
    APResultFlux resultFlux = new APResultFlux();
    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxValidatePayment;

    APAppPreferences appPreferences = new APAppPreferences(context);
    String body = new String();
    body = "client_id=" + appPreferences.compteClientId();
    body += "&create_time=" + aPayment.getCreateTime();
    body += "&trans=" + aPayment.getTrans();
    body += "&intent=" + aPayment.getIntent();
    body += "&state=" + aPayment.getState();
    body += "&typeEnvois=" + aPayment.getTypeEnvoi();
    // Casts the context to APMainActivity to read idPromo; any other context throws
    // ClassCastException, which nothing in this method catches. promo_id is sent only for a
    // positive id, so 0 or a negative value sends no promotion field.
    int idPromo = ((APMainActivity ) context).idPromo;
    if (idPromo > 0) {
      body += "&promo_id=" + idPromo;
    }
    String response = callHttpWithPostBody(requestURL, body);

    if (response != null) {
      try {
        final JSONObject tempData = new JSONObject(response);
        int error = 0;
        try {
          error = tempData.getInt("error");
          if (error > 0) {
            resultFlux.setError(true);
            resultFlux.setCode(tempData.getInt("error"));
          }
        } catch (JSONException e1) {
        }
        if (error <= 0) {
          resultFlux.setError(false);
          resultFlux.setData(tempData);
        }
      } catch (final JSONException e) {
        // if the response does not enclose an JSONObject, then ignore the response
        resultFlux.setError(true);
        try {
          // For a non-200 status, callHttpWithPostBody returns the error-stream text, so an error
          // body that is a bare positive integer also lands here as a code.
          if (Integer.parseInt(response) > 0) {
            resultFlux.setCode(Integer.parseInt(response));
          }
        } catch (NumberFormatException e1) {
          e1.printStackTrace();
        }
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  /**
   * Creates a new paid order in one multipart request. It carries the contact fields, typeEnvois,
   * client_id, amount, an optional promo_id, the device label, currentImage.jpg and an optional
   * signature. Any reply that parses as a JSON object counts as success; the error field is not
   * inspected here.
   */
  public static APResultFlux commandeInput(APPayment aPayment, APCommande aCommande, Context context) {
    APResultFlux resultFlux = new APResultFlux();

    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxCommandeInput;
    String responseString = "";
    APAppPreferences appPreferences = new APAppPreferences(context);
    // The event name is ACHAT_ followed by getTypeEnvoi(). It is logged through AppEventsLogger
    // before the upload starts, so it is recorded even when the request then fails.
    AppEventsLogger logger = AppEventsLogger.newLogger(context);
    logger.logEvent("ACHAT_" + aPayment.getTypeEnvoi());

    try {
      APWebServicesMultipartUtility aMultipart = new APWebServicesMultipartUtility(requestURL, "utf-8", "POST");

      aMultipart.addFormField("nom", String.valueOf(aCommande.getNom()));

      aMultipart.addFormField("prenom", String.valueOf(aCommande.getPrenom()));

      aMultipart.addFormField("telephone", String.valueOf(aCommande.getTelephone()));

      aMultipart.addFormField("email", String.valueOf(aCommande.getEmail()));

      aMultipart.addFormField("adresse", String.valueOf(aCommande.getAdresse()));

      aMultipart.addFormField("codepostal", String.valueOf(aCommande.getCodePostal()));

      aMultipart.addFormField("ville", String.valueOf(aCommande.getVille()));

      // Type d'envoi
      aMultipart.addFormField("typeEnvois", String.valueOf(aPayment.getTypeEnvoi()));

      // Client id 
      aMultipart.addFormField("client_id", String.valueOf(appPreferences.compteClientId()));

      // Montant commande
      aMultipart.addFormField("amount", String.valueOf(aPayment.getAmount()));

      // This cast sits inside a try that catches only IOException, so a context that is not an
      // APMainActivity still propagates a ClassCastException to the caller.
      int idPromo = ((APMainActivity ) context).idPromo;
      if (idPromo > 0) {
        aMultipart.addFormField("promo_id", String.valueOf(idPromo));
      }

      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      String brand = Build.BRAND;
      String version = Build.VERSION.RELEASE;
      int sdk = Build.VERSION.SDK_INT;
      // Same device label rule as in setCommande.
      String typePhone = model + " " + brand + " (" + version + ") API-" + sdk;
      if (!typePhone.startsWith(manufacturer)) {
        typePhone = manufacturer + " " + typePhone;
      }
      aMultipart.addFormField("typePhone", String.valueOf(typePhone));


      // Photos
      File fileImgRecadre = new File(IMAGE_PATH + "currentImage.jpg");
      aMultipart.addFilePart("photo", fileImgRecadre);
      File fileSignature = new File(IMAGE_PATH + "currentSignature.jpg");
      if (fileSignature.exists()) {
        aMultipart.addFilePart("signature", fileSignature);
      }

      responseString = aMultipart.finish();

      // The raw reply is printed before the null check, so a null reply shows up in the output as
      // the text null.
      System.out.println("[setCommande] responseString " + responseString);
      if (responseString != null) {
        try {
          final JSONObject tempData = new JSONObject(responseString);
          resultFlux.setError(false);
          resultFlux.setData(tempData);
        } catch (final JSONException e) {
          // if the response does not enclose an JSONObject, then ignore the response
          resultFlux.setError(true);
          e.printStackTrace();
        }
      } else {
        resultFlux.setError(true);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return resultFlux;
  }

  /**
   * Posts to the same endpoint as commandeInput with the same text fields plus linked_documentId,
   * taken from the given APCommande. It attaches no photo or signature, logs no event and, like
   * commandeInput, inspects no error field.
   */
  public static APResultFlux commandeInputSecondAnts(APPayment aPayment, APCommande aCommande, Context context) {
    APResultFlux resultFlux = new APResultFlux();

    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxCommandeInput;
    String responseString = "";
    APAppPreferences appPreferences = new APAppPreferences(context);

    try {
      APWebServicesMultipartUtility aMultipart = new APWebServicesMultipartUtility(requestURL, "utf-8", "POST");

      aMultipart.addFormField("nom", String.valueOf(aCommande.getNom()));

      aMultipart.addFormField("prenom", String.valueOf(aCommande.getPrenom()));

      aMultipart.addFormField("telephone", String.valueOf(aCommande.getTelephone()));

      aMultipart.addFormField("email", String.valueOf(aCommande.getEmail()));

      aMultipart.addFormField("adresse", String.valueOf(aCommande.getAdresse()));

      aMultipart.addFormField("codepostal", String.valueOf(aCommande.getCodePostal()));

      aMultipart.addFormField("ville", String.valueOf(aCommande.getVille()));

      // Type d'envoi
      aMultipart.addFormField("typeEnvois", String.valueOf(aPayment.getTypeEnvoi()));

      // Client id 
      aMultipart.addFormField("client_id", String.valueOf(appPreferences.compteClientId()));

      // Montant commande
      aMultipart.addFormField("amount", String.valueOf(aPayment.getAmount()));

      // Same APMainActivity requirement and positive-only rule for idPromo as in commandeInput.
      int idPromo = ((APMainActivity ) context).idPromo;
      if (idPromo > 0) {
        aMultipart.addFormField("promo_id", String.valueOf(idPromo));
      }

      // Document Id 
      aMultipart.addFormField("linked_documentId", String.valueOf(aCommande.getDocumentId()));

      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      String brand = Build.BRAND;
      String version = Build.VERSION.RELEASE;
      int sdk = Build.VERSION.SDK_INT;
      String typePhone = model + " " + brand + " (" + version + ") API-" + sdk;
      if (!typePhone.startsWith(manufacturer)) {
        typePhone = manufacturer + " " + typePhone;
      }
      aMultipart.addFormField("typePhone", String.valueOf(typePhone));

      responseString = aMultipart.finish();

      if (responseString != null) {
        try {
          final JSONObject tempData = new JSONObject(responseString);
          resultFlux.setError(false);
          resultFlux.setData(tempData);
        } catch (final JSONException e) {
          // if the response does not enclose an JSONObject, then ignore the response
          resultFlux.setError(true);
          e.printStackTrace();
        }
      } else {
        resultFlux.setError(true);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return resultFlux;
  }

  /**
   * Sends client_id and document_id and accepts any JSON object reply as success, without checking
   * an error field.
   */
  public static APResultFlux updatepaymentstatus(APCommande aCommande, Context context) {
    APResultFlux resultFlux = new APResultFlux();
    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxUpdatepaymentstatus;

    APAppPreferences appPreferences = new APAppPreferences(context);
    String body = new String();
    body = "client_id=" + appPreferences.compteClientId();
    body += "&document_id=" + aCommande.getDocumentId();

    String response = callHttpWithPostBody(requestURL, body);

    if (response != null) {
      try {
        final JSONObject tempData = new JSONObject(response);
        resultFlux.setError(false);
        resultFlux.setData(tempData);
      } catch (final JSONException e) {
        // if the response does not enclose an JSONObject, then ignore the response
        resultFlux.setError(true);
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  /**
   * Card variant of validatePayment: it sends token, amount, typeEnvois and an optional promo_id,
   * and decodes the reply with the same error field and bare-integer rules.
   */
  public static APResultFlux validatePaymentCreditCard(APPayment aPayment, Context context) {
    APResultFlux resultFlux = new APResultFlux();
    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxValidatePaymentCreditCard;

    APAppPreferences appPreferences = new APAppPreferences(context);
    String body = new String();
    body = "client_id=" + appPreferences.compteClientId();
    body += "&token=" + aPayment.getToken();
    body += "&amount=" + aPayment.getAmount();
    body += "&typeEnvois=" + aPayment.getTypeEnvoi();
    // Same APMainActivity requirement as validatePayment; only a positive idPromo adds promo_id.
    int idPromo = ((APMainActivity ) context).idPromo;
    if (idPromo > 0) {
      body += "&promo_id=" + idPromo;
    }

    String response = callHttpWithPostBody(requestURL, body);

    if (response != null) {
      try {
        final JSONObject tempData = new JSONObject(response);
        int error = 0;
        try {
          error = tempData.getInt("error");
          if (error > 0) {
            resultFlux.setError(true);
            resultFlux.setCode(tempData.getInt("error"));
          }
        } catch (JSONException e1) {
        }
        if (error <= 0) {
          resultFlux.setError(false);
          resultFlux.setData(tempData);
        }
      } catch (final JSONException e) {
        // if the response does not enclose an JSONObject, then ignore the response
        resultFlux.setError(true);
        try {
          if (Integer.parseInt(response) > 0) {
            resultFlux.setCode(Integer.parseInt(response));
          }
        } catch (NumberFormatException e1) {
          e1.printStackTrace();
        }
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  /**
   * Sends the nonce with typeEnvois, amount and token; unlike the other payment calls, it never
   * adds promo_id. The reply goes through the shared error field and bare-integer decoding.
   */
  public static APResultFlux postNonce(APPayment aPayment, Context context) {
    APResultFlux resultFlux = new APResultFlux();
    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxPostNonce;

    APAppPreferences appPreferences = new APAppPreferences(context);
    String body = new String();
    body = "client_id=" + appPreferences.compteClientId();
    body += "&typeEnvois=" + aPayment.getTypeEnvoi();
    body += "&nonceFromTheClient=" + aPayment.getNonce();
    body += "&amount=" + aPayment.getAmount();
    body += "&token=" + aPayment.getToken();

    String response = callHttpWithPostBody(requestURL, body);

    // Printed before the null check, so after a failed request the output shows an empty string,
    // since callHttpWithPostBody returns "" rather than null.
    System.out.println("[postNonce] responseString " + response);
    if (response != null) {
      try {
        final JSONObject tempData = new JSONObject(response);
        int error = 0;
        try {
          error = tempData.getInt("error");
          if (error > 0) {
            resultFlux.setError(true);
            resultFlux.setCode(tempData.getInt("error"));
          }
        } catch (JSONException e1) {
        }
        if (error <= 0) {
          resultFlux.setError(false);
          resultFlux.setData(tempData);
        }
      } catch (final JSONException e) {
        // if the response does not enclose an JSONObject, then ignore the response
        resultFlux.setError(true);
        try {
          if (Integer.parseInt(response) > 0) {
            resultFlux.setCode(Integer.parseInt(response));
          }
        } catch (NumberFormatException e1) {
          e1.printStackTrace();
        }
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  /**
   * Takes the document id as an int instead of an APCommande and accepts any JSON object reply,
   * with no error-field check.
   */
  public static APResultFlux getPlaquette(Context context, int documentId) {
    APResultFlux resultFlux = new APResultFlux();

    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxCommandeGetPlaquette;

    String body = new String();

    body = "document_id=" + documentId;

    String response = callHttpWithPostBody(requestURL, body);

    if (response != null) {
      try {
        final JSONObject tempData = new JSONObject(response);
        resultFlux.setError(false);
        resultFlux.setData(tempData);
      } catch (final JSONException e) {
        // if the response does not enclose an JSONObject, then ignore the response
        resultFlux.setError(true);
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  /**
   * Empty-body POST like getPrix, but here the reply must be a JSON object; a JSON array fails the
   * parse and sets the error flag.
   */
  public static APResultFlux getToken(Context context) {
    APResultFlux resultFlux = new APResultFlux();
    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxToken;
    String body = new String();
    String response = callHttpWithPostBody(requestURL, body);

    if (response != null) {
      try {
        final JSONObject tempData = new JSONObject(response);
        resultFlux.setError(false);
        resultFlux.setData(tempData);

      } catch (final JSONException e) {
        // if the response does not enclose an JSONObject, then ignore the response
        resultFlux.setError(true);
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  public static APResultFlux deleteCommande(Context context, APCommande aCommande) {
    APResultFlux resultFlux = new APResultFlux();

    // The document id is appended directly to kFluxCommandeDelete, so that constant must already
    // end with whatever separator comes before the id.
    String requestURL = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxCommandeDelete + aCommande.getDocumentId();

    // callHttp can return null, which makes the else branch below reachable here, unlike in the
    // POST-based methods.
    String result = callHttp(requestURL);

    if (result != null) {
      try {
        final JSONObject tempData = new JSONObject(result);
        resultFlux.setError(false);
        resultFlux.setData(tempData);

      } catch (final JSONException e) {
        // if the response does not enclose an JSONObject, then ignore the response
        resultFlux.setError(true);
        e.printStackTrace();
      }
    } else {
      resultFlux.setError(true);
    }
    return resultFlux;
  }

  /**
   * Sends a blocking form POST and returns the reply body as one string with line breaks removed.
   * aBody must already be in key=value&key=value form, because it is written as given. Replies
   * with and without a 200 status are both returned as text.
   */
  public static String callHttpWithPostBody(String aUrlStr, String aBody) {
    HttpURLConnection urlConnection;
    String url;
    String data = "";
    try {
      url = aUrlStr;
      URL urlCon = new URL(url);
      urlConnection = (HttpURLConnection) urlCon.openConnection();
      urlConnection.setReadTimeout(15000); // set the timeout for reading from the connection to 15 seconds.
      urlConnection.setConnectTimeout(15000); // set the timeout for connecting connection to 15 seconds.
      urlConnection.setRequestMethod("POST");
      urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      urlConnection.setRequestProperty("Accept", "application/json");
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);

      // ボディをセットする。
      if (aBody != null && aBody.length() > 0) {
        OutputStream os = urlConnection.getOutputStream();
        // The body is written as UTF-8 and the stream is flushed and closed before getResponseCode
        // below reads the status.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(aBody);
        writer.flush();
        writer.close();
        os.close();
      }
      int responseCode = urlConnection.getResponseCode();
      // A non-200 reply is read from the error stream, so the caller sees the reply text and
      // cannot tell the two apart.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        String line = "";
        // readLine strips line separators and the lines are joined directly, which JSON parsing
        // tolerates; without an explicit charset, the reader uses the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        while ((line = reader.readLine()) != null) {
          data = data + line;
        }
        reader.close();
      } else {
        String line = "";
        // getErrorStream returns null when the server sent no error body; InputStreamReader then
        // throws NullPointerException, the catch-all absorbs it and data stays empty.
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
        while ((line = reader.readLine()) != null) {
          data = data + line;
        }
        reader.close();
      }
      urlConnection.disconnect();
    } catch (Exception e) {

      // Catches every exception, including malformed URLs, timeouts and the null error stream
      // case, so this method never throws and never returns null; a failure yields whatever text
      // had been read, usually "".
      e.printStackTrace();
    }
    return data;
  }

  /**
   * GET helper used by deleteCommande. It returns null on failure, and because
   * HttpURLConnection.getInputStream throws for status codes of 400 and above, an error reply
   * comes back as null, unlike in callHttpWithPostBody.
   */
  private static String callHttp(String url) {

    StringBuilder result = null;
    HttpURLConnection con = null;

    try {
      URL obj = new URL(url);
      con = (HttpURLConnection) obj.openConnection();
      con.setRequestMethod("GET");
      con.setRequestProperty("Accept", "application/json");
      con.setDoInput(true);
      con.connect();
      InputStream in = con.getInputStream();

      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
      String line;

      // The builder is created only after getInputStream succeeds, so null means the failure came
      // before any reading, while an IOException during readLine returns the partial text read so
      // far.
      result = new StringBuilder();

      while ((line = reader.readLine()) != null) {
        result.append(line);
      }
      reader.close();
      con.disconnect();
    } catch (IOException e) {
    }
    return (result != null) ? result.toString() : null;
  }
}
