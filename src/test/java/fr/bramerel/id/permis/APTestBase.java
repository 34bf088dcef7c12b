package fr.bramerel.id.permis;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.bramerel.id.permis.activities.APMainActivity;
import fr.bramerel.id.permis.fragments.APValiderPhotoFragment;
import fr.bramerel.id.permis.utils.APAppPreferences;
import fr.bramerel.id.permis.webservices.APRecadrageWebServices;
import fr.bramerel.id.permis.webservices.APWebServicesCommande;
import fr.bramerel.id.permis.webservices.APWebServicesConstantes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standins.APBackendServer;
import standins.APRecadrageServer;

/**
 * Starts the backend and cropping stand-ins on 127.0.0.1, points the app at them, and drives
 * APMainActivity as a user and the device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class APTestBase {

    protected APBackendServer backend;
    protected APRecadrageServer recadrage;
    protected ActivityController<APMainActivity> controller;
    protected APMainActivity activity;

    @Before
    public void startServers() throws Exception {
        backend = new APBackendServer();
        backend.start();
        recadrage = new APRecadrageServer();
        recadrage.start();
        APWebServicesConstantes.kURLHost = backend.url();
        APRecadrageWebServices.kURLHostRecadrage = recadrage.url();
        File images = new File(APWebServicesCommande.IMAGE_PATH);
        File[] old = images.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        com.stripe.android.Stripe.paiementAccepte = false;
        // FileProvider keeps each authority's folders in a static cache, while every test has its own.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServers() {
        backend.stop();
        recadrage.stop();
        if (sansImage != null) {
            sansImage.stop(0);
        }
    }

    private com.sun.net.httpserver.HttpServer sansImage;

    /** A port of 127.0.0.1 that takes requests and answers none; closing it fails them. */
    protected java.net.ServerSocket holdRequests() throws Exception {
        return new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
    }

    protected static String address(java.net.ServerSocket held) {
        return "http://127.0.0.1:" + held.getLocalPort() + "/";
    }

    /** From now on the cropping service answers 200 with a body that is no image. */
    protected void cropAnswersNoImage() throws Exception {
        sansImage = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        sansImage.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("vide".getBytes());
            exchange.close();
        });
        sansImage.start();
        APRecadrageWebServices.kURLHostRecadrage = "http://127.0.0.1:" + sansImage.getAddress().getPort() + "/";
    }

    /** Launches the app past its first-launch tutorial, optionally logged in. */
    protected void launch(String loggedInEmail) throws Exception {
        new APAppPreferences(org.robolectric.RuntimeEnvironment.getApplication()).saveTuto(false);
        if (loggedInEmail != null) {
            login(loggedInEmail);
        }
        start();
    }

    protected void start() {
        controller = Robolectric.buildActivity(APMainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Creates the account on the backend and stores it as the app does after a login. */
    protected int login(String email) throws Exception {
        int clientId = backendAccount(email, "secret");
        APAppPreferences preferences = new APAppPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        preferences.saveCompteClientId(String.valueOf(clientId));
        preferences.saveCompteEmail(email);
        return clientId;
    }

    protected int backendAccount(String email, String password) throws Exception {
        String reply = fr.bramerel.id.permis.webservices.APWebServicesCompte.callHttpWithPostBody(
                backend.url() + "inscription/", "email=" + email + "&password=" + password);
        return new org.json.JSONObject(reply).getInt("client_id");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (web calls run on their own threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            sleep();
        }
        assertTrue("condition never met", condition.call());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until no web call runs, then delivers their results. */
    protected void waitTasks() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0);
        idle();
    }

    /** The process ends and the system rebuilds the activity from its saved state. */
    protected void recreate() {
        controller.recreate();
        activity = controller.get();
        idle();
    }

    protected void waitLoaded() throws Exception {
        waitFor(() -> activity.mainLoadingLayout.getVisibility() != View.VISIBLE);
    }

    protected Fragment top() {
        return activity.historyFragments.get(activity.historyFragments.size() - 1);
    }

    protected <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    protected void clickDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    protected void waitDialog(String message) throws Exception {
        waitFor(() -> dialog() != null && dialog().isShowing() && dialogMessage().equals(message));
    }

    protected void typeCard(String number, String expiry, String cvc) {
        com.stripe.android.view.CardInputWidget widget = view(R.id.card_input_widget);
        ((TextView) widget.getChildAt(0)).setText(number);
        ((TextView) widget.getChildAt(1)).setText(expiry);
        ((TextView) widget.getChildAt(2)).setText(cvc);
    }

    protected String bannerText() {
        return text(R.id.errorTextView);
    }

    /** Answers the camera intent started last by writing a photo of that size into its output. */
    protected void answerCamera(int width, int height) throws Exception {
        answerCamera(width, height, true);
    }

    /** As above; without a face the photo is a plain grey area. */
    protected void answerCamera(int width, int height, boolean face) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        writePhoto(camera, width, height, face);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** What the camera does: writes a photo of that size into the intent's output. */
    protected void writePhoto(ShadowActivity.IntentForResult camera, int width, int height, boolean face) throws Exception {
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        android.net.Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        BufferedImage photo = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = photo.createGraphics();
        graphics.setColor(new Color(230, 230, 230));
        graphics.fillRect(0, 0, width, height);
        if (face) {
            graphics.setColor(new Color(200, 150, 120));
            graphics.fillOval(width / 3, height / 4, width / 3, height / 2);
        }
        graphics.dispose();
        ImageIO.write(photo, "jpg", file);
    }

    /** Grants the permission last asked and hands the answer to the activity, as the device does. */
    protected void grantPermissions() {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
    }

    /** Runs the activity started last for a result, lets the test act on it, then hands its result back. */
    protected <A extends Activity> void answerStartedActivity(Class<A> type, java.util.function.Consumer<A> user) {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            idle();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) {
                started = next;
            } else if (next == null) {
                sleep();
            }
        }
        assertTrue(type.getName() + " never started", started != null);
        A child = Robolectric.buildActivity(type, started.intent).setup().get();
        if (user != null) {
            user.accept(child);
        }
        shadowOf(activity).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Home -> camera permission -> camera -> validation screen once the crop has answered. */
    protected void takePhoto(boolean face) throws Exception {
        click(R.id.btnPhotoTextView);
        grantPermissions();
        answerCamera(1500, 2000, face);
        waitFor(() -> top() instanceof APValiderPhotoFragment && view(R.id.contentLayout).getVisibility() == View.VISIBLE);
    }

    /** An order of that type on the backend, with a photo, reviewed by the back office as given. */
    protected int commande(int clientId, int typeEnvois, int photoOK, int signaOK) throws Exception {
        String reply = fr.bramerel.id.permis.webservices.APWebServicesCompte.callHttpWithPostBody(
                backend.url() + "commande/envoi", "client_id=" + clientId + "&typeEnvois=" + typeEnvois);
        int documentId = new org.json.JSONObject(reply).getInt("document_id");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(413, 531, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        backend.commandes.get(documentId).photo = jpeg.toByteArray();
        backend.statut(documentId, photoOK, signaOK, -1);
        return documentId;
    }
}
