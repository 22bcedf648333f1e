/*
 * Robolectric tests of the customer channel, using the helpers shared from OrgSettingsTest
 * together with the local helpers customers, position and row. The first test checks that deleted
 * customers stay hidden until the show-deleted toggle, that search runs on the keyboard search
 * action, and that opening a customer shows its detail tabs and only its tickets. The second test
 * creates a customer through the dialog after hitting the name and email checks, with a tag, a
 * place and a picture. It then edits that customer and finally deletes it through the dialog's
 * action button and a confirmation.
 */
package com.cyrobex.track;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.fragment.employee.EmpCustomerDetailFragment;
import com.cyrobex.track.fragment.employee.EmpCustomerFragment;
import com.cyrobex.track.fragment.employee.TicketListFragment;
import com.cyrobex.track.model.EmpCustomer;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyrobex.track.OrgSettingsTest.confirmYes;
import static com.cyrobex.track.OrgSettingsTest.fragment;
import static com.cyrobex.track.OrgSettingsTest.idle;
import static com.cyrobex.track.OrgSettingsTest.text;
import static com.cyrobex.track.OrgSettingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The customer list, a customer's detail and the customer dialog. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest extends AppTestBase {

    @Test
    public void customersAreListedSearchedAndOpened() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        ListView list = customers(base);
        until(() -> position(list, "Green Mart") >= 0);
        // A deleted customer is left out of the default list.
        assertTrue(position(list, "Old Client Co") < 0);
        View customers = fragment(base, EmpCustomerFragment.class).getView();
        customers.findViewById(R.id.iv_show_deleted).performClick();
        until(() -> position(list, "Old Client Co") >= 0);

        EditText search = customers.findViewById(R.id.et_search);
        search.setText("green");
        // The search runs on the editor's search action, not as the text changes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "green" finds "Green Mart", so the match ignores letter case here, and the filter leaves
        // a single row.
        until(() -> list.getCount() == 1 && position(list, "Green Mart") == 0);
        assertEquals("Head Office", text(row(list, 0), R.id.tv_address));

        row(list, 0).performClick();
        View detail = fragment(base, EmpCustomerDetailFragment.class).getView();
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        // The detail tabs are added once the customer is loaded, and three are expected.
        until(() -> tabs.getTabCount() == 3);
        assertEquals("Green Mart", ((TextView) base.findViewById(R.id.title)).getText().toString());
        // Its tickets tab lists that customer's requests only.
        ListView tickets = fragment(base, TicketListFragment.class).getView().findViewById(R.id.lv_generic_list);
        // Only one of the seeded tickets belongs to this customer.
        until(() -> tickets.getCount() == 1);
        assertEquals("New split AC", ((Place) tickets.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void customerIsCreatedEditedAndDeleted() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        ListView list = customers(base);
        until(() -> list.getCount() > 0);
        base.findViewById(R.id.iv_create).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup tags = dialog.findViewById(R.id.ll_tags);
        // Waits for the single tag field to arrive before using it.
        until(() -> tags.getChildCount() == 1);
        dialog.findViewById(R.id.iv_done).performClick();
        // An empty company name is refused first. The expected text goes through
        // Utils.getLocaleValue as the app's toast does.
        assertEquals(Utils.getLocaleValue(base, base.getString(R.string.valid_empty_company)), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_emp_cust_name)).setText("Metro Foods");
        ((EditText) dialog.findViewById(R.id.et_email)).setText("metro@");
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals(Utils.getLocaleValue(base, base.getString(R.string.valid_email)), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_email)).setText("metro@example.com");
        ((Spinner) tags.getChildAt(0).findViewById(R.id.spn)).setSelection(2);
        dialog.findViewById(R.id.rl_place).performClick();
        Dialog places = ShadowDialog.getLatestDialog();
        ListView placeList = places.findViewById(R.id.lv_items);
        // Waits until the place list has an adapter and at least two items, so index 1 exists.
        until(() -> placeList.getAdapter() != null && placeList.getCount() > 1);
        String place = placeList.getItemAtPosition(1).toString();
        placeList.performItemClick(null, 1, 1);
        // The picked place's text is shown in the customer dialog.
        assertEquals(place, text(dialog.getWindow().getDecorView(), R.id.tv_place_name));
        pickGalleryPicture(base, dialog.findViewById(R.id.rl_camera));
        // Gives the picture pick half a second of real time for work done off the main thread,
        // then idles to deliver its main-thread callbacks before saving.
        Thread.sleep(500);
        idle();
        dialog.findViewById(R.id.iv_done).performClick();
        until(() -> position(list, "Metro Foods") >= 0);
        EmpCustomer created = (EmpCustomer) list.getItemAtPosition(position(list, "Metro Foods"));
        assertEquals(place, created.getPlaceTitle());
        // The stored thumb is a URL, so the picture was uploaded before the customer was saved.
        assertTrue(created.getThumb().startsWith("http"));

        row(list, position(list, "Metro Foods")).findViewById(R.id.iv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ViewGroup actions = edit.findViewById(R.id.ll_actions);
        // The edit dialog is ready once its one action button and its one tag field exist.
        until(() -> actions.getChildCount() == 1 && ((ViewGroup) edit.findViewById(R.id.ll_tags)).getChildCount() == 1);
        assertEquals("metro@example.com", text(edit.getWindow().getDecorView(), R.id.et_email));
        assertEquals("Wholesale", ((Spinner) edit.findViewById(R.id.spn)).getSelectedItem().toString());
        ((EditText) edit.findViewById(R.id.et_emp_cust_name)).setText("Metro Foods Ltd");
        edit.findViewById(R.id.iv_done).performClick();
        until(() -> position(list, "Metro Foods Ltd") >= 0);

        row(list, position(list, "Metro Foods Ltd")).findViewById(R.id.iv_edit).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        ViewGroup buttons = status.findViewById(R.id.ll_actions);
        until(() -> buttons.getChildCount() == 1);
        // The first action button removes the customer after confirmYes. A non-empty list shows
        // the reload finished without the customer.
        buttons.getChildAt(0).findViewById(R.id.btn_action).performClick();
        confirmYes();
        until(() -> !status.isShowing() && list.getCount() > 0 && position(list, "Metro Foods Ltd") < 0);
    }

    /**
     * Opens the customer channel and returns the list from its fragment.
     */
    private static ListView customers(BaseActivity base) throws Exception {
        openChannel(base, "employee_customer");
        return fragment(base, EmpCustomerFragment.class).getView().findViewById(R.id.lv_emp_customer);
    }

    /**
     * Returns the first position whose customer has exactly that name, or -1 when there is none.
     * Every item must be an EmpCustomer.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((EmpCustomer) list.getItemAtPosition(i)).getName())) return i;
        }
        return -1;
    }

    private static View row(ListView list, int position) {
        // Builds a new row view with no recycled view, so clicks go to listeners the adapter set
        // on it, without needing on-screen rows.
        return list.getAdapter().getView(position, null, list);
    }
}
