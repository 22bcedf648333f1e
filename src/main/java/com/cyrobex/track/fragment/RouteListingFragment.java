/*
 * Shows a paged, searchable list of routes fetched from the server. getRoutes resets paging and
 * calls process, which asks TrackAPIManager for page pn of `total` routes. The answer comes back
 * to onResponse, which replaces the data for page 0 and appends it for later pages. onScroll asks
 * for the next page once the last row is on screen and the server reported more. routeLocalList
 * keeps every loaded route and routeList keeps the rows the adapter shows, which ItemFilter
 * rebuilds by case-insensitive name match; the loading flag stops scrolling from starting a second
 * request while one is pending.
 */
package com.cyrobex.track.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.RouteList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteListingResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of route listing screen.
 */

public class RouteListingFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    /**
     * pn is the page index sent with each request and total is the page size. pn starts at 0, goes
     * up by one for each scroll-triggered page, and goes back down when a later page fails, so the
     * next scroll asks for the same page again.
     */
    private int pn = 0, total = 20;
    /**
     * Starts true so onScroll does nothing until the first response arrives; process sets it and
     * the end of onResponse clears it whatever the outcome.
     */
    private boolean loading = true;
    /**
     * Taken from isHm of the last successful page; onScroll loads more only while it is true.
     */
    private boolean hasNext = false;
    /**
     * Rows the adapter displays: either the same list object as routeLocalList after a page-0
     * load, or a new list published by ItemFilter.
     */
    private List<RouteList> routeList = new ArrayList<>();
    /**
     * Every route loaded so far. It is copy-on-write, so the copy that performFiltering takes on
     * the Filter worker thread is not disturbed when onResponse appends to it on the main thread.
     */
    private List<RouteList> routeLocalList = new CopyOnWriteArrayList<>();
    private RouteListAdaptor routeListAdaptor;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * True only for a swipe refresh; onResponse skips the list enter animation when it is set.
     */
    private boolean isFromPullToRefresh;
    private View error_layout;
    private TextView error_message;
    private ListView lv_route;
    private ProgressBar route_progressbar;
    private RelativeLayout rl_search;
    private EditText et_search;

    /**
     * Set in init and passed to TrackAPIManager as the response callback, so init must run before
     * any request.
     */
    private RouteListingFragment instance;

    @Override
    protected void refreshFragment() {
        // Reloads from page 0 like a swipe, but clears the flag so the reloaded list animates in.
        isFromPullToRefresh = false;
        getRoutes();
    }

    /**
     * Only makes the error area visible; getRoutes and publishResults are what hide it again.
     */
    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        g = inflater.inflate(R.layout.fragment_route_listing, container, false);
    }


    @Override
    public void buildViews() {
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        route_progressbar = (ProgressBar) findViewById(R.id.route_progressbar);
        lv_route = (ListView) findViewById(R.id.lv_route);
        routeListAdaptor = new RouteListAdaptor();
        lv_route.setAdapter(routeListAdaptor);
        routeListAdaptor.notifyDataSetChanged();
        lv_route.setOnScrollListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        final ImageView searchIcon = (ImageView) findViewById(R.id.search);
        final ImageView resetIcon = (ImageView) findViewById(R.id.reset);
        // Row taps do nothing here; each row's details area has its own click listener set in
        // getView.
        lv_route.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFromPullToRefresh = true;
                getRoutes();
            }
        });
        // The separator takes the header background colour or the slider colour depending on the
        // UI config; Color.parseColor throws IllegalArgumentException if the configured string is
        // not a colour.
        if (d.getConfig().getUi().isBg()) {
            findViewById(R.id.view_sp).setBackgroundColor(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            findViewById(R.id.view_sp).setBackgroundColor(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // Each keystroke starts an asynchronous filter whose result reaches publishResults
                // later. An empty query matches every name and so restores the full list.
                routeListAdaptor.getFilter().filter(cs.toString());
                if (cs.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }
                // The reset listener is assigned again on every text change; clearing the text
                // fires this watcher once more with an empty string.
                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_search.setText("");
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    /**
     * Does nothing unless isAvailable() returns true. Both lists are cleared and the adapter is
     * notified before the request, so old rows disappear at once, and pn = 0 makes onResponse take
     * the replace branch.
     */
    private void getRoutes() {
        if (isAvailable()) {
            pn = 0;
            routeList.clear();
            routeLocalList.clear();
            routeListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            route_progressbar.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    /**
     * Backs the ListView with routeList and uses the view-holder pattern: child views are looked
     * up once per inflated row and cached in the row's tag.
     */
    public class RouteListAdaptor extends BaseAdapter implements Filterable {

        private ItemFilter mFilter = new ItemFilter();

        class InfoHolder {
            FontTextView routeNameView, statusView, startTimeView, endTimeView, driverNameView, assetTitleView;
            ImageView driverCallIcon, driverIcon, attachIcon, detachIcon;
            RelativeLayout driverDetailsLayout, assetDetailsLayout;
            LinearLayout detailsLayout;
        }

        /**
         * Reassigned on every getView call, so its value only describes the row currently being
         * bound.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return routeList.size();
        }

        @Override
        public RouteList getItem(int position) {
            return routeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below sets visibility, text and listeners both
            // ways; otherwise a reused row would keep the previous route's state.
            final RouteList routeItem = getItem(position);
            View view = convertView;
            if (view == null) {
                view = e.getLayoutInflater().inflate(R.layout.route_ittems, null);
                holder = new InfoHolder();
                holder.routeNameView = (FontTextView) view.findViewById(R.id.tv_route_name);
                holder.statusView = (FontTextView) view.findViewById(R.id.tv_status);
                holder.startTimeView = (FontTextView) view.findViewById(R.id.tv_start_time);
                holder.endTimeView = (FontTextView) view.findViewById(R.id.tv_end_time);
                holder.driverNameView = (FontTextView) view.findViewById(R.id.tv_driver_name);
                holder.driverCallIcon = (ImageView) view.findViewById(R.id.iv_driver_calling);
                holder.driverDetailsLayout = (RelativeLayout) view.findViewById(R.id.rl_driver_details);
                holder.driverIcon = (ImageView) view.findViewById(R.id.iv_driver_icon);
                holder.attachIcon = (ImageView) view.findViewById(R.id.iv_attach);
                holder.detailsLayout = (LinearLayout) view.findViewById(R.id.ll_details);
                holder.detachIcon = (ImageView) view.findViewById(R.id.iv_detach);
                holder.assetTitleView = (FontTextView) view.findViewById(R.id.tv_asset_title);
                holder.assetDetailsLayout = (RelativeLayout) view.findViewById(R.id.rl_attach_details);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }
            holder.routeNameView.setText(routeItem.getName());
            holder.statusView.setText(routeItem.getStatus());
            holder.startTimeView.setText(Utils.getLocaleValue(e,getResources().getString(R.string.start_times)) + " " + routeItem.getStartTime());
            holder.endTimeView.setText(Utils.getLocaleValue(e,getResources().getString(R.string.end_times)) + " " + routeItem.getEndTime());

            if (routeItem.getDriver() != null) {
                holder.driverDetailsLayout.setVisibility(View.VISIBLE);
                holder.driverNameView.setText(routeItem.getDriver().getName());
                // Asks for confirmation first, then opens the dialer with the driver's trimmed
                // number; ACTION_DIAL only fills in the number and does not place the call.
                holder.driverCallIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + routeItem.getDriver().getContact().trim()));
                                startActivity(in);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(e,getResources().getString(R.string.call)), routeItem.getDriver().getContact(), null).show(e.getSupportFragmentManager(), Utils.getLocaleValue(e,getResources().getString(R.string.confirm)));
                    }
                });
                if (Utils.isNotEmpty(routeItem.getDriver().getThumb())) {
                    Picasso.with(e).load(routeItem.getDriver().getThumb()).placeholder(getResources().getDrawable(R.drawable.driver_icon)).into(holder.driverIcon);
                } else {
                    // Cancelling any pending load for this recycled ImageView stops an earlier
                    // route's thumbnail from landing over the placeholder later.
                    Picasso.with(e).cancelRequest(holder.driverIcon);
                    holder.driverIcon.setImageResource(R.drawable.driver_icon);
                }
            } else {
                holder.driverDetailsLayout.setVisibility(View.GONE);
            }

            // An attached route shows the attach icon, and shows the asset line only when both
            // name and number are present, for example name "Van" and number "12" give "Van (12)".
            // A detached route hides the asset line and shows the detach icon. The hidden icon is
            // INVISIBLE rather than GONE, so it keeps its space in the layout.
            if (routeItem.isAssetAttach()) {
                if (routeItem.getAssetName() != null && routeItem.getAssetNumber() != null) {
                    holder.assetDetailsLayout.setVisibility(View.VISIBLE);
                    holder.assetTitleView.setText(routeItem.getAssetName() + " (" + routeItem.getAssetNumber() + ")");
                } else {
                    holder.assetDetailsLayout.setVisibility(View.GONE);
                }
                holder.attachIcon.setVisibility(View.VISIBLE);
                holder.detachIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.assetDetailsLayout.setVisibility(View.GONE);
                holder.attachIcon.setVisibility(View.INVISIBLE);
                holder.detachIcon.setVisibility(View.VISIBLE);
            }


            // Both icons show the same attach message in a popup and do nothing when that message
            // is null.
            holder.detachIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (routeItem.getAttachMsg() != null) {
                        AndroidUtils.popUpWindow(view, routeItem.getAttachMsg(), e, d, 0);
                    }
                }
            });

            holder.attachIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (routeItem.getAttachMsg() != null) {
                        AndroidUtils.popUpWindow(view, routeItem.getAttachMsg(), e, d, 0);
                    }
                }
            });

            holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the route map for this route's id.
                    e.showRouteMapFragment(routeItem.getId());
                }
            });

            return view;
        }


        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // The query and each name are lower-cased, so matching is a case-insensitive
                // substring test; for example "nor" matches "North Loop".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // Filtering works on a snapshot of every loaded route, not on routeList, so
                // narrowing the query and then widening it can bring rows back.
                final List<RouteList> list = new ArrayList<RouteList>(routeLocalList);

                int count = list.size();
                final ArrayList<RouteList> nlist = new ArrayList<RouteList>(count);

                String filterableString;

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i).getName();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        nlist.add(list.get(i));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces routeList with the new list, so from now on
                // it no longer shares an object with routeLocalList.
                routeList = (ArrayList<RouteList>) results.values;
                notifyDataSetChanged();
                // The empty message and list hiding apply only while e.showNoDataText is false,
                // which onResponse sets after each successful load.
                if (!e.showNoDataText) {
                    if (routeList.size() == 0) {
                        lv_route.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        error_message.setText(
                                Utils.getLocaleValue(e,
                                        e.getResources().getString(R.string.no_route)));
                        error_message.setTextColor(
                                TrackApplication.primary);
                    } else {
                        lv_route.setVisibility(View.VISIBLE);
                        error_layout.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The spinner and swipe indicator stop on every response, errors included.
        route_progressbar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // pn == 0 means a fresh load from getRoutes; any other value is an appended page from
        // onScroll.
        if (pn == 0) {
            if (Utils.handleResponse(this, error, response, e, requestCode)) {
                RouteListingResponse rlr = (RouteListingResponse) response;
                routeLocalList.clear();
                // A new list replaces the old one, and routeList points at that same object, so
                // the adapter shows the whole page until the next filter run publishes a copy.
                routeLocalList = new CopyOnWriteArrayList<>(rlr.getData());
                routeList.clear();
                routeList = routeLocalList;
                hasNext = rlr.isHm();
                // With no routes the search bar is hidden, and the message is the server's ed text
                // when present or the localized no-route text otherwise.
                if (routeLocalList.isEmpty()) {
                    rl_search.setVisibility(View.GONE);
                    String errMsg = response.getEd();
                    showError(Utils.isNotEmpty(errMsg) ? errMsg : Utils.getLocaleValue(e,getResources().getString(R.string.no_route)));
                } else {
                    rl_search.setVisibility(View.VISIBLE);
                }
                if (!isFromPullToRefresh) {
                    if (getActivity() != null) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                        lv_route.startAnimation(anim);
                    }
                }
                routeListAdaptor.notifyDataSetChanged();
                e.showNoDataText = false;
                // Setting the text fires the TextWatcher, which runs the filter with an empty
                // query; this is done only when routes were loaded.
                if (!routeLocalList.isEmpty()) {
                    et_search.setText("");
                }
            }
        } else {
            if (Utils.handleResponse(this, error, response, e, false, requestCode)) {
                RouteListingResponse rlr = (RouteListingResponse) response;
                // New routes are appended to the full list and the current query is applied again,
                // so matching rows appear without clearing the search. hasNext changes only when
                // the page is not empty.
                if (!rlr.getData().isEmpty()) {
                    routeLocalList.addAll(rlr.getData());
                    routeListAdaptor.getFilter().filter(et_search.getText().toString());
                    routeListAdaptor.notifyDataSetChanged();
                    e.showNoDataText = false;
                    hasNext = rlr.isHm();
                }
            } else {
                // A failed later page rolls pn back so the next scroll asks for the same page.
                pn--;
            }
        }
        // Cleared after either branch so scrolling can trigger the next page.
        loading = false;
    }

    @Override
    public void process(int requestCode) {
        // requestCode is ignored; the page index and size come from pn and total.
        loading = true;
        TrackAPIManager.getInstance().routeList(instance, d.getCurrentUser(), pn, total, 0, false);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more only when no request is pending, the server reported more pages and
        // totalItemCount is not 2.
        if (!loading && totalItemCount != 2 && hasNext) {
            // True once the last row is visible; with 20 rows, the first visible at 14 and 6
            // visible, 20 <= 20 requests page pn + 1.
            if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                loading = true;
                pn++;
                process(0);
            }
        }
    }


    @Override
    public Object getEntity(int accessor) {
        // Always returns null for any accessor.
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
