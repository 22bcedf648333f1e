/*
 * Robolectric test that walks the settings channel in order: profile, password, default asset
 * view, the row labels and the dialog types of three more rows, and last the language, which ends
 * the activity. open taps a row and returns the newest dialog, type fills a field, and choose taps
 * the radio button tagged with a value. Both the default-view and language dialogs keep their
 * radio buttons under rl_lang_selector.
 */
package com.cyrobex.track;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.RingtoneSettingDialog;
import com.cyrobex.track.dialog.SettingPushDialog;
import com.cyrobex.track.dialog.StoppageDialog;
import com.cyrobex.track.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private static Dialog open(View screen, int row) {
        screen.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    /** Taps the radio button of the settings dialog whose tag is the value. */
    private static void choose(Dialog dialog, Object value) {
        // The buttons sit in the first child of rl_lang_selector. Tags are compared with equals,
        // so Boolean true and the String "hi" both work; if no tag matches, nothing is tapped.
        ViewGroup group = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.rl_lang_selector)).getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (value.equals(group.getChildAt(i).getTag())) group.getChildAt(i).performClick();
        }
    }

    @Test
    public void changesProfilePasswordDefaultViewAndLanguage() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        TrackApplication app = (TrackApplication) base.getApplication();
        View screen = ((SettingsFragment) openChannel(base, "settings")).getView();

        Dialog profile = open(screen, R.id.rl_update_user);
        // An empty last name gives the user_empty toast and leaves the dialog open.
        type(profile, R.id.et_last_name, "");
        profile.findViewById(R.id.btn_update).performClick();
        assertEquals(base.getString(R.string.user_empty), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.et_first_name, "Asha");
        type(profile, R.id.et_last_name, "Rao");
        profile.findViewById(R.id.btn_update).performClick();
        // A valid update closes the dialog and updates both the app's current user and the menu
        // name.
        assertTrue(waitUntil(() -> !profile.isShowing()));
        assertEquals("Rao", app.getCurrentUser().getLastName());
        assertEquals("Asha Rao", ((TextView) base.findViewById(R.id.tv_menu_name)).getText().toString());

        final Dialog password = open(screen, R.id.rl_reset_pass);
        type(password, R.id.et_old_pass, "secret1");
        type(password, R.id.et_new_pass, "abc");
        type(password, R.id.et_repeat_pass, "abc");
        password.findViewById(R.id.btn_update).performClick();
        // The checks run length first ("abc" is under 6 characters), then the repeat match, then
        // the old password on the server.
        assertEquals("The password must have at least 6 characters", ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_new_pass, "newpass1");
        type(password, R.id.et_repeat_pass, "newpass2");
        password.findViewById(R.id.btn_update).performClick();
        assertEquals(base.getString(R.string.not_match), ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_old_pass, "wrongpass");
        type(password, R.id.et_repeat_pass, "newpass1");
        password.findViewById(R.id.btn_update).performClick();
        // The wrong-password answer comes back from the server, so the test waits for it; the
        // dialog stays open.
        assertTrue(waitUntil(() -> "Your current password is wrong".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(password.isShowing());
        type(password, R.id.et_old_pass, "secret1");
        password.findViewById(R.id.btn_update).performClick();
        assertTrue(waitUntil(() -> !password.isShowing()));

        // The default view: map view chosen; on the screen shown anew, Update on the preselected choice keeps it.
        final Dialog view = open(screen, R.id.rl_default_as_view);
        choose(view, true);
        view.findViewById(R.id.btn_update).performClick();
        assertTrue(waitUntil(() -> !view.isShowing()));
        assertTrue(app.isClusterView());
        // Going to messages and back rebuilds the settings screen, so the dialog preselects the
        // saved choice; Update without a tap keeps cluster view true.
        openChannel(base, "messages");
        screen = ((SettingsFragment) openChannel(base, "settings")).getView();
        final Dialog again = open(screen, R.id.rl_default_as_view);
        again.findViewById(R.id.btn_update).performClick();
        assertTrue(waitUntil(() -> !again.isShowing()));
        assertTrue(app.isClusterView());

        assertEquals("Default asset view", ((TextView) ((ViewGroup) screen.findViewById(R.id.rl_default_as_view)).getChildAt(0)).getText().toString());
        assertEquals("Fleet notifications", ((TextView) screen.findViewById(R.id.tv_push_fleet)).getText().toString());
        assertTrue(open(screen, R.id.rl_push_emp) instanceof SettingPushDialog);
        assertTrue(open(screen, R.id.rl_stops) instanceof StoppageDialog);
        assertTrue(open(screen, R.id.rl_alert_tones) instanceof RingtoneSettingDialog);

        // A new language restarts the app through the splash.
        Dialog language = open(screen, R.id.rl_lang_layout);
        // Picking "hi" starts StartActivity, sets the locale to "hi" and finishes the current
        // activity.
        choose(language, "hi");
        language.findViewById(R.id.btn_update).performClick();
        assertEquals(StartActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("hi", TrackApplication.getLocale());
        assertTrue(base.isFinishing());
    }
}
