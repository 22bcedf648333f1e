/*
 * Full-screen dialog for creating, viewing or updating a broadcast: a title, an optional
 * description and thumbnail, a type, and a set of filters, each made of a tag, a condition and one
 * or more values. On open it asks for the filter types (action 0). If a broadcast id was given it
 * then loads that broadcast (action 2) and prefills the form; otherwise it shows the empty form.
 * Values are staged in tagValues, committed per tag and condition into tagsDetails, and drawn by
 * stagesView. Saving uploads any newly picked image to S3 first, then creates (action 1) or
 * updates (action 3); every API reply returns through onResponse.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.BroadcastFilter;
import com.cyrobex.track.model.BroadcastFilters;
import com.cyrobex.track.model.BroadcastTags;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.WorkFlowAuthentication;
import com.cyrobex.track.request.BroadcastRequest;
import com.cyrobex.track.response.BroadcastFilterResponse;
import com.cyrobex.track.response.BroadcastGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Works as the click listener for its views, as the API callback for every request it starts
 * through process, and as the permission receiver that the hosting activity calls back after a
 * runtime permission prompt.
 */
public class BroadcastDialog extends Dialog implements View.OnClickListener, APICallBack, PermissionReceiver{

    /**
     * Request code for the camera intent; onActivityResult matches it to send the captured file to
     * cropping.
     */
    private static final int CAMERA_CODE = 101;
    /**
     * Request code for the gallery pick; onActivityResult matches it to crop the picked image with
     * its own aspect ratio.
     */
    private static final int GALLERY_CODE = 201;
    /**
     * Null means a new broadcast is being created; non-null switches the dialog to load, show and
     * update that broadcast.
     */
    private String broadcastId = null;
    /**
     * Remote thumbnail address of an existing broadcast, set by autoFillData; it is sent back
     * unchanged on update when no new image was picked.
     */
    private String url = null;
    /**
     * Labels of the photo chooser, rebuilt by showPopUpImage before each display; the click
     * handler matches a choice by comparing its text with these localized labels.
     */
    private CharSequence[] items;
    /**
     * Local image picked, cropped and scaled in this session but not yet uploaded; when set it
     * takes precedence over url both for preview and for saving.
     */
    private Uri uri;
    /**
     * Content Uri that the camera writes its photo into; kept so the camera result branch can hand
     * the same file to the cropper.
     */
    private Uri filepath;
    private RelativeLayout rl_camera;
    private ImageView iv_profile_pic;
    private FontTextView tv_broadcast_auth;
    private ImageView iv_done;

    private S3Uploader s3uploaderObj;
    private TrackApplication application;
    private BaseActivity baseActivity;
    /**
     * Reference to the dialog itself, used inside anonymous listeners and callbacks where this
     * would name the inner object.
     */
    private BroadcastDialog instance = this;
    private ProgressBar pb_loader;
    private FontEditTextView et_title;
    private FontEditTextView et_description;
    private LinearLayout ll_type_data;
    private LinearLayout ll_add_type_data;
    private Spinner spn_type;
    private Spinner spn_tags;
    private Spinner spn_condition;
    private FlowLayout ll_add_tag_value;
    /**
     * Values staged for the tag and condition currently chosen in the spinners; they become a
     * filter only when Add is pressed, and changing the type or tag clears them.
     */
    private List<String> tagValues = new ArrayList<>();
    /**
     * Value-entry dialog, created once and reused; tagValuesDialog resets its content on every
     * opening.
     */
    private Dialog addTagValueDialog;
    /**
     * Reply to the type request, with a localized placeholder inserted at index 0, so spinner
     * position i matches list index i.
     */
    private BroadcastFilterResponse broadcastFilterResponse;
    /**
     * Filter type currently chosen in the type spinner; its tag and operation lists back the tag
     * and condition spinners.
     */
    private BroadcastFilters broadcastFilters;
    private LinearLayout ll_actions;
    /**
     * Committed filters: each key holds the tag id, operation key and values that go into the
     * request, and each value holds the tag name and operation label shown on screen.
     */
    private Map<WorkFlowAuthentication,KeyValue> tagsDetails = new HashMap<>();
    /**
     * Request body shared by sendDataWithoutPic, thumbnail removal and the action buttons; each of
     * them builds a new one just before process(1) or process(3) reads it.
     */
    private BroadcastRequest broadcastRequest;
    private LinearLayout ll_add_type;
    private TextView header_title;
    private LinearLayout ll_container;

    /**
     * The context is cast to BaseActivity, so the dialog must be created from one. The no-title
     * feature is requested here because a window feature has to be requested before any content is
     * set.
     */
    public BroadcastDialog(Context context,String broadcastId) {
        super(context, R.style.full_screen_dialog);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        s3uploaderObj = new S3Uploader(baseActivity);
        this.broadcastId = broadcastId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the layout and colors it from the app configuration. When the UI uses a background
        // color, that color tints the borders and the slider color tints the camera icon;
        // otherwise the two colors swap. It then starts the type request, wires the type and tag
        // spinners, and titles the header for create or update.
        setContentView(R.layout.dialog_broadcast);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View header = findViewById(R.id.header_layout);
        ImageView action_back = (ImageView) findViewById(R.id.btnHome);
        action_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        action_back.setOnClickListener(this);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(),header);
        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),header_title);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setOnClickListener(this);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        tv_broadcast_auth = (FontTextView) findViewById(R.id.tv_broadcast_auth);
        iv_profile_pic.setOnClickListener(this);
        ImageView iv_boarder = (ImageView) findViewById(R.id.iv_boarder);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        RelativeLayout rl_description_box = (RelativeLayout) findViewById(R.id.rl_description_box);
        et_description = (FontEditTextView) findViewById(R.id.et_description);
        ll_type_data = (LinearLayout) findViewById(R.id.ll_type_data);
        ll_add_type_data = (LinearLayout) findViewById(R.id.ll_add_type_data);
        ll_add_type = (LinearLayout) findViewById(R.id.ll_add_type);
        spn_tags = (Spinner) findViewById(R.id.spn_tags);
        spn_condition = (Spinner) findViewById(R.id.spn_condition);
        ll_add_tag_value = (FlowLayout) findViewById(R.id.ll_add_tag_value);
        RelativeLayout rl_add_tag_value = (RelativeLayout) findViewById(R.id.rl_add_tag_value);
        rl_add_tag_value.setOnClickListener(this);
        FontButton btn_add_auth = (FontButton) findViewById(R.id.btn_add);
        ll_actions = (LinearLayout) findViewById(R.id.ll_actions);
        btn_add_auth.setOnClickListener(this);
        spn_type = (Spinner) findViewById(R.id.spn_type);
        if (application.getConfig().getUi().isBg()) {
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_tags.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_tags.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_add_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Starts the chain of requests: the type list comes first, and its reply either shows the
        // empty form or triggers loading the existing broadcast.
        process(0);
        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a type discards the staged values and all committed filters, because
                // tags and conditions differ from one type to another.
                broadcastFilters = (BroadcastFilters) adapterView.getItemAtPosition(i);
                tagsDetails.clear();
                tagValues.clear();
                // Position 0 is the "select type" placeholder, so the tag and condition section
                // stays hidden until a real type is chosen.
                if(i != 0){
                    ll_type_data.setVisibility(View.VISIBLE);
                    if(broadcastFilters != null && broadcastFilters.getType() != null){
                        List<BroadcastTags> tag = new ArrayList<>();
                        // A placeholder tag at index 0 makes spinner position n map to getTags()
                        // index n - 1, which onClick and getTagData rely on.
                        tag.add(0,new BroadcastTags("12345",Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag))));
                        tag.addAll(broadcastFilters.getTags());
                        SpinnerDataAdapter tags = new SpinnerDataAdapter(new ArrayList<Object>(tag),1,broadcastId);
                        spn_tags.setAdapter(tags);
                        tags.notifyDataSetChanged();

                        List<KeyValue> operation = new ArrayList<>();
                        // The condition placeholder uses the same localized label for key and
                        // value; it only prompts and is never read as an operation.
                        operation.add(0,new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition)),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition))));
                        operation.addAll(broadcastFilters.getOperations());
                        SpinnerDataAdapter operations = new SpinnerDataAdapter(new ArrayList<Object>(operation),2,broadcastId);
                        spn_condition.setAdapter(operations);
                        operations.notifyDataSetChanged();
                        // Redraws the empty value area and, with tagsDetails just cleared, hides
                        // the committed filter rows.
                        buildValueData();
                        stagesView(true);
                    }
                }else {
                    ll_type_data.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spn_tags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                BroadcastTags selectedTag = (BroadcastTags) adapterView.getItemAtPosition(i);
                if(selectedTag != null && selectedTag.getId() != null && broadcastFilters != null && broadcastFilters.getTags() != null && broadcastFilters.getTags().size() > 0) {
                    if (spn_tags.getSelectedItemPosition() >= broadcastFilters.getTags().size() || !selectedTag.getId().equals(broadcastFilters.getTags().get(spn_tags.getSelectedItemPosition()).getId())) {
                        tagValues.clear();
                        buildValueData();
                    }
                }else {
                    tagValues.clear();
                    buildValueData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Header text is set here for create or update; autoFillData may replace it with the
        // detail title when the broadcast is read-only.
        if(broadcastId != null){
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
        }else {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_broadcast)));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_home_logo:
                instance.dismiss();
                break;
            case R.id.rl_camera:
                selectImageOption();
                break;
            case R.id.btnHome:
                instance.dismiss();
                break;
            case R.id.btn_add:
                getTagData();
                break;
            case R.id.iv_done:
                validate();
                break;
            case R.id.iv_profile_pic:
                // The viewer opens only when there is something to show, either a new local image
                // or an existing thumbnail.
                if(url != null || uri != null) {
                    showImageDialog(url, uri);
                }
                break;
            case R.id.rl_add_tag_value:
                // Value entry needs a real tag, since its type decides between a list picker and
                // free input; position minus one skips the placeholder tag.
                if(spn_tags.getSelectedItemPosition() != 0) {
                    tagValuesDialog(broadcastFilters.getTags().get(spn_tags.getSelectedItemPosition() - 1));
                }else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_tag)),Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Opens the image viewer activity. A local Uri is sent as "path" and wins over the remote
     * address, which is sent as "data" only when no local image exists.
     */
    private void showImageDialog(String url, Uri uri) {
        Intent in = new Intent(baseActivity, ImageViewer.class);
        if (uri != null) {
            in.putExtra("path", uri.toString());
        } else if(url != null) {
            in.putExtra("data", url);
        }
        baseActivity.startActivity(in);
    }

    /**
     * Builds the photo chooser labels. Remove is offered only when editing an existing broadcast
     * that already has a thumbnail.
     */
    private void showPopUpImage() {
        if(broadcastId != null && url != null) {
            items = new CharSequence[]{Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remove)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl))};
        } else {
            items = new CharSequence[]{Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl))};
        }
    }

    /**
     * Shows the photo chooser. Camera needs both camera and storage permission, gallery needs
     * storage permission; when any is missing, the dialog registers itself with the activity and
     * requests them with codes 2 and 3, which onPermissionReceived maps back to the camera and the
     * gallery.
     */
    private void selectImageOption() {
        showPopUpImage();
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setTitle(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_photo)));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)))) {
                    if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        baseActivity.permissionReceived = instance;
                        ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                    }
                } else if (items[which].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)))) {
                    if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        baseActivity.permissionReceived = instance;
                        ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},3);
                    }
                } else if (items[which].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl)))) {
                    dialog.dismiss();
                } else if(items[which].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remove)))){
                    // Removal goes straight to the server: after confirmation, an update request
                    // that only sets the remove-thumbnail flag is sent as action 3.
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            broadcastRequest = new BroadcastRequest();
                            broadcastRequest.setrThumb(true);
                            process(3);
                        }

                        @Override
                        public void onNo() {

                        }
                    },Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remove_thumb_confirm)),null)
                            .show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            }
        });
        builder.show();
    }

    /**
     * The result goes to baseActivity, not to this dialog, so the activity must pass it on to
     * onActivityResult.
     */
    private void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        baseActivity.startActivityForResult(pickPhoto, GALLERY_CODE);
    }

    /**
     * Nothing happens when no app can take the photo or when the image file cannot be created. The
     * file is shared through a FileProvider Uri that is kept in filepath for the result step.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(baseActivity.getPackageManager()) != null) {
            File photoFile = AndroidUtils.createImageFile();
            if (photoFile != null) {
                filepath = FileProvider.getUriForFile(baseActivity,"com.citygps.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, filepath);
                baseActivity.startActivityForResult(takePictureIntent, CAMERA_CODE);
            }
        }
    }

    /**
     * Dialogs get no activity results themselves; the activity that started the intents has to
     * call this. Gallery and camera results both go to UCrop, which writes to one fixed "cropped"
     * file in the cache directory, capped at the configured image size. The gallery path keeps the
     * source aspect ratio. A successful crop leads to uploadImage; a crop error shows UCrop's
     * message or a generic error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK && data.getData() != null) {
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            UCrop.of(data.getData(), destinationUri)
                    .useSourceImageAspectRatio()
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(),application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);
        }
        else if (requestCode == CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            UCrop.of(filepath, destinationUri)
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(),application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);
        }
        else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = UCrop.getOutput(data);
                uploadImage(resultUri);
            }
            else if (resultCode == UCrop.RESULT_ERROR) {
                if (data != null && UCrop.getError(data) != null && UCrop.getError(data).getMessage() != null) {
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
                }else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Loads the cropped image and scales it down to at most 800 px wide. For example, 1600x1200
     * gives a ratio of 2.0 and a target of 800x600, while 640x480 keeps its size. The result is
     * saved back as an image Uri into uri and shown rounded in the profile picture. If loading
     * fails, uri and the preview stay as they were.
     */
    private void uploadImage(Uri data) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(baseActivity.getContentResolver(), data);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int targetWidth = bitmap.getWidth();
            int targetHeight = bitmap.getHeight();
            // Scale down to at most 800 px wide, keeping the aspect ratio
            if (width > 800) {
                Double ratio = width / (double) 800;
                targetWidth = (int) (width / ratio);
                targetHeight = (int) (height / ratio);
            }
            // Always rebuilds the bitmap, even when no scaling is needed, because the width and
            // height then equal the originals.
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        uri = Utils.getImageUri(baseActivity, bitmap);
        Picasso.with(baseActivity).load(uri).fit().centerCrop().transform(new RoundedTransformation(300,1)).into(iv_profile_pic);
    }



    @Override
    public void onPermissionReceived(int code) {
        if (code == 3) {
            openGallery();
        } else if (code == 2) {
            openCamera();
        }
    }

    /**
     * Uploads the image to S3 under the "broadcast" folder and, on success, sends the broadcast
     * with the returned address as its thumbnail. The please-wait dialog opened by sendData is
     * closed on success, on a declined retry, or at once if the Uri has no file path. A failed
     * upload asks whether to retry and, if yes, starts this method again with the same image data.
     */
    private void uploadImageTos3(MulImageData data) {
        String path = Utils.getRealPathFromUri(baseActivity, data.getUri());
        if (path != null) {
            s3uploaderObj.initUpload(path, data, "broadcast", "image", null);
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {
                @Override
                public void onUploadSuccess(String response, MulImageData imageData) {
                    // Only a "Success" reply, in any letter case, continues to the save request;
                    // other replies leave the wait dialog open.
                    if (response.equalsIgnoreCase("Success")) {
                        sendDataWithoutPic(imageData.getUrl());
                        baseActivity.dismissPleaseWaitD();
                    }
                }

                @Override
                public void onUploadError(String response, MulImageData imageData) {
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            if (imageData != null && imageData.getUri() != null) {
                                uploadImageTos3(imageData);
                            }
                        }

                        @Override
                        public void onNo() {
                            baseActivity.dismissPleaseWaitD();
                        }
                    },Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)))
                            .show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
        } else {
            baseActivity.dismissPleaseWaitD();
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int action) {
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        if (!Utils.handleResponse(this, error, response, baseActivity, action)) {
            return;
        }
        switch (action) {
            case 1:
            case 3:
                if (response != null) {
                    instance.dismiss();
                    baseActivity.showBroadcastFragment();
                }
                break;
            case 2:
                BroadcastGetResponse broadcastGetResponse = (BroadcastGetResponse) response;
                if(broadcastGetResponse != null) {
                    autoFillData(broadcastGetResponse);
                }
                break;
            case 0:
                broadcastFilterResponse = (BroadcastFilterResponse) response;
                // Inserting the placeholder type at index 0 keeps spinner positions equal to list
                // indexes, as autoFillData's count loop expects.
                broadcastFilterResponse.getData().add(0, new BroadcastFilters(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type))));
                // A new broadcast can show its form now; an existing one stays hidden until its
                // data arrives through action 2.
                if(broadcastId == null){
                    iv_done.setVisibility(View.VISIBLE);
                    ll_container.setVisibility(View.VISIBLE);
                }else {
                    process(2);
                }
                SpinnerDataAdapter types = new SpinnerDataAdapter(new ArrayList<Object>(broadcastFilterResponse.getData()),0,broadcastId);
                spn_type.setAdapter(types);
                types.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public Object getEntity(int action) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int reqCode) {

    }

    @Override
    public void process(int action) {
        switch (action) {
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().createBroadcast(instance,broadcastRequest,application.getCurrentUser(), action);
                break;
            case 2:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getBroadcast(instance, application.getCurrentUser(),broadcastId, action);
                break;
            case 3:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().updateBroadcast(instance,broadcastRequest,application.getCurrentUser(),broadcastId,action);
                break;
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().broadcastTags(instance, application.getCurrentUser(), action);
                break;
        }
    }

    /**
     * Prefills the form from a loaded broadcast. It needs broadcastFilterResponse from action 0 to
     * find the broadcast's type and to turn stored tag ids and operation keys back into display
     * names. A read-only broadcast disables every input and hides save, photo and filter adding;
     * an editable one gets its server-provided action buttons.
     */
    private void autoFillData(final BroadcastGetResponse broadcastGetResponse) {
        tagsDetails.clear();
        iv_done.setVisibility(View.VISIBLE);
        ll_container.setVisibility(View.VISIBLE);
        et_title.setText(broadcastGetResponse.getTitle());
        et_description.setText(broadcastGetResponse.getDesc());
        if(broadcastGetResponse.getThumb() != null) {
            url = broadcastGetResponse.getThumb();
            Picasso.with(baseActivity).load(broadcastGetResponse.getThumb()).fit().centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.ic_group_user)).transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
        }
        if(broadcastGetResponse.getFilter() != null && broadcastFilterResponse != null) {
            int count = 0;
            for (final BroadcastFilters filter : broadcastFilterResponse.getData()) {
                if (filter.getType().equals(broadcastGetResponse.getType())) {
                    // The matching type is selected and locked, so the type of an existing
                    // broadcast cannot change.
                    spn_type.setSelection(count);
                    spn_type.setEnabled(false);
                    Handler handler = new Handler();
                    // Selecting the type runs the type listener, which clears tagsDetails.
                    // Refilling the map after a 200 ms delay keeps the restored filters from being
                    // wiped by that listener.
                    handler.postDelayed(new Runnable(){
                        public void run(){
                            for(BroadcastFilter broadcastFilter : broadcastGetResponse.getFilter()) {
                                String operationValue = null;
                                String tagValue = null;
                                if(broadcastFilter.getOperation() != null){
                                    for (KeyValue keyValue : filter.getOperations()) {
                                        // Operations and tags are looked up by key and id; when
                                        // nothing matches, the name stays null and the row shows
                                        // no text.
                                        if(keyValue.getKey().equals(broadcastFilter.getOperation())){
                                            operationValue = keyValue.getValue();
                                            break;
                                        }
                                    }
                                }
                                if(broadcastFilter.getTagId() != null){
                                    for (BroadcastTags broadcastTags : filter.getTags()) {
                                        if(broadcastTags.getId().equals(broadcastFilter.getTagId())){
                                            tagValue = broadcastTags.getName();
                                            break;
                                        }
                                    }
                                }
                                List<String> val = new ArrayList<>();
                                if(broadcastFilter.getValues() != null) {
                                    val.addAll(broadcastFilter.getValues());
                                }
                                tagsDetails.put(new WorkFlowAuthentication(broadcastFilter.getTagId(), broadcastFilter.getOperation(), val), new KeyValue(tagValue, operationValue));
                                // Rows are drawn once, after the last filter has gone into the
                                // map, when its size equals the number of filters received.
                                if(broadcastGetResponse.getFilter().size() == tagsDetails.size()){
                                    stagesView(broadcastGetResponse.isEdit());
                                }
                            }
                        }
                    }, 200);
                }
                count++;
            }
        }
        if (!broadcastGetResponse.isEdit()) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.detail)));
            iv_done.setVisibility(View.GONE);
            rl_camera.setVisibility(View.GONE);
            et_title.setEnabled(false);
            et_description.setEnabled(false);
            spn_type.setEnabled(false);
            ll_add_type.setVisibility(View.GONE);
            // The filter heading is hidden only for a read-only broadcast that has no filters.
            if(broadcastGetResponse.getFilter() == null || (broadcastGetResponse.getFilter() != null && broadcastGetResponse.getFilter().size() == 0)) {
                tv_broadcast_auth.setVisibility(View.GONE);
            }
        }else {
            spn_type.setBackgroundColor(Color.LTGRAY);
            if (broadcastGetResponse.getActions() != null && broadcastGetResponse.getActions().size() > 0) {
                actionButtonView(broadcastGetResponse.getActions());
            }
        }
    }

    /**
     * Rebuilds one button per action returned for the broadcast, labelled with the action's value
     * and colored from the config. After confirmation, a button sends an update (action 3) whose
     * only content is the action's key as the new status.
     */
    private void actionButtonView(List<KeyValue> actions) {
        ll_actions.removeAllViews();
        if(actions != null && actions.size() > 0){
            ll_actions.setVisibility(View.VISIBLE);
            for(final KeyValue action : actions){
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.fom_button_view,null);
                FontButton btn_action = (FontButton) view.findViewById(R.id.btn);
                btn_action.setText(action.getValue());
                if(application.getConfig().getUi().isBg()) {
                    btn_action.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    btn_action.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getButtonText()));
                }else {
                    btn_action.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    btn_action.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getButtonText()));
                }
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                broadcastRequest = new BroadcastRequest();
                                broadcastRequest.setStatus(action.getKey());
                                process(3);
                            }

                            @Override
                            public void onNo() {

                            }
                        },Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_to_proceed)),null)
                                .show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
                ll_actions.addView(view);
            }
        }
    }

    /**
     * Spinner adapter for three kinds of items, chosen by type: 0 for filter types shown by type
     * name, 1 for tags shown by name, and 2 for operations shown by label. Position 0 always holds
     * the placeholder, drawn in hint color, and each call builds a fresh TextView without reusing
     * convertView.
     */
    public class SpinnerDataAdapter extends BaseAdapter implements SpinnerAdapter {

        /**
         * Untyped list; every item must match the class that type selects, or the casts in getView
         * and getDropDownView fail.
         */
        private List<Object> broadcastFilters;
        private int type;
        private String broadcastId;

        public SpinnerDataAdapter(List<Object> broadcastFilters, int type, String broadcastId) {
            this.broadcastFilters = broadcastFilters;
            this.type = type;
            this.broadcastId = broadcastId;
        }

        @Override
        public int getCount() {
            return broadcastFilters.size();
        }

        @Override
        public Object getItem(int i) {
            return broadcastFilters.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(baseActivity);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            tv.setTextSize(15);
            tv.setGravity(Gravity.LEFT);
            if(type == 0) {
                tv.setText(((BroadcastFilters) getItem(position)).getType());
            }else if(type == 1){
                tv.setText(((BroadcastTags) getItem(position)).getName());
            }else if(type == 2){
                tv.setText(((KeyValue) getItem(position)).getValue());
            }
            if (position == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            tv.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(baseActivity);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            tv.setTextSize(15);
            // The drop-down arrow is drawn only when creating a broadcast.
            if(broadcastId == null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            }
            if(type == 0) {
                tv.setText(((BroadcastFilters) getItem(position)).getType());
            }else if(type == 1){
                tv.setText(((BroadcastTags) getItem(position)).getName());
            }else if(type == 2){
                tv.setText(((KeyValue) getItem(position)).getValue());
            }
            if (position == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            return tv;
        }
    }

    /**
     * Redraws the staged values as removable chips, or a single 40 dp tall "blank value" label
     * when there are none. Removing a chip asks for confirmation, then removes the first equal
     * value from tagValues and redraws.
     */
    private void buildValueData() {
        ll_add_tag_value.removeAllViews();
        if (tagValues == null || tagValues.isEmpty()) {
            TextView textView = new TextView(baseActivity);
            textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_value)));
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(10, 10, 10, 10);
            textView.setTextSize(15);
            textView.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT
                    , (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
            ll_add_tag_value.addView(textView);
        } else {
            // Iterates over a copy so that the list being drawn is not the list the remove
            // callbacks change.
            List<String> temp = new ArrayList<>();
            temp.addAll(tagValues);
            for (final String tagValue : temp) {
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv = (TextView) v.findViewById(R.id.tv_geo_title);
                tv.setText(tagValue);
                ImageView iv_remove_geo = (ImageView) v.findViewById(R.id.iv_remove_geo);
                ll_add_tag_value.addView(v);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                tagValues.remove(tagValue);
                                buildValueData();
                            }

                            @Override
                            public void onNo() {

                            }
                        },Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + tagValue,null)
                                .show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        }
    }

    /**
     * Saving needs a non-empty title and a real type, not the placeholder; filters are optional.
     */
    private void validate() {
        if (!et_title.getText().toString().isEmpty()) {
            if(spn_type.getSelectedItemPosition() != 0 && broadcastFilters != null) {
                sendData();
            }else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_pl_sl_type)), Toast.LENGTH_SHORT);
            }
        }else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Picks how the thumbnail is sent: a new local image is uploaded first, and sendDataWithoutPic
     * runs from the upload callback; an existing address is resent only when updating; otherwise
     * no thumbnail is set.
     */
    private void sendData() {
        if (uri != null) {
            baseActivity.pleaseWaitDialog();
            MulImageData imageData = new MulImageData(uri, null, false);
            uploadImageTos3(imageData);
        } else if(url != null && broadcastId != null){
            sendDataWithoutPic(url);
        } else {
            sendDataWithoutPic(null);
        }
    }

    /**
     * Builds a new request from the form and sends it as an update when broadcastId is set, else
     * as a create. The description is set only when its box is non-empty, and each committed
     * filter becomes one BroadcastFilter holding the tag id, values and operation key from its map
     * key.
     */
    private void sendDataWithoutPic(String url) {
        broadcastRequest = new BroadcastRequest();
        broadcastRequest.setTitle(et_title.getText().toString().trim());
        if(!et_description.getText().toString().isEmpty()) {
            broadcastRequest.setDesc(et_description.getText().toString().trim());
        }
        broadcastRequest.setType(broadcastFilters.getType());
        if(tagsDetails != null && !tagsDetails.isEmpty()){
            List<BroadcastFilter> authentications = new ArrayList<>();
            for (Map.Entry<WorkFlowAuthentication, KeyValue> entry : tagsDetails.entrySet()) {
                WorkFlowAuthentication authentication = entry.getKey();
                if(authentication != null) {
                    authentications.add(new BroadcastFilter(authentication.getTagId(), authentication.getValues(), authentication.getOperation()));
                }
            }
            broadcastRequest.setFilter(authentications);
        }
        if(url != null) {
            broadcastRequest.setThumb(url);
        }
        if(broadcastId != null){
            process(3);
        }else {
            process(1);
        }
    }

    /**
     * Commits the staged values as a filter for the chosen tag and condition. Both spinners skip a
     * placeholder, so position n maps to index n - 1; for example, tag position 2 selects
     * getTags().get(1). The values are copied first because tagValues is cleared right after, and
     * the spinners and value area are then reset for the next filter.
     */
    private void getTagData() {
        if(spn_tags.getSelectedItemPosition() != 0) {
            if (spn_condition.getSelectedItemPosition() != 0) {
                if (tagValues != null && tagValues.size() > 0) {
                    List<String> temp = new ArrayList<>();
                    temp.addAll(tagValues);
                    tagsDetails.put(new WorkFlowAuthentication(broadcastFilters.getTags().get(spn_tags.getSelectedItemPosition() - 1).getId(), broadcastFilters.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getKey(), temp),
                            new KeyValue(broadcastFilters.getTags().get(spn_tags.getSelectedItemPosition() - 1).getName(), broadcastFilters.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getValue()));
                    stagesView(true);
                    tagValues.clear();
                    spn_tags.setSelection(0);
                    spn_condition.setSelection(0);
                    buildValueData();
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_tag_value)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_condition)), Toast.LENGTH_SHORT);
            }
        }else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Draws one row per committed filter, with tag name, condition label, and values as chips
     * without remove icons. It works on a copy of tagsDetails, since a remove button changes the
     * map and then calls this method again to redraw. isEdit decides whether the remove buttons
     * are visible.
     */
    private void stagesView(final boolean isEdit) {
        Map<WorkFlowAuthentication,KeyValue> map = new HashMap<>();
        map.putAll(tagsDetails);
        ll_add_type_data.removeAllViews();
        if (!map.isEmpty()) {
            ll_add_type_data.setVisibility(View.VISIBLE);
            for (Map.Entry<WorkFlowAuthentication,KeyValue> entry : map.entrySet()) {
                final WorkFlowAuthentication key = entry.getKey();
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.workflow_stage_auth_view, null);
                FontTextView tv_tags = (FontTextView) view.findViewById(R.id.tv_tags);
                FontTextView tv_condition = (FontTextView) view.findViewById(R.id.tv_condition);
                FlowLayout ll_add_tag_value = (FlowLayout) view.findViewById(R.id.ll_add_tag_value);
                ll_add_tag_value.removeAllViews();
                FontButton btn_remove = (FontButton) view.findViewById(R.id.btn_remove);
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_add_stage);
                tv_tags.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                tv_condition.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                ll_add_tag_value.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                ll.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                KeyValue keyValue = entry.getValue();
                tv_tags.setText(keyValue.getKey());
                tv_condition.setText(keyValue.getValue());
                ll_add_tag_value.removeAllViews();
                if (key != null && key.getValues() != null && !key.getValues().isEmpty()) {
                    for (String data : key.getValues()) {
                        View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                        TextView tv = (TextView) v.findViewById(R.id.tv_geo_title);
                        tv.setText(data);
                        ImageView iv_remove_geo = (ImageView) v.findViewById(R.id.iv_remove_geo);
                        iv_remove_geo.setVisibility(View.GONE);
                        ll_add_tag_value.addView(v);
                    }
                }
                if(isEdit) {
                    btn_remove.setVisibility(View.VISIBLE);
                }else {
                    btn_remove.setVisibility(View.GONE);
                }
                btn_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagsDetails.remove(key);
                        stagesView(isEdit);
                    }
                });
                ll_add_type_data.addView(view);
            }
        }else {
            ll_add_type_data.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the value-entry dialog for a tag unless it is already showing. The dialog is created
     * once, but its layout is set again on each call, so every view and listener below belongs to
     * this opening. LIST tags pick from the tag's data, NUMBER tags get numeric input, and other
     * types get text input.
     */
    private void tagValuesDialog( final BroadcastTags broadcastTags) {
        if (addTagValueDialog != null && addTagValueDialog.isShowing()) {
            return;
        }
        if (addTagValueDialog == null) {
            addTagValueDialog = new Dialog(baseActivity);
            addTagValueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        addTagValueDialog.setContentView(R.layout.dialog_form_list_data);
        addTagValueDialog.show();
        LinearLayout ll_cancel = (LinearLayout) addTagValueDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_add = (LinearLayout) addTagValueDialog.findViewById(R.id.ll_add);
        FontTextView tv_cancel = (FontTextView) addTagValueDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_add = (FontTextView) addTagValueDialog.findViewById(R.id.tv_add);
        final FontEditTextView list_data = (FontEditTextView) addTagValueDialog.findViewById(R.id.et_list_data);
        View view_divider = (View) addTagValueDialog.findViewById(R.id.view_divider);
        final Spinner spn_data = (Spinner) addTagValueDialog.findViewById(R.id.spn_list);
        final List<String> datas = new ArrayList<>();
        if (broadcastTags != null && broadcastTags.getType() != null) {
            if (broadcastTags.getType().equals("LIST")) {
                FontBoldTextView tv_add_list_heading = (FontBoldTextView) addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag_vlaue)));
                spn_data.setVisibility(View.VISIBLE);
                list_data.setVisibility(View.GONE);
                List<String> temp = new ArrayList<>();
                // The picker list is the placeholder followed by the tag's data, minus values
                // already staged. For example, data [A, B, C] with B staged gives [placeholder, A,
                // C].
                datas.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_value)));
                datas.addAll(broadcastTags.getData());
                // Hide values that were already added
                for(String value : tagValues){
                    for(String data : broadcastTags.getData()){
                        if(value.equals(data)){
                            temp.add(data);
                        }
                    }
                }
                // removeAll drops every occurrence, so a value repeated in the data disappears
                // entirely once it has been staged.
                datas.removeAll(temp);
                AddVehicleSpinnerAdapter dataAdapter = new AddVehicleSpinnerAdapter(datas, baseActivity, true);
                spn_data.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();
            } else {
                FontBoldTextView tv_add_list_heading = (FontBoldTextView) addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_tag_value)));
                spn_data.setVisibility(View.GONE);
                list_data.setVisibility(View.VISIBLE);
                if (broadcastTags.getType().equals("NUMBER")) {
                    list_data.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    list_data.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        }
        String color;
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Button text is white on a dark theme color and black otherwise.
        if (color != null && Utils.isColorDark(Color.parseColor(color))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_add.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_add.setTextColor(Color.BLACK);
        }
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTagValueDialog.dismiss();
            }
        });
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (broadcastTags != null && broadcastTags.getType() != null) {
                    if (broadcastTags.getType().equals("LIST")) {
                        if(spn_data.getSelectedItemPosition() != 0) {
                            // The index is read straight from datas because the placeholder at
                            // position 0 is part of that list.
                            tagValues.add(datas.get(spn_data.getSelectedItemPosition()));
                            buildValueData();
                            addTagValueDialog.dismiss();
                        }else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_valid_value)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        if (baseActivity.findViewById(android.R.id.content) != null) {
                            InputMethodManager imm = (InputMethodManager) baseActivity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        // Free input is added as typed, without trimming or a duplicate check;
                        // only an empty box is refused.
                        if (list_data.getText().length() > 0) {
                            tagValues.add(list_data.getText().toString());
                            buildValueData();
                            addTagValueDialog.dismiss();
                        }else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_en_valid_value)), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });
    }
}
