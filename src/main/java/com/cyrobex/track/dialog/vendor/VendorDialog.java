/*
 * Runs a full-screen form for creating a vendor or, when given a VendorGetResponse, editing one.
 * On open it requests the tag list, then shows the form and fills it from the existing record. The
 * user picks vendor types, an onboarding date and a profile picture. Camera or gallery results are
 * cropped, scaled and previewed locally, and the picture is uploaded to S3 only when the form is
 * saved. Request codes shared by process and onResponse are 0 create, 1 tag load and 2 update. The
 * host must be a FragmentActivity, and it must forward onActivityResult to this dialog; type
 * dialogs and permission results only work when the host is a BaseActivity or
 * VendorDetailActivity.
 */
package com.cyrobex.track.dialog.vendor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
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
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.ImageViewer;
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
 * Acts as its own callback for API responses (APICallBack), the date picker (OnDate), the type
 * chooser (OnDomesticType) and permission grants relayed by the host (PermissionReceiver).
 */
public class VendorDialog extends Dialog implements View.OnClickListener, APICallBack, OnDate, OnDomesticType, PermissionReceiver {

    /**
     * The host activity starts these intents, so it must pass these request codes back to
     * onActivityResult unchanged for the comparisons there to match.
     */
    private static final int CAMERA_CODE = 101;
    private static final int GALLERY_CODE = 201;
    /**
     * Holds the constructor's context cast to FragmentActivity, so any other kind of context fails
     * with ClassCastException at construction.
     */
    private FragmentActivity baseActivity;
    private TrackApplication application;
    private ImageView iv_done;
    private ProgressBar pb_loader;
    private AutoValidationEditText et_name, et_mobile;
    private ScrollView sv_root;
    private LinearLayout ll_tags;
    private TagSupport tagSupport;
    /**
     * Built fresh in sendDataNext just before process(0) or process(2) reads it; it is null until
     * the first valid save.
     */
    private VendorRequest vendorRequest;
    /**
     * Content URI the camera app writes the photo into; it is kept so the CAMERA_CODE result can
     * hand the same file to UCrop.
     */
    private Uri filepath;
    private ImageView iv_profile_pic;
    /**
     * Rebuilt by showPopUpImage on every selectImageOption call; the chooser's click handler
     * matches the picked label text against these entries.
     */
    private CharSequence[] items;
    /**
     * Currently selected types; domesticTypeIds is always re-derived from this list by
     * refreshFlowFormData and is the list that validate and sendDataNext actually use.
     */
    private List<KeyValue> domesticTypes = new ArrayList<>();
    private List<String> domesticTypeIds = new ArrayList<>();
    private FlowLayout ll_add_types;
    /**
     * Local URI of the scaled picture; a non-null value means a new picture is waiting to be
     * uploaded on save.
     */
    private Uri uri;
    /**
     * Passed as the callback target to the API manager, pickers and host; onResponse sets it to
     * null after dismissing.
     */
    private VendorDialog instance = this;
    private S3Uploader s3uploaderObj;
    /**
     * Null means create mode; non-null switches the title, prefill, tag preselection and the
     * update request.
     */
    private VendorGetResponse vendorGetResponse;
    private FontTextView tv_onboard;
    /**
     * Starts as the current time, so a date is shown and passes validation unless the picker later
     * reports null.
     */
    private Calendar onBoardDate;

    public VendorDialog(@NonNull Context context, VendorGetResponse vendorGetResponse) {
        super(context, R.style.full_screen_dialog);
        // Window features must be requested before any content is set, so this happens here rather
        // than in onCreate after setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.baseActivity = (FragmentActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.tagSupport = new TagSupport(baseActivity);
        this.vendorGetResponse = vendorGetResponse;
        s3uploaderObj = new S3Uploader(baseActivity);
        // Defaults the onboarding date to now; getDate replaces it when the user picks a date.
        this.onBoardDate = Calendar.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_vendor);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        View header_layout = findViewById(R.id.header_layout);

        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // Tint colours come as strings from the application config, and Color.parseColor throws
        // IllegalArgumentException if a string cannot be parsed.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);

        TextView title = (TextView) findViewById(R.id.title);

        // The title reflects the mode: update when an existing vendor was passed in, add
        // otherwise.
        if (vendorGetResponse != null)
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_vendor)));
        else
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_vendor)));

        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(this);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setOnClickListener(this);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
        ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
        ImageView iv_boarder = (ImageView) findViewById(R.id.iv_boarder);
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        iv_profile_pic.setOnClickListener(this);
        RelativeLayout rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        et_name = (AutoValidationEditText) findViewById(R.id.et_name);
        et_mobile = (AutoValidationEditText) findViewById(R.id.et_mobile);
        ll_add_types = (FlowLayout) findViewById(R.id.ll_add_types);
        RelativeLayout rl_add_types = (RelativeLayout) findViewById(R.id.rl_add_types);
        rl_add_types.setOnClickListener(this);
        sv_root = (ScrollView) findViewById(R.id.sv_root);
        ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);
        RelativeLayout rl_onboard_date = (RelativeLayout) findViewById(R.id.rl_onboard_date);
        rl_onboard_date.setOnClickListener(this);
        tv_onboard = (FontTextView) findViewById(R.id.tv_onboard);
        // onBoardDate is set in the constructor, so this always shows today's date formatted with
        // the helper date format until the user picks another.
        if (onBoardDate != null)
            tv_onboard.setText(com.cyrobex.track.helper.Constants.dateFormat.format(onBoardDate.getTimeInMillis()));
        ImageView iv_onboard_date = (ImageView) findViewById(R.id.iv_onboard_date);

        // The isBg flag picks which config colour drives field backgrounds and icon tints; the two
        // branches swap bg and slider, including for the camera glyph drawn over its tinted
        // circle.
        if (application.getConfig().getUi().isBg()) {
            et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_mobile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_add_types.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_onboard_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_types.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_onboard_date.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_mobile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_add_types.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_types.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_onboard_date.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_onboard_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        FontTextView tv_name_heading = (FontTextView) findViewById(R.id.tv_name_heading);
        // The asterisk is appended after localisation and marks the fields that validate refuses
        // to submit without.
        tv_name_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name2)) + "*");

        FontTextView tv_type_heading = (FontTextView) findViewById(R.id.tv_type_heading);
        tv_type_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.type)) + "*");


        FontTextView tv_onboard_heading = (FontTextView) findViewById(R.id.tv_onboard_heading);
        tv_onboard_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.working_since_date)) + "*");

        // Starts the tag load; onResponse case 1 then reveals the form and the done icon and fills
        // in the fields.
        process(1);

    }


    /**
     * Called only when vendorGetResponse is non-null. The types are copied into domesticTypes, so
     * removing a chip later changes only the dialog's own list and not the response's list.
     */
    private void autoFillData() {
        if (vendorGetResponse.getThumb() != null) {
            Picasso.with(baseActivity).load(vendorGetResponse.getThumb()).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
        }
        et_name.setText(vendorGetResponse.getName());
        // Places the cursor after the prefilled name.
        et_name.setSelection(et_name.getText().length());
        domesticTypes.clear();
        domesticTypes.addAll(vendorGetResponse.getType());
        refreshFlowFormData(domesticTypes);
        et_mobile.setText(vendorGetResponse.getMobile());
    }

    @Override
    public void onResponse(GenericResponse entity, APIError error, int requestType) {
        // Clears both kinds of progress indicator regardless of request type, since process shows
        // the overlay for 0 and 2 and the inline loader for 1.
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);

        switch (requestType) {

            // Create succeeded: close the dialog and, on a BaseActivity host, switch to the
            // domestic help screen.
            case 0:
                if (Utils.handleResponse(instance, error, entity, null, true, requestType)) {
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }

                    if (baseActivity instanceof BaseActivity)
                        ((BaseActivity) baseActivity).showDomesticHelpFragment();
                }
                break;

            case 1:
                if (Utils.handleResponse(instance, error, entity, null, requestType)) {
                    TagResponse tagResponse = (TagResponse) entity;
                    sv_root.setVisibility(View.VISIBLE);
                    iv_done.setVisibility(View.VISIBLE);
                    // Cleared first so that a repeated tag load does not stack a second tag view.
                    ll_tags.removeAllViews();
                    if (vendorGetResponse != null) {
                        autoFillData();
                    } else
                        refreshFlowFormData(domesticTypes);


                    // In edit mode the vendor's existing tags are passed along with the full tag
                    // list; in create mode null is passed instead.
                    ll_tags.addView(tagSupport.tagView(tagResponse.getData(), false, vendorGetResponse != null ? vendorGetResponse.getTags() : null, false));

                }
                break;


            case 2:
                if (Utils.handleResponse(instance, error, entity, null, true, requestType)) {
                    // process(2) sets this flag to false before the update, and only a successful
                    // update sets it back to true.
                    Constants.REFRESH_DATA = true;

                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                }
                break;


        }
    }

    @Override
    public void process(int requestType) {
        // Each code starts one request whose reply returns to onResponse with the same code.
        switch (requestType) {
            case 0:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().createVendor(instance, vendorRequest, application.getCurrentUser(), requestType);
                break;
            case 1:
                pb_loader.setVisibility(View.VISIBLE);
                // The tag list request is limited to the "DOMESTIC_HELP" category.
                TrackAPIManager.getInstance().tagSearchList(instance, application.getCurrentUser(), "DOMESTIC_HELP", requestType);
                break;

            case 2:
                Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Needs vendorGetResponse and its id; sendDataNext only chooses this code when
                // both are present.
                TrackAPIManager.getInstance().updateVendor(instance, vendorRequest, application.getCurrentUser(), vendorGetResponse.getId(), requestType);
                break;


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_home_logo:
                dismiss();
                break;

            case R.id.rl_add_types:
                // The type chooser is owned by the host activity and returns the selection through
                // getType. With any other host the click does nothing.
                if (baseActivity instanceof BaseActivity)
                    ((BaseActivity) baseActivity).showDomesticTypeDialog(instance, domesticTypes);
                else if (baseActivity instanceof VendorDetailActivity)
                    ((VendorDetailActivity) baseActivity).showVendorTypeDialog(instance, domesticTypes);
                break;

            case R.id.rl_onboard_date:
                // The picker starts at onBoardDate and reports the chosen date back through
                // getDate.
                Utils.getDatePicker(onBoardDate, baseActivity, instance, true, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_working_since_date)), null);
                break;
            case R.id.iv_profile_pic:
                // A preview opens only when a picture exists. showImageDialog prefers the new
                // local uri over the stored thumb.
                if (uri != null || (vendorGetResponse != null && vendorGetResponse.getThumb() != null))
                    showImageDialog(vendorGetResponse != null ? vendorGetResponse.getThumb() : null, uri);
                break;
            case R.id.rl_camera:
                selectImageOption();
                break;
            case R.id.iv_done:
                validate();
                break;
        }

    }


    /**
     * Sends a local picture as the "path" extra and a remote thumb as the "data" extra. When both
     * exist, only the local one is sent.
     */
    private void showImageDialog(String thumb, Uri uri) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        if (uri != null)
            intent.putExtra("path", uri.toString());
        else if (thumb != null)
            intent.putExtra("data", thumb);
        baseActivity.startActivity(intent);
    }

    /**
     * Labels are localised anew on each call, and their text doubles as the key for deciding which
     * option was tapped.
     */
    private void showPopUpImage() {
        items = new CharSequence[]
                {Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl))};
    }

    private void selectImageOption() {
        showPopUpImage();
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setTitle(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_photo)));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Options are told apart by comparing label text, so if two localised labels were
                // equal, the first matching branch would always win.
                if (items[item].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)))) {
                    // PermissionChecker reports PERMISSION_GRANTED as 0, so both camera and
                    // storage must already be granted to skip the request.
                    if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == 0 && PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                        openCamera();
                    } else {
                        // Registers this dialog with the host so that the grant is relayed to
                        // onPermissionReceived. Code 2 here and code 3 below match the branches
                        // there.
                        if (baseActivity instanceof BaseActivity) {
                            ((BaseActivity) baseActivity).permissionReceived = instance;
                            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else if (baseActivity instanceof VendorDetailActivity) {
                            ((VendorDetailActivity) baseActivity).permissionReceived = instance;
                            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }


                } else if (items[item].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)))) {
                    if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                        openGallery();
                    } else {
                        if (baseActivity instanceof BaseActivity) {
                            ((BaseActivity) baseActivity).permissionReceived = instance;
                            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        } else if (baseActivity instanceof VendorDetailActivity) {
                            ((VendorDetailActivity) baseActivity).permissionReceived = instance;
                            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }
                    }
                } else if (items[item].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl)))) {
                    // Cancel only closes the chooser and leaves the current picture unchanged.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openGallery() {
        // Picks from the shared external images collection; the result arrives through the host's
        // onActivityResult as GALLERY_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        baseActivity.startActivityForResult(intent, GALLERY_CODE);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(baseActivity.getPackageManager()) != null) {
            File photoFile = AndroidUtils.createImageFile();
            if (photoFile != null) {
                // A FileProvider URI lets the camera app write into this app's file, and filepath
                // keeps it for the crop step.
                filepath = FileProvider.getUriForFile(baseActivity, "com.citygps.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, filepath);
                baseActivity.startActivityForResult(takePictureIntent, CAMERA_CODE);
            }
        }
    }

    /**
     * Dialogs get no activity results of their own, so this runs only when the host calls it.
     * Gallery and camera results both crop into the same "cropped" cache file, so each crop
     * overwrites the last. The gallery path keeps the source aspect ratio, while the camera path
     * leaves UCrop's aspect choice open; both are capped at the configured maximum image size.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK && data.getData() != null) {
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));

            UCrop.of(data.getData(), destinationUri)
                    .useSourceImageAspectRatio()
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);
        } else if (requestCode == CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            UCrop.of(filepath, destinationUri)
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                uploadImage(resultUri);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // Shows UCrop's error message when there is one, and the generic localised error
                // otherwise.
                if (data != null && UCrop.getError(data) != null && UCrop.getError(data).getMessage() != null)
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
                else
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);

            }
        }
    }

    /**
     * Decodes the cropped image, limits its width to 800px, stores the result through
     * Utils.getImageUri and shows it as a rounded preview.
     */
    private void uploadImage(Uri uri) {

        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(baseActivity.getContentResolver(), uri);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int bmwidth = bitmap.getWidth();
            int bmheight = bitmap.getHeight();

            // Scale down to at most 800px wide, keeping the aspect ratio
            if (width > 800) {
                // Example: 1600x1200 gives ratio 2.0 and a result of 800x600; 1000x750 gives ratio
                // 1.25, also 800x600. A width of 800 or less keeps the original size.
                double ratio = (double) width / 800;
                bmwidth = (int) (width / ratio);
                bmheight = (int) (height / ratio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, bmwidth, bmheight, false);

        } catch (IOException e) {
            // On a read failure, any previous uri and preview stay as they were.
            e.printStackTrace();
            return;
        }
        // Setting this.uri marks a new picture as pending, which satisfies validate and sends
        // sendData down the upload path.
        this.uri = Utils.getImageUri(baseActivity, bitmap);


        Picasso.with(baseActivity).load(this.uri).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);

    }



    /**
     * Requests are passed straight to TrackAPIManager in process, so nothing is supplied here.
     */
    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * These codes mirror the requestPermissions calls in selectImageOption: 3 for gallery and 2
     * for camera.
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == 3) {
            openGallery();
        } else if (requestCode == 2) {
            openCamera();
        }
    }


    /**
     * Replaces the whole selection with the chooser's result and then rebuilds the chips and ids.
     */
    @Override
    public void getType(List<KeyValue> types) {
        domesticTypes.clear();
        domesticTypes.addAll(types);
        refreshFlowFormData(domesticTypes);
    }

    /**
     * Rebuilds the chips and domesticTypeIds from the given list. The loop walks a copy because
     * each chip's remove listener changes domesticTypes, which is usually the same list passed in
     * here. An empty or null list shows a placeholder and leaves domesticTypeIds empty, so
     * validate rejects the form.
     */
    private void refreshFlowFormData(List<KeyValue> types) {
        ll_add_types.removeAllViews();
        domesticTypeIds.clear();
        if (types != null && !types.isEmpty()) {
            List<KeyValue> domesticTypesCopy = new ArrayList<>();
            domesticTypesCopy.addAll(types);

            for (final KeyValue keyValue : domesticTypesCopy) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);

                TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(keyValue.getValue());

                ll_add_types.addView(view);
                domesticTypeIds.add(keyValue.getKey());
                View iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the chip's KeyValue from the selection via List.remove, which
                        // matches by equals, then redraws everything.
                        domesticTypes.remove(keyValue);
                        refreshFlowFormData(domesticTypes);
                    }
                });
            }
        } else {
            noTypeFound();
        }
    }


    private void noTypeFound() {
        FontTextView noDataFound = new FontTextView(baseActivity);
        noDataFound.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_vendor_type_added)));
        noDataFound.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        noDataFound.setGravity(Gravity.CENTER);
        // A 40dp height is converted to pixels; at density 2.0 it becomes 80px.
        int height = (int) (40 * baseActivity.getResources().getDisplayMetrics().density);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        noDataFound.setLayoutParams(params);
        ll_add_types.addView(noDataFound);
    }


    /**
     * Checks run in this order: a picture (new or already stored), a non-empty name, at least one
     * type, then a date. The first failure shows its toast and stops the save.
     */
    private void validate() {
        if (uri == null && (vendorGetResponse == null || vendorGetResponse.getThumb() == null)) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_sl_profile_picture)), Toast.LENGTH_SHORT);
        } else if (!et_name.getText().toString().isEmpty()) {
            if (domesticTypeIds == null || domesticTypeIds.isEmpty())
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_sl_vendor_type)), Toast.LENGTH_SHORT);
            else if (onBoardDate != null) {
                sendData();
            } else
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_sl_working_since_date)), Toast.LENGTH_SHORT);
        } else
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name_can_empty)), Toast.LENGTH_SHORT);

    }

    /**
     * Three paths: a new local picture is uploaded first and submitted from the upload callback
     * with index 1; an existing stored thumb is submitted directly with index 0; otherwise the
     * form is submitted without a picture.
     */
    private void sendData() {

        if (uri != null) {
            if (baseActivity instanceof BaseActivity)
                ((BaseActivity) baseActivity).pleaseWaitDialog();
            else if (baseActivity instanceof VendorDetailActivity)
                ((VendorDetailActivity) baseActivity).pleaseWaitDialog();
            // The please-wait dialog opened here is closed by the upload callbacks or by
            // uploadImageTos3 when it cannot resolve a file path.
            uploadImageTos3(new MulImageData(uri, null, false));
        } else if (vendorGetResponse != null && vendorGetResponse.getThumb() != null) {
            sendDataNext(vendorGetResponse.getThumb(), 0);
        } else
            sendDataNext(null, null);


    }

    /**
     * Does nothing unless tagSupport reports valid tag input. Otherwise it builds vendorRequest
     * from the form and chooses update or create by whether the vendor has an id.
     */
    private void sendDataNext(String thumb, Integer index) {

        if (tagSupport != null && tagSupport.getValidateData()) {
            vendorRequest = new VendorRequest();
            vendorRequest.setName(et_name.getText().toString().trim());
            vendorRequest.setDomesticTypeId(domesticTypeIds);
            // The onboarding date is sent as epoch milliseconds in string form.
            vendorRequest.setOnBoard(String.valueOf(onBoardDate.getTimeInMillis()));
            // Mobile and tags are optional: they are set only when they have content.
            if (!et_mobile.getText().toString().isEmpty())
                vendorRequest.setMobile(et_mobile.getText().toString().trim());
            if (!tagSupport.getCreateTagData().isEmpty())
                vendorRequest.setTags(tagSupport.getCreateTagData());
            if (vendorGetResponse != null && vendorGetResponse.getId() != null) {
                // For updates, the thumb is sent as a JSON-serialised MultiplePicture holding the
                // index and URL; for creates it is sent as the plain URL string.
                vendorRequest.setThumb(new Gson().toJson(new MultiplePicture(index, thumb)));
                process(2);
            } else {
                vendorRequest.setThumb(thumb);
                process(0);
            }
        }
    }


    /**
     * Resolves the local URI to a file path and uploads it to the "domestic_help/profile" folder.
     * If no path can be resolved, the wait dialog is closed without submitting anything.
     */
    private void uploadImageTos3(MulImageData imageData) {

        String path = Utils.getRealPathFromUri(baseActivity, imageData.getUri());

        if (path != null) {
            s3uploaderObj.initUpload(path, imageData, "domestic_help/profile", "image", null);
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {

                @Override
                public void onUploadSuccess(String response, MulImageData data) {

                    // Only a response equal to "Success", ignoring case, goes on to submit the
                    // form.
                    if (response.equalsIgnoreCase("Success")) {
                        // Submits with the uploaded URL; process then shows its own progress while
                        // the wait dialog is closed.
                        sendDataNext(data.getUrl(), 1);
                        if (baseActivity instanceof BaseActivity)
                            ((BaseActivity) baseActivity).dismissPleaseWaitD();
                        else if (baseActivity instanceof VendorDetailActivity)
                            ((VendorDetailActivity) baseActivity).dismissPleaseWaitD();
                    }

                }

                @Override
                public void onUploadError(String response, final MulImageData failedData) {
                    // Asks whether to retry. Yes re-enters this method with the same image data
                    // and attaches a fresh listener; No closes the wait dialog and leaves the form
                    // open for editing.
                    ConfirmDialog newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            if (failedData != null && failedData.getUri() != null)
                                uploadImageTos3(failedData);

                        }


                        @Override
                        public void onNo() {
                            if (baseActivity instanceof BaseActivity)
                                ((BaseActivity) baseActivity).dismissPleaseWaitD();
                            else if (baseActivity instanceof VendorDetailActivity)
                                ((VendorDetailActivity) baseActivity).dismissPleaseWaitD();
                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
                    newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
        } else if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).dismissPleaseWaitD();
        } else if (baseActivity instanceof VendorDetailActivity) {
            ((VendorDetailActivity) baseActivity).dismissPleaseWaitD();
        }


    }

    /**
     * A null date restores the hint text and colour, and validate will then block the save until a
     * date is picked.
     */
    @Override
    public void getDate(Calendar date, String formatedDate) {
        this.onBoardDate = date;
        if (onBoardDate != null) {
            tv_onboard.setText(com.cyrobex.track.helper.Constants.dateFormat.format(onBoardDate.getTimeInMillis()));
            tv_onboard.setTextColor(Color.BLACK);
        } else {
            tv_onboard.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_working_since_date)));
            tv_onboard.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        }
    }
}
