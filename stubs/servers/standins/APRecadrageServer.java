// Stand-in for the cropping web service (file/resize), which cannot be had here. It really crops
// the uploaded photo: it decodes the JPEG, cuts the largest centred 35x45 area and scales it to
// 413x531 (35x45 mm at 300 dpi), answered as a JPEG with status 200. The reply headers "resizing"
// and "anomalies" are computed from the input: a photo that cannot be decoded or is too small to
// hold an ID photo (under 400x400) gives "no_face" and no resizing. Background removal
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
        if (image == null || image.getWidth() < MINIMUM || image.getHeight() < MINIMUM) {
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
}
