package com.cyrobex.track.fragment.employee;

import android.widget.BaseAdapter;

import com.cyrobex.track.adapter.FeedAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Feed;
import com.cyrobex.track.model.Messages;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.MessageListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The employees' feed, shown by FeedAdapter. The API has no feed call: the rows come from the
 * message list call at the config's "feed/list" address, each message, its details and date
 * making a feed item.
 */
public class EmpFeedFragment extends GenericListFragment<Feed> implements OnDateFilter {

    @Override
    protected String urlKey() {
        return "feed/list";
    }

    @Override
    protected void request(ApiURL url, int pn) {
        TrackAPIManager.getInstance().messages(this, url, d.getUser_2(), pn, 20);
    }

    @Override
    protected List<Feed> page(GenericResponse response) {
        List<Feed> feeds = new ArrayList<Feed>();
        for (Messages message : ((MessageListResponse) response).getData()) {
            JsonObject feed = new JsonObject();
            feed.addProperty("title", message.getMsg());
            feed.addProperty("detail", message.getDetails());
            feed.addProperty("friendlyDate", message.getFriendlyDate());
            feeds.add(new Gson().fromJson(feed, Feed.class));
        }
        return feeds;
    }

    @Override
    protected boolean hasMore(GenericResponse response) {
        return ((MessageListResponse) response).isHm();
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
