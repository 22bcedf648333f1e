/*
 * Shows one route on a map together with its driver, its active status and whether an asset is
 * attached to it, and lets the user attach or detach that asset. Work is driven by request codes:
 * process(0) fetches the route detail and process(1) detaches the asset, and onResponse branches
 * on the same codes, with a detach reply leading back to a fresh process(0). The detail reply is
 * stored in routeDetailsResponse before initializeMap runs, because the asynchronous map callback
 * reads that field to draw the path, stops and camera bounds. The bounds, padding and marker it
 * computes are later read by the button and camera listeners.
 */
package com.cyrobex.track.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnRouteAttachData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.AssetListingForRouteDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.AssetListForRoute;
import com.cyrobex.track.model.Driver;
import com.cyrobex.track.model.LiveGeoPath;
import com.cyrobex.track.model.PickupStops;
import com.cyrobex.track.model.RouteList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteDetailResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RouteMapFragment extends GenericFragment implements APICallBack, OnRouteAttachData {

	/**
	 * Compared with the route status to choose between the active and deactive labels; any other
	 * value gets the deactive label.
	 */
	public static final String ACTIVE = "ACTIVE";

	/**
	 * Latest route detail, null until the first code-0 reply arrives; the detach confirmation text
	 * and process(1) both read the asset from it.
	 */
	private RouteDetailResponse routeDetailsResponse;
	private RelativeLayout iv_current_loc_container;
	private View iv_satelite_loc_container;

	private RelativeLayout rl_attach;
	private RelativeLayout rl_detach;
	private String route_id;

	private GoogleMap googleMap;
	
	/**
	 * Holds the last pickup-stop marker added, so with several stops the camera listener checks
	 * the visibility of the final stop only.
	 */
	private Marker locationMarker = null;
	private RelativeLayout rl_bottom_container;

	private SimpleDateFormat onlyTime = new SimpleDateFormat("hh:mm aaa",Locale.ENGLISH);
	/**
	 * The trailing Z is quoted as a literal, so the zone comes from setTimeZone in
	 * getConvertDateFormat rather than from the text.
	 */
	private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.ENGLISH);
	private RelativeLayout rl_driver_details;
	private ImageView iv_driver_icon;
	private ImageView iv_driver_calling;
	private FontTextView tv_driver_name;
	/**
	 * Set in init and passed to TrackAPIManager as the callback that receives onResponse.
	 */
	private RouteMapFragment instance;
	private AssetListingForRouteDialog assetListingForRouteDialog;
	private ImageView iv_satellite;
	/**
	 * While false, onMapReady turns zoom gestures on; a tap on the map sets it back to false.
	 */
	private boolean mapTab = false;
	private ProgressBar pb_route_detail;

	/**
	 * Covers every path point plus every stop; stays null until a map with a non-empty path has
	 * been drawn, so the locate button does nothing before then.
	 */
	private LatLngBounds bounds;
	private RelativeLayout rl_attach_status;
	private FontTextView tv_attach_status;
	private FontTextView tv_status;
	/**
	 * Ten percent of the screen width in pixels, e.g. 1080 px wide gives 108 px around the fitted
	 * bounds.
	 */
	private int padding;

	@Override
	protected void refreshFragment() {
		if(route_id!=null){
			process(0);
		}
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		g = inflater.inflate(R.layout.fragment_route_map, container, false);
		instance = this;
		Bundle bundle = getArguments();
		if(bundle != null){
			route_id  = bundle.getString("id", null);
		}
	}

	@Override
	public void buildViews() {
		iv_current_loc_container = (RelativeLayout)findViewById(R.id.iv_current_loc_container);
		rl_bottom_container = (RelativeLayout) findViewById(R.id.rl_bottom_container);
		pb_route_detail = (ProgressBar)findViewById(R.id.pb_route_detail);
		iv_driver_icon = (ImageView) findViewById(R.id.iv_driver_icon);
		iv_driver_calling = (ImageView) findViewById(R.id.iv_driver_calling);
		tv_driver_name = (FontTextView)findViewById(R.id.tv_driver_name);
		tv_status = (FontTextView)findViewById(R.id.tv_status);
		iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);

		rl_attach = (RelativeLayout) findViewById(R.id.rl_attach);
		rl_detach = (RelativeLayout) findViewById(R.id.rl_detach);

		tv_attach_status = (FontTextView) findViewById(R.id.tv_attach_status);

		rl_driver_details = (RelativeLayout) findViewById(R.id.rl_driver_details);
		rl_attach_status = (RelativeLayout) findViewById(R.id.rl_attach_status);

		iv_satellite = (ImageView)findViewById(R.id.iv_satellite);
		iv_current_loc_container.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Re-fits the camera to the same bounds and padding used when the map was first
				// drawn.
				if(bounds!=null){
					CameraUpdate scu = CameraUpdateFactory.newLatLngBounds(bounds, padding );
					googleMap.moveCamera(scu);
				}
			}
		});
		rl_attach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRouteListingDialog();
			}
		});

		rl_detach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation message quotes the asset name from routeDetailsResponse, so
				// this relies on a detail reply having been stored.
				ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

					@Override
					public void onYes() {
						// A blocking progress is shown before the detach request; onResponse hides
						// it when the reply comes back.
						Utils.showProgress(Utils.getLocaleValue(e,e.getResources().getString(R.string.loading)), false, e);
						process(1);
					}

					@Override
					public void onNo() {

					}
				}, Utils.getLocaleValue(e,e.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(e,e.getResources().getString(R.string.confirm_detach))+ " \""+ routeDetailsResponse.getAssetName()+"\"", null).show(e.getSupportFragmentManager(), Utils.getLocaleValue(e,e.getResources().getString(R.string.confirm)));
			}
		});
	}

	/**
	 * Dismisses any earlier dialog first so only one listing is open; the fragment is passed as
	 * OnRouteAttachData so a chosen asset comes back through attachVehicle.
	 */
	private void showRouteListingDialog() {
		if(assetListingForRouteDialog != null){
			assetListingForRouteDialog.dismiss();
			assetListingForRouteDialog = null;
		}
		assetListingForRouteDialog = new AssetListingForRouteDialog(e, route_id,RouteMapFragment.this);
		assetListingForRouteDialog.show();
	}

	/**
	 * Parses the ISO timestamp as GMT. Returns null for null input; on a parse failure the stack
	 * trace is printed and the Calendar keeps the current time from getInstance.
	 */
	private Calendar getConvertDateFormat(String response_date) {
		Calendar calendar = null;
		if(response_date!=null) {
			TimeZone timezone = TimeZone.getTimeZone("GMT");
			isoDateFormat.setTimeZone(timezone);
			calendar = Calendar.getInstance();
			try {
				calendar.setTime(isoDateFormat.parse(response_date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return calendar;
	}

	/**
	 * A null driver hides the driver panel. Otherwise the name is shown, the call icon opens a
	 * confirmation that launches the dialer with the trimmed number (ACTION_DIAL only fills in the
	 * number), and the thumbnail loads via Picasso when present.
	 */
	private void driverInfo(final Driver driver){
		if(driver != null){
			rl_driver_details.setVisibility(View.VISIBLE);
			tv_driver_name.setText(driver.getName());
			iv_driver_calling.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

						@Override
						public void onYes() {
							Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ driver.getContact().trim()));
							startActivity(callIntent);
						}

						@Override
						public void onNo() {

						}
					}, Utils.getLocaleValue(e,getResources().getString(R.string.call)), driver.getContact(), null).show(e.getSupportFragmentManager(), Utils.getLocaleValue(e,getResources().getString(R.string.confirm)));
				}
			});
			// Without a thumbnail URL the icon keeps whatever image it already had.
			if(Utils.isNotEmpty(driver.getThumb())){
				Picasso.with(e).load(driver.getThumb()).placeholder(getResources().getDrawable(R.drawable.driver_icon)).into(iv_driver_icon);					
			}
		}else{
			rl_driver_details.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Attached and detached states use distinct background colors, and the detach button is shown
	 * only when attached; a null message leaves the previous status text in place.
	 */
	private void vehicleAttachStatus(boolean isAttach, String message){
		if(isAttach){
			rl_attach_status.setBackgroundColor(Color.parseColor("#8dc63f"));
			rl_detach.setVisibility(View.VISIBLE);
			if(message!=null){
				tv_attach_status.setText(message);
			}
		}else{
			rl_attach_status.setBackgroundColor(Color.parseColor("#e8761b"));
			rl_detach.setVisibility(View.GONE);
			if(message!=null){
				tv_attach_status.setText(message);
			}
		}
	}
	
	/**
	 * The map is obtained asynchronously, so drawing happens in onMapReady using whatever
	 * routeDetailsResponse holds at that moment.
	 */
	private void initializeMap() {
		final SupportMapFragment map = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
		map.getMapAsync(new OnMapReadyCallback(){

			@Override
			public void onMapReady(GoogleMap map) {
				googleMap = map;
				googleMap.getUiSettings().setRotateGesturesEnabled(false); 
				googleMap.getUiSettings().setScrollGesturesEnabled(true); 
				if(!mapTab){
					googleMap.getUiSettings().setZoomGesturesEnabled(true);
				}
				// Bottom padding is the bottom panel's measured height plus 10 px, so fitted
				// content and map controls stay above that panel.
				googleMap.setPadding(10, 10, 10, rl_bottom_container.getMeasuredHeight()+10);
				
				
				if (googleMap == null) {
					Toast.makeText(e,Utils.getLocaleValue(e,getResources().getString(R.string.unable_maps)),Toast.LENGTH_SHORT).show(); }
				else if(routeDetailsResponse != null){
					// With a null or empty path nothing is cleared or drawn and the listeners
					// below are not installed.
					if(routeDetailsResponse.getPath() != null && routeDetailsResponse.getPath().size() > 0){
						// Each refresh redraws from scratch, so old flags, polyline and stop
						// markers are removed first.
						googleMap.clear();
						PolylineOptions options = new PolylineOptions();
						LatLng start = null;
						LatLng end = null;
						List<LatLng> points = new ArrayList<LatLng>();
						Builder builder = new LatLngBounds.Builder();
						for (LiveGeoPath latLng : routeDetailsResponse.getPath()) {
							end = new LatLng(latLng.getLat(), latLng.getLng());
							// The first point gets the start flag and end ends on the last point
							// for the finish flag; a one-point path puts both flags on the same
							// spot.
							if (start == null) {
								start = end;
								googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.starting_flag)).position(end).title("Started"));
							}
							points.add(end);
							builder.include(end);
						}
						googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_flag)).position(end).title("Finished"));
						options.addAll(points);
						options.width(8);
						options.color(Color.parseColor("#4682b4"));
						googleMap.addPolyline(options);
						
						// Stops are added to the same bounds builder so the fitted camera shows
						// them as well as the path.
						if(routeDetailsResponse.getStops() != null && routeDetailsResponse.getStops().size()>0){
							for(PickupStops pickupStops: routeDetailsResponse.getStops()){
								LatLng stop_latlng = new LatLng(pickupStops.getLat(), pickupStops.getLng());
								MarkerOptions marker = new MarkerOptions();
								marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_loc));
								marker.position(stop_latlng);
								if(pickupStops.getName() != null){
									marker.title(pickupStops.getName());
								}
								// The snippet shows the stop time as hh:mm with the AM/PM marker
								// upper-cased, e.g. "09:05 AM".
								if(pickupStops.getTime() != null){
									Calendar calendar = getConvertDateFormat(pickupStops.getTime());
									marker.snippet(onlyTime.format(calendar.getTime()).trim() .toUpperCase());
								}
								// Overwritten on each stop, leaving the last stop's marker.
								locationMarker = googleMap.addMarker(marker);
								builder.include(stop_latlng);
							}
						}
						bounds = builder.build();
						int width = getResources().getDisplayMetrics().widthPixels;
						padding = (width * 10) / 100;
						
						CameraUpdate scu = CameraUpdateFactory.newLatLngBounds(bounds, padding );
						googleMap.moveCamera(scu);
						googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {

							@Override
							public void onCameraChange(CameraPosition cameraPosition) {
								// The locate button is hidden while the last stop marker is on
								// screen and shown once it leaves; with no stop marker its
								// visibility is left unchanged.
								if(locationMarker != null && googleMap != null){
									boolean contains = googleMap.getProjection().getVisibleRegion().latLngBounds.contains(locationMarker.getPosition());
									if(contains){
										iv_current_loc_container.setVisibility(View.GONE);
									}else{
										iv_current_loc_container.setVisibility(View.VISIBLE);
									}
								} 
							}
						});
						googleMap.setOnMapClickListener(new OnMapClickListener() {

							@Override
							public void onMapClick(LatLng arg0) {
								mapTab = false;
							}
						});
						iv_satelite_loc_container.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								if(googleMap != null){
									// Toggles between satellite and normal; the icon tint and
									// background are switched together so they match the current
									// type.
									if(	googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE){
										googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
										iv_satellite.setColorFilter(Color.WHITE);
										iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
									}else{
										googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
										iv_satellite.setColorFilter(Color.BLACK);
										iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
									}
								}
							}
						});
					}
				}else{
					// With no detail yet, the map is simply cleared.
					googleMap.clear();
				}
			}});
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int requestCode) {
		pb_route_detail.setVisibility(View.GONE);
		Utils.hideProgress(e);
		if(Utils.handleResponse(RouteMapFragment.this, error, response, af, requestCode)){
			switch (requestCode) {
			case 0:
				RouteDetailResponse routeDetailResponse= (RouteDetailResponse)response;
				if(routeDetailResponse!=null){
					// Stored before initializeMap is called because the map callback reads this
					// field.
					routeDetailsResponse = routeDetailResponse;
					e.header_title.setText(routeDetailsResponse.getTitle());
					if(routeDetailsResponse.getStatus().equals(ACTIVE)){
						tv_status.setText(Utils.getLocaleValue(e,getResources().getString(R.string.route_active)));
					}else{
						tv_status.setText(Utils.getLocaleValue(e,getResources().getString(R.string.route_deactive)));
					}
					vehicleAttachStatus(routeDetailsResponse.isAssetAttach(), routeDetailsResponse.getAttachMsg());
					initializeMap();
					driverInfo(routeDetailsResponse.getDriver());
				}
				break;
			case 1:
				// After a detach the server message is shown, or a default text if it has none,
				// and the detail is fetched again so the attach state refreshes.
				if(response != null){
					if(response.getMsg()!=null){
						GenericToast.getInstance(e).show(response.getMsg(), Toast.LENGTH_SHORT);
					}else{
						GenericToast.getInstance(e).show(Utils.getLocaleValue(e,getResources().getString(R.string.asset_detach_suc)), Toast.LENGTH_SHORT);
					}
					process(0);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void process(int requestCode) {
		switch (requestCode) {
		case 0:
			pb_route_detail.setVisibility(View.VISIBLE);
			TrackAPIManager.getInstance().getRoute(instance, d.getCurrentUser(),route_id, requestCode);
			break;
		case 1:
			Utils.showProgress(Utils.getLocaleValue(e,e.getResources().getString(R.string.loading)), false, e);
			TrackAPIManager.getInstance().routeVehicleDetach(instance, d.getCurrentUser(),routeDetailsResponse.getAssetId(), route_id, requestCode);
			break;
		default:
			break;
		}
	}

	@Override
	public Object getEntity(int position) {
		return null;
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void attachVehicle(AssetListForRoute asset) {
		rl_detach.setVisibility(View.VISIBLE);
		process(0);
	}

	@Override
	public void attachRoute(RouteList route) {
	}

}
