package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketDialog extends Dialog implements View.OnClickListener, APICallBack, OnDateFilter, OnFomMulData, OnGetFormFields,
        OnGetLocation, OnSerReqCusEmp, PermissionReceiver {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            // The crop is always written to the same cache file, "cropped", so each crop
            // overwrites the previous one. Its size is capped at the customer's configured image
            // width and height.
            UCrop.of(filepath, imageUri).withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight()).start(baseActivity);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                uploadImage(UCrop.getOutput(data));
            } else if (resultCode == UCrop.RESULT_ERROR) {
                if (data != null && UCrop.getError(data) != null && UCrop.getError(data).getMessage() != null) {
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
                }
            }
        } else if (resultCode == 1) {
            // signature screen returns the drawn image as a byte array
            uploadSignature(BitmapFactory.decodeByteArray(data.getByteArrayExtra("byteArray"), 0,
                    data.getByteArrayExtra("byteArray").length));
        } else if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
            uploadAudio(data);
        }
    }

    private void uploadAudio(Intent data) {
        String filePath = data.getStringExtra("filePath");
        if (filePath != null) {
            // The cast relies on non-"pictures" entries holding a single MulImageData, not a list.
            MulImageData mulImageData = ((MulImageData) typeDetailData.get(typeInsideId));
            if (mulImageData != null) {
                // Replacing an existing entry keeps its action type; a first recording uses the
                // constructor without one.
                typeDetailData.put(typeInsideId, new MulImageData(Uri.fromFile(new File(filePath)), null, false, mulImageData.getActionType()));
            } else {
                typeDetailData.put(typeInsideId, new MulImageData(Uri.fromFile(new File(filePath)), null, false));
            }
        }
        ((ImageView) bitView.get(tagId).findViewById(R.id.iv_record)).setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.play));
    }

    private void uploadImage(Uri resultUri) {
        int width = application.getConfig().getCustomer().getImgWidth();
        int height = application.getConfig().getCustomer().getImgHeight();
        Bitmap b = null;
        try {
            b = MediaStore.Images.Media.getBitmap(baseActivity.getContentResolver(), resultUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rotation comes before scaling so the EXIF orientation is applied to the decoded pixels.
        // createScaledBitmap forces the exact configured width and height, so the aspect ratio is
        // not preserved. For example, a 1200x1600 photo with a 600x600 config comes out 600x600.
        Bitmap bitmap = Bitmap.createScaledBitmap(rotateImageIfRequired(baseActivity, b, resultUri), width, height, true);
        View inflatedVIew = bitView.get(tagId);
        // "pictures" fields collect a growing List<MulImageData> under typeInsideId. Every other
        // type stores a single MulImageData, and the new one replaces the old.
        if (type != null && type.equalsIgnoreCase("pictures")) {
            List<MulImageData> images = new ArrayList();
            if (typeDetailData != null && typeDetailData.get(typeInsideId) != null) {
                List<MulImageData> mulImageData = (List<MulImageData>) typeDetailData.get(typeInsideId);
                if (mulImageData != null && !mulImageData.isEmpty()) images.addAll(mulImageData);
            }
            // A null path key means multi-image entries are not recorded in bitMapPath.
            Uri uri = getImageUri(baseActivity, bitmap, null);
            images.add(new MulImageData(uri, null, false, typeInsideId, type, 2));
            typeDetailData.put(typeInsideId, images);
            Log.e(images.size() + "", "data");
            RelativeLayout middleContainer = inflatedVIew.findViewById(R.id.rl_middle_container);
            LinearLayout referenceLayout = inflatedVIew.findViewById(R.id.ll_reff_image);
            LinearLayout imageLayout = inflatedVIew.findViewById(R.id.ll_parent_images);
            FontTextView clear = inflatedVIew.findViewById(R.id.tv_clear);
            middleContainer.setVisibility(View.GONE);
            referenceLayout.setVisibility(View.VISIBLE);
            clear.setVisibility(View.VISIBLE);
            buildImageContainer(imageLayout, images, typeInsideId, middleContainer, referenceLayout, clear, true);
        } else {
            ImageView imageView = inflatedVIew.findViewById(R.id.iv_picture);
            ImageView imageViewFake = inflatedVIew.findViewById(R.id.iv_picture_fake);
            RelativeLayout middleContainer = inflatedVIew.findViewById(R.id.rl_middle_container);
            FontTextView clear = inflatedVIew.findViewById(R.id.tv_clear);
            imageView.setVisibility(View.VISIBLE);
            imageViewFake.setVisibility(View.VISIBLE);
            middleContainer.setVisibility(View.GONE);
            clear.setVisibility(View.VISIBLE);
            // The key "picture" + tagId is what ties this field's gallery path to its view in
            // bitMapPath.
            Uri uri = getImageUri(baseActivity, bitmap, "picture" + tagId);
            typeDetailData.put(typeInsideId, new MulImageData(uri, null, false, typeInsideId, type, 2));
            Picasso.with(baseActivity).load(uri).into(imageView);
            Picasso.with(baseActivity).load(uri).into(imageViewFake);
        }
    }

    private Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) {
        try {
            InputStream input = context.getContentResolver().openInputStream(selectedImage);
            ExifInterface ei = null;
            // ExifInterface(InputStream) exists only from API 24. Older devices read EXIF from the
            // Uri's path, which works only for file: URIs, such as the uCrop output file.
            if (Build.VERSION.SDK_INT > 23) {
                ei = new ExifInterface(input);
            } else {
                ei = new ExifInterface(selectedImage.getPath());
            }
            // A missing orientation tag counts as normal, so the bitmap comes back unrotated.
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
            // unreadable orientation: keep the image as it is
        }
        return img;
    }

    /**
     * The source bitmap is recycled, so callers must use only the returned bitmap. A 90 or 270
     * turn swaps width and height, for example 400x300 becomes 300x400.
     */
    private Bitmap rotateImage(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bmapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return bmapRotate;
    }

    private void uploadSignature(Bitmap signature) {
        // Signatures are scaled to the same configured size as photos and are never rotated.
        Bitmap bitmap = Bitmap.createScaledBitmap(signature, application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight(), true);
        View inflatedVIew = bitView.get(tagId);
        ImageView imageView = inflatedVIew.findViewById(R.id.iv_picture);
        FontTextView clear = inflatedVIew.findViewById(R.id.tv_clear);
        ImageView imageViewFake = inflatedVIew.findViewById(R.id.iv_picture_fake);
        RelativeLayout middleContainer = inflatedVIew.findViewById(R.id.rl_middle_container);
        imageView.setVisibility(View.VISIBLE);
        imageViewFake.setVisibility(View.VISIBLE);
        clear.setVisibility(View.VISIBLE);
        middleContainer.setVisibility(View.GONE);
        Uri uri = getImageUri(baseActivity, bitmap, "signature" + tagId);
        typeDetailData.put(typeInsideId, new MulImageData(uri, null, false, typeInsideId, type, 2));
        // The visible view is fitted and center-cropped. The fake view gets the image unscaled.
        Picasso.with(baseActivity).load(uri).fit().centerCrop().into(imageView);
        Picasso.with(baseActivity).load(uri).into(imageViewFake);
    }

    private Uri getImageUri(Context inContext, Bitmap inImage, String picturePath) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The bitmap is inserted into the shared MediaStore images collection under the title
        // "Title". The returned content URI string is what gets stored and loaded.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        if (picturePath != null)
            bitMapPath.put(picturePath, path);
        return Uri.parse(path);
    }

    private Dialog updateStatusDialog;

    private FontLightTextView tv_stage_error_msg;
    private ProgressBar pb_loader_stage;
    private LinearLayout ll_stage_container;
    private ImageView iv_close;

    private void updateStatusDialog() {
        // Both lists are cleared on every call, even when the dialog is already showing and the
        // method returns early.
        stageNames.clear();
        statusList.clear();
        if (updateStatusDialog != null && updateStatusDialog.isShowing()) {
            return;
        }
        // One Dialog is kept and reused. The content view is set again on each call, so every view
        // and listener below is looked up fresh.
        if (updateStatusDialog == null) {
            updateStatusDialog = new Dialog(baseActivity);
            updateStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        updateStatusDialog.setContentView(R.layout.dialog_update_status);
        updateStatusDialog.show();
        // Width matches the parent and height wraps the content. This is applied after show().
        updateStatusDialog.getWindow().setLayout(-1, -2);

        Spinner statusSpn = updateStatusDialog.findViewById(R.id.spn_status);
        FontEditTextView commentEt = updateStatusDialog.findViewById(R.id.et_comment);
        FontTextView remarkTv = updateStatusDialog.findViewById(R.id.tv_remark);

        ll_stage_container = updateStatusDialog.findViewById(R.id.ll_stage_container);
        pb_loader_stage = updateStatusDialog.findViewById(R.id.pb_loader_stage);
        tv_stage_error_msg = updateStatusDialog.findViewById(R.id.tv_stage_error_msg);
        iv_close = updateStatusDialog.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatusDialog.dismiss();
            }
        });

        remarkTv.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remark)) + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
        // Index 0 is the "select stage" prompt, so spinner position p maps to statusList.get(p -
        // 1).
        stageNames.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_stage)));
        if (statusList != null && statusList.size() > 0) {
            for (KeyValue status : statusList) {
                stageNames.add(status.getValue());
            }
        }
        // The adapter keeps a reference to stageNames, not a copy, so later changes to that list
        // show in the spinner after notifyDataSetChanged().
        customSpinnerAdapter = new CustomSpinnerAdapter(stageNames, 1);
        statusSpn.setAdapter(customSpinnerAdapter);
        customSpinnerAdapter.notifyDataSetChanged();
        // The config's bg flag decides whether selectors use the header background color or the
        // slider color.
        if (application.getConfig().getUi().isBg()) {
            statusSpn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            commentEt.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            statusSpn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            commentEt.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        updateStatusDialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the prompt and is rejected with a toast.
                if (statusSpn.getSelectedItemPosition() != 0) {
                    Ids = statusList.get(statusSpn.getSelectedItemPosition() - 1).getKey();
                    // An empty comment leaves any earlier remarks value in place rather than
                    // clearing it.
                    if (commentEt.getText().toString().length() > 0) {
                        remarks = commentEt.getText().toString();
                    }
                    process(4);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_stage)), Toast.LENGTH_SHORT);
                }
            }
        });
        updateStatusDialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatusDialog.dismiss();
            }
        });
        process(7);
    }

    @Override
    public Object getEntity(int entityType) {
        // None of the following callbacks do anything in this dialog. isAvailable always reports
        // true.
        return null;
    }

    @Override
    public void getPlace(Place place) {

    }

    @Override
    public void getToAssign(Asset asset) {

    }

    @Override
    public void applyDateFilter(int calenderType) {

    }

    @Override
    public void applyDateFilter(Calendar fDate, Calendar tDate, String fT, String tT, String F, String T, boolean isAllReq, boolean isAllEm, int type, KeyValue ticket) {

    }

    @Override
    public Calendar getToDate() {
        return null;
    }

    @Override
    public Calendar getFromDate() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int code) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Keyed by typeInsideId, with insertion order kept. Values are a MulImageData or a
     * List<MulImageData> depending on the field type.
     */
    private LinkedHashMap<String, Object> typeDetailData = new LinkedHashMap<>();
    /**
     * Inflated field views keyed by tagId. The upload handlers read the view for the current
     * tagId.
     */
    private Map<Integer, View> bitView = new HashMap<>();
    private CustomSpinnerAdapter customSpinnerAdapter;
    /**
     * Maps "picture"/"signature" + tagId to the MediaStore path returned on insert.
     */
    private LinkedHashMap<String, String> bitMapPath = new LinkedHashMap<>();

    private Uri filepath;
    private int tagId;
    private String type;
    private BaseActivity baseActivity;
    private TrackApplication application;

    private String typeInsideId = null;
    private String Ids = null, remarks = null;
    private List<String> stageNames = new ArrayList<>();
    private List<KeyValue> statusList = new ArrayList<>();
    /**
     * Spinner adapter over plain strings. Item 0 is drawn in hint color in the closed view. Type 1
     * adds padding and a down-arrow drawable to the closed view.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<String> spn_list;
        private int type;

        public CustomSpinnerAdapter(List<String> spn_list, int type) {
            this.spn_list = spn_list;
            this.type = type;
        }

        @Override
        public int getCount() {
            return spn_list.size();
        }

        @Override
        public String getItem(int position) {
            return spn_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call and convertView is ignored.
            TextView textView = new TextView(baseActivity);
            textView.setPadding((int) (baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin)),
                    (int) (baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin)),
                    (int) (baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin)),
                    (int) (baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin)));
            textView.setTextSize(15.0f);
            textView.setGravity(Gravity.LEFT);
            textView.setText(spn_list.get(position));
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(baseActivity);
            textView.setGravity(Gravity.LEFT);
            textView.setTextSize(15.0f);
            if (type == 1) {
                textView.setPadding((int) (baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin)),
                        (int) (baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin)),
                        (int) (baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin)),
                        (int) (baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin)));
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            }
            textView.setText(spn_list.get(position));
            if (position == 0)
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                textView.setTextColor(Color.BLACK);

            return textView;
        }
    }

    /**
     * Spinner adapter over SpinnerFakeModel items, showing each item's key. Position 0 uses the
     * hint color in both the dropdown and closed views. The closed view centers its text.
     */
    public class PrioritySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<SpinnerFakeModel> spinnerFakeModels;

        public PrioritySpinnerAdapter(List<SpinnerFakeModel> spn_list) {
            this.spinnerFakeModels = spn_list;
        }

        @Override
        public int getCount() {
            return spinnerFakeModels.size();
        }

        @Override
        public SpinnerFakeModel getItem(int position) {
            return spinnerFakeModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel priorityModel = getItem(position);
            TextView textView = new TextView(baseActivity);
            textView.setPadding((int) (baseActivity.getResources().getDimension(R.dimen.my_account_label)),
                    (int) (baseActivity.getResources().getDimension(R.dimen.my_account_label)),
                    (int) (baseActivity.getResources().getDimension(R.dimen.my_account_label)),
                    (int) (baseActivity.getResources().getDimension(R.dimen.my_account_label)));
            textView.setTextSize(15.0f);
            textView.setGravity(Gravity.LEFT);
            textView.setText(priorityModel.getKey());
            if (position == 0)
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel priorityModel = getItem(position);
            TextView textView = new TextView(baseActivity);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding((int) (baseActivity.getResources().getDimension(R.dimen.my_account_label)),
                    (int) (baseActivity.getResources().getDimension(R.dimen.my_account_label)),
                    (int) (baseActivity.getResources().getDimension(R.dimen.my_account_label)),
                    (int) (baseActivity.getResources().getDimension(R.dimen.my_account_label)));
            textView.setTextSize(15.0f);
            textView.setText(priorityModel.getKey());
            if (position == 0)
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                textView.setTextColor(Color.BLACK);
            return textView;
        }
    }

}
