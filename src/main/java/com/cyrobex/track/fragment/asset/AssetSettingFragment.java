/*
 * Shows and edits the settings of one asset held by the host AssetDetailActivity: alert switches
 * (speed with a maximum, ignition, parking with an optional time window, geofence), tracker attach
 * and detach, a share link with an expiry, immobilizer commands and route attach and detach.
 * buildViews binds the views and wires every listener, and refreshFragment then paints them from
 * the activity's Asset, so buildViews has to run first. User actions store what a request needs in
 * fields (alert, immobilize, routeId, entries of i) and then call process with an integer code.
 * process hands that same code to TrackAPIManager as the request type, and onResponse switches on
 * it. After a change on the server most branches set isRefresh and ask the activity for
 * process(0), so the next refresh repaints the whole screen.
 */
package com.cyrobex.track.fragment.asset;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDialogCloseListener;
import com.cyrobex.track.api.listeners.OnRouteAttachData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AssetGeoTargetDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.RouteListingForAssetDialog;
import com.cyrobex.track.dialog.TrackerAttachDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetListForRoute;
import com.cyrobex.track.model.Command;
import com.cyrobex.track.model.CommandRequest;
import com.cyrobex.track.model.DeviceAlert;
import com.cyrobex.track.model.RouteList;
import com.cyrobex.track.model.Time;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontRadioButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements the click, checked-change, API-callback and route-attach listener interfaces itself,
 * and every call in process passes this, so all network replies for this screen arrive in
 * onResponse keyed by the code that was sent.
 */
public class AssetSettingFragment extends GenericFragment implements OnClickListener, OnCheckedChangeListener, APICallBack, OnRouteAttachData{

	/**
	 * Cast from getActivity() in init. It supplies the Asset that is read everywhere, and its own
	 * process(0) is called after server-side changes.
	 */
	private AssetDetailActivity baseActivity;
	/**
	 * Set from the response to request 2 and passed unchanged to the tracker attach dialog.
	 */
	private TrackerResponse trackerResponse;
	
	/**
	 * Created lazily on first use and then reused for every immobilizer command, with a fresh
	 * content view each time it opens.
	 */
	private Dialog dialogImmobilizePass;
	private final int ATTACH = 0, DEATTACH = 1;
	/**
	 * Built only when a non-empty password is confirmed in the immobilizer dialog, and read by
	 * process(1).
	 */
	private CommandRequest immobilize;
	private AssetGeoTargetDialog geoDeviceSettingsDialog;
	
	/**
	 * Loaded from the asset in refreshFragment, or a new default DeviceAlert when the asset has
	 * none. saveDeviceSetting replaces it with one built from the checkboxes, and process(0) sends
	 * it.
	 */
	private DeviceAlert alert;
	/**
	 * Parking window chosen in the pickers; null means not chosen. The end picker will not open
	 * while startTime is null, and saving a custom window needs both.
	 */
	private Calendar startTime, endTime;
	/**
	 * 12-hour clock with an AM/PM marker, always in English, so 14:05 shows as "02:05 PM" whatever
	 * the device language.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
	private RouteListingForAssetDialog routeListingForAssetDialog;
	/**
	 * Copied from the asset on each refreshFragment call and cleared when the asset has no route.
	 * routeId must be non-null before the reset button offers a detach, and routeName is quoted in
	 * that confirmation.
	 */
	private String routeName, routeId;
	
	private CheckBox cb_geofence, cb_ignition, cb_parking, cb_speed, cb_share, cb_immobilizer_settings;
	private View rl_geofence, rl_ignition, rl_parking, rl_speed_parent, alert_container_parent, cv_geofence_settings;
	private EditText et_maxSpeed;
	private RelativeLayout rl_maxSpeed, rl_reff_immobilizer_settings;
	private FontBoldTextView tv_start, tv_end;
	private FontTextView tv_end_time, tv_start_time, tv_geofence, tv_parking, tv_engine, tv_speed,
	tv_immobilizer, tv_geo_sett, tv_setting_alert,
	tv_link_heading, tv_link_text, tv_max_speed, tv_Kmh, tv_setting_share,
	tv_subscription, tv_starting_date, tv_setting_device, tv_end_date, tv_attached_attached, tv_regenerate_link, tv_asset_status;
	private ImageView iv_alert_setting_arrow, iv_share_setting_arrow, iv_device_setting_arrow, iv_device_immobilizer_arrow,iv_attach_route, iv_reset_route;
	private FontRadioButton rb_parking_custom, rb_parking_all;
	/**
	 * Set to 0 or 1 from asset.isAttach() during the full repaint in refreshFragment, and read by
	 * the attach/detach button to choose between request 2 and request 3.
	 */
	private int type;
	/**
	 * Gates the full repaint in refreshFragment. It starts true and is cleared after one pass, and
	 * the tracker, detach and share flows set it again so their result is repainted. The route
	 * section of refreshFragment ignores it.
	 */
	private boolean isRefresh = true;
	
	private LinearLayout ll_reff_alert_settings, ll_reff_share_settings, ll_reff_link, ll_reff_device_settings, ll_immobilize_command,ll_reff_immobilizer_settings;
	private CardView cv_device_settings, cv_immobilizer, cv_share_container_parent, cv_route_settings;
	private FontTextView tv_vehicle_name;
	/**
	 * The cast makes this fragment usable only inside AssetDetailActivity; any other host throws
	 * ClassCastException. The layout is inflated with no parent root.
	 */
	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		baseActivity = (AssetDetailActivity) getActivity();
		g = inflater.inflate(R.layout.fragmnet_device_setting, null);
		c = "Asset Setting";
	}

	/**
	 * Only binds views, applies permissions and wires listeners; no asset values are painted here.
	 * refreshFragment does that, so it must run afterwards.
	 */
	@Override
	public void buildViews() {
		// Clearing both times means a rebuilt view starts with no parking window until
		// parkingTimeFillData loads one from the asset.
		startTime=null;
		endTime=null;
		rl_reff_immobilizer_settings = (RelativeLayout) findViewById(R.id.rl_reff_immobilizer_settings);
		ll_immobilize_command = (LinearLayout) findViewById(R.id.ll_immobilize_command);
		alert_container_parent = findViewById(R.id.alert_container_parent);
		cv_geofence_settings = findViewById(R.id.cv_geofence_settings);
		cv_route_settings = (CardView) findViewById(R.id.cv_route_settings);
		tv_vehicle_name = (FontTextView)findViewById(R.id.tv_vehicle_name);

		iv_attach_route = (ImageView)findViewById(R.id.iv_attach_route);
		iv_reset_route = (ImageView)findViewById(R.id.iv_reset_route);

		rl_speed_parent = findViewById(R.id.rl_speed_parent);
		rl_ignition = findViewById(R.id.rl_ignition);
		rl_parking = findViewById(R.id.rl_parking);
		rl_geofence = findViewById(R.id.rl_geofence);
		cb_share = (CheckBox) findViewById(R.id.cb_share);

		ll_reff_link = (LinearLayout) findViewById(R.id.ll_reff_link);
		iv_share_setting_arrow = (ImageView) findViewById(R.id.iv_share_setting_arrow);
		ll_reff_share_settings= (LinearLayout) findViewById(R.id.ll_reff_share_settings);

		iv_alert_setting_arrow = (ImageView) findViewById(R.id.iv_alert_setting_arrow);
		iv_device_setting_arrow = (ImageView) findViewById(R.id.iv_device_setting_arrow);

		ll_reff_alert_settings= (LinearLayout) findViewById(R.id.ll_reff_alert_settings);
		RelativeLayout rl_device_settings = (RelativeLayout) findViewById(R.id.rl_device_settings);
		cv_device_settings = (CardView) findViewById(R.id.cv_device_settings);
		cv_share_container_parent = (CardView) findViewById(R.id.cv_share_container_parent);
		tv_setting_share = (FontTextView) findViewById(R.id.tv_setting_share);
		cv_immobilizer = (CardView) findViewById(R.id.cv_immobilizer);

		tv_link_heading = (FontTextView) findViewById(R.id.tv_link_heading);

		RelativeLayout rl_reff_share_settings= (RelativeLayout) findViewById(R.id.rl_share_settings);

		tv_starting_date = (FontTextView)findViewById(R.id.tv_starting_date);
		tv_end_date = (FontTextView)findViewById(R.id.tv_end_date);
		ll_reff_device_settings = (LinearLayout) findViewById(R.id.ll_reff_device_settings);

		RelativeLayout rl_alert_settings = (RelativeLayout) findViewById(R.id.rl_alert_settings);
		Button btn_apply = (Button)findViewById(R.id.btn_apply);
		iv_device_immobilizer_arrow = (ImageView) findViewById(R.id.iv_device_immobilizer_arrow);
		RelativeLayout rl_immobilizer_settings = (RelativeLayout) findViewById(R.id.rl_immobilizer_settings);
		ll_reff_immobilizer_settings = (LinearLayout) findViewById(R.id.ll_reff_immobilizer_settings);

		rl_maxSpeed = (RelativeLayout) findViewById(R.id.rl_maxSpeed);
		et_maxSpeed = (EditText) findViewById(R.id.etv_maxSpeed);

		cb_speed = (CheckBox) findViewById(R.id.cb_speed);
		cb_geofence = (CheckBox) findViewById(R.id.cb_geofence);
		cb_ignition = (CheckBox) findViewById(R.id.cb_ignition);
		cb_parking = (CheckBox) findViewById(R.id.cb_parking);
		cb_immobilizer_settings = (CheckBox) findViewById(R.id.cb_immobilizer_settings);


		tv_attached_attached = (FontTextView) findViewById(R.id.tv_attached_attached);
		tv_regenerate_link = (FontTextView) findViewById(R.id.tv_regenerate_link);
		tv_asset_status = (FontTextView) findViewById(R.id.tv_asset_status);

		tv_setting_alert = (FontTextView) findViewById(R.id.tv_setting_alert);

		tv_speed = (FontTextView) findViewById(R.id.tv_speed);
		tv_max_speed = (FontTextView) findViewById(R.id.tv_max_speed);
		tv_Kmh = (FontTextView) findViewById(R.id.tv_Kmh);
		tv_immobilizer = (FontTextView) findViewById(R.id.tv_immobilizer);
		tv_geo_sett = (FontTextView) findViewById(R.id.tv_geo_sett);
		tv_subscription = (FontTextView) findViewById(R.id.tv_subscription);
		tv_setting_device = (FontTextView) findViewById(R.id.tv_setting_device);
		tv_geofence = (FontTextView) findViewById(R.id.tv_geofence);
		tv_parking = (FontTextView) findViewById(R.id.tv_parking);
		tv_engine = (FontTextView) findViewById(R.id.tv_engine);

		tv_end = (FontBoldTextView) findViewById(R.id.tv_end);
		tv_start = (FontBoldTextView) findViewById(R.id.tv_start);

		tv_link_text = (FontTextView) findViewById(R.id.tv_link_text);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		tv_start_time = (FontTextView) findViewById(R.id.tv_start_time);
		tv_end_time = (FontTextView) findViewById(R.id.tv_end_time);
		// Both time labels route to this fragment's onClick, which chooses the start or end picker
		// by view id.
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);

		final LinearLayout ll_parking_date = (LinearLayout) findViewById(R.id.ll_parking_date);
		rb_parking_custom = (FontRadioButton) findViewById(R.id.rb_parking_custom);
		rb_parking_all = (FontRadioButton) findViewById(R.id.rb_parking_all);

		// Together with the listener on rb_parking_all, this keeps the date row visible exactly
		// when the custom option is selected. Both are wired because either button's change can
		// arrive first.
		rb_parking_custom.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					ll_parking_date.setVisibility(View.VISIBLE);
				}else{
					ll_parking_date.setVisibility(View.GONE);
				}
			}
		});

		rb_parking_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(!arg1){
					ll_parking_date.setVisibility(View.VISIBLE);
				}else{
					ll_parking_date.setVisibility(View.GONE);
				}
			}
		});

		// When the alert-update permission resolves to GONE, the alert section becomes read-only:
		// Apply is hidden and the four checkboxes and the speed field are disabled.
		if(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_alert_update)) == View.GONE){
			btn_apply.setVisibility(View.GONE);
			cb_speed.setEnabled(false);
			cb_geofence.setEnabled(false);
			cb_ignition.setEnabled(false);
			cb_parking.setEnabled(false);
			et_maxSpeed.setEnabled(false);
		}else{
			btn_apply.setVisibility(View.VISIBLE);
			cb_speed.setEnabled(true);
			cb_geofence.setEnabled(true);
			cb_ignition.setEnabled(true);
			cb_parking.setEnabled(true);
			et_maxSpeed.setEnabled(true);
		}

		// Visibility of the attach/detach button follows the device-attach permission directly.
		tv_attached_attached.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_device_attach)));
		// The route card is shown only when both the account's routes feature and the asset's
		// route feature are on. If any link of the user/account/features chain is null, the card
		// keeps the visibility set in the layout.
		if(d != null && d.getCurrentUser() != null && d.getCurrentUser().getAccount() != null && d.getCurrentUser().getAccount().getFeatures() != null){
			if(d.getCurrentUser().getAccount().getFeatures().isRoutes() && baseActivity.getAsset().getFeatures().isRoute()){
				cv_route_settings.setVisibility(View.VISIBLE);
			}else{
				cv_route_settings.setVisibility(View.GONE);
			}
		}
		findViewById(R.id.iv_copy).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the link text as currently shown, so after a share response puts a new
				// URL into tv_link_text, that new URL is what gets copied.
				Utils.copyToClipboard(baseActivity, tv_link_text.getText().toString(), Utils.getLocaleValue(baseActivity, getResources().getString(R.string.link_copied)));
			}
		});

		tv_link_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens whatever text the link label holds with ACTION_VIEW. Uri.parse does no
				// validation, so the result depends on the label's content.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tv_link_text.getText().toString()));
				startActivity(browserIntent);
			}
		});


		findViewById(R.id.iv_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Sends the asset's ride-share description through a chooser, not the raw link
				// shown on screen.
				sendIntent.putExtra(Intent.EXTRA_TEXT, baseActivity.getAsset().getRideShareDesc());
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, Utils.getLocaleValue(baseActivity, getResources().getString(R.string.share_via))));
			}
		});
		// For type 0 it asks for the list of available trackers (request 2), and that reply opens
		// the attach dialog. For type 1 it asks for confirmation first and then sends request 3.
		tv_attached_attached.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// type 0: no tracker attached, type 1: tracker attached
				if(type == 0){
					process(2);
				}else if(type == 1){
					ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

						@Override
						public void onYes() {
							process(3);
						}

						@Override
						public void onNo() {

						}
					}, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,getResources().getString(R.string.confirm_deattch)), null).show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
				}
			}
		});

		// The maximum-speed input is shown only while the speed alert is checked.
		cb_speed.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1)
					rl_maxSpeed.setVisibility(View.VISIBLE);
				else
					rl_maxSpeed.setVisibility(View.GONE);

			}
		});

		// Checking parking shows the all/custom choice, with the date row visible only when custom
		// is selected. Unchecking hides both.
		cb_parking.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					radioGroup.setVisibility(View.VISIBLE);
					ll_parking_date.setVisibility(View.VISIBLE);
					if(rb_parking_all.isChecked()){
						ll_parking_date.setVisibility(View.GONE);
					}else{
						ll_parking_date.setVisibility(View.VISIBLE);
					}
				}else{
					radioGroup.setVisibility(View.GONE);
					ll_parking_date.setVisibility(View.GONE);
				}

			}
		});

		btn_apply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty speed field is refilled from the loaded alert's maxSpeed before saving,
				// so saveDeviceSetting parses a number. For example, a blank field with a stored
				// 80 saves 80.
				if(et_maxSpeed.getText() ==  null || et_maxSpeed.getText().toString().isEmpty()){
					et_maxSpeed.setText(alert.getMaxSpeed()+"");
					et_maxSpeed.setSelection(et_maxSpeed.getText().length());
				}
					// The save runs whether or not the field had to be refilled.
					saveDeviceSetting();
			}
		});

		// Regenerating uses the same confirm, date and time flow as switching sharing on, so a new
		// link always comes with a new expiry.
		tv_regenerate_link.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAsset();
			}
		});

		// This header toggles ll_reff_device_settings, while the rl_device_settings header below
		// toggles ll_reff_alert_settings. The current visibility decides between collapse and
		// expand, and the arrow turns to match.
		rl_alert_settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(ll_reff_device_settings.getVisibility() == View.VISIBLE){
					Utils.collapseText(ll_reff_device_settings);
					Utils.rotateArrow(iv_alert_setting_arrow, true);
				}else{
					Utils.expandText(ll_reff_device_settings);
					Utils.rotateArrow(iv_alert_setting_arrow, false);
				}				
			}
		});

		rl_immobilizer_settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(ll_reff_immobilizer_settings.getVisibility() == View.VISIBLE){
					Utils.collapseText(ll_reff_immobilizer_settings);
					Utils.rotateArrow(iv_device_immobilizer_arrow, true);
				}else{
					Utils.expandText(ll_reff_immobilizer_settings);
					Utils.rotateArrow(iv_device_immobilizer_arrow, false);
				}				
			}
		});

		rl_reff_share_settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(ll_reff_share_settings.getVisibility() == View.VISIBLE){
					Utils.collapseText(ll_reff_share_settings);
					Utils.rotateArrow(iv_share_setting_arrow, true);
				}else{
					Utils.expandText(ll_reff_share_settings);
					Utils.rotateArrow(iv_share_setting_arrow, false);
				}								
			}
		});

		rl_device_settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(ll_reff_alert_settings.getVisibility() == View.VISIBLE){
					Utils.collapseText(ll_reff_alert_settings);
					Utils.rotateArrow(iv_device_setting_arrow, true);
				}else{
					Utils.expandText(ll_reff_alert_settings);
					Utils.rotateArrow(iv_device_setting_arrow, false);
				}						
			}
		});

		// Tapping the geofence card opens the geo-target dialog for the asset.
		findViewById(R.id.cv_geofence_settings).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showGeoTargetDialog();
			}
		});

		iv_attach_route.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRouteListingDialog();
			}
		});

		// The detach option works only when the asset has an id and a route is known. Confirming
		// shows progress and sends request 5, whose reply shows a message and asks the activity to
		// reload.
		iv_reset_route.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(baseActivity.getAsset().getId() != null && routeId != null){
					ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

						@Override
						public void onYes() {
							Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
							process(5);

						}
						@Override
						public void onNo() {
						}
					}, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm_detach))+ " \""+routeName+"\"", null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
				}
			}
		});


	}

	/**
	 * Dismisses any dialog already open before creating a new one, so only one route list is
	 * shown. The fragment is passed as the OnRouteAttachData listener, so a chosen route arrives
	 * in attachRoute.
	 */
	private void showRouteListingDialog(){
		if(routeListingForAssetDialog != null){
			routeListingForAssetDialog.dismiss();
			routeListingForAssetDialog = null;
		}
		routeListingForAssetDialog = new RouteListingForAssetDialog(baseActivity, this);
		routeListingForAssetDialog.show();
	}


	/**
	 * Empties the container first so repeated refreshes do not duplicate buttons. It then inflates
	 * one button per command, labelled with getLabel, and a button's click opens the password
	 * dialog for that command's getCmd value. A null command list leaves the container empty.
	 */
	private void immobilizerCommandView() {
		ll_immobilize_command.removeAllViews();
		if (baseActivity.getAsset().getImCommands() != null) {
			for (final Command command : baseActivity.getAsset().getImCommands()) {
				View view = LayoutInflater.from(baseActivity).inflate(R.layout.immobilize_command_view, null);
				FontButton btn_immobilize_apply = (FontButton) view.findViewById(R.id.btn_immobilize_apply);
				btn_immobilize_apply.setText(command.getLabel());
				btn_immobilize_apply.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						createDialogImmobilizePass(command.getCmd());
					}
				});

				ll_immobilize_command.addView(view);
			}
		}
	}

	/**
	 * super.onClick runs first so the base class still handles its own views. Only the two time
	 * labels are handled here.
	 */
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_start_time:
			timePickerStart();
			break;
		case R.id.tv_end_time:
			timePickerEnd();
			break;
		default:
			break;
		}
	}
	/**
	 * Opens on the previously chosen start time, or on the current time when none is chosen, in
	 * 12-hour mode.
	 */
	private void timePickerStart(){
		Calendar mcurrentTime = Calendar.getInstance();
		if(startTime != null){
			mcurrentTime = startTime;
		}
		TimePickerDialog mTimePicker;
		mTimePicker = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
				// Starts from the current moment and replaces only the hour and minute, so the
				// stored value carries today's date and the current seconds. Choosing 18:00 at
				// 09:30:15 stores today 18:00:15.
				Calendar time = Calendar.getInstance();
				time.set(Calendar.HOUR_OF_DAY, selectedHour);
				time.set(Calendar.MINUTE, selectedMinute);
				tv_start_time.setText(timeFormat.format(time.getTime()));
				tv_start_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
				startTime = time;
			}
		}, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), false);
		mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTimePicker.setTitle("");
		mTimePicker.show();
	}

	/**
	 * Without a start time it shows a toast instead of a picker, so an end time can only be set
	 * after a start time. Otherwise it opens on the previous end time, or on the current time.
	 */
	private void timePickerEnd(){
		if(startTime != null){
			Calendar mcurrentTime = Calendar.getInstance();
			if(endTime != null){
				mcurrentTime = endTime;
			}
			TimePickerDialog mTimePicker;
			mTimePicker = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
					// Built the same way as the start time: today's date, the chosen hour and
					// minute, and the current seconds.
					Calendar time = Calendar.getInstance();
					time.set(Calendar.HOUR_OF_DAY, selectedHour);
					time.set(Calendar.MINUTE, selectedMinute);
					tv_end_time.setText(timeFormat.format(time.getTime()));
					tv_end_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
					endTime = time;
				}
			}, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), false);
			mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mTimePicker.setTitle("");
			mTimePicker.show();
		}else{
			GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_time)), 0);
		}
	}

	/**
	 * Has two parts. The first is a full repaint that runs only while isRefresh is true. The
	 * second is the route section, which runs on every call. Progress is hidden in both paths.
	 */
	@Override
	public void refreshFragment() {
		if(isRefresh){
			Utils.hideProgress(baseActivity);
			if(baseActivity != null && baseActivity.getAsset() != null){
				// Each alert row is shown only when getAlertsAvai() contains its name: "speed",
				// "ignition", "parking" or "geoFence". If none of the four match, the whole alert
				// container is hidden even though it was made visible just above.
				if(!baseActivity.getAsset().getAlertsAvai().isEmpty()){
					alert_container_parent.setVisibility(View.VISIBLE);

					boolean isAlertExist = false;
					if(baseActivity.getAsset().getAlertsAvai().contains("speed")){
						rl_speed_parent.setVisibility(View.VISIBLE);
						isAlertExist = true;
					}else{
						rl_speed_parent.setVisibility(View.GONE);
					}

					if(baseActivity.getAsset().getAlertsAvai().contains("ignition")){
						findViewById(R.id.rl_ignition_line).setVisibility(View.VISIBLE);
						rl_ignition.setVisibility(View.VISIBLE);
						isAlertExist = true;
					}else{
						findViewById(R.id.rl_ignition_line).setVisibility(View.GONE);
						rl_ignition.setVisibility(View.GONE);
					}

					if(baseActivity.getAsset().getAlertsAvai().contains("parking")){
						findViewById(R.id.rl_parking_line).setVisibility(View.VISIBLE);
						rl_parking.setVisibility(View.VISIBLE);
						isAlertExist = true;
						// A visible parking row also loads the saved window into the pickers and
						// the radio buttons.
						parkingTimeFillData();
					}else{
						findViewById(R.id.rl_parking_line).setVisibility(View.GONE);
						rl_parking.setVisibility(View.GONE);
					}

					// Geofence additionally needs the account's geoTag feature. Without it, the
					// separate geofence settings card is hidden along with the row.
					if(baseActivity.getAsset().getAlertsAvai().contains("geoFence") && d.getCurrentUser().getAccount() != null && d.getCurrentUser().getAccount().getFeatures().isGeoTag()){
						cv_geofence_settings.setVisibility(View.VISIBLE);
						findViewById(R.id.rl_geofence_line).setVisibility(View.VISIBLE);
						rl_geofence.setVisibility(View.VISIBLE);
						isAlertExist = true;
					}else{
						cv_geofence_settings.setVisibility(View.GONE);
						findViewById(R.id.rl_geofence_line).setVisibility(View.GONE);
						rl_geofence.setVisibility(View.GONE);
					}

					if(!isAlertExist){
						alert_container_parent.setVisibility(View.GONE);
					}

				}else{
					alert_container_parent.setVisibility(View.GONE);
				}
				// A missing alert becomes a default DeviceAlert, so the reads below and the
				// maximum-speed fallback in Apply have an object to use.
				alert = baseActivity.getAsset().getAlerts();
				if(alert == null){
					alert = new DeviceAlert();
				}
				et_maxSpeed.setText(alert.getMaxSpeed()+"");

				tv_setting_alert.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.setting_alert)));
				tv_speed.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.speed)));
				tv_max_speed.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.max_speed)));
				tv_Kmh.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.Kmh)));
				tv_engine.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.engine)));
				tv_parking.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.parking)));
				tv_geofence.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geofence)));
				tv_setting_device.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.setting_device)));
				tv_subscription.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.subscription)));
				tv_start.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.start)));
				tv_end.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.end))); 
				tv_immobilizer.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.immobilizer)));
				tv_geo_sett.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geo_sett)));

				// Moves the cursor to the end of the freshly set speed value.
				et_maxSpeed.setSelection(et_maxSpeed.getText().length());

				cb_speed.setChecked(alert.isSpeed());

				// The checked state is applied before this fragment is registered as the share
				// listener further down, so on the first pass loading it sends no share request.
				cb_share.setChecked(baseActivity.getAsset().isShared());
				tv_link_text.setText(baseActivity.getAsset().getRideURL());
				tv_link_heading.setText(baseActivity.getAsset().getLinkString());
				if(baseActivity.getAsset().isShared()){
					ll_reff_link.setVisibility(View.VISIBLE);
				}else{
					ll_reff_link.setVisibility(View.GONE);
				}
				// Also restores the listener that shareAsset removes while a share-on request is
				// in flight.
				cb_share.setOnCheckedChangeListener(this);

				cb_ignition.setChecked(alert.isIgnition());
				cb_geofence.setChecked(alert.isGeoFence());
				cb_parking.setChecked(alert.isParking());

				// Subscription dates are shown only when the asset has a subscription, and the
				// whole card is hidden otherwise.
				if(baseActivity.getAsset().getSubscription() != null){
					cv_device_settings.setVisibility(View.VISIBLE);
					tv_end_date.setText(baseActivity.getAsset().getSubscription().getEndDate());
					tv_starting_date.setText(baseActivity.getAsset().getSubscription().getStartDate()); 
				}else{
					cv_device_settings.setVisibility(View.GONE);
				}

				if(baseActivity.getAsset().isShowState()){
					rl_reff_immobilizer_settings.setVisibility(View.VISIBLE);
				}else{
					rl_reff_immobilizer_settings.setVisibility(View.GONE);
				}


				// Buttons are rebuilt from the asset's commands. The immobilizer card needs the
				// feature on both the asset and the account, and its checkbox then mirrors the
				// asset's current immobilizer state.
				if(baseActivity.getAsset().getImCommands()!=null){
					immobilizerCommandView();
				}
				if(baseActivity.getAsset().getFeatures().isImmobilizer() && d.getCurrentUser().getAccount() != null && d.getCurrentUser().getAccount().getFeatures().isImmobilizer()){
					cv_immobilizer.setVisibility(View.VISIBLE);
					cb_immobilizer_settings.setChecked(baseActivity.getAsset().isImmobilizerState());
				}else{
					cv_immobilizer.setVisibility(View.GONE);
				}

				// The share card depends only on the account's assetShare feature.
				if(d.getCurrentUser().getAccount() != null && d.getCurrentUser().getAccount().getFeatures().isAssetShare()){
					cv_share_container_parent.setVisibility(View.VISIBLE);
					tv_setting_share.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.share)));

				}else{
					cv_share_container_parent.setVisibility(View.GONE);
				}

				// Attach state drives the status text, the button label and type, and hides the
				// subscription data when no tracker is attached.
				if (baseActivity.getAsset().isAttach()) {
					tv_asset_status.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.trcker_attch)));
					tv_attached_attached.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.deattach)));
					type=1;

					findViewById(R.id.ll_reff_subscription_data).setVisibility(View.VISIBLE);
				} else {
					tv_asset_status.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_trckr_attch)));
					tv_attached_attached.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geo_attach)));
					type=0;
					findViewById(R.id.ll_reff_subscription_data).setVisibility(View.GONE);
				}
				// Both action labels take their background from the configured common button
				// colour and the application-wide button text colour.
				Utils.setBackground(d.getConfig().getUi().getColors().getCommon().getButtonbck(), tv_attached_attached);
				tv_attached_attached.setTextColor(TrackApplication.buttonText);
				Utils.setBackground(d.getConfig().getUi().getColors().getCommon().getButtonbck(), tv_regenerate_link);
				tv_regenerate_link.setTextColor(TrackApplication.buttonText);
				

			}
			// Cleared after the block even when the asset was missing. Later calls then skip the
			// full repaint until a tracker, detach or share flow sets the flag again.
			isRefresh = false;
		}

		if(baseActivity != null && baseActivity.getAsset() != null){

			// Both the route id and the name must be present to count as attached. Otherwise both
			// fields are nulled, which hides the detach icon and makes its click guard fail.
			if(baseActivity.getAsset().getRouteId() != null && baseActivity.getAsset().getRouteName()!=null){
				routeName= baseActivity.getAsset().getRouteName();
				routeId = baseActivity.getAsset().getRouteId();
				tv_vehicle_name.setVisibility(View.VISIBLE);
				tv_vehicle_name.setText("("+baseActivity.getAsset().getRouteName() +")");
				iv_reset_route.setVisibility(View.VISIBLE);
				iv_attach_route.setVisibility(View.GONE);
				Utils.hideProgress(baseActivity);
			}else{
				iv_reset_route.setVisibility(View.GONE);
				iv_attach_route.setVisibility(View.VISIBLE);
				tv_vehicle_name.setVisibility(View.GONE);
				routeId=null;
				routeName = null;
				Utils.hideProgress(baseActivity);
			}
		}

	}

	/**
	 * Replaces any open attach dialog. It passes the trackers from request 2 and the asset id. On
	 * close it asks the activity for process(0), marks a refresh pending and shows progress, so
	 * the attach state is repainted.
	 */
	private void showAvailableTracker() {
		if(trackerAttachDialog != null){
			trackerAttachDialog.dismiss();
			trackerAttachDialog = null;
		}
		trackerAttachDialog = new TrackerAttachDialog(baseActivity, new OnDialogCloseListener() {

			@Override
			public void onClose(String value, String value2, int index) {
				baseActivity.process(0);
				isRefresh = true;
				Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
			}
		},trackerResponse, baseActivity.getAsset().getId());
		trackerAttachDialog.show();
	}

	private TrackerAttachDialog trackerAttachDialog;

	/**
	 * Returns at once if the dialog is already showing, so a double tap does not stack dialogs.
	 * Setting the layout again on each open gives an empty password field and listeners bound to
	 * the current command.
	 */
	private void createDialogImmobilizePass(final String command) {
		if (dialogImmobilizePass != null  && dialogImmobilizePass.isShowing()) {
			return;
		} else if (dialogImmobilizePass == null) {
			dialogImmobilizePass = new Dialog(baseActivity);
			dialogImmobilizePass.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialogImmobilizePass.setContentView(R.layout.dialog_immobilize_pass);
		LinearLayout immobilize_main = (LinearLayout)dialogImmobilizePass.findViewById(R.id.ll_immobilize_main);
		immobilize_main.setBackgroundColor(TrackApplication.background);
		dialogImmobilizePass.show();
		dialogImmobilizePass.findViewById(R.id.btn_immobilize_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogImmobilizePass.dismiss();
					}
				});
		final FontEditTextView pass = (FontEditTextView)dialogImmobilizePass.findViewById(R.id.et_immobilize_pass);
		dialogImmobilizePass.findViewById(R.id.btn_immobilize_post_apply).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty password shows a toast and sends nothing. Otherwise the request
						// is built, sent as request 1, and the dialog is closed.
						if (Utils.isNotEmpty(pass.getText().toString())) {
							immobilize = new CommandRequest();
							immobilize.setCommand(command);
							immobilize.setPassword(pass.getText().toString());
							immobilize.setAssetId(baseActivity.getAsset().getId());
							process(1);
							dialogImmobilizePass.dismiss();
							Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
						} else {
							GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.pass_proceed)), 0);
						}
					}
				});
	}

	/**
	 * Builds a new DeviceAlert from the on-screen controls rather than editing the loaded one, so
	 * fields not set here keep DeviceAlert's defaults.
	 */
	private void saveDeviceSetting(){
		alert = new DeviceAlert();
		alert.setSpeed(cb_speed.isChecked());
		alert.setIgnition(cb_ignition.isChecked());
		alert.setParking(cb_parking.isChecked());
		alert.setGeoFence(cb_geofence.isChecked());
		alert.setMaxSpeed(Integer.parseInt(et_maxSpeed.getText().toString()));
		// With parking on, custom mode needs both times and returns with a toast before any
		// request. All-day mode sets timeR instead of a window. With parking off, neither is set.
		if(cb_parking.isChecked()){
			if(rb_parking_custom.isChecked()){
				if(startTime == null){
					GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.select_start_time)), 0);
					return;
				}
				if(endTime == null){
					GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.pl_sl_end_time)), 0);
					return;
				}
				// Stores the full epoch milliseconds of both calendars, including the date each
				// picker left in them, not just the time of day.
				alert.setTime(new Time(startTime.getTimeInMillis(), endTime.getTimeInMillis()));
			}else{
				alert.setTimeR(true);
			}
		}
		// Request 0 sends the new alert. Its reply carries an updated Asset, which onResponse puts
		// on the activity.
		this.process(0);
		Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
	}

	@Override
	public void onNetworkErrorClose() {
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int requstType) {
		Utils.hideProgress(baseActivity);
		if(Utils.handleResponse(this, error, response, baseActivity,requstType)){
			switch (requstType) {
			case 0:
				if(response != null){
					Asset asset = (Asset)response;
					baseActivity.setAsset(asset);
					parkingTimeFillData();
				}
				break;
			case 1:
				break;
			case 2:
				trackerResponse=(TrackerResponse)response;
				showAvailableTracker();
				break;
			case 3:
				isRefresh = true;
				Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
				baseActivity.process(0);
				break;
			case 4:
				isRefresh = true;
				// The reply's getD value is the new share link. When it is null the link row is
				// hidden, as happens after sharing is switched off.
				if(response.getD() != null){
					ll_reff_link.setVisibility(View.VISIBLE);
					tv_link_text.setText(response.getD());
				}else{
					ll_reff_link.setVisibility(View.GONE);
				}
				baseActivity.process(0);
				break;
			case 5:
				if(response!=null){
					if (response.getMsg()!=null) {
						GenericToast.getInstance(baseActivity).show(response.getMsg(), 0);
					}else{
						GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.route_detach_suc)), 0);
					}
					baseActivity.process(0);
				}
				break;
			default:
				break;
			}
		}else{
			// When handleResponse rejects the reply, the share listener is reattached, since a
			// share-on request removed it before it was sent.
			cb_share.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * With no saved window it clears both times, shows hint texts in the hint colour and selects
	 * the all option. Otherwise it rebuilds both calendars from the stored milliseconds and
	 * selects custom. Setting the radio buttons fires their listeners, which set the date row's
	 * visibility.
	 */
	private void parkingTimeFillData(){
		if(baseActivity.getAsset().getAlerts() == null || baseActivity.getAsset().getAlerts().getTime() == null){
			startTime = null;
			endTime = null;
			tv_start_time.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.start_time))); 
			tv_end_time.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.end_time)));
			tv_start_time.setTextColor(getResources().getColor(R.color.textHint));
			tv_end_time.setTextColor(getResources().getColor(R.color.textHint));
			rb_parking_custom.setChecked(false);
			rb_parking_all.setChecked(true);
		}else{
			Calendar mcurrentTime = Calendar.getInstance();
			mcurrentTime.setTimeInMillis(baseActivity.getAsset().getAlerts().getTime().getStart());
			startTime = mcurrentTime;

			mcurrentTime = Calendar.getInstance();
			mcurrentTime.setTimeInMillis(baseActivity.getAsset().getAlerts().getTime().getEnd());
			endTime = mcurrentTime;

			tv_start_time.setText(timeFormat.format(startTime.getTimeInMillis()));
			tv_end_time.setText(timeFormat.format(endTime.getTimeInMillis()));
			tv_start_time.setTextColor(Color.BLACK);
			tv_end_time.setTextColor(Color.BLACK);
			rb_parking_custom.setChecked(true);
			rb_parking_all.setChecked(false);
		}
	}

	/**
	 * Same replace-then-show pattern as the route and tracker dialogs, so at most one geo-target
	 * dialog is open.
	 */
	private void showGeoTargetDialog() {
		if(geoDeviceSettingsDialog != null){
			geoDeviceSettingsDialog.dismiss();
			geoDeviceSettingsDialog = null;
		}
		geoDeviceSettingsDialog = new AssetGeoTargetDialog(baseActivity);
		geoDeviceSettingsDialog.show();
	}

	@Override
	public void onRequestTimeOut() {
	}

	/**
	 * The integer is both the switch key and the request type passed to the API, which is how
	 * onResponse knows which reply it received. Case 4 reads the expiry from i.get(0) and the
	 * on/off flag from i.get(1), as set by onCheckedChanged or shareAsset.
	 */
	@Override
	public void process(int requstType) {
		switch (requstType) {
		case 0:
			// alert settings
			TrackAPIManager.getInstance().updateDeviceSettings(this, alert, d.getCurrentUser(), baseActivity.getAsset().getId(), requstType);
			break;
		case 1:
			// immobilizer command
			TrackAPIManager.getInstance().command(this, immobilize, (ApiURL) d.getConfig().getUrls().get("command"), d.getCurrentUser(), requstType);
			break;
		case 2:
			// available trackers to attach
			TrackAPIManager.getInstance().trackers(this, d.getCurrentUser(), requstType,baseActivity.getAsset().getId());
			break;
		case 3:
			// detach tracker
			TrackAPIManager.getInstance().deattach(this, d.getCurrentUser(), requstType, baseActivity.getAsset().getTrackerId(),baseActivity.getAsset().getId());
			break;
		case 4:
			// share link on/off
			TrackAPIManager.getInstance().share(this, d.getCurrentUser(), requstType, baseActivity.getAsset().getId(), i.get(0), (Boolean)i.get(1));
			break;
		case 5:
			// detach route
			TrackAPIManager.getInstance().routeVehicleDetach(this, d.getCurrentUser(), baseActivity.getAsset().getId(), routeId, requstType);
			break;
		default:
			break;
		}
	}

	@Override
	public Object getEntity(int count) {
		return null;
	}

	/**
	 * Unlike a direct refreshFragment call, this skips the route section too when no refresh is
	 * pending.
	 */
	public void refreshFragmentNoData() {
		if (isRefresh) {
			refreshFragment();
		}
	}

	/**
	 * Only the share checkbox is handled. Checking it immediately reverts it to unchecked, with
	 * the listener removed so the revert does not recurse, and starts the expiry flow; the box
	 * shows as checked only after the server confirms and the screen is repainted. Unchecking
	 * sends request 4 with a null expiry and false.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		if(arg0.getId() == cb_share.getId()){
			if(arg1){
				cb_share.setOnCheckedChangeListener(null);
				cb_share.setChecked(false);
				cb_share.setOnCheckedChangeListener(this);
				shareAsset();
			}else{
				i.put(0, null);
				i.put(1, false);
				Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
				process(4);
			}
		}		

	}

	/**
	 * The flow is a confirmation, then a date picker, then a time picker, and finally request 4
	 * with the chosen moment as the expiry. The time picker opens on the current hour and minute.
	 * Choosing tomorrow at 18:30 stores tomorrow's 18:30 in local time, with the current seconds
	 * kept by Calendar.set.
	 */
	private void shareAsset(){
		final Calendar calendar = Calendar.getInstance();
		// Moving one day ahead makes the date picker open on tomorrow, and Calendar.add handles
		// the rollover, so 31 January becomes 1 February.
		calendar.add(Calendar.DATE, 1);
		ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

			@Override
			public void onYes() {				
				DatePickerDialog datePicker = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, final int y, final int m, final int date) {
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						TimePickerDialog timePicker = new TimePickerDialog(baseActivity,  new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
								Calendar time = Calendar.getInstance();
								time.set(y, m, date, hourOfDay, minute);
								i.put(0, time.getTimeInMillis());
								i.put(1, true);
								// The listener is removed before sending, so the refresh after the
								// reply can set the box without starting another share. It is
								// restored by refreshFragment or by the failure branch of
								// onResponse.
								cb_share.setOnCheckedChangeListener(null);
								Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
								process(4);
							}
						}, hour, minute, false);
						timePicker.setTitle(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.select_time)));
						timePicker.show();

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				// Using the current time as the minimum blocks all past days while still allowing
				// today.
				datePicker.getDatePicker().setMinDate(System.currentTimeMillis());
				datePicker.show();
			}

			@Override
			public void onNo() {

			}
		}, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.share_dialog_title)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.share_dialog_info)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.proceed))).show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
	}



	/**
	 * Called through OnRouteAttachData with the chosen route. It records the route's name and id
	 * for the label and any later detach, and shows progress.
	 */
	@Override
	public void attachRoute(RouteList routeList) {
		routeName= routeList.getName();
		routeId = routeList.getId();

		Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);

	}

	@Override
	public void attachVehicle(AssetListForRoute assetListForRoute) {

	}
}
