/*
 * Static helpers shared by the screens: runtime permission checks, bitmap orientation and scaling,
 * string lookup by name, dp conversion and a month difference. The permission helpers request a
 * missing permission and return false at once, so callers must continue from
 * onRequestPermissionsResult using request code 123 or 124.
 */
package fr.bramerel.id.permis.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.util.TypedValue;

import fr.bramerel.id.permis.R;

import java.util.Calendar;
import java.util.Date;

public class APUtils {

    /**
     * Storage permission. It only exists up to Android 9; later the app's pictures folder needs
     * none. When missing it is asked with request code 123, and false is returned.
     */
    public static boolean checkPermission(Activity activity) {
        // Q is API level 29, so from Android 10 on this returns true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return checkOrAsk(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);
    }

    /**
     * Camera permission, asked with request code 124 when missing.
     */
    public static boolean checkPermissionVideo(Activity activity) {
        return checkOrAsk(activity, Manifest.permission.CAMERA, 124);
    }

    private static boolean checkOrAsk(Activity activity, String permission, int requestCode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous; false is returned now even if the user then grants it.
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Turns a bitmap upright from its EXIF orientation. Null stays null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        // Each EXIF case builds a matrix. For example, ROTATE_90 turns the image 90 degrees
        // clockwise, so a 4000x3000 bitmap comes out 3000x4000.
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                // Vertical flip is done as a 180-degree turn followed by a horizontal mirror.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                // ORIENTATION_NORMAL, UNDEFINED and any other value return the same bitmap
                // instance, not a copy.
                return bitmap;
        }
        // filter = true smooths the result; the source bitmap is neither changed nor recycled
        // here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Scales to exactly the size given, with no aspect-ratio check.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The string resource of that name, or the generic error message when there is none.
     */
    public static String getStringResourceByName(String name, Context context) {
        // getIdentifier returns 0 when no string has that name, which selects the fallback.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(resId != 0 ? resId : R.string.error_message);
    }

    public static int getValueInDP(Context context, int value) {
        // dp to pixels, truncated by the cast: 58 dp at density 2.75 is 159.5, which becomes 159.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Whole months from start to end: 15 January to 14 July is 5, to 15 July is 6.
     */
    public static int getMonthsBetween(Date start, Date end) {
        Calendar from = Calendar.getInstance();
        from.setTime(start);
        Calendar to = Calendar.getInstance();
        to.setTime(end);
        // Calendar.MONTH is zero-based, but only differences are used; for example 20 November to
        // 5 February of the next year gives 12 + 1 - 10 = 3, then 5 < 20 lowers it to 2. Time of
        // day is ignored, and an end before the start gives a negative count.
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        if (to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return months;
    }
}
