/*
 * Lets the user create or edit a company entry made of a name and an image, then hands the result
 * to an OnCompanyAddListener. The image comes from a camera capture or the gallery, is cropped
 * with UCrop, rotated and scaled to at most 800 pixels wide, and is uploaded with S3Uploader
 * before the listener is called. The mulImageData field carries the current image through each
 * stage, and each stage replaces it. A missing permission makes this dialog the activity's
 * permission receiver, and onPermissionReceived resumes the chosen action. Dialog has no
 * activity-result callback, so onActivityResult sees results only when the host activity passes
 * them on.
 */
package com.cyrobex.track.dialog.visitor;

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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.OnCompanyAddListener;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.visitor.CompanyData;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class AddCompanyDialog extends Dialog implements View.OnClickListener, PermissionReceiver {

    /**
     * Request code for the gallery pick, matched again in onActivityResult; it must differ from
     * 101 and from UCrop.REQUEST_CROP so the branches stay apart.
     */
    private final static int GALLERY_CODE = 201;
    private BaseActivity baseActivity;
    /**
     * Self-reference so the anonymous listeners below can register and dismiss this dialog rather
     * than the inner object.
     */
    private AddCompanyDialog instance = this;
    private OnCompanyAddListener onCompanyAddListener;
    private CustomImageView iv_profile_pic;
    private AutoValidationEditText et_company;
    private TrackApplication application;
    private S3Uploader s3uploaderObj;
    /**
     * Current image state, replaced on each stage: capture, crop and scale, and upload success. It
     * is null for a new company until an image is chosen, and validate rejects that.
     */
    private MulImageData mulImageData;
    /**
     * Rebuilt on every call to selectImageOption so the chooser's labels and the comparisons in
     * its click handler use the same localized strings.
     */
    private CharSequence[] items;
    private CompanyData company;
    /**
     * Holds the last retry dialog so that a new upload error closes it first, keeping at most one
     * shown.
     */
    private ConfirmDialog newFragment;

    /**
     * The context is cast to BaseActivity, so any other Context type fails here with a
     * ClassCastException.
     */
    public AddCompanyDialog(@NonNull Context context, OnCompanyAddListener onCompanyAddListener, CompanyData company) {
        super(context);
        // Window features must be requested before content is set, so this runs in the
        // constructor, ahead of onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.onCompanyAddListener = onCompanyAddListener;
        this.s3uploaderObj = new S3Uploader(baseActivity);
        this.company = company;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_add_company);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
        iv_profile_pic = (CustomImageView) findViewById(R.id.iv_profile_pic);
        iv_profile_pic.setOnClickListener(instance);
        et_company = (AutoValidationEditText) findViewById(R.id.et_company);
        ((RelativeLayout) findViewById(R.id.rl_camera)).setOnClickListener(this);
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        RelativeLayout rl_icon_box = (RelativeLayout) findViewById(R.id.rl_icon_box);
        iv_camera_bg.setColorFilter(Color.BLACK);
        iv_camera.setColorFilter(Color.WHITE);
        rl_icon_box.setBackground(Utils.roundedBox(Color.BLACK, 25, 4, Color.WHITE));
        et_company.setBackground(Utils.roundedBox(Color.BLACK, 10, 4, Color.WHITE));
        FontButton btn_update = (FontButton) findViewById(R.id.btn_add);
        btn_update.setOnClickListener(instance);
        findViewById(R.id.btn_cancel).setOnClickListener(instance);

        // Edit mode: a local uri is preferred over the remote icon for the preview, and the button
        // text switches to the update label.
        if(company!=null){
            if (company.getIcon() != null) {
                if(company.getUri()==null){
                    Picasso.with(baseActivity).load(company.getIcon()).fit().centerCrop().into(iv_profile_pic);
                }else{
                    Picasso.with(baseActivity).load(company.getUri()).fit().centerCrop().into(iv_profile_pic);
                }
            }
            // With a non-null uri, saving goes through an upload; with only the icon url,
            // imageUpload skips the upload and reuses that url.
            mulImageData = new MulImageData(company.getUri(),null,company.getIcon(),true,false);
            et_company.setText(company.getTitle());
            // Puts the cursor after the prefilled name.
            et_company.setSelection(et_company.getText().length());
            btn_update.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
        }

    }

    @Override
    public void onClick(View v) {
        // The four ids come from dialog_add_company; the camera box opens the source chooser,
        // while the preview opens a full-screen viewer.
        switch (v.getId()) {

            case R.id.btn_add:
                validate();
                break;

            case R.id.iv_profile_pic:
                showImageDialog();
                break;

            case R.id.btn_cancel:
                instance.dismiss();
                break;

            case R.id.rl_camera:
                selectImageOption();
                break;

        }
    }

    private void showPopUpImage() {

        items = new CharSequence[]{Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)),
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

                // Choices are matched by their localized text rather than by index, so if two
                // labels translate to the same string, the first matching branch wins.
                if (items[item].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.capture_photo)))) {

                    // Camera capture needs both permissions; without either, request code 2 is
                    // used, which onPermissionReceived maps back to opening the camera.
                    if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Uri uri= Utils.cameraOpen(baseActivity);
                        // The returned uri is kept so that the 101 result branch can hand it to
                        // UCrop as the crop source.
                        mulImageData = new MulImageData(uri,Utils.getPaths(),null,false);
                    } else {
                        if (baseActivity instanceof BaseActivity) {
                            baseActivity.permissionReceived = instance;
                            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                } else if (items[item].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.choose_gallery)))) {
                    if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        baseActivity.permissionReceived = instance;
                        // Request code 3 makes onPermissionReceived open the gallery once access
                        // is granted.
                        ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    }
                } else if (items[item].equals(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.cncl)))) {

                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Cancel and every successful add close through this override, so Utils.deleteFilePath runs
     * before the window goes away.
     */
    @Override
    public void dismiss() {
        Utils.deleteFilePath();
        super.dismiss();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        baseActivity.startActivityForResult(intent, GALLERY_CODE);
    }


    /**
     * Handles three steps in turn: the gallery pick or camera capture starts a crop, and the crop
     * result is then scaled and previewed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {

                // Gallery and camera crops write to the same cache file, so each crop replaces the
                // previous one.
                Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
                // Gallery images keep their own aspect ratio. Both branches cap the output at the
                // customer's configured width and height.
                UCrop.of(data.getData(), destinationUri)
                        .useSourceImageAspectRatio()
                        .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                        .start(baseActivity);
            }
        }else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // camera capture result
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            // Depends on mulImageData having been set when the camera was opened; its uri is the
            // capture target.
            UCrop.of(mulImageData.getUri(), destinationUri)
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);
        }else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                uploadImage(resultUri);

            } else if (resultCode== UCrop.RESULT_ERROR) {
                // Shows UCrop's own error text when it is present, otherwise a generic localized
                // error.
                if(data!=null && UCrop.getError(data)!=null && UCrop.getError(data).getMessage()!=null){
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(),0);

                }else{
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)),0);
                }

            }
        }
    }

    /**
     * Loads the cropped image, rotates it upright, downscales it and saves it as a new image. It
     * records the saved image's path and updates the preview; no network upload happens here.
     */
    private void uploadImage(Uri uri) {
        try {
            Bitmap bitmap = Utils.rotateImageIfRequired(baseActivity, MediaStore.Images.Media.getBitmap(baseActivity.getContentResolver(), uri), uri);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int finalWidth = bitmap.getWidth();
            int finalHeight = bitmap.getHeight();

            // Scales by width only, keeping the aspect ratio. For example, 1600x1200 gives ratio
            // 2.0 and 800x600, and 1000x751 gives ratio 1.25 and 800x600 because int casts
            // truncate 600.8. Widths of 800 or less are kept as they are.
            if (width > 800) {
                double ratio = (double) width / (double) 800;
                finalWidth = (int) (width / ratio);
                finalHeight = (int) (height / ratio);
            }

            // The size is computed from the rotated picture.
            Bitmap cBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false);
            Uri mulUri = Utils.getImageUri(baseActivity, cBitmap);
            Utils.setPaths(Utils.getRealPathFromUri(baseActivity, mulUri));
            // The path is now set, so a later save takes the first branch of imageUpload and
            // uploads this file.
            mulImageData = new MulImageData(mulUri,Utils.getPaths(),null,false,true);
            Picasso.with(baseActivity).load(mulUri).fit().centerCrop().into(iv_profile_pic);

        } catch (IOException e) {
            // On failure, the previous mulImageData and preview stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * Codes 3 and 2 match the requests made in selectImageOption; any other code is ignored.
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == 3) {
            openGallery();
        } else if (requestCode == 2) {
            Uri uri= Utils.cameraOpen(baseActivity);
            mulImageData = new MulImageData(uri,Utils.getPaths(),null,false);
        }
    }

    /**
     * Nothing happens without a listener. The image is checked before the name, so with neither
     * given only the missing-image message appears; a name made only of spaces counts as empty.
     */
    private void validate() {
        if (onCompanyAddListener != null) {

            if (mulImageData != null && (mulImageData.getPath() != null || mulImageData.getUri()!=null|| mulImageData.getUrl() != null)) {
                if (!et_company.getText().toString().trim().isEmpty()) {
                    // The wait dialog shown here is dismissed in the url branch of
                    // imageUpload, or when an upload cannot start or is not retried.
                    baseActivity.pleaseWaitDialog();
                    imageUpload();
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_empty_company)),0);
                }

            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_company_imnage)),0);
            }
        }

    }


    private void showImageDialog() {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        if(mulImageData!=null){
            // Only URLs starting with https are passed as "data"; a uri is passed as "path" as
            // well, so both extras may be set. With no image, the viewer starts with no extras.
            if (mulImageData.getUrl() != null && mulImageData.getUrl().startsWith("https")) {
                intent.putExtra("data", mulImageData.getUrl());
            }
            if (mulImageData.getUri() != null) {
                intent.putExtra("path", mulImageData.getUri().toString());
            }
        }
        baseActivity.startActivity(intent);
    }

    /**
     * Acts on mulImageData in order: a path or a uri leads to an upload, and a url leads to the
     * final callback. The url branch runs only when both path and uri are null, whether that
     * follows an upload or an edit with the existing icon.
     */
    private void imageUpload(){
        if (mulImageData.getPath() != null) {
            uploadImageTos3(mulImageData);
        } else if (mulImageData.getUri() != null) {
            uploadImageTos3(mulImageData);
        } else if (mulImageData.getUrl() != null) {
            baseActivity.dismissPleaseWaitD();
            // Editing keeps the company's id and passes a save uri only when isUpdate is true. A
            // new company gets the current time in milliseconds, as a string, for its id.
            if(company!=null && company.getId()!=null){
                if(!mulImageData.isUpdate()){
                    onCompanyAddListener.addCompany(new CompanyData(company.getId(), et_company.getText().toString(), mulImageData.getUrl(), true, null));
                    dismiss();
                }else{
                    onCompanyAddListener.addCompany(new CompanyData(company.getId(), et_company.getText().toString(), mulImageData.getUrl(), true, mulImageData.getSaveUri()));
                    dismiss();
                }
            }else{
                onCompanyAddListener.addCompany(new CompanyData(String.valueOf(Calendar.getInstance().getTimeInMillis()), et_company.getText().toString(), mulImageData.getUrl(), false, mulImageData.getSaveUri()));
                dismiss();
            }
        }
    }

    /**
     * Uploads the image file under the "visitor/company" folder, then continues through
     * imageUpload or offers a retry.
     */
    private void uploadImageTos3(MulImageData data) {
        String path = data.getPath();
        // A uri without a path is resolved to a file path first. If that fails, nothing is
        // uploaded, no callback is registered and the wait dialog is closed.
        if (path == null && data.getUri() != null) {
            path = Utils.getRealPathFromUri(baseActivity, data.getUri());
        }
        if (path != null) {
            s3uploaderObj.initUpload(path,data, "visitor/company", "image", null);
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {
                @Override
                public void onUploadSuccess(String response, MulImageData data) {
                    // Only a "Success" response, in any letter case, continues. The returned data
                    // replaces mulImageData, and imageUpload is re-entered to reach the callback.
                    if (response.equalsIgnoreCase("Success")) {
                        mulImageData = data;
                        imageUpload();

                    }

                }

                @Override
                public void onUploadError(String response,final MulImageData data) {

                    // Any retry dialog still open from an earlier failure is closed before the new
                    // one is created.
                    if (newFragment != null) {
                        newFragment.dismiss();
                        newFragment = null;
                    }
                    newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                                                @Override
                                                                public void onYes() {
                                                                    // Retrying needs a uri on the returned data; without
                                                                    // one, Yes does nothing further.
                                                                    if (data != null && data.getUri() != null) {
                                                                        uploadImageTos3(data);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onNo() {
                                                                    // Declining the retry only closes the wait dialog;
                                                                    // the add dialog stays open with its current image
                                                                    // and name.
                                                                    baseActivity.dismissPleaseWaitD();
                                                                }
                                                            }
                            , Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
                    // The localized confirm string doubles as the fragment tag.
                    newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));

                }
            });
        } else {
            // Reached when no file path can be found for the image, so the wait dialog opened in
            // validate is closed here.
            baseActivity.dismissPleaseWaitD();
        }

    }

}
