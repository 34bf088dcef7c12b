// Stand-in for the cropping web service (file/resize), which cannot be had here. It really crops
// the uploaded photo: it decodes the JPEG, cuts the largest centred 35x45 area and scales it to
// 413x531 (35x45 mm at 300 dpi), answered as a JPEG with status 200. The reply headers "resizing"
// and "anomalies" are computed from the input: a photo that cannot be decoded, is too small to
// hold an ID photo (under 400x400) or shows nothing (a plain area, no contrast) gives "no_face"
// and no resizing. Background removal
// (do_apply_detouring) is not done.
package standins;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class APRecadrageServer extends HttpStandIn {

    public static final int LARGEUR = 413;
    public static final int HAUTEUR = 531;
    public static final int MINIMUM = 400;

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestURI().getPath().equals("/file/resize")) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, byte[]> files = new HashMap<>();
        parameters(exchange, files);
        byte[] photo = files.get("file");
        BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
        if (image == null || image.getWidth() < MINIMUM || image.getHeight() < MINIMUM || uni(image)) {
            exchange.getResponseHeaders().set("resizing", "false");
            exchange.getResponseHeaders().set("anomalies", "no_face");
            reply(exchange, 200, "image/jpeg", photo == null ? new byte[0] : photo);
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int cropWidth = Math.min(width, height * 35 / 45);
        int cropHeight = cropWidth * 45 / 35;
        BufferedImage cropped = new BufferedImage(LARGEUR, HAUTEUR, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = cropped.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        graphics.drawImage(image, 0, 0, LARGEUR, HAUTEUR, left, top, left + cropWidth, top + cropHeight, null);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(cropped, "jpg", jpeg);
        exchange.getResponseHeaders().set("resizing", "true");
        exchange.getResponseHeaders().set("anomalies", "");
        reply(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    /** True when the luminance hardly varies over the picture (standard deviation under 8). */
    private static boolean uni(BufferedImage image) {
        double sum = 0;
        double squares = 0;
        int count = 0;
        for (int y = 0; y < image.getHeight(); y += 8) {
            for (int x = 0; x < image.getWidth(); x += 8) {
                int rgb = image.getRGB(x, y);
                double luminance = 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
                sum += luminance;
                squares += luminance * luminance;
                count++;
            }
        }
        double mean = sum / count;
        return Math.sqrt(squares / count - mean * mean) < 8;
    }
}
