/*
 * Shows the user's saved places in a paged, searchable list, with row buttons to edit a place,
 * delete it or add a geo fence around it. getPlaces resets paging and snapshots the search text
 * into listQuery, then process(0) requests a page. onScroll asks for further pages, and onResponse
 * replaces the list for page 0 or appends to it. Deletion goes through a confirm dialog,
 * process(1) and the requestCode 1 branch of onResponse, which reloads from the first page.
 * PlacesAdaptor reads placeList on every call, so a replaced or extended list shows after
 * notifyDataSetChanged.
 */
package com.cyrobex.track.fragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.GeoTargetCircle;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.MapCoordinate;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlaceListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {
    /**
     * Geo target type set on the fence that a row's geo fence button builds.
     */
    public static final String CIRCLE = "CIRCLE";
    private SwipeRefreshLayout swipe_refresh_layout;
    private PlaceListFragment instance;
    private List<Place> placeList = new ArrayList<>();
    /**
     * Page index: set to 0 by getPlaces, incremented by onScroll and decremented when a later page
     * fails.
     */
    private int pn = 0;
    /**
     * Starts true so no further page is requested before the first reply; process sets it and the
     * list branch of onResponse clears it.
     */
    private boolean loading = true;
    private boolean hasNext = false;
    private PlacesAdaptor myPlacesAdaptor;
    private View error_layout;
    private TextView error_message;
    private ProgressBar progressBar;
    private EditText et_ast_gr_search;
    /**
     * Follows the search box text but only takes effect when the list is next requested from the
     * first page. Typing alone starts no search.
     */
    private String searchQuery;
    /**
     * The search text actually sent with list requests. It is fixed when getPlaces starts a first
     * page, so later pages keep the same query even if the box has changed since.
     */
    private String listQuery;
    /**
     * Made visible when a first page returns places.
     */
    private RelativeLayout rl_search;

    @Override
    protected void refreshFragment() {
        // Reloads from the first page with whatever text searchQuery holds.
        getPlaces();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        g = inflater.inflate(R.layout.fragment_places, container, false);
        instance = this;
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

        progressBar = (ProgressBar) findViewById(R.id.places_progressbar);
        ListView lv_places = (ListView) findViewById(R.id.lv_places);
        myPlacesAdaptor = new PlacesAdaptor();
        lv_places.setAdapter(myPlacesAdaptor);
        myPlacesAdaptor.notifyDataSetChanged();
        lv_places.setOnScrollListener(instance);
        lv_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh also picks up the current box text, because it goes through
                // getPlaces.
                getPlaces();
            }
        });

        et_ast_gr_search = (EditText) findViewById(R.id.et_ast_gr_search);
        final ImageView searchButton = (ImageView) findViewById(R.id.search);
        final ImageView resetButton = (ImageView) findViewById(R.id.reset);

        et_ast_gr_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_ast_gr_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_ast_gr_search.setText("");
                // setText fires onTextChanged, which sets searchQuery to an empty string; nulling
                // it afterwards means the reload sends no query.
                searchQuery = null;
                getPlaces();
                resetButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            }
        });

        et_ast_gr_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; for other actions the method returns false
                // and the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getPlaces();
                    // Button state follows the text just searched: with text, the reset button
                    // takes the search button's place.
                    if (searchQuery != null && searchQuery.length() > 0) {
                        resetButton.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                    } else {
                        resetButton.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_ast_gr_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The search is dropped on every pause, so the next first-page request after resuming
        // sends no search term.
        et_ast_gr_search.setText("");
        searchQuery = null;
    }

    public void getPlaces() {
        // When isAvailable() is false, nothing is reset and no request goes out.
        if (isAvailable()) {
            pn = 0;
            // process(0) sends listQuery, not searchQuery, so this snapshot decides the query for
            // this page and every later one.
            listQuery = searchQuery;
            // Clearing before the request keeps old rows from showing during the reload.
            placeList.clear();
            myPlacesAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        Utils.hideProgress(e);
        // The list request is made with type 0 and the delete with type 1; these are the two
        // requestCode cases handled.
        switch (requestCode) {
            case 0:
                progressBar.setVisibility(View.GONE);
                swipe_refresh_layout.setRefreshing(false);
                if (pn == 0) {
                    if (Utils.handleResponse(this, apiError, response, e, requestCode)) {
                        i.clear();
                        PlacesResponse placesResponse = (PlacesResponse) response;
                        // The response's list replaces placeList. When it is empty, the server's
                        // ed text is shown if present, otherwise the localized no_place_found
                        // string.
                        placeList = placesResponse.getData();
                        hasNext = placesResponse.isHm();
                        if (placeList.isEmpty()) {
                            String ed = response.getEd();
                            showError(Utils.isNotEmpty(ed) ? ed
                                    : Utils.getLocaleValue(e, getResources().getString(R.string.no_place_found)));
                        } else {
                            rl_search.setVisibility(View.VISIBLE);
                        }
                        myPlacesAdaptor.notifyDataSetChanged();
                    }
                } else {
                    if (Utils.handleResponse(this, apiError, response, e, false, requestCode)) {
                        i.clear();
                        PlacesResponse placesResponse = (PlacesResponse) response;
                        // An empty later page leaves placeList and hasNext unchanged.
                        if (!placesResponse.getData().isEmpty()) {
                            placeList.addAll(placesResponse.getData());
                            myPlacesAdaptor.notifyDataSetChanged();
                            hasNext = placesResponse.isHm();
                        }
                    } else {
                        // The failed page is requested again on the next scroll to the end.
                        pn--;
                    }
                }
                // Cleared after every list reply, successful or not, so onScroll can request
                // again.
                loading = false;
                break;
            case 1:
                Utils.hideProgress(e);
                if (Utils.handleResponse(this, apiError, response, e, requestCode)) {
                    i.clear();
                    // After a successful delete the list is requested again from the first page
                    // with searchQuery.
                    getPlaces();
                }
                break;
        }
    }

    @Override
    public void process(int type) {
        // Set for both types, but only the requestCode 0 branch of onResponse clears it.
        loading = true;
        switch (type) {
            case 0:
                TrackAPIManager.getInstance().placeList(instance, (ApiURL) d.getConfig().getUrls().get("place/list"), d.getCurrentUser()
                        , pn, 20, false, listQuery, type);
                break;
            case 1:
                // With type 1, i.get(type) reads back the place that placeDelete's onYes stored
                // under 1.
                TrackAPIManager.getInstance().placeDelete(instance, (ApiURL) d.getConfig().getUrls().get("place/delete"), d.getCurrentUser(), ((Place) i.get(type)).getId(), type);
                break;
        }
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
        // Pages in when idle, hasNext is true and the last item is visible. Example: 40 items,
        // first visible 32 and 8 visible gives 40 <= 40, so pn advances and the next page is
        // requested. A list that reports exactly 2 items never pages.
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
        return i.get(position);
    }

    @Override
    public void onPermissionReceived(int aid) {
        // 1 is the request code of the create button in BaseActivity, which sets this fragment
        // as the receiver.
        if (aid == 1) {
            e.showPlaceCreateFragment(null);
        }
    }

    /**
     * Binds each Place to an item_places row and wires the row's edit, delete, geo fence and open
     * actions.
     */
    public class PlacesAdaptor extends BaseAdapter implements ListAdapter {
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return placeList.size();
        }

        @Override
        public Place getItem(int position) {
            return placeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listeners below can capture it. The listeners are set
            // again on every bind, so a recycled row acts on its new place.
            final Place place = getItem(position);
            if (convertView == null) {
                convertView = e.getLayoutInflater().inflate(R.layout.item_places, null);
                holder = new InfoHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_place_title);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_place_img);
                holder.address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_place_delete);
                holder.card = (CardView) convertView.findViewById(R.id.cv_place_list);
                holder.editButton = (ImageView) convertView.findViewById(R.id.iv_place_edit);
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
                holder.geoFence = (ImageView) convertView.findViewById(R.id.iv_geo_fence);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            // The global PLACES image URL from config is loaded through Picasso, with the bundled
            // drawable as placeholder; without that entry the drawable is set directly.
            if (d.getConfig().getUi().getImages().getGlobal() != null && d.getConfig().getUi().getImages().getGlobal().get("PLACES") != null) {
                Picasso.with(e).load((String) d.getConfig()
                        .getUi()
                        .getImages()
                        .getGlobal()
                        .get("PLACES"))
                        .placeholder(R.drawable.places)
                        .into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.places);
            }
            // The tint is the header bg color or the slider color, chosen by isBg;
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            if (d.getConfig().getUi().isBg()) {
                holder.image.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                holder.image.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            holder.title.setText(place.getTitle());
            holder.address.setText(place.getAddress());
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode -1 asks for fine location permission with request code 1. Modes 0 and 2
                    // show buildMapNoGps with the location_disabled or GPS_battery_mode text. Any
                    // other value opens the editor at once.
                    int locationMode = Utils.getLocationMode(e);
                    if (locationMode == -1) {
                        // The editor opens for this place once the permission is granted.
                        e.permissionReceived = new PermissionReceiver() {
                            @Override
                            public void onPermissionReceived(int requestCode) {
                                e.showPlaceCreateFragment(place.getId());
                            }
                        };
                        ActivityCompat.requestPermissions(e, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    } else if (locationMode == 0) {
                        Utils.buildMapNoGps(Utils.getLocaleValue(e, getResources().getString(R.string.location_disabled)), e);
                    } else if (locationMode == 2) {
                        Utils.buildMapNoGps(Utils.getLocaleValue(e, getResources().getString(R.string.GPS_battery_mode)), e);
                    } else {
                        e.showPlaceCreateFragment(place.getId());
                    }

                }
            });

            // Each button's visibility comes from getPermissionVisibility for the named permission
            // string.
            holder.geoFence.setVisibility(Utils.getPermissionVisibility(e, getResources().getString(R.string.geofence_add)));
            holder.deleteButton.setVisibility(Utils.getPermissionVisibility(e, getResources().getString(R.string.place_delete)));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeDelete(place);
                }
            });

            holder.geoFence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeoTargetResponse geoTargetResponse = new GeoTargetResponse();
                    geoTargetResponse.setType(CIRCLE);
                    // Builds a circle target at the place's coordinates, with 50 as the
                    // GeoTargetCircle size argument, and passes true to showAddGeoFenceDialog.
                    geoTargetResponse.setCircle(new GeoTargetCircle(new MapCoordinate(new LatLng(place.getLat(), place.getLng())), 50));
                    e.showAddGeoFenceDialog(geoTargetResponse, true);
                }
            });

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row opens the place only when getPermissionVisibility returns
                    // VISIBLE for place_view; otherwise the tap does nothing.
                    if (Utils.getPermissionVisibility(e, getResources().getString(R.string.place_view)) == View.VISIBLE) {
                        e.showPlaceCreateFragment(place.getId());
                    }
                }
            });
            return convertView;
        }

        /**
         * Asks for confirmation with the place title in quotes. Only onYes starts the delete, and
         * its reply arrives in onResponse with requestCode 1.
         */
        private void placeDelete(final Place place) {
            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                          @Override
                                          public void onYes() {
                                              Utils.showProgress(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.loading)), false, getActivity());
                                              // Stored before process(1), which reads the place
                                              // back from i with the same key 1.
                                              i.put(1, place);
                                              process(1);
                                          }

                                          @Override
                                          public void onNo() {

                                          }
                                      }
                    , Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure))
                    , Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm_delete))
                            + " \"" + place.getTitle() + "\""
                    , null).show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
        }

        class InfoHolder {
            TextView title;
            ImageView image;
            TextView address;
            ImageView deleteButton;
            ImageView editButton;
            CardView card;
            LinearLayout container;
            ImageView geoFence;
        }
    }
}
