package fr.bramerel.id.permis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's start of the app (README: mvn -B test -Pstart): the stand-ins run on 127.0.0.1,
 * APMainActivity starts under Robolectric, the texts of its first screen are printed and a
 * screenshot is written to target/accueil.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class APDemarrage extends APTestBase {

    @Test
    public void demarrer() throws Exception {
        launch(null);
        waitFor(() -> activity.prixPermis > 0);
        View decor = activity.getWindow().getDecorView();
        System.out.println("Backend " + backend.url() + ", recadrage " + recadrage.url());
        System.out.println("Prix : poste " + activity.prixPhotoPoste + " €, contrôle " + activity.prixControle
                + " €, permis " + activity.prixPermis + " €, second code " + activity.prixSecondCodeAnts + " €");
        printTexts(top().getView());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/accueil.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Capture : " + png.getAbsolutePath());
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
