/*
 * Screen for creating or updating a saved place on a Google map, where the map's camera target
 * becomes the chosen point and each camera move sends a reverse-geocode request whose address
 * fills the address card. Requests go out through process(requestCode) with this fragment passed
 * as the callback, and onResponse branches on the same code: 1 reverse-geocodes latLng, 3 deletes
 * the place, 4 searches the typed query, 5 loads an existing place. When a placeId argument is
 * present, buildViews fetches that place and showDetails stores its id, tags and coordinates.
 * refreshFragment sets up the map and the add/update card, whose tap passes the tags, latLng and
 * place to e.showPlaceCreateDialog.
 */
package com.cyrobex.track.fragment;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.SoftKeyboard;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Bounds;
import com.cyrobex.track.model.GeoFence;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaceMapCreateFragment extends GenericFragment implements APICallBack {
    /**
     * Null until getMapAsync delivers the map, so click handlers that touch it must run after
     * onMapReady.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private ImageView iv_place_marker;
    private ImageView iv_satellite;
    private Location location;
    private FontEditTextView et_search;
    private ImageView reset, search;
    /**
     * Mirrors the search box text on every keystroke; reset and onPause set it back to null so an
     * empty search is never sent.
     */
    private String searchQuery = null;
    private LinearLayout ll_address;
    private View iv_satelite_loc_container;
    private FontBoldTextView tv_places_add;
    /**
     * Holds this fragment so the anonymous listeners and process can pass it to TrackAPIManager as
     * the response callback.
     */
    private PlaceMapCreateFragment instance;
    private ProgressBar search_loader;
    private SoftKeyboard softKeyboard;
    private CardView cv_map_places;
    private RelativeLayout rl_task_list;

    /**
     * The options and polygon for the search result's bounds; drawBounds and reset remove the old
     * polygon before a new one is drawn.
     */
    private PolygonOptions polygonOptions;
    private Polygon polygon;
    /**
     * Replaced by the first fetched place on a request-5 response; a request-1 response writes the
     * reverse-geocoded address into it.
     */
    private Place place;
    /**
     * Non-null means an existing place is being viewed or edited; null means a new place is being
     * created, which changes the card text, map gestures and reset target.
     */
    private String place_Id = null;


    /**
     * The point handed to the create dialog and to reverse geocoding; set from the loaded place
     * and then from every camera target once handleLocationMap has attached its listener.
     */
    private LatLng latLng;
    private FontTextView tv_place_address;
    private RelativeLayout rl_search_top;
    /**
     * Tags of the loaded place, cleared in buildViews and refilled in showDetails, and passed to
     * the create/update dialog.
     */
    private List<TagList> assetTagList = new ArrayList<>();

    public PlaceMapCreateFragment() {

    }

    /**
     * With a place id, the add/update card and search bar show only when the place_update
     * permission resolves to VISIBLE, so a user without it gets a read-only view; without an id
     * they always show with the add label.
     */
    @Override
    public void refreshFragment() {
        if (place_Id != null) {
            if (Utils.getPermissionVisibility(e, getResources().getString(R.string.place_update)) == View.VISIBLE) {
                tv_places_add.setVisibility(View.VISIBLE);
                rl_search_top.setVisibility(View.VISIBLE);
                cv_map_places.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        e.showPlaceCreateDialog(assetTagList,latLng, place, 0);
                    }
                });
                tv_places_add.setText(Utils.getLocaleValue(e, getResources().getString(R.string.update_place)));
            } else {
                tv_places_add.setVisibility(View.GONE);
                rl_search_top.setVisibility(View.GONE);
            }
        } else {
            tv_places_add.setVisibility(View.VISIBLE);
            rl_search_top.setVisibility(View.VISIBLE);
            tv_places_add.setText(Utils.getLocaleValue(e, getResources().getString(R.string.add_place)));
            cv_map_places.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    e.showPlaceCreateDialog(assetTagList,latLng, place, 0);
                }
            });
        }
        // The device fix is read before initilizeMap so onMapReady can centre a new place on it.
        location = getLastKnownLocation();
        initilizeMap();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // g holds the inflated view that later findViewById calls are expected to search.
        g = inflater.inflate(R.layout.fragment_create_places, container, false);
        instance = this;

        // The placeId argument decides edit mode; absent arguments or key leave place_Id null,
        // meaning create mode.
        Bundle arguments = getArguments();
        if (arguments != null) {
            place_Id = arguments.getString("placeId", null);
        }
    }

    /**
     * Clearing the text also fires the TextWatcher, and searchQuery is then nulled so a stale
     * query is not reused after returning.
     */
    @Override
    public void onPause() {
        super.onPause();
        et_search.setText("");
        searchQuery = null;
    }

    @Override
    public void buildViews() {
        // A fresh Place carrying only the id, so request-1 responses have an object to write the
        // address into before the full place arrives.
        place = new Place();
        place.setId(place_Id);
        assetTagList.clear();

        tv_place_address = (FontTextView) findViewById(R.id.tv_places_address);
        rl_search_top = (RelativeLayout) findViewById(R.id.rl_search_top);
        cv_map_places = (CardView) findViewById(R.id.cv_map_places);
        iv_place_marker = (ImageView) findViewById(R.id.iv_place_marker);
        tv_places_add = (FontBoldTextView) findViewById(R.id.tv_places_add);
        iv_satelite_loc_container = findViewById(R.id.iv_satelite_loc_container);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);
        search_loader = (ProgressBar) findViewById(R.id.search_loader);

        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between satellite and normal, so any other map type also switches to
                // satellite on the first tap. Before the map is ready there is nothing to switch.
                if (googleMap == null) {
                    return;
                }
                if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    iv_satellite.setColorFilter(Color.WHITE);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {
                    iv_satellite.setColorFilter(Color.BLACK);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                }
            }
        });

        rl_task_list = (RelativeLayout) findViewById(R.id.rl_task_list);
        // Opens the task dialog for the current place; the row is only made visible by showDetails
        // when the place reports tasks.
        rl_task_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e.showPlaceTaskDialog(place_Id);
            }
        });

        et_search = (FontEditTextView) findViewById(R.id.et_search);
        search = (ImageView) findViewById(R.id.search);
        reset = (ImageView) findViewById(R.id.reset);
        // Makes the keyboard show a search action, which the editor-action listener below waits
        // for.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.addTextChangedListener(new TextWatcher() {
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

        // Clears the search text, result list and bounds polygon, then recentres at zoom 15 on the
        // device fix in create mode or on the stored place coordinates in edit mode, and swaps the
        // reset icon back to search.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");
                searchQuery = null;
                ll_address.removeAllViews();
                polygonOptions = null;
                if (polygon != null) {
                    polygon.remove();
                }
                if (place_Id == null) {
                    location = getLastKnownLocation();
                    if (location != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                    }
                } else {
                    if (place != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLat(), place.getLng()), 15));
                    }
                }
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });
        // The search action only fires request 4 for a non-empty query, but the keyboard is hidden
        // either way and true is returned so the action is consumed; other actions return false
        // and fall through.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchQuery != null && searchQuery.length() > 0) {
                        process(4);
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    }

                    InputMethodManager imm = (InputMethodManager) e.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });


        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        InputMethodManager im = (InputMethodManager) e.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard callbacks hide the address card and centre marker while the keyboard is
        // open and restore them when it closes, posting to the UI thread through runOnUiThread.
        softKeyboard = new SoftKeyboard(mainLayout, im);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                e.runOnUiThread(new Runnable() {
                    public void run() {
                        cv_map_places.setVisibility(View.VISIBLE);
                        iv_place_marker.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSoftKeyboardShow() {
                e.runOnUiThread(new Runnable() {
                    public void run() {
                        cv_map_places.setVisibility(View.GONE);
                        iv_place_marker.setVisibility(View.GONE);
                    }
                });
            }
        });
        // In edit mode the place is fetched at once; its data arrives in onResponse case 5.
        if (place_Id != null) {
            process(5);
        }
    }

    /**
     * Unregistering the keyboard callback ties its lifetime to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (softKeyboard != null) {
            softKeyboard.unRegisterSoftKeyboardCallback();
        }
    }

    /**
     * Asks every enabled provider for its last fix and keeps the one with the smallest accuracy
     * radius; for example GPS at 12 m beats network at 40 m. Providers with no fix are skipped,
     * and the result, also stored in location, is null when none has one.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) e.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        location = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (location == null || l.getAccuracy() < location.getAccuracy()) {
                location = l;
            }
        }
        return location;
    }

    /**
     * The child SupportMapFragment is looked up only while no map has been received, then
     * re-committed into its container and asked for the map asynchronously; everything that needs
     * the map runs inside onMapReady.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_places));
        }
        getChildFragmentManager().beginTransaction().replace(R.id.map_places, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @SuppressWarnings("MissingPermission")
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setZoomGesturesEnabled((true));
                googleMap.getUiSettings().setMyLocationButtonEnabled((true));
                // Requires location permission at runtime; the suppress annotation only silences
                // the lint check, it does not grant anything.
                googleMap.setMyLocationEnabled(true);
                if (e.customerShowTraffic()) {
                    googleMap.setTrafficEnabled(true);
                }
                View mapView = mapFragment.getView();
                // Views are looked up by ids parsed from the strings "1" and "2"; only when the
                // first is found is the sibling's layout rule changed from parent-top to
                // parent-bottom with right margin 30 and bottom margin 60 in pixels.
                if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
                    // Get the my-location button view and move it
                    View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));

                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                    // position on right bottom
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    rlp.setMargins(0, 0, 30, 60);
                }

                // Create mode centres on the device fix at zoom 15 and starts tracking camera
                // moves, but only if the fragment is available and a fix exists.
                if (place_Id == null) {
                    if (isAvailable() && googleMap != null && location != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                        handleLocationMap();
                    }
                } else {
                    // Without the place_update permission every gesture, control and the compass
                    // are turned off, so the existing place can be viewed but not moved.
                    if (Utils.getPermissionVisibility(e, getResources().getString(R.string.place_update)) == View.GONE) {
                        googleMap.getUiSettings().setZoomGesturesEnabled(false);
                        googleMap.getUiSettings().setScrollGesturesEnabled(false);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        googleMap.getUiSettings().setCompassEnabled(false);
                        googleMap.getUiSettings().setRotateGesturesEnabled(false);
                        googleMap.getUiSettings().setTiltGesturesEnabled(false);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                    }
                    // latLng is set only once showDetails has run; if the place response arrives
                    // before the map, showDetails moves the camera instead.
                    if (latLng != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        if (Utils.getPermissionVisibility(e, getResources().getString(R.string.place_update)) == View.VISIBLE) {
                            handleLocationMap();
                        }
                    }
                }

            }
        });
    }

    /**
     * Copies the fetched place's tags, id and coordinates into the fragment, centres the map at
     * zoom 15 when it exists, shows the task row only for places with tasks, and falls back to a
     * localized text when the address is null or empty.
     */
    private void showDetails(Place place) {
        if (place != null) {
            assetTagList.clear();
            assetTagList.addAll(place.getTags());
            this.place_Id = place.getId();
            latLng = new LatLng(place.getLat(), place.getLng());
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            if (googleMap != null) {
                googleMap.moveCamera(yourLocation);
            }
            iv_place_marker.setVisibility(View.VISIBLE);
            cv_map_places.setVisibility(View.VISIBLE);
            if (place.isTask()) {
                rl_task_list.setVisibility(View.VISIBLE);
            } else {
                rl_task_list.setVisibility(View.GONE);
            }
            if (place.getAddress() != null && place.getAddress().length() > 0) {
                tv_place_address.setText(this.place.getAddress());
            } else {
                tv_place_address.setText(Utils.getLocaleValue(e, getResources().getString(R.string.no_address_found)));
            }
            // Camera tracking starts only with update permission and a ready map, so read-only
            // users never trigger reverse geocoding.
            if (Utils.getPermissionVisibility(e, getResources().getString(R.string.place_update)) == View.VISIBLE && googleMap != null) {
                handleLocationMap();
            }
        }
    }

    /**
     * Every camera change, including ones caused by moveCamera, sends a reverse-geocode request
     * for the new target; the caller must ensure googleMap is non-null.
     */
    public void handleLocationMap() {

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                reverseAPi(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }
        });
    }

    /**
     * Shows a localized placeholder while request 1 is in flight and stores the coordinates in
     * latLng, which process(1) reads.
     */
    private void reverseAPi(Double lat, Double lon) {
        tv_place_address.setText(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.feteching)));
        latLng = new LatLng(lat, lon);
        process(1);
    }

    /**
     * Removes any earlier polygon, then, for non-null bounds, draws a rectangle through the
     * northeast corner, then (south, east), southwest, and (north, west), and fits the camera to
     * the widened bounds.
     */
    private void drawBounds(Bounds bound) {
        if (polygon != null) {
            polygon.remove();
        }
        if (polygonOptions != null) {
            polygonOptions = null;
        }
        if (bound != null) {
            /**
             * Bounded DrawPolygon
             */
            polygonOptions = new PolygonOptions().add(new LatLng(bound.getNortheast().getLat(), bound.getNortheast().getLng())).add(new LatLng(bound.getSouthwest().getLat(), bound.getNortheast().getLng())).add(new LatLng(bound.getSouthwest().getLat(), bound.getSouthwest().getLng())).add(new LatLng(bound.getNortheast().getLat(), bound.getSouthwest().getLng())).strokeWidth(2).strokeColor(Color.BLUE).fillColor(Color.parseColor("#00b6c6"));
            polygon = googleMap.addPolygon(polygonOptions);
            // Padding is 10 percent of the screen width, for example 108 px on a 1080 px wide
            // display.
            int padding = (getResources().getDisplayMetrics().widthPixels * 10 / 100); // offset
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(bound), padding));
        }

    }

    /**
     * Builds bounds from the two corners and then widens them diagonally, moving the southwest
     * corner on heading 225 and the northeast on heading 45 by 104.52 × √2 ≈ 147.8 m, which is
     * about 104.52 m in each of latitude and longitude direction.
     */
    private LatLngBounds getLatLngBounds(Bounds bound) {
        final double distanceFromCenterToCorner = 104.52 * Math.sqrt(2.0);
        List<LatLng> graphicAddress = new ArrayList<LatLng>();
        graphicAddress.add(new LatLng(bound.getNortheast().getLat(), bound.getNortheast().getLng()));
        graphicAddress.add(new LatLng(bound.getSouthwest().getLat(), bound.getSouthwest().getLng()));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng g : graphicAddress) {
            builder.include(g);
        }
        LatLngBounds bounds = builder.build();
        LatLng southwestCorner = SphericalUtil.computeOffset(bounds.southwest, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner = SphericalUtil.computeOffset(bounds.northeast, distanceFromCenterToCorner, 45.0);
        builder.include(northeastCorner);
        builder.include(southwestCorner);
        bounds = builder.build();
        return bounds;
    }

    /**
     * Progress and search loader are hidden for every response first; the request-specific branch
     * runs only when Utils.handleResponse returns true.
     */
    @Override
    public void onResponse(GenericResponse result, APIError err, int requestCode) {
        Utils.hideProgress(e);
        search_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, err, result, e, requestCode)) {
            switch (requestCode) {
                // The reverse-geocoded address is shown and stored on place, and the card and
                // marker hidden by a search are shown again.
                case 1:
                    Reverse reverse = (Reverse) result;
                    iv_place_marker.setVisibility(View.VISIBLE);
                    cv_map_places.setVisibility(View.VISIBLE);
                    tv_place_address.setText(reverse.getAddress());
                    place.setAddress(reverse.getAddress());
                    break;
                // After a successful delete, e.onMenuItemSelected is called with
                // e.getCurrentChannel().
                case 3:
                    e.onMenuItemSelected(e.getCurrentChannel());
                    break;
                // The card and marker are hidden while results are shown; a later request-1
                // response or a result tap makes them visible again.
                case 4:
                    PlaceSearchResponse res = (PlaceSearchResponse) result;
                    showSearchData(res.getGeoFence());
                    cv_map_places.setVisibility(View.GONE);
                    iv_place_marker.setVisibility(View.GONE);
                    break;
                // Only the first entry of the data list is used; a null or empty list leaves the
                // screen unchanged.
                case 5:
                    PlacesResponse placesResponse = (PlacesResponse) result;
                    if (placesResponse != null && placesResponse.getData() != null) {
                        if (placesResponse.getData() != null && placesResponse.getData().size() > 0) {
                            this.place = (Place) placesResponse.getData().get(0);
                            showDetails(place);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Several results become tappable rows, a single result is applied directly, and an empty or
     * null list just hides the result container.
     */
    private void showSearchData(List<GeoFence> geo) {
        ll_address.removeAllViews();
        if (geo != null) {
            if (geo.size() > 1) {
                ll_address.setVisibility(View.VISIBLE);
                for (final GeoFence geoFence : geo) {
                    View addressCat = LayoutInflater.from(e)
                            .inflate(R.layout.place_search_item, null);
                    RelativeLayout rl_conatiner = (RelativeLayout) addressCat.findViewById(R.id.rl_conatiner);
                    FontTextView tv_title = (FontTextView) addressCat
                            .findViewById(R.id.tv_title);
                    tv_title.setText(geoFence.getGeoData().getAddress());
                    // Tapping a row copies its address into the search box with the cursor at the
                    // end, reverse-geocodes its point, draws its bounds and clears the list.
                    rl_conatiner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            et_search.setText(geoFence.getGeoData().getAddress());
                            et_search.setSelection(et_search.getText().length());

                            reset.setVisibility(View.VISIBLE);
                            search.setVisibility(View.GONE);

                            reverseAPi(geoFence.getGeoData().getLat(), geoFence.getGeoData().getLng());
                            drawBounds(geoFence.getBound());
                            ll_address.removeAllViews();
                            cv_map_places.setVisibility(View.VISIBLE);
                            iv_place_marker.setVisibility(View.VISIBLE);
                        }
                    });
                    ll_address.addView(addressCat);
                }
            } else if (geo.size() == 1) {
                if (geo.get(0).getGeoData() != null) {
                    reverseAPi(geo.get(0).getGeoData().getLat(), geo.get(0).getGeoData().getLng());
                } else {
                    GenericToast.getInstance(e).show(Utils.getLocaleValue(e, getResources().getString(R.string.no_place_found)), Toast.LENGTH_SHORT);
                }
                if (geo.get(0).getBound() != null) {
                    drawBounds(geo.get(0).getBound());
                } else {
                    if (geo.get(0).getGeoData() != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geo.get(0).getGeoData().getLat(), geo.get(0).getGeoData().getLng()), 15));
                    }
                }
            } else {
                ll_address.setVisibility(View.GONE);
            }
        } else {
            ll_address.setVisibility(View.GONE);
        }
    }

    /**
     * Each case sends one API call tagged with its request code; deletion and place loading show a
     * blocking progress dialog, search shows only the inline loader, and reverse geocoding shows
     * neither.
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            // Reads latLng, so reverseAPi must set it before this case runs.
            case 1:
                TrackAPIManager.getInstance().placeReverse(instance, (ApiURL) d.getConfig().getUrls().get("reverse"), d.getCurrentUser(), latLng.latitude, latLng.longitude, 1);
                break;
            case 3:
                Utils.showProgress(Utils.getLocaleValue(e, getResources().getString(R.string.loading)), false, e);
                TrackAPIManager.getInstance().placeDelete(instance, (ApiURL) d.getConfig().getUrls().get("place/delete"), d.getCurrentUser(), place_Id, requestCode);
                break;
            case 4:
                search_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getAddress(instance, d.getCurrentUser(), searchQuery, requestCode);
                break;
            case 5:
                Utils.showProgress(Utils.getLocaleValue(e, getResources().getString(R.string.please_wait)), false, e);
                TrackAPIManager.getInstance().getPlace(instance, d.getCurrentUser(), place_Id, requestCode);
                break;
        }

    }

    /**
     * Returns null for every request code.
     */
    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Asks for confirmation with the place title appended to the message; only a yes answer sends
     * request 3, and a no does nothing.
     */
    public void placeDelete() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                process(3);
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm_delete)) + " "+place.getTitle(), null).show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
    }
}
