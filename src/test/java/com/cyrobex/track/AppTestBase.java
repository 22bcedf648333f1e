package com.cyrobex.track;

import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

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
