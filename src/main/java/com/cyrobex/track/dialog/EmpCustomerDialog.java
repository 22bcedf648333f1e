/*
 * Full-screen dialog that creates a new employee customer, or loads an existing one to edit, apply
 * a server-supplied status action, or view read-only, and then refreshes the calling screen.
 * Requests start in process(action), which passes this dialog as the callback. Results come back
 * to onResponse under the same action number: 0 create, 1 fetch, 2 update, 3 tag definitions, 4
 * status action. In edit mode the fetch must finish before the tag definitions are requested,
 * because the customer's stored tag values are laid over the newly built tag fields. A profile
 * picture goes through camera or gallery, uCrop and a downscale before it is encoded into the
 * request.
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
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnPostResult;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.request.EmpCustomerRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GetEmpCustomerResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own API callback, place receiver and permission receiver, so the same object is
 * handed to TrackAPIManager, to the place list and to the activity's permission flow.
 */
public class EmpCustomerDialog extends Dialog implements View.OnClickListener, APICallBack, OnGetFormFields,PermissionReceiver{


    private BaseActivity baseActivity;
    private TrackApplication application;
    private ImageView iv_done;
    private EmpCustomerRequest empCustomerRequest;
    /**
     * emp_customer_id sets the mode: null means create, otherwise the record is fetched and later
     * updated. status holds the key of the confirmed action that process(4) sends.
     */
    private String emp_customer_id,status;
    /**
     * Last fetched record. Its thumb decides whether Remove is offered and is sent again on save
     * when no new picture was chosen. Its id is used for status actions.
     */
    private GetEmpCustomerResponse empCustomerResponse;
    private AutoValidationEditText et_emp_cust_name,et_email,et_mobile;
    private TextView header_title;
    private ProgressBar pb_loader;
    private Place place;
    private FontTextView tv_place_name;
    private ImageView iv_arrow,iv_profile_pic;
    private RelativeLayout rl_place,rl_camera;
    private ScrollView sv_root;
    /**
     * When true, a successful save or action refreshes the detail fragment instead of reopening
     * the customer list.
     */
    private boolean detailScreen;
    /**
     * Maps each tag definition to the input view built for it: an AutoValidationEditText for TEXT
     * and NUMBER, a Spinner for LIST. Insertion order keeps sendData's checks in on-screen order.
     */
    private LinkedHashMap<TagList, Object> empTagsEditM = new LinkedHashMap<>();
    private LinearLayout ll_tags;
    /**
     * Request codes that onActivityResult matches. They differ from the permission request codes 2
     * and 3 used in selectImageOption.
     */
    private static final int GALLERY_CODE = 201;
    private static final int CAMERA_CODE = 101 ;
    /**
     * Tag type strings compared against TagList.getType(); a tag of any other type gets no field.
     */
    private static final String TEXT = "TEXT";
    private static final String NUMBER = "NUMBER";
    private static final String LIST = "LIST";
    /**
     * Tag values stored on the fetched customer. autoFillData fills this list, and formDetailsView
     * applies it over the tag fields once they are built.
     */
    private List<TagList> assetTagList = new ArrayList<>();
    /**
     * Content Uri the camera app writes the photo to, kept so the camera result can be cropped
     * from it.
     */
    private Uri filepath;
    /**
     * Encoded string of a newly picked picture, or null when none is pending; sendData prefers it
     * over the stored thumb.
     */
    private String iv_profile_data = null;
    /**
     * Callback handed to every API request; onResponse sets it to null after a successful save or
     * action.
     */
    private EmpCustomerDialog instance = this;
    /**
     * Menu labels built by showPopUpImage and read back by the chooser's click listener.
     */
    private CharSequence items[];

    public EmpCustomerDialog(Context context,String emp_customer_id,boolean detailScreen) {
        super(context, R.style.full_screen_dialog);
        // requestFeature must run before setContentView, which onCreate calls, or Android throws,
        // so it is done in the constructor.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity; any other context fails this cast with a
        // ClassCastException.
        this.baseActivity =(BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.emp_customer_id = emp_customer_id;
        this.detailScreen = detailScreen;

    }

    /*
   Initialise Views
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dialog_emp_customer);
        // Resized after setContentView so the dialog covers the whole screen.
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View header_layout = findViewById(R.id.header_layout);
        ImageView  iv_home =  findViewById(R.id.btnHome);
        // Header colours come from the app config as strings; Color.parseColor throws
        // IllegalArgumentException if one is malformed.
        iv_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        iv_done = findViewById(R.id.iv_done);
        findViewById(R.id.header_home_logo).setOnClickListener(this);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setOnClickListener(this);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);

        header_title = findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        ll_tags = findViewById(R.id.ll_tags);
        ImageView iv_camera_bg = findViewById(R.id.iv_camera_bg);
        ImageView iv_boarder = findViewById(R.id.iv_boarder);
        ImageView iv_camera = findViewById(R.id.iv_camera);

        iv_profile_pic = findViewById(R.id.iv_profile_pic);

        rl_camera = findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        pb_loader = findViewById(R.id.pb_loader);
        et_emp_cust_name = findViewById(R.id.et_emp_cust_name);
        et_email = findViewById(R.id.et_email);
        // The email field accepts what EmailOrMobileValidator approves; validate checks it only
        // when the field is non-empty.
        et_email.setCustomValidator(new EmailOrMobileValidator());
        et_mobile = findViewById(R.id.et_mobile);

        rl_place = findViewById(R.id.rl_place);
        rl_place.setOnClickListener(this);
        iv_arrow = findViewById(R.id.iv_arrow);
        tv_place_name = findViewById(R.id.tv_place_name);

        sv_root = findViewById(R.id.sv_root);

        FontTextView tv_title_heading =  findViewById(R.id.tv_title_heading);
        // The asterisk marks the name as required, which validate enforces.
        tv_title_heading.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.company_name))+"*");

        // With isBg set, the fields take the header background colour and the camera glyph takes
        // the slider colour; otherwise the two colours swap roles.
        if(application.getConfig().getUi().isBg()) {
            et_emp_cust_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_mobile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_place.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }else{

            et_emp_cust_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_mobile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_place.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Edit mode fetches the record first (action 1), and its response then requests the tag
        // definitions. Create mode asks for the tag definitions alone (action 3).
        if(emp_customer_id != null) {
            header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update_emp_customer)));
            process(1);
        }
        else {
            header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.create_emp_customer)));
            process(3);
        }
    }

    /*
    Click handling
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.header_home_logo:
                this.dismiss();
                break;

            case R.id.iv_done:

                // validate calls sendData only when the name and any email pass; sendData then
                // creates or updates.
                validate();
                break;
            case R.id.rl_camera:
                selectImageOption();
                break;
            case R.id.rl_place:
                // Passes this dialog, which receives the choice in getPlace, along with the
                // current place, which stays null until one is chosen or loaded.
                baseActivity.showPlaceListDialog(instance,place);
                break;


        }

    }
    /*
   Confirm the selected action on the Emp Customer
    */
    private void customerDelete (final KeyValue keyValue){
        // Confirms whichever server-supplied action was tapped. On Yes its key becomes status and
        // process(4) sends it with the record id; No does nothing.
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                status = keyValue.getKey();
                process(4);
            }


            @Override
            public void onNo() {

            }
        },Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.are_sure)),Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.do_you_want_to))+" "+keyValue.getValue(),null).show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
    }



    /*
   Get Places dialog placed on click
    */
    @Override
    public void getPlace(Place place) {
        // The stored place supplies the place id that sendData sends, and the label switches to
        // black text.
        this.place = place;
        tv_place_name.setText(place.getTitle());
        tv_place_name.setTextColor(baseActivity.getResources().getColor(R.color.black));
    }
    /*
   Show Image options
    */
    private void showPopUpImage(){
        // Remove is offered when the server record has a thumb or a new picture is pending, giving
        // four items; otherwise there are three. Example: a new customer with no picture chosen
        // sees Capture, Gallery and Cancel.
        if ((emp_customer_id != null && empCustomerResponse != null && empCustomerResponse.getThumb() != null ) || iv_profile_data != null){
            items = new CharSequence[4];
            items[0] = Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.capture_photo));
            items[1] = Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.choose_gallery));
            items[2] = Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.remove));
            items[3] = Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.cncl));

        }
        else{
            items = new CharSequence[3];
            items[0] =  Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.capture_photo));
            items[1] = Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.choose_gallery));
            items[2] = Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.cncl));
        }
    }
    /*
   Select Image options in Dialog
    */
    private void selectImageOption()
    {
        // items is rebuilt on each tap so Remove follows the current picture state.
        showPopUpImage();
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);

        builder.setTitle(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.add_photo)));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their localised label, not by index, because Cancel sits
                // at index 2 or 3 depending on whether Remove is listed.
                if (items[item].equals(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.capture_photo)))) {

                    // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is
                    // missing, this dialog is set as the activity's permission receiver and code 2
                    // is requested, which onPermissionReceived maps back to openCamera.
                    if ((PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) && (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED)) {
                        openCamera();
                    }
                    else{
                        baseActivity.permissionReceived = instance;
                        ActivityCompat.requestPermissions(baseActivity,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);

                    }

                } else if (items[item].equals(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.choose_gallery)))) {
                    // Gallery needs only storage permission, requested with code 3, which
                    // onPermissionReceived maps to openGallery.
                    if ((PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED)) {
                        openGallery();
                    }
                    else{
                        baseActivity.permissionReceived = instance;
                        ActivityCompat.requestPermissions(baseActivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3);

                    }
                } else if (items[item].equals(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.cncl)))) {
                    dialog.dismiss();
                }
                else if (items[item].equals(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.remove)))) {
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            // A pending new picture is discarded locally and the default avatar is
                            // shown. The server is asked to drop its thumb only when the record
                            // already has one.
                            if(iv_profile_data != null) {
                                iv_profile_data = null;
                                iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.default_user));
                                if (emp_customer_id != null &&  empCustomerResponse != null && empCustomerResponse.getThumb() != null) {
                                    // A fresh request carrying only the remove flag is sent as an
                                    // update. Action 2 uses emp_customer_id, which is non-null
                                    // here because the enclosing check required it.
                                    empCustomerRequest = new EmpCustomerRequest();
                                    empCustomerRequest.setRemoveThumb(true);
                                    process(2);
                                }
                            }
                            else {
                                // Reached when no new picture is pending, so Remove was listed
                                // because the stored record has a thumb, and the update is sent at
                                // once. The shown picture is not reset here; on success the dialog
                                // closes.
                                empCustomerRequest = new EmpCustomerRequest();
                                empCustomerRequest.setRemoveThumb(true);
                                process(2);
                            }
                        }

                        @Override
                        public void onNo() {

                        }

                    },Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.delete_profilre_image)),null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
                }
            }
        });
        builder.show();
    }

    /*
   Open Gallery
    */
    private void openGallery()
    {
        Intent gallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Started from the activity, so the result arrives at the activity and reaches this dialog
        // only if it is passed to onActivityResult.
        baseActivity.startActivityForResult(gallery, GALLERY_CODE);
    }
    /*
   Open Camera
    */
    private void openCamera()
    {
        // If no app handles the capture intent, or the image file is not created, nothing happens
        // and no message is shown.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(baseActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            photoFile = AndroidUtils.createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the file into a content Uri the camera app can write to. The
                // authority must match a provider the app declares, or getUriForFile throws
                // IllegalArgumentException.
                filepath = FileProvider.getUriForFile(baseActivity,
                        "com.citygps.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, filepath);
                baseActivity.startActivityForResult(takePictureIntent, CAMERA_CODE);
            }
        }
    }

    //Result of Camera and Gallery
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch requires RESULT_OK, so a cancelled picker or capture is ignored. Both
        // gallery and camera results go to uCrop, whose own result comes back here as
        // REQUEST_CROP.
        if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK && data.getData() != null) {
            // Both crop paths write to the same cache file named cropped, so each crop overwrites
            // the last one.
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));

            // Gallery crops keep the source aspect ratio. Both paths are capped at the configured
            // customer image width and height.
            UCrop.of(data.getData(), destinationUri)
                    .useSourceImageAspectRatio()
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);

        } else if (requestCode == CAMERA_CODE && resultCode == Activity.RESULT_OK) {

            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));

            // Crops from filepath, the Uri openCamera gave the camera app, so that call must have
            // set it.
            UCrop.of(filepath, destinationUri)
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);
        }
        else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // uploadImage scales, encodes and previews the cropped image; nothing reaches the
                // server until the user saves.
                final Uri resultUri = UCrop.getOutput(data);
                uploadImage(resultUri);

            } else if (resultCode == UCrop.RESULT_ERROR) {

                // Shows uCrop's own error message when there is one, otherwise a generic localised
                // error.
                if (data != null && UCrop.getError(data) != null && UCrop.getError(data).getMessage() != null) {
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
                }
            }

        }


    }
    /*
  Scale the selected image, encode it and set it as the profile image
   */
    private void uploadImage(Uri filepath) {
        Bitmap bitmap = null;
        try {
            // Loads the cropped image. If reading fails, the stack trace is printed and the method
            // returns, leaving any earlier picture in place.
            bitmap = MediaStore.Images.Media.getBitmap(baseActivity.getContentResolver(), filepath);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int finalWidth = bitmap.getWidth();
            int finalHeight = bitmap.getHeight();

            // Only the width is capped, at 800 pixels, and the height is scaled by the same
            // factor. Example: 3000x2000 gives xScale 3.75, so 800x533 after truncation; a
            // 600x3000 image keeps its size.
            if(width>800){
                double xScale = width;
                xScale = xScale/800;
                finalWidth = (int) (width/xScale);
                finalHeight = (int) (height/xScale);
            }
            // Runs even when no scaling is needed, producing a same-size copy; filter false turns
            // off bilinear filtering.
            bitmap =  Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        /**********************set image main icon******************************************************/
        Utils.bitMapToString(bitmap, new OnPostResult() {
            @Override
            public void sendResult(String encodedImage) {
                iv_profile_data = encodedImage;
            }
        });
        // Picasso loads from a Uri, so the bitmap is first written to a private cache file by
        // Utils.getImageUri to obtain one.
        Picasso.with(baseActivity).load(Utils.getImageUri(baseActivity,bitmap)).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
    }


    /*
    Permission received
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        // Codes 3 and 2 match the requestPermissions calls in selectImageOption; any other code is
        // ignored.
        if(requestCode == 3){
            openGallery();
        }else if(requestCode == 2){
            openCamera();
        }

    }

    /*
   Interface Implemented on Response
    */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int action) {
        // Both loaders are hidden on every response, whichever action started one.
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        switch (action){
            case 0:
            case 2:
            case 4:
                // Create, update and status actions share one success path: close the dialog, then
                // refresh either the detail fragment or the customer list. This handleResponse
                // overload takes an extra true argument that the other cases omit.
                if (Utils.handleResponse(instance,error,genericResponse,null,true,action)){
                    if(instance != null && instance.isShowing()){
                        instance.dismiss();
                        instance = null;
                    }
                    // detailScreen picks which screen is refreshed; the detail fragment reloads
                    // with its own action 0 only if it exists.
                    if (detailScreen) {
                        if (baseActivity.empCustomerDetailFragment != null)
                            baseActivity.empCustomerDetailFragment.process(0);
                    }else {
                        baseActivity.showEmpCustomerFragment();
                    }
                }
                  break;
            case 1:
                if (Utils.handleResponse(instance,error,genericResponse,null,action)){
                    // Stores the record, fills the form and action buttons, then requests the tag
                    // definitions, so assetTagList is filled before formDetailsView lays it over
                    // the fields.
                    GetEmpCustomerResponse empCustomerResponse1 = (GetEmpCustomerResponse)genericResponse;
                    this.empCustomerResponse = null;
                    this.empCustomerResponse = empCustomerResponse1;
                    autoFillData(empCustomerResponse1);
                    process(3);

                }
                break;
            case 3:
                if (Utils.handleResponse(instance,error,genericResponse,null,action)){
                    TagResponse assetResponse = (TagResponse) genericResponse;
                    sv_root.setVisibility(View.VISIBLE);
                    boolean allow = false;
                    // allow is true only when the customer_update permission resolves to VISIBLE;
                    // it keeps the tag fields enabled and shows the done button.
                    if (Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.customer_update)).intValue() == View.VISIBLE) {
                        allow = true;
                    }
                    formDetailsView(assetResponse.getData(),ll_tags,allow);
                }
                break;

        }

    }

    /*
   Interface Implemented on Error
    */
    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int action) {

    }

    /*
   Interface Implemented on Network connected check
    */
    @Override
    public boolean isAvailable() {
        // Reports the network as available in every case; no check is made here.
        return true;
    }

    /*
   Interface Implemented on Process Data
    */
    @Override
    public void process(int action) {
        // Action numbers are shared with onResponse. Actions 1 (fetch) and 3 (tag definitions)
        // show the inline loader. Actions 0 (create), 2 (update) and 4 (status action) show the
        // progress dialog from Utils.showProgress.
        switch (action){
            case 1:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getEmpCustomer(instance,application.getCurrentUser(),emp_customer_id,action);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)),false,baseActivity);
                // Sends whatever empCustomerRequest holds: either the full form from sendData or
                // the remove-thumb request.
                TrackAPIManager.getInstance().empCustomerUpdate(instance,empCustomerRequest,application.getCurrentUser(),emp_customer_id,action);
                break;
            case 0:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)),false,baseActivity);
                TrackAPIManager.getInstance().empCustomerCreate(instance,empCustomerRequest,application.getCurrentUser(),action);
                break;
            case 4:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)),false,baseActivity);
                // Needs a fetched record, since the id comes from empCustomerResponse, and status
                // must already hold the confirmed action key.
                TrackAPIManager.getInstance().empCustDelete(instance,application.getCurrentUser(),empCustomerResponse.getId(),status,action);
                break;
            case 3 :
                pb_loader.setVisibility(View.VISIBLE);
                // Fetches the tag definitions for the EMP_CUSTOMER entity type.
                TrackAPIManager.getInstance().tagSearchList(instance,application.getCurrentUser(),"EMP_CUSTOMER",action);
                break;

        }

    }

    /*
  Interface Implemented on get entity
   */
    @Override
    public Object getEntity(int action) {
        // No entity is supplied for any action.
        return null;
    }

    /**
     * Spinner adapter whose first entry is the localised select placeholder, drawn in the hint
     * colour; real choices are drawn in black.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<String> spn_list ;
        public CustomSpinnerAdapter (List<String> spn_list){
            this.spn_list = spn_list;
        }

        @Override
        public int getCount() {
            return spn_list.size();
        }

        @Override
        public String getItem(int i) {
            return spn_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built for every row and convertView is not reused. Dropdown rows
            // get padding and a white background that the closed view lacks.
            TextView txt = new TextView(baseActivity);
            txt.setPadding((int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),(int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),(int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),(int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt.setTextSize(15);
            txt.setGravity(Gravity.LEFT);
            txt.setText(spn_list.get(position));
            if (position == 0)
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                txt.setTextColor(Color.BLACK);
            txt.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return  txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(baseActivity);
            txt.setGravity(Gravity.LEFT);
            txt.setTextSize(16);
            txt.setText(spn_list.get(i));
            if (i == 0)
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                txt.setTextColor(Color.BLACK);
            return txt;
        }
    }


    /**
     * Rebuilds the tag section from the definitions and records each new view in empTagsEditM for
     * sendData. hideDone true means editable: the done button is shown and the fields stay
     * enabled. False disables every field.
     */
    private void formDetailsView(List<TagList> taskTypes,LinearLayout ll_tags, boolean hideDone){
        if (hideDone){
            iv_done.setVisibility(View.VISIBLE);
        }
        // Old rows are removed so a rebuild does not duplicate them.
        ll_tags.removeAllViews();
        if (taskTypes != null && taskTypes.size() > 0) {
            ll_tags.setVisibility(View.VISIBLE);
            for (TagList tagList : taskTypes) {
                if (tagList.getType().equals(TEXT) || tagList.getType().equals(NUMBER)) {
                    View top = LayoutInflater.from(baseActivity).inflate(R.layout.tag_text_field_view, null);
                    FontTextView tv_name = (FontTextView) top.findViewById(R.id.tv_name);
                    AutoValidationEditText et_name = (AutoValidationEditText) top.findViewById(R.id.et_name);
                    if (tagList.getType().equals(TEXT)) {
                        et_name.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.enter_text)));
                    } else if (tagList.getType().equals(NUMBER)) {
                        // NUMBER tags take decimal numbers; TEXT tags keep the layout's input
                        // type.
                        et_name.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        et_name.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.enter_number)));

                    }
                    if (tagList.getValue() != null) {
                        et_name.setText(tagList.getValue());
                    }
                    if(application.getConfig().getUi().isBg()) {
                        et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    }else{

                        et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    // Recording the view against its definition lets sendData read the value back
                    // and check mandatory tags.
                    empTagsEditM.put(tagList, et_name);

                    // Mandatory tags get an asterisk in their label.
                    if (tagList.isMandatory()) {
                        tv_name.setText(tagList.getName() + "*");
                    } else {
                        tv_name.setText(tagList.getName());
                    }
                    if (!hideDone){
                        et_name.setEnabled(false);
                    }
                    ll_tags.addView(top);

                }
                else if (tagList.getType().equals(LIST)) {
                    View top = LayoutInflater.from(baseActivity).inflate(R.layout.tag_list_field_view, null);
                    FontTextView tv_name = (FontTextView) top.findViewById(R.id.tv_name);
                    Spinner spn = (Spinner) top.findViewById(R.id.spn);
                    ImageView iv_arrow= (ImageView) top.findViewById(R.id.iv_arrow);
                    // This label is overwritten below once mandatory is checked, so LIST labels
                    // follow the same asterisk rule as text fields.
                    tv_name.setText(tagList.getName()+"*");
                    List<String> list = new ArrayList<String>();
                    // Position 0 is the select placeholder, so data index n sits at spinner
                    // position n+1, which is why i starts at 1.
                    list.add(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select)));
                    int i =1;
                    list.addAll(tagList.getData());

                    CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(list);
                    spn.setAdapter(dataAdapter);
                    // Preselects the definition's value. Example: data [Red, Blue] with value Blue
                    // selects position 2. The loop does not stop at a match, so with duplicates
                    // the last one wins.
                    if (tagList.getValue() != null && tagList.getData() != null && tagList.getData().size() > 0) {
                        for (String s: tagList.getData()) {
                            if (s.equals(tagList.getValue())){
                                spn.setSelection(i);
                            }
                            i++;
                        }
                    }
                    dataAdapter.notifyDataSetChanged();
                    if(application.getConfig().getUi().isBg()) {
                        spn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    }
                    else{
                        spn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }

                    empTagsEditM.put(tagList, spn);

                    if (tagList.isMandatory()) {
                        tv_name.setText(tagList.getName() + "*");
                    } else {
                        tv_name.setText(tagList.getName());
                    }
                    if (!hideDone){
                        spn.setEnabled(false);
                    }
                    ll_tags.addView(top);
                }
            }

            // Once all rows exist, the customer's stored tag values replace the definition values,
            // matched by tag id. In create mode assetTagList is empty, so this step is skipped.
            if (assetTagList != null && assetTagList.size() > 0 ) {
                if (empTagsEditM != null && empTagsEditM.size() > 0) {
                    for (TagList tagList : assetTagList) {
                        for (Map.Entry<TagList, Object> entry : empTagsEditM.entrySet()) {
                            if (entry.getKey().getId().equals(tagList.getId())) {

                                // The stored tag's own type decides how its view is cast and
                                // filled.
                                if (tagList.getType().equals(TEXT) || tagList.getType().equals(NUMBER)) {
                                    AutoValidationEditText et_name = (AutoValidationEditText) entry.getValue();
                                    if (et_name != null && et_name.getText() != null) {
                                        et_name.setText(tagList.getValue());
                                    }

                                } else if (tagList.getType().equals(LIST)) {
                                    Spinner spn = (Spinner) entry.getValue();
                                    // Same one-position offset as above, but this loop stops at
                                    // the first match.
                                    int i = 1;
                                    for (String s : tagList.getData()) {
                                        if (s.equals(tagList.getValue())) {
                                            spn.setSelection(i);
                                            break;
                                        }
                                        i++;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } else {
            // With no definitions, the whole tag section is hidden.
            ll_tags.setVisibility(View.GONE);
        }
    }
    /**
     * Builds one button per server-supplied action, and hides the scroll row when there are none.
     * A button opens the confirmation in customerDelete only when the loaded record has an id.
     */
    private void actionView(List<KeyValue> actions, LinearLayout ll_actions,HorizontalScrollView horizontal_scrollview){
        ll_actions.removeAllViews();
        if (actions == null || actions.isEmpty()){
            horizontal_scrollview.setVisibility(View.GONE);
        }else{
            horizontal_scrollview.setVisibility(View.VISIBLE);
            for (final KeyValue keyValue: actions) {
                View top = LayoutInflater.from(baseActivity).inflate(R.layout.sign_up_status_item, null);
                FontButton btn_action = (FontButton) top.findViewById(R.id.btn_action);
                btn_action.setText(keyValue.getValue());
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (empCustomerResponse.getId() != null) {
                            customerDelete(keyValue);
                        }
                    }
                });
                ll_actions.addView(top);
            }
        }
    }
    /*
   Auto FillData
    */
    private void autoFillData(GetEmpCustomerResponse empCustomerResponse){
        // Fills the form from a fetched record. When the customer_update permission resolves to
        // GONE, the dialog becomes read-only: done, camera and place picking are hidden or
        // disabled, and the title changes.
        if (empCustomerResponse != null){

            HorizontalScrollView horizontal_scrollview = findViewById(R.id.horizontal_scrollview);
            LinearLayout ll_actions= findViewById(R.id.ll_actions);
            actionView(empCustomerResponse.getActions(),ll_actions,horizontal_scrollview);


            LinearLayout ll_status= findViewById(R.id.ll_status);
            FontTextView tv_status = findViewById(R.id.tv_status);
            // The status row appears only when the record carries a status.
            if (empCustomerResponse.getStatus() != null) {
                ll_status.setVisibility(View.VISIBLE);
                tv_status.setText(empCustomerResponse.getStatus());
            }else {
                ll_status.setVisibility(View.GONE);
            }
            et_emp_cust_name.setText(empCustomerResponse.getName());
            et_mobile.setText(empCustomerResponse.getMobile());
            et_email.setText(empCustomerResponse.getEmail());
            if (empCustomerResponse.getPlace() != null){
                place = new Place();
                // The record's place takes its id from placeId, because sendData reads
                // place.getId() to send the place.
                place = empCustomerResponse.getPlace();
                place.setId(empCustomerResponse.getPlaceId());
            }
            if(empCustomerResponse.getPlace() != null) {
                tv_place_name.setText(empCustomerResponse.getPlace().getTitle());
                tv_place_name.setTextColor(Color.BLACK);
            }
            // The stored thumb is loaded with Picasso, showing the default avatar while it loads.
            if(empCustomerResponse.getThumb() != null ) {
                Picasso.with(baseActivity).load(empCustomerResponse.getThumb()).centerCrop().fit().placeholder(baseActivity.getResources().getDrawable(R.drawable.default_user)).transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
            }
            // Replaces the stored tag values used by formDetailsView, which action 3 triggers
            // next.
            assetTagList.clear();
            assetTagList.addAll(empCustomerResponse.getTags());
            if (Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.customer_update)).intValue() == View.GONE){
                iv_done.setVisibility(View.GONE);
                header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.emp_customer)));
                rl_camera.setVisibility(View.GONE);
                et_mobile.setEnabled(false);
                et_emp_cust_name.setEnabled(false);
                et_email.setEnabled(false);
                rl_place.setEnabled(false);
                iv_arrow.setVisibility(View.GONE);
            }
        }

    }
    /*
   Validate Fields
    */
    private void validate(){
        // The name must be non-empty. It is checked untrimmed, so spaces alone pass, though
        // sendData trims it.
        if (!et_emp_cust_name.getText().toString().isEmpty()){
                // Email is optional, but when present it must satisfy the field's validator.
                if (!et_email.getText().toString().isEmpty()){
                    if (et_email.hasValidInput()) {
                        sendData();
                    }
                    else {
                        GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.valid_email)), Toast.LENGTH_SHORT);
                    }
                }else{
                    sendData();
                }


        }
        else {
            GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.valid_empty_company)), Toast.LENGTH_SHORT);
        }
    }
    /*
Collect the form and tag values and send them to the server
 */
    private void sendData(){
        // Pairs of tag id and value, kept in the same order as empTagsEditM.
        LinkedHashMap<String,String> tags = new LinkedHashMap<>();

        boolean isReadyToSave = true;
        // Walks the tag views in form order. The first empty mandatory tag shows a toast and stops
        // the loop, so only one missing tag is reported at a time and nothing is sent.
        if (empTagsEditM != null && empTagsEditM.size() > 0) {
            for (Map.Entry<TagList, Object> entry : empTagsEditM.entrySet()) {
                TagList tagList = entry.getKey();
                if (tagList.getType().equals(TEXT) || tagList.getType().equals(NUMBER)) {
                    AutoValidationEditText et_name = (AutoValidationEditText) entry.getValue();

                    // Empty optional text or number tags are left out of the request.
                    if (et_name != null && et_name.getText() != null && et_name.getText().length() > 0) {
                        tags.put(tagList.getId(),et_name.getText().toString());
                    }else{
                        if (tagList.isMandatory()) {
                            isReadyToSave = false;
                            GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.please_enter) )+" "+tagList.getName(), Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                } else if (tagList.getType().equals(LIST)) {
                    Spinner spn = (Spinner) entry.getValue();
                    // Position 0 is the placeholder, which means nothing was chosen.
                    if (spn.getSelectedItemPosition() != 0) {
                        tags.put(tagList.getId(),spn.getSelectedItem().toString());
                    }else{
                        if (tagList.isMandatory()) {
                            isReadyToSave = false;
                            GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pl_select)) +" "+tagList.getName(), Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                }
            }
        }




        if (isReadyToSave) {
            // A new request is built on each save, so a remove-thumb request sent earlier does not
            // carry over.
            empCustomerRequest = new EmpCustomerRequest();
            empCustomerRequest.setName(et_emp_cust_name.getText().toString().trim());
            // Mobile and email are sent trimmed, and only when non-empty.
            if (!et_mobile.getText().toString().isEmpty()) {
                empCustomerRequest.setMobile(et_mobile.getText().toString().trim());
            }
            if (!et_email.getText().toString().isEmpty()) {
                empCustomerRequest.setEmail(et_email.getText().toString().trim());
            }
            if (place != null && place.getId() != null) {
                empCustomerRequest.setPlaceId(place.getId());
            }

            // A pending new picture wins; otherwise the stored thumb is sent back unchanged.
            if (iv_profile_data != null) {
                empCustomerRequest.setThumb(iv_profile_data);
            } else {
                if (empCustomerResponse != null && empCustomerResponse.getThumb() != null) {
                    empCustomerRequest.setThumb(empCustomerResponse.getThumb());
                }
            }
            if (tags.size() > 0) {
                empCustomerRequest.setTags(tags);
            }
            // Existing records are updated (action 2) and new ones created (action 0); both close
            // the dialog on success.
            if (emp_customer_id != null) {
                process(2);
            } else {
                process(0);
            }
        }
    }

    @Override
    public void getToAssign(Asset asset) {

    }

    @Override
    public void getTaskType(FormType formType) {

    }
}
