package com.cyrobex.track;

import android.content.Intent;
import android.os.Looper;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stub.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in for the tests and waits on the app's main looper for its answers. */
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the splash: it asks the config and opens the next screen, whose intent it returns. */
    protected static Intent startApp() throws InterruptedException {
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        return nextStartedActivity();
    }

    /** Types the credentials into the login screen, ticks the terms box and taps log in. */
    protected static void typeLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_tnc)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Starts the app, signs in through the login screen and opens the main screen. */
    protected static BaseActivity signIn(String user, String password) throws InterruptedException {
        Intent loginIntent = startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        typeLogin(login, user, password);
        Intent main = nextStartedActivity();
        ActivityController<BaseActivity> base = Robolectric.buildActivity(BaseActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return base.get();
    }

    /** Opens the customer's channel (or sub-channel) of that type as the drawer does, and returns the screen shown. */
    protected static android.support.v4.app.Fragment openChannel(BaseActivity base, String type) {
        java.util.List<com.cyrobex.track.response.AppChannel> channels = new java.util.ArrayList<>(
                ((com.cyrobex.track.commons.TrackApplication) base.getApplication()).getConfig().getCustomer().getChannels());
        for (int i = 0; i < channels.size(); i++) {
            com.cyrobex.track.response.AppChannel channel = channels.get(i);
            if (channel.getSubChannels() != null) channels.addAll(channel.getSubChannels());
            if (channel.getChannelType() != null && channel.getChannelType().name().equals(type)) {
                base.onMenuItemSelected(channel);
                shadowOf(Looper.getMainLooper()).idle();
                return base.getSupportFragmentManager().findFragmentById(R.id.container);
            }
        }
        throw new AssertionError("No channel " + type);
    }

    /** Runs the main looper until the condition holds (server answers come from another thread); false after ~10 s. */
    protected static boolean waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return true;
            } catch (NullPointerException notYet) {
                // a view the condition reads isn't filled yet
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Posts JSON to the stand-in as the signed-in user (e.g. "alert/create"), as another client would; returns the answer. */
    protected static String serverPost(String path, String json) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", ((com.cyrobex.track.commons.TrackApplication) RuntimeEnvironment.getApplication()).getCurrentUser().getToken());
        c.getOutputStream().write(json.getBytes("UTF-8"));
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Picks a wide picture from the gallery through the screen's photo button (and its first-commit menu, if it has one), and crops it. */
    protected static void pickGalleryPicture(android.app.Activity host, android.view.View button) throws Exception {
        shadowOf(host.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (menu != before) shadowOf(menu).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        java.io.File file = new java.io.File(host.getCacheDir(), "picked.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        android.graphics.Bitmap.createBitmap(1200, 600, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(host).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        android.app.Activity cropper = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop).setup().get();
        shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services the app started (the S3 uploads' transfer service), as the system would. */
    protected static void runStartedServices() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(com.amazonaws.mobileconnectors.s3.transferutility.TransferService.class, service).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper until the app starts another activity, and returns its intent. */
    protected static Intent nextStartedActivity() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
