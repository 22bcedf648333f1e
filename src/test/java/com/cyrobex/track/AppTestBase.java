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
