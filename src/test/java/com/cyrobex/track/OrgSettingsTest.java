/*
 * Exercises the organisation settings screen as two users. It covers which tabs show and when the
 * header's create icon appears, then a save-and-reload of general settings, then create, update
 * and delete of leave types, holidays and non-working days. Every step that waits on the stub
 * server polls with until, and each dialog is taken from ShadowDialog.getLatestDialog. The static
 * helpers at the end (openTabs, idle, until, fragment, text, confirmYes) are package-visible, so
 * other tests in this package can reuse them.
 */
package com.cyrobex.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.fragment.employee.EmpGeneralSettingFragment;
import com.cyrobex.track.fragment.employee.EmpLeaveHolidayFragment;
import com.cyrobex.track.fragment.employee.EmpNonWorkingDaysFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The organisation settings tabs, general settings, leave types, holidays and non-working days. */
@RunWith(RobolectricTestRunner.class)
public class OrgSettingsTest extends AppTestBase {

    @Test
    public void tabsFollowThePermissionsAndEachTabItsCreateIcon() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        // openTabs waits for exactly four tabs, so the count itself checks this user's
        // permissions.
        TabLayout tabs = openTabs(base, 4);
        View create = base.findViewById(R.id.iv_create);
        assertEquals("Non-working days", tabs.getTabAt(2).getText().toString());
        // The create icon is hidden on the first tab and shows once the fourth tab (index 3) is
        // selected and the looper has run.
        assertEquals(View.GONE, create.getVisibility());
        tabs.getTabAt(3).select();
        idle();
        assertEquals(View.VISIBLE, create.getVisibility());

        // this user may only see and add tags: one tab, whose create icon shows
        base = signIn("9876543210", "secret2");
        // The second sign-in replaces base. This user's screen must settle at a single tab.
        tabs = openTabs(base, 1);
        assertEquals("Tags", tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, base.findViewById(R.id.iv_create).getVisibility());
    }

    @Test
    public void generalSettingsLoadAndSave() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        openTabs(base, 4);
        EmpGeneralSettingFragment general = fragment(base, EmpGeneralSettingFragment.class);
        View g = general.getView();
        EditText org = g.findViewById(R.id.et_organization);
        // The form fills in asynchronously, so the organisation name is polled until it has text
        // before any field is read.
        until(() -> org.getText().length() > 0);
        assertEquals("Acme Logistics", org.getText().toString());
        assertEquals("12", text(g, R.id.et_auto_punch_out_hrs));
        assertEquals("1 - 31", text(g, R.id.tv_session_list));
        ViewGroup conditions = g.findViewById(R.id.ll_pic_data);
        // The seeded settings carry two picture conditions.
        assertEquals(2, conditions.getChildCount());

        org.setText("Acme Freight");
        ((EditText) g.findViewById(R.id.et_working_hour)).setText("");
        // This removes the second condition, leaving one row, titled Selfie, after the reload.
        conditions.getChildAt(1).findViewById(R.id.iv_pic_remove).performClick();
        g.findViewById(R.id.btn_apply).performClick();
        idle();
        // A real-time pause between apply and the reload below. Only the reloaded values are
        // asserted.
        Thread.sleep(300);
        // The name is cleared first, so the following until waits for text put back by the reload
        // at process(0), not the text typed above.
        org.setText("");
        general.process(0);
        until(() -> org.getText().length() > 0);
        assertEquals("Acme Freight", org.getText().toString());
        // The working hours field was saved blank and comes back as 0.
        assertEquals("0", text(g, R.id.et_working_hour));
        assertEquals(1, conditions.getChildCount());
        assertEquals("Selfie", text(conditions.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void leaveTypesAndHolidaysAreCreatedUpdatedAndDeleted() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        TabLayout tabs = openTabs(base, 4);
        tabs.getTabAt(1).select();
        EmpLeaveHolidayFragment leave = fragment(base, EmpLeaveHolidayFragment.class);
        ViewGroup rows = leave.getView().findViewById(R.id.tb_body);
        ViewGroup footer = leave.getView().findViewById(R.id.tb_footer);
        // Two seeded leave types; the footer's second cell holds their total of 18.
        until(() -> rows.getChildCount() == 2);
        assertEquals("18", ((TextView) footer.getChildAt(1)).getText().toString());

        base.findViewById(R.id.iv_create).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        field(dialog, 0).setText("Maternity leave");
        dialog.findViewById(R.id.iv_done).performClick();
        idle();
        // Done with only a name filled keeps the dialog open, so nothing new is created.
        assertTrue(dialog.isShowing());
        field(dialog, 1).setText("90");
        dialog.findViewById(R.id.iv_done).performClick();
        until(() -> rows.getChildCount() == 3);
        // The footer total grows by the new 90: 18 + 90 = 108.
        assertEquals("108", ((TextView) footer.getChildAt(1)).getText().toString());

        ((Spinner) leave.getView().findViewById(R.id.spn_type)).setSelection(1);
        // Spinner position 1 lists holidays. The wait needs both the row count and the first
        // title, so it does not pass on the leave rows still showing.
        until(() -> rows.getChildCount() == 2 && cell(rows, 0, 0).equals("Republic Day"));
        rows.getChildAt(0).performClick();
        dialog = ShadowDialog.getLatestDialog();
        field(dialog, 0).setText("Republic Day holiday");
        dialog.findViewById(R.id.iv_done).performClick();
        until(() -> cell(rows, 0, 0).equals("Republic Day holiday"));
        // Only the name was edited; the date column keeps its seeded value.
        assertEquals("2025-01-26", cell(rows, 0, 1));

        rows.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();
        confirmYes();
        // One of the two holidays is deleted, so one row remains.
        until(() -> rows.getChildCount() == 1);
    }

    @Test
    public void nonWorkingDaysAreCreatedUpdatedAndDeleted() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        TabLayout tabs = openTabs(base, 4);
        tabs.getTabAt(2).select();
        EmpNonWorkingDaysFragment days = fragment(base, EmpNonWorkingDaysFragment.class);
        ViewGroup rows = days.getView().findViewById(R.id.tb_body);
        until(() -> rows.getChildCount() == 2);
        // The second seeded row shows Second week in its second column.
        assertEquals("Second week", cell(rows, 1, 1));

        base.findViewById(R.id.iv_create).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Create Non-working days", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ViewGroup form = dialog.findViewById(R.id.ll_container);
        ((Spinner) form.getChildAt(1).findViewById(R.id.spn)).setSelection(3);
        ((Spinner) form.getChildAt(2).findViewById(R.id.spn)).setSelection(5);
        // idle lets the two spinner selections take effect before done is clicked.
        idle();
        dialog.findViewById(R.id.iv_done).performClick();
        idle();
        // Without a name, done leaves the dialog open.
        assertTrue(dialog.isShowing());
        field(dialog, 0).setText("Third Friday");
        dialog.findViewById(R.id.iv_done).performClick();
        until(() -> rows.getChildCount() == 3);
        // The new entry appears at row 0, so the two seeded rows move to rows 1 and 2.
        assertEquals("Third week", cell(rows, 0, 1));
        assertEquals("Friday", cell(rows, 0, 2));

        rows.getChildAt(2).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update Non-working days", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        field(dialog, 0).setText("Second Saturday off");
        idle();
        dialog.findViewById(R.id.iv_done).performClick();
        // The seeded row that was at index 1 is now at index 2. Its name changes while its week
        // and day columns stay as seeded.
        until(() -> cell(rows, 2, 0).equals("Second Saturday off"));
        assertEquals("Second week", cell(rows, 2, 1));
        assertEquals("Saturday", cell(rows, 2, 2));

        // Row 0 is the entry created above. After deleting it, two rows are left and the first is
        // again Weekly off.
        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();
        confirmYes();
        until(() -> rows.getChildCount() == 2 && cell(rows, 0, 0).equals("Weekly off"));
    }

    /**
     * Opens the settings channel and waits until the tab count equals count. A user whose tabs
     * never reach that count fails with a timeout.
     */
    static TabLayout openTabs(BaseActivity base, int count) throws Exception {
        openChannel(base, "employee_settings");
        TabLayout tabs = base.findViewById(R.id.tabLayout);
        until(() -> tabs.getTabCount() == count);
        return tabs;
    }

    private static EditText field(Dialog dialog, int row) {
        // Form rows sit in order inside ll_container, and each row keeps its text box under
        // et_name.
        return ((ViewGroup) dialog.findViewById(R.id.ll_container)).getChildAt(row).findViewById(R.id.et_name);
    }

    private static String cell(ViewGroup rows, int row, int column) {
        // A row that does not exist yet reads as an empty string instead of a null child, so a
        // polling condition simply returns false while rows load.
        return row < rows.getChildCount() ? ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(column)).getText().toString() : "";
    }

    // helpers shared by this section's tests (TagsTest, CustomersTest)

    static void idle() {
        // Runs every task queued on the main looper, such as posted UI updates and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // The message names the failure when waitUntil gives up before the condition holds.
        assertTrue("timed out", waitUntil(condition));
    }

    /**
     * Polls the activity's fragments until one of the given type has a view, then returns it cast
     * to that type.
     */
    static <T extends Fragment> T fragment(BaseActivity base, Class<T> type) throws Exception {
        Fragment[] found = new Fragment[1];
        until(() -> {
            for (Fragment f : base.getSupportFragmentManager().getFragments()) {
                // The scan does not stop at the first hit, so when several fragments match, the
                // last one in the manager's list is returned.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void confirmYes() {
        // The alert must be shown before it can be fetched, and the second idle runs the work its
        // positive button starts.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
