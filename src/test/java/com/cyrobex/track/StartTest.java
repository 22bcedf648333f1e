/*
 * One Robolectric test: the splash starts with no stored user, four seconds of simulated time pass
 * on the main looper, and login must be the next screen; the reached screen is printed first, with
 * "none" when null.
 */
package com.cyrobex.track;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void splashAsksConfigAndOpensLoginWhenSignedOut() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        Intent next = nextStartedActivity();
        System.out.println("Screen reached: " + (next == null ? "none" : next.getComponent().getShortClassName()));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
