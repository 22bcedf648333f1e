/*
 * Robolectric test of the broadcast channel against the stub backend. The test first creates a
 * broadcast, checking the validation toasts, a tag filter with two values and a gallery picture.
 * It then checks the stored record in server.records and that the uploaded picture is reachable
 * and private. The same broadcast is reopened to rename it and then deactivated through its action
 * button. Finally the server is stopped during an upload to reach the retry prompt, and it is
 * restarted at the end so the shared server field points to a running backend again.
 */
package com.cyrobex.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.dialog.BroadcastDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest extends AppTestBase {

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idles the main looper so the spinner's selection listener has run, and the views
        // depending on it have updated, before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the broadcast of that title from the list and waits until it is loaded. */
    private static Dialog openRow(ListView list, String title) throws Exception {
        // A one-element array holds the row index because a lambda can only capture effectively
        // final locals. The value -1 means no row has matched yet.
        final int[] row = {-1};
        assertTrue(waitUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Builds each row view to read its text, since the rows are TextViews. If several
                // rows share the title, the last one is chosen.
                if (title.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) row[0] = i;
            }
            return row[0] >= 0;
        }));
        list.performItemClick(null, row[0], row[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A filled title field marks the broadcast as loaded into the dialog.
        assertTrue(waitUntil(() -> ((EditText) dialog.findViewById(R.id.et_title)).getText().length() > 0));
        // Advances the main looper 300 ms so tasks the dialog posted with a delay have run before
        // it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return dialog;
    }

    @Test
    public void createsLoadsUpdatesAndChangesStatus() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        final ListView list = openChannel(base, "employee_broadcast").getView().findViewById(R.id.lv_generic_list);
        // The seed data holds two broadcasts.
        assertTrue(waitUntil(() -> list.getCount() == 2));

        base.findViewById(R.id.iv_create).performClick();
        final Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof BroadcastDialog);
        final Spinner type = create.findViewById(R.id.spn_type);
        // The types arrive from the backend, and three are expected.
        assertTrue(waitUntil(() -> type.getCount() == 3));
        // Done with no title is refused with the rp_title_empty toast.
        create.findViewById(R.id.iv_done).performClick();
        assertEquals(base.getString(R.string.rp_title_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.et_title)).setText("Safety drill");
        select(type, 1);
        select((Spinner) create.findViewById(R.id.spn_tags), 1);
        select((Spinner) create.findViewById(R.id.spn_condition), 1);
        // Pressing add with a tag and a condition but no values is refused with the
        // enter_tag_value toast.
        create.findViewById(R.id.btn_add).performClick();
        assertEquals(base.getString(R.string.enter_tag_value), ShadowToast.getTextOfLatestToast());
        // Two rounds, each picking index 1. Because values already added are left out, the rounds
        // add two different values, stored as ["A","B"].
        for (int value = 0; value < 2; value++) {
            create.findViewById(R.id.rl_add_tag_value).performClick();
            Dialog values = ShadowDialog.getLatestDialog();
            select((Spinner) values.findViewById(R.id.spn_list), 1); // values already added are left out
            values.findViewById(R.id.ll_add).performClick();
        }
        create.findViewById(R.id.btn_add).performClick();
        // Both values end up in a single filter row.
        assertEquals(1, ((ViewGroup) create.findViewById(R.id.ll_add_type_data)).getChildCount());
        pickGalleryPicture(base, create.findViewById(R.id.rl_camera));
        create.findViewById(R.id.iv_done).performClick();
        // The save and upload run in started services, which only run when runStartedServices is
        // called.
        runStartedServices();
        assertTrue(waitUntil(() -> !create.isShowing() && list.getCount() == 3));

        JsonObject saved = server.records.collection("broadcast").get(0);
        assertEquals("Safety drill", saved.get("title").getAsString());
        assertEquals("[\"A\",\"B\"]", saved.getAsJsonArray("filter").get(0).getAsJsonObject().get("values").toString());
        String thumb = saved.get("thumb").getAsString();
        assertEquals(200, ((HttpURLConnection) new URL(thumb).openConnection()).getResponseCode());
        // The ACL key is the URL part after "/s3/", where the +4 skips those four characters. For
        // example, ".../s3/x.png" gives "x.png".
        assertEquals("uploads are kept private", "private", server.records.fileAcls.get(thumb.substring(thumb.indexOf("/s3/") + 4)));

        // Loaded again with its filter, renamed, then deactivated through its action button.
        Dialog edit = openRow(list, "Safety drill");
        // The reopened dialog rebuilds the saved filter as one row.
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.ll_add_type_data)).getChildCount());
        ((EditText) edit.findViewById(R.id.et_title)).setText("Fire drill");
        edit.findViewById(R.id.iv_done).performClick();
        assertTrue(waitUntil(() -> !edit.isShowing() && "Fire drill".equals(saved.get("title").getAsString())));
        // Saving the edit keeps one filter instead of appending the loaded one again.
        assertEquals(1, saved.getAsJsonArray("filter").size());

        Dialog status = openRow(list, "Fire drill");
        ((ViewGroup) status.findViewById(R.id.ll_actions)).getChildAt(0).findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> !status.isShowing() && "INACTIVE".equals(saved.get("status").getAsString())));

        // A failed picture upload offers a retry; declining it frees the screen.
        base.findViewById(R.id.iv_create).performClick();
        Dialog failing = ShadowDialog.getLatestDialog();
        assertTrue(waitUntil(() -> ((Spinner) failing.findViewById(R.id.spn_type)).getCount() == 3));
        ((EditText) failing.findViewById(R.id.et_title)).setText("Offline");
        select((Spinner) failing.findViewById(R.id.spn_type), 1);
        pickGalleryPicture(base, failing.findViewById(R.id.rl_camera));
        failing.findViewById(R.id.iv_done).performClick();
        // The please-wait dialog is taken before the upload runs so its dismissal can be checked
        // later.
        Dialog pleaseWait = ShadowDialog.getLatestDialog();
        // Stopping the server makes the upload fail.
        server.stop();
        runStartedServices();
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(base.getString(R.string.uploading_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The negative button declines the retry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!pleaseWait.isShowing());
        // Restarts the backend at its default port so the shared server field again refers to a
        // running server.
        server = stub.server.BackendServer.start(stub.server.BackendServer.DEFAULT_PORT);
    }
}
