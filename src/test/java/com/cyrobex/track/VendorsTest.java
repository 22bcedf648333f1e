/*
 * Covers the domestic_help channel: a vendor is created in VendorDialog and another is edited in
 * VendorDetailActivity, each with a gallery picture, a name and vendor types ticked in a
 * multi-choice dialog. Saving starts services, so runStartedServices runs after each save, before
 * the test waits for the screen to change. Each test checks its result by reading the type chips
 * from ll_add_types; the edit test also checks the stored record in server.records and the
 * reloaded list.
 */
package com.cyrobex.track;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.dialog.vendor.VendorDialog;
import com.cyrobex.track.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VendorsTest extends AppTestBase {

    @Test
    public void createsAVendorWithThePickedTypes() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "domestic_help");
        ListView list = base.findViewById(R.id.lv_generic_list);
        // Each waitUntil is wrapped in assertTrue, so a condition that never becomes true fails
        // the test here.
        assertTrue(waitUntil(() -> list.getCount() == 2));
        base.findViewById(R.id.iv_create).performClick();
        Dialog vendor = ShadowDialog.getLatestDialog();
        assertTrue(vendor instanceof VendorDialog);
        // The dialog is used only once iv_done is shown, which marks it as ready.
        assertTrue(waitUntil(() -> vendor.findViewById(R.id.iv_done).isShown()));

        pickGalleryPicture(base, vendor.findViewById(R.id.rl_camera));
        ((EditText) vendor.findViewById(R.id.et_name)).setText("Sunita");
        vendor.findViewById(R.id.iv_done).performClick();
        // A name alone is not enough: saving without a type is refused with a toast.
        assertEquals(base.getString(R.string.plz_sl_vendor_type), ShadowToast.getTextOfLatestToast());
        pickTypes(vendor.findViewById(R.id.rl_add_types), "Cook", "Driver");
        vendor.findViewById(R.id.iv_done).performClick();
        runStartedServices();
        // Success means both that the dialog closed and that the list grew from two rows to three.
        assertTrue(waitUntil(() -> !vendor.isShowing() && list.getCount() == 3));

        VendorDetailActivity detail = openVendor(base, list, "Sunita");
        // Chips are read back in list order, so the two picked types appear as "Cook Driver".
        assertEquals("Cook Driver", chips(detail));
    }

    @Test
    public void editsAVendorFromTheList() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "domestic_help");
        ListView list = base.findViewById(R.id.lv_generic_list);
        VendorDetailActivity detail = openVendor(base, list, "Lakshmi");
        assertEquals("Maid", chips(detail));

        EditText name = detail.findViewById(R.id.et_name);
        name.setText("");
        detail.findViewById(R.id.btn_update).performClick();
        // Clearing the name and saving is refused with a toast, and the old values stay.
        assertEquals(detail.getString(R.string.name_can_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Lakshmi Devi");
        // "Maid" stays and "Cook" is added; pickTypes sets every row, so any other type is
        // cleared.
        pickTypes(detail.findViewById(R.id.rl_add_types), "Maid", "Cook");
        detail.findViewById(R.id.rl_onboard_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument of updateDate is zero-based, so the shown onboarding date has a month
        // one higher than the value passed.
        date.updateDate(2021, 4, 3);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        pickGalleryPicture(detail, detail.findViewById(R.id.rl_camera));
        detail.findViewById(R.id.btn_update).performClick();
        runStartedServices();
        assertTrue(waitUntil(() -> "Lakshmi Devi".equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString())));
        assertEquals("Maid Cook", chips(detail));
        assertEquals("03/05/2021", ((TextView) detail.findViewById(R.id.tv_onboard)).getText().toString());
        // The saved record must carry the new name and a thumb URL under /s3/, which shows the
        // picture was uploaded.
        assertTrue(server.records.collection("domestic_help").stream().anyMatch(v -> "Lakshmi Devi".equals(v.get("name").getAsString())
                && v.get("thumb").getAsString().startsWith("http://127.0.0.1:8765/s3/")));

        // back on the list, which the save marked for a reload
        detail.finish();
        // onResume is called directly on the list fragment so it runs the reload the save asked
        // for.
        base.getSupportFragmentManager().findFragmentById(R.id.container).onResume();
        // The count stays at two while row 0 now shows the new name.
        assertTrue(waitUntil(() -> list.getCount() == 2 && "Lakshmi Devi".equals(((Place) list.getItemAtPosition(0)).getTitle())));
    }

    /** Ticks exactly these types in the type dialog that the button opens, and confirms. */
    private static void pickTypes(android.view.View button, String... names) {
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView types = dialog.findViewById(R.id.lv_items);
        for (int i = 0; i < types.getCount(); i++) {
            // Every row's check is set, true or false, so names replaces any earlier selection
            // entirely. Rows match only if the list item equals one of the given strings, and
            // names not in the list are ignored.
            types.setItemChecked(i, java.util.Arrays.asList(names).contains(types.getItemAtPosition(i)));
        }
        dialog.findViewById(R.id.btn_done).performClick();
    }

    /** Opens the vendor's row in the list and waits for its detail screen to fill in. */
    private static VendorDetailActivity openVendor(BaseActivity base, ListView list, String name) throws Exception {
        assertTrue(waitUntil(() -> list.getCount() > 0));
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((Place) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        // The detail screen is built by hand from the intent that the row click started.
        Intent intent = nextStartedActivity();
        VendorDetailActivity detail = Robolectric.buildActivity(VendorDetailActivity.class, intent).setup().get();
        // The null check comes before the cast, so the wait polls safely while the layout is not
        // yet set.
        assertTrue(waitUntil(() -> detail.findViewById(R.id.et_name) != null
                && name.equals(((EditText) detail.findViewById(R.id.et_name)).getText().toString())));
        return detail;
    }

    /** The type chips shown, space separated. */
    private static String chips(VendorDetailActivity detail) {
        ViewGroup types = detail.findViewById(R.id.ll_add_types);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < types.getChildCount(); i++) {
            // A space goes between chips only, so no chips give an empty string.
            text.append(i > 0 ? " " : "").append(((TextView) types.getChildAt(i).findViewById(R.id.tv_geo_title)).getText());
        }
        return text.toString();
    }
}
