package com.cyrobex.track.fragment.employee;

import android.widget.BaseAdapter;

import com.cyrobex.track.adapter.FeedAdapter;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.Feed;

/**
 * The employees' feed, shown by FeedAdapter. The rows come from the config's "feed/list"
 * address, each read as a feed item.
 */
public class EmpFeedFragment extends GenericListFragment<Feed> implements OnDateFilter {

    @Override
    protected String urlKey() {
        return "feed/list";
    }

    @Override
    protected Class<Feed> rowType() {
        return Feed.class;
    }

    @Override
    protected BaseAdapter adapter() {
        return new FeedAdapter(rows, getActivity());
    }

    /**
     * A feed item has no screen of its own.
     */
    @Override
    protected void open(Feed row) {
    }

    public void showFilter() {
        showSearch();
    }

    public void refreshFragmentNoChange() {
        refresh();
    }
}
