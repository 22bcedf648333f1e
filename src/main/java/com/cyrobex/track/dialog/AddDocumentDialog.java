/*
 * Shows a full-screen form for creating, updating or deleting a document record. The form holds a
 * title, a type from the customer configuration, an optional vehicle, an optional expiry date and
 * a row of image thumbnails. A null Document opens the form in create mode; a non-null one opens
 * update mode, with its fields, images and a delete button filled in. New images come from the
 * camera or gallery through the host activity, are cropped with UCrop, scaled, encoded by
 * Utils.bitMapToString and kept in memory until submit. On submit the form is checked against the
 * rules for the selected type, a DocumentUploadRequest is built and sent through TrackAPIManager,
 * and onResponse refreshes the host's document list and closes the dialog. process and onResponse
 * share one request numbering: 1 vehicle list, 2 create, 3 update, 4 delete.
 */
package com.cyrobex.track.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnPostResult;
import com.cyrobex.track.api.listeners.OnVehicleSelectedListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Document;
import com.cyrobex.track.model.DocumentType;
import com.cyrobex.track.model.DocumentUploadRequest;
import com.cyrobex.track.model.UploadImageResponse;
import com.cyrobex.track.model.VehicleListingResponse;
import com.cyrobex.track.model.VehicleResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Dialog for adding or updating a document with its images.
 */
public class AddDocumentDialog extends Dialog implements OnClickListener,
		APICallBack, OnVehicleSelectedListener {
	/**
	 * Request codes passed to baseActivity.startActivityForResult; onActivityResult compares them
	 * to tell a camera result from a gallery result.
	 */
	private static final int CAMERA_CODE = 101, GALLERY_CODE = 201;
	private FontEditTextView et_title;
	private Spinner spn_doc_type;
	private FontTextView et_vehicle_listing, et_exp_date;
	private ImageView iv_attach, iv_delete;
	private RelativeLayout rl_add_doc;
	private LinearLayout doc_LinearLayout, ll_reff_vehicle_tab,ll_reff_expiry_date;
	/**
	 * Content URI of the camera output file, set before the capture intent starts and read back in
	 * onActivityResult, because the camera branch crops from this URI rather than from the
	 * returned Intent.
	 */
	private Uri filepath;
	private ImageView iv_done;
	private TextView header_title;
	private TrackApplication application;
	private Calendar newCalendar;
	private BaseActivity start;
	private AssetDetailActivity assetDetailActivity;
	private List<String> spn_doc_type_list = new ArrayList<String>();
	/**
	 * id is the asset the document is attached to, set from the constructor's asset, the edited
	 * document or onVehicleSelect; document_id is sent only with update requests.
	 */
	private String id, document_id;
	/**
	 * Expiry time in epoch milliseconds; null or 0 both count as "no expiry chosen" in the submit
	 * checks.
	 */
	private Long expiryDate;
	/**
	 * Every thumbnail view added to the strip; its size decides whether the add-document
	 * placeholder or the attach icon is shown.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Scratch storage keyed by request number: key 2 holds the DocumentUploadRequest used by both
	 * create and update, and key 0 the last encoded image string.
	 */
	private Map<Integer, Object> input = new HashMap<Integer, Object>();
	/**
	 * Image keys sent as the request's thumb list: server image ids for existing images and
	 * encoded strings for newly picked ones, so removing a key here also drops that image from the
	 * next submit.
	 */
	private List<String> uploadedImages = new ArrayList<String>();
	/**
	 * 0 selects the create request (2) on submit, 1 the update request (3); it becomes 1 only when
	 * a Document is passed in.
	 */
	private int apiType = 0;
	private Document document;
	/**
	 * Images already on the server, image id to URL, redrawn with Picasso by updateImageViews.
	 */
	private Map<String, String> images = new HashMap<String, String>();
	/**
	 * Newly picked images, keyed by their encoded string, holding the scaled bitmap so the strip
	 * can be redrawn without decoding again.
	 */
	private Map<String,Bitmap> imagesCreate = new HashMap<String, Bitmap>();
	private Asset asset;
	/**
	 * Holds the Document waiting for deletion under key 4, because process only receives the
	 * request number.
	 */
	private Map<Integer, Object> temp = new HashMap<Integer, Object>();
	/**
	 * Listener reference handed to TrackAPIManager and DocumentVehicleAttachDialog, so responses
	 * and vehicle selections come back to this dialog.
	 */
	private AddDocumentDialog instance = this;
	private AppCompatActivity baseActivity;
    private DocumentVehicleAttachDialog documentVehicleAttachDialog;

	/**
	 * The context must be a BaseActivity or an AssetDetailActivity; for any other context
	 * baseActivity stays null and the getApplication call below throws a NullPointerException.
	 */
	public AddDocumentDialog(Context context, Document document) {
		super(context, R.style.add_vehicle_dialog);
		uploadedImages = new ArrayList<String>();
		// Keeps the soft keyboard hidden when the dialog opens, so the title field does not bring
		// it up at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
		if (context instanceof BaseActivity) {
			start = (BaseActivity) context;
            baseActivity=start;
		} else if (context instanceof AssetDetailActivity) {
            assetDetailActivity = (AssetDetailActivity) context;
            baseActivity=assetDetailActivity;
		}
        application=(TrackApplication)baseActivity.getApplication();
		this.document = document;
		if (this.document != null) {
			apiType = 1;
		}
	}

	/**
	 * Same setup as the two-argument constructor, and also records the asset; onCreate then fills
	 * in the vehicle field and id from that asset.
	 */
	public AddDocumentDialog(Context context, Document document,
			Asset currentAsset) {
		super(context, R.style.add_vehicle_dialog);
		uploadedImages = new ArrayList<String>();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
		if (context instanceof BaseActivity) {
			start = (BaseActivity) context;
            baseActivity=start;
		} else if (context instanceof AssetDetailActivity) {
			assetDetailActivity = (AssetDetailActivity) context;
            baseActivity=assetDetailActivity;
		}
        application=(TrackApplication)baseActivity.getApplication();
		this.document = document;
		if (this.document != null) {
			apiType = 1;
		}
		this.asset = currentAsset;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up here rather than in the constructor, because setContentView must run
		// first for findViewById to return them.
		setContentView(R.layout.dialog_add_doc);
		View boarder=(View)findViewById(R.id.view_boarder);
		iv_done = (ImageView) findViewById(R.id.iv_done);
        ll_reff_vehicle_tab=(LinearLayout)findViewById(R.id.ll_reff_vehicle_tab);
        // The vehicle and expiry rows start hidden; the spinner listener shows them according to
        // the selected document type.
        ll_reff_vehicle_tab.setVisibility(View.GONE);
        ll_reff_expiry_date=(LinearLayout)findViewById(R.id.ll_reff_expiry_date);
        ll_reff_expiry_date.setVisibility(View.GONE);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
        et_title=(FontEditTextView)findViewById(R.id.et_title);
        spn_doc_type=(Spinner)findViewById(R.id.spn_doc_type);
		et_vehicle_listing = (FontTextView)findViewById(R.id.et_vehicle_listing);
        et_exp_date=(FontTextView)findViewById(R.id.et_exp_date);
		ImageView iv_add_document = (ImageView) findViewById(R.id.iv_add_document);
		rl_add_doc = (RelativeLayout) findViewById(R.id.rl_add_doc);
		HorizontalScrollView horizontalScrollview = (HorizontalScrollView)findViewById(R.id.horizontal_scrollview);
        RelativeLayout rl_exp_date=(RelativeLayout)findViewById(R.id.rl_exp_date);
        iv_attach=(ImageView)findViewById(R.id.iv_attach);
        View header=(View)findViewById(R.id.header_layout);
		// Thumbnails go into this horizontal LinearLayout created in code, which is the single
		// child of the HorizontalScrollView so the row can scroll sideways.
		doc_LinearLayout = new LinearLayout(baseActivity);
		doc_LinearLayout.removeAllViews();
		doc_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		doc_LinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		horizontalScrollview.addView(doc_LinearLayout);

        // The ui config flag chooses whether inputs and icons are tinted with the header
        // background colour or with the slider colour; both branches style the same views.
        if(application.getConfig().getUi().isBg()){
            boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_doc_type.setBackground( Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_vehicle_listing.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_exp_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_document.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_attach.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_add_doc.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_doc_type.setBackground( Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_vehicle_listing.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_exp_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_document.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_attach.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_add_doc.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // The home icon and done icon are always tinted with the slider colour, whichever branch
        // ran above.
        ImageView btnHome=(ImageView)findViewById(R.id.btnHome);btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setVisibility(View.VISIBLE);

		Utils.setBackground(application.getConfig().getUi()
				.getColors().getHeader().getBg(), header);
		header_title = (TextView) findViewById(R.id.title);
		header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources()
				.getString(R.string.add_document)));
		Utils.setTextColor(application.getConfig()
				.getUi().getColors().getHeader().getTitle(), header_title);
        // The header logo works as the close button; see onClick.
        findViewById(R.id.header_home_logo).setOnClickListener(this);

		iv_attach.setOnClickListener(this);
		rl_add_doc.setOnClickListener(this);
		rl_exp_date.setOnClickListener(this);
		iv_done.setOnClickListener(this);
		et_vehicle_listing.setOnClickListener(this);
		// When the dialog was opened for an asset, the vehicle is fixed to it up front, so the
		// vehicle checks on submit already pass.
		if (asset != null) {
			et_vehicle_listing.setText(asset.getTitle());
			id = asset.getId();
		}
		// spinnerInitialize resets expiryDate to null, so it must run before populateExistingData,
		// which restores the document's expiry date at its end.
		spinnerInitialize();
		populateExistingData();
	}

	/**
	 * In update mode, fills the form from the Document: it switches the header to the update
	 * title, selects the matching type, shows the linked asset and expiry date, and builds one
	 * thumbnail per server image.
	 */
	private void populateExistingData() {

		if (document != null) {
			iv_delete.setVisibility(View.VISIBLE);
			header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources()
					.getString(R.string.update_document)));
			et_title.setText(document.getTitle());
			// Places the cursor after the existing title text.
			et_title.setSelection(et_title.getText().length());
			document_id = document.getId();
			// The spinner was filled from the same documentTypes list in the same order, so the
			// loop index a is also the spinner position. Types are matched by value, ignoring
			// case; if several match, the last one stays selected.
			int a = 0;
			for (DocumentType docType : application.getConfig().getCustomer()
					.getDocumentTypes()) {
				if (docType.getValue().toString()
						.equalsIgnoreCase(document.getType())) {
					spn_doc_type.setSelection(a);
				}
				a = a + 1;
			}
			if (document.getAsset() != null) {
				et_vehicle_listing.setText(document.getAsset().getName());
				id = document.getAsset().getId();
			}

			et_exp_date.setText(document.getExpireDate());

			// Each server image is put in images and uploadedImages and gets its own delete and
			// preview handlers, captured through the final loop variable.
			for (final UploadImageResponse image : document.getThumb()) {
				LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params1.setMargins(0, 0, 20, 0);
				View view = LayoutInflater.from(baseActivity).inflate(
						R.layout.item_upload, null);
				ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
				ImageView iv_uploaded_file = (ImageView) view.findViewById(R.id.iv_uploaded_file);
				final ProgressBar bars=(ProgressBar)view.findViewById(R.id.progressbar);
				images.put(image.getImageId(), image.getImageUrl());

                RelativeLayout rl_upload_image=(RelativeLayout)view.findViewById(R.id.rl_upload_image);
                if(application.getConfig().getUi().isBg()){
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                }else {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
				iv_delete.setColorFilter(Color.parseColor("#FF0000"));
				iv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteConfirm(image.getImageId(), true);
					}
				});
				// The progress bar is hidden only when Picasso loads the image successfully; on an
				// error it stays visible.
				Picasso.with(baseActivity).load(image.getImageUrl())
						.into(iv_uploaded_file, new Callback() {
							@Override
							public void onSuccess() {
							bars.setVisibility(View.GONE);
						}
							@Override
							public void onError() {
								
							}
						});
				iv_uploaded_file.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a saved thumbnail opens the full-size image from its URL.
						showImageDialog(image.getImageUrl());
					}
				});
				doc_LinearLayout.addView(view, params1);
				viewList.add(view);
				uploadedImages.add(image.getImageId());
				if (viewList.size() > 0) {
					rl_add_doc.setVisibility(View.GONE);
					iv_attach.setVisibility(View.VISIBLE);

				} else if (viewList.size() < 4) {
					rl_add_doc.setVisibility(View.GONE);
					iv_attach.setVisibility(View.GONE);
				}
			}

			// This is the dialog-level delete button from onCreate, not the thumbnail's button;
			// the per-thumbnail local of the same name goes out of scope at the end of the loop.
			iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteConfirm(document);
				}
			});
			// Restored last, after spinnerInitialize has cleared it, so an update that is not
			// given a new date keeps the stored expiry.
			expiryDate=document.getExpireDateL();
		}

	}

	/**
	 * Asks for confirmation before deleting the whole document; on yes it shows a progress
	 * indicator, stores the document under key 4 and sends delete request 4.
	 */
	private void deleteConfirm(final Document document) {
		ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

			@Override
			public void onYes() {
				Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.
								getResources().getString(R.string.loading)), false,
                        baseActivity);
				temp.put(4, document);
				process(4);
			}

			@Override
			public void onNo() {

			}
		}, Utils.getLocaleValue(baseActivity,baseActivity.getResources()
				.getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,baseActivity.getResources()
				.getString(R.string.confirm_delete))
				+ " " + "\"" + document.getTitle() + "\"", null).show(
				baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.confirm)));
	}

	/**
	 * Removes one image from the pending set after confirmation. isUploaded picks the map to
	 * remove from (server images or newly picked bitmaps), then the strip is rebuilt from both
	 * maps. No server call is made here; the removal only affects the thumb list sent on the next
	 * submit.
	 */
	private void deleteConfirm(final String imageId, final boolean isUploaded) {
		ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

			@Override
			public void onYes() {

				uploadedImages.remove(imageId);
				if (isUploaded) {
					images.remove(imageId);
				} else {
					imagesCreate.remove(imageId);
				}
				updateImageViews();

			}

			@Override
			public void onNo() {

			}
		}, Utils.getLocaleValue(baseActivity,baseActivity.getResources()
				.getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,baseActivity.getResources()
				.getString(R.string.confirm_delete)), null).show(
				baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.confirm)));
	}

	/**
	 * Opens a date picker that starts on the stored expiry date when there is one, otherwise on
	 * today.
	 */
	private void selectExpDate() {

		newCalendar = Calendar.getInstance();
		if(expiryDate!=null && expiryDate!=0){
			newCalendar.setTimeInMillis(expiryDate);
		}
		final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"dd-MM-yyyy", Locale.US);
		DatePickerDialog startTimePickerDialog = new DatePickerDialog(
				baseActivity, new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// A fresh Calendar keeps the current time of day, so expiryDate carries
						// today's clock time on the chosen date. Example: picking 5 March 2030
						// arrives as monthOfYear 2, is shown as "05-03-2030" and is stored as that
						// day's millis at the present time.
						newCalendar = Calendar.getInstance();
						newCalendar.set(year, monthOfYear, dayOfMonth);
						et_exp_date.setText(dateFormatter
								.format(newCalendar.getTime()));
						expiryDate = newCalendar.getTimeInMillis();
					}
				}, newCalendar.get(Calendar.YEAR), newCalendar
						.get(Calendar.MONTH), newCalendar
						.get(Calendar.DAY_OF_MONTH));
		startTimePickerDialog.show();
		// The minimum is applied after show() and is set one second before the present, so days
		// earlier than today cannot be chosen.
		startTimePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
	}

	/**
	 * Fills the type spinner with the names of the configured document types and sets a listener
	 * that shows or hides the vehicle and expiry rows for the chosen type.
	 */
	private void spinnerInitialize() {

		expiryDate = null;
		spn_doc_type_list.clear();
		for (DocumentType docType : application.getConfig().getCustomer()
				.getDocumentTypes()) {
			spn_doc_type_list.add(docType.getName());
		}
		AddVehicleSpinnerAdapter adapter = new AddVehicleSpinnerAdapter(
				(List<String>) spn_doc_type_list, baseActivity);
		spn_doc_type.setAdapter(adapter);
		spn_doc_type
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The selection is mapped back to its DocumentType by name, ignoring case;
						// the first match wins and ends the loop.
						String selectedItem = parent.getItemAtPosition(
								position).toString();
						for (DocumentType docType : application.getConfig().getCustomer()
								.getDocumentTypes()) {

							if (docType.getName().equalsIgnoreCase(
									selectedItem)) {
								// Both rows are hidden before the switch, so types not listed
								// there (PAN, AADHAR, others) end with neither row visible.
								// Registration certificates show only the vehicle row, pollution
								// and insurance show both rows, and driving licences show only the
								// expiry row.
								ll_reff_vehicle_tab.setVisibility(View.GONE);
                                ll_reff_expiry_date.setVisibility(View.GONE);
								// Show the vehicle and expiry fields the selected type needs
								switch (docType.getValue()) {
								case REGISTRATION_CERTIFICATE:
									ll_reff_vehicle_tab
											.setVisibility(View.VISIBLE);
									break;
                                case POLLUTION:
									case INSURANCE:
                                    ll_reff_expiry_date.setVisibility(View.VISIBLE);
                                    ll_reff_vehicle_tab.setVisibility(View.VISIBLE);
                                    et_exp_date
                                            .setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.expiry_date)));
                                    break;
									case DRIVING_LICENSE:
										et_exp_date
											.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources()
														.getString(
																R.string.expiry_date)));
                                        ll_reff_expiry_date.setVisibility(View.VISIBLE);
											break;
									default:
                                        break;
								}
								break;
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * Offers three choices: capture photo, choose from gallery, cancel. The tapped item is
	 * identified by comparing its label with the same localized strings, so the labels must stay
	 * distinct.
	 */
	private void selectImageOption() {
		final CharSequence[] options = {Utils.getLocaleValue(baseActivity,baseActivity.getResources()
				.getString(R.string.capture_photo)), Utils.getLocaleValue(baseActivity,baseActivity.getResources()
				.getString(R.string.choose_gallery)),
				Utils.getLocaleValue(baseActivity,baseActivity.getResources()
						.getString(R.string.cncl)) };
		AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);

		builder.setTitle(Utils.getLocaleValue(baseActivity,baseActivity.getResources()
				.getString(R.string.add_photo)));
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				if (options[item].equals(Utils.getLocaleValue(baseActivity,baseActivity.getResources()
						.getString(R.string.capture_photo)))) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes to a fixed temp1.jpg in the public Downloads folder,
					// converted to a URI by AndroidUtils.getURIFromFile; a later capture
					// overwrites it.
					final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/temp1.jpg");
					filepath = AndroidUtils.getURIFromFile(baseActivity,file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, filepath);
					// Started from the host activity, so results arrive there, not in this dialog.
					baseActivity.startActivityForResult(intent,
							CAMERA_CODE);
				} else if (options[item].equals(Utils.getLocaleValue(baseActivity,baseActivity.getResources()
						.getString(R.string.choose_gallery)))) {
					Intent pickPhoto = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					baseActivity.startActivityForResult(pickPhoto,
							GALLERY_CODE);
				} else if (options[item].equals(Utils.getLocaleValue(baseActivity,baseActivity.getResources()
						.getString(R.string.cncl)))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Handles the three steps of picking an image. A gallery or camera result starts a UCrop
	 * session limited to the configured image width and height. The crop result then goes to
	 * uploadImage, and a crop error is shown as a toast. The results come in as arguments, since
	 * the pickers and cropper were started on baseActivity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GALLERY_CODE && resultCode == baseActivity.RESULT_OK
				&& data.getData() != null) {
					Uri uri = data.getData();
					// Every crop writes to the same "cropped" file in the app cache, replacing the
					// previous one. The gallery crop keeps the source aspect ratio; the camera
					// crop below does not ask for that.
					Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
					UCrop.of(uri, destinationUri)
							.useSourceImageAspectRatio()
							.withMaxResultSize(
									application.getConfig().getCustomer().getImgWidth(),
                                    application.getConfig().getCustomer().getImgHeight())
							.start(baseActivity);
				}
		else if (requestCode == CAMERA_CODE && resultCode == baseActivity.RESULT_OK) {
			Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
			UCrop.of(filepath, destinationUri)
					.withMaxResultSize(
							application.getConfig().getCustomer().getImgWidth(),
							application.getConfig().getCustomer().getImgHeight())
					.start(baseActivity);
		} else if (requestCode == UCrop.REQUEST_CROP) {

			if (resultCode == baseActivity.RESULT_OK) {
				uploadImage(UCrop.getOutput(data));

			} else if (resultCode == UCrop.RESULT_ERROR) {
				GenericToast.getInstance(baseActivity)
						.show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Loads the cropped image, scales it to exactly the configured width and height, and encodes
	 * it asynchronously. The encoded string then serves as the image's key in uploadedImages and
	 * imagesCreate. If the image cannot be read, it is skipped silently.
	 */
	private void uploadImage(Uri uri) {
		Bitmap bitmap = null;
		final int height=application.getConfig().getCustomer().getImgHeight();
		final int width=application.getConfig().getCustomer().getImgWidth();
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					baseActivity.getContentResolver(), uri);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,width,height,true);
		Utils.bitMapToString(scaledBitmap, new OnPostResult() {
			@Override
			public void sendResult(final String result) {
				input.put(0, result);
				showUploadImage(scaledBitmap, result);
			}
		});
	}

	/**
	 * Adds one thumbnail for a newly picked image. Its progress bar is hidden at once because the
	 * bitmap is already local. The encoded string id is recorded for submission and for later
	 * removal through deleteConfirm(id, false).
	 */
	private void showUploadImage(Bitmap scaledBitmap, final String id) {

		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.setMargins(0, 0, 20, 0);
		View view = LayoutInflater.from(baseActivity).inflate(
				R.layout.item_upload, null);
		ImageView iv_uploaded_file = (ImageView) view.findViewById(R.id.iv_uploaded_file);
		ProgressBar progressbar=(ProgressBar)view.findViewById(R.id.progressbar);
		ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        RelativeLayout rl_upload_image=(RelativeLayout)view.findViewById(R.id.rl_upload_image);
        progressbar.setVisibility(View.GONE);
        if(application.getConfig().getUi().isBg()){
            rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
		iv_uploaded_file.setImageBitmap(scaledBitmap);
        // A new image has no URL yet, so tapping its thumbnail does nothing, unlike saved images,
        // which open in ImageViewer.
        iv_uploaded_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		uploadedImages.add(id);
        imagesCreate.put(id ,scaledBitmap);
        iv_delete.setColorFilter(Color.parseColor("#FF0000"));
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				deleteConfirm(id, false);
			}
		});
		doc_LinearLayout.addView(view, params1);
		viewList.add(view);
		if (viewList.size() > 0) {
			rl_add_doc.setVisibility(View.GONE);
			iv_attach.setVisibility(View.VISIBLE);

		} else if (viewList.size() < 4) {
			rl_add_doc.setVisibility(View.GONE);
			iv_attach.setVisibility(View.GONE);
		}
	}

    /**
     * Opens ImageViewer and passes the image URL under the extra key "data".
     */
    private void showImageDialog(String url) {

		Intent intent = new Intent(baseActivity, ImageViewer.class);
		intent.putExtra("data", url);
		baseActivity.startActivity(intent);
	}

	/**
	 * Routes clicks. The header logo closes the dialog; the attach icon and add placeholder both
	 * open the image chooser; the expiry row opens the date picker; the vehicle field requests the
	 * vehicle list; the done icon runs the submit checks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.header_home_logo:
            AddDocumentDialog.this.instance.dismiss();
            break;
		case R.id.iv_attach:
			selectImageOption();
			break;
		case R.id.iv_done:
			if(et_title.getText().toString().isEmpty()){
				Toast.makeText(baseActivity, Utils.getLocaleValue(baseActivity,
						baseActivity.getResources().getString(R.string.document_title_empty)), Toast.LENGTH_SHORT).show();
				break;
			}
			else if (spn_doc_type.getSelectedItemPosition()==0){
				Toast.makeText(baseActivity, Utils.getLocaleValue(baseActivity,
						baseActivity.getResources().getString(R.string.select_document_type)), Toast.LENGTH_SHORT).show();
				break;
			}
			// The spinner index is used directly on documentTypes, relying on spinnerInitialize
			// having built the spinner list from that list in the same order.
			DocumentType documentType = application.getConfig().getCustomer().getDocumentTypes().get(spn_doc_type.getSelectedItemPosition());
			// Required inputs per type: registration certificate needs a vehicle and at least one
			// image; pollution and insurance need a vehicle, an expiry date and an image; driving
			// licence needs an expiry date and an image; PAN and AADHAR need only an image. Other
			// types fall to default, and nothing is sent for them.
			switch (documentType.getValue()) {
			case REGISTRATION_CERTIFICATE:
				if (id != null) {
					if(uploadedImages.size()>0){
						buildDocumentRequest(uploadedImages,et_title.
								getText().toString(),
								documentType.getValue().toString(), expiryDate);
					}else {
						Toast.makeText(baseActivity, Utils.getLocaleValue(baseActivity,
								baseActivity.getResources().getString(R.string.least_one_photo)), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							baseActivity,
							Utils.getLocaleValue(baseActivity,baseActivity.getResources()
									.getString(
											R.string.least_one_vehicle)),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case POLLUTION:	case INSURANCE:
				if (id != null) {
					if(expiryDate!=null && expiryDate!=0){
									if(uploadedImages.size()>0){
										buildDocumentRequest(uploadedImages,et_title.
												getText().toString(),
												documentType.getValue().toString(), expiryDate);
									}else {
										Toast.makeText(baseActivity, Utils.getLocaleValue(baseActivity,
												baseActivity.getResources().getString(R.string.least_one_photo)), Toast.LENGTH_SHORT).show();
									}
								
					} else {
						Toast.makeText(
								baseActivity,
								Utils.getLocaleValue(baseActivity,baseActivity.getResources()
										.getString(
												R.string.document_expiry_date)),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							baseActivity,
							Utils.getLocaleValue(baseActivity,baseActivity.getResources()
									.getString(
											R.string.least_one_vehicle)),
							Toast.LENGTH_SHORT).show();
				}
				break;
                case DRIVING_LICENSE:
            if (expiryDate != null && expiryDate != 0) {
                        if(uploadedImages.size()>0){
                            buildDocumentRequest(uploadedImages,et_title.
                                    getText().toString(),
                                    documentType.getValue().toString(), expiryDate);
                        }else {
                            Toast.makeText(baseActivity, Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.least_one_photo)), Toast.LENGTH_SHORT).show();
                        }


            } else {
                Toast.makeText(
                        baseActivity,
                        Utils.getLocaleValue(baseActivity,baseActivity.getResources()
                                .getString(
                                        R.string.document_expiry_date)),
                        Toast.LENGTH_SHORT).show();
            }
            break;

					case PAN:case AADHAR:
				if(uploadedImages.size()>0){
					buildDocumentRequest(uploadedImages,et_title.
							getText().toString(),
							documentType.getValue().toString(), expiryDate);
				}else {
					Toast.makeText(baseActivity, Utils.getLocaleValue(baseActivity,
							baseActivity.getResources().getString(R.string.least_one_photo)), Toast.LENGTH_SHORT).show();
				}
				
				break;

			default:
				break;
			}
			break;
		case R.id.rl_exp_date:
			selectExpDate();
			break;
		case R.id.rl_add_doc:
			selectImageOption();
			break;
		case R.id.et_vehicle_listing:
			process(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Packs the form into a DocumentUploadRequest under input key 2 and sends create (2) or update
	 * (3) according to apiType. The done icon stays disabled until onResponse re-enables it, so
	 * repeated taps cannot send duplicates while a request is in flight.
	 */
	private void buildDocumentRequest(List<String> uploadedImages2,
			String title, String type, Long expiryDate) {

		iv_done.setEnabled(false);
		DocumentUploadRequest documentUploadRequest = new DocumentUploadRequest();
		documentUploadRequest.setThumb(uploadedImages2);
		documentUploadRequest.setTitle(title);
		documentUploadRequest.setType(type);
		documentUploadRequest.setExpireDate(expiryDate);
		documentUploadRequest.setaId(id);
		input.put(2, documentUploadRequest);
		if (apiType == 0) {
			process(2);
		} else {
			process(3);
		}
	}

	/**
	 * Called by TrackAPIManager for every request type. It clears the progress indicator and
	 * re-enables submit before anything else, so both happen on failure too. Further handling runs
	 * only when Utils.handleResponse reports success.
	 */
	@Override
	public void onResponse(GenericResponse genericResponse, APIError error,
			int requestType) {

		Utils.hideProgress(baseActivity);

		iv_done.setEnabled(true);
		if (Utils.handleResponse(this, error, genericResponse, (TrackOlapActivity) (start != null ? start
						: assetDetailActivity), requestType)) {
			switch (requestType) {
			case 1:
				VehicleListingResponse vehicleListingResponse = (VehicleListingResponse) genericResponse;
				List<VehicleResponse> listingResponseList = vehicleListingResponse
						.getData();
				// The current id goes to the picker dialog along with the list; that dialog
				// returns the choice through onVehicleSelect.
				showVehicleDialog(listingResponseList, id);
				break;
			// Create, update and delete all end the same way: the host refreshes its document list
			// (BaseActivity and AssetDetailActivity use different method names) and this dialog
			// closes.
			case 2: case 3: case 4:
				Utils.hideProgress(baseActivity);
				if(baseActivity!=null){
					if(baseActivity instanceof BaseActivity){
						((BaseActivity)baseActivity).refreshDocumentView();
					}else {
						((AssetDetailActivity)baseActivity).refreshDocumentsView();
					}


				}
				dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the thumbnail row from scratch: server images first, then new ones. The order
	 * inside each group follows HashMap iteration, not the order in which images were added. With
	 * no images left, the add-document placeholder is shown again.
	 */
	private void updateImageViews() {
		doc_LinearLayout.removeAllViews();
		if(imagesCreate.size() > 0 || images.size() >0){ 
			
			if(images.size() > 0){
				for (final Entry<String, String> entry : images.entrySet()) {
					LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					params1.setMargins(0, 0, 20, 0);
					View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);
					ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
					ImageView iv_uploaded_file = (ImageView) view.findViewById(R.id.iv_uploaded_file);
	                RelativeLayout rl_upload_image=(RelativeLayout)view.findViewById(R.id.rl_upload_image);
					final ProgressBar progressbar=(ProgressBar)view.findViewById(R.id.progressbar);
	                if(application.getConfig().getUi().isBg()){
	                	rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
	                }else {
	                	rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
	                }
					iv_delete.setColorFilter(Color.parseColor("#FF0000"));
					iv_delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteConfirm(entry.getKey(), true);
						}
					});
					// Server images are reloaded by URL each time the row is rebuilt; the progress
					// bar hides once Picasso finishes.
					Picasso.with(baseActivity).load(entry.getValue()).into(iv_uploaded_file,new Callback() {
						@Override
						public void onSuccess() {
							progressbar.setVisibility(View.GONE);
						}
						@Override
						public void onError() {

						}
					});
	                doc_LinearLayout.addView(view, params1);
	    			viewList.add(view);
	    			if (viewList.size() > 0) {
	    				rl_add_doc.setVisibility(View.GONE);
	    				iv_attach.setVisibility(View.VISIBLE);

	    			} else if (viewList.size() < 4) {
	    				rl_add_doc.setVisibility(View.GONE);
	    				iv_attach.setVisibility(View.GONE);
	    			}
				}
			}
			
			if(imagesCreate.size() > 0){
				for (final Entry<String, Bitmap> entry : imagesCreate.entrySet()) {
					LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					params1.setMargins(0, 0, 20, 0);
					View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);
					ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
					ProgressBar bars=(ProgressBar)view.findViewById(R.id.progressbar);
					bars.setVisibility(View.GONE);
					ImageView iv_uploaded_file = (ImageView) view.findViewById(R.id.iv_uploaded_file);
					RelativeLayout rl_upload_image=(RelativeLayout)view.findViewById(R.id.rl_upload_image);
					if(application.getConfig().getUi().isBg()){
		            	rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
		            }else {
		            	rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
		            }
					iv_delete.setColorFilter(Color.parseColor("#FF0000"));
					iv_delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteConfirm(entry.getKey(), false);
						}
					});
					iv_uploaded_file.setImageBitmap(entry.getValue());
	                doc_LinearLayout.addView(view, params1);
	    			viewList.add(view);
	    			if (viewList.size() > 0) {
	    				rl_add_doc.setVisibility(View.GONE);
	    				iv_attach.setVisibility(View.VISIBLE);

	    			} else if (viewList.size() < 4) {
	    				rl_add_doc.setVisibility(View.GONE);
	    				iv_attach.setVisibility(View.GONE);
	    			}
				}
			}
			
		}else {
			
			rl_add_doc.setVisibility(View.VISIBLE);
			doc_LinearLayout.removeAllViews();
			doc_LinearLayout.invalidate();
		}
	
	}

	/**
	 * Tells the API layer whether responses can still be delivered, meaning whether the dialog is
	 * still on screen.
	 */
	@Override
	public boolean isAvailable() {

		return isShowing();
	}

	/**
	 * Sends the request for a number: 1 fetches the vehicle list, 2 creates and 3 updates a
	 * document using the request stored under input key 2, and 4 deletes the document stored under
	 * temp key 4. Each URL comes from the configured urls map under a fixed path key.
	 */
	@Override
	public void process(int requestType) {
		switch (requestType) {
		case 1:
			TrackAPIManager.getInstance()
					.documentVehicleList(
                            instance,
							(ApiURL) application.getConfig().getUrls()
									.get("document/vehicle/list"),
							application.getCurrentUser(), requestType);
			break;
		case 2:
			// Create and update show the progress indicator here; for delete, deleteConfirm shows
			// it before calling process(4).
			Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources()
					.getString(R.string.loading)), false, baseActivity);
			TrackAPIManager.getInstance().uploadDocument(instance,
					(DocumentUploadRequest) input.get(requestType),
					(ApiURL) application.getConfig().getUrls()
							.get("document/create"), application.getCurrentUser(),
					requestType, null);
			break;

		case 3:
			Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources()
					.getString(R.string.loading)), false, baseActivity);
			TrackAPIManager.getInstance().uploadDocument(instance,
					(DocumentUploadRequest) input.get(2),
					(ApiURL) application.getConfig().getUrls()
							.get("document/update"), application.getCurrentUser(),
					requestType, document_id);
			break;
		case 4:
			TrackAPIManager.getInstance().documentDelete(instance,(ApiURL) application.getConfig().getUrls()
					.get("document/delete"), application.getCurrentUser(), ((Document)temp.get(requestType)).getId(), requestType);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Closes any vehicle picker still on screen before opening a new one, so repeated taps on the
	 * vehicle field leave a single picker showing.
	 */
	private void showVehicleDialog(List<VehicleResponse> data, String id) {

		if (this.documentVehicleAttachDialog != null) {
			if (documentVehicleAttachDialog.isShowing()) {
				documentVehicleAttachDialog.dismiss();
				documentVehicleAttachDialog = null;
			}
		}
		this.documentVehicleAttachDialog = new DocumentVehicleAttachDialog(
                baseActivity, (List<VehicleResponse>) data, id, instance);
		documentVehicleAttachDialog.show();

	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public Object getEntity(int requestType) {

		return null;
	}

	@Override
	public void onRequestTimeOut() {

	}

	/**
	 * Callback from DocumentVehicleAttachDialog; it sets the asset id sent with the next request
	 * and shows the chosen vehicle's title.
	 */
	@Override
	public void onVehicleSelect(String id, String title) {
		this.id = id;
		et_vehicle_listing.setText(title);
	}
	
	@Override
	public void onLogOut(int requestType) {

	}
}
