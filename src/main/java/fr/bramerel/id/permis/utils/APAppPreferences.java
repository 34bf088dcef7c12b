/*
 * Persists the client id, the account email and a tutorial flag in one private SharedPreferences
 * file. The constructor opens the file and creates a single editor that every save method reuses.
 * Each save commits synchronously, so the value is on disk when the method returns. Saving the
 * client id also sends it to OneSignal as the "user_id" tag.
 */
package fr.bramerel.id.permis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;

public class APAppPreferences {
    private static final String APP_SHARED_PREFS = "fr.bramerel.id.permis.res.xml.preferences";

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    // compte client
    private static final String APP_SHARED_COMPTE_CLIENT_ID = "client_id";
    private static final String APP_SHARED_COMPTE_EMAIL = "compte_email";

    // tuto
    private static final String APP_SHARED_TUTO = "tuto_first";

    public APAppPreferences(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(
                APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    // compte client id
    public String compteClientId() {
        // Returns null when no id has been saved yet.
        return appSharedPrefs.getString(APP_SHARED_COMPTE_CLIENT_ID, null);
    }

    public void saveCompteClientId(String clientId) {

        // The tag is sent before the local write, so it goes out even if the commit below fails.
        OneSignal.sendTag("user_id", clientId);

        prefsEditor.putString(APP_SHARED_COMPTE_CLIENT_ID, clientId);
        // commit() reports success as a boolean, which is ignored here.
        prefsEditor.commit();
    }

    // compte client email
    public String compteEmail() {
        return appSharedPrefs.getString(APP_SHARED_COMPTE_EMAIL, null);
    }

    public void saveCompteEmail(String compteEmail) {
        prefsEditor.putString(APP_SHARED_COMPTE_EMAIL, compteEmail);
        prefsEditor.commit();
    }


    public boolean tuto()
    {
        // Defaults to true, so this reads true until saveTuto stores false.
        return appSharedPrefs.getBoolean(APP_SHARED_TUTO, true);
    }

    public void saveTuto(boolean tuto)
    {
        prefsEditor.putBoolean(APP_SHARED_TUTO, tuto);
        prefsEditor.commit();
    }

}
