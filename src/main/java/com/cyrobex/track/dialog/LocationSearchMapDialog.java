/*
 * Shows a full-screen map dialog where the user picks a place, then hands back its coordinates and
 * address through an OnGetLocation callback. The map is prepared asynchronously. Once it is ready,
 * every camera move starts a reverse-geocoding request (request code 1), and a keyboard search
 * starts a place search (request code 0). Both requests go through process and come back in
 * onResponse, which fills the shared latLng and address fields that the Done button reads. Only
 * one dialog exists at a time: newInstance reuses the static instance until onDismiss clears it.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoFence;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.List;

public class LocationSearchMapDialog extends DialogFragment implements APICallBack {

    /**
     * Holds the single live dialog; it is set in newInstance and reset to null in onDismiss.
     */
    private static LocationSearchMapDialog instance;
    private TrackApplication application;
    private ImageView iv_satellite;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private OnGetLocation onGetLocation;
    private FontEditTextView et_search;
    private View iv_satelite_loc_container;
    private ImageView iv_marker, search;
    private CardView cv_map;
    private Location location;
    /**
     * Mirrors the search box text on every change, so clearing the box after a search also resets
     * it to an empty string.
     */
    private String searchQuery = null;
    private Dialog dialog;
    /**
     * The position last sent for reverse geocoding, or the initial camera target; Done reports it
     * together with address.
     */
    private LatLng latLng;
    private GeoData geoData;
    private FontTextView tv_address;
    /**
     * Null until a passed geoData or a reverse response supplies it; reverseAPi clears it when the
     * position changes.
     */
    private String address = null;
    private TrackOlapActivity activity;
    private LinearLayout ll_address;
    private ProgressBar search_loader;

    public LocationSearchMapDialog() {

    }

    /**
     * While a dialog is alive, later calls return it unchanged and ignore their own geoData and
     * callback. geoData travels as Gson JSON under "model"; a null geoData serialises to "null"
     * and reads back as null in onCreateDialog.
     */
    public static LocationSearchMapDialog newInstance(GeoData geoData, OnGetLocation onGetLocation) {
        if (instance == null) {
            instance = new LocationSearchMapDialog();
            instance.onGetLocation = onGetLocation;
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            String json = gson.toJson(geoData);
            bundle.putString("model", json);
            instance.setArguments(bundle);
            return instance;
        }
        return instance;
    }

    //This is to expand the dialog to match parent
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment calls onCreateDialog before onCreateView, so application and activity are
        // set here before getLastKnownLocation and the header colouring use them.
        application = (TrackApplication) getActivity().getApplicationContext();
        activity = (TrackOlapActivity) getActivity();
        Gson gson = new Gson();
        geoData = gson.fromJson(getArguments().getString("model"), GeoData.class);
        // The dialog uses a full-screen theme with no title bar, the calendar window animation,
        // and cancellation on an outside touch.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loc_search, container, false);
        FontTextView tv_title = (FontTextView) view.findViewById(R.id.title);
        String title = getResources().getString(R.string.select_location);
        tv_title.setText(Utils.getLocaleValue(getContext(), title));
        RelativeLayout rl_title = (RelativeLayout) view.findViewById(R.id.sub_container);
        RelativeLayout rl_done = (RelativeLayout) view.findViewById(R.id.rl_done);
        ImageView iv_done = (ImageView) view.findViewById(R.id.iv_done);
        rl_done.setVisibility(View.VISIBLE);
        iv_satellite = (ImageView) view.findViewById(R.id.iv_satellite);
        view.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        iv_marker = (ImageView) view.findViewById(R.id.iv_marker);
        cv_map = (CardView) view.findViewById(R.id.cv_map);
        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        tv_address = (FontTextView) view.findViewById(R.id.tv_address);
        // Reads the best cached fix now, so onMapReady can centre on it when no geoData was
        // passed.
        location = getLastKnownLocation();
        iv_satelite_loc_container = view.findViewById(R.id.iv_satelite_loc_container);
        // Header background, title and icon tints come from the application's UI colour config;
        // parseColor throws if a configured colour string is malformed.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        ((ImageView) view.findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map arrives asynchronously; taps before onMapReady are ignored.
                if (map == null) {
                    return;
                }
                // Toggles between satellite and normal map types and swaps the icon tint and
                // background to match the current mode.
                if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    iv_satellite.setColorFilter(Color.WHITE);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {
                    iv_satellite.setColorFilter(Color.BLACK);
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                }
            }
        });
        search_loader = (ProgressBar) view.findViewById(R.id.search_loader);
        et_search = (FontEditTextView) view.findViewById(R.id.et_search);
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
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A search runs only for non-empty text, but the keyboard is hidden either way
                    // and the action is consumed.
                    if (searchQuery != null && searchQuery.length() > 0) {
                        process(0);
                    }
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        rl_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done needs a non-null address. That comes from the passed geoData or from the
                // finished reverse lookup for the current position. While it is pending, Done
                // shows the no-address toast.
                if (onGetLocation != null && address != null) {
                    onGetLocation.getLocationAddress(new GeoData(latLng.latitude, latLng.longitude, address));
                    dismiss();
                } else {
                    GenericToast.getInstance(getContext()).show(Utils.getLocaleValue(getContext(), getResources().getString(R.string.no_address_found)), 0);
                }
            }
        });
        // The map setup is started last, after every view field it touches in its callback has
        // been assigned.
        initilizeMap();
        return view;
    }

    private void initilizeMap() {
        // The map fragment is looked up through getFragmentManager by its layout id, and
        // onDestroyView later removes it the same way.
        mapFragment = (SupportMapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                // The my-location layer and its button are enabled before the button is
                // repositioned below.
                map.setMyLocationEnabled(true);
                View mapView = mapFragment.getView();
                // Views are looked up by numeric id inside the map fragment's view, and the block
                // is skipped when the first lookup finds nothing.
                if (mapView != null &&
                        mapView.findViewById(Integer.parseInt("1")) != null) {
                    // Get the my-location button view
                    View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            locationButton.getLayoutParams();
                    // position on right bottom
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    // A value of -1 is RelativeLayout.TRUE. With the top rule cleared and this
                    // rule added, the view sits at the parent's bottom, with 30 px of right margin
                    // and 60 px of bottom margin.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    layoutParams.setMargins(0, 0, 30, 60);
                }
                // Passed geoData wins over the device fix, and its address is shown at once. With
                // neither, the camera keeps its default position and latLng stays null until the
                // first camera change.
                if (geoData != null) {
                    latLng = new LatLng(geoData.getLat(), geoData.getLng());
                    final CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                    map.moveCamera(center);
                    address = geoData.getAddress();
                    tv_address.setText(address);
                } else if (location != null) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    final CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                    map.moveCamera(center);
                }
                // The listener is attached after the initial moveCamera. If the first reported
                // target equals latLng exactly, reverseAPi keeps the passed address while it
                // refreshes.
                handleLocationMap();
            }
        });
    }

    public void handleLocationMap() {
        // Every camera change, whether from a gesture, a tapped result or the my-location button,
        // triggers a new reverse lookup.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                reverseAPi(position.target.latitude, position.target.longitude);
            }
        });
    }

    /**
     * Result count decides the UI: two or more results become a tappable list, exactly one moves
     * the map straight there, and zero or null hides the list.
     */
    private void showSearchData(List<GeoFence> geoFences) {
        // Old rows are cleared first, so results from successive searches never pile up.
        ll_address.removeAllViews();
        if (geoFences != null) {
            if (geoFences.size() > 1) {
                ll_address.setVisibility(View.VISIBLE);
                for (final GeoFence geoFence : geoFences) {
                    // Each row captures its own geoFence. A tap puts the address into the search
                    // box, moves the camera and reverse-geocodes that point, then empties the
                    // list.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.place_search_item, null);
                    RelativeLayout rl_conatiner = (RelativeLayout) view.findViewById(R.id.rl_conatiner);
                    FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                    tv_title.setText(geoFence.getGeoData().getAddress());
                    rl_conatiner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et_search.setText(geoFence.getGeoData().getAddress());
                            et_search.setSelection(et_search.getText().length());
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getGeoData().getLat(), geoFence.getGeoData().getLng()), 15));
                            reverseAPi(geoFence.getGeoData().getLat(), geoFence.getGeoData().getLng());
                            ll_address.removeAllViews();
                        }
                    });
                    ll_address.addView(view);
                }
            } else if (geoFences.size() == 1) {
                // In the single-result case the list stays empty because of the earlier
                // removeAllViews; a result with no geoData only shows a toast.
                if (geoFences.get(0).getGeoData() != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFences.get(0).getGeoData().getLat(), geoFences.get(0).getGeoData().getLng()), 15));
                    reverseAPi(geoFences.get(0).getGeoData().getLat(), geoFences.get(0).getGeoData().getLng());
                } else {
                    GenericToast.getInstance(getContext()).show(Utils.getLocaleValue(getContext(), getResources().getString(R.string.no_place_found)), 0);
                }
            } else {
                ll_address.setVisibility(View.GONE);
            }
        } else {
            ll_address.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the fetching text and sends request code 1 for the given point; onResponse later
     * replaces the text with the returned address.
     */
    private void reverseAPi(Double lat, Double lng) {
        tv_address.setText(Utils.getLocaleValue(getContext(), getResources().getString(R.string.feteching)));
        // latLng is updated at once. A new position clears the address until the reverse response
        // arrives; until then, Done shows the no-address toast.
        if (latLng == null || latLng.latitude != lat || latLng.longitude != lng) {
            address = null;
        }
        latLng = new LatLng(lat, lng);
        process(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The map fragment is removed from the activity's support fragment manager so the next
            // onCreateView starts without it. Any exception during removal is ignored.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks each enabled provider's cached fix and keeps the one with the smallest accuracy
     * radius. For example, gps at 5 m beats network at 30 m; providers without a fix are skipped,
     * and the result is null if none has one.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        location = bestLocation;
        return bestLocation;
    }

    @Override
    public boolean isAvailable() {
        // Always reports the callback as available to the API layer.
        return true;
    }

    // request code 0: place search, 1: reverse geocoding
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The loader is hidden on every response, whether it succeeds or fails. The switch runs
        // only when Utils.handleResponse returns true for this request.
        search_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, response, activity, requestCode)) {
            switch (requestCode) {
                case 0:
                    PlaceSearchResponse placeSearchResponse = (PlaceSearchResponse) response;
                    showSearchData(placeSearchResponse.getGeoFence());
                    // Clearing the box also resets searchQuery through the text watcher, so the
                    // next search needs new text.
                    et_search.setText("");
                    break;
                case 1:
                    // The response object is cast according to the request code that process
                    // passed to TrackAPIManager.
                    Reverse reverse = (Reverse) response;
                    // address is set only on a successful reverse response, so Done uses the
                    // address of the current position.
                    address = reverse.getAddress();
                    tv_address.setText(address);
                default:
                    break;
            }
        }
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                search_loader.setVisibility(View.VISIBLE);
                // Passes this dialog as the callback.
                TrackAPIManager.getInstance().getAddress(this, application.getCurrentUser(), searchQuery, requestCode);
                break;
            case 1:
                search_loader.setVisibility(View.VISIBLE);
                // latLng must already be set, which reverseAPi guarantees by assigning it just
                // before calling process(1).
                TrackAPIManager.getInstance().placeReverse(this, (ApiURL) application.getConfig().getUrls().get("reverse"), application.getCurrentUser(), latLng.latitude, latLng.longitude, requestCode);
                break;
        }
    }

    @Override
    public Object getEntity(int requestCode) {
        // No request body entity is supplied for either request code.
        return null;
    }
}
