/*
 * Shows and edits one vendor's profile picture, name, mobile, types, working-since date and tags,
 * inside a VendorDetailActivity that supplies the loaded vendor and the type picker. Building the
 * views starts a tag list request, and its response fills the form and adds the tag view. Update
 * validates the form, uploads a newly cropped picture to S3 when there is one, sends the update,
 * then fetches the vendor again so the activity and the form show the saved state. Request codes
 * 0, 1 and 2 tie each process call to its branch in onResponse.
 */
package com.cyrobex.track.fragment.vendor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnDomesticType;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.TagSupport;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.request.VendorRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.response.vendor.VendorGetResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own click listener, API callback, date and type picker receiver, and permission
 * receiver, so the whole edit flow returns to this one object.
 */
public class VendorDetailFragment extends GenericFragment implements
		View.OnClickListener, APICallBack, OnDate, OnDomesticType,
		PermissionReceiver {

	private ImageView iv_profile_pic;
	private RelativeLayout rl_add_types;
	private FontButton btn_update;
	private AutoValidationEditText et_name, et_mobile;
	private Calendar onBoardDate;
	/**
	 * Holds a reference to this fragment so that anonymous listeners can pass the fragment, not
	 * themselves, as a callback.
	 */
	private VendorDetailFragment instance;
	/**
	 * Built fresh by sendDataNext just before process(1) reads it, so it is only meaningful during
	 * an update.
	 */
	private VendorRequest vendorRequest;
	private FontTextView tv_onboard;
	private ProgressBar pb_loader;
	private ScrollView sv_root;
	/**
	 * The vendor being edited, taken from the activity. While it is null, process(1) sends nothing
	 * and the form starts empty.
	 */
	private VendorGetResponse vendorGetResponse;
	private VendorDetailActivity baseActivity;
	/**
	 * A scaled, cached copy of the newly chosen picture. A non-null value means a new image is
	 * pending and sendData will upload it rather than reuse the old thumb.
	 */
	private Uri uri;
	/**
	 * The content URI the camera app writes into. It is kept so the CAMERA_CODE result can hand
	 * the same file to uCrop.
	 */
	private Uri filepath;
	/**
	 * The labels of the add-photo dialog, rebuilt on each opening. The item handler identifies the
	 * chosen option by comparing these texts.
	 */
	private CharSequence[] items;
	private static final int GALLERY_CODE = 201;
	private static final int CAMERA_CODE = 101;
	/**
	 * The chosen types as key/value pairs, shown as removable chips.
	 */
	private List<KeyValue> domesticTypes = new ArrayList<>();
	/**
	 * Only the keys of domesticTypes, rebuilt by refreshFlowFormData. validate and sendDataNext
	 * read this list, not domesticTypes.
	 */
	private List<String> domesticTypeIds = new ArrayList<>();
	private FlowLayout ll_add_types;
	private TagSupport tagSupport;
	private LinearLayout ll_tags;
	private S3Uploader s3uploaderObj;

	public VendorDetailFragment() {
	}

	public VendorDetailFragment(int i) {
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is stored in g, which findViewById in buildViews looks up views from.
		g = inflater.inflate(R.layout.fragment_vendor_detail, container, false);
		instance = this;
		baseActivity = (VendorDetailActivity) getActivity();
	}

	@Override
	public void buildViews() {
		// Defaults the working-since date to now, so a new vendor always has a date to send.
		onBoardDate = Calendar.getInstance();
		tagSupport = new TagSupport(baseActivity);
		vendorGetResponse = baseActivity != null ? baseActivity
				.getVendorGetResponse() : null;
		s3uploaderObj = new S3Uploader(baseActivity);
		ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
		ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera_bg);
		ImageView iv_boarder = (ImageView) findViewById(R.id.iv_boarder);
		ImageView iv_camera_icon = (ImageView) findViewById(R.id.iv_camera);
		iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
		iv_profile_pic.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_camera)).setOnClickListener(this);
		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		et_name = (AutoValidationEditText) findViewById(R.id.et_name);
		et_mobile = (AutoValidationEditText) findViewById(R.id.et_mobile);
		ll_add_types = (FlowLayout) findViewById(R.id.ll_add_types);
		rl_add_types = (RelativeLayout) findViewById(R.id.rl_add_types);
		btn_update = (FontButton) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		// Hides or shows the update button according to the user's permission for the domestic
		// help update action.
		btn_update.setVisibility(Utils.getPermissionVisibility(baseActivity,
				baseActivity.getResources().getString(
						R.string.domestic_help_update)));
		rl_add_types.setOnClickListener(this);
		sv_root = (ScrollView) findViewById(R.id.sv_root);
		ImageView iv_domestic_np = (ImageView) findViewById(R.id.iv_add_icon);
		RelativeLayout rl_onboard_date = (RelativeLayout) findViewById(R.id.rl_onboard_date);
		rl_onboard_date.setOnClickListener(this);
		tv_onboard = (FontTextView) findViewById(R.id.tv_onboard);

		ImageView iv_onboard_date = (ImageView) findViewById(R.id.iv_onboard_date);

		// One of two theme colours, header bg or slider, tints the fields and icons. The camera
		// icon takes the other colour so it stands out from its backing circle. Color.parseColor
		// throws IllegalArgumentException if a configured colour string cannot be parsed.
		if (d.getConfig().getUi().isBg()) {
			et_name.setBackground(Utils.getSelectorDrawable(d.getConfig()
					.getUi().getColors().getHeader().getBg()));
			et_mobile.setBackground(Utils.getSelectorDrawable(d.getConfig()
					.getUi().getColors().getHeader().getBg()));
			rl_add_types.setBackground(Utils.getSelectorDrawable(d.getConfig()
					.getUi().getColors().getHeader().getBg()));
			ll_add_types.setBackground(Utils.getSelectorDrawable(d.getConfig()
					.getUi().getColors().getHeader().getBg()));
			iv_boarder.setColorFilter(Color.parseColor(d.getConfig().getUi()
					.getColors().getHeader().getBg()));
			iv_camera.setColorFilter(Color.parseColor(d.getConfig().getUi()
					.getColors().getHeader().getBg()));
			iv_camera_icon.setColorFilter(Color.parseColor(d.getConfig()
					.getUi().getColors().getHeader().getSlider()));
			iv_domestic_np.setColorFilter(Color.parseColor(d.getConfig()
					.getUi().getColors().getHeader().getBg()));
			iv_onboard_date.setColorFilter(Color.parseColor(d.getConfig()
					.getUi().getColors().getHeader().getBg()));
			rl_onboard_date.setBackground(Utils.getSelectorDrawable(d
					.getConfig().getUi().getColors().getHeader().getBg()));
		} else {
			et_name.setBackground(Utils.getSelectorDrawable(d.getConfig()
					.getUi().getColors().getHeader().getSlider()));
			et_mobile.setBackground(Utils.getSelectorDrawable(d.getConfig()
					.getUi().getColors().getHeader().getSlider()));
			rl_add_types.setBackground(Utils.getSelectorDrawable(d.getConfig()
					.getUi().getColors().getHeader().getSlider()));
			iv_boarder.setColorFilter(Color.parseColor(d.getConfig().getUi()
					.getColors().getHeader().getSlider()));
			iv_camera.setColorFilter(Color.parseColor(d.getConfig().getUi()
					.getColors().getHeader().getSlider()));
			iv_camera_icon.setColorFilter(Color.parseColor(d.getConfig()
					.getUi().getColors().getHeader().getBg()));
			ll_add_types.setBackground(Utils.getSelectorDrawable(d.getConfig()
					.getUi().getColors().getHeader().getSlider()));
			iv_domestic_np.setColorFilter(Color.parseColor(d.getConfig()
					.getUi().getColors().getHeader().getSlider()));
			iv_onboard_date.setColorFilter(Color.parseColor(d.getConfig()
					.getUi().getColors().getHeader().getSlider()));
			rl_onboard_date.setBackground(Utils.getSelectorDrawable(d
					.getConfig().getUi().getColors().getHeader().getSlider()));
		}

		((FontTextView)findViewById(R.id.tv_name_heading)).setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.name))+"*");
		((FontTextView)findViewById(R.id.tv_type_heading)).setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.type))+"*");
		((FontTextView)findViewById(R.id.tv_onboard_heading)).setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.working_since_date))+"*");

		// The form stays hidden until this tag request returns, and onResponse case 0 fills it in.
		process(0);
	}

	/**
	 * Copies the stored vendor into the views. The caller must make sure vendorGetResponse is not
	 * null.
	 */
	private void autoFillData() {
		if (vendorGetResponse.getThumb() != null) {
			Picasso.with(baseActivity).load(vendorGetResponse.getThumb()).fit()
					.centerCrop()
					.transform(new RoundedTransformation(300, 1))
					.into(iv_profile_pic);
		}
		et_name.setText(vendorGetResponse.getName());
		// Moves the cursor to the end of the restored name.
		et_name.setSelection(et_name.getText().length());
		// Replaces the local type list instead of appending, so a refetch after update cannot
		// duplicate chips.
		domesticTypes.clear();
		domesticTypes.addAll(vendorGetResponse.getType());
		refreshFlowFormData(domesticTypes);
		et_mobile.setText(vendorGetResponse.getMobile());

		if (vendorGetResponse.getOnBoard() != null) {
			// Syncs the calendar with the saved date, so an update without a new pick resends the
			// same timestamp.
			onBoardDate.setTimeInMillis(vendorGetResponse.getOnBoard());
			tv_onboard
					.setText(com.cyrobex.track.helper.Constants.dateFormat
							.format(vendorGetResponse.getOnBoard()));
			tv_onboard.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onResponse(GenericResponse response, APIError error,
			int requestCode) {

		// Runs for every request code, clearing both the blocking progress from process(1) and the
		// inline loader from cases 0 and 2.
		Utils.hideProgress(baseActivity);
		pb_loader.setVisibility(View.GONE);
		switch (requestCode) {
		case 0:
			if (Utils.handleResponse(instance, error, response, baseActivity,
					requestCode)) {
				TagResponse list = (TagResponse) response;
				// The scroll root is made visible only on a handled tag response, so a failed tag
				// request leaves the form hidden.
				sv_root.setVisibility(View.VISIBLE);
				ll_tags.removeAllViews();
				if (vendorGetResponse != null) {
					autoFillData();
				} else {
					// With no vendor to restore, the type area still renders, which shows the
					// no-type placeholder.
					refreshFlowFormData(domesticTypes);
				}
				// Preselects the vendor's existing tags when editing. A null selection is passed
				// when there is no vendor.
				ll_tags.addView(tagSupport.tagView(
						list.getData(),
						false,
						vendorGetResponse != null ? vendorGetResponse.getTags()
								: null, false));
			}
			break;
		case 1:
			if (Utils.handleResponse(instance, error, response, baseActivity,
					true, requestCode)) {
				if (response != null) {
					// set flag
					com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
					// Refetches the vendor so the screen shows what the server saved, not what was
					// typed.
					process(2);
				}

			}
			break;
		case 2:
			if (Utils.handleResponse(instance, error, response, baseActivity,
					requestCode)) {
				VendorGetResponse vendorResponse = (VendorGetResponse) response;
				// The activity keeps the authoritative copy, and the field is read back from it so
				// both stay the same object.
				baseActivity.setVendorGetResponse(vendorResponse);
				baseActivity.refresh(vendorResponse.getName());
				vendorGetResponse = baseActivity != null ? baseActivity
						.getVendorGetResponse() : null;
				autoFillData();
			}
			break;
		}
	}

	@Override
	public void process(int type) {
		switch (type) {
		case 1:

			// Without a loaded vendor there is no id to update, so validation succeeds but nothing
			// is sent.
			if (vendorGetResponse == null) {
				break;
			}
			com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
			// Blocking progress with false as its second argument; onResponse hides it when the
			// update answers.
			Utils.showProgress(Utils
					.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
			TrackAPIManager.getInstance().updateVendor(instance, vendorRequest,
					d.getCurrentUser(), vendorGetResponse.getId(),
					type);
			break;
		case 2:
			pb_loader.setVisibility(View.VISIBLE);
			// Depends on vendorGetResponse being non-null, which holds when it is reached from a
			// successful update.
			TrackAPIManager.getInstance().getVendorDetail(instance,
					d.getCurrentUser(), vendorGetResponse.getId(),
					type);
			break;
		case 0:
			pb_loader.setVisibility(View.VISIBLE);
			// Only tags of the DOMESTIC_HELP kind are loaded for this form.
			TrackAPIManager.getInstance().tagSearchList(instance,
					d.getCurrentUser(), "DOMESTIC_HELP", type);
			break;
		}

	}

	@Override
	protected void refreshFragment() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_profile_pic:
			// Opens the viewer only when there is something to show, either a new local picture or
			// an existing thumb.
			if (uri != null
					|| (vendorGetResponse != null && vendorGetResponse
							.getThumb() != null)) {
				showImageDialog(vendorGetResponse != null ? vendorGetResponse
						.getThumb() : null, uri);
			}
			break;
		case R.id.btn_update:
			validate();
			break;
		case R.id.rl_add_types:
			// The activity shows the type picker with the current selection and reports the result
			// back through getType.
			baseActivity.showVendorTypeDialog(instance, domesticTypes);
			break;
		case R.id.rl_onboard_date:
			// The picker starts at onBoardDate, and the chosen date comes back through getDate.
			Utils.getDatePicker(onBoardDate, baseActivity, instance, true,Utils.getLocaleValue(baseActivity,baseActivity.getResources()
					.getString(R.string.sl_working_since_date)), null);
			break;
			case R.id.rl_camera:
				selectImageOption();
				break;
		}
	}

	/**
	 * A local path takes priority over the remote thumb, so a freshly picked picture is previewed
	 * before it is uploaded. With neither, the viewer starts with no extra.
	 */
	private void showImageDialog(String thumb, Uri path) {
		Intent i = new Intent(baseActivity,ImageViewer.class);
		if (path != null) {
			i.putExtra("path", path.toString());
		} else {
			if (thumb != null) {
				i.putExtra("data", thumb);
			}
		}
		baseActivity.startActivity(i);
	}

	private void showPopUpImage() {
		items = new CharSequence[] {
				Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.capture_photo)),
				Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.choose_gallery)),
				Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.cncl)) };
	}

	private void selectImageOption() {

		showPopUpImage();
		AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
		builder.setTitle(Utils
				.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.add_photo)));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Compares against freshly localised strings. This works because showPopUpImage
				// built items from the same lookups.
				if (items[item].equals(Utils.getLocaleValue(baseActivity,
						baseActivity.getResources().getString(
								R.string.capture_photo)))) {
					// The camera path needs both camera and storage permission. Missing either one
					// requests both with code 2, and the activity then calls onPermissionReceived
					// on this fragment.
					if (PermissionChecker.checkSelfPermission(baseActivity,
							Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
							&& PermissionChecker.checkSelfPermission(
									baseActivity,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						openCamera();
					} else {
						baseActivity.permissionReceived = instance;
						ActivityCompat
								.requestPermissions(
										baseActivity,
										new String[] {
												Manifest.permission.CAMERA,
												Manifest.permission.WRITE_EXTERNAL_STORAGE },
										2);
					}

				} else if (items[item].equals(Utils.getLocaleValue(baseActivity,
						baseActivity.getResources().getString(
								R.string.choose_gallery)))) {

					// The gallery path needs only storage permission and uses code 3, which
					// onPermissionReceived maps back to openGallery.
					if (PermissionChecker.checkSelfPermission(baseActivity,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						openGallery();
					} else {
						baseActivity.permissionReceived = instance;
						ActivityCompat
								.requestPermissions(
										baseActivity,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										3);
					}
				} else if (items[item].equals(Utils.getLocaleValue(
						baseActivity, baseActivity.getResources().getString(
								R.string.cncl)))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();

	}

	private void openGallery() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Started on the activity rather than the fragment, so the result reaches onActivityResult
		// here only if the activity forwards it.
		baseActivity.startActivityForResult(i, GALLERY_CODE);
	}

	private void openCamera() {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Skips the capture silently when no app can handle the camera intent.
		if (takePictureIntent.resolveActivity(baseActivity.getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = AndroidUtils.createImageFile();

			// Continue only if the File was successfully created
			if (photoFile != null) {
				// FileProvider.getUriForFile throws IllegalArgumentException unless a provider
				// with this authority is configured to cover the file's directory.
				filepath = FileProvider.getUriForFile(baseActivity,
						"com.citygps.provider", photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,filepath);
				baseActivity.startActivityForResult(takePictureIntent,
						CAMERA_CODE);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both gallery and camera results go through uCrop into the same cache file named cropped,
		// so each crop overwrites the last one. Its result comes back as UCrop.REQUEST_CROP.
		if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK) {
			if (data.getData() != null) {
				Uri destinationUri = Uri.fromFile(new File(
						baseActivity.getCacheDir(), "cropped"));
				UCrop.of(data.getData(), destinationUri)
						.useSourceImageAspectRatio()
						.withMaxResultSize(d.getConfig().getCustomer().getImgWidth(),
								d.getConfig().getCustomer().getImgHeight())
						.start(baseActivity);
			}
		} else if (requestCode == CAMERA_CODE && resultCode == Activity.RESULT_OK) {
			Uri destinationUri = Uri.fromFile(new File(
					baseActivity.getCacheDir(), "cropped"));
			UCrop.of(filepath, destinationUri)
					.withMaxResultSize(d.getConfig().getCustomer().getImgWidth(),
							d.getConfig().getCustomer().getImgHeight())
					.start(baseActivity);
		} else if (requestCode == UCrop.REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				// A successful crop goes on to scaling and caching. A cancelled crop matches
				// neither branch and is ignored.
				uploadImage(UCrop.getOutput(data));
			} else if (resultCode == UCrop.RESULT_ERROR) {
				// Shows uCrop's own error message when there is one, otherwise a generic localised
				// error.
				if (data != null && UCrop.getError(data) != null
						&& UCrop.getError(data).getMessage() != null) {
					GenericToast.getInstance(baseActivity).show(
							UCrop.getError(data).getMessage(),
							Toast.LENGTH_SHORT);
				} else {
					GenericToast.getInstance(baseActivity).show(
							Utils.getLocaleValue(baseActivity, baseActivity.getResources()
									.getString(R.string.error)),
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Decodes the cropped image, shrinks it to a width of at most 800, stores it through
	 * Utils.getImageUri and previews it as a round image. A decode failure is logged and changes
	 * nothing.
	 */
	private void uploadImage(Uri fileUri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					baseActivity.getContentResolver(), fileUri);
			// nh holds the width and nw the height, and createScaledBitmap takes them in that
			// order.
			int nh = bitmap.getWidth();
			int nw = bitmap.getHeight();
			// scale down to a width of at most 800 keeping the aspect ratio
			if (bitmap.getWidth() > 800) {
				// Example: a 1600x1200 image gives scale 2.0, so it becomes 800x600. A 640x480
				// image skips this branch and keeps its size.
				double scale = bitmap.getWidth()
						/ (double) 800;
				nh = (int) (bitmap.getWidth() / scale);
				nw = (int) (bitmap.getHeight() / scale);
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, nh, nw, false);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// The scaled bitmap is written to a private cache file. The resulting URI is what
		// sendData later uploads and what the profile-picture tap shows.
		uri = Utils.getImageUri(baseActivity, bitmap);
		Picasso.with(baseActivity).load(uri).fit().centerCrop()
				.transform(new RoundedTransformation(300, 1))
				.into(iv_profile_pic);
	}


	@Override
	public void onPermissionReceived(int code) {
		// Codes 3 and 2 match the requestCodes used in selectImageOption.
		if (code == 3) {
			openGallery();
		} else if (code == 2) {
			openCamera();
		}
	}

	/**
	 * Receives the picker's selection and replaces the current types with it.
	 */
	@Override
	public void getType(List<KeyValue> list) {
		domesticTypes.clear();
		domesticTypes.addAll(list);
		refreshFlowFormData(domesticTypes);
	}

	/**
	 * Redraws the type chips and rebuilds domesticTypeIds from the same list, so the ids sent
	 * always match the chips shown. An empty or null list shows a placeholder instead.
	 */
	private void refreshFlowFormData(List<KeyValue> list) {
		ll_add_types.removeAllViews();
		domesticTypeIds.clear();
		if (list != null && !list.isEmpty()) {
			// Iterates a copy, so later changes to the list passed in cannot disturb this loop.
			List<KeyValue> domestic = new ArrayList<>();
			domestic.addAll(list);
			for (final KeyValue type : domestic) {
				View view = LayoutInflater.from(baseActivity).inflate(
						R.layout.item_geo_tag_listing, null);
				((TextView) view.findViewById(R.id.tv_geo_title)).setText(type
						.getValue());
				ll_add_types.addView(view);
				domesticTypeIds.add(type.getKey());
				view.findViewById(R.id.iv_remove_geo).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Removes by equality from the shared list and redraws, which also
								// drops the key from domesticTypeIds.
								domesticTypes.remove(type);
								refreshFlowFormData(domesticTypes);
							}
						});
			}
		} else {
			noTypeFound();
		}

	}

	private void noTypeFound() {
		FontTextView textView = new FontTextView(baseActivity);
		textView.setText(Utils.getLocaleValue(baseActivity,getResources().getString(
				R.string.no_vendor_type_added)));
		textView.setTextColor(baseActivity.getResources().getColor(
				R.color.caldroid_darker_gray));
		textView.setGravity(Gravity.CENTER);
		// The placeholder's height is 40dp converted to pixels, for example 120px on a density 3.0
		// screen.
		textView.setLayoutParams(new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int) (baseActivity
						.getResources().getDisplayMetrics().density * 40.0F)));
		ll_add_types.addView(textView);
	}

	/**
	 * Checks in order for a non-empty name, at least one type and a date, and shows a toast for
	 * the first one that fails. Only when all pass does it go on to sendData.
	 */
	private void validate() {
		if (!et_name.getText().toString().isEmpty()) {
			if (domesticTypeIds != null && !domesticTypeIds.isEmpty()) {
				if (onBoardDate != null) {
					sendData();
				} else {
					GenericToast
							.getInstance(baseActivity)
							.show(Utils
											.getLocaleValue(
													baseActivity,
													getResources()
															.getString(
																	R.string.plz_sl_working_since_date)),
									Toast.LENGTH_SHORT);
				}
			} else {
				GenericToast.getInstance(baseActivity).show(
						Utils.getLocaleValue(baseActivity,getResources().getString(R.string.plz_sl_vendor_type)),
						Toast.LENGTH_SHORT);
			}
		} else {
			GenericToast.getInstance(baseActivity).show(
					Utils.getLocaleValue(baseActivity,getResources().getString(
							R.string.name_can_empty)), Toast.LENGTH_SHORT);
		}
	}

	private void sendData() {

		/*
		 * if user had selected new image him upload the image and fire off api.
		 * if user sent old image just used the old one.. if user had no image
		 * do send without image.
		 */
		if (uri != null) {
			// The wait dialog is dismissed when the upload finishes or is abandoned.
			baseActivity.pleaseWaitDialog();
			// Wraps the pending local image for the S3 upload, whose success continues with
			// sendDataNext.
			uploadImageTos3(new MulImageData(uri, null, false));
		} else if (vendorGetResponse != null
				&& vendorGetResponse.getThumb() != null) {
			// Reuses the existing remote thumb with verify type 0, while a fresh upload passes 1.
			sendDataNext(vendorGetResponse.getThumb(), 0);
		} else {
			sendDataNext(null, null);
		}

	}

	/**
	 * Sends nothing unless the tag view validates. The thumb is set only when verifyType is
	 * non-null, so sendDataNext(null, null) leaves it out of the request.
	 */
	private void sendDataNext(String s3Url, Integer verifyType) {
		if (tagSupport != null && tagSupport.getValidateData()) {
			vendorRequest = new VendorRequest();
			vendorRequest.setName(et_name.getText().toString().trim());
			vendorRequest.setDomesticTypeId(domesticTypeIds);
			// The date is sent as epoch milliseconds in string form.
			vendorRequest.setOnBoard(String.valueOf(onBoardDate
					.getTimeInMillis()));
			if (!et_mobile.getText().toString().isEmpty()) {
				vendorRequest.setMobile(et_mobile.getText().toString().trim());
			}
			// tag data set.
			if (!tagSupport.getCreateTagData().isEmpty()) {
				vendorRequest.setTags(tagSupport.getCreateTagData());
			}

			// image data set.
			if (verifyType != null) {
				// The thumb travels as a JSON-encoded MultiplePicture holding the verify type and
				// URL.
				vendorRequest.setThumb(new Gson().toJson(new MultiplePicture(verifyType.intValue(),
						s3Url)));
			}
			process(1);
		}

	}

	/**
	 * Uploads under domestic_help/profile. If the file path cannot be resolved, it only closes the
	 * wait dialog.
	 */
	private void uploadImageTos3(final MulImageData mulImageData) {
		// set completePath of the image
		String completePath = Utils.getRealPathFromUri(baseActivity,
				mulImageData.getUri());
		if (completePath != null) {
			s3uploaderObj.initUpload(completePath, mulImageData,
					"domestic_help/profile", "image", null);
			s3uploaderObj
					.setOns3UploadDone(new S3Uploader.S3UploadInterface() {
						@Override
						public void onUploadSuccess(String response,
								MulImageData imageData) {
							// Only a response of Success, in any letter case, continues the
							// update. The wait dialog closes in every case.
							if (response.equalsIgnoreCase("Success")) {
								sendDataNext(imageData.getUrl(), 1);
							}
							baseActivity.dismissPleaseWaitD();
						}

						@Override
						public void onUploadError(String response,
								final MulImageData failedData) {
							// On failure, asks the user whether to retry. Yes uploads the same
							// data again and keeps the wait dialog open, while No closes it and
							// abandons the update.
							ConfirmDialog
									.newInstance(
											new ConfirmDialogCallBack() {
												@Override
												public void onYes() {
													if (failedData != null
															&& failedData
																	.getUri() != null) {
														uploadImageTos3(failedData);
													}
												}

												@Override
												public void onNo() {
													baseActivity.dismissPleaseWaitD();
												}
											},
											Utils.getLocaleValue(baseActivity,
													baseActivity
															.getResources()
															.getString(
																	R.string.uploading_failed)),
											Utils.getLocaleValue(baseActivity,
													baseActivity
															.getResources()
															.getString(
																	R.string.uploading_again)),
											Utils.getLocaleValue(baseActivity,
													baseActivity
															.getResources()
															.getString(
																	R.string.retry)))
									.show(baseActivity
											.getSupportFragmentManager(),
											Utils.getLocaleValue(baseActivity,
													baseActivity
															.getResources()
															.getString(
																	R.string.confirm)));

						}
					});

		} else {
			baseActivity.dismissPleaseWaitD();
		}
	}

	@Override
	public void onNetworkErrorClose() {
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void getDate(Calendar calendar, String selectedDate) {
		// A null calendar resets the label to its hint. validate then blocks the update until a
		// date is chosen again.
		onBoardDate = calendar;
		if (onBoardDate != null) {
			tv_onboard
					.setText(com.cyrobex.track.helper.Constants.dateFormat
							.format(onBoardDate.getTimeInMillis()));
			tv_onboard.setTextColor(Color.BLACK);
		} else {
			tv_onboard.setText(Utils.getLocaleValue(baseActivity,getResources()
					.getString(R.string.sl_working_since_date)));
			tv_onboard.setTextColor(baseActivity.getResources().getColor(
					R.color.textHint));
		}
	}

	@Override
	public Object getEntity(int position) {
		return null;
	}
}
