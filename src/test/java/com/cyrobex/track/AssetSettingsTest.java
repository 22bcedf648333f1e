/*
 * Robolectric tests that drive the settings tab of the asset screen against the stub backend after
 * signing in. The first test covers alert settings saved through the apply button and an
 * immobilizer command that needs a password. The second test detaches and reattaches a tracker,
 * turns on sharing, and resets and then attaches a route. Each test opens an asset through the
 * AssetDetailTest helpers and reaches the tab's views through settingsTab. It clicks views,
 * confirms dialogs with answer, and then polls the asset with waitUntil, because each change
 * reaches the asset only after a backend round trip.
 */
package com.cyrobex.track;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.dialog.TrackerAttachDialog;
import com.cyrobex.track.fragment.asset.AssetSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyrobex.track.AssetDetailTest.answer;
import static com.cyrobex.track.AssetDetailTest.assetIntent;
import static com.cyrobex.track.AssetDetailTest.field;
import static com.cyrobex.track.AssetDetailTest.openAsset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of the asset screen. */
@RunWith(RobolectricTestRunner.class)
public class AssetSettingsTest extends AppTestBase {

    /**
     * Reads the private assetSettingFragment field by reflection. The fragment must already have
     * built its view, so this is called only after openAsset has returned.
     */
    static View settingsTab(AssetDetailActivity detail) throws Exception {
        return ((AssetSettingFragment) field(detail, "assetSettingFragment")).getView();
    }

    @Test
    public void savesAlertsAndSendsAnImmobilizerCommand() throws Exception {
        signIn("admin@example.com", "secret1");
        final AssetDetailActivity detail = openAsset(assetIntent("a2"));
        View tab = settingsTab(detail);
        EditText maxSpeed = tab.findViewById(R.id.etv_maxSpeed);
        // With the speed alert checked, an empty limit is filled in as 80 when Apply is pressed,
        // as the next assertion shows.
        maxSpeed.setText("");
        ((CheckBox) tab.findViewById(R.id.cb_speed)).setChecked(true);
        tab.findViewById(R.id.btn_apply).performClick();
        assertEquals("80", maxSpeed.getText().toString());
        // Polls instead of asserting at once because the asset is updated only after the save
        // answer arrives.
        assertTrue(waitUntil(() -> detail.getAsset().getAlerts().isSpeed()));
        maxSpeed.setText("95");
        tab.findViewById(R.id.btn_apply).performClick();
        assertTrue(waitUntil(() -> detail.getAsset().getAlerts().getMaxSpeed() == 95));

        ((ViewGroup) tab.findViewById(R.id.ll_immobilize_command)).getChildAt(0).findViewById(R.id.btn_immobilize_apply).performClick();
        android.app.Dialog password = ShadowDialog.getLatestDialog();
        // With the password field still empty, the command is refused with the pass_proceed toast.
        password.findViewById(R.id.btn_immobilize_post_apply).performClick();
        assertEquals(detail.getString(R.string.pass_proceed), ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.et_immobilize_pass)).setText("secret1");
        // The sign-in password is accepted, and the toast for the sent command names it.
        password.findViewById(R.id.btn_immobilize_post_apply).performClick();
        assertTrue(waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Stop engine")));
        // Runs one reload pass by hand so the asset picks up the immobilizer state the command
        // set.
        detail.process(0);
        assertTrue(waitUntil(() -> detail.getAsset().isImmobilizerState()));
    }

    @Test
    public void detachesTheTrackerSharesALinkAndSwapsTheRoute() throws Exception {
        signIn("admin@example.com", "secret1");
        final AssetDetailActivity detail = openAsset(assetIntent("a1"));
        final View tab = settingsTab(detail);
        final TextView attach = tab.findViewById(R.id.tv_attached_attached);
        attach.performClick();
        // Idles the main looper so the detach confirmation is showing before answer presses its
        // positive button.
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitUntil(() -> !detail.getAsset().isAttach()));
        // Once detached, the same label switches to attaching, and the next click opens
        // TrackerAttachDialog.
        assertEquals("Attach tracker", attach.getText().toString());
        attach.performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TrackerAttachDialog));
        ListView trackers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        // The tracker order is not fixed, so the row starting with "GT06 #1002" is chosen wherever
        // it is. If row 0 starts with it the index is 0, otherwise 1. The wait below then expects
        // tracker tr2.
        int second = trackers.getAdapter().getItem(0).toString().startsWith("GT06 #1002") ? 0 : 1;
        shadowOf(trackers).performItemClick(second);
        assertTrue(waitUntil(() -> detail.getAsset().isAttach() && "tr2".equals(detail.getAsset().getTrackerId())));

        ((CheckBox) tab.findViewById(R.id.cb_share)).setChecked(true);
        // Checking share raises a chain of confirmations, and the three positive answers below
        // accept them in turn.
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        final TextView link = tab.findViewById(R.id.tv_link_text);
        // The link text must begin with the asset's new ride URL, so both the flag and the shown
        // link are awaited.
        assertTrue(waitUntil(() -> detail.getAsset().isShared() && link.getText().toString().startsWith(detail.getAsset().getRideURL())));
        assertTrue(detail.getAsset().getRideURL().contains("/share/"));

        // Resetting the route, once confirmed, reveals the attach-route icon that the next steps
        // use.
        tab.findViewById(R.id.iv_reset_route).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitUntil(() -> tab.findViewById(R.id.iv_attach_route).getVisibility() == View.VISIBLE));
        tab.findViewById(R.id.iv_attach_route).performClick();
        final android.app.Dialog routeDialog = ShadowDialog.getLatestDialog();
        final ListView routes = routeDialog.findViewById(R.id.lv_route_name);
        // The route list loads asynchronously and holds two routes.
        assertTrue(waitUntil(() -> routes.getAdapter().getCount() == 2));
        // Picks "Evening drop" whether it comes first or second. The cast relies on the adapter
        // holding RouteList items.
        int evening = ((com.cyrobex.track.model.RouteList) routes.getAdapter().getItem(0)).getName().equals("Evening drop") ? 0 : 1;
        // A freshly built row is clicked because the adapter puts the click handling on the row
        // view.
        routes.getAdapter().getView(evening, null, routes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitUntil(() -> !routeDialog.isShowing()));
        detail.process(0); // the reload that the screen runs every live period
        // After the reload, the vehicle name shows the attached route's name in parentheses.
        assertTrue(waitUntil(() -> ((TextView) tab.findViewById(R.id.tv_vehicle_name)).getText().toString().equals("(Evening drop)")));
        assertFalse(detail.isFinishing());
    }
}
