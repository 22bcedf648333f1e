/*
 * Shows one alert's location full-screen on a Google map, as a single marker whose info bubble
 * holds the alert's detail text and date. newInstance stores the Alert as JSON in the arguments,
 * and onCreateDialog decodes it into the alert field before the view is built, so the map callback
 * and prepareInfoView can both read it. A static instance keeps at most one dialog alive;
 * onDismiss clears it. The map arrives asynchronously through getMapAsync, so the map field stays
 * null until onMapReady and the satellite toggle ignores taps before then. onDestroyView removes
 * the map fragment when the view is torn down.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

public class AlertMapDialog extends DialogFragment implements GoogleMap.InfoWindowAdapter{ 

     /**
      * While non-null, newInstance hands this same object back, keeping the arguments from the
      * first call; only onDismiss resets it.
      */
     private static AlertMapDialog instance;
     private TrackApplication application;
     private Alert alert;
     private Dialog  dialog;
     private View iv_satelite_loc_container; 
     private GoogleMap map;
     private ImageView iv_satellite;
	private TrackOlapActivity activity;
     
     
     
 	/**
 	 * The alert travels as a Gson JSON string under the "alert" key, because a Bundle can hold a
 	 * String but not an arbitrary model object. If an instance already exists, the alert passed
 	 * here is not stored.
 	 */
 	public static AlertMapDialog newInstance(Alert alert) {
 		if (instance == null) {
 			instance = new AlertMapDialog();
 			Bundle args = new Bundle();
 			args.putString("alert",new Gson().toJson(alert));
 			instance.setArguments(args);
 			return instance;
 		} else {
 			return instance;
 		}
 	}
 	 /**
 	  * By onStart the dialog window exists, so sizing it here takes effect. Setting MATCH_PARENT
 	  * for both dimensions makes the dialog fill the screen.
 	  */
 	 @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
 	       dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }  
    }
	    @Override
		public Dialog onCreateDialog(Bundle savedInstanceState) { 
	    	
	    	// Both casts throw ClassCastException unless the host is a TrackOlapActivity and the
	    	// application is a TrackApplication.
	    	application = (TrackApplication) getActivity().getApplicationContext();
	    	activity = (TrackOlapActivity) getActivity();
	    	// This fills alert before onCreateView runs, because DialogFragment builds the dialog
	    	// while creating the layout inflater, ahead of the view.
	    	alert = new Gson().fromJson(getArguments().getString("alert"), Alert.class);
	        dialog = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	        // The no-title feature has to be requested before any content is attached to the
	        // window, and that has not happened yet at this point.
	        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
	        dialog.setCanceledOnTouchOutside(true);
	
	       return dialog;
		}
	    
	    @Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// With the cached instance cleared, the next newInstance builds a fresh dialog
			// carrying the newly passed alert.
			instance = null;
		}
	    
	    
	    @Override
		  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
	        View view = inflater.inflate(R.layout.dialog_map_alert, container, false); 
			FontTextView tv_title = (FontTextView) view.findViewById(R.id.title); 
	        tv_title.setText(Utils.getLocaleValue(getActivity(),getActivity().getResources().getString(R.string.alert_details))); 
	        RelativeLayout sub_container = (RelativeLayout) view.findViewById(R.id.sub_container);
	        iv_satellite = (ImageView) view.findViewById(R.id.iv_satellite);
	        View headerHomeLogo = view.findViewById(R.id.header_home_logo);
	        headerHomeLogo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
	        
	        iv_satelite_loc_container = view.findViewById(R.id.iv_satelite_loc_container);
 	        Utils.setBackground(application.getConfig().getUi().getColors()
				.getHeader().getBg(), sub_container);
 	        Utils.setTextColor(application.getConfig().getUi().getColors()
 				.getHeader().getTitle(), tv_title);
   
 		    ImageView iv_home_back = (ImageView) view.findViewById(R.id.btnHome);
 		    iv_home_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
 				.getHeader().getSlider()));
	  
 		     SupportMapFragment mapFragment = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map));
 		     mapFragment.getMapAsync(new OnMapReadyCallback() {
 		    	        @Override
 		    	        public void onMapReady(GoogleMap googleMap) {
 		    	        	// The single point used for both the marker and the camera bounds
 		    	        	// comes from the alert's geo data.
 		    	        	LatLng positon = new LatLng(alert.getGeoData().getLat(), alert.getGeoData().getLng());
 		    	        	map = googleMap;
 		    	            Marker  marker = map.addMarker(new MarkerOptions().position(positon));
 		    	            // This dialog is the adapter, so
 		    	            // getInfoContents below supplies the bubble body.
 		    	            map.setInfoWindowAdapter(AlertMapDialog.this); 
 		    	            
 		    	            map.getUiSettings().setCompassEnabled(true);
 		    	            map.getUiSettings().setMapToolbarEnabled(true);
 		    	            map.getUiSettings().setZoomControlsEnabled(true);
 		    	            map.getUiSettings().setZoomGesturesEnabled(true);
 		    	            map.getUiSettings().setCompassEnabled(true);
 		    	            map.getUiSettings().setMyLocationButtonEnabled(true);	
		            		// Because this dialog is the adapter, showing the window right away
		            		// calls getInfoContents, which reads the alert for the bubble text.
		            		marker.showInfoWindow();
		            	    // Traffic is turned on only when the host activity's
		            	    // customerShowTraffic() returns true. Any other host type leaves
		            	    // traffic off.
		            	    if (activity instanceof BaseActivity) {
		          				 if (((BaseActivity) activity).customerShowTraffic()) {
		          				 	googleMap.setTrafficEnabled(true);
		          				 	}
		          				 
		          			    }  else if (activity instanceof AssetDetailActivity) {
		          				 	boolean customer_show_traffic = ((AssetDetailActivity) activity).customerShowTraffic();
		          				 	if (customer_show_traffic) {
		          				 		googleMap.setTrafficEnabled(true);
		          				 	} 
		          				 
		          			    } 
		            	        
		            	       
		            	        // Bounds built from one point have no extent, so the camera
		            	        // centres on the alert.
		            	        LatLngBounds.Builder builder = new LatLngBounds.Builder();
		            	        builder.include(positon);
		            	  
		            	        // The screen size is passed explicitly, so the camera move does
		            	        // not depend on the map view having been measured. The padding is
		            	        // 10% of the screen width; for example, 1080 px gives 1080 * 10 /
		            	        // 100 = 108 px.
		            	        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
		            							    getResources().getDisplayMetrics().widthPixels,
		            							    getResources().getDisplayMetrics().heightPixels,
		            							   ( getResources().getDisplayMetrics().widthPixels) * 10 / 100);
		            							       
		            			   map.moveCamera(cu);
 		    	            
 		    	        }
 		    	    });
 		     
 		     iv_satelite_loc_container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps that arrive before onMapReady has set map do nothing.
						if (map == null) {
							return;
						}
						// Toggles between satellite and normal map types. The icon turns white on
						// the selected background in satellite mode and black on the plain
						// background in normal mode.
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
 		     
		    return view;
		 }
			    

 		@Override
 		  public void onDestroyView() {
 		        super.onDestroyView();
 		        // Removes the map fragment found under R.id.map. Any exception from the lookup or
 		        // the commit is swallowed, so the rest of teardown still runs.
 		        try {
 		            Fragment fragment = (getFragmentManager()
 		                    .findFragmentById(R.id.map));
 		            FragmentTransaction ft = getActivity().getSupportFragmentManager()
 		                    .beginTransaction();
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
		 * Returning null keeps the map's default bubble frame and makes the map ask
		 * getInfoContents for the body.
		 */
		@Override
		public View getInfoWindow(Marker arg0) {
			return null;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return prepareInfoView(); 
		}  

		/**
		 * Inflates a new view on each call. It hides the title, the place icon and the add-place
		 * view, shows alert.getDetail() in the address field and shows alert.getDate() in the time
		 * field.
		 */
		private View prepareInfoView() {
			 
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View infoView = inflater.inflate(R.layout.map_info_fixed_marker,
					null);

			TextView tvVehiclePlace = (TextView) infoView
					.findViewById(R.id.title);
			
			TextView tvVehicleAddress =(TextView) infoView.findViewById(R.id.address); 
			TextView tvVehicleTime = (TextView) infoView
					.findViewById(R.id.tv_trip_marker_time);
			View tvVehicleAddPlace = (View) infoView
					.findViewById(R.id.tv_trip_marker_add_place);
			ImageView ivVehiclePlace = (ImageView) infoView
					.findViewById(R.id.iv_trip_marker_place);
 
			tvVehiclePlace.setVisibility(View.GONE);	
 
			ivVehiclePlace.setVisibility(View.GONE); 
	
			tvVehicleAddress.setText(alert.getDetail());  
			tvVehicleTime.setText(alert.getDate()); 

			tvVehicleAddPlace.setVisibility(View.GONE);
			return infoView;
		}

}
