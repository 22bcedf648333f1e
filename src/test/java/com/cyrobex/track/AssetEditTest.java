/*
 * Exercises the create and edit dialog for vehicles, assets and employees against the test backend
 * server. Each test signs in, opens a channel, fills CreateEditAssetDialog through the pick,
 * choose, find and date helpers, and taps done. A failed check shows up as a toast, and success as
 * the dialog closing. The saved record is then fetched straight from the server with serverPost
 * and checked by substrings of its JSON. The BeforeClass and AfterClass pair switches spinner
 * selection to real behaviour for the whole class.
 */
package com.cyrobex.track;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.dialog.CreateEditAssetDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.cyrobex.track.AssetDetailTest.answer;
import static com.cyrobex.track.AssetDetailTest.assetIntent;
import static com.cyrobex.track.AssetDetailTest.openAsset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating, editing and deleting a vehicle, asset or employee. */
@RunWith(RobolectricTestRunner.class)
public class AssetEditTest extends AppTestBase {
    /**
     * Spinners call their listener from layout, as on a device. Robolectric's legacy setSelection
     * calls it at once, even on a hidden spinner: an asset form's type listener, resetting the
     * hidden manufacturer list, would post the 200 ms model restore, which reads a vehicle
     * specification the asset doesn't have once the clock has moved on.
     */
    @BeforeClass
    public static void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void legacySpinners() {
        // Cleared after the class so later test classes in the same run get Robolectric's default
        // spinners again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Selects each item whose toString equals the label. With no match nothing is chosen and no
     * error is raised; with duplicates the last one wins.
     */
    static void pick(Dialog dialog, int spinner, String label) {
        Spinner s = dialog.findViewById(spinner);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (s.getAdapter().getItem(i).toString().equals(label)) choose(s, i);
        }
    }

    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Advancing the clock a full second lets delayed work posted by the selection listener,
        // such as the 200 ms restore, run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Depth-first search that returns the first view of the type, counting the root itself, or
     * null when there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void createsAVehicleWithSpecsAndGroupAfterCheckingTheForm() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "vehicles");
        base.findViewById(R.id.iv_create).performClick();
        final Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof CreateEditAssetDialog);
        final Spinner types = add.findViewById(R.id.spn_type);
        // The type list fills asynchronously, so the test waits until it holds more than one
        // entry.
        assertTrue(waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 1));
        ((EditText) add.findViewById(R.id.et_vehicle_name)).setText("Tata 407");
        // Done with a name but no vehicle number must fail with valid_veh_no and leave the dialog
        // open.
        add.findViewById(R.id.iv_done).performClick();
        assertEquals(base.getString(R.string.valid_veh_no), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_vehicle_no)).setText("KA05GH3456");
        pick(add, R.id.spn_year, "2020");
        // Type comes before manufacturer and model because choosing a type resets the manufacturer
        // list.
        pick(add, R.id.spn_type, "TRUCK");
        pick(add, R.id.spn_manufacture, "Tata");
        pick(add, R.id.spn_model, "407");
        add.findViewById(R.id.tv_color).performClick();
        GridView colours = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // Clicks the second colour by handing the grid a view taken from its own adapter; the
        // saved colour is checked only by its leading '#'.
        colours.performItemClick(colours.getAdapter().getView(1, null, colours), 1, 1);
        add.findViewById(R.id.rl_asset_group).performClick();
        // The group picker is another dialog, so the test waits until it replaces the form as the
        // newest dialog and holds its list.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != add && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null));
        ListView groups = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The first group row is expected to be saved as "Delivery fleet".
        shadowOf(groups).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.iv_done).performClick();
        assertTrue(waitUntil(() -> !add.isShowing()));
        // Searches by the new vehicle number and gets back the raw response; each expected field
        // is then checked as a substring of it.
        String created = serverPost("asset/list", "{\"search\":\"KA05GH3456\"}");
        for (String field : new String[]{"\"title\":\"Tata 407\"", "\"type\":\"TRUCK\"", "\"manufacture\":\"Tata\"", "\"model\":\"407\"",
                "\"purchaseYear\":\"2020\"", "\"groupT\":\"Delivery fleet\"", "\"color\":\"#"}) {
            assertTrue(created, created.contains(field));
        }
    }

    @Test
    public void createsAnAssetThenEditsAndDeletesItFromItsScreen() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "assets");
        base.findViewById(R.id.iv_create).performClick();
        final Dialog add = ShadowDialog.getLatestDialog();
        final Spinner types = add.findViewById(R.id.spn_type);
        assertTrue(waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 1));
        ((EditText) add.findViewById(R.id.et_vehicle_name)).setText("Pump 1");
        ((EditText) add.findViewById(R.id.et_vehicle_no)).setText("PMP-01");
        // Picks the type by position rather than by label.
        choose(types, 1);
        add.findViewById(R.id.tv_color).performClick();
        GridView colours = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        colours.performItemClick(colours.getAdapter().getView(2, null, colours), 2, 2);
        add.findViewById(R.id.iv_done).performClick();
        assertTrue(waitUntil(() -> !add.isShowing()));
        final ListView rows = base.findViewById(R.id.lv_generic_list);
        // The list refreshes after the save, and the test waits for it to hold two rows.
        assertTrue(waitUntil(() -> rows.getAdapter().getCount() == 2));
        rows.performItemClick(null, 0, 0);
        final AssetDetailActivity detail = openAsset(nextStartedActivity());
        detail.findViewById(R.id.iv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        final EditText name = edit.findViewById(R.id.et_vehicle_name);
        // The edit form loads the asset asynchronously, so it is ready once the saved name
        // appears.
        assertTrue(waitUntil(() -> name.getText().toString().equals("Pump 1")));
        name.setText("");
        edit.findViewById(R.id.iv_done).performClick();
        assertEquals(detail.getString(R.string.valid_ast_name), ShadowToast.getTextOfLatestToast());
        name.setText("Pump 2");
        edit.findViewById(R.id.iv_done).performClick();
        assertTrue(waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_title)).getText().toString().equals("Pump 2")));

        detail.findViewById(R.id.iv_edit).performClick();
        // Delete sits in the edit dialog and asks for confirmation, which is answered yes below.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitUntil(detail::isFinishing));
        // Deleting leaves the static REFRESH_DATA flag set.
        assertTrue(Constants.REFRESH_DATA);
        assertTrue(!serverPost("asset/list", "{}").contains("Pump"));
    }

    static void date(View field, int year) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 5 is June because DatePicker months start at 0, so 1996 becomes "1996-06-15" in
        // the record checked later.
        picker.updateDate(year, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void createsAManpowerEmployeeWithTagAndManagerThenEditsIt() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "employee");
        base.findViewById(R.id.iv_create).performClick();
        final Dialog add = ShadowDialog.getLatestDialog();
        final ViewGroup tags = add.findViewById(R.id.ll_add_tags_mandatory);
        // The mandatory tags area fills asynchronously with one row.
        assertTrue(waitUntil(() -> tags.getChildCount() == 1));
        ((EditText) add.findViewById(R.id.et_vehicle_name)).setText("Meena Iyer");
        ((EditText) add.findViewById(R.id.et_vehicle_no)).setText("9876500003");
        pick(add, R.id.spn_emp_role, "Manpower");
        // Choosing the Manpower role loads a manager list, awaited here at two entries.
        assertTrue(waitUntil(() -> ((Spinner) add.findViewById(R.id.spn_emp_manager)).getAdapter().getCount() == 2));
        add.findViewById(R.id.iv_done).performClick();
        // Without a manager, the role is refused with emp_valid_role_manager.
        assertEquals(base.getString(R.string.emp_valid_role_manager), ShadowToast.getTextOfLatestToast());

        // Manager position 1 is saved as parentId "a3" in the checks below.
        choose((Spinner) add.findViewById(R.id.spn_emp_manager), 1);
        pick(add, R.id.spn_emp_gender, "Female");
        add.findViewById(R.id.tv_color).performClick();
        GridView colours = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        colours.performItemClick(colours.getAdapter().getView(2, null, colours), 2, 2);
        date(add.findViewById(R.id.tv_dob), 1996);
        date(add.findViewById(R.id.tv_doj), 2021);
        // Position 3 of the only tag spinner is saved as the tag value "C".
        choose(find(tags, Spinner.class), 3);
        add.findViewById(R.id.iv_done).performClick();
        // The toast text is the failure message, explaining why the dialog stayed open.
        assertTrue(ShadowToast.getTextOfLatestToast(), waitUntil(() -> !add.isShowing()));
        String created = serverPost("asset/list", "{\"search\":\"Meena\"}");
        for (String field : new String[]{"\"assetType\":\"EMPLOYEE\"", "\"role\":\"Manpower\"", "\"parentId\":\"a3\"", "\"gender\":\"FEMALE\"",
                "\"dob\":\"1996-06-15", "\"doj\":\"2021-06-15", "\"value\":\"C\""}) {
            assertTrue(created, created.contains(field));
        }

        // Pulls the first id shaped like asset-N out of the response; (?s) lets .*? cross line
        // breaks. If nothing matches, the whole response is left unchanged and passed as the id.
        final AssetDetailActivity detail = openAsset(assetIntent(created.replaceAll("(?s).*?\"id\":\"(asset-\\d+)\".*", "$1")));
        detail.findViewById(R.id.iv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        final ViewGroup editTags = edit.findViewById(R.id.ll_add_tags_mandatory);
        // The edit form is ready once the tag row exists and the saved manager, position 1, is
        // selected again.
        assertTrue(waitUntil(() -> editTags.getChildCount() == 1 && ((Spinner) edit.findViewById(R.id.spn_emp_manager)).getSelectedItemPosition() == 1));
        Spinner editGrade = find(editTags, Spinner.class);
        // Another second of clock lets delayed work posted while filling the form run before the
        // grade is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, editGrade.getSelectedItemPosition());
        ((EditText) edit.findViewById(R.id.et_vehicle_name)).setText("Meena R Iyer");
        // Changing the grade to position 1 should save the value "A", while role, manager and
        // gender stay as created.
        choose(editGrade, 1);
        edit.findViewById(R.id.iv_done).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_title)).getText().toString().equals("Meena R Iyer")));
        String edited = serverPost("asset/list", "{\"search\":\"Meena\"}");
        for (String field : new String[]{"\"role\":\"Manpower\"", "\"parentId\":\"a3\"", "\"gender\":\"FEMALE\"", "\"value\":\"A\""}) {
            assertTrue(edited, edited.contains(field));
        }
    }
}
