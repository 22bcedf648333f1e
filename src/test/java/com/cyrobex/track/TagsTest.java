/*
 * Robolectric tests for the tag list in org settings, the tag dialog, and the tag inputs of the
 * vendor form. The list is polled with until, because rows arrive asynchronously and saves reload
 * it. The first test renames a tag, creates 20 more on the server and pages to the end, then
 * checks that saving reloads the first page. The second builds a mandatory list tag with two
 * elements, then checks that the vendor form asks for it and keeps the chosen value. fragment,
 * idle, text and until are shared from OrgSettingsTest.
 */
package com.cyrobex.track;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.fragment.employee.EmpTagListFragment;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyrobex.track.OrgSettingsTest.fragment;
import static com.cyrobex.track.OrgSettingsTest.idle;
import static com.cyrobex.track.OrgSettingsTest.text;
import static com.cyrobex.track.OrgSettingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The tag list, the tag dialog, and the tag inputs that TagSupport builds in other forms. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest extends AppTestBase {

    @Test
    public void tagsArePagedAndEditedWithTheirEntity() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        ListView list = tagList(base);
        until(() -> list.getCount() > 0);
        // The Zone row's index is recorded so the rename can be checked at the same position.
        int zone = position(list, "Zone");
        row(list, zone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Editing an existing tag preselects its entity at position 1 and locks its type spinner.
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinner_tag_entity)).getSelectedItemPosition());
        assertFalse(dialog.findViewById(R.id.spinner_tag_type).isEnabled());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Zone area");
        dialog.findViewById(R.id.btn_create).performClick();
        until(() -> position(list, "Zone area") == zone);
        int count = list.getCount();

        // The 20 PLACE tags are created straight through the server; getTags then reloads the
        // first page of 20 rows.
        for (int i = 0; i < 20; i++) {
            serverPost("tag/create", "{\"name\":\"Tag " + i + "\",\"type\":\"TEXT\",\"entity\":\"PLACE\"}");
        }
        fragment(base, EmpTagListFragment.class).getTags();
        until(() -> list.getCount() == 20);
        // Selecting row 19 scrolls to the end and loads the next page. Zone area moves down by 20,
        // since the new tags are listed before it.
        list.setSelection(19);
        until(() -> list.getCount() == count + 20);
        assertEquals("Zone area", name(list, zone + 20));

        // saving reloads the list from its first page
        row(list, zone + 20).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Zone");
        dialog.findViewById(R.id.btn_create).performClick();
        // After a save the list holds one page again, newest first, so "Tag 19" leads.
        until(() -> list.getCount() == 20 && "Tag 19".equals(name(list, 0)));
    }

    @Test
    public void listTagIsCreatedAndAskedForInOtherForms() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        ListView list = tagList(base);
        until(() -> list.getCount() > 0);
        base.findViewById(R.id.iv_create).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_create).performClick();
        // The empty title is rejected before anything else, with the localized enter_title text.
        assertEquals(Utils.getLocaleValue(base, base.getString(R.string.enter_title)), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Shift");
        ((Spinner) dialog.findViewById(R.id.spinner_tag_entity)).setSelection(5);
        ((Spinner) dialog.findViewById(R.id.spinner_tag_type)).setSelection(3);
        dialog.findViewById(R.id.cb_mandatory).performClick();
        // idle runs what the mandatory checkbox click posted before create is tried.
        idle();
        dialog.findViewById(R.id.btn_create).performClick();
        // This type needs list elements, so create is refused until at least one is added.
        assertEquals(Utils.getLocaleValue(base, base.getString(R.string.min_one_list_element)), ShadowToast.getTextOfLatestToast());
        for (String element : new String[]{"Day", "Night"}) {
            // Each element goes through its own small dialog; after two, the list container holds
            // two child views.
            dialog.findViewById(R.id.rl_add_list_data).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.et_list_data)).setText(element);
            add.findViewById(R.id.ll_add).performClick();
        }
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.fl_list_view)).getChildCount());
        dialog.findViewById(R.id.btn_create).performClick();
        until(() -> "Shift".equals(name(list, 0)));
        // Entity position 5 shows as "Domestic help" in the new row.
        assertEquals("Domestic help", text(row(list, 0), R.id.tv_entity));

        // the vendor form asks for the new tag, and keeps its value
        View form = vendorForm();
        Spinner shift = (Spinner) tagInput(form, "Shift*");
        // The Shift spinner has three entries for two elements, and Agency keeps the vendor's
        // stored text.
        assertEquals(3, shift.getCount());
        assertEquals("Helping Hands", ((TextView) tagInput(form, "Agency")).getText().toString());
        // Update without a Shift choice gives the localized pl_select text plus " Shift".
        form.findViewById(R.id.btn_update).performClick();
        assertEquals(Utils.getLocaleValue(base, base.getString(R.string.pl_select)) + " Shift", ShadowToast.getTextOfLatestToast());
        // Position 2 is Night, as the reopened form shows; the idle and sleep let the save reach
        // the server first.
        shift.setSelection(2);
        form.findViewById(R.id.btn_update).performClick();
        idle();
        Thread.sleep(300);
        form = vendorForm();
        assertEquals("Night", ((Spinner) tagInput(form, "Shift*")).getSelectedItem().toString());
    }

    private static ListView tagList(BaseActivity base) throws Exception {
        OrgSettingsTest.openTabs(base, 4).getTabAt(3).select();
        return fragment(base, EmpTagListFragment.class).getView().findViewById(R.id.lv_tags);
    }

    private static String name(ListView list, int position) {
        // Past the end it returns null, so wait conditions can be checked before the rows arrive.
        return position < list.getCount() ? ((TagList) list.getItemAtPosition(position)).getName() : null;
    }

    /**
     * -1 means no row has the name.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(name(list, i))) return i;
        }
        return -1;
    }

    /** The list's row for the position, as its adapter binds it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the vendor v1 and returns its form once the tag inputs are built. */
    private static View vendorForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VendorDetailActivity.class).putExtra("data", "v1");
        VendorDetailActivity detail = Robolectric.buildActivity(VendorDetailActivity.class, intent).setup().get();
        // The tag inputs are built after the vendor loads, so the test waits for both rows, Shift*
        // and Agency.
        until(() -> detail.findViewById(R.id.ll_tags_mandatory) != null && ((ViewGroup) detail.findViewById(R.id.ll_tags_mandatory)).getChildCount() == 2);
        return detail.getWindow().getDecorView();
    }

    private static View tagInput(View form, String label) {
        ViewGroup inputs = form.findViewById(R.id.ll_tags_mandatory);
        for (int i = 0; i < inputs.getChildCount(); i++) {
            View row = inputs.getChildAt(i);
            if (label.equals(text(row, R.id.tv_name))) {
                // Each input row holds either a spinner or a text field, and the spinner is
                // returned when present.
                return row.findViewById(row.findViewById(R.id.spn) != null ? R.id.spn : R.id.et_name);
            }
        }
        return null;
    }
}
