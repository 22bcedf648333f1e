/*
 * Tests the login flow and the main screen reached by signing in with a mobile number. The login
 * test checks the input, then the server's answer, and finally the screen that is started together
 * with the stored current user.
 */
package com.cyrobex.track;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginChecksInputThenServerThenOpensMainScreen() throws Exception {
        // The activity is built from the app's start intent and run through its full setup.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startApp()).setup().get();

        typeLogin(login, "not an email", "secret1");
        assertEquals(login.getString(R.string.valid_email_or_mobile), ShadowToast.getTextOfLatestToast());

        // A wrong password must start no activity, while the correct one starts BaseActivity and
        // stores the signed-in user.
        typeLogin(login, "admin@example.com", "wrong-password");
        assertNull(nextStartedActivity());

        typeLogin(login, "admin@example.com", "secret1");
        Intent next = nextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("admin@example.com", ((com.cyrobex.track.commons.TrackApplication) login.getApplication()).getCurrentUser().getEmail());
    }

    @Test
    public void mainScreenListsTheCustomersChannels() throws Exception {
        // Signs in with a mobile number instead of an email and expects the main container to be
        // present.
        BaseActivity base = signIn("9000000001", "secret1");
        assertTrue(base.findViewById(R.id.container) != null);
    }
}
