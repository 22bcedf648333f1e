/*
 * Lists employee customers page by page in a ListView, with pull-to-refresh, text search and a
 * toggle that includes deleted customers. Every full reload goes through getEmpCustomer, which
 * resets to page 0 and calls process. process requests one page of total items from
 * TrackAPIManager, filtered by searchQuery and the status list. onResponse replaces the list for
 * page 0 and appends later pages, while onScroll requests the next page once the end of the list
 * is visible. The loading flag stops a second page request from starting before the first returns,
 * and the inner adapter draws rows from customerList and opens EmpCustomerDetailFragment on tap.
 */
package com.cyrobex.track.fragment.employee;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.EmpCustomer;
import com.cyrobex.track.response.EmpCustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpCustomerFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    private EmpCustomerFragment instance;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Zero-based page index sent with each request; reset to 0 by getEmpCustomer and advanced by
     * onScroll.
     */
    private int pn = 0;
    /**
     * Page size sent with every request; onScroll asks for more only while it is 20.
     */
    private int total = 20;
    /**
     * Starts true so onScroll asks for nothing before the first response arrives. process sets it,
     * and onResponse clears it for request code 0.
     */
    private boolean loading = true;
    /**
     * Taken from the response's isHm flag; onScroll requests the next page only while it is true.
     */
    private boolean hasNext = false;
    /**
     * Backing list for the adapter. A page-0 response replaces the reference, which works because
     * the adapter reads this field on every call.
     */
    private List<EmpCustomer> customerList = new ArrayList<>();
    /**
     * Kept current by the text watcher, but sent only when a request is made. Null means no search
     * filter.
     */
    private String searchQuery = null;
    private View error_layout;
    private FontTextView error_message;
    private ProgressBar pb_loader;
    private EmpCustomerAdaptor customerAdaptor;
    /**
     * Maps customer id to the hex string of the random color given to its initials badge. It is
     * cleared in buildViews, so colors stay fixed only while the view exists.
     */
    private Map<String, String> labelMap = new HashMap<>();
    private RelativeLayout rl_search;
    private FontEditTextView et_search;
    /**
     * When true, process adds "DELETED" to the status filter next to "ACTIVE".
     */
    private boolean deleted;

    @Override
    protected void refreshFragment() {
        // Refreshing the fragment performs a full reload from page 0.
        getEmpCustomer();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emp_customer, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        labelMap.clear();
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Spinner and error text take the app's primary color.
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ListView lv_emp_customer = (ListView) findViewById(R.id.lv_emp_customer);
        customerAdaptor = new EmpCustomerAdaptor();
        lv_emp_customer.setAdapter(customerAdaptor);
        customerAdaptor.notifyDataSetChanged();
        // The fragment itself is the scroll listener, so onScroll below drives paging.
        lv_emp_customer.setOnScrollListener(instance);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEmpCustomer();
            }
        });

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        et_search = (FontEditTextView) findViewById(R.id.et_search);
        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Only tracks the text; typing does not send a search. That happens on the keyboard search
        // action or on reset.
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // setText("") fires onTextChanged and sets searchQuery to an empty string, so it
                // is set to null afterwards so the reload sends no query.
                et_search.setText("");
                searchQuery = null;
                getEmpCustomer();
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });

        // The keyboard search action reloads from page 0 with the current query. It shows the
        // reset icon only for a non-empty query and hides the keyboard. Other actions return false
        // so the default handling still applies.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getEmpCustomer();
                    if (searchQuery != null && searchQuery.length() > 0) {
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    } else {
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        final FontTextView tv_show_deleted = (FontTextView) findViewById(R.id.tv_show_deleted);
        final ImageView showDeleted = (ImageView) findViewById(R.id.iv_show_deleted);
        // The deleted-toggle label and icon use the header background color when the config's isBg
        // flag is set, otherwise the header slider color.
        if (application.getConfig().getUi().isBg()) {
            tv_show_deleted.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            showDeleted.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            tv_show_deleted.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            showDeleted.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Each tap flips the deleted flag, swaps the check icon to match and reloads from page 0
        // with the new status filter.
        showDeleted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (deleted) {
                    deleted = false;
                    showDeleted.setImageDrawable(getResources().getDrawable(R.drawable.check));
                } else {
                    deleted = true;
                    showDeleted.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                }
                getEmpCustomer();
            }
        });

    }

    /**
     * Does nothing unless isAvailable() returns true. Otherwise it clears the list on screen
     * before the request, hides any earlier error and fetches page 0.
     */
    public void getEmpCustomer() {
        if (isAvailable()) {
            pn = 0;
            customerList.clear();
            customerAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            process(0);
        }
    }

    /**
     * Hiding the search bar also closes the keyboard; showing it does not open the keyboard.
     */
    public void searchView(boolean show) {
        if (show) {
            rl_search.setVisibility(View.VISIBLE);
        } else {
            rl_search.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        }
    }

    /**
     * Leaving the screen clears the search text and query, so the next request is unfiltered.
     */
    @Override
    public void onPause() {
        super.onPause();
        et_search.setText("");
        searchQuery = null;
    }

    private void showError(String error) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(error);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No paging while a request is in flight, or when the list reports exactly two items.
        if (loading || totalItemCount == 2) {
            return;
        }
        // Example: page 0 returns 20 rows with isHm true. When firstVisibleItem + visibleItemCount
        // reaches 20, loading is set, pn becomes 1, and page 1 is requested and later appended.
        if (customerList.size() > 0 && hasNext) {
            if (totalItemCount > 0 && totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                if (total == 20) {
                    pb_loader.setVisibility(View.VISIBLE);
                    loading = true;
                    pn++;
                    process(0);
                } else {
                    pb_loader.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public Object getEntity(int pos) {
        return null;
    }

    @Override
    public void onResponse(GenericResponse generic, APIError apiError, int requestCode) {
        // Both the footer loader and the pull-to-refresh spinner are stopped whatever the outcome.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        Utils.hideProgress(activity);
        if (requestCode == 0) {
            // Page 0 replaces the whole list. When it comes back empty, the server's error text is
            // shown if there is one, otherwise a localized no-customers message.
            if (pn == 0) {
                if (Utils.handleResponse(this, apiError, generic, activity, requestCode)) {
                    EmpCustomerResponse response = (EmpCustomerResponse) generic;
                    customerList = response.getData();
                    hasNext = response.isHm();
                    if (customerList.isEmpty()) {
                        String err = generic.getEd();
                        if (Utils.isNotEmpty(err)) {
                            showError(err);
                        } else {
                            showError(Utils.getLocaleValue(activity, getResources().getString(R.string.no_emp_customer_found)));
                        }
                    }
                    customerAdaptor.notifyDataSetChanged();
                }
            } else {
                // For later pages an empty result leaves the list and hasNext unchanged, so
                // scrolling to the end can send the same page number again.
                if (Utils.handleResponse(this, apiError, generic, activity, false, requestCode)) {
                    EmpCustomerResponse response = (EmpCustomerResponse) generic;
                    if (!response.getData().isEmpty()) {
                        customerList.addAll(response.getData());
                        customerAdaptor.notifyDataSetChanged();
                        hasNext = response.isHm();
                    }
                } else {
                    // A page that failed is requested again on the next scroll to the end.
                    pn--;
                }
            }
            // Cleared after success or failure, so onScroll can send the next request.
            loading = false;
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(int requestCode) {
        // Set before the request so onScroll cannot start a second page request while this one is
        // pending.
        loading = true;
        if (requestCode == 0) {
            pb_loader.setVisibility(View.VISIBLE);
            // Active customers are always requested; deleted ones only while the toggle is on. The
            // footer loader shows while the request runs.
            List<String> statusFilter = new ArrayList<>();
            statusFilter.add("ACTIVE");
            if (deleted) {
                statusFilter.add("DELETED");
            }
            TrackAPIManager.getInstance().empCustomerList(instance, application.getCurrentUser(), pn, total, searchQuery, statusFilter, requestCode);
        }

    }

    @Override
    public void onRequestTimeOut() {

    }


    /**
     * Draws one row per entry in customerList, reusing row views through the InfoHolder kept in
     * each view's tag.
     */
    public class EmpCustomerAdaptor extends BaseAdapter {
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return customerList.size();
        }

        @Override
        public EmpCustomer getItem(int position) {
            return customerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EmpCustomer item = getItem(position);
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.emp_customer_item, null);
                holder = new InfoHolder();
                holder.ivCustomerIcon = (ImageView) convertView.findViewById(R.id.iv_customer_icon);
                holder.tvName = (FontTextView) convertView.findViewById(R.id.tv_name);
                holder.tvMobile = (FontTextView) convertView.findViewById(R.id.tv_mobile);
                holder.tvAddress = (FontTextView) convertView.findViewById(R.id.tv_address);
                holder.ivCircleOutline = (ImageView) convertView.findViewById(R.id.iv_circle_outline);
                holder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
                holder.rlTextIcon = (RelativeLayout) convertView.findViewById(R.id.rl_text_icon);
                holder.tvCustomerTitle = (FontBoldTextView) convertView.findViewById(R.id.tv_customer_title);
                holder.ivCircle = (ImageView) convertView.findViewById(R.id.iv_circle);
                holder.tvStatus = (FontTextView) convertView.findViewById(R.id.tv_status);
                holder.rlBottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            holder.tvName.setText(item.getName());
            holder.tvName.setTextColor(Color.BLACK);

            // Fills the contact line with mobile and email joined by " / " when both are
            // non-empty, with just the one present otherwise, and hides the line when both are
            // empty.
            if (Utils.isNotEmpty(item.getMobile()) && Utils.isNotEmpty(item.getEmail())) {
                holder.tvMobile.setText(item.getMobile() + " / " + item.getEmail());
                holder.tvMobile.setVisibility(View.VISIBLE);
            } else if (Utils.isNotEmpty(item.getMobile()) && !Utils.isNotEmpty(item.getEmail())) {
                holder.tvMobile.setVisibility(View.VISIBLE);
                holder.tvMobile.setText(item.getMobile());
            } else if (!Utils.isNotEmpty(item.getMobile()) && Utils.isNotEmpty(item.getEmail())) {
                holder.tvMobile.setVisibility(View.VISIBLE);
                holder.tvMobile.setText(item.getEmail());
            } else {
                holder.tvMobile.setVisibility(View.GONE);
            }

            // The bottom area is hidden only when the place title is empty and the status is null;
            // either one alone keeps it visible.
            if (!Utils.isNotEmpty(item.getPlaceTitle()) && item.getStatus() == null) {
                holder.rlBottom.setVisibility(View.GONE);
            } else {
                holder.rlBottom.setVisibility(View.VISIBLE);
            }

            if (item.getPlaceTitle() != null) {
                holder.tvAddress.setText(item.getPlaceTitle());
                holder.tvAddress.setVisibility(View.VISIBLE);
            } else {
                holder.tvAddress.setVisibility(View.GONE);
            }

            holder.tvStatus.setText(item.getStatus());

            // The edit icon opens the customer dialog with false as its second argument;
            // EmpCustomerDetailFragment.empCustEditable passes true instead.
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showEmpCustomerDialog(item.getId(), false);
                }
            });
            // Tapping a row opens the detail screen only if at least one of the three features
            // that supply its tabs is enabled, since each enabled feature adds one tab there. The
            // customer id goes in the "id" argument that EmpCustomerDetailFragment.init reads. The
            // new fragment replaces the main container and is added to the back stack, so Back
            // returns to this list.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (application.getCurrentUser().getAccount().getFeatures().isEmployeeServiceRequest() || application.getCurrentUser().getAccount().getFeatures().isEmployeeOrder() || application.getCurrentUser().getAccount().getFeatures().isEmployeeCustomerApp()) {
                        if (activity.empCustomerDetailFragment != null) {
                            activity.empCustomerDetailFragment = null;
                        }
                        activity.empCustomerDetailFragment = new EmpCustomerDetailFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.rl_place_main, activity.empCustomerDetailFragment);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.getId());
                        activity.empCustomerDetailFragment.setArguments(bundle);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });

            // Customers with a thumbnail get a cropped, rounded image loaded with Picasso. Others
            // get a colored circle showing the text from Utils.firstTWoCharString of their name.
            if (item.getThumb() != null) {
                holder.rlTextIcon.setVisibility(View.GONE);
                holder.ivCustomerIcon.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(item.getThumb()).fit().centerCrop().placeholder(getResources().getDrawable(R.drawable.default_user)).transform(new RoundedTransformation(300, 1)).into(holder.ivCustomerIcon);
            } else {
                holder.rlTextIcon.setVisibility(View.VISIBLE);
                holder.ivCustomerIcon.setVisibility(View.GONE);

                // Keep one random label color per customer id so it stays stable across redraws
                int color;
                String c = null;
                if (labelMap.size() > 0) {
                    c = labelMap.get(item.getId());
                }
                if (c == null) {
                    Integer col = Utils.randomColorGen();
                    // Only the RGB bits are stored: 0xFF1A2B3C is saved as "#1A2B3C", and
                    // Color.parseColor later turns it back into opaque 0xFF1A2B3C.
                    labelMap.put(item.getId(), String.format("#%06X", (0xFFFFFF & col)));
                    color = col;
                } else {
                    color = Color.parseColor(c);
                }
                holder.ivCircle.setColorFilter(color);
                holder.ivCircleOutline.setColorFilter(color);
                // Initials are drawn white on dark colors and black on light ones, as judged by
                // Utils.isColorDark.
                if (Utils.isColorDark(color)) {
                    holder.tvCustomerTitle.setTextColor(Color.WHITE);
                } else {
                    holder.tvCustomerTitle.setTextColor(Color.BLACK);
                }
                holder.tvCustomerTitle.setText(Utils.firstTWoCharString(item.getName()));
            }

            return convertView;
        }

        /**
         * Caches a row's child views so a reused row does not need findViewById again.
         */
        class InfoHolder {
            FontTextView tvName, tvMobile, tvAddress, tvStatus;
            FontBoldTextView tvCustomerTitle;
            ImageView ivCircleOutline, ivEdit, ivCircle, ivCustomerIcon;
            RelativeLayout rlTextIcon, rlBottom;
        }

    }

}
