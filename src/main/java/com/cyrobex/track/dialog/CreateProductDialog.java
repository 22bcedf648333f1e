/*
 * Shows a full-screen form for creating a product, or for editing one when a product id is given,
 * and sends it to the server through TrackAPIManager. process(int) starts each request with this
 * dialog as the callback, and onResponse dispatches on the same identifier: 0 tag definitions, 1
 * create, 2 update, 3 load product, 4 status change. In edit mode the product is loaded first and
 * autoFillData then requests the tags, so the saved tag values in assetTagList are already there
 * when tagsView builds the fields and copies those values in. Images go from the gallery to UCrop,
 * then to uploadImage, then into imagesMap, and buildImageContainer shows them. Gallery and crop
 * results reach the host activity, so onActivityResult here runs only if that activity passes them
 * on. The done icon runs validate, then sendProduct, which turns the fields, imagesMap and
 * empTagsEditM into a ProductRequest.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnPostResult;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.request.ProductRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.ProductGetResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener, API callback and permission receiver, so every request and
 * permission result comes back to this instance.
 */
public class CreateProductDialog extends Dialog implements View.OnClickListener, APICallBack, PermissionReceiver {

    /**
     * Marker value in imagesMap: an entry whose value equals this came from the server, and its
     * key is the remote image URL.
     */
    public static final String URL = "URL";
    /**
     * Category sent with the tag search so the server returns the tag definitions for products.
     */
    private static final String PRODUCT = "PRODUCT";
    /**
     * Tag type strings compared against TagList.getType(); TEXT and NUMBER get an edit field, LIST
     * gets a spinner, and any other type gets no field.
     */
    private static final String TEXT = "TEXT";
    private static final String NUMBER = "NUMBER";
    private static final String LIST = "LIST";
    /**
     * Request code for the gallery pick; onActivityResult uses it to tell the pick apart from the
     * UCrop result.
     */
    private static final int GALLERY_CODE = 201;
    /**
     * Maps each tag definition to its input view: an AutoValidationEditText for TEXT and NUMBER, a
     * Spinner for LIST. Insertion order is the on-screen order, and sendProduct checks fields in
     * that order.
     */
    private LinkedHashMap<TagList,Object> empTagsEditM = new LinkedHashMap<>();
    /**
     * The tag values saved on the loaded product; autoFillData fills it and tagsView copies it
     * into the matching fields.
     */
    private List<TagList> assetTagList = new ArrayList<>();
    private FontEditTextView et_title,et_sku,et_sale_price,et_opc_stock,et_description,et_status;
    private LinearLayout ll_tags,ll_parent_images,ll_image_container,ll_btns,ll_top_container;
    private RelativeLayout ll_add_image,rl_img_middle_container;
    private ProductRequest productRequest;
    private ProgressBar pb_loader;
    /**
     * Key is what goes into the request's image list: the remote URL for a loaded image, or the
     * string from Utils.bitMapToString for a new one. Value is the URL marker or a local Uri
     * string used only for the thumbnail. Insertion order is the display order.
     */
    private LinkedHashMap<String, String> imagesMap = new LinkedHashMap<>();
    /**
     * Null means create mode; it picks the header text, whether status controls are shown, and
     * create (1) or update (2) on save.
     */
    private String product_id = null;
    /**
     * Set by a status button just before process(4) sends it.
     */
    private String product_status = null;
    /**
     * Lets anonymous listeners refer to the dialog, because inside them "this" is the listener.
     */
    private CreateProductDialog instance = this;
    private BaseActivity baseActivity;
    private ImageView iv_done;
    private TrackApplication application;
    private TextView header_title;

    /**
     * The context must be a BaseActivity, or the cast below throws ClassCastException. The window
     * feature is requested here because Android only accepts requestFeature before content is set.
     */
    public CreateProductDialog(@NonNull Context context,String product_id) {
        super(context, R.style.full_screen_dialog);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.product_id = product_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so the findViewById calls below can resolve. setLayout comes
        // after it so the dialog fills the screen.
        setContentView(R.layout.dialog_create_product);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        // Starts with empty tag, field and image state before any request fills them.
        empTagsEditM.clear();
        assetTagList.clear();
        imagesMap.clear();
        View headerLayout = findViewById(R.id.header_layout);
        ImageView btHome = (ImageView) findViewById(R.id.btnHome);
        // Header colours come from the app config; Color.parseColor throws
        // IllegalArgumentException if a configured colour string cannot be parsed.
        btHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setOnClickListener(this);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);
        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        // The header logo only closes the dialog; nothing typed is kept.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        et_sku = (FontEditTextView) findViewById(R.id.et_sku);
        et_sale_price = (FontEditTextView) findViewById(R.id.et_sale_price);
        et_opc_stock = (FontEditTextView) findViewById(R.id.et_opc_stock);
        et_description = (FontEditTextView) findViewById(R.id.et_description);
        RelativeLayout rl_description_box = (RelativeLayout) findViewById(R.id.rl_description_box);
        ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
        RelativeLayout rl_images = (RelativeLayout) findViewById(R.id.rl_images);
        rl_img_middle_container = (RelativeLayout) findViewById(R.id.rl_img_middle_container);
        ImageView iv_add_image = (ImageView) findViewById(R.id.iv_add_image);
        ll_parent_images = (LinearLayout) findViewById(R.id.ll_parent_images);
        ll_image_container = (LinearLayout) findViewById(R.id.ll_image_container);
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        FontTextView tv_add_photo = (FontTextView) findViewById(R.id.tv_add_photo);
        ll_top_container = (LinearLayout) findViewById(R.id.ll_top_container);
        ll_btns = (LinearLayout) findViewById(R.id.ll_btns);
        FontTextView tv_add_image = (FontTextView) findViewById(R.id.tv_add_image);
        ll_add_image = (RelativeLayout) findViewById(R.id.ll_add_image);
        // Both the empty-state box and the add icon open the gallery through onClick.
        rl_img_middle_container.setOnClickListener(this);
        iv_add_image.setOnClickListener(this);

        ((FontTextView)findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.title))+"*");
        ((FontTextView)findViewById(R.id.tv_sku)).setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.sku))+"*");
        ((FontTextView)findViewById(R.id.tv_sale_price)).setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.sale_price))+"*");
        ((FontTextView)findViewById(R.id.tv_opn_stock)).setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.opening_stock))+"*");
        ((FontTextView)findViewById(R.id.tv_status)).setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.status))+"*");

        LinearLayout ll_status_inside = (LinearLayout) findViewById(R.id.ll_status_inside);
        LinearLayout ll_status = (LinearLayout) findViewById(R.id.ll_status);
        et_status = (FontEditTextView) findViewById(R.id.et_status);
        // The status field has a fixed grey background and is only shown in edit mode.
        et_status.setBackgroundColor(Color.parseColor("#eeeeee"));
        // The config flag picks the theme colour: header bg when set, header slider otherwise.
        // ll_add_image and ll_status_inside use bg in both branches.
        if (application.getConfig().getUi().isBg()) {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_sku.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_sale_price.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_opc_stock.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_images.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_image.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_add_photo.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_add_image.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_status_inside.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_sku.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_sale_price.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_opc_stock.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_images.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_image.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_add_photo.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_add_image.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_add_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_status_inside.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        }

        // Create mode only needs the tag definitions. Edit mode loads the product first (3), and
        // autoFillData then starts the tag request (0).
        if (product_id==null){
            process(0);
            header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.add_product)));
            ll_status.setVisibility(View.GONE);
        }else {
            process(3);
            header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update_product)));
            ll_status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the gallery only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it registers this
     * dialog with the activity and asks for the permission with request code 3.
     * onPermissionReceived then decides whether the gallery opens.
     */
    private void openGallery() {
        if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent getIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Started from the activity, so the result arrives at BaseActivity and must be passed
            // on to onActivityResult here.
            baseActivity.startActivityForResult(getIntent, GALLERY_CODE);
        } else {
            baseActivity.permissionReceived = instance;
            ActivityCompat.requestPermissions(baseActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three views that registered this listener reach here; both image views start
        // the same gallery flow.
        switch (view.getId()) {
            case R.id.rl_img_middle_container:
                openGallery();
                break;
            case R.id.iv_add_image:
                openGallery();
                break;
            case R.id.iv_done:
                validate();
                break;
        }
    }

    /**
     * Runs when the product load (3) succeeds. It first starts the tag request, then fills the
     * fixed fields while that request is pending. Numbers are shown through String.valueOf, so a
     * sale price of 12.5 shows as "12.5".
     */
    private void autoFillData(ProductGetResponse productGetResponse) {
        process(0);
        et_title.setText(productGetResponse.getTitle());
        et_sku.setText(productGetResponse.getSku());
        et_sale_price.setText(String.valueOf(productGetResponse.getSalePrice()));
        et_opc_stock.setText(String.valueOf(productGetResponse.getOpeningStock()));
        et_description.setText(productGetResponse.getDescription());
        et_status.setText(productGetResponse.getStatus());


        // Replaces, not appends, the saved tag values that tagsView copies into the fields once
        // the tags arrive.
        assetTagList.clear();
        assetTagList.addAll(productGetResponse.getTags());
        btnView(productGetResponse.getItemStatus());

        // Each server image is stored with the URL marker so buildImageContainer loads it from its
        // key.
        if (productGetResponse.getImages()!=null && productGetResponse.getImages().size()>0) {
            for (String doc_file:productGetResponse.getImages()) {
                imagesMap.put(doc_file, URL);
            }
            buildImageContainer();
        }
    }

    /**
     * Builds one button per status option and shows the bar only when the list is non-empty;
     * removeAllViews first keeps a rebuild from duplicating buttons.
     */
    private void btnView(List<KeyValue> item_status) {
        ll_btns.removeAllViews();
        if (item_status!=null && item_status.size()>0){
            ll_btns.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(baseActivity);
            for (final KeyValue keyValue:item_status){
                View view = inflater.inflate(R.layout.product_status_btn, null);
                FontButton btn_status = (FontButton) view.findViewById(R.id.btn_status);
                btn_status.setText(keyValue.getValue());
                btn_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The option's key, not its shown value, is what process(4) sends.
                        product_status = keyValue.getKey();
                        if (product_id!=null && product_status!=null){
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    // Confirmation starts the status request; a successful
                                    // response to it closes the dialog like create and update do.
                                    process(4);
                                }

                                @Override
                                public void onNo() {

                                }
                            },   Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.are_sure))
                                    ,  Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.do_want_update_status)),
                                    null)
                                    .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
                        }
                    }
                });
                ll_btns.addView(view);
            }
        }else {
            ll_btns.setVisibility(View.GONE);
        }


    }

    /**
     * Rebuilds the whole thumbnail strip from imagesMap on each call, so adding or deleting an
     * image just changes the map and calls this again. An empty map hides the strip and brings
     * back the "add photo" box.
     */
    private void buildImageContainer() {
        ll_parent_images.removeAllViews();
        if (imagesMap!=null && imagesMap.size()>0) {
            rl_img_middle_container.setVisibility(View.GONE);
            ll_image_container.setVisibility(View.VISIBLE);

            // The copy keeps imagesMap's insertion order, so thumbnails appear in the order the
            // images were added.
            LinkedHashMap<String, String> sorted_doc_file = new LinkedHashMap<>();
            sorted_doc_file.putAll(imagesMap);

            for (final Map.Entry entry : sorted_doc_file.entrySet()) {
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 20 px right margin spaces the thumbnails horizontally.
                params.setMargins(0, 0, 20, 0);
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
                ImageView iv_uploaded_file = (ImageView) view.findViewById(R.id.iv_uploaded_file);
                RelativeLayout rl_upload_image = (RelativeLayout) view.findViewById(R.id.rl_upload_image);
                if (application.getConfig().getUi().isBg()) {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }

                // Server images load from the key (the URL). New images load from the value (the
                // local Uri string), because their key is the encoded upload data and cannot be
                // displayed.
                if (entry.getValue().toString().equals(URL)) {
                    Picasso.with(baseActivity).load(entry.getKey().toString()).into(iv_uploaded_file);
                    iv_uploaded_file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showImageDialog(entry.getKey().toString());
                        }
                    });
                } else {
                    Picasso.with(baseActivity).load(entry.getValue().toString()).into(iv_uploaded_file);
                    iv_uploaded_file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showImageDialog(entry.getValue().toString());
                        }
                    });
                }

                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by key, so the image is dropped from the request as well as from
                        // the strip.
                        imagesMap.remove(entry.getKey().toString());
                        buildImageContainer();
                    }
                });
                ll_parent_images.addView(view, params);
            }
        }else {
            ll_image_container.setVisibility(View.GONE);
            rl_img_middle_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens ImageViewer with the URL or local Uri string in the "data" extra.
     */
    private void showImageDialog(String value) {
        Intent intent = new Intent(baseActivity,ImageViewer.class);
        intent.putExtra("data",value);
        baseActivity.startActivity(intent);
    }

    /**
     * Runs in two steps. The gallery result starts UCrop, and the crop result goes to uploadImage.
     * A cancelled pick or crop does nothing. Each crop is written to the same "cropped" file in
     * the cache directory, so a new crop replaces the previous file.
     */
    public void onActivityResult(int res_code, int result_code, Intent data) {
        if (res_code == GALLERY_CODE) {
            if (result_code == Activity.RESULT_OK && data.getData() != null) {
                Uri sourceUri = data.getData();
                File file = new File(baseActivity.getCacheDir(), "cropped");
                Uri destinationUri = Uri.fromFile(file);
                // The crop keeps the source aspect ratio and is capped at the customer image width
                // and height from the config.
                UCrop.of(sourceUri, destinationUri)
                        .useSourceImageAspectRatio()
                        .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                        .start(baseActivity);
            }
        } else if (res_code == UCrop.REQUEST_CROP) {
            if (result_code == Activity.RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                uploadImage(resultUri);
            } else if (result_code == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                // A crop error only shows its message; imagesMap is unchanged.
                GenericToast.getInstance(baseActivity).show(cropError.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Decodes the cropped image, rotates it upright from its EXIF orientation, scales it, and
     * hands it to Utils.bitMapToString. If decoding throws IOException the stack trace is printed
     * and no image is added.
     */
    private void uploadImage(Uri uri) {
        try {
            Bitmap original = rotateImageIfRequired(baseActivity, MediaStore.Images.Media.getBitmap(baseActivity.getContentResolver(), uri), uri);
            int originalWidth = original.getWidth();
            int originalHeight = original.getHeight();
            int nWidth = original.getWidth();
            int nHeight = original.getHeight();
            // scale down to at most 800 px wide, keeping the aspect ratio
            if (originalWidth > 800) {
                // Worked example: a 1600x1200 image gives ratio 2.0 and becomes 800x600. A
                // 1000x750 image gives ratio 1.25 and also becomes 800x600. At 800 wide or less
                // the size is kept.
                double ratio = (double) originalWidth / 800;
                nWidth = (int) ((double) originalWidth / ratio);
                nHeight = (int) ((double) originalHeight / ratio);
            }
            // The target size comes from the bitmap after rotation, so the aspect ratio is kept.
            final Bitmap bitmap = Bitmap.createScaledBitmap(original,nWidth, nHeight, false);
            Utils.bitMapToString(bitmap, new OnPostResult() {
                @Override
                public void sendResult(String s) {
                    // Runs when bitMapToString delivers its result. The string becomes the key
                    // that is sent, and the bitmap saved to a cache file gives the Uri shown as
                    // the thumbnail.
                    imagesMap.put(s,String.valueOf(Utils.getImageUri(baseActivity,bitmap)));
                    buildImageContainer();
                }
            });
        } catch (IOException e) {
            // Only printed: the user gets no message and the strip stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation and rotates by 90, 180 or 270 degrees; any other value returns
     * the bitmap unchanged. Any exception, including unreadable EXIF, also returns the input
     * bitmap. The finally block closes the stream on every path.
     */
    private Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) {
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(selectedImage);
            ExifInterface ei;
            // The stream constructor is used only above API 23; older versions read EXIF from the
            // Uri's path, which works for the file Uri that UCrop returns.
            if (Build.VERSION.SDK_INT > 23) ei = new ExifInterface(input);
            else ei = new ExifInterface(selectedImage.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(img, 90);

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(img, 180);

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(img, 270);

                default:
                    return img;
            }
        } catch (Exception e) {
            return img;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Rotating by 90 or 270 swaps width and height, e.g. 600x800 becomes 800x600. The source
     * bitmap is recycled, so callers must use only the returned bitmap.
     */
    private Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    /**
     * Builds one input row per supported tag definition, records each input in empTagsEditM, and
     * then copies the product's saved values in from assetTagList. The top container is shown even
     * when there are no tags.
     */
    private void tagsView(List<TagList> data) {
        ll_tags.removeAllViews();
        ll_top_container.setVisibility(View.VISIBLE);

        if (data!=null && data.size()>0){
            ll_tags.setVisibility(View.VISIBLE);
            for (final TagList tagList:data){
                if (tagList.getType().equals(TEXT) || tagList.getType().equals(NUMBER)){
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.tag_text_field_view, null);
                    FontTextView tv_name = (FontTextView) view.findViewById(R.id.tv_name);
                    AutoValidationEditText et_name = (AutoValidationEditText) view.findViewById(R.id.et_name);
                    et_name.setTextSize(12);
                    if (tagList.getType().equals(TEXT)){
                        et_name.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.enter_text)));
                    }else if (tagList.getType().equals(NUMBER)){
                        // NUMBER fields take digits with a decimal point, such as 3.75.
                        et_name.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        et_name.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.enter_number)));
                    }

                    // The definition's own value, if any, prefills the field; saved product values
                    // later overwrite it.
                    if (tagList.getValue()!=null)
                        et_name.setText(tagList.getValue());
                    if (application.getConfig().getUi().isBg()) {
                        et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    }else {
                        et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    empTagsEditM.put(tagList,et_name);
                    if (tagList.isMandatory()){
                        tv_name.setText(tagList.getName()+"*");
                    }else {
                        tv_name.setText(tagList.getName());
                    }

                    ll_tags.addView(view);
                }else if (tagList.getType().equals(LIST)){
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.tag_list_field_view, null);
                    FontTextView tv_name = (FontTextView) view.findViewById(R.id.tv_name);
                    Spinner spn = (Spinner) view.findViewById(R.id.spn);
                    ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
                    tv_name.setText(tagList.getName());

                    // Index 0 is the localized "select" placeholder, so a data entry at index i
                    // shows at spinner position i + 1. With data ["S","M","L"] and value "M", the
                    // loop selects position 2.
                    List<String> cust_spn_list = new ArrayList<>();
                    cust_spn_list.add(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select)));
                    cust_spn_list.addAll(tagList.getData());
                    CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(cust_spn_list);
                    spn.setAdapter(dataAdapter);



                    if (tagList.getValue()!=null && (tagList.getData()!=null && tagList.getData().size()>0)){
                        int position = 1;
                        // This loop has no break, so if the value appears twice, the later
                        // position is the one left selected.
                        for (String st_value:tagList.getData()){
                            if (st_value.equals(tagList.getValue())){
                                spn.setSelection(position);
                            }
                            position++;
                        }
                    }
                    dataAdapter.notifyDataSetChanged();
                    if (application.getConfig().getUi().isBg()) {
                        spn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        spn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }

                    empTagsEditM.put(tagList,spn);

                    if (tagList.isMandatory()){
                        tv_name.setText(tagList.getName()+"*");
                    }else {
                        tv_name.setText(tagList.getName());
                    }
                    ll_tags.addView(view);
                }
            }

            // Matches saved tags to fields by id. TEXT and NUMBER fields get the saved text. LIST
            // spinners get the first matching position, counted from 1 because of the placeholder;
            // with no match the current selection stays.
            if (assetTagList!=null && assetTagList.size()>0 && empTagsEditM!=null && empTagsEditM.size()>0){
                for (TagList tagListAsset:assetTagList){
                    for (Map.Entry<TagList, Object> entryTag:empTagsEditM.entrySet()){
                        if (entryTag.getKey().getId().equals(tagListAsset.getId())){

                            if (tagListAsset.getType().equals(TEXT) || tagListAsset.getType().equals(NUMBER)){
                                AutoValidationEditText et_name = (AutoValidationEditText) entryTag.getValue();
                                if (et_name!=null && et_name.getText()!=null){
                                    et_name.setText(tagListAsset.getValue());
                                }
                            }else if (tagListAsset.getType().equals(LIST)){
                                Spinner spn = (Spinner) entryTag.getValue();
                                int position = 1;
                                for (String st_value:tagListAsset.getData()){
                                    if (st_value.equals(tagListAsset.getValue())){
                                        spn.setSelection(position);
                                        break;
                                    }
                                    position++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both loaders are hidden for every identifier before Utils.handleResponse decides whether the
     * response counts as a success.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int identifier) {
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        switch (identifier) {
            case 0:
                // A successful tag list builds the tag fields; in edit mode this is the second
                // response, after the product load.
                if (Utils.handleResponse(this,apiError, genericResponse, baseActivity, identifier)) {
                    TagResponse tagResponse = (TagResponse) genericResponse;
                    tagsView(tagResponse.getData());
                }
                break;
            case 3:
                if (Utils.handleResponse(this,apiError, genericResponse, baseActivity, identifier)) {
                    ProductGetResponse productGetResponse = (ProductGetResponse) genericResponse;
                    if (productGetResponse!=null)
                        autoFillData(productGetResponse);
                }
                break;
            case 1:
            case 2:
            case 4:
                // Create, update and status change share one outcome: on success the dialog closes
                // and the activity shows its product fragment.
                if (Utils.handleResponse(this,apiError, genericResponse, baseActivity,true,identifier)) {
                    if (genericResponse != null) {
                        dismiss();
                        baseActivity.showProductFragment();
                    }
                }
                break;
        }
    }

    // 0: tag list, 1: create, 2: update, 3: load product, 4: status update
    @Override
    public void process(int identifier) {
        // Tag loading (0) shows the inline progress bar; 1, 2 and 4 show the shared progress
        // dialog from Utils; the product load (3) shows neither. productRequest must be built by
        // sendProduct before 1 or 2, and product_status set before 4.
        switch (identifier){
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().tagSearchList(instance,application.getCurrentUser(),PRODUCT,identifier);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)),false,baseActivity);
                TrackAPIManager.getInstance().productCreate(instance,productRequest,application.getCurrentUser(),identifier);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)),false,baseActivity);
                TrackAPIManager.getInstance().productUpdate(instance,productRequest,application.getCurrentUser(),product_id,identifier);
                break;
            case 4:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)),false,baseActivity);
                TrackAPIManager.getInstance().productStatusUpdate(instance,application.getCurrentUser(),product_id,product_status,identifier);
                break;

            case 3:
                TrackAPIManager.getInstance().productGet(instance,application.getCurrentUser(),product_id,identifier);
                break;
        }
    }

    @Override
    public Object getEntity(int id) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int key) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onPermissionReceived(int identifier) {
        // Only identifier 2 reopens the gallery; other identifiers are ignored.
        switch (identifier) {
            case 2:
                openGallery();
                break;
        }
    }



    /**
     * Spinner adapter whose position 0 is the placeholder: it is drawn in the hint colour, and
     * every other entry in black.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<String> spn_list;

        /**
         * Keeps the list passed in, so the placeholder stays at index 0.
         */
        public CustomSpinnerAdapter(List<String> cust_spn_list) {
            this.spn_list = cust_spn_list;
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
        public View getDropDownView(int position, View view, ViewGroup viewGroup) {

            TextView textView = new TextView(baseActivity);
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            textView.setTextSize(12);
            textView.setGravity(Gravity.LEFT);
            textView.setText(spn_list.get(position));
            if (position==0){
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            }else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return textView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView = new TextView(baseActivity);
            textView.setGravity(Gravity.LEFT);
            textView.setTextSize(12);
            textView.setText(spn_list.get(i));
            if (i==0){
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            }else {
                textView.setTextColor(Color.BLACK);
            }
            return textView;
        }
    }


    /**
     * Checks title, SKU, sale price and opening stock in that order and stops at the first empty
     * one with a toast. Only length is checked, so a field of spaces passes here and is trimmed to
     * empty in sendProduct.
     */
    private void validate() {
        if (!(et_title !=null && et_title.getText().length()>0)){
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.rp_title_empty)),Toast.LENGTH_SHORT);
        }else if (!(et_sku !=null && et_sku.getText().length()>0)){
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.sku_empty)),Toast.LENGTH_SHORT);
        }else if (!(et_sale_price !=null && et_sale_price.getText().length()>0)){
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.sale_pr_empty)),Toast.LENGTH_SHORT);
        }else if (!(et_opc_stock !=null && et_opc_stock.getText().length()>0)){
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.opening_stock_empty)),Toast.LENGTH_SHORT);
        }else {
            sendProduct();
        }
    }

    /**
     * Collects tag values by tag id in field order. The first mandatory tag left empty, or left on
     * the placeholder, shows "<select text> <tag name>" and stops the loop, and no request is
     * sent. Example: a mandatory LIST tag "Color" on position 0 blocks saving. Optional empty tags
     * are left out of the map.
     */
    private void sendProduct() {
        LinkedHashMap<String,String> tag_selected_map = new LinkedHashMap<>();
        boolean flag_tag = true;
        if (empTagsEditM!=null && empTagsEditM.size()>0) {
            loop:
            for (Map.Entry<TagList,Object> editMap : empTagsEditM.entrySet()) {
                TagList tagList = editMap.getKey();
                if (tagList.getType().equals(TEXT) || tagList.getType().equals(NUMBER)){
                    AutoValidationEditText et_name = (AutoValidationEditText) editMap.getValue();
                    if (et_name!=null && et_name.getText()!=null && et_name.getText().length()>0){
                        tag_selected_map.put(tagList.getId(),et_name.getText().toString());
                    }else if (tagList.isMandatory()){

                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pl_select)) + " " + tagList.getName(), Toast.LENGTH_SHORT);
                        flag_tag = false;
                        break loop;
                    }
                }else if (tagList.getType().equals(LIST)){
                    Spinner spn = (Spinner) editMap.getValue();
                    if (spn.getSelectedItemPosition()!=0){
                        tag_selected_map.put(tagList.getId(), spn.getSelectedItem().toString());
                    }else if (tagList.isMandatory()){
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pl_select)) + " " + tagList.getName(), Toast.LENGTH_SHORT);
                        flag_tag = false;
                        break loop;
                    }
                }
            }
        }

        if (flag_tag) {
            // Builds a new request on each save; text fields are trimmed, and the status field is
            // not part of it.
            productRequest = new ProductRequest();
            productRequest.setTitle(et_title.getText().toString().trim());
            productRequest.setSku(et_sku.getText().toString().trim());
            productRequest.setSalePrice(et_sale_price.getText().toString().trim());
            productRequest.setOpeningStock(et_opc_stock.getText().toString().trim());
            productRequest.setDescription(et_description.getText().toString().trim());

            // Only the map keys are sent: remote URLs for kept server images and encoded strings
            // for new ones. Images deleted from the strip are no longer in the map.
            if (imagesMap!=null && imagesMap.size()>0){
                List<String> image_list = new ArrayList<>();
                for (Map.Entry entry : imagesMap.entrySet()) {
                    image_list.add(entry.getKey().toString());
                }
                productRequest.setImages(image_list);
            }

            // Tags are set only when at least one has a value.
            if (tag_selected_map.size()>0)
                productRequest.setTags(tag_selected_map);


            // Edit mode updates the existing product (2); create mode creates one (1).
            if (product_id!=null){
                process(2);
            }else {
                process(1);
            }
        }
    }
}
