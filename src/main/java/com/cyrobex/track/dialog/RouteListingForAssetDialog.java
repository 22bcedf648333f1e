/*
 * Lets the user pick a route to attach to the asset shown by the hosting AssetDetailActivity. On
 * creation it colours the header from the app config and requests the route list with request code
 * 0. The response keeps only the routes not yet attached to an asset, and the adapter shows them.
 * Typing in the search box filters that list locally through the adapter's Filter, which copies
 * the source list under a lock on the dialog. Tapping a row asks for confirmation; a yes sends the
 * attach request with code 1, and its response passes the chosen route to OnRouteAttachData and
 * closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnRouteAttachData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.RouteList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteListingResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

public class RouteListingForAssetDialog extends Dialog implements APICallBack {

    /**
     * Host activity, used for resources, inflating rows, the fragment manager that shows the
     * confirm dialog, and the asset whose id is attached.
     */
    private AssetDetailActivity activity;

    private TrackApplication application;

    private ListView lv_route_name;
    private RouteListAdaptor routeListAdaptor;
    /**
     * Rows the adapter shows: the unfiltered routes after a load, or the latest filter result
     * after a search.
     */
    private List<RouteList> routeList = new ArrayList<RouteList>();
    /**
     * Source list of unattached routes from the last load; filtering always works on a copy of it,
     * and access is guarded by the dialog's monitor because filtering runs off the main thread.
     */
    private List<RouteList> routeLocalList = new ArrayList<RouteList>();
    private ProgressBar route_progressbar;
    private View error_layout;
    private TextView error_message;
    /**
     * Id of the most recently tapped route; process(1) reads it, so it must be set before the
     * attach request is sent.
     */
    private String route_id;

    private OnRouteAttachData onRouteAttachData;
    private RouteListingForAssetDialog instance;
    /**
     * Route confirmed for attaching, kept so the attach response can hand it to OnRouteAttachData.
     */
    private RouteList routeListN;

    public RouteListingForAssetDialog(Context context, OnRouteAttachData onRouteAttachData) {
        super(context, R.style.login_dialog);
        // Window animation and feature are set here, before onCreate calls setContentView, because
        // requestFeature fails once content has been added.
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The context is cast to AssetDetailActivity, so the dialog must be created from that
        // activity or the cast throws ClassCastException.
        this.activity = (AssetDetailActivity) context;
        this.application = (TrackApplication) activity.getApplication();
        this.instance = this;
        this.onRouteAttachData = onRouteAttachData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_asset_route_listing);

        route_progressbar = (ProgressBar) findViewById(R.id.route_progressbar);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        lv_route_name = (ListView) findViewById(R.id.lv_route_name);
        RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header);


        ImageView iv_route_listing_back = (ImageView) findViewById(R.id.iv_route_listing_back);
        FontBoldTextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
        View v_route_divider = findViewById(R.id.v_route_divider);


        // Without a loaded config the header keeps its layout defaults, and the title text is set
        // only inside this branch.
        if (application.getConfig() != null) {
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_header);
            iv_route_listing_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            tv_header_title.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.route_attach_list)));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_header_title);
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(), v_route_divider);
        }

        routeListAdaptor = new RouteListAdaptor();
        lv_route_name.setAdapter(routeListAdaptor);

        routeListAdaptor.notifyDataSetChanged();

        // Starts the load; the progress bar stays visible until onResponse hides it.
        process(0);

        iv_route_listing_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        final EditText et_route_search = (EditText) findViewById(R.id.et_route_search);
        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        et_route_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the local list; an empty string matches every route
                // because contains("") is true, so clearing the box restores the full list.
                routeListAdaptor.getFilter().filter(s.toString());

                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }

                // The reset listener is set again on each change; clearing the text fires this
                // watcher with an empty string, which refilters to all routes.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_route_search.setText("");
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Adapter over routeList whose Filter searches routeLocalList by route name, ignoring case.
     */
    public class RouteListAdaptor extends BaseAdapter implements Filterable {
        InfoHolder infoHolder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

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
        public View getView(final int position, View view, ViewGroup parent) {

            final RouteList route = getItem(position);
            // A row is inflated only when no recycled view is passed; recycled rows carry their
            // InfoHolder in the tag, so each row view runs findViewById only once.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.route_item, null);
                infoHolder = new InfoHolder();
                infoHolder.titleView = (FontTextView) view.findViewById(R.id.tv_title);
                infoHolder.statusView = (FontTextView) view.findViewById(R.id.tv_status);
                view.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) view.getTag();
            }

            infoHolder.titleView.setText(route.getName());
            infoHolder.statusView.setText(route.getStatus());

            // The listener is replaced on every bind so a recycled view always acts on the route
            // at its current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    route_id=route.getId();

                    // Confirmation is offered only when both the asset id and the route id are
                    // present, since the attach request sends both.
                    if (activity.getAsset().getId() != null && route_id != null) {

                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // Stored before process(1) so the attach response can report this
                                // route to the listener.
                                routeListN = route;
                                process(1);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(activity, activity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(activity, activity.getResources().getString(R.string.want_attach)) + " \"" + route.getName() + "\"", null).show(activity.getSupportFragmentManager(), Utils.getLocaleValue(activity, activity.getResources().getString(R.string.confirm)));
                    }

                }
            });


            return view;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        class InfoHolder {
            FontTextView titleView;
            FontTextView statusView;
        }

        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // filtering

                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // list to save all filtered results
                final List<RouteList> list;
                // performFiltering runs on a worker thread, so the source list is copied under the
                // same lock that onResponse holds while rebuilding it.
                synchronized (RouteListingForAssetDialog.this) {
                    list = new ArrayList<RouteList>(routeLocalList);
                }
                int count = list.size();
                final List<RouteList> nlist = new ArrayList<RouteList>(count);
                RouteList filterableString;

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    // Matching is a substring test on lowercased text: with filter "ro", a route
                    // named "Main Route" matches because "main route" contains "ro".
                    if (filterableString.getName().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the main thread; the shown list is replaced by the filtered list object,
                // not copied into.
                routeList = (ArrayList<RouteList>) results.values;
                notifyDataSetChanged();

                // An empty result hides the list and shows the no-results message; a later
                // non-empty result shows the list again.
                if (routeList.size() == 0) {
                    lv_route_name.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_result_founds)));
                    error_message.setTextColor(TrackApplication.primary);
                } else {
                    lv_route_name.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                }

            }

        }

    }

    @Override
    public void onResponse(GenericResponse result, APIError error, int reqCode) {
        // The progress bar is hidden for every response, including errors, before
        // Utils.handleResponse decides whether handling goes on.
        route_progressbar.setVisibility(View.GONE);

        if (Utils.handleResponse(this, error, result, activity, reqCode)) {

            switch (reqCode) {

                case 0:
                    RouteListingResponse routeListingResponse = (RouteListingResponse) result;

                    // The list is rebuilt under the lock the filter takes, so a running filter
                    // copies either the old list or the complete new one, never a half-built list.
                    synchronized (this) {
                        routeLocalList.clear();
                        if (routeListingResponse.getData() != null) {
                            for (RouteList route : routeListingResponse.getData()) {
                                // Routes already attached to an asset are dropped: of three routes
                                // where one reports isAssetAttach true, two are listed.
                                if (!route.isAssetAttach()) {
                                    routeLocalList.add(route);
                                }
                            }
                        }
                        routeList.clear();
                        // From here the shown list and the source list are the same object until a
                        // filter publishes its own list.
                        routeList = routeLocalList;
                    }

                    // When nothing is left to show, the server's getEd text is used if it is not
                    // empty, and the localized no_route string otherwise.
                    if (routeLocalList.isEmpty()) {
                        String message = result.getEd();
                        showError(Utils.isNotEmpty(message) ? message : Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_route)));
                    }
                    routeListAdaptor.notifyDataSetChanged();
                    break;
                case 1:
                    // The listener is called only when there is a result; once the response is
                    // handled, the dialog closes either way.
                    if (result != null) {
                        if (result.getMsg() != null) {
                            GenericToast.getInstance(activity).show(result.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.route_attach_suc)), Toast.LENGTH_SHORT);
                        }

                        onRouteAttachData.attachRoute(routeListN);
                    }
                    dismiss();
                    break;
            }

        }
    }

    @Override
    public void process(int reqCode) {
        switch (reqCode) {

            case 0:
                route_progressbar.setVisibility(View.VISIBLE);
                // Requests routes with the fixed arguments 0 and 20, with this dialog as the
                // callback.
                TrackAPIManager.getInstance().routeList(instance, application.getCurrentUser(), 0, 20, reqCode, true);
                break;
            case 1:
                // Attaches route_id, set by the last row tap, to the current asset.
                TrackAPIManager.getInstance().routeVehicleAttach(instance, application.getCurrentUser(), activity.getAsset().getId(), route_id, reqCode);
                break;
        }
    }

    @Override
    public void onLogOut(int reqCode) {

    }

    @Override
    public boolean isAvailable() {
        // Always true, so responses are always accepted.
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int reqCode) {
        return null;
    }


    private void showError(String errorMessage) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMessage);
    }
}
