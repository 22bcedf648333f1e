/*
 * Drives the employee task screen under Robolectric: it signs in, opens the task channel and works
 * CreateTaskDialog through taps, pick lists and validation toasts, then reopens the saved task to
 * check what was stored. The static helpers pick, indexOf, assignAndSubmit and openCustomerPicker
 * are also used by other tests. Each helper relies on ShadowDialog.getLatestDialog returning the
 * dialog that the previous tap opened, so it must be called right after that tap. Loading happens
 * asynchronously, so every check on loaded data goes through waitFor and idle. Row counts are
 * measured against the count first seen, because tasks added by earlier runs stay listed.
 */
package com.cyrobex.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.dialog.CreateTaskDialog;
import com.cyrobex.track.dialog.OrderFormSelectListDialog;
import com.cyrobex.track.dialog.TaskCustomerDialog;
import com.cyrobex.track.fragment.employee.EmpTaskFragment;
import com.cyrobex.track.model.OrderFormOp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyrobex.track.FormsTest.idle;
import static com.cyrobex.track.FormsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A task is created with its type, place or customer, employee, priority and start, then opened and updated. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends AppTestBase {

    /** Waits for the latest pick list to fill and taps the row with that title. */
    static void pick(final String title) throws Exception {
        // The picker must already be the latest dialog, because pick never opens it; callers tap
        // its opener first.
        final Dialog picker = ShadowDialog.getLatestDialog();
        final ListView items = picker.findViewById(R.id.lv_items);
        // The adapter check comes first and short-circuits, so indexOf never sees a null adapter.
        // The title check then waits for the rows to arrive, which can happen after the adapter is
        // set.
        waitFor(() -> items.getAdapter() != null && indexOf(items, title) >= 0);
        // The index is looked up again rather than kept from the wait. No row view is passed, so
        // the list's handler gets only the position and id.
        items.performItemClick(null, indexOf(items, title), 0);
        idle();
    }

    /**
     * Linear scan that compares the title with String.valueOf of each item, so it matches whatever
     * the item's toString returns. It returns the first match, or -1 for an empty list or no
     * match; a null item compares as "null" instead of throwing.
     */
    static int indexOf(ListView items, String title) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    /** Picks the employee, priority and start date, then submits the task. */
    static void assignAndSubmit(final CreateTaskDialog dialog) throws Exception {
        // The employees come with the type's request; the picker opens once they are there.
        waitFor(() -> {
            // The tap is repeated inside the wait: until the type's employees have loaded, a tap
            // leaves no OrderFormSelectListDialog on top, so a single tap could be lost.
            dialog.findViewById(R.id.rl_assign_to).performClick();
            idle();
            return ShadowDialog.getLatestDialog() instanceof OrderFormSelectListDialog;
        });
        pick("Ravi Kumar");
        ((Spinner) dialog.findViewById(R.id.spn_priority)).setSelection(3);
        // idle lets the spinner's selection callback run before the start field is tapped.
        idle();
        dialog.findViewById(R.id.rl_start).performClick();
        // The start tap leads to two dialogs in a row, each confirmed with its positive button.
        // The idle after each one lets the next dialog open before it is fetched as the latest.
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The wait ends only when the dialog dismisses itself after a valid submit; the earlier
        // toast checks show it stays open when fields are missing.
        dialog.findViewById(R.id.ll_btn).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /** Opens the task's customer picker and waits for its list to fill. */
    static ListView openCustomerPicker(CreateTaskDialog dialog) throws Exception {
        dialog.findViewById(R.id.rl_place_name).performClick();
        idle();
        final ListView customers = ((TaskCustomerDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.lv_place);
        // The count is fixed at two, so any other number of customers keeps this condition false;
        // later checks read items 0 and 1 of this list.
        waitFor(() -> customers.getAdapter().getCount() == 2);
        return customers;
    }

    @Test
    public void taskIsCreatedThenOpenedAndUpdated() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        EmpTaskFragment tasks = (EmpTaskFragment) openChannel(base, "employee_task");
        final ListView rows = tasks.getView().findViewById(R.id.lv_generic_list);
        // Each test adds a task to the same stand-in, so counts are taken from what is listed first.
        waitFor(() -> rows.getAdapter().getCount() >= 3);
        // listed is the baseline; every later wait expects exactly listed + 1 rows.
        final int listed = rows.getAdapter().getCount();

        base.findViewById(R.id.iv_create).performClick();
        idle();
        final CreateTaskDialog dialog = (CreateTaskDialog) ShadowDialog.getLatestDialog();
        // An empty submit checks the validation order: the title is checked first and the task
        // type next, each reported by a toast while the dialog stays open.
        dialog.findViewById(R.id.ll_btn).performClick();
        assertEquals(base.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Collect payment");
        dialog.findViewById(R.id.ll_btn).performClick();
        assertEquals(base.getString(R.string.select_task_type_name), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.rl_task_type).performClick();
        pick("Site visit");
        // Choosing a type reveals ll_middle_view, which holds the place row tapped next, so the
        // wait must come before that tap.
        waitFor(() -> dialog.findViewById(R.id.ll_middle_view).isShown());
        dialog.findViewById(R.id.rl_place_name).performClick();
        pick("Central Warehouse");
        assignAndSubmit(dialog);
        waitFor(() -> rows.getAdapter().getCount() == listed + 1);

        // Row 0 is opened because the new task is expected at the top of the list.
        rows.performItemClick(null, 0, 0);
        idle();
        final CreateTaskDialog opened = (CreateTaskDialog) ShadowDialog.getLatestDialog();
        // The opened dialog fills asynchronously, so the title is awaited before the other fields
        // are read.
        waitFor(() -> "Collect payment".equals(((EditText) opened.findViewById(R.id.et_title)).getText().toString()));
        assertEquals("Site visit", ((TextView) opened.findViewById(R.id.tv_task_type)).getText().toString());
        assertEquals("Central Warehouse", ((TextView) opened.findViewById(R.id.tv_place_name)).getText().toString());
        assertEquals("Ravi Kumar", ((TextView) opened.findViewById(R.id.tv_assign_to)).getText().toString());
        // The priority comes back as spinner position 3, the value set in assignAndSubmit.
        assertEquals(3, ((Spinner) opened.findViewById(R.id.spn_priority)).getSelectedItemPosition());

        ((EditText) opened.findViewById(R.id.et_title)).setText("Collect payment and invoice");
        opened.findViewById(R.id.ll_btn).performClick();
        waitFor(() -> !opened.isShowing());
        // Resubmitting an opened task updates it in place: the count stays listed + 1 while row
        // 0's text changes to the new title.
        waitFor(() -> rows.getAdapter().getCount() == listed + 1 && "Collect payment and invoice".equals(
                ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString()));
    }

    /** A task type for customers picks the customer in TaskCustomerDialog; the task keeps it and reopens with it chosen. */
    @Test
    public void customerTaskPicksItsCustomer() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        EmpTaskFragment tasks = (EmpTaskFragment) openChannel(base, "employee_task");
        final ListView rows = tasks.getView().findViewById(R.id.lv_generic_list);
        // Each test adds a task to the same stand-in, so counts are taken from what is listed first.
        waitFor(() -> rows.getAdapter().getCount() >= 3);
        final int listed = rows.getAdapter().getCount();
        base.findViewById(R.id.iv_create).performClick();
        idle();
        final CreateTaskDialog dialog = (CreateTaskDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Deliver spares");
        dialog.findViewById(R.id.rl_task_type).performClick();
        pick("Spares delivery");
        waitFor(() -> dialog.findViewById(R.id.ll_middle_view).isShown());

        // For this task type, the place row opens a TaskCustomerDialog instead of a pick list, so
        // openCustomerPicker is used in place of pick.
        ListView customers = openCustomerPicker(dialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming with nothing chosen must leave the picker open.
        picker.findViewById(R.id.iv_done).performClick();
        assertTrue("nothing chosen yet: the picker stays", picker.isShowing());
        EditText search = picker.findViewById(R.id.et_search);
        search.setText("green");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for "green" narrows the list to a single customer.
        waitFor(() -> ((ListView) picker.findViewById(R.id.lv_place)).getAdapter().getCount() == 1);
        // The row view that the adapter builds is clicked directly instead of going through
        // performItemClick. Selection therefore has to come from a listener on the row view
        // itself.
        customers.getAdapter().getView(0, null, customers).performClick();
        picker.findViewById(R.id.iv_done).performClick();
        assertFalse(picker.isShowing());
        assertEquals("Green Mart", ((TextView) dialog.findViewById(R.id.tv_place_name)).getText().toString());
        assignAndSubmit(dialog);
        waitFor(() -> rows.getAdapter().getCount() == listed + 1);
        // Queries the task list on the server to confirm that the customer's id was saved, not
        // only shown on screen.
        assertTrue(serverPost("emp/task/list", "{\"search\":\"Deliver spares\"}").contains("\"empCustomerId\":\"ec2\""));

        rows.performItemClick(null, 0, 0);
        idle();
        final CreateTaskDialog opened = (CreateTaskDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "Green Mart".equals(((TextView) opened.findViewById(R.id.tv_place_name)).getText().toString()));
        customers = openCustomerPicker(opened);
        // On reopening, the picker marks the saved customer: in the two-row list, item 1 is
        // selected and item 0 is not.
        assertTrue(((OrderFormOp) customers.getAdapter().getItem(1)).isSelected());
        assertFalse(((OrderFormOp) customers.getAdapter().getItem(0)).isSelected());
    }
}
