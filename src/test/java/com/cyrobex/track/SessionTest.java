/*
 * Robolectric tests for forgot password, the block screen, the server's block notice and log out.
 * Static helpers do the shared work: toastIs and notice poll until a toast or a
 * NotificationDialogHelper shows the expected text, opened checks the next started screen, confirm
 * presses yes on every ConfirmDialog on the host, and blockPage builds AppBlockActivity and
 * returns its WebView. Tests that set the server config's "block" entry set it back to JSON null
 * in a finally block, so later starts are not blocked.
 */
package com.cyrobex.track;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.util.Utils;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password, the block screen, the server's notice and log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestBase {

    static void toastIs(String text) throws Exception {
        // The expected text is the assertion message, so a timeout reports which toast never
        // appeared.
        assertTrue(text, waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    static void opened(Class<?> screen) throws Exception {
        // If no screen was started, nextStartedActivity returns null and this line throws instead
        // of failing an assertion.
        assertEquals(screen.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** Says yes to the ConfirmDialog on the host. */
    static void confirm(FragmentActivity host) {
        // The first idle attaches a dialog shown by a posted task before the fragments are
        // searched. The second idle runs what the click posted. With no ConfirmDialog present,
        // nothing is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) ((AlertDialog) ((ConfirmDialog) f).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NotificationDialogHelper notice(String message) throws Exception {
        // The latest dialog must be a NotificationDialogHelper, be showing and carry exactly the
        // message; any other newer dialog keeps the wait going.
        assertTrue(message, waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialogHelper && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString())));
        return (NotificationDialogHelper) ShadowDialog.getLatestDialog();
    }

    static WebView blockPage(Intent intent) {
        AppBlockActivity block = Robolectric.buildActivity(AppBlockActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the first child of the content view, so it
        // depends on the block layout's nesting.
        return (WebView) ((ViewGroup) ((ViewGroup) block.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startApp()).setup().get();
        EditText email = login.findViewById(R.id.email);
        View forgot = login.findViewById(R.id.txt_forget_password);
        // With the field empty, the toast asks for a valid email or mobile.
        forgot.performClick();
        toastIs(login.getString(R.string.valid_email_or_mobile));
        email.setText("nobody@example.com");
        forgot.performClick();
        toastIs("No user is registered with nobody@example.com");
        email.setText("9876543210");
        forgot.performClick();
        // The server masks the address it answers with: the phone keeps its last four digits, and
        // the email keeps its first letter and its domain.
        toastIs("Password reset instructions have been sent to ******3210");
        email.setText("admin@example.com");
        forgot.performClick();
        toastIs("Password reset instructions have been sent to a***@example.com");
    }

    @Test
    public void blockScreenOpenedBeforeTheConfigHandsOverToTheSplash() {
        // Built without an intent, the block screen hands over to StartActivity and finishes
        // itself.
        AppBlockActivity block = Robolectric.buildActivity(AppBlockActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(block).getNextStartedActivity().getComponent().getClassName());
        assertTrue(block.isFinishing());
    }

    @Test
    public void blockScreenShowsThePageAndFollowsItsLinks() throws Exception {
        String page = "http://127.0.0.1:" + server.DEFAULT_PORT + "/s3/track-bucket/public/block.html";
        // The page is served by the test server on the local port; with "block" set, startApp
        // leads to AppBlockActivity.
        server.records.config.addProperty("block", page);
        try {
            Intent next = startApp();
            assertEquals(AppBlockActivity.class.getName(), next.getComponent().getClassName());
            WebView web = blockPage(next);
            assertEquals(page, shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "trackolap://store_update");
            assertTrue(nextStartedActivity().getData().toString().endsWith("id=com.cyrobex.track"));
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "trackolap://close_app");
            assertTrue(((AppBlockActivity) web.getContext()).isFinishing());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "trackolap://skip_update");
            opened(LoginActivity.class);

            // Signed in, the page's log out link asks, then ends the session.
            server.records.config.add("block", null);
            signIn("admin@example.com", "secret1");
            server.records.config.addProperty("block", page);
            web = blockPage(startApp());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "trackolap://logout_user");
            // The logout link asks through a ConfirmDialog; only after yes does login open and the
            // stored user become null.
            confirm((AppBlockActivity) web.getContext());
            opened(LoginActivity.class);
            assertNull(Utils.readUserFromPref(web.getContext()));
        } finally {
            server.records.config.add("block", null);
        }
    }

    @Test
    public void blockNoticeOffersAnotherAccountOrLogOut() throws Exception {
        signIn("admin@example.com", "secret1");
        // The BLOCK notice is created through the server API, and its id is kept so the notice can
        // be deleted later.
        String id = JsonParser.parseString(serverPost("notification/create",
                "{\"title\":\"Account on hold\",\"message\":\"Payment is due\",\"type\":\"BLOCK\"}")).getAsJsonObject().get("id").getAsString();
        // The next start meets the notice; the admin has two accounts and may switch.
        Robolectric.buildActivity(StartActivity.class).setup();
        // Four seconds of simulated time let the splash finish before the notice is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        NotificationDialogHelper block = notice("Payment is due");
        assertEquals(block.getContext().getString(R.string.switchAccount), ((TextView) block.findViewById(R.id.btn_right)).getText().toString());
        block.findViewById(R.id.btn_right).performClick();
        MainScreenTest.chooseAccount("Acme Second Fleet");
        NotificationDialogHelper welcome = notice("You are now in the Acme Second Fleet account.");
        // The welcome notice hides its right button; its left button opens the main screen.
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_right).getVisibility());
        welcome.findViewById(R.id.btn_left).performClick();
        Intent main = nextStartedActivity();
        assertEquals(BaseActivity.class.getName(), main.getComponent().getClassName());

        // Back to the held account from the main screen: the notice again, and log out.
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, main).setup().get();
        base.findViewById(R.id.tv_menu_switch).performClick();
        MainScreenTest.chooseAccount("Acme Logistics");
        block = notice("Payment is due");
        // Deleting the notice before the tap leaves no BLOCK notice for a later start.
        serverPost("notification/delete", "{\"id\":\"" + id + "\"}");
        block.findViewById(R.id.btn_left).performClick();
        opened(LoginActivity.class);
        assertNull(Utils.readUserFromPref(base));
        toastIs(base.getString(R.string.logged_out));
    }

    @Test
    public void logoutAsksThenEndsTheSession() throws Exception {
        // Signing in by mobile number works like signing in by email.
        BaseActivity base = signIn("9876543210", "secret2");
        MainScreenTest.tapMenu(base, "Log out");
        confirm(base);
        opened(LoginActivity.class);
        toastIs(base.getString(R.string.logged_out));
        assertNull(Utils.readUserFromPref(base));
    }
}
