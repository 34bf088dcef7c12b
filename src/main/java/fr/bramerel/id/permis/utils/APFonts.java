/*
 * Loads the three Lato typefaces from the app assets on first request and caches each in a static
 * field. Later calls return the cached Typeface, so each font file is read at most once per
 * process.
 */
package fr.bramerel.id.permis.utils;

import android.content.Context;
import android.graphics.Typeface;

public class APFonts {

    private static Typeface LatoBold = null;
    private static Typeface LatoItalic = null;
    private static Typeface LatoRegular = null;

    public static Typeface getLatoBold(Context context) {
        // After the first load, the context argument is not used, and the cached instance is
        // returned whichever context is passed.
        if (LatoBold == null)
            LatoBold = Typeface.createFromAsset(context.getAssets(),"fonts/Lato-Bold.ttf");
        return LatoBold;
    }

    public static Typeface getLatoItalic(Context context) {
        if (LatoItalic == null)
            LatoItalic = Typeface.createFromAsset(context.getAssets(),"fonts/Lato-Italic.ttf");
        return LatoItalic;
    }

    public static Typeface getLatoRegular(Context context) {
        if (LatoRegular == null)
            LatoRegular = Typeface.createFromAsset(context.getAssets(),"fonts/Lato-Regular.ttf");
        return LatoRegular;
    }
}
