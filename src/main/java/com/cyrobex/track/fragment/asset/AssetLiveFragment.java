/*
 * Shows one tracked asset on a Google map and keeps the map, its panels and the address line in
 * step with whatever `activity.getAsset()` currently holds. `init` inflates the layout, and
 * `buildViews` wires the controls, requests the map and runs a first `refreshFragment`. Each
 * refresh compares the new asset with the snapshot kept in `asset`, animates the existing marker
 * when the position changed, redraws live stops, and draws the route only when its id changes. The
 * first marker is added by `setCurrentDeviceLocation`, either at once or, for an employee with a
 * thumbnail, later in `getImageBitMap`, with `thumbLoading` keeping a second load from starting
 * meanwhile.
 */
package com.cyrobex.track.fragment.asset;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnBitMapData;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ChaseDialogFragment;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.BitMapAsyncTask;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Driver;
import com.cyrobex.track.model.LiveGeoPath;
import com.cyrobex.track.model.LiveRoute;
import com.cyrobex.track.model.PickupStops;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.model.TopBarMenu;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteDetailResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class handles the asset live UI and plots the asset location,
 * its route and its stops on the map
 * 
 */
public class AssetLiveFragment extends GenericFragment implements
		Animation.AnimationListener, APICallBack,OnBitMapData,PermissionReceiver {

	/**
	 * Host activity, cast in `init`; every fresh asset value is read through its `getAsset()`,
	 * never cached apart from the `asset` snapshot below.
	 */
	private AssetDetailActivity activity;

	private RelativeLayout rl_driver_details;

	private View iv_current_loc_container;

	private ImageView iv_current_loc;

	private CardView cv_current_loc;

	/**
	 * Snapshot of the asset taken on the previous refresh (or when the marker was placed);
	 * refreshFragment compares its coordinates with the activity's current asset to decide whether
	 * the marker must move.
	 */
	private Asset asset;

	private GoogleMap googleMap;

	private ImageView iv_trip_end_marker;

	private LinearLayout ll_reff_top_bar;

	private ImageView iv_refresh_address;

	private TextView tv_device_address;

	/**
	 * Chase dialog opened from the chase button; while non-null, every refresh forwards the latest
	 * asset to it through `updatedLiveData`.
	 */
	public ChaseDialogFragment newFragment = null;

	/**
	 * Set to `this` in `init` and handed out as the callback target to the reverse-geocode call,
	 * the thumbnail task and the chase dialog.
	 */
	private AssetLiveFragment instance;

	private FontTextView tv_driver_name;

	private ImageView iv_driver_icon, iv_driver_calling;

	private ImageView iv_satellite;

	private View iv_satelite_loc_container;

	private RelativeLayout rl_chase_view;

	private View view_divider_driver;

	/**
	 * Set true when the bottom card is tapped and false when the map is tapped; it is read only in
	 * `onMapReady`, where zoom gestures are enabled only while it is false.
	 */
	private boolean mapTab = false;

	//for route marker and polyline
	private MarkerOptions markerOption;
	/**
	 * Latest known device position, updated when the marker is placed or moved; `showDevice`
	 * centres on it and does nothing while it is null.
	 */
	private LatLng currentDeviceLoc;
	private PolylineOptions polylineOptionsRoute;
	private RelativeLayout rl_route_view;

	private FontTextView tv_attach_status;

	private RelativeLayout rl_attach_status;

	/**
	 * Copies only latitude and longitude; altitude, bearing and accuracy of the `Location` are
	 * dropped.
	 */
	public static LatLng toLatLng(Location location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}
	/**
	 * Handles replies to `process`; the spinning refresh icon is stopped before anything else, so
	 * it also stops on errors.
	 */
	@Override
	public void onResponse(GenericResponse response, APIError error,
						   int requestType) {
		iv_refresh_address.clearAnimation();

		// The address is updated only when `Utils.handleResponse` returns true; request type 0 is
		// the reverse-geocode lookup started by `process(0)`, so the reply is cast to `Reverse`.
		if (Utils.handleResponse(this, error, response, activity, requestType)) {

			if (requestType == 0) {
				Reverse geoGraphic = (Reverse) response;
				if (geoGraphic != null) {
					tv_device_address.setText(geoGraphic.getAddress());
					// The card may change height with the new address text, so the map's bottom
					// padding is recomputed after a delay.
					setPaddingGoogleIcon();
				}
			}

		}
	}

	/**
	 * Inflates the layout without attaching it and keeps the host activity cast to
	 * `AssetDetailActivity`; `buildViews` depends on both.
	 */
	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_current_device, container, false);
		activity = (AssetDetailActivity) getActivity();
		instance=this;
	}

	/**
	 * Finds every view before `initilizeMap` and `refreshFragment` run, since both touch these
	 * fields; the map itself arrives later through `getMapAsync`.
	 */
	@Override
	public void buildViews() {

		view_divider_driver = findViewById(R.id.view_divider_driver);
		rl_driver_details = (RelativeLayout) findViewById(R.id.rl_driver_details);

		iv_driver_icon = (ImageView) findViewById(R.id.iv_driver_icon);

		iv_driver_calling = (ImageView) findViewById(R.id.iv_driver_calling);
		tv_driver_name = (FontTextView) findViewById(R.id.tv_driver_name);

		iv_satellite = (ImageView) findViewById(R.id.iv_satellite);

		iv_current_loc_container = findViewById(R.id.iv_current_loc_container);
		iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);

		iv_current_loc = (ImageView) findViewById(R.id.iv_current_loc);

		ll_reff_top_bar = (LinearLayout) findViewById(R.id.ll_reff_top_bar);

		iv_refresh_address = (ImageView) findViewById(R.id.iv_refresh_address);
		// The refresh icon is tinted black once here; its rotation is started in `process(0)` and
		// cleared in `onResponse`.
		iv_refresh_address.setColorFilter(getResources().getColor(R.color.black));

		rl_attach_status = (RelativeLayout) findViewById(R.id.rl_attach_status);
		tv_attach_status = (FontTextView) findViewById(R.id.tv_attach_status);

		rl_route_view =  (RelativeLayout) findViewById(R.id.rl_route_view);

		iv_current_loc_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDevice();
			}
		});

		iv_satelite_loc_container
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// `googleMap` is assigned only in `onMapReady`, so taps before then are
						// ignored; otherwise the button toggles satellite and normal, and the icon
						// colour and background follow the chosen mode.
						if (googleMap != null) {
							if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
								googleMap
										.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
								iv_satellite.setColorFilter(Color.WHITE);
								iv_satelite_loc_container
										.setBackgroundResource(R.drawable.bg_locator_selected);
							} else {
								googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
								iv_satellite.setColorFilter(Color.BLACK);
								iv_satelite_loc_container
										.setBackgroundResource(R.drawable.bg_locator);
							}
						}
					}
				});

		cv_current_loc = (CardView) findViewById(R.id.cv_current_loc);

		tv_device_address = (TextView) findViewById(R.id.tv_device_address);

		iv_trip_end_marker = (ImageView) findViewById(R.id.iv_trip_end_marker);

		rl_route_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// `boundsRoute` stays null until `routeDraw` has included at least one point, so
				// the button does nothing until then.
				if(boundsRoute!=null) {
					final int width = activity.getResources().getDisplayMetrics().widthPixels;
					// The bounds are fitted with a margin of a tenth of the screen width, for
					// example 1080 px wide gives 108 px of padding on each side.
					int padding = width * 10 / 100;
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsRoute, padding);
					googleMap.moveCamera(cu);
				}
			}
		});

		// The map is requested before the first refresh, but `googleMap` is only set inside the
		// ready callback, so drawing steps in that refresh that need the map are skipped and
		// `onMapReady` places the marker instead.
		initilizeMap();

		rl_chase_view = (RelativeLayout) findViewById(R.id.rl_chase_view);

		rl_chase_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmLocEnable();
			}
		});

		// First refresh; it also stores the first `asset` snapshot used for later movement checks.
		refreshFragment();
		cv_current_loc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapTab = true;
			}
		});
	}

	/**
	 * Rebuilds all UI from the activity's current asset and does nothing while that asset is null;
	 * later calls compare the new data with the `asset` snapshot to animate movement.
	 */
	@Override
	public void refreshFragment() {
		if (activity.getAsset() != null) {

			// The chase button is shown only when the asset's features report `isDir()`.
			if ((activity.getAsset().getFeatures().isDir())) {
				rl_chase_view.setVisibility(View.VISIBLE);

			} else {
				rl_chase_view.setVisibility(View.GONE);
			}

			if (newFragment != null)
				newFragment.updatedLiveData(activity.getAsset());

			buildTopBar(activity.getAsset());

			// When `isRl()` holds, the address comes from the reverse-geocode lookup, and the
			// refresh icon is shown to run it again on tap.
			if (activity.getAsset().isRl()) {
				iv_refresh_address.setVisibility(View.VISIBLE);
				iv_refresh_address.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						process(0);
					}
				});
			} else {
				iv_refresh_address.setVisibility(View.GONE);
			}

			/**
			 * Set current device address or place title
			 */

			if (activity.getAsset().getGeoData() != null) {
				// The place/address marker icon takes the header background colour from the app
				// configuration; `Color.parseColor` throws `IllegalArgumentException` if that
				// string is not a colour it can parse.
				iv_trip_end_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
						.getHeader().getBg()));
				// A place title wins over a plain address; the address is written directly only
				// when `isRl()` is false.
				if(Utils.isNotEmpty(activity.getAsset().getGeoData().getPlaceTitle())){
					tv_device_address
					.setText(activity.getAsset().getGeoData().getPlaceTitle());
					iv_trip_end_marker.setImageResource(R.drawable.places);
				}else if(Utils.isNotEmpty(activity.getAsset().getGeoData().getAddress())){
					if(!activity.getAsset().isRl()){
						tv_device_address
						.setText(activity.getAsset().getGeoData().getAddress());
						setPaddingGoogleIcon();
					}else{
						// With `isRl()` set, the lookup runs only while the address text is still
						// empty, so later refreshes do not repeat it.
						if(tv_device_address.getText()==null || tv_device_address.getText().toString().equals("")){
							process(0);
						}
					}
					iv_trip_end_marker.setImageResource(R.drawable.address_marker);
				}
			}
			/**
			 * Show route and driver info UI
			 */
			routeAndDriverInfo();

			// Without a live route the position comes from the asset's own geo data; with one, it
			// comes from the live route's geo data.
			if (activity.getAsset().getLiveRouteDto() == null) {


				// A null snapshot means this is the first refresh, so there is nothing to compare
				// and the snapshot is simply taken.
				if (asset != null) {
					//if the vehicle moved, include the old position in the bounds and animate the marker to the new one
					if (asset.getGeoData() != null && activity.getAsset().getGeoData() != null && (asset.getGeoData().getLng() != activity.getAsset().getGeoData().getLng() || asset.getGeoData().getLat() != activity.getAsset().getGeoData().getLat())) {

						Location locationOld = new Location("google");
						locationOld.setLatitude(asset.getGeoData().getLat());
						locationOld.setLongitude(asset.getGeoData().getLng());

						Location locationNew = new Location("google");
						locationNew.setLatitude(activity.getAsset().getGeoData().getLat());
						locationNew.setLongitude(activity.getAsset().getGeoData().getLng());

						currentDeviceLoc = toLatLng(locationNew);

						// The previous position is added to `builder`, which only accumulates
						// points here and in `liveDraw`.
						builder.include(new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng()));


						// Moves the existing marker towards the new position; if no marker exists
						// yet the call does nothing and the marker is created below.
						animateMarker(locationOld, locationNew);
					}

					// The current-location button is shown only while the device marker is outside
					// the visible map region. While there is no marker yet,
					// setCurrentDeviceLocation is retried on every refresh until one is added, unless
					// a thumbnail load is in flight.
					if (locationMarker != null && googleMap != null) {
						// The visible region is read from the current projection, so the result
						// depends on where the user has panned.
						LatLngBounds bounds = googleMap.getProjection()
								.getVisibleRegion().latLngBounds;
						//current device location present in the shown map then location hided, otherwise it will show the current location button inside the map
						if (bounds.contains(locationMarker.getPosition())) {
							iv_current_loc_container.setVisibility(View.GONE);
						} else {
							iv_current_loc_container.setVisibility(View.VISIBLE);
						}
					} else if (googleMap != null && locationMarker == null) {
						//initializes the marker for drawing on google map
						setCurrentDeviceLocation();
					}
					// The snapshot is replaced only after the comparison, so the next refresh
					// compares against this asset.
					asset = activity.getAsset();
				} else {
					//first refresh: remember the current asset
					asset = activity.getAsset();
				}
			}else{

				// get estimate time arrival
				if(activity.getAsset().getLiveRouteDto().getEstimateTimeArvl()!=null){
					// The estimated arrival text from the live route is shown as given; the status
					// row is hidden when there is none.
					rl_attach_status.setVisibility(View.VISIBLE);
					tv_attach_status.setText(activity.getAsset().getLiveRouteDto().getEstimateTimeArvl());
				}else{
					rl_attach_status.setVisibility(View.GONE);
				}
				//Draw the live route stops on the google map
				liveDraw(activity.getAsset().getLiveRouteDto());
				//if the vehicle moved, include the old position in the bounds and animate the marker to the new one
				if(asset!=null && asset.getLiveRouteDto()!=null && asset.getLiveRouteDto().getGeoData()!=null &&
						activity.getAsset().getLiveRouteDto().getGeoData()!=null &&
						(!asset.getLiveRouteDto().getGeoData().getLng().equals(activity.getAsset().getLiveRouteDto().getGeoData().getLng()) ||
								!asset.getLiveRouteDto().getGeoData().getLat().equals(activity.getAsset().getLiveRouteDto().getGeoData().getLat()))){


					Location locationOld=new Location("google");
					locationOld.setLatitude(asset.getLiveRouteDto().getGeoData().getLat());
					locationOld.setLongitude(asset.getLiveRouteDto().getGeoData().getLng());

					Location locationNew=new Location("google");
					locationNew.setLatitude(activity.getAsset().getLiveRouteDto().getGeoData().getLat());
					locationNew.setLongitude(activity.getAsset().getLiveRouteDto().getGeoData().getLng());

					currentDeviceLoc=toLatLng(locationNew);

					builder.include(new LatLng(asset.getLiveRouteDto().getGeoData().getLat(),asset.getLiveRouteDto().getGeoData().getLng()));


					animateMarker(locationOld,locationNew);
				}

				// Same visibility and first-marker logic as the branch without a live route; the
				// snapshot is updated in both cases.
				if (asset != null) {

					if (locationMarker != null && googleMap != null) {
						LatLngBounds bounds = googleMap.getProjection()
								.getVisibleRegion().latLngBounds;
						if (bounds.contains(locationMarker.getPosition())) {
							iv_current_loc_container.setVisibility(View.GONE);
						} else {
							iv_current_loc_container.setVisibility(View.VISIBLE);
						}
					} else if (googleMap != null && locationMarker == null) {
						setCurrentDeviceLocation();
					}
					asset = activity.getAsset();
				} else {
					asset = activity.getAsset();
				}
			}


		}
	}

	/**
	 * Build top bar if available in response
	 * 
	 * @param asset
	 */
	private void buildTopBar(Asset asset) {
		// The bar is emptied first so rows are not duplicated on each refresh, and shown by
		// default before the empty check.
		ll_reff_top_bar.removeAllViews();
		ll_reff_top_bar.setVisibility(View.VISIBLE);
		findViewById(R.id.v_seprator).setVisibility(View.VISIBLE);
		// A null asset, null bar or empty bar hides both the bar and its separator and stops
		// there.
		if (asset == null
				|| asset.getTopBar() == null
				|| asset.getTopBar().isEmpty()) {
			ll_reff_top_bar.setVisibility(View.GONE);
			findViewById(R.id.v_seprator).setVisibility(View.GONE);
			return;
		}

		// Each inner list becomes one horizontal row; each item gets layout weight 1, so a row of
		// three items gives each a third of the width.
		for (List<TopBarMenu> lstTopBarMenu : asset.getTopBar()) {

			View mainView = LayoutInflater
					.from(activity).inflate(
							R.layout.ll_reff_horizontal, null);
			LinearLayout ll_reff_horizontal = (LinearLayout) mainView
					.findViewById(R.id.ll_reff_horizontal);

			for (final TopBarMenu res : lstTopBarMenu) {
				View subView = LayoutInflater
						.from(activity).inflate(
								R.layout.item_top_bar, null);
				final ImageView iv = (ImageView) subView
						.findViewById(R.id.iv_src);
				FontTextView tv_title = (FontTextView) subView
						.findViewById(R.id.tv_title);

				// Picasso loads the thumbnail into the icon; the optional colour string then tints
				// it, and `Color.parseColor` throws on a string it cannot parse.
				Picasso.with(activity).load(res.getThumb())
						.into(iv);

				if (res.getColor() != null) {
					iv.setColorFilter(Color.parseColor(res.getColor()));
				}

				tv_title.setText(res.getText());
				// The item's size is applied in scaled pixels, so it follows the user's font-size
				// setting.
				tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						res.getSize());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1);

				subView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping an item shows its help text in a popup anchored at the item's
						// icon.
						AndroidUtils.popUpWindow(iv, res.getHelp(),
								activity, application, 0);
					}
				});
				ll_reff_horizontal.addView(subView, params);
			}
			ll_reff_top_bar.addView(mainView);
		}
	}

	private void confirmLocEnable(){
		// Opens the chase dialog only when location access is usable; the other modes either
		// request permission or show an explanatory message.
		String alertMsg = null;

		/**
		 A return code of -1 means we do not have the ACCESS_FINE_LOCATION permission,
		 0 means location is disabled,
		 2 means battery saving location mode is enabled
		 */
		int locationMode = Utils.getLocationMode(activity);

		if(locationMode == -1){

			// The activity is told to send the permission result back here; request code 1 matches
			// the check in `onPermissionReceived`.
			activity.permissionReceived = this;
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					1);

		}else {

			//location disabled
			if (locationMode == 0) {
				alertMsg = activity.getResources().getString(
						R.string.location_disabled);
				alertMsg = Utils
						.getLocaleValue(activity, alertMsg);

				Utils.buildMapNoGps(alertMsg, activity);

			} else if (locationMode == 2) {
				alertMsg = activity.getResources().getString(
						R.string.GPS_battery_mode);
				alertMsg = Utils
						.getLocaleValue(activity, alertMsg);

				Utils.buildMapNoGps(alertMsg, activity);

			} else {

				// Any mode other than -1, 0 or 2 opens the chase dialog with the current snapshot;
				// the instance is created fresh each time.
				newFragment = ChaseDialogFragment.newInstance(asset,
						instance);
				if (!newFragment.isAdded()) {
					newFragment.show(
							activity.getSupportFragmentManager(),
							"chaseMap");
				}
			}

		}

	}

	/**
	 * Repeats the location-mode checks after the permission answer for request code 1; other
	 * request codes are ignored.
	 */
	@Override
	public void onPermissionReceived(int requestType) {
		if (requestType == 1) {

			int locationMode = Utils.getLocationMode(activity);

			// Still no permission; the user can ask again from the chase button.
			if (locationMode == -1) {

				return;

			} else {
				String alertMsg = null;
				//location disabled
				if (locationMode == 0) {
					alertMsg = activity.getResources().getString(
							R.string.location_disabled);
					alertMsg = Utils
							.getLocaleValue(activity, alertMsg);

					Utils.buildMapNoGps(alertMsg, activity);

				} else if (locationMode == 2) {
					alertMsg = activity.getResources().getString(
							R.string.GPS_battery_mode);
					alertMsg = Utils
							.getLocaleValue(activity, alertMsg);

					Utils.buildMapNoGps(alertMsg, activity);

				} else {

					newFragment = ChaseDialogFragment.newInstance(asset,
							instance);
					if (!newFragment.isAdded()) {
						newFragment.show(
								activity.getSupportFragmentManager(),
								"chaseMap");
					}
				}
			}
		}
	}

	/**
	 * Timeout and network-error callbacks from the API are not handled here.
	 */
	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onNetworkErrorClose() {

	}

	/**
	 * Shows the driver's name, call button and photo when a driver is given; a null driver hides
	 * the panel and its divider.
	 */
	private void driverInfo(final Driver driver) {

		//if the driver details are available then show the driver screen and also show the view like divider
		if (driver != null) {
			rl_driver_details.setVisibility(View.VISIBLE);
			view_divider_driver.setVisibility(View.VISIBLE);

			tv_driver_name.setText(driver.getName());

			// Tapping the call icon asks for confirmation first; on yes, `ACTION_DIAL` opens the
			// dialer with the trimmed number filled in but does not place the call.
			iv_driver_calling.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ConfirmDialog.newInstance(
							new ConfirmDialogCallBack() {

								@Override
								public void onYes() {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri.parse("tel:"
											+ driver.getContact()
											.trim()));
									startActivity(intent);
								}

								@Override
								public void onNo() {

								}
							},
							Utils.getLocaleValue(
									activity,
									getResources()
											.getString(
													R.string.call)),
							driver.getContact(), null).show(activity
							.getSupportFragmentManager(),
							Utils.getLocaleValue(
									activity,
									getResources().getString(
											R.string.confirm)));
				}
			});

			// The photo loads only for a non-empty thumbnail, with the default driver icon shown
			// while it loads.
			if (Utils.isNotEmpty(driver.getThumb())) {
				Picasso.with(context).load(driver.getThumb())
						.placeholder(getResources().getDrawable(R.drawable.driver_icon))
						.into(iv_driver_icon);
			}

		} else {
			rl_driver_details.setVisibility(View.GONE);
			view_divider_driver.setVisibility(View.GONE);
		}
	}

	//Initialize the google map fragment and loading the map into the mapfragment
	private void initilizeMap() {
		// The map is requested only once; later calls find `googleMap` set and do nothing.
		if (googleMap == null) {
			SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map));
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// Clearing the last drawn route id makes the next `routeDraw` redraw the route
					// on this new map.
					oldRouteId = null;
					AssetLiveFragment.this.googleMap = googleMap;
					if(activity.customerShowTraffic()) {
						AssetLiveFragment.this.googleMap.setTrafficEnabled(true);
					}
					// Bottom padding keeps the map's own controls clear of the card; it is applied
					// after a delay so the card has been measured.
					setPaddingGoogleIcon();

					if(!mapTab) {
						AssetLiveFragment.this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
					}
					// On failure only a toast is shown; otherwise the first marker is placed and
					// the camera and tap listeners are installed.
					if (AssetLiveFragment.this.googleMap == null) {
						Toast.makeText(
								getActivity(),
								Utils.getLocaleValue(
										activity,
										getResources()
												.getString(
														R.string.unable_maps)),
								Toast.LENGTH_SHORT).show();

					} else {

						setCurrentDeviceLocation();
						// After every camera move, the route button is shown when part of the path
						// is off screen and the current-location button when the marker is off
						// screen.
						AssetLiveFragment.this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
							@Override
							public void onCameraChange(CameraPosition cameraPosition) {
								LatLngBounds bounds = AssetLiveFragment.this.googleMap.getProjection().getVisibleRegion().latLngBounds;
								if(routeIconVisible(bounds)){
									rl_route_view.setVisibility(View.VISIBLE);
								} else{
									rl_route_view.setVisibility(View.GONE);
								}

								if (locationMarker != null && AssetLiveFragment.this.googleMap != null) {
									if (bounds.contains(locationMarker.getPosition())) {
										iv_current_loc_container.setVisibility(View.GONE);
									} else {
										iv_current_loc_container.setVisibility(View.VISIBLE);
									}
								}
							}
						});

						AssetLiveFragment.this.googleMap
								.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

									@Override
									public void onMapClick(LatLng latLng) {
										// A tap on the map clears the flag set by tapping the
										// bottom card.
										mapTab=false;

									}
								});
					}

				}
			});

		}

	}

	/**
	 * Returns true when at least one stored route point lies outside `bounds`, for example a
	 * three-point path with one point off screen gives true; it also sets the button visibility
	 * point by point, and the caller then sets it again from the result.
	 */
	private boolean routeIconVisible(LatLngBounds bounds){
		boolean isVisible=false;
		if(liveGeoPathsLocal!=null && liveGeoPathsLocal.size()>0) {
			if (googleMap != null) {
				for (LiveGeoPath liveGeoPath : liveGeoPathsLocal) {
					LatLng latLng = new LatLng(liveGeoPath.getLat(), liveGeoPath.getLng());
					if (bounds.contains(latLng)) {
						rl_route_view.setVisibility(View.GONE);
					} else{
						rl_route_view.setVisibility(View.VISIBLE);
						isVisible=true;
					}
				}
			}
		}
		return isVisible;
	}

	/**
	 * Runs only with a map and at least one pickup stop; the previous live markers are removed
	 * first so stops are never drawn twice.
	 */
	private void liveDraw(LiveRoute response){
		if (googleMap != null && response!=null && response.getPickupStops()!=null && response.getPickupStops().size()>0) {

			//Clear list are marker
			for (Marker marker : markerListLive) {
				marker.remove();
			}
			markerListLive.clear();


			for(PickupStops pickupStops: response.getPickupStops()) {
				LatLng latlng = new LatLng(pickupStops.getLat(), pickupStops.getLng());
				MarkerOptions markerOptions = new MarkerOptions();
				// A stop marked as arrived gets the live icon and an "arrived at" time; not
				// arrived, or no arrival flag, gets the plain icon and the scheduled time.
				if(pickupStops.getArrived()!=null) {
					if (pickupStops.getArrived()) {
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.live_route_loc));
						if(pickupStops.getArrivalTime()!=null) {
							Calendar cal = getConvertDateFormat(pickupStops.getArrivalTime());
							markerOptions.snippet(Utils.getLocaleValue(activity,getResources().getString(R.string.arrived_at)) +
									" : " + onlyTime.format(cal.getTime()).trim()
									.toUpperCase());

						}

					} else {
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.route_loc));
						if(pickupStops.getTime()!=null) {
							Calendar cal = getConvertDateFormat(pickupStops.getTime());
							markerOptions.snippet(onlyTime.format(cal.getTime())
									.trim().toUpperCase());
						}
					}
				}else{
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.route_loc));
					if(pickupStops.getTime()!=null) {
						Calendar cal = getConvertDateFormat(pickupStops.getTime());
						markerOptions.snippet(onlyTime.format(cal.getTime())
								.trim().toUpperCase());
					}
				}
				markerOptions.position(latlng);
				if(pickupStops.getName()!=null) {
					markerOptions.title(pickupStops.getName());
				}
				Marker layoutMarker = googleMap.addMarker(markerOptions);
				markerListLive.add(layoutMarker);

				// include the stop in the bounds
				builder.include(latlng);
			}

		}
	}

	/**
	 * Waits 2000 ms so the card has a measured height, then sets the map's bottom padding to that
	 * height plus 50 px, for example 200 px becomes 250 px.
	 */
	private void setPaddingGoogleIcon(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (googleMap != null && cv_current_loc!=null)
					googleMap.setPadding(5, 5, 5,
							(cv_current_loc
									.getMeasuredHeight() + 50));
			}
		}, 2000);
	}

	/**
	 * Redraws only when the route id differs from the last drawn one, so refreshes carrying the
	 * same route leave the existing polyline, flags and stops untouched.
	 */
	private void routeDraw(RouteDetailResponse response) {
		if (googleMap != null && response!=null &&
				(oldRouteId == null || !response.getId().equals(oldRouteId))) {

			LatLngBounds.Builder  builderPolyline=new LatLngBounds.Builder();
			boolean hasBoundsPoint=false;
			// The old polyline and both flag markers are removed before a new route is drawn.
			if(routePolyline!=null){
				routePolyline.remove();
				routePolyline=null;
			}
			if(startFlagMarker!=null){
				startFlagMarker.remove();
				startFlagMarker=null;
			}
			if(finishFlagMarker!=null){
				finishFlagMarker.remove();
				finishFlagMarker=null;
			}
			if(response.getPath()!=null && response.getPath().size()>0) {
				//if it is already exist the polylineoption then clear and again initialize the polylineoption for using draw the lines on google map
				if(polylineOptionsRoute!=null){
					polylineOptionsRoute=null;
					firstRoute=null;
					lastRoute=null;
				}
				polylineOptionsRoute = new PolylineOptions();
				List<LatLng> points = new ArrayList<>();

				for (LiveGeoPath geoPath : response.getPath()) {
					LatLng latlng = new LatLng(geoPath.getLat(), geoPath.getLng());
					// The first path point gets the start flag; every point is added to the
					// polyline and to the route bounds.
					if(firstRoute==null){
						firstRoute=latlng;
						startFlagMarker=googleMap.addMarker(new MarkerOptions()
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.starting_flag))
								.position(firstRoute).title("Started"));
					}
					//add the points are using for drawing polyline lines
					points.add(latlng);
					lastRoute=latlng;
					// include the point in the route bounds
					builderPolyline.include(latlng);
					hasBoundsPoint=true;

				}

				// After the loop `lastRoute` holds the final point, where the finish flag is
				// placed; a one-point path gets both flags on that point.
				if(lastRoute!=null){
					finishFlagMarker=googleMap.addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.destination_flag))
							.position(lastRoute).title("Finished"));
				}

				polylineOptionsRoute.addAll(points);
				// Width is 8 screen pixels; the colour string is fixed.
				polylineOptionsRoute.width(8);
				polylineOptionsRoute.color(Color.parseColor("#4682b4"));
				routePolyline=googleMap.addPolyline(polylineOptionsRoute);
			}

			// Scheduled route stops are drawn only when there is no live route or it has no pickup
			// stops, so live stops from `liveDraw` take their place otherwise.
			if((activity.getAsset().getLiveRouteDto()==null) || (activity.getAsset().getLiveRouteDto()!=null && activity.getAsset().getLiveRouteDto().getPickupStops()==null) ) {

				if (response.getStops()!=null && response.getStops().size() > 0) {

					//Clear list route marker
					for (Marker marker : markerListRoute) {
						marker.remove();
					}
					markerListRoute.clear();


					for (PickupStops pickupStops : response.getStops()) {
						LatLng latlng = new LatLng(pickupStops.getLat(), pickupStops.getLng());
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.route_loc));
						markerOptions.position(latlng);
						if(pickupStops.getName()!=null) {
							markerOptions.title(pickupStops.getName());
						}
						if(pickupStops.getTime()!=null) {
							Calendar cal = getConvertDateFormat(pickupStops.getTime());
							markerOptions.snippet(onlyTime.format(cal.getTime()).trim().toUpperCase());
						}
						Marker layoutMarker = googleMap.addMarker(markerOptions);
						markerListRoute.add(layoutMarker);

						// include the stop in the route bounds
						builderPolyline.include(latlng);
						hasBoundsPoint=true;
					}

				}
			}

			// LatLngBounds.Builder.build() needs at least one included point, so the bounds are
			// built only when the path or the stops above supplied one.
			boundsRoute=hasBoundsPoint ? builderPolyline.build() : null;
			// Remembering the id here is what makes later calls with the same route skip all
			// drawing.
			oldRouteId=response.getId();
		}
	}

	/**
	 * Copies the route path for `routeIconVisible`, draws the route, and updates the driver panel;
	 * with no route object the route button is hidden.
	 */
	private void routeAndDriverInfo() {
		//Get the path from living data for using draw lines in google map according to the points

		if (activity.getAsset().getRouteDto() != null) {
			liveGeoPathsLocal.clear();
			if (activity.getAsset().getRouteDto().getPath() != null) {
				liveGeoPathsLocal.addAll(activity.getAsset().getRouteDto().getPath());
			}

			routeDraw(activity.getAsset().getRouteDto());

			//Get the driver from living data for using showing driver details in screen
			if (activity.getAsset().getRouteDto().getDriver() != null) {
				// When the route has no driver, `driverInfo` is not called and the panel keeps its
				// previous state.
				driverInfo(activity.getAsset().getRouteDto().getDriver());
			}
		}
		else{
			rl_route_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Prints times such as "09:30 AM"; it uses the device's default time zone.
	 */
	private SimpleDateFormat onlyTime = new SimpleDateFormat(
			"hh:mm aaa", Locale.ENGLISH);
	/**
	 * The trailing Z is matched as a literal character; the UTC zone is set on this shared format
	 * in `getConvertDateFormat` before every parse.
	 */
	private SimpleDateFormat isoFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
	/**
	 * Bounds of the drawn route path and scheduled stops; null until `routeDraw` has included a
	 * point.
	 */
	private LatLngBounds boundsRoute=null;
	private LatLngBounds.Builder builder=new LatLngBounds.Builder();
	/**
	 * The single device marker; while it is null, refreshes keep calling
	 * `setCurrentDeviceLocation` and `animateMarker` does nothing.
	 */
	private Marker locationMarker;

	/**
	 * Markers of scheduled route stops, removed and rebuilt by `routeDraw`.
	 */
	private List<Marker> markerListRoute=new ArrayList<>();

	private LatLng firstRoute=null;

	private LatLng lastRoute=null;
	/**
	 * Id of the route last drawn; cleared in `onMapReady` so a new map redraws it.
	 */
	private String oldRouteId;
	/**
	 * Copy of the current route path used only to test which points are on screen.
	 */
	private List<LiveGeoPath> liveGeoPathsLocal=new ArrayList<>();
	/**
	 * Markers of live pickup stops, removed and rebuilt by `liveDraw`.
	 */
	private List<Marker> markerListLive=new ArrayList<>();
	private Polyline routePolyline;
	private Marker startFlagMarker;
	private Marker finishFlagMarker;
	/**
	 * True from starting the thumbnail task until `getImageBitMap` runs; while true,
	 * `setCurrentDeviceLocation` returns at once.
	 */
	private boolean thumbLoading=false;

	/**
	 * Adds the device marker and centres the camera on it at zoom 15; the live route position is
	 * preferred, then the asset's own position, and with neither it returns before touching the
	 * map.
	 */
	private void setCurrentDeviceLocation() {



		if (isAvailable() && this.activity.getAsset() != null && !thumbLoading) {
			asset = activity.getAsset();
			LatLng position;
			if (activity.getAsset().getLiveRouteDto() != null && activity.getAsset().getLiveRouteDto().getGeoData() != null) {
				position = new LatLng(activity.getAsset().getLiveRouteDto().getGeoData().getLat(),
						activity.getAsset().getLiveRouteDto().getGeoData().getLng());
			} else if (activity.getAsset().getGeoData() != null) {
				position = new LatLng(activity.getAsset().getGeoData().getLat(),
						activity.getAsset().getGeoData().getLng());
			} else {
				return;
			}
			currentDeviceLoc = position;

			final CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
					position, 15);
			googleMap.animateCamera(center);

			markerOption = new MarkerOptions();
			markerOption.position(position);
			// Anchoring at the centre with a flat marker lets the icon rotate about its middle
			// when `animateMarker` sets a bearing.
			markerOption.anchor(0.5f, 0.5f);
			markerOption.flat(true);

			// Employees with a thumbnail get their marker later, from `getImageBitMap`; without a
			// thumbnail a marker with the default user picture and the asset title is built here.
			if (asset.getAssetType().equals("EMPLOYEE")) {

				if(asset.getThumb()!=null) {
					thumbLoading = true;
					new BitMapAsyncTask(instance).execute(asset.getThumb());
				} else{
					IconGenerator iconFactory = new IconGenerator(activity);
					View markerView = LayoutInflater.from(activity)
							.inflate(R.layout.custom_marker, null);
					ImageView iv_marker = (ImageView) markerView
							.findViewById(R.id.iv_marker);
					FontTextView tv_veh_number = (FontTextView) markerView
							.findViewById(R.id.tv_veh_number);


					// The title label takes the asset colour as background and white or black text
					// depending on whether `Utils.isColorDark` reports the colour as dark.
					if (asset.getColor() != null) {
						tv_veh_number.setBackgroundColor(Color.parseColor(asset
								.getColor()));
						if (Utils.isColorDark(Color.parseColor(asset
								.getColor()))) {
							tv_veh_number.setTextColor(getResources().getColor(
									R.color.white));
						} else {
							tv_veh_number.setTextColor(getResources().getColor(
									R.color.black));
						}
					}

					if (asset.getTitle() != null) {
						tv_veh_number.setText(asset.getTitle());
					}

					Bitmap markerBitMap = BitmapFactory
							.decodeResource(getResources(), R.drawable.user);

					// The default picture is scaled to a square of `emp_icon_size` pixels on each
					// side.
					markerBitMap = Bitmap.createScaledBitmap(markerBitMap,
							getResources().getDimensionPixelSize(R.dimen.emp_icon_size),
							getResources().getDimensionPixelSize(R.dimen.emp_icon_size), true);

					iv_marker.setImageBitmap(markerBitMap);


					iconFactory.setContentView(markerView);
					iconFactory.setBackground(null);
					markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconFactory
							.makeIcon()));

					// The same bitmap is shown in the current-location button so it matches the
					// map marker.
					iv_current_loc.setImageBitmap(markerBitMap);
					locationMarker = googleMap.addMarker(markerOption);
				}

			} else {

				//first set icon then add marker
				if (asset.getColor() != null && asset.getType() != null) {
					markerOption
							.icon(BitmapDescriptorFactory
									.fromBitmap(changeBitmapColor(
											Color.parseColor(activity
													.getAsset().getColor()),
											asset.getType())));

					iv_current_loc.setImageBitmap(changeBitmapColor(
							Color.parseColor(activity.getAsset()
									.getColor()), asset.getType()));
					locationMarker = googleMap.addMarker(markerOption);

				}

			}
			// Runs the route and driver update again; `routeDraw` skips drawing if the route id is
			// unchanged.
			routeAndDriverInfo();
		}
	}

	/**
	 * Recolours a marker drawable; "ASSET" and "EMPLOYEE" types, in any case, use the personal
	 * device marker, others use the image `Utils.getVehicleImgType` picks for the type.
	 */
	private Bitmap changeBitmapColor(int color, String vtype) {

		int resId = 0;

		if (activity.getAsset().getAssetType().equalsIgnoreCase("ASSET") || activity.getAsset().getAssetType().equalsIgnoreCase("EMPLOYEE")) {
			resId = R.drawable.prsnl_dvc_marker;
		} else {
			resId = Utils.getVehicleImgType(vtype);
		}

		// The decoded bitmap is copied into a mutable ARGB_8888 bitmap, since a `Canvas` can draw
		// only into a mutable bitmap.
		Bitmap mutableBitmap = BitmapFactory.decodeResource(getResources(),
				resId).copy(Bitmap.Config.ARGB_8888, true);

		Paint mPaint = new Paint();
		// SRC_IN keeps each pixel's alpha and replaces its colour, so the icon shape stays and
		// only its fill changes: an opaque grey pixel becomes the given colour, a transparent one
		// stays transparent.
		mPaint.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.SRC_IN));

		Canvas mCanvas = new Canvas(mutableBitmap);
		mCanvas.drawBitmap(mutableBitmap, 0, 0, mPaint);

		return mutableBitmap;
	}

	/**
	 * Animation callbacks required by the listener interface; the refresh-icon rotation needs no
	 * handling here.
	 */
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	/**
	 * Initial great-circle bearing from the first point to the second, in degrees clockwise from
	 * north; from (0,0) to (0,1), x is 0 and y is positive, so atan2 gives 90.
	 */
	private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

		double PI = 3.14159;
		double lat1 = latLng1.latitude * PI / 180;
		double long1 = latLng1.longitude * PI / 180;
		double lat2 = latLng2.latitude * PI / 180;
		double long2 = latLng2.longitude * PI / 180;

		double dLon = (long2 - long1);

		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
				* Math.cos(lat2) * Math.cos(dLon);

		double brng = Math.atan2(y, x);

		brng = Math.toDegrees(brng);
		// Maps the atan2 range of -180 to 180 onto 0 to 360, for example -90 becomes 270.
		brng = (brng + 360) % 360;

		return brng;
	}

	/**
	 * Slides the existing marker from where it is now to `end` over `TrackApplication.live`
	 * milliseconds; the heading is taken from `start` to `end`, and with no marker nothing
	 * happens.
	 */
	public void animateMarker(final Location start, final Location end) {
		if(locationMarker!=null){
			final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
			ValueAnimator valueAnimator = new ValueAnimator();
			final LatLng startPosition = locationMarker.getPosition();
			final float bearing = getBearing(toLatLng(start), toLatLng(end));
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {

					try {

						// The marker may be gone by the time a frame runs, so each frame checks
						// again; exceptions in a frame are caught and ignored.
						if(locationMarker == null)
							return;

						float v = valueAnimator.getAnimatedFraction();
						final LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, toLatLng(end));

						// Employee markers are never rotated; other markers face the direction of
						// travel for the whole animation.
						if(!asset.getAssetType().equals("EMPLOYEE")) {
							locationMarker.setRotation(bearing);
						}

						locationMarker.setPosition(newPosition);
						// The info window is hidden on each frame while the marker moves.
						locationMarker.hideInfoWindow();
					} catch (Exception ex) {


					}
				}
			});
			valueAnimator.setFloatValues(0, 1); // Ignored.
			valueAnimator.setDuration(TrackApplication.live);
			valueAnimator.start();
		}

	}

	/**
	 * Heading in degrees from the quadrant of the move: with dLat and dLng as absolute
	 * differences, (0,0) to (1,1) gives atan(1) = 45, and (1,0) to (0,1) gives 90 - 45 + 90 = 135.
	 */
	private float getBearing(LatLng begin, LatLng end) {


		double lat=Math.abs(begin.latitude-end.latitude);
		double lng=Math.abs(begin.longitude-end.longitude);

		if(begin.latitude < end.latitude && begin.longitude<end.longitude)
			return (float)(Math.toDegrees(Math.atan(lng/lat)));
		else if(begin.latitude >= end.latitude && begin.longitude<end.longitude)
			return (float)((90 - Math.toDegrees(Math.atan(lng/lat)))+90);
		else if(begin.latitude >= end.latitude && begin.longitude>=end.longitude)
			return (float)(Math.toDegrees(Math.atan(lng/lat))+180);
		else if(begin.latitude < end.latitude && begin.longitude>=end.longitude)
			return (float)((90 - Math.toDegrees(Math.atan(lng/lat)))+270);
		return -1;
	}

	/**
	 * Interpolates a position between two points for a fraction from 0 to 1.
	 */
	public interface LatLngInterpolator {
		public LatLng interpolate(float fraction, LatLng a, LatLng b);
		/**
		 * Longitude takes the shorter way across the 180° line: from 179 to -179 the delta -358
		 * becomes 2, so the halfway point is at 180 rather than 0.
		 */
		public class LinearFixed implements LatLngInterpolator {
			@Override
			public LatLng interpolate(float fraction, LatLng a, LatLng b) {
				double lat = (b.latitude - a.latitude) * fraction + a.latitude;
				double lngDelta = b.longitude - a.longitude;
				if (Math.abs(lngDelta) > 180) {
					lngDelta -= Math.signum(lngDelta) * 360;
				}
				double lng = lngDelta * fraction + a.longitude;
				return new LatLng(lat, lng);
			}
		}

		/**
		 * Plain linear interpolation of both coordinates; from 179 to -179 it passes through
		 * longitude 0.
		 */
		public class Linear implements LatLngInterpolator {
			@Override
			public LatLng interpolate(float fraction, LatLng a, LatLng b) {
				double lat = (b.latitude - a.latitude) * fraction + a.latitude;
				double lng = (b.longitude - a.longitude) * fraction
						+ a.longitude;
				return new LatLng(lat, lng);
			}
		}
	}
	
	/**
	 * Jumps the camera, without animation, to the last known device position at zoom 15; nothing
	 * happens before a position is known.
	 */
	public void showDevice() {
		if(currentDeviceLoc!=null) {
			final CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
					currentDeviceLoc, 15);
			googleMap.moveCamera(center);
		}
	}

	/**
	 * Parses an ISO time in UTC into a Calendar; null input returns null, and a parse failure
	 * leaves the Calendar at the current time.
	 */
	private Calendar getConvertDateFormat(String isoDate){
		Calendar cal=null;
		//Convert ISO format date time to parse date
		if (isoDate != null) {
			TimeZone utc = TimeZone.getTimeZone("GMT");
			isoFormat.setTimeZone(utc);
			cal=Calendar.getInstance();
			try {
				cal.setTime(isoFormat.parse(isoDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return cal;
	}

	/**
	 * Not used by this screen; always returns null.
	 */
	@Override
	public Object getEntity(int pos) {
		return null;
	}

	/**
	 * Request type 0 starts the reverse-geocode lookup for the asset's current coordinates, which
	 * requires its geo data to be set; the reply reaches `onResponse` with the same type.
	 */
	@Override
	public void process(int requestType) {
		if (requestType == 0) {
			RotateAnimation rotate = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// One turn every 400 ms, repeated until `onResponse` clears the animation.
			rotate.setDuration(400);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(activity,
					android.R.anim.linear_interpolator);
			rotate.setAnimationListener(this);
			iv_refresh_address.startAnimation(rotate);
			TrackAPIManager.getInstance().placeReverse(instance,
					(ApiURL) application.getConfig().getUrls().get("reverse"), application.getCurrentUser(),
					activity.getAsset().getGeoData().getLat(),
					activity.getAsset().getGeoData().getLng(),
					0);
		}
	}

	/**
	 * Callback from the thumbnail task; the loading flag is cleared first, so a null bitmap adds
	 * no marker and a later refresh starts a new attempt.
	 */
	@Override
	public void getImageBitMap(Bitmap bitMap) {
		thumbLoading = false;
		IconGenerator iconFactory = new IconGenerator(activity);
		View markerView = LayoutInflater.from(activity).inflate(R.layout.custom_marker, null);
		ImageView iv_marker = (ImageView) markerView.findViewById(R.id.iv_marker);
		FontTextView tv_veh_number = (FontTextView) markerView.findViewById(R.id.tv_veh_number);


		if (asset.getColor() != null) {
			tv_veh_number.setBackgroundColor(Color.parseColor(asset.getColor()));
			if (Utils.isColorDark(Color.parseColor(asset.getColor()))) {
				tv_veh_number.setTextColor(getResources().getColor(R.color.white));
			} else {
				tv_veh_number.setTextColor(getResources().getColor(R.color.black));
			}
		}

		if (asset.getTitle() != null) {
			tv_veh_number.setText(asset.getTitle());
		}

		if (bitMap != null) {

			bitMap = Bitmap.createScaledBitmap(bitMap,
					getResources().getDimensionPixelSize(R.dimen.emp_icon_size),
					getResources().getDimensionPixelSize(R.dimen.emp_icon_size),true);

			// The scaled photo is passed through `Utils.getCroppedBitmap` before it is used on the
			// marker and the button.
			bitMap=Utils.getCroppedBitmap(bitMap);

			iv_marker.setImageBitmap(bitMap);


			iconFactory.setContentView(markerView);
			iconFactory.setBackground(null);
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));

			iv_current_loc.setImageBitmap(bitMap);
			// Uses the position and anchor stored in `markerOption` by `setCurrentDeviceLocation`
			// when the task was started.
			locationMarker= googleMap.addMarker(markerOption);
		}
	}
}
