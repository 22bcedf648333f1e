/*
 * Tests the main screen's drawer, the create icon's visibility for each role, switching accounts
 * and the alert badge. tapMenu opens a drawer row by name and chooseAccount picks an account in
 * the switch dialog. screen returns the fragment that is currently shown, so each test can check
 * which screen a tap opened. The heartbeat test advances the main looper clock and checks that the
 * badge follows the server's alert count.
 */
package com.cyrobex.track;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.dialog.CreateEditAssetDialog;
import com.cyrobex.track.dialog.CreateTaskDialog;
import com.cyrobex.track.fragment.asset.AssetListFragment;
import com.cyrobex.track.fragment.asset.DashboardFragment;
import com.cyrobex.track.fragment.employee.EmpTaskFragment;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.util.Utils;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, switching account and the heartbeat badge. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /** Taps the drawer's row with that name. */
    static void tapMenu(BaseActivity base, String name) {
        // Matches each row by its channel's name, taps the first match and runs the queued work; a
        // missing name fails the test.
        ListView menu = base.findViewById(R.id.lv_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (name.equals(((AppChannel) menu.getAdapter().getItem(i)).getName())) {
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    /** Picks the account in the open MultiUserDialog and confirms. */
    static void chooseAccount(String title) {
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_body);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Builds each row's view and compares the first child's text inside it with the title.
            ViewGroup row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.ll_body_inside);
            if (title.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                // Taps the matching row to select it, then confirms with the yes button.
                row.performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
                return;
            }
        }
        throw new AssertionError("no account " + title);
    }

    static Object screen(BaseActivity base) {
        // The fragment currently placed in the main container.
        return base.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerOpensChannelsAndCreateFollowsPermissions() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        // The admin's drawer has 20 rows and opens on the dashboard with the create icon hidden.
        assertEquals(20, ((ListView) base.findViewById(R.id.lv_menu)).getAdapter().getCount());
        assertTrue(screen(base) instanceof DashboardFragment);
        assertEquals(View.GONE, base.findViewById(R.id.iv_create).getVisibility());
        // On Vehicles the create icon opens the asset dialog, and on Tasks it opens the task
        // dialog.
        tapMenu(base, "Vehicles");
        assertEquals("Vehicles", ((TextView) base.findViewById(R.id.title)).getText().toString());
        assertTrue(screen(base) instanceof AssetListFragment);
        base.findViewById(R.id.iv_create).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateEditAssetDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tapMenu(base, "Workforce");
        tapMenu(base, "Tasks");
        assertTrue(screen(base) instanceof EmpTaskFragment);
        base.findViewById(R.id.iv_create).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateTaskDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tapMenu(base, "Messages");
        tapMenu(base, "Products");
        assertEquals(View.VISIBLE, base.findViewById(R.id.iv_create).getVisibility());

        // The driver's role may add tasks but not vehicles.
        base.logout();
        // Clears the started activities left over from logout before the second sign-in.
        shadowOf(base.getApplication()).clearNextStartedActivities();
        base = signIn("9876543210", "secret2");
        tapMenu(base, "Vehicles");
        // For the second user the create icon is hidden on Vehicles but shown on Tasks and
        // Documents.
        assertEquals(View.GONE, base.findViewById(R.id.iv_create).getVisibility());
        tapMenu(base, "Workforce");
        tapMenu(base, "Tasks");
        assertEquals(View.VISIBLE, base.findViewById(R.id.iv_create).getVisibility());
        tapMenu(base, "Vehicles");
        tapMenu(base, "Documents");
        assertEquals(View.VISIBLE, base.findViewById(R.id.iv_create).getVisibility());
    }

    @Test
    public void switchingAccountReloadsTheCustomerAndRebuildsTheMenu() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        base.findViewById(R.id.tv_menu_switch).performClick();
        chooseAccount("Acme Second Fleet");
        // The second account greets with a notice first.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialogHelper));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second account's drawer holds 5 rows, the stored user now has customer c2, and the
        // screen returns to the dashboard.
        assertEquals(5, ((ListView) base.findViewById(R.id.lv_menu)).getAdapter().getCount());
        assertEquals("c2", Utils.readUserFromPref(base).getCustomerId());
        assertTrue(screen(base) instanceof DashboardFragment);
        TextView badge = base.findViewById(R.id.tv_alert_count);
        assertTrue(waitUntil(() -> "1".equals(badge.getText().toString())));
    }

    @Test
    public void heartbeatShowsTheAlertCount() throws Exception {
        TextView badge = signIn("9876543210", "secret2").findViewById(R.id.tv_alert_count);
        // This user starts with 3 alerts and a visible badge.
        assertTrue(waitUntil(() -> "3".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE));
        String added = JsonParser.parseString(serverPost("alert/create", "{\"title\":\"Overspeed\"}")).getAsJsonObject().get("id").getAsString();
        // Moves the main looper clock ahead by 60000 ms so that delayed work due in that time
        // runs, after which the badge must show the added alert as 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertTrue(waitUntil(() -> "4".equals(badge.getText().toString())));
        // Deletes the three starting alerts and the added one; after another 60000 ms the badge
        // must be hidden.
        for (String id : new String[]{"al1", "al2", "al3", added}) serverPost("alert/delete", "{\"id\":\"" + id + "\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertTrue(waitUntil(() -> badge.getVisibility() == View.GONE));
    }
}
