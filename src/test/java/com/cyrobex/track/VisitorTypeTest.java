/*
 * Drives the visitor-type screen end to end under Robolectric: it signs in as an admin, opens the
 * visitor_type channel, creates a type through VisitorTypeDialog with a nested AddCompanyDialog,
 * then edits the type and changes its status. Each step taps dialog views by id and then polls
 * with waitUntil, so list counts and closed dialogs are checked only after the work the taps
 * started has had a chance to finish. openRow finds a row by the title of its Place item, clicks
 * it, and waits until the opened dialog shows that title, which is how the test knows the saved
 * record came back.
 */
package com.cyrobex.track;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.dialog.visitor.AddCompanyDialog;
import com.cyrobex.track.dialog.visitor.VisitorTypeDialog;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorTypeTest extends AppTestBase {

    @Test
    public void createsViewsUpdatesAVisitorTypeAndItsStatus() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "visitor_type");
        final ListView list = base.findViewById(R.id.lv_generic_list);
        // The list starts with two types, so the count of three checked later means exactly one
        // was added.
        assertTrue(waitUntil(() -> list.getCount() == 2));
        base.findViewById(R.id.iv_create).performClick();
        Dialog type = ShadowDialog.getLatestDialog();
        assertTrue(type instanceof VisitorTypeDialog);

        // Tapping done with nothing filled in is refused, and the toast expected is the one about
        // the image, not the one about the still empty name.
        type.findViewById(R.id.iv_done).performClick();
        assertEquals(base.getString(R.string.visitor_plz_select_type_image), ShadowToast.getTextOfLatestToast());
        pickGalleryPicture(base, type.findViewById(R.id.rl_camera));
        ((EditText) type.findViewById(R.id.et_type_name)).setText("Courier");
        ((CheckBox) type.findViewById(R.id.ll_type_container).findViewById(R.id.cb_type)).setChecked(true);
        ((EditText) type.findViewById(R.id.et_add_in_reason)).setText("Parcel");
        // Each add button turns the typed reason into an entry; "Delivered" is read back later
        // from ll_reason_out in the edit dialog.
        type.findViewById(R.id.btn_add_in_reason).performClick();
        ((EditText) type.findViewById(R.id.et_add_out_reason)).setText("Delivered");
        type.findViewById(R.id.btn_add_out_reason).performClick();

        type.findViewById(R.id.iv_add_company).performClick();
        Dialog company = ShadowDialog.getLatestDialog();
        assertTrue(company instanceof AddCompanyDialog);
        pickGalleryPicture(base, company.findViewById(R.id.rl_camera));
        ((EditText) company.findViewById(R.id.et_company)).setText("ParcelNow");
        company.findViewById(R.id.btn_add).performClick();
        // Services started by the add tap are run here, before waiting for the company dialog to
        // close.
        runStartedServices();
        final FlowLayout companies = type.findViewById(R.id.ll_company);
        assertTrue(waitUntil(() -> !company.isShowing()));
        // The saved company shows as the first child of the type dialog's FlowLayout, read through
        // its tv_geo_title text.
        assertEquals("ParcelNow", ((TextView) companies.getChildAt(0).findViewById(R.id.tv_geo_title)).getText().toString());

        type.findViewById(R.id.iv_done).performClick();
        runStartedServices();
        // Saving must both close the dialog and grow the list from two rows to three.
        assertTrue(waitUntil(() -> !type.isShowing() && list.getCount() == 3));

        // The new type opens from its row with what was saved; a blank title is refused, a new one saved.
        Dialog edit = openRow(list, "Courier");
        // The company and the out reason both come back in the dialog opened from the saved row.
        assertEquals("ParcelNow", ((TextView) ((FlowLayout) edit.findViewById(R.id.ll_company)).getChildAt(0).findViewById(R.id.tv_geo_title)).getText().toString());
        assertEquals("Delivered", ((TextView) ((FlowLayout) edit.findViewById(R.id.ll_reason_out)).getChildAt(0).findViewById(R.id.tv_geo_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_type_name)).setText(" ");
        // A title of a single space is refused like an empty one.
        edit.findViewById(R.id.iv_done).performClick();
        assertEquals(base.getString(R.string.rp_title_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_type_name)).setText("Courier service");
        edit.findViewById(R.id.iv_done).performClick();
        // The count stays at three, so renaming updates the row instead of adding another.
        assertTrue(waitUntil(() -> !edit.isShowing() && list.getCount() == 3));
        // the uploaded icon is kept as its file's address, through the update too
        assertTrue(server.records.collection("visitor/type").stream().anyMatch(t -> "Courier service".equals(t.get("title").getAsString())
                && t.get("icon").getAsString().startsWith("http://127.0.0.1:8765/s3/")));

        // Its status changes through the action the server offers.
        Dialog status = openRow(list, "Courier service");
        // A newly created type starts as Active.
        assertEquals("Active", ((TextView) status.findViewById(R.id.et_status)).getText().toString());
        ((FlowLayout) status.findViewById(R.id.ll_actions)).getChildAt(0).findViewById(R.id.btn).performClick();
        // Idling the main looper lets posted work run, so the confirmation alert exists before its
        // positive button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> !status.isShowing()));
        // Reopening the row loads it again and shows the status it now holds.
        assertEquals("Inactive", ((TextView) openRow(list, "Courier service").findViewById(R.id.et_status)).getText().toString());
    }

    /** Taps the list row with that title and waits for the type it opens to load. */
    private static Dialog openRow(ListView list, String title) throws Exception {
        // Waiting for three rows keeps the search from running over a list that is still loading.
        assertTrue(waitUntil(() -> list.getCount() == 3));
        for (int i = 0; i < list.getCount(); i++) {
            // String.valueOf turns a null title into the text "null" instead of throwing, so a row
            // without a title simply never matches.
            if (title.equals(String.valueOf(((com.cyrobex.track.model.Place) list.getItemAtPosition(i)).getTitle()))) {
                // No break follows, so if two rows share the title each one is clicked and
                // getLatestDialog then gives the one opened last.
                list.performItemClick(null, i, i);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog fills its name field once the type has loaded, so a matching title shows that
        // the record arrived.
        assertTrue(waitUntil(() -> title.equals(((EditText) dialog.findViewById(R.id.et_type_name)).getText().toString())));
        return dialog;
    }
}
