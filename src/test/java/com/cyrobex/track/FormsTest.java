/*
 * Tests the form screens and holds the shared helpers that the other tests import statically. idle
 * runs the main looper's queued work, waitFor fails the test when waitUntil reports the condition
 * unmet, confirm answers yes on a confirm dialog, and addField drives a form's field editor. The
 * tests create forms through the create dialog, check each validation toast in turn, and then read
 * the saved form back both from the list and from the server.
 */
package com.cyrobex.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.CreateEmpFormDialog;
import com.cyrobex.track.fragment.employee.EmpFormListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The form types of each kind are listed, created with their fields and features, opened and switched off. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest extends AppTestBase {

    static void idle() {
        // Runs every task queued on the main looper, so that clicks, dialogs and posted callbacks
        // take effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps waitUntil so that a condition that never becomes true fails the test.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        assertTrue(waitUntil(condition));
    }

    /** Answers the latest ConfirmDialog on the host with yes. */
    static void confirm(BaseActivity base) {
        idle();
        ConfirmDialog dialog = null;
        // Every fragment is scanned and the last ConfirmDialog found is kept. A ConfirmDialog must
        // be attached, or the null dialog fails on the next line.
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) dialog = (ConfirmDialog) f;
        }
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work run before the caller checks its effects.
        idle();
    }

    /** Adds a field of that title and type through the form's field editor. */
    static void addField(Dialog form, String title, String key) {
        // Passing a null limit leaves the text limit field untouched.
        addField(form, title, key, null);
    }

    /** The same, typing the field's text limit when one is given. */
    static void addField(Dialog form, String title, String key, String limit) {
        // The add icon opens the field editor, which is then the latest dialog.
        form.findViewById(R.id.iv_add_form_field).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.et_form_title)).setText(title);
        Spinner type = editor.findViewById(R.id.spinner_field_type);
        // Selects the spinner entry whose key matches. If several match, the last one stays
        // selected; if none matches, the editor's default type is kept.
        for (int i = 0; i < type.getCount(); i++) {
            if (key.equals(((com.cyrobex.track.model.SpinnerFakeModel) type.getItemAtPosition(i)).getKey())) type.setSelection(i);
        }
        // Lets the type selection take effect before the limit is typed.
        idle();
        if (limit != null) ((EditText) editor.findViewById(R.id.et_text_limit)).setText(limit);
        // The select button adds the field to the form and closes the editor.
        editor.findViewById(R.id.btn_select).performClick();
        idle();
    }

    @Test
    public void formsAreListedCreatedWithFieldsOpenedAndDeactivated() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        final EmpFormListFragment list = (EmpFormListFragment) openChannel(base, "employee_form");
        final ListView rows = list.getView().findViewById(R.id.lv_generic_list);
        // The channel starts with two forms, so a successful save must show three.
        waitFor(() -> rows.getAdapter().getCount() == 2);

        base.findViewById(R.id.iv_create).performClick();
        idle();
        final CreateEmpFormDialog dialog = (CreateEmpFormDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.iv_done).isShown());
        // Saving with no title must be refused first; with a title but no fields, it is refused
        // with the add-field toast.
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals(base.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_title)).setText("Delivery check");
        ((Spinner) dialog.findViewById(R.id.spn_type)).setSelection(2);
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals(base.getString(R.string.please_add_form_field), ShadowToast.getTextOfLatestToast());

        String[][] fields = {{"Receiver", "text"}, {"Parcel photo", "picture"}};
        for (String[] field : fields) addField(dialog, field[0], field[1]);
        assertEquals(2, ((ListView) dialog.findViewById(R.id.lv_added_fields)).getAdapter().getCount());
        ((LinearLayout) dialog.findViewById(R.id.ll_task_features)).getChildAt(0).findViewById(R.id.iv_right).performClick();
        dialog.findViewById(R.id.iv_done).performClick();
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // Asks the server for the saved form by title, to check how the features were stored.
        String stored = serverPost("emp/form/list?q=Delivery%20check", "{}");
        assertTrue(stored, stored.contains("\"feature\":{\"GEO\":true,\"REPEAT\":false}"));

        // The new form is expected at row 0. Reopening it must restore its title, its type
        // position and both of its fields.
        rows.performItemClick(null, 0, 0);
        idle();
        final CreateEmpFormDialog saved = (CreateEmpFormDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "Delivery check".equals(((EditText) saved.findViewById(R.id.et_title)).getText().toString()));
        assertEquals(2, ((Spinner) saved.findViewById(R.id.spn_type)).getSelectedItemPosition());
        assertEquals(2, ((ListView) saved.findViewById(R.id.lv_added_fields)).getAdapter().getCount());

        final LinearLayout actions = saved.findViewById(R.id.ll_form_btn);
        // An active form shows Deactivate; after the confirm, the same button must read Activate.
        assertEquals("Deactivate", ((TextView) actions.getChildAt(0).findViewById(R.id.btn)).getText().toString());
        actions.getChildAt(0).findViewById(R.id.btn).performClick();
        confirm(base);
        waitFor(() -> "Activate".equals(((TextView) actions.getChildAt(0).findViewById(R.id.btn)).getText().toString()));

        // Messages is opened before the order form channel, so the second screen replaces a
        // different one; the order form screen shows the create icon.
        openChannel(base, "messages");
        final ListView orders = openChannel(base, "employee_order_form").getView().findViewById(R.id.lv_generic_list);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, base.findViewById(R.id.iv_create).getVisibility());
        base.findViewById(R.id.iv_create).performClick();
        idle();
        final CreateEmpFormDialog order = (CreateEmpFormDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> order.findViewById(R.id.iv_done).isShown());
        ((EditText) order.findViewById(R.id.et_title)).setText("Bulk order");
        addField(order, "Quantity", "number");
        // A limit of 200 on the textarea field must be stored as textLimit 200.
        addField(order, "Delivery notes", "textarea", "200");
        order.findViewById(R.id.iv_done).performClick();
        waitFor(() -> !order.isShowing() && orders.getAdapter().getCount() == 2);
        String notes = serverPost("emp/form/list?q=Bulk%20order", "{}");
        assertTrue(notes, notes.contains("\"textLimit\":200"));
    }

    @Test
    public void aServiceFormSavesOnlyWithAWorkflowPickedFromTheAccountsWorkflows() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "employee_service_request_form");
        base.findViewById(R.id.iv_create).performClick();
        idle();
        final CreateEmpFormDialog dialog = (CreateEmpFormDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.iv_done).isShown());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Gas refill");
        addField(dialog, "Cylinder size", "text");
        dialog.findViewById(R.id.iv_done).performClick();
        // A service form with a title and a field is still refused until a workflow has been
        // picked.
        assertEquals(base.getString(R.string.select_valid_workflow), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.rl_select_workflow).performClick();
        final ListView workflows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        // The workflow picker loads two entries; picking position 1 shows its title in the form
        // and stores it as the form's workflow with id w2.
        waitFor(() -> workflows.getAdapter().getCount() == 2);
        shadowOf(workflows).performItemClick(1);
        assertEquals("Manager sign-off", ((TextView) dialog.findViewById(R.id.tv_select_workflow)).getText().toString());
        dialog.findViewById(R.id.iv_done).performClick();
        waitFor(() -> !dialog.isShowing());
        String saved = serverPost("emp/form/list", "{\"search\":\"Gas refill\"}");
        assertTrue(saved, saved.contains("\"workFlow\":{\"id\":\"w2\",\"title\":\"Manager sign-off\"}"));
    }
}
