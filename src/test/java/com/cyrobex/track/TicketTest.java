package com.cyrobex.track;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.dialog.TicketDialog;
import com.cyrobex.track.fragment.employee.TicketListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyrobex.track.FormsTest.idle;
import static com.cyrobex.track.FormsTest.waitFor;
import static com.cyrobex.track.ExpenseProductSignUpTest.open;
import static com.cyrobex.track.TasksTest.pick;
import static org.junit.Assert.assertEquals;

/** Job 39: a service request is created, then noted, moved to the next stage and its form filled in. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest extends AppTestBase {

    /** Taps the view until a new dialog opens (its list arrives from the server first). */
    static void openPicker(final TicketDialog dialog, final int id) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            dialog.findViewById(id).performClick();
            idle();
            return ShadowDialog.getLatestDialog() != before;
        });
    }

    @Test
    public void ticketIsCreatedNotedMovedAndFilledIn() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        TicketListFragment tickets = (TicketListFragment) openChannel(base, "employee_service_request");
        final ListView rows = tickets.getView().findViewById(R.id.lv_generic_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);

        base.findViewById(R.id.iv_create).performClick();
        idle();
        final TicketDialog dialog = (TicketDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_create).performClick();
        assertEquals(base.getString(R.string.pl_enter_details), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Gas refill");
        dialog.findViewById(R.id.rl_service_type).performClick();
        pick("AC repair");
        openPicker(dialog, R.id.rl_customer);
        pick("Green Mart");
        dialog.findViewById(R.id.btn_create).performClick();
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> rows.getAdapter().getCount() == 2);

        final TicketDialog ticket = (TicketDialog) open(rows, 0);
        final LinearLayout notes = ticket.findViewById(R.id.ll_comments);
        waitFor(() -> "Gas refill".equals(((TextView) ticket.findViewById(R.id.et_summary)).getText().toString()));
        assertEquals("Green Mart", ((TextView) ticket.findViewById(R.id.tv_customer)).getText().toString());
        ticket.findViewById(R.id.iv_notes).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        note.findViewById(R.id.ll_submit).performClick();
        assertEquals(base.getString(R.string.plz_enter_note), ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.et_comment)).setText("Customer called twice");
        note.findViewById(R.id.ll_submit).performClick();
        waitFor(() -> notes.getChildCount() == 1);

        ticket.findViewById(R.id.btn_action).performClick();
        final Dialog stage = ShadowDialog.getLatestDialog();
        waitFor(() -> ((Spinner) stage.findViewById(R.id.spn_status)).getCount() > 2);
        ((Spinner) stage.findViewById(R.id.spn_status)).setSelection(2);
        idle();
        stage.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "In progress".equals(((TextView) ticket.findViewById(R.id.rl_status).findViewById(R.id.tv_status)).getText().toString()));

        LinearLayout form = ticket.findViewById(R.id.ll_form_details);
        ((EditText) form.getChildAt(0).findViewById(R.id.et_right_text)).setText("Compressor noise");
        ((Spinner) form.getChildAt(1).findViewById(R.id.spn_data)).setSelection(2);
        idle();
        ticket.findViewById(R.id.btn_create).performClick();
        waitFor(() -> !ticket.isShowing() && rows.getAdapter().getCount() == 2);
        final TicketDialog filled = (TicketDialog) open(rows, 0);
        final LinearLayout values = filled.findViewById(R.id.ll_form_details);
        waitFor(() -> values.getChildCount() == 2);
        assertEquals("Compressor noise", ((EditText) values.getChildAt(0).findViewById(R.id.et_right_text)).getText().toString());
        assertEquals("Window", ((Spinner) values.getChildAt(1).findViewById(R.id.spn_data)).getSelectedItem().toString());
    }
}
