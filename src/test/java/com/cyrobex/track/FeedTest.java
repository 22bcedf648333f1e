/*
 * Checks that the feed screen loads three items and binds each row's initials, title, relative and
 * exact time, text colour and picture, including when a row view is reused.
 */
package com.cyrobex.track;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.fragment.employee.EmpFeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedScreenShowsItsItems() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        // Opening the feed channel must yield an EmpFeedFragment; the wait below passes only once
        // the list holds all 3 items.
        EmpFeedFragment screen = (EmpFeedFragment) openChannel(base, "employee_feed");
        final ListView list = screen.getView().findViewById(R.id.lv_generic_list);
        assertTrue(waitUntil(() -> list.getCount() == 3));

        // Passing no row view makes the adapter build a fresh one for item 0.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("SU", text(first, R.id.tv_employee_title));
        assertEquals("Punched in at Koramangala Store", text(first, R.id.tv_title));
        // The relative time and the exact timestamp are bound to two separate text views.
        assertEquals("1 hour ago", text(first, R.id.fr_date));
        assertEquals("2025-01-15 09:30", text(first, R.id.tv_actual_date));
        // The initials colour is set for each item: white for the first item and black for the
        // second, so a reused row must reset it.
        assertEquals(Color.WHITE, ((TextView) first.findViewById(R.id.tv_employee_title)).getCurrentTextColor());
        // A recycled row shows the next item's own values.
        View second = list.getAdapter().getView(1, first, list);
        assertEquals("RA", text(second, R.id.tv_employee_title));
        assertEquals("Completed Stock check at Central Warehouse", text(second, R.id.tv_title));
        assertEquals("Yesterday", text(second, R.id.fr_date));
        assertEquals(Color.BLACK, ((TextView) second.findViewById(R.id.tv_employee_title)).getCurrentTextColor());
        // An item with a picture shows it in place of the initials.
        View third = list.getAdapter().getView(2, second, list);
        // When an item has a picture the feed icon is shown and the initials container is hidden.
        assertEquals(View.VISIBLE, third.findViewById(R.id.iv_feed_icon).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.rl_employee_icon).getVisibility());
    }
}
