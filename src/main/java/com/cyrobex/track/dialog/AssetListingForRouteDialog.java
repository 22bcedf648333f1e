/*
 * Shows a searchable list of assets fetched from the server and attaches the one the user confirms
 * to the route given in the constructor. process(type) sends the request, and onResponse branches
 * on the same type: 0 loads the list, 1 attaches the chosen asset. The adapter displays
 * assetListForRoutes, while its filter searches the full assetListForRoutesLocal and swaps the
 * shown list for the matches. A row tap stores asset_id, and confirming stores assetListForRouteN
 * before process(1). Both are read again when the attach request is sent and when it succeeds, and
 * on success the asset goes to the OnRouteAttachData callback.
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

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnRouteAttachData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AssetListForRoute;
import com.cyrobex.track.response.AssetListForRouteResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing APICallBack lets TrackAPIManager report results to onResponse, tagged with the
 * request type it was sent with.
 */
public class AssetListingForRouteDialog extends Dialog implements APICallBack {
	private ListView lv_route_name;
	private List<AssetListForRoute> assetListForRoutes = new ArrayList<AssetListForRoute>();
	private List<AssetListForRoute> assetListForRoutesLocal = new ArrayList<>();
	private TrackApplication application;
	private BaseActivity baseActivity;
	private AssetListAdaptor assetListAdaptor;
	private ProgressBar route_progressbar;
	/**
	 * Holds this dialog so the anonymous listeners and process() can hand it to TrackAPIManager as
	 * the callback.
	 */
	private AssetListingForRouteDialog instance;
	private View error_layout;
	private TextView error_message;
	private String route_id;
	/**
	 * Set by the last tapped row. process(1) sends it with route_id.
	 */
	private String asset_id;
	private OnRouteAttachData onRouteAttachData;
	/**
	 * The asset confirmed in the dialog; after a successful attach it is passed to attachVehicle.
	 */
	private AssetListForRoute assetListForRouteN;


	/**
	 * context must be a BaseActivity, since it is cast here and later used for strings, toasts and
	 * the fragment manager.
	 */
	public AssetListingForRouteDialog(Context context,String route_id,
			OnRouteAttachData onRouteAttachData) {
		super(context, R.style.login_dialog);
		// The window features are set in the constructor, ahead of setContentView in onCreate,
		// because requestFeature throws once content has been added.
		getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		instance = AssetListingForRouteDialog.this;
		baseActivity = (BaseActivity) context;
		application = (TrackApplication) baseActivity.getApplication();
		this.onRouteAttachData = onRouteAttachData;
		this.route_id = route_id;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_asset_route_listing);
		route_progressbar = (ProgressBar) findViewById(R.id.route_progressbar);
		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		 error_message =  (TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		lv_route_name = (ListView) findViewById(R.id.lv_route_name);
		assetListAdaptor = new AssetListAdaptor();
		lv_route_name.setAdapter(assetListAdaptor);
		assetListAdaptor.notifyDataSetChanged();
		// The adapter is already attached to the still-empty list, so the load response only has
		// to notify it.
		process(0);

		RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		ImageView iv_route_listing_back = (ImageView) findViewById(R.id.iv_route_listing_back);
		FontBoldTextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
		View v_route_divider = (View) findViewById(R.id.v_route_divider);

	    // Without a config, the header keeps its layout colours and also misses the localized
	    // title, which is set inside this block.
	    if (application.getConfig() != null){
			Utils.setBackground(application.getConfig().getUi().getColors()
				.getHeader().getBg(), rl_header);
		iv_route_listing_back.setColorFilter(Color.parseColor(application
				.getConfig().getUi().getColors().getHeader().getSlider()));

		tv_header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.asset_attach_list)));
		Utils.setTextColor(application.getConfig().getUi().getColors()
				.getHeader().getTitle(), tv_header_title);
		Utils.setBackground(application.getConfig().getUi().getColors()
			.getHeader().getSlider(), v_route_divider);
	
		}
		
		iv_route_listing_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		final EditText et_route_search = (EditText) findViewById(R.id.et_route_search);
		final ImageView search = (ImageView) findViewById(R.id.search);
		final ImageView reset = (ImageView) findViewById(R.id.reset);
		
		// Each text change re-filters the full list. An empty query matches every name, because
		// contains("") is true, so clearing the box brings back all assets.
		et_route_search.addTextChangedListener(new TextWatcher() {

			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				assetListAdaptor.getFilter().filter(s.toString());
				
				if (s.length() == 0) {
					reset.setVisibility(View.GONE);
					search.setVisibility(View.VISIBLE);
				} else {
					reset.setVisibility(View.VISIBLE);
					search.setVisibility(View.GONE);
				}
				

				// A new reset listener is set on every change. Clearing the text triggers this
				// watcher again with length 0, which re-filters with an empty query.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		 
	}

	@Override
	public void process(int type) {
		// Type 0 shows the progress bar and loads the assets; type 1 attaches asset_id to
		// route_id. Any other type sends nothing.
		switch (type) {
		case 0:
			route_progressbar.setVisibility(View.VISIBLE);
			TrackAPIManager.getInstance().routeVehicleList(instance,
					application.getCurrentUser(), type);
			break;
		case 1:
			TrackAPIManager.getInstance().routeVehicleAttach(instance,
					application.getCurrentUser(),asset_id,route_id, type);
			break;
		}
	}

	@Override
	public void onResponse(GenericResponse genericResponse, APIError error,
			int type) {
		// The bar is hidden for every response, including failures and attach replies, before
		// handleResponse decides whether to continue.
		route_progressbar.setVisibility(View.GONE);
		if (Utils.handleResponse(AssetListingForRouteDialog.this,error, genericResponse, baseActivity, type)) {
			switch (type) {

			case 0:
				AssetListForRouteResponse assetListForRouteResponse = (AssetListForRouteResponse) genericResponse;
				// After this, both lists refer to the same response list. assetListForRoutesLocal
				// is the full set the filter searches. assetListForRoutes is what the adapter
				// shows. The old lists are replaced, not cleared, as a search may still be reading
				// them.
				assetListForRoutesLocal = assetListForRouteResponse.getData();
				assetListForRoutes = assetListForRoutesLocal;
				
				// For an empty list, the server's ed text is shown if it is not empty; otherwise
				// the localized no-assets string is shown.
				if (assetListForRoutesLocal.isEmpty()) {
					String ed = genericResponse.getEd();
					showError((!Utils.isNotEmpty(ed))?Utils.getLocaleValue(baseActivity,
							baseActivity.getResources().getString(
									R.string.no_asset_fd)):ed);
				} 
				assetListAdaptor.notifyDataSetChanged();

				break;
			case 1:
			// The server's msg is preferred for the toast, with a localized success string as the
			// fallback. The dialog is dismissed after any handled attach reply, even one with a
			// null response.
			if (genericResponse != null) {
				if(genericResponse.getMsg() !=null){
					GenericToast.getInstance(baseActivity).show(genericResponse.getMsg(),Toast.LENGTH_SHORT);
				}
				else
				{
					GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
							baseActivity.getResources().getString(
									R.string.asset_attch_suc)),Toast.LENGTH_SHORT);
				}
				onRouteAttachData.attachVehicle(assetListForRouteN);
			}
			dismiss();
			 
			break;
			}

		}

	}
	
	private void showError(String message){
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(message);
	}

		

	@Override
	public Object getEntity(int type) {
		return null;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	public class AssetListAdaptor extends BaseAdapter implements Filterable{

		/**
		 * A scratch field that getView overwrites for each row it binds.
		 */
		InfoHolder infoHolder = new InfoHolder();
		 private ItemFilter mFilter = new ItemFilter();
		class InfoHolder {
			FontTextView titleView; 
			ImageView vehicleIcon;

		}

		@Override
		public int getCount() {
			return assetListForRoutes.size();
		}

		@Override
		public AssetListForRoute getItem(int position) {
			return assetListForRoutes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the holder stored in the view's tag, which avoids repeated
		 * findViewById calls.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AssetListForRoute assetListForRoute = getItem(position);

			if (convertView == null) {
				convertView = ((BaseActivity) baseActivity).getLayoutInflater()
						.inflate(R.layout.asset_list_item, null);
				infoHolder = new InfoHolder();
				infoHolder.titleView = (FontTextView) convertView.findViewById(R.id.tv_title);
			    infoHolder.vehicleIcon = (ImageView) convertView.findViewById(R.id.iv_vehicle);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (InfoHolder) convertView.getTag();
			}
			infoHolder.titleView.setText(assetListForRoute.getName());
 
			if(assetListForRoute.getType()!=null && assetListForRoute.getColor() !=null){
				Utils.getVehicleImgTypeDevice(assetListForRoute.getType(),infoHolder.vehicleIcon );
				infoHolder.vehicleIcon.setColorFilter(Color.parseColor(assetListForRoute.getColor()));
			}

			// The listener is set again on every bind so that it captures the asset of the row
			// being shown, not the one a recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// asset_id is stored before the confirmation appears, so it changes even if
					// the user answers no. When either id is null, no dialog is shown.
					asset_id = assetListForRoute.getId();
					if(route_id !=null && asset_id != null){
						ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
															@Override
															public void onYes() {
																assetListForRouteN = assetListForRoute;
																process(1);
															}
								
															@Override
															public void onNo() {
								
															} 
						}, Utils.getLocaleValue(baseActivity,baseActivity
							.getResources().getString(R.string.are_sure)),
							Utils.getLocaleValue(baseActivity,baseActivity
								.getResources().getString(R.string.want_attach)) + " \""
							+ assetListForRoute.getName() + "\"", null).show(
						baseActivity.getSupportFragmentManager(),
						Utils.getLocaleValue(baseActivity,baseActivity
								.getResources().getString(R.string.confirm)));
					 }
				}
				});

			return convertView;
		}
		
		 @Override
	        public Filter getFilter() {
	            return mFilter;
	        }

		    /**
		     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
		     */
		    private class ItemFilter extends Filter {
		        @Override
		        protected FilterResults performFiltering(CharSequence constraint) {

		            // Matching is a case-insensitive substring test; for example, the query "Bus"
		            // becomes "bus" and matches "School Bus 7".
		            String filterString = constraint.toString().toLowerCase();

		            FilterResults results = new FilterResults();

		            // Always searches the full loaded set, never the previous matches, so deleting
		            // characters widens the results again.
		            final List<AssetListForRoute> data = assetListForRoutesLocal;

		            int count = data.size();
		            final ArrayList<AssetListForRoute> nlist = new ArrayList<AssetListForRoute>(count);

		            AssetListForRoute filterableString;
		            for (int i = 0; i < count; i++) {
		                filterableString = data.get(i);
		                if (filterableString.getName().toLowerCase().contains(filterString)) {
		                    nlist.add(filterableString);
		                }
		            }

		            results.values = nlist;
		            results.count = nlist.size();

		            return results;
		        }

		        @SuppressWarnings("unchecked")
				@Override
		        protected void publishResults(CharSequence constraint, FilterResults results) {
		        	// Only the displayed list is replaced, and assetListForRoutesLocal keeps every
		        	// asset. No matches hides the list and shows the no-results message; any match
		        	// hides the error layout, including an error shown by onResponse.
		        	assetListForRoutes = (ArrayList<AssetListForRoute>) results.values;
		            notifyDataSetChanged();
		            
		            if(assetListForRoutes.size()==0){
		            	
		            		lv_route_name.setVisibility(View.GONE);
		            		error_layout.setVisibility(View.VISIBLE);
		            		error_message.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(
									R.string.no_result_founds)));
		            		error_message.setTextColor(TrackApplication.primary);
		            	
		            }
		            else
		            {
		           		lv_route_name.setVisibility(View.VISIBLE);
	            		error_layout.setVisibility(View.GONE);
		            }
		            	
		        } 
		    } 

	}

	/**
	 * Timeouts, network-error closes and logouts take no action in this dialog.
	 */
	@Override
	public void onRequestTimeOut() {
		
	}

	@Override
	public void onNetworkErrorClose() {
		
	}

	@Override
	public void onLogOut(int type) {
		
	}

}
