/*
 * Sends account requests (login, authentication, creation, social-network login, password reset,
 * email change and promo-code check) to the backend as form-encoded POSTs, and turns each JSON
 * reply into an APResultFlux. Each public method builds its URL from APWebServicesConstantes,
 * assembles a form body and calls callHttpWithPostBody. It then reads the integer "error" field: a
 * value above zero marks the result as failed with that code, and anything else counts as success.
 * On success, the login, authenticate, creation and social-login methods save the returned
 * client_id through APAppPreferences, and updateMail later reads that id back to identify the
 * account.
 */
package fr.bramerel.id.permis.webservices;

import android.content.Context;
import android.os.Build;

import fr.bramerel.id.permis.models.APResultFlux;
import fr.bramerel.id.permis.utils.APAppPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and keep no fields, so the only state shared between calls is the client
 * id held in APAppPreferences.
 */
public class APWebServicesCompte {

    /** A typed value as a form field, so that &, +, = and % reach the server as typed. */
    private static String encode(String value) {
        try {
            // String.valueOf turns a null argument into the text "null", so a missing value is
            // sent as that word instead of throwing; for example "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // value is not expected to run.
            return value;
        }
    }

    /**
     * Posts the email and password to the login path and, on success, stores client_id as the
     * account id. The returned error flag is true on any network, parse or server failure, and the
     * server's code is set only in the server-failure case.
     */
    public static APResultFlux userLogin(String email, String password, Context context) {
        APResultFlux appFlux = new APResultFlux();
        // Both keys start at 0, so a reply without "error" counts as success and a reply without
        // "client_id" stores "0".
        int errorKey = 0;
        int clientKey = 0;
        String urlTarget = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxLogin;
        // The body is key=value pairs joined by &, and the values pass through encode so that
        // separators inside them cannot split a field.
        String params = new String();
        params += "email=" + encode(email);
        params += "&password=" + encode(password);

        // When the request fails, callHttpWithPostBody returns an empty string rather than null;
        // the JSONObject constructor then throws on the empty text, and the outer catch marks the
        // result as an error.
        String responseString = callHttpWithPostBody(urlTarget, params);
        System.out.println("[userLogin] responseString " + responseString);
        if (responseString != null) {
            try {
                JSONObject data = new JSONObject(responseString);
                try {
                    // This read has its own catch, so a missing or non-numeric field keeps the
                    // default 0 instead of abandoning the whole reply.
                    errorKey = data.getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    clientKey = data.getInt("client_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only positive codes are failures: {"error":3} gives error true and code 3, while
                // {"error":0,"client_id":42} succeeds and stores "42".
                if (errorKey > 0) {
                    appFlux.setError(true);
                    appFlux.setCode(errorKey);
                } else {
                    appFlux.setError(false);
                    APAppPreferences prefs = new APAppPreferences(context);
                    // Concatenating with "" stores the int id as text, which is the form
                    // updateMail later appends to its body.
                    prefs.saveCompteClientId(clientKey + "");
                }
            } catch (JSONException e) {
                appFlux.setError(true);
                e.printStackTrace();
            }
        } else {
            appFlux.setError(true);
        }

        return appFlux;
    }

    /**
     * Follows the same flow as userLogin but against the authenticate path; a success here also
     * overwrites the stored client id.
     */
    public static APResultFlux userAuthenticate(String email, String password, Context context) {
        APResultFlux appFlux = new APResultFlux();
        int errorKey = 0;
        int clientKey = 0;
        String urlTarget = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxAuthenticate;
        String params = new String();
        params += "email=" + encode(email);
        params += "&password=" + encode(password);

        String responseString = callHttpWithPostBody(urlTarget, params);
        System.out.println("[userAuthenticate] responseString " + responseString);
        if (responseString != null) {
            try {
                JSONObject data = new JSONObject(responseString);
                try {
                    errorKey = data.getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    clientKey = data.getInt("client_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errorKey > 0) {
                    appFlux.setError(true);
                    appFlux.setCode(errorKey);
                } else {
                    appFlux.setError(false);
                    APAppPreferences prefs = new APAppPreferences(context);
                    prefs.saveCompteClientId(clientKey + "");
                }
            } catch (JSONException e) {
                appFlux.setError(true);
                e.printStackTrace();
            }
        } else {
            appFlux.setError(true);
        }

        return appFlux;
    }

    /**
     * Sends only the email, and the outcome comes from the "error" field alone; nothing is written
     * to preferences on either branch.
     */
    public static APResultFlux forgottenPassword(String email, Context context) {
        APResultFlux appFlux = new APResultFlux();
        int errorKey = 0;
        int clientKey = 0;
        String urlTarget = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxForgottenPassword;

        String params = new String();
        params += "email=" + encode(email);
        String responseString = callHttpWithPostBody(urlTarget, params);
        System.out.println("[forgottenPassword] responseString " + responseString);
        if (responseString != null) {
            try {
                JSONObject data = new JSONObject(responseString);
                try {
                    errorKey = data.getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    clientKey = data.getInt("client_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errorKey > 0) {
                    appFlux.setError(true);
                    appFlux.setCode(errorKey);
                } else {
                    appFlux.setError(false);
                }
            } catch (JSONException e) {
                appFlux.setError(true);
                e.printStackTrace();
            }
        } else {
            appFlux.setError(true);
        }

        return appFlux;
    }

    /**
     * Identifies the account by the client id that a previous successful login, authenticate,
     * creation or social login stored, so one of those must have run first. The field names
     * emailClient and IdClient differ from the other requests.
     */
    public static APResultFlux updateMail(String email, Context context) {
        APResultFlux appFlux = new APResultFlux();
        int errorKey = 0;
        int clientKey = 0;
        String urlTarget = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxUpdateMail;
        APAppPreferences prefs = new APAppPreferences(context);

        String params = new String();
        params += "emailClient=" + encode(email);
        // The id is appended as read, without encode; the methods in this class store it from an
        // int, so it holds only digits and possibly a minus sign.
        params += "&IdClient=" + prefs.compteClientId();
        String responseString = callHttpWithPostBody(urlTarget, params);
        System.out.println("[updateMail] responseString " + responseString);
        if (responseString != null) {
            try {
                JSONObject data = new JSONObject(responseString);
                try {
                    errorKey = data.getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    clientKey = data.getInt("client_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errorKey > 0) {
                    appFlux.setError(true);
                    appFlux.setCode(errorKey);
                } else {
                    appFlux.setError(false);
                }
            } catch (JSONException e) {
                appFlux.setError(true);
                e.printStackTrace();
            }
        } else {
            appFlux.setError(true);
        }

        return appFlux;
    }

    /**
     * Registers a new account, sending a device description along with the credentials, and stores
     * the returned client id on success.
     */
    public static APResultFlux userCreate(String email, String password, Context context) {
        APResultFlux appFlux = new APResultFlux();
        int errorKey = 0;
        int clientKey = 0;
        String urlTarget = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxInscription;

        String params = new String();
        params += "email=" + encode(email);
        params += "&password=" + encode(password);

        // Device description sent with the request
        String model = android.os.Build.MODEL;
        String manufacturer  = Build.MANUFACTURER;
        String release  = Build.VERSION.RELEASE;
        int sdkVersion  = android.os.Build.VERSION.SDK_INT;
        // With model "X1", brand "brandx", release "13", SDK 33 and manufacturer "Maker", this
        // gives "X1 brandx (13) API-33". That text does not start with "Maker", so the next step
        // turns it into "Maker X1 brandx (13) API-33".
        String strTypePhone = model + " " + android.os.Build.BRAND + " (" + release + ") API-" + sdkVersion;
        // The case-sensitive prefix check prepends the manufacturer only when the model text does
        // not already begin with it.
        if (!strTypePhone.startsWith(manufacturer)) {
            strTypePhone = manufacturer + " " + strTypePhone;
        }
        params += "&typePhone=" + strTypePhone;

        String responseString = callHttpWithPostBody(urlTarget, params);
        System.out.println("[userCreate] responseString " + responseString);
        if (responseString != null) {
            try {
                JSONObject data = new JSONObject(responseString);
                try {
                    errorKey = data.getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    clientKey = data.getInt("client_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errorKey > 0) {
                    appFlux.setError(true);
                    appFlux.setCode(errorKey);
                } else {
                    appFlux.setError(false);
                    APAppPreferences prefs = new APAppPreferences(context);
                    prefs.saveCompteClientId(clientKey + "");
                }
            } catch (JSONException e) {
                appFlux.setError(true);
                e.printStackTrace();
            }
        } else {
            appFlux.setError(true);
        }

        return appFlux;
    }

    /**
     * Logs in with an email and a Facebook id, plus the same device description that userCreate
     * builds; on success the returned client id replaces the stored one.
     */
    public static APResultFlux userLoginFB(String email, String idfacebook, Context context) {
        APResultFlux appFlux = new APResultFlux();
        int errorKey = 0;
        int clientKey = 0;
        String urlTarget = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxLoginFB;
        String params = new String();
        params += "email=" + encode(email);
        params += "&facebook=" + idfacebook;

        // Device description sent with the request
        String model = android.os.Build.MODEL;
        String manufacturer  = Build.MANUFACTURER;
        String release  = Build.VERSION.RELEASE;
        int sdkVersion  = android.os.Build.VERSION.SDK_INT;
        String strTypePhone = model + " " + android.os.Build.BRAND + " (" + release + ") API-" + sdkVersion;
        if (!strTypePhone.startsWith(manufacturer)) {
            strTypePhone = manufacturer + " " + strTypePhone;
        }
        params += "&typePhone=" + strTypePhone;

        System.out.println("[userLoginFB] params " + params);
        String responseString = callHttpWithPostBody(urlTarget, params);
        System.out.println("[userLoginFB] responseString " + responseString);
        if (responseString != null) {
            try {
                JSONObject data = new JSONObject(responseString);
                try {
                    errorKey = data.getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    clientKey = data.getInt("client_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errorKey > 0) {
                    appFlux.setError(true);
                    appFlux.setCode(errorKey);
                } else {
                    appFlux.setError(false);
                    APAppPreferences prefs = new APAppPreferences(context);
                    prefs.saveCompteClientId(clientKey + "");
                }
            } catch (JSONException e) {
                appFlux.setError(true);
                e.printStackTrace();
            }
        } else {
            appFlux.setError(true);
        }

        return appFlux;
    }

    /**
     * Works like userLoginFB, but posts the id under the linkedin field to the LinkedIn path and
     * saves the client id the same way.
     */
    public static APResultFlux userLoginLI(String email, String idlinkedin, Context context) {
        APResultFlux appFlux = new APResultFlux();
        int errorKey = 0;
        int clientKey = 0;
        String urlTarget = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxLoginLI;
        String params = new String();
        params += "email=" + encode(email);
        params += "&linkedin=" + idlinkedin;

        // Device description sent with the request
        String model = android.os.Build.MODEL;
        String manufacturer  = Build.MANUFACTURER;
        String release  = Build.VERSION.RELEASE;
        int sdkVersion  = android.os.Build.VERSION.SDK_INT;
        String strTypePhone = model + " " + android.os.Build.BRAND + " (" + release + ") API-" + sdkVersion;
        if (!strTypePhone.startsWith(manufacturer)) {
            strTypePhone = manufacturer + " " + strTypePhone;
        }
        params += "&typePhone=" + strTypePhone;

        System.out.println("[userLoginFB] params " + params);
        String responseString = callHttpWithPostBody(urlTarget, params);
        System.out.println("[userLoginFB] responseString " + responseString);
        if (responseString != null) {
            try {
                JSONObject data = new JSONObject(responseString);
                try {
                    errorKey = data.getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    clientKey = data.getInt("client_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errorKey > 0) {
                    appFlux.setError(true);
                    appFlux.setCode(errorKey);
                } else {
                    appFlux.setError(false);
                    APAppPreferences prefs = new APAppPreferences(context);
                    prefs.saveCompteClientId(clientKey + "");
                }
            } catch (JSONException e) {
                appFlux.setError(true);
                e.printStackTrace();
            }
        } else {
            appFlux.setError(true);
        }

        return appFlux;
    }



    /**
     * Checks a promo code; unlike the account methods, it keeps the whole parsed reply so the
     * caller can read any other fields the server returns.
     */
    public static APResultFlux codePromo(String codepromo, Context context) {
        APResultFlux appFlux = new APResultFlux();
        int errorKey = 0;
        String urlTarget = APWebServicesConstantes.kURLHost + APWebServicesConstantes.kFluxCodePromo;
        String params = new String();
        params += "code=" + encode(codepromo);
        System.out.println("LOGCLEM [codePromo] params " + params);
        String responseString = callHttpWithPostBody(urlTarget, params);
        System.out.println("LOGCLEM [codePromo] responseString " + responseString);
        if (responseString != null) {
            try {
                JSONObject data = new JSONObject(responseString);
                try {
                    errorKey = data.getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stored before the error test, so the parsed JSON is available to the caller on
                // both success and server failure.
                appFlux.setData(data);
                if (errorKey > 0) {
                    appFlux.setError(true);
                    appFlux.setCode(errorKey);
                } else {
                    appFlux.setError(false);
                }
            } catch (JSONException e) {
                appFlux.setError(true);
                e.printStackTrace();
            }
        } else {
            appFlux.setError(true);
        }

        return appFlux;
    }


    /**
     * Posts a form body and returns the reply text. For statuses other than 200 it reads the error
     * stream, so the backend's JSON error body still reaches the callers' parsers. Any exception,
     * including Android's refusal of network I/O on the main thread, is printed and yields
     * whatever was read so far, usually an empty string.
     */
    public static String callHttpWithPostBody(String url, String params) {
        String responseToReturn = "";
        try {
            URL obj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) obj.openConnection();
            // Connect and read each time out after 15000 ms, so an unresponsive server ends in the
            // catch below with an empty result.
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            // This content type matches the key=value&key=value body built by the callers.
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // A null or empty body skips the write entirely, while the request method stays POST.
            if (params != null && params.length() > 0) {
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(params);

                // Flushing and closing finish the body before getResponseCode sends the request
                // and waits for the status.
                writer.flush();
                writer.close();
                os.close();
            }

            int resp = urlConnection.getResponseCode();
            if (resp == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;

                // readLine drops line breaks, so a multi-line reply is joined into one string;
                // JSON parsing is unaffected because JSON strings cannot hold raw line breaks.
                while ((inputLine = in.readLine()) != null) {
                    responseToReturn += inputLine;
                }
                in.close();
            } else {
                // getErrorStream can be null when the server sent no body; the reader then throws
                // NullPointerException, which the catch below turns into an empty result.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getErrorStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    responseToReturn += inputLine;
                }
                in.close();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseToReturn;
    }

    /**
     * Sends a plain GET and returns the body. It returns null when connecting or opening the
     * stream fails, which includes statuses of 400 and above because getInputStream throws for
     * them. An IOException during reading returns the lines read so far.
     */
    private static String callHttp(String url) {
        String responseString = null;
        StringBuilder builder = null;

        try {

            URL obj = new URL(url);
            HttpURLConnection httpCon = (HttpURLConnection) obj.openConnection();
            httpCon.setRequestMethod("GET");
            httpCon.setRequestProperty("Accept", "application/json");
            httpCon.setDoInput(true);
            httpCon.connect();
            InputStream in = httpCon.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            httpCon.disconnect();
        } catch (IOException ignored) {

        }
        return builder != null ? builder.toString() : responseString;
    }
}
