/*
 * Builds one multipart/form-data request over HttpURLConnection. The constructor opens the
 * connection and its body stream, and addFormField and addFilePart append parts straight to that
 * stream. Then exactly one of finish or finishInput writes the closing boundary, reads the reply
 * and disconnects. All parts must be added before that call, and an instance serves a single
 * request, since end closes the output stream.
 */
package fr.bramerel.id.permis.webservices;

import fr.bramerel.id.permis.models.APResultFlux;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One multipart/form-data request: form fields and files are written as they are added, and the
 * reply is read by finish (as text) or finishInput (as a stream, for the cropping service).
 */
public class APWebServicesMultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    public APWebServicesMultipartUtility(String requestURL, String charset, String method) throws IOException {
        this.charset = charset;
        // The boundary is built from the current time between === markers, for example
        // ===1700000000000===.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setReadTimeout(30000);
        httpConn.setConnectTimeout(15000);
        httpConn.setRequestMethod(method);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects, so the timeouts, method and headers have to be set before this
        // line.
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // Each part is a delimiter line, its headers, a blank line, the content, then CRLF.
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        // The Content-Type is always image/jpeg, whatever the file holds.
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
                + "Content-Type: image/jpeg" + LINE_FEED + LINE_FEED);
        FileInputStream inputStream = new FileInputStream(uploadFile);
        // The file is streamed in 8 KB chunks rather than loaded whole.
        copy(inputStream, outputStream);
        inputStream.close();
        write(LINE_FEED);
    }

    /**
     * Ends the request and returns the reply text, whatever the HTTP status.
     */
    public String finish() throws IOException {
        int status = end();
        // A status of 400 or more is read from the error stream, because getInputStream throws for
        // those; getErrorStream can be null, which the next check covers.
        InputStream in = status < 400 ? httpConn.getInputStream() : httpConn.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, reply);
            in.close();
        }
        httpConn.disconnect();
        // Decoded with the same charset as the request, and trimmed.
        return reply.toString(charset).trim();
    }

    /**
     * Ends the request and returns the HTTP status as code, the reply body as a stream, and the
     * cropping service's "resizing" and "anomalies" reply headers.
     */
    public APResultFlux finishInput() throws IOException {
        APResultFlux resultFlux = new APResultFlux();
        int status = end();
        resultFlux.setCode(status);
        // Only 200 counts as success; 201 or 204, for example, still sets the error flag.
        resultFlux.setError(status != HttpURLConnection.HTTP_OK);
        // Only the exact header value "true" sets resizing; a missing header or "TRUE" leaves it
        // false.
        resultFlux.setResizing("true".equals(httpConn.getHeaderField("resizing")));
        String anomalies = httpConn.getHeaderField("anomalies");
        resultFlux.setAnomalies(anomalies != null ? anomalies : "");
        InputStream in = status < 400 ? httpConn.getInputStream() : httpConn.getErrorStream();
        if (in != null) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            in.close();
            // The whole body is buffered in memory, so the stream stays readable after disconnect.
            resultFlux.setInputStream(new ByteArrayInputStream(body.toByteArray()));
        }
        httpConn.disconnect();
        return resultFlux;
    }

    private int end() throws IOException {
        // The closing delimiter ends with "--", which marks the last part.
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.flush();
        outputStream.close();
        // Blocks until the server answers, bounded by the 30 s read timeout set in the
        // constructor.
        return httpConn.getResponseCode();
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
