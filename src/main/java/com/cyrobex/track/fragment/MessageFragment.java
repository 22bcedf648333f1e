/*
 * Shows the current user's messages in a paged list that loads more when scrolled to the end, and
 * reloads on pull-to-refresh or refreshFragment. getMessages and onScroll both go through process,
 * which sends one messages request with the page index pn and total. onResponse handles the reply,
 * replacing the list for page 0 and appending for later pages. The loading flag is set before each
 * request and cleared in onResponse, so onScroll cannot ask for another page while one is pending.
 * MyMessagesAdaptor reads the messages field on every call, so replaced and extended lists both
 * show after notifyDataSetChanged.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Messages;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.MessageListResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {
    private SwipeRefreshLayout swipe_refresh_layout;
    private MessageFragment instance;
    private View error_layout;
    private TextView error_message;
    private ProgressBar progressBar;
    /**
     * Page index sent with every request. getMessages resets it to 0, onScroll advances it by
     * one, and a failed later page steps it back.
     */
    private int pn = 0;
    /**
     * Sent after pn as the last argument of every messages request; nothing in this class changes
     * it.
     */
    private int total = 20;
    /**
     * Starts true so that scrolling before the first reply cannot request a page; only onResponse
     * clears it.
     */
    private boolean loading = true;
    /**
     * Copied from isHm() of successful responses; onScroll asks for further pages only while it is
     * true.
     */
    private boolean hasNext = false;
    /**
     * Set by both refresh paths before getMessages runs; when true, the first page skips the entry
     * animation.
     */
    private boolean isFromPullToRefresh;
    private List<Messages> messages = new ArrayList<Messages>();
    private MyMessagesAdaptor myMessagesAdaptor;
    private ListView lv_message;

    @Override
    public void refreshFragment() {
        // Marked as not pull-to-refresh so the reloaded first page plays the entry animation.
        this.isFromPullToRefresh = false;
        getMessages();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.instance = this;
        g = inflater.inflate(R.layout.fragment_messages, null);
        c = "Messages";
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        progressBar = (ProgressBar) findViewById(R.id.message_progressbar);
        lv_message = (ListView) findViewById(R.id.lv_message);
        myMessagesAdaptor = new MyMessagesAdaptor();
        lv_message.setAdapter(myMessagesAdaptor);
        myMessagesAdaptor.notifyDataSetChanged();
        lv_message.setOnScrollListener(instance);
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFromPullToRefresh = true;
                getMessages();
            }
        });
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // pn is 0 only for the request started by getMessages; any other value is a page added by
        // onScroll.
        if (pn == 0) {
            if (Utils.handleResponse(this, apiError, response, e, requestCode)) {
                MessageListResponse messageListResponse = (MessageListResponse) response;
                // The list reference is replaced rather than filled; the adapter sees the new list
                // because it reads the field on each call.
                messages = messageListResponse.getData();
                hasNext = messageListResponse.isHm();
                // Fragment.getResources throws when the fragment is detached, hence the
                // getActivity check before the fallback text is built.
                if (messages.isEmpty() && getActivity() != null) {
                    String ed = response.getEd();
                    // The server's ed text is used when present; otherwise the localized
                    // no_msg_found string is shown.
                    showError(Utils.isNotEmpty(ed) ? ed
                            : Utils.getLocaleValue(e, getResources().getString(R.string.no_msg_found)));
                }
                if (!isFromPullToRefresh) {
                    if (getActivity() != null) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                        lv_message.startAnimation(animation);
                    }
                }
                myMessagesAdaptor.notifyDataSetChanged();
            }
        } else {
            if (Utils.handleResponse(this, apiError, response, e, false, requestCode)) {
                MessageListResponse messageListResponse = (MessageListResponse) response;
                // An empty later page leaves both the list and hasNext as they were.
                if (!messageListResponse.getData().isEmpty()) {
                    messages.addAll(messageListResponse.getData());
                    myMessagesAdaptor.notifyDataSetChanged();
                    hasNext = messageListResponse.isHm();
                }
            } else {
                // Example: a failed request for page 3 leaves pn at 2, so the next scroll to the
                // end asks for page 3 again.
                pn--;
            }
        }
        // Cleared for every reply, whether it succeeded or not, so paging can resume.
        loading = false;
    }

    /**
     * Clears the rows and the error view before the request so old content is not shown during the
     * reload; pn must be reset before process reads it.
     */
    public void getMessages() {
        pn = 0;
        messages.clear();
        myMessagesAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public void process(int type) {
        // The type argument is not used here; each call requests the messages page at the current
        // pn.
        loading = true;
        TrackAPIManager.getInstance().messages(instance, (ApiURL) d.getConfig().getUrls().get("messages"), d.getCurrentUser(), pn, total);
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when no request is pending, more pages exist and the last item is
        // visible. Example: 20 items, first visible 13 and 7 visible gives 20 <= 20, so pn goes
        // from 0 to 1 and page 1 is requested. A list that reports exactly 2 items never triggers
        // a load.
        if (!loading) {
            if (totalItemCount != 2) {
                if (hasNext) {
                    if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                        loading = true;
                        pn++;
                        process(0);
                    }
                }
            }
        }
    }

    @Override
    public Object getEntity(int position) {
        // There is no entity lookup for this list; every position gives null.
        return null;
    }

    /**
     * Binds each Messages item to a message_item_list row and reuses rows through an InfoHolder
     * stored as the row's tag.
     */
    public class MyMessagesAdaptor extends BaseAdapter implements ListAdapter {
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Messages getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they do not stay stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Messages contact = getItem(position);
            // A row is inflated only when there is no view to recycle; a recycled row already
            // carries its InfoHolder as tag.
            if (convertView == null) {
                convertView = e.getLayoutInflater().inflate(R.layout.message_item_list, null);
                holder = new InfoHolder();
                holder.message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
                holder.message_details = (TextView) convertView.findViewById(R.id.tv_message_details);
                holder.friendlyDate = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.message_title.setText(contact.getMsg());
            holder.message_details.setText(contact.getDetails());
            holder.friendlyDate.setText(contact.getFriendlyDate());
            return convertView;
        }

        class InfoHolder {
            public TextView message_title;
            public TextView message_details;
            public TextView friendlyDate;
        }
    }
}
