/*
 * Checks the messages channel's paging and its pull-to-refresh against the stub server. The first
 * load fills 20 rows, and scrolling to the end fetches one more. After the server's message
 * collection is emptied, a refresh shows the empty-state text and leaves the list with no rows.
 */
package com.cyrobex.track;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {

    @Test
    public void pagesThroughMessagesAndRefreshes() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        MessageFragment screen = (MessageFragment) openChannel(base, "messages");
        final ListView list = screen.getView().findViewById(R.id.lv_message);
        // The first page holds exactly 20 messages.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 20));

        // Scrolling to the end asks for the next page, which holds the 21st message.
        list.setSelection(19);
        // setSelection takes effect only when the list lays out. Laying it out in a 480 by 800
        // frame scrolls it to row 19, and the wait then expects 21 rows.
        list.layout(0, 0, 480, 800);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 21));
        View last = list.getAdapter().getView(20, null, list);
        assertEquals("21 hours ago", ((TextView) last.findViewById(R.id.tv_date)).getText().toString());

        // Pull to refresh asks again from the first page; with no messages left it shows the empty text.
        server.records.collection("message").clear();
        SwipeRefreshLayout swipe = screen.getView().findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is kept in a private field with no getter, so reflection reads it.
        // Calling onRefresh directly runs the fragment's handler without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TextView empty = screen.getView().findViewById(R.id.error_message);
        // Both conditions are needed: the empty text must show and the spinner must have stopped,
        // so the refresh has finished before the counts are checked.
        assertTrue(waitUntil(() -> empty.isShown() && !swipe.isRefreshing()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Nothing here yet", empty.getText().toString());
    }
}
