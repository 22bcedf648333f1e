package com.cyrobex.track.dialog;
import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormDateRange;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoLatLng;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * A dialog to display ticket info
 */

public class TicketDialog extends Dialog implements View.OnClickListener, APICallBack, OnDateFilter, OnFomMulData,
        OnGetFormFields, OnGetLocation, OnSerReqCusEmp, PermissionReceiver {
	/**
	 * Rebuilt on each click of a sound row, so it describes only the row whose recording flow was
	 * started last.
	 */
	private MulImageData mulImageData;
	/**
	 * Holds one entry per field, keyed by field id, in field order. Text-like fields store the
	 * input view itself, so its current content is read later. Other fields store the current
	 * value instead: MulImageData, a List, a Long, a String, a GeoLatLng or a FormDateRange. Null
	 * means nothing has been chosen.
	 */
	private LinkedHashMap<String, Object> typeDetailData = new LinkedHashMap<>();
	/**
	 * Maps the id generated for each row to that row's view. A result that arrives later through
	 * tagId can then find the row it belongs to.
	 */
	private Map<Integer, View> bitView = new HashMap<>();
	private BaseActivity baseActivity;
	private List<AddFormField> typeOrderFields = new ArrayList<>();
	/**
	 * Set by a row's click handler just before a camera, signature, map, date or selection flow
	 * starts. It tells the asynchronous result which field to update.
	 */
	private String typeInsideId = null;
	private TrackApplication application;
	/**
	 * Overwritten by each sound click with that row's editable flag, so the recording flow knows
	 * whether changes are allowed.
	 */
	private boolean edit = true;
	/**
	 * Inside the anonymous listeners below, this refers to the listener, so this field passes the
	 * dialog as the callback or permission receiver.
	 */
	private TicketDialog instance = this;
	private String type;
	/**
	 * Key into bitView for the row whose action is pending. It is overwritten on every click that
	 * starts a flow.
	 */
	private int tagId;
	/**
	 * One value shared by the whole dialog. Every geo row that has data overwrites it, and a geo
	 * row without data leaves it as it was. showOnLocMap always receives its current value,
	 * whichever geo row was clicked.
	 */
	private GeoData geoData = null;

	/**
	 * Builds one view per configured form field of the ticket type and adds it to the given container
	 *
	 * @param typeFields       contains all the fields configured for the ticket type
	 * @param editable         true: field view should have edit mode, false: VIEW mode only
	 * @param addDetailsHeight not used by this method
	 * @param childContainer   linear layout container in which view should be displayed
	 * @param innerContainer   inner container to display/hide the ticket config(type config) view
	 * @param isCustomer       true: current ticket is a customers ticket, false: otherwise
	 */
	private void typeDetailsView(final List<AddFormField> typeFields, final boolean editable, final int addDetailsHeight, final LinearLayout childContainer,
								 final RelativeLayout innerContainer, final boolean isCustomer) {
		// A null or empty list returns at once, leaving earlier rows, data and container
		// visibility as they were.
		if (typeFields != null && typeFields.size() > 0) {
			innerContainer.setVisibility(View.VISIBLE);
			typeOrderFields.clear();
			typeOrderFields = typeFields;
			childContainer.removeAllViews();
			typeDetailData.clear();
			bitView.clear();
			childContainer.setVisibility(View.VISIBLE);
			for (final AddFormField typeField : typeFields) {
				// Every field must have a non-null type, or equals throws. A field whose type
				// matches none of the branches gets no row and no entry in typeDetailData.
				if (typeField.getType().equals("text") || typeField.getType().equals("mobile") || typeField.getType().equals("number") || typeField.getType().equals("email")) {
					// Because the view is inflated with a null parent, the layout_* attributes on
					// its root are ignored. The container's default layout params apply when the
					// view is added.
					final View addDetails = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_text_view, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetails.findViewById(R.id.rl_right_view);
					final FontTextView leftText = (FontTextView) addDetails.findViewById(R.id.tv_left_text);
					final AutoValidationEditText rightText = (AutoValidationEditText) addDetails.findViewById(R.id.et_right_text);
					// The input view is stored instead of its text, so later edits are seen when
					// the map is read.
					typeDetailData.put(typeField.getId(), rightText);
					if (typeField.getValue() != null) {
						rightText.setText(typeField.getValue());
					}
					// When isO() is false, the title is passed through getMandatoryString. Every
					// field type below follows this rule.
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					// Email starts with plain text input and the text hint, then swaps to the
					// email hint. Only email rows get the EmailOrMobileValidator.
					if (typeField.getType().equals("text") || typeField.getType().equals("email")) {
						rightText.setInputType(InputType.TYPE_CLASS_TEXT);
						rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_text)));
						if (typeField.getType().equals("email")) {
							rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_email)));
						}
					} else if (typeField.getType().equals("mobile")) {
						rightText.setInputType(InputType.TYPE_CLASS_NUMBER);
						rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_mobile)));
					} else if (typeField.getType().equals("number")) {
						// Number fields accept decimals. Mobile fields accept digits only.
						rightText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_number)));
					}
					// isBg chooses which configured header colour themes the rows: bg or slider.
					// The same colour string also goes to Color.parseColor below, which throws
					// IllegalArgumentException if it is not a valid colour.
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					if (typeField.getType().equals("email")) {
						rightText.setCustomValidator(new EmailOrMobileValidator());
					}
					// The limit counts characters. For example, a limit of 10 rejects the 11th
					// typed character, and text set before the filter is not cut back.
					if (typeField.getTextLimit() != null) {
						rightText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(typeField.getTextLimit())});
					}
					// View mode only disables the input. The prefilled text still appears.
					if (!editable) {
						rightText.setEnabled(false);
					}
					childContainer.addView(addDetails);
				} else if (typeField.getType().equals("picture")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view_sr, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_picture_view);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					final ImageView rightText = (ImageView) addDetailsRelative.findViewById(R.id.iv_picture);
					final RelativeLayout middleContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_middle_container);
					final FontTextView clearText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_clear);
					final FontTextView text = (FontTextView) addDetailsRelative.findViewById(R.id.tv_center_text);
					final ImageView cameraIcon = (ImageView) addDetailsRelative.findViewById(R.id.iv_camera);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_title);
					final ImageView rightText1 = (ImageView) addDetailsRelative.findViewById(R.id.iv_picture_fake);
					final ProgressBar progressBar = (ProgressBar) addDetailsRelative.findViewById(R.id.progressbar);
					if (typeField.getValue() != null) {
						progressBar.setVisibility(View.VISIBLE);
						// An existing image is recorded with flag true and final argument 1. An
						// empty slot gets null, false and 0. The progress bar is shown only when
						// there is an image to load.
						typeDetailData.put(typeField.getId(), new MulImageData(null, typeField.getValue(), true, typeField.getId(), typeField.getType(), 1));
					} else {
						progressBar.setVisibility(View.GONE);
						typeDetailData.put(typeField.getId(), new MulImageData(null, null, false, typeField.getId(), typeField.getType(), 0));
					}
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					text.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_photo)));
					if (typeField.getValue() != null) {
						// The same URL is loaded into both the visible image and the clickable
						// preview image.
						Picasso.with(baseActivity).load(typeField.getValue()).into(rightText);
						Picasso.with(baseActivity).load(typeField.getValue()).into(rightText1);
						middleContainer.setVisibility(View.GONE);
						rightText.setVisibility(View.VISIBLE);
						rightText1.setVisibility(View.VISIBLE);
						clearText.setVisibility(View.VISIBLE);
					} else {
						middleContainer.setVisibility(View.VISIBLE);
						rightText.setVisibility(View.GONE);
						rightText1.setVisibility(View.GONE);
						clearText.setVisibility(View.GONE);
					}
					middleContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// These fields are set before any permission check, because the camera
							// result and the permission result both arrive later and rely on them.
							typeInsideId = typeField.getId();
							type = typeField.getType();
							tagId = viewId;
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
									&& PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								openCamera();
							} else {
								// Registers this dialog as the activity's permission receiver
								// before asking. Each type uses its own request code: 2 for camera
								// and storage on picture rows, 3 for storage alone on signature
								// rows, and 4 for audio and storage on sound rows.
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						}
					});
					cameraIcon.setVisibility(View.VISIBLE);
					// The preview stays clickable in view mode. Only the clear and add controls
					// are hidden below.
					rightText1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							type = typeField.getType();
							tagId = viewId;
							showImageDialog(typeField.getType(), typeField.getValue());
						}
					});
					clearText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							clearImage(clearText, typeField, rightText, rightText1, middleContainer, progressBar);
						}
					});
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
					}
					// In view mode, both the add and clear controls are removed, so the image can
					// only be looked at.
					if (!editable) {
						clearText.setVisibility(View.GONE);
						middleContainer.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("signature")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view_sr, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_picture_view);
					final ImageView rightText = (ImageView) addDetailsRelative.findViewById(R.id.iv_picture);
					final RelativeLayout middleContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_middle_container);
					final FontTextView clearText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_clear);
					final FontTextView text = (FontTextView) addDetailsRelative.findViewById(R.id.tv_center_text);
					final ImageView cameraIcon = (ImageView) addDetailsRelative.findViewById(R.id.iv_camera);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_title);
					final ImageView rightText1 = (ImageView) addDetailsRelative.findViewById(R.id.iv_picture_fake);
					final ProgressBar progressBar = (ProgressBar) addDetailsRelative.findViewById(R.id.progressbar);
					// Signatures are stretched to fill the box instead of keeping their
					// proportions.
					rightText.setScaleType(ImageView.ScaleType.FIT_XY);
					rightText1.setScaleType(ImageView.ScaleType.FIT_XY);
					if (typeField.getValue() != null) {
						progressBar.setVisibility(View.VISIBLE);
						typeDetailData.put(typeField.getId(), new MulImageData(null, typeField.getValue(), true, typeField.getId(), typeField.getType(), 1));
					} else {
						progressBar.setVisibility(View.GONE);
						typeDetailData.put(typeField.getId(), new MulImageData(null, null, false, typeField.getId(), typeField.getType(), 0));
					}
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					text.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.click_here)));
					if (typeField.getValue() != null) {
						Picasso.with(baseActivity).load(typeField.getValue()).into(rightText);
						Picasso.with(baseActivity).load(typeField.getValue()).into(rightText1);
						middleContainer.setVisibility(View.GONE);
						rightText.setVisibility(View.VISIBLE);
						rightText1.setVisibility(View.VISIBLE);
						clearText.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
						middleContainer.setVisibility(View.VISIBLE);
						rightText.setVisibility(View.GONE);
						rightText1.setVisibility(View.GONE);
						clearText.setVisibility(View.GONE);
					}
					// Signature rows reuse the picture layout but hide its camera icon.
					cameraIcon.setVisibility(View.GONE);
					middleContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							tagId = viewId;
							// A signature needs only storage permission, not the camera.
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								openSignature();
							} else {
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										3);
							}
						}
					});
					rightText1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							tagId = viewId;
							showImageDialog(typeField.getType(), typeField.getValue());
						}
					});
					clearText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							clearSignatureDialog(rightText, typeField, rightText1, middleContainer, clearText, progressBar);
						}
					});
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
					}
					if (!editable) {
						clearText.setVisibility(View.GONE);
						middleContainer.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("pictures")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_multi_picture_support_sr, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_picture_view);
					final ImageView cameraIcon = (ImageView) addDetailsRelative.findViewById(R.id.iv_camera);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					final FontTextView text = (FontTextView) addDetailsRelative.findViewById(R.id.tv_center_text);
					final FontTextView clearText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_clear);
					final ImageView addDocuments = (ImageView) addDetailsRelative.findViewById(R.id.iv_add_document);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_title);
					final RelativeLayout middleContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_middle_container);
					final LinearLayout parentImages = (LinearLayout) addDetailsRelative.findViewById(R.id.ll_parent_images);
					final LinearLayout referenceImage = (LinearLayout) addDetailsRelative.findViewById(R.id.ll_reff_image);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					if (typeField.getValue() != null) {
						final List<MulImageData> images = new ArrayList<>();
						// The hint that asks for a first image is hidden once there are saved
						// images.
						addDetailsRelative.findViewById(R.id.tv_add_image_reff).setVisibility(View.GONE);
						// The pictures value must be a JSON array of strings, for example
						// ["a.jpg","b.jpg"], which gives two MulImageData entries. Malformed JSON
						// makes Gson throw. The raw cast only changes the static type to match the
						// TypeToken.
						for (final String name : (List<String>) (List) new Gson().fromJson(typeField.getValue(), new TypeToken<List<String>>() {
						}.getType())) {
							images.add(new MulImageData(null, name, true, typeField.getId(), typeField.getType(), 1));
						}
						// For this type, the map entry is a List of MulImageData, one per image,
						// unlike the single MulImageData stored for picture and signature.
						typeDetailData.put(typeField.getId(), images);
						// This assignment outlasts the loop, so after the build typeInsideId holds
						// the id of the last pictures field that had a value. It stays that way
						// until a click handler sets it again.
						typeInsideId = typeField.getId();
						buildImageContainer(parentImages, images, typeInsideId, middleContainer, referenceImage, clearText, editable);
					} else {
						clearText.setVisibility(View.GONE);
					}
					// The add button and the empty middle area start the same camera flow with the
					// same request code.
					addDocuments.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							type = typeField.getType();
							tagId = viewId;
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
									&& PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								openCamera();
							} else {
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						}
					});
					middleContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							type = typeField.getType();
							tagId = viewId;
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
									&& PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								openCamera();
							} else {
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						}
					});
					clearText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							clearImageMultiple(clearText, typeField, parentImages, middleContainer, referenceImage);
						}
					});
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						addDocuments.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						addDocuments.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
					}
					if (!editable) {
						clearText.setVisibility(View.GONE);
						addDocuments.setVisibility(View.GONE);
						middleContainer.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("geo")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.service_location_view, null);
					final LinearLayout rightContainer = (LinearLayout) addDetailsRelative.findViewById(R.id.ll_location);
					final ImageView rightText = (ImageView) addDetailsRelative.findViewById(R.id.iv_location);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_address);
					final FontTextView address = (FontTextView) addDetailsRelative.findViewById(R.id.tv_location);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					if (typeField.isO()) {
						address.setText(typeField.getTitle());
					} else {
						address.setText(getMandatoryString(typeField.getTitle()));
					}
					if (typeField.getGeoData() != null) {
						leftText.setText(typeField.getGeoData().getAddress());
						// The full GeoData is kept for reopening the map. typeDetailData gets only
						// latitude and longitude, without the address.
						geoData = new GeoData(typeField.getGeoData().getLat(), typeField.getGeoData().getLng(), typeField.getGeoData().getAddress());
						typeDetailData.put(typeField.getId(), new GeoLatLng(typeField.getGeoData().getLat(), typeField.getGeoData().getLng()));
					} else {
						typeDetailData.put(typeField.getId(), null);
						leftText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)) + " " + typeField.getTitle());
					}
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					rightText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If confirmLocEnable() returns false, nothing is recorded and the map
							// does not open.
							if (confirmLocEnable()) {
								typeInsideId = typeField.getId();
								tagId = viewId;
								baseActivity.showOnLocMap(geoData, instance);
							}
						}
					});
					// In view mode the pin, which holds the click listener, is hidden, so the map
					// cannot be opened.
					if (!editable) {
						rightText.setVisibility(View.GONE);
						rightContainer.setEnabled(false);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("list")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_details_list, null);
					final Spinner rightText = (Spinner) addDetailsRelative.findViewById(R.id.spn_data);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_text);
					final ImageView arrowId = (ImageView) addDetailsRelative.findViewById(R.id.iv_arrow);
					arrowId.setVisibility(View.VISIBLE);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					final RelativeLayout relativeLayout = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_list_container);
					if (typeField.getOptions() != null) {
						// Inserts the localized placeholder at index 0 of the field's own option
						// list, not a copy. The list grows by one each time this method runs on
						// the same AddFormField objects, and every real option moves up one index.
						typeField.getOptions().add(0, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_select)));
					}
					rightText.setAdapter(new CustomSpinnerAdapter(typeField.getOptions(), 0));
					if (application.getConfig().getUi().isBg()) {
						relativeLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						arrowId.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						relativeLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						arrowId.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					// The listener is attached before setSelection below, so the initial
					// placeholder selection and the restored selection both go through it. That
					// keeps typeDetailData in step with what the spinner shows.
					rightText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adaptr, View view, int position, long id) {
							// Position 0 is always the placeholder, so it is stored as null rather
							// than as its text. Only positions from 1 up are real choices.
							if (position == 0) {
								typeDetailData.put(typeField.getId(), null);
							} else {
								final String selectedItem = adaptr.getItemAtPosition(position).toString();
								typeDetailData.put(typeField.getId(), selectedItem);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					// Finds the saved value among the options, which now include the placeholder.
					// Example: options [A, B] become [Select, A, B], so a saved value of "B"
					// selects index 2. When the value appears more than once, the last match wins.
					// When it is not found, the spinner stays on the placeholder and the stored
					// value stays null.
					if (typeField.getValue() != null) {
						if (typeField.getOptions() != null && typeField.getOptions().size() > 0) {
							int k = 0;
							for (final String value : typeField.getOptions()) {
								if (value.equals(typeField.getValue())) {
									rightText.setSelection(k);
								}
								k++;
							}
						}
					}
					if (!editable) {
						rightText.setEnabled(false);
						arrowId.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("date_time") || typeField.getType().equals("date") || typeField.getType().equals("day") || typeField.getType().equals("time") || typeField.getType().equals("rating")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_date_view, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_right_view);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_text);
					final FontTextView rightText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_right_text);
					final ImageView arrowId = (ImageView) addDetailsRelative.findViewById(R.id.iv_arrow);
					arrowId.setVisibility(View.VISIBLE);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					// Prompt text uses the hint colour. It switches to black only when a saved
					// value replaces the prompt.
					rightText.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
					if (typeField.getType().equals("date_time")) {
						rightText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_date_time)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							// For date_time, date and time, the value must be epoch milliseconds
							// as decimal text. Non-numeric text makes Long.parseLong throw
							// NumberFormatException. The parsed Long, not the text, is what goes
							// into typeDetailData.
							rightText.setText(com.cyrobex.track.helper.Constants.date_time.format(new Date(Long.parseLong(typeField.getValue()))));
							typeDetailData.put(typeField.getId(), Long.parseLong(typeField.getValue()));
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					} else if (typeField.getType().equals("date")) {
						rightText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							rightText.setText(com.cyrobex.track.helper.Constants.dateFormat.format(new Date(Long.parseLong(typeField.getValue()))));
							typeDetailData.put(typeField.getId(), Long.parseLong(typeField.getValue()));
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					} else if (typeField.getType().equals("time")) {
						rightText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_time)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							rightText.setText(com.cyrobex.track.helper.Constants.timeFormat.format(new Date(Long.parseLong(typeField.getValue()))));
							typeDetailData.put(typeField.getId(), Long.parseLong(typeField.getValue()));
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					} else if (typeField.getType().equals("rating")) {
						rightText.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.sl_rating)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							rightText.setText(typeField.getValue());
							typeDetailData.put(typeField.getId(), typeField.getValue());
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					} else if (typeField.getType().equals("day")) {
						// Day reuses the date prompt, but it keeps its value as text instead of
						// milliseconds.
						rightText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							rightText.setText(typeField.getValue());
							typeDetailData.put(typeField.getId(), typeField.getValue());
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					}
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						arrowId.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						arrowId.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					rightText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker is seeded only when the field arrived with a value. In
							// that case, an entry already picked in typeDetailData overrides the
							// original value. A field that started empty always opens the picker
							// unseeded, and rating never gets a calendar.
							Calendar calendar = null;
							if (typeField.getValue() != null) {
								if (typeField.getType().equals("day")) {
									calendar = AndroidUtils.convertStringToCalendar(typeField.getValue(), "dd/MM/yyyy");
									if (typeDetailData.get(typeField.getId()) != null) {
										calendar = AndroidUtils.convertStringToCalendar((String) typeDetailData.get(typeField.getId()), "dd/MM/yyyy");
									}
								} else if (!typeField.getType().equals("rating")) {
									calendar = Calendar.getInstance();
									calendar.setTime(new Date(Long.parseLong(typeField.getValue())));
									// This cast needs the map entry for date, date_time and time
									// to be a Long, as the branches above store it. The day branch
									// instead reads a String in dd/MM/yyyy form.
									if (typeDetailData.get(typeField.getId()) != null) {
										calendar = Calendar.getInstance();
										calendar.setTime(new Date((long) typeDetailData.get(typeField.getId())));
									}
								}
							}
							// The type is passed on so the shared date picker can tell date_time,
							// date and day apart.
							if (typeField.getType().equals("date_time")) {
								datePickerForm(rightText, typeField.getId(), calendar, typeField.getType());
							} else if (typeField.getType().equals("date") || typeField.getType().equals("day")) {
								datePickerForm(rightText, typeField.getId(), calendar, typeField.getType());
							} else if (typeField.getType().equals("time")) {
								timePickerForm(rightText, typeField.getId(), calendar);
							} else if (typeField.getType().equals("rating")) {
								ratingDialog(typeField, rightText);
							}
						}
					});
					if (!editable) {
						rightText.setEnabled(false);
						arrowId.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("date_range")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_date_range_view, null);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_title);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_date_range);
					final FontTextView dateRange = (FontTextView) addDetailsRelative.findViewById(R.id.tv_date_range);
					final ImageView calendar = (ImageView) addDetailsRelative.findViewById(R.id.iv_date);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						calendar.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						calendar.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					if (typeField.getRange() != null) {
						dateRange.setText(typeField.getRange().getStart() + " - " + typeField.getRange().getEnd());
						dateRange.setTextColor(Color.BLACK);
						// The range is copied into a new FormDateRange, so the picker edits that
						// copy and not the field model.
						typeDetailData.put(typeField.getId(), new FormDateRange(typeField.getRange().getStart(), typeField.getRange().getEnd()));
					} else {
						dateRange.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_date_range)));
						dateRange.setTextColor(Color.LTGRAY);
						typeDetailData.put(typeField.getId(), null);
					}
					rightContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							tagId = viewId;
							// This passes the current range, which is null when none has been
							// chosen. The dialog is the OnDateFilter that receives the new range.
							new DatePickerHelper(baseActivity, instance, true,
									(FormDateRange) typeDetailData.get(typeField.getId()), typeField);
						}
					});
					if (!editable) {
						calendar.setVisibility(View.GONE);
						rightContainer.setEnabled(false);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("sound")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_sound_view, null);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_title);
					final ImageView rightText = (ImageView) addDetailsRelative.findViewById(R.id.iv_record);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					if (application.getConfig().getUi().isBg()) {
						rightText.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightText.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					if (typeField.getValue() != null) {
						rightText.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.play));
						// The (Uri) cast picks the MulImageData constructor overload that takes a
						// Uri. A bare null would be ambiguous between overloads. For this type the
						// text limit value is passed through to MulImageData.
						typeDetailData.put(typeField.getId(), new MulImageData((Uri) null, typeField.getValue(), false, typeField.getTextLimit()));
						rightText.setEnabled(true);
					} else {
						// When a recording exists, the button stays enabled even in view mode so
						// it can still be played. It is disabled only when there is nothing to
						// play and the field cannot be edited.
						if (!editable) {
							rightText.setEnabled(false);
						} else {
							rightText.setEnabled(true);
						}
						typeDetailData.put(typeField.getId(), new MulImageData((Uri) null, null, false, typeField.getTextLimit()));
					}
					rightText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							tagId = viewId;
							edit = editable;
							// Built from the field's original value, not from what typeDetailData
							// holds after a new recording.
							if (typeField.getValue() != null) {
								mulImageData = new MulImageData((Uri) null, typeField.getValue(), false, typeField.getTextLimit());
							} else {
								mulImageData = new MulImageData((Uri) null, null, false, typeField.getTextLimit());
							}
							// The type tag depends only on whether the ticket belongs to a
							// customer. The same field gets CUSTOMER or TYPE accordingly.
							if (isCustomer) {
								mulImageData.setType("CUSTOMER");
							} else {
								mulImageData.setType("TYPE");
							}
							// Recording needs both audio and storage permission. Without them the
							// request goes out with code 4, and the flow resumes only through the
							// permission callback.
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
									&& PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								soundRecord();
							} else {
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
										4);
							}
						}
					});
					if (!editable) {
						rightText.setColorFilter(Color.LTGRAY);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("textarea")) {
					final View addDetails = LayoutInflater.from(baseActivity).inflate(R.layout.text_area_view, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetails.findViewById(R.id.rl_text_area_box);
					final FontEditTextView rightText = (FontEditTextView) addDetails.findViewById(R.id.et_text_area);
					final FontTextView leftText = (FontTextView) addDetails.findViewById(R.id.tv_text_area_heading);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					if (typeField.getValue() != null) {
						rightText.setText(typeField.getValue());
					} else {
						// The hint is set only when there is no value, so a prefilled text area
						// shows no hint once it is cleared.
						rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.text_here)));
					}
					typeDetailData.put(typeField.getId(), rightText);
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					if (!editable) {
						rightText.setEnabled(false);
					}
					childContainer.addView(addDetails);
				} else if (typeField.getType().equals("boolean_type")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.boolean_view, null);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_text);
					final CheckBox rightText = (CheckBox) addDetailsRelative.findViewById(R.id.cb_right);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					if (typeField.getValue() != null) {
						// Only the exact text "true" checks the box. Any other value unchecks it.
						// A null value leaves the layout's default state.
						if (typeField.getValue().equals("true")) {
							rightText.setChecked(true);
						} else {
							rightText.setChecked(false);
						}
					}
					// The CheckBox is stored so its state at read time is what counts.
					typeDetailData.put(typeField.getId(), rightText);
					if (!editable) {
						rightText.setEnabled(false);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("multiple_selection")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_multiple_selection_view, null);
					final FontTextView titleTV = (FontTextView) addDetailsRelative.findViewById(R.id.tv_title);
					final FlowLayout dataLayout = (FlowLayout) addDetailsRelative.findViewById(R.id.ll_add_data);
					final RelativeLayout addEmployee = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_add_btn);
					final ImageView addEmp = (ImageView) addDetailsRelative.findViewById(R.id.iv_add_employee);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					if (typeField.isO()) {
						titleTV.setText(typeField.getTitle());
					} else {
						titleTV.setText(getMandatoryString(typeField.getTitle()));
					}
					if (application.getConfig().getUi().isBg()) {
						addEmployee.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						dataLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						addEmp.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						addEmployee.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						dataLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						addEmp.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					if (typeField.getValues() != null) {
						buildData(typeField.getValues(), dataLayout, editable);
						// The field's own values list is stored and also handed to the selection
						// dialog, so both work on that same list. A null entry is passed on as
						// null.
						typeDetailData.put(typeField.getId(), typeField.getValues());
					} else {
						typeDetailData.put(typeField.getId(), null);
					}
					addEmployee.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							tagId = viewId;
							// The options offered come straight from the field. The current
							// selection is read from typeDetailData at click time, not at build
							// time.
							baseActivity.showFormMultipleDataDialog(typeField.getOptions(),
									(List) typeDetailData.get(typeField.getId()), instance);
						}
					});
					// Existing selections are still shown in view mode. Only the add button is
					// removed.
					if (!editable) {
						addEmployee.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				}
			}
		}
	}

}
