// Small working replacement for the AppRate library: a rating prompt that opens the store page of
// the given package, can be put off ("Plus tard") or refused, and is not shown again once refused
// or rated.
package com.breuhteam.apprate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate {

    private static final String PREFS = "apprate";
    private static final String KEY_DONE = "done";

    public static void app_launched(final Context context, final String packageName) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONE, false)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("Vous aimez l'application ? Donnez-lui une note !")
                .setPositiveButton("Noter", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    }
                })
                .setNeutralButton("Plus tard", null)
                .setNegativeButton("Non merci", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                    }
                })
                .show();
    }
}
