package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.response.RowsResponse;
import com.cyrobex.track.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of titles, in PlaceListFragment's way: the first page replaces the list, later
 * pages are appended when it is scrolled to its end, and a tap opens the row's own screen. By
 * default a page comes from the place list call pointed at the address under urlKey(): the API
 * has no list call for these records, and that is its paged list of {id, title} rows from a
 * config address. A list whose screen reads more than that names its model in rowType().
 */
public abstract class GenericListFragment<T> extends TitleFragment implements AbsListView.OnScrollListener, APICallBack {
    protected final List<T> rows = new ArrayList<T>();
    /**
     * The search box text, sent with every page request.
     */
    protected String searchQuery;
    private int pn = 0;
    private boolean loading = true;
    private boolean hasNext = false;
    private SwipeRefreshLayout swipe_refresh_layout;
    private TextView error_message;
    private ProgressBar progressBar;
    private EditText et_generic_search;
    private BaseAdapter adapter;

    protected abstract String urlKey();

    protected abstract void open(T row);

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        g = inflater.inflate(R.layout.fragment_generic_list, container, false);
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFragment();
            }
        });
        error_message = findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressBar = findViewById(R.id.pb_generic_list);
        ListView lv_generic_list = findViewById(R.id.lv_generic_list);
        adapter = adapter();
        lv_generic_list.setAdapter(adapter);
        lv_generic_list.setOnScrollListener(this);
        lv_generic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(rows.get(position));
            }
        });
        et_generic_search = findViewById(R.id.et_generic_search);
        et_generic_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchQuery = v.getText().toString();
                    hideKeyboard();
                    refreshFragment();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reloads from the first page. Public: the host reloads asset lists through it.
     */
    @Override
    public void refreshFragment() {
        if (isAvailable()) {
            rows.clear();
            adapter.notifyDataSetChanged();
            error_message.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    /**
     * Asks for the first page again; its answer replaces the list.
     */
    @Override
    public void process(int type) {
        pn = 0;
        loading = true;
        load(pn);
    }

    /**
     * Asks for page pn; the answer comes to onResponse as request 0.
     */
    protected void load(int pn) {
        ApiURL url = d.getConfig().getUrls().get(urlKey());
        if (url == null) {
            // As the API does for its own calls: without a configured address the key is the path.
            JsonObject path = new JsonObject();
            path.addProperty("url", urlKey());
            url = new Gson().fromJson(path, ApiURL.class);
        }
        request(url, pn);
    }

    /**
     * The model that a row is read as, whole; null reads the rows as places.
     */
    protected Class<T> rowType() {
        return null;
    }

    protected void request(ApiURL url, int pn) {
        if (rowType() != null) {
            TrackAPIManager.getInstance().rows(this, url, urlKey(), d.getCurrentUser(), pn, 20, searchQuery);
        } else {
            TrackAPIManager.getInstance().placeList(this, url, d.getCurrentUser(), pn, 20, false, searchQuery, 0);
        }
    }

    @SuppressWarnings("unchecked")
    protected List<T> page(GenericResponse response) {
        if (response instanceof RowsResponse) {
            List<T> page = new ArrayList<T>();
            for (JsonObject row : ((RowsResponse) response).getData()) {
                page.add(new Gson().fromJson(row, rowType()));
            }
            return page;
        }
        return (List<T>) ((PlacesResponse) response).getData();
    }

    protected boolean hasMore(GenericResponse response) {
        return response instanceof RowsResponse ? ((RowsResponse) response).isHm() : ((PlacesResponse) response).isHm();
    }

    protected String title(T row) {
        return ((Place) row).getTitle();
    }

    protected BaseAdapter adapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public T getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false));
                view.setText(title(getItem(position)));
                return view;
            }
        };
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        loading = false;
        if (!isAvailable()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // Only the first page offers the network retry dialog.
        if (Utils.handleResponse(this, apiError, response, e, pn == 0, requestCode)) {
            if (pn == 0) {
                rows.clear();
            }
            rows.addAll(page(response));
            hasNext = hasMore(response);
            adapter.notifyDataSetChanged();
            error_message.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            error_message.setText(Utils.isNotEmpty(response.getEd()) ? response.getEd()
                    : Utils.getLocaleValue(getActivity(), getResources().getString(R.string.no_data_found)));
        } else if (pn > 0) {
            pn--;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && hasNext && totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
            loading = true;
            pn++;
            load(pn);
        }
    }

    /**
     * The list's filter is its search box: shows it, or hides it and drops its query.
     */
    protected void showSearch() {
        if (et_generic_search.getVisibility() == View.VISIBLE) {
            et_generic_search.setVisibility(View.GONE);
            et_generic_search.setText("");
            hideKeyboard();
            if (searchQuery != null) {
                searchQuery = null;
                refreshFragment();
            }
        } else {
            et_generic_search.setVisibility(View.VISIBLE);
            et_generic_search.requestFocus();
        }
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }
}
