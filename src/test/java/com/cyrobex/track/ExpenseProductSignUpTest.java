/*
 * Tests the expense, product and sign-up request screens end to end against the test server, after
 * signing in as the admin. rowsOf opens a channel and waits until its list holds the expected
 * number of rows. open taps a row and returns the dialog that appears. send drives the approve,
 * reject or comment box that an expense dialog opens. Each test checks the validation toasts
 * first, then the saved result, and then the screen state after the list or dialog reloads.
 */
package com.cyrobex.track;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.dialog.CreateProductDialog;
import com.cyrobex.track.dialog.ExpenseDetailDialog;
import com.cyrobex.track.dialog.SignUpRequestDialog;
import com.cyrobex.track.dialog.SignUpStatusDialog;
import com.cyrobex.track.fragment.GenericListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyrobex.track.FormsTest.confirm;
import static com.cyrobex.track.FormsTest.idle;
import static com.cyrobex.track.FormsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An expense is approved and commented on, a product created and switched off, sign-up requests shown. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseProductSignUpTest extends AppTestBase {

    /**
     * Casts the channel's screen to a generic list, so it only suits channels that show a
     * GenericListFragment. It returns only after the adapter holds exactly count rows, which means
     * the rows have loaded from the server.
     */
    static ListView rowsOf(BaseActivity base, String channel, final int count) throws Exception {
        GenericListFragment<?> list = (GenericListFragment<?>) openChannel(base, channel);
        final ListView rows = list.getView().findViewById(R.id.lv_generic_list);
        // An exact count is needed: a list that loaded more or fewer rows fails the wait instead
        // of passing early.
        waitFor(() -> rows.getAdapter().getCount() == count);
        return rows;
    }

    /**
     * The view passed to the click is null and the id is 0, so the screen's click handler must
     * depend only on the position.
     */
    static Dialog open(ListView rows, int index) {
        rows.performItemClick(null, index, 0);
        // Idling the main looper lets the click handler build and show its dialog before the
        // latest dialog is read.
        idle();
        // Returns whichever dialog was shown last, so callers cast it to the type they expect at
        // that row.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the approve/reject/comment box, types the comment (and amount) and sends it. */
    static void send(Dialog expense, int button, String amount, String comment) {
        // The button opens a second dialog on top of the expense, and that dialog becomes the
        // latest one read below.
        expense.findViewById(button).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        // A null amount skips the amount field, which the comment box has no use for. An empty
        // string still clears the field so that the validation toast can be checked.
        if (amount != null) ((EditText) box.findViewById(R.id.el_approved_amount)).setText(amount);
        ((EditText) box.findViewById(R.id.et_comment)).setText(comment);
        box.findViewById(R.id.ll_submit).performClick();
        // Runs the submit's queued work so that a toast or reload it starts is visible to the
        // caller.
        idle();
    }

    @Test
    public void expenseIsApprovedWithAnAmountThenCommented() throws Exception {
        // The first expense row is still open for approval, so its approve button shows.
        BaseActivity base = signIn("admin@example.com", "secret1");
        ListView rows = rowsOf(base, "employee_expense", 2);
        final ExpenseDetailDialog expense = (ExpenseDetailDialog) open(rows, 0);
        final TextView status = expense.findViewById(R.id.tv_status);
        final LinearLayout details = expense.findViewById(R.id.ll_expense_details);
        // The details box starts with one child before any comment has been added.
        waitFor(() -> details.getChildCount() == 1);
        assertTrue(expense.findViewById(R.id.ll_approve).isShown());

        // Submitting with an empty amount must be refused with the enter-amount toast.
        send(expense, R.id.ll_approve, "", "");
        assertEquals(base.getString(R.string.pl_enter_approve_amount), ShadowToast.getTextOfLatestToast());
        EditText amount = ShadowDialog.getLatestDialog().findViewById(R.id.el_approved_amount);
        // A lone decimal point is no amount either.
        ShadowToast.reset();
        // The box stays open after the refusal, so the same amount field is edited and submitted
        // again.
        amount.setText(".");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_submit).performClick();
        assertEquals(base.getString(R.string.pl_enter_approve_amount), ShadowToast.getTextOfLatestToast());
        amount.setText("");
        // Text committed through the field's input connection goes through its typing path, and
        // the check below expects the letter to be dropped, so 4x00 becomes 400.
        amount.onCreateInputConnection(new EditorInfo()).commitText("4x00", 1);
        assertEquals("400", amount.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_submit).performClick();
        // After approval the status line shows the approved text, and the reject button below is
        // hidden.
        waitFor(() -> status.isShown() && base.getString(R.string.expense_approved).equals(status.getText().toString()));
        assertEquals(View.GONE, expense.findViewById(R.id.ll_reject).getVisibility());

        // The comment box has no amount field, so the amount is null; an empty comment must be
        // refused with the enter-comment toast.
        send(expense, R.id.fab_add, null, "");
        assertEquals(base.getString(R.string.enter_comment), ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment)).setText("Paid with the salary");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_submit).performClick();
        // The saved comment adds a second child to the details box.
        waitFor(() -> details.getChildCount() == 2);
    }

    @Test
    public void commentsOfAnExpenseWithoutFieldsAreShownOnce() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        ListView rows = rowsOf(base, "employee_expense", 2);
        // Row 1 is the expense without fields; a comment on it must add exactly one child, growing
        // the box from 1 to 2.
        final ExpenseDetailDialog expense = (ExpenseDetailDialog) open(rows, 1);
        final LinearLayout details = expense.findViewById(R.id.ll_expense_details);
        waitFor(() -> details.getChildCount() == 1);
        send(expense, R.id.fab_add, null, "Receipt attached later");
        waitFor(() -> details.getChildCount() == 2);
    }

    @Test
    public void productIsCreatedThenOpenedAndDeactivated() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        final ListView rows = rowsOf(base, "employee_products", 2);
        // The create icon in the host opens the product dialog; saving it with no title must raise
        // the empty-title toast.
        base.findViewById(R.id.iv_create).performClick();
        idle();
        final CreateProductDialog create = (CreateProductDialog) ShadowDialog.getLatestDialog();
        create.findViewById(R.id.iv_done).performClick();
        assertEquals(base.getString(R.string.rp_title_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_title)).setText("Oil filter");
        ((EditText) create.findViewById(R.id.et_sku)).setText("OF-7");
        ((EditText) create.findViewById(R.id.et_sale_price)).setText("320");
        ((EditText) create.findViewById(R.id.et_opc_stock)).setText("15");
        // Attaching a gallery picture adds one image view to the images container, and the wait
        // checks for that view.
        pickGalleryPicture(base, create.findViewById(R.id.rl_img_middle_container));
        waitFor(() -> ((LinearLayout) create.findViewById(R.id.ll_parent_images)).getChildCount() == 1);
        create.findViewById(R.id.iv_done).performClick();
        // A successful save closes the dialog; the list is then reopened and must hold one more
        // row, 2 grown to 3.
        waitFor(() -> !create.isShowing());
        final ListView after = rowsOf(base, "employee_products", 3);

        // The new product is expected at row 0, with its SKU and price loaded back into the
        // fields.
        final CreateProductDialog product = (CreateProductDialog) open(after, 0);
        waitFor(() -> "OF-7".equals(((EditText) product.findViewById(R.id.et_sku)).getText().toString()));
        assertEquals("320", ((EditText) product.findViewById(R.id.et_sale_price)).getText().toString());
        // Tapping the uploaded file starts an activity whose data extra is the file's address,
        // which must be an http link containing /s3/.
        product.findViewById(R.id.iv_uploaded_file).performClick();
        String shown = shadowOf(base).getNextStartedActivity().getStringExtra("data");
        assertTrue(shown, shown.startsWith("http") && shown.contains("/s3/"));
        final LinearLayout buttons = product.findViewById(R.id.ll_btns);
        // An active product shows a Deactivate status button first; the action runs only after the
        // confirm dialog is answered yes.
        assertEquals("Deactivate", ((TextView) buttons.getChildAt(0).findViewById(R.id.btn_status)).getText().toString());
        buttons.getChildAt(0).findViewById(R.id.btn_status).performClick();
        confirm(base);
        waitFor(() -> !product.isShowing());

        // Reopening the same row shows the product's status field as INACTIVE.
        final CreateProductDialog again = (CreateProductDialog) open(rowsOf(base, "employee_products", 3), 0);
        waitFor(() -> "INACTIVE".equals(((EditText) again.findViewById(R.id.et_status)).getText().toString()));
    }

    @Test
    public void signUpRequestsShowTheirDetailsAndActions() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        ListView rows = rowsOf(base, "employee_customer_signup_request", 2);
        // Row 1's list item shows the requester's name, Kiran Das.
        assertEquals("Kiran Das", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
        final SignUpRequestDialog rejected = (SignUpRequestDialog) open(rows, 1);
        assertEquals("Kiran Das (Details)", ((TextView) rejected.findViewById(R.id.title)).getText().toString());
        // Row 1 is a rejected request: its message is loaded and it has no action buttons.
        waitFor(() -> "Unknown shop".equals(((TextView) rejected.findViewById(R.id.tv_status_msg)).getText().toString()));
        assertEquals("Kiran Das", ((TextView) rejected.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(0, ((LinearLayout) rejected.findViewById(R.id.ll_actions)).getChildCount());
        rejected.dismiss();

        final SignUpRequestDialog pending = (SignUpRequestDialog) open(rows, 0);
        final LinearLayout actions = pending.findViewById(R.id.ll_actions);
        // The pending request at row 0 loads two actions and two forms; the second action opens
        // the status dialog used to reject with a remark.
        waitFor(() -> actions.getChildCount() == 2);
        assertEquals(2, ((LinearLayout) pending.findViewById(R.id.ll_forms)).getChildCount());
        actions.getChildAt(1).findViewById(R.id.btn_action).performClick();
        final SignUpStatusDialog status = (SignUpStatusDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) status.findViewById(R.id.et_remark)).setText("Shop not found");
        status.findViewById(R.id.btn_submit).performClick();
        // The request reloads as rejected, with the remark as its message and no actions left.
        waitFor(() -> !status.isShowing() && actions.getChildCount() == 0
                && "Shop not found".equals(((TextView) pending.findViewById(R.id.tv_status_msg)).getText().toString()));
    }
}
