package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.FileManager;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormDateRange;
import com.cyrobex.track.model.GeoLatLng;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.model.Sound;
import com.cyrobex.track.request.TicketRequestSend;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Dialog that collects ticket form values per field and uploads local media to S3 before building
 * the request.
 */
public class TicketDialog extends Dialog implements View.OnClickListener, APICallBack,OnDateFilter, OnFomMulData, OnGetFormFields, OnGetLocation, OnSerReqCusEmp, PermissionReceiver {
    private BaseActivity baseActivity;
    private TicketRequestSend ticketRequestSend;
    /**
     * Each value's type depends on its field's type: a widget for text, textarea and boolean
     * fields, a String for list, day and rating, and data objects for media, geo and ranges. The
     * casts below throw ClassCastException if a field id holds another type.
     */
    private LinkedHashMap<String, Object> typeDetailData = new LinkedHashMap<>();
    /**
     * The walk follows this list's order, so the first incomplete or pending field in it decides
     * which message or upload happens.
     */
    private List<AddFormField> typeOrderFields = new ArrayList<>();
    private S3Uploader s3uploaderObj;
    /**
     * Keeps the last retry dialog so a later upload error can close it before showing a new one.
     */
    private ConfirmDialog newFragment;

    private void validateForm() {
        HashMap<String, String> data = new HashMap<>();
        // With no collected values, the method does nothing: no request is built and the wait
        // indicator is left as it is.
        if(typeDetailData!=null && typeDetailData.size()>0){
            boolean isTrue = false;
            if (typeOrderFields != null && typeOrderFields.size() > 0) {
                for (AddFormField addFormField : typeOrderFields) {
                    // When isO() is false, a missing value stops the walk with a message. The
                    // optional branch below stores a value only when one is present and otherwise
                    // leaves the field out of data.
                    if (!addFormField.isO()) {
                        if (addFormField.getType().equals("picture")
                                || addFormField.getType().equals("signature")) {
                            MulImageData mulImageData = (MulImageData) typeDetailData.get(addFormField.getId());
                            if (mulImageData != null) {
                                if (mulImageData.getUri() != null) {
                                    // Only one local file is uploaded per pass. After a successful
                                    // upload validateForm runs again from the first field. The
                                    // rerun gets past this entry only once its uri is no longer
                                    // set; otherwise the same file would be uploaded again.
                                    uploadFileTos3(mulImageData, "image");
                                    return;
                                } else if (mulImageData.getUrl() != null) {
                                    // The stored value is the JSON of the action type and the
                                    // uploaded url.
                                    data.put(addFormField.getId(), new Gson().toJson(new MultiplePicture(mulImageData.getActionType(),mulImageData.getUrl())));
                                    isTrue = true;
                                } else {
                                    // The wait indicator is closed before each message, so the
                                    // user can fill in the field and submit again.
                                    baseActivity.dismissPleaseWaitD();
                                    GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                            baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);
                                    return;
                                }
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                return;
                            }
                        } else if (addFormField.getType().equals("pictures")) {
                            List<MulImageData> tmpMulImageDataList = (List<MulImageData>) typeDetailData.get(addFormField.getId());
                            if (tmpMulImageDataList != null && tmpMulImageDataList.size() > 0) {
                                List<MultiplePicture> dmultiplePictures = new ArrayList<>();
                                for (MulImageData mulImageData : tmpMulImageDataList) {
                                    if (mulImageData != null) {
                                        if(mulImageData.getUri()!=null){
                                            uploadFileTos3(mulImageData, "image");
                                            return;
                                        }else if (mulImageData.getUrl() != null) {
                                            if (mulImageData.getUrl() != null) {
                                                dmultiplePictures.add(new MultiplePicture(mulImageData.getActionType(), mulImageData.getUrl()));
                                            }
                                            // Reset here, but the assignment after the field
                                            // overrides it unless the walk skips ahead.
                                            isTrue = false;
                                        } else {
                                            baseActivity.dismissPleaseWaitD();
                                            isTrue = false;

                                            GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                                    baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                            // The break ends only the scan of this list, not the
                                            // walk. The size check below then drops the field.
                                            break;
                                        }
                                    } else {
                                        baseActivity.dismissPleaseWaitD();
                                        isTrue = false;
                                        GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                        break;
                                    }
                                }
                                // The list is stored only when every entry produced a url. For
                                // example, with three entries where one is null, the sizes are 3
                                // and 2, so nothing is stored for this field. The walk then moves
                                // on without counting the field.
                                if (tmpMulImageDataList.size() == dmultiplePictures.size()) {
                                    data.put(addFormField.getId(), new Gson().toJson(dmultiplePictures));
                                    isTrue = true;
                                } else {
                                    // Skipping here also skips the final flag assignment, so this
                                    // field does not by itself make the form sendable.
                                    continue;
                                }
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                return;
                            }
                        } else if (addFormField.getType().equals("geo")) {
                            GeoLatLng geoLatLng = (GeoLatLng) typeDetailData.get(addFormField.getId());
                            if (geoLatLng != null) {
                                data.put(addFormField.getId(), new Gson().toJson(geoLatLng));
                                isTrue = true;
                            }else{
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);
                                return;
                            }
                        } else if (addFormField.getType().equals("list")) {
                            if (typeDetailData.get(addFormField.getId()) != null) {
                                // List selections are stored as Strings and copied without
                                // conversion.
                                data.put(addFormField.getId(), (String) typeDetailData.get(addFormField.getId()));
                                isTrue = true;
                            }else{
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);
                                return;
                            }
                        } else if (addFormField.getType().equals("date") || addFormField.getType().equals("date_time")
                                || addFormField.getType().equals("time")) {
                            if (typeDetailData.get(addFormField.getId()) != null) {
                                // Date and time values are stored as their String.valueOf form.
                                // For example, a Long 90000 becomes "90000".
                                data.put(addFormField.getId(), String.valueOf(typeDetailData.get(addFormField.getId())));
                                isTrue = true;
                            }else{
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);
                                return;
                            }
                        } else if (addFormField.getType().equals("day")) {
                            String txtView = (String) typeDetailData.get(addFormField.getId());
                            if (txtView != null) {
                                data.put(addFormField.getId(), txtView);
                                isTrue = true;
                            }else{
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);
                                return;
                            }
                        } else if (addFormField.getType().equals("text")
                                || addFormField.getType().equals("mobile") || addFormField.getType().equals("number") || addFormField.getType().equals("email")) {
                            AutoValidationEditText autoValidationEditText = (AutoValidationEditText) typeDetailData.get(addFormField.getId());
                            // An empty text field asks the user to enter the title. Email and
                            // mobile also need hasValidInput() and show their own messages.
                            if (autoValidationEditText.getText() != null && autoValidationEditText.getText().length() > 0) {
                                if(addFormField.getType().equals("email")){
                                    if(autoValidationEditText.hasValidInput()){
                                        data.put(addFormField.getId(), autoValidationEditText.getText().toString());
                                        isTrue = true;
                                    }else{
                                        baseActivity.dismissPleaseWaitD();
                                        GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.valid_email)), 0);
                                        return;
                                    }
                                }else if(addFormField.getType().equals("mobile")){
                                    if(autoValidationEditText.hasValidInput()){
                                        data.put(addFormField.getId(), autoValidationEditText.getText().toString());
                                        isTrue = true;
                                    }else{
                                        baseActivity.dismissPleaseWaitD();
                                        GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.valid_email_or_mobile)), 0);
                                        return;
                                    }

                                }else{
                                    // Text and number values are sent exactly as typed, with no
                                    // further check here.
                                    data.put(addFormField.getId(), autoValidationEditText.getText().toString());
                                    isTrue = true;
                                }

                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.please_enter)) + " " + addFormField.getTitle(), 0);

                                return;
                            }
                        } else if (addFormField.getType().equals("multiple_selection")) {
                            List<?> tmpData_ = (List<?>) typeDetailData.get(addFormField.getId());
                            if (tmpData_ != null && tmpData_.size() > 0) {
                                // Selections are sent as a JSON array. An empty list counts as
                                // missing.
                                data.put(addFormField.getId(), String.valueOf(new Gson().toJson(tmpData_)));
                                isTrue = true;
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                return;
                            }

                        } else if (addFormField.getType().equals("boolean_type")) {
                            CheckBox switchCompat = (CheckBox) typeDetailData.get(addFormField.getId());
                            if (switchCompat != null) {
                                // An unchecked box still counts as filled and is sent as "false".
                                data.put(addFormField.getId(), String.valueOf(switchCompat.isChecked()));
                                isTrue = true;
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                return;
                            }
                        } else if (addFormField.getType().equals("date_range")) {
                            FormDateRange dateRange = (FormDateRange) typeDetailData.get(addFormField.getId());
                            if (dateRange != null) {

                                data.put(addFormField.getId(), String.valueOf(new Gson().toJson(dateRange)));
                                isTrue = true;
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                return;
                            }
                        } else if (addFormField.getType().equals("textarea")) {
                            FontEditTextView fontEditTextView = (FontEditTextView) typeDetailData.get(addFormField.getId());
                            // A present but empty textarea counts as missing.
                            if (fontEditTextView != null && fontEditTextView.getText().length() > 0) {
                                data.put(addFormField.getId(), fontEditTextView.getText().toString());
                                isTrue = true;
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.please_enter)) + " " + addFormField.getTitle(), 0);

                                return;
                            }
                        } else if (addFormField.getType().equals("rating")) {
                            String rating = (String) typeDetailData.get(addFormField.getId());
                            if (rating != null) {
                                data.put(addFormField.getId(), rating);
                                isTrue = true;
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                return;
                            }
                        } else if (addFormField.getType().equals("sound")) {
                            MulImageData mulImageData = (MulImageData) typeDetailData.get(addFormField.getId());
                            if (mulImageData != null) {
                                if (mulImageData.getUri() != null) {
                                    // Required sound uploads use "sound", which also goes through
                                    // FileManager.getPath.
                                    uploadFileTos3(mulImageData, "sound");
                                    return;
                                } else if (mulImageData.getUrl() != null) {
                                    // A sound value is always labelled "aac" together with its
                                    // url.
                                    data.put(addFormField.getId(), new Gson().toJson(new Sound("aac", mulImageData.getUrl())));
                                    isTrue = true;
                                } else {
                                    baseActivity.dismissPleaseWaitD();
                                    GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                            baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);
                                    return;
                                }
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                return;
                            }
                        } else {
                            // Types not listed here are skipped and add nothing to data.
                            continue;
                        }
                    } else {
                        if (addFormField.getType().equals("picture")
                                || addFormField.getType().equals("signature")) {
                            MulImageData mulImageData = (MulImageData) typeDetailData.get(addFormField.getId());
                            if (mulImageData != null) {
                                if (mulImageData.getUri() != null) {
                                    uploadFileTos3(mulImageData, "image");
                                    return;
                                } else if (mulImageData.getUrl() != null) {
                                    data.put(addFormField.getId(), new Gson().toJson(new MultiplePicture(mulImageData.getActionType(),mulImageData.getUrl())));
                                    isTrue = true;
                                }
                            }
                        } else if (addFormField.getType().equals("pictures")) {
                            List<MulImageData> tmpMulImageDataList = (List<MulImageData>) typeDetailData.get(addFormField.getId());
                            if (tmpMulImageDataList != null && tmpMulImageDataList.size() > 0) {
                                List<MultiplePicture> dmultiplePictures = new ArrayList<>();
                                // In the optional branch, null entries and entries with neither
                                // uri nor url are skipped silently. Any such entry makes the size
                                // check fail, and the field is dropped.
                                isTrue = true;
                                for (MulImageData mulImageData : tmpMulImageDataList) {
                                    if (mulImageData != null) {
                                        if(mulImageData.getUri()!=null){
                                            uploadFileTos3(mulImageData, "image");
                                            return;
                                        }else if (mulImageData.getUrl() != null) {
                                            if (mulImageData.getUrl() != null) {
                                                dmultiplePictures.add(new MultiplePicture(mulImageData.getActionType(), mulImageData.getUrl()));
                                            }
                                            isTrue =false;
                                        }
                                    }
                                }
                                if (tmpMulImageDataList.size() == dmultiplePictures.size()) {
                                    data.put(addFormField.getId(), new Gson().toJson(dmultiplePictures));
                                    isTrue = true;
                                } else {
                                    continue;
                                }
                            }
                        } else if (addFormField.getType().equals("geo")) {
                            GeoLatLng geoLatLng = (GeoLatLng) typeDetailData.get(addFormField.getId());
                            if (geoLatLng != null) {
                                data.put(addFormField.getId(), new Gson().toJson(geoLatLng));
                                isTrue = true;
                            }
                        } else if (addFormField.getType().equals("list")) {
                            if (typeDetailData.get(addFormField.getId()) != null) {
                                data.put(addFormField.getId(), (String) typeDetailData.get(addFormField.getId()));
                                isTrue = true;
                            }
                        } else if (addFormField.getType().equals("date") || addFormField.getType().equals("date_time")
                                || addFormField.getType().equals("time")) {
                            if (typeDetailData.get(addFormField.getId()) != null) {
                                data.put(addFormField.getId(), String.valueOf(typeDetailData.get(addFormField.getId())));
                                isTrue = true;
                            }
                        } else if (addFormField.getType().equals("day")) {
                            String txtView = (String) typeDetailData.get(addFormField.getId());
                            if (txtView != null) {
                                data.put(addFormField.getId(), txtView);
                                isTrue = true;
                            }
                        } else if (addFormField.getType().equals("text")
                                || addFormField.getType().equals("mobile") || addFormField.getType().equals("number") || addFormField.getType().equals("email")) {
                            AutoValidationEditText autoValidationEditText = (AutoValidationEditText) typeDetailData.get(addFormField.getId());
                            // Optional text fields skip the email and mobile checks and send any
                            // non-empty text.
                            if (autoValidationEditText.getText() != null && autoValidationEditText.getText().length() > 0) {
                                data.put(addFormField.getId(), autoValidationEditText.getText().toString());
                                isTrue = true;
                            }
                        } else if (addFormField.getType().equals("multiple_selection")) {
                            List<?> tmpData_ = (List<?>) typeDetailData.get(addFormField.getId());
                            if (tmpData_ != null && tmpData_.size() > 0) {
                                data.put(addFormField.getId(), String.valueOf(new Gson().toJson(tmpData_)));
                                isTrue = true;
                            }

                        } else if (addFormField.getType().equals("boolean_type")) {
                            CheckBox switchCompat = (CheckBox) typeDetailData.get(addFormField.getId());
                            if (switchCompat != null) {
                                data.put(addFormField.getId(), String.valueOf(switchCompat.isChecked()));
                                isTrue = true;
                            }
                        } else if (addFormField.getType().equals("date_range")) {
                            FormDateRange dateRange = (FormDateRange) typeDetailData.get(addFormField.getId());
                            if (dateRange != null) {

                                data.put(addFormField.getId(), String.valueOf(new Gson().toJson(dateRange)));
                                isTrue = true;
                            }
                        } else if (addFormField.getType().equals("textarea")) {
                            FontEditTextView fontEditTextView = (FontEditTextView) typeDetailData.get(addFormField.getId());
                            if (fontEditTextView != null && fontEditTextView.getText().length() > 0) {
                                data.put(addFormField.getId(), fontEditTextView.getText().toString());
                                isTrue = true;
                            }
                        } else if (addFormField.getType().equals("rating")) {
                            String rating = (String) typeDetailData.get(addFormField.getId());
                            if (rating != null) {
                                data.put(addFormField.getId(), rating);
                                isTrue = true;
                            }
                        }else if (addFormField.getType().equals("sound")) {
                            MulImageData mulImageData = (MulImageData) typeDetailData.get(addFormField.getId());
                            if (mulImageData != null) {
                                if (mulImageData.getUri() != null) {
                                    // This folder name is not "image", so uploadFileTos3 resolves
                                    // the path through FileManager, and "service/request" is
                                    // passed on as the folder argument.
                                    uploadFileTos3(mulImageData, "service/request");
                                    return;
                                } else if (mulImageData.getUrl() != null) {
                                    data.put(addFormField.getId(), new Gson().toJson(new Sound("aac", mulImageData.getUrl())));
                                    isTrue = true;
                                }
                            }
                        }
                    }
                    // a field handled without skipping leaves the form ready to send
                    isTrue = true;
                }
            }
            // The flag is set once any field reaches the end of the loop body. An empty data map
            // then just closes the wait indicator and sends nothing.
            if(isTrue){
                if (data.size() > 0) {
                    // The request is stored in the field before process(5) runs.
                    ticketRequestSend = new TicketRequestSend();
                    ticketRequestSend.setData(data);
                    process(5);

                } else {
                    baseActivity.dismissPleaseWaitD();
                }
            }
        }


    }
    /**
     * Resolves a file path for the content uri and starts one upload. A successful upload reruns
     * validateForm. An error offers a retry through a confirm dialog. If no path can be resolved,
     * no upload starts and no callback is registered, so the walk ends with this call.
     */
    private void uploadFileTos3(MulImageData mulImageData, String FolderName) {
        String tmpPath = null;
        if (FolderName != null) {
            // Only "image" goes through Utils.getRealPathFromUri. Every other folder name uses
            // FileManager.getPath.
            if (FolderName.equalsIgnoreCase("image")) {
                tmpPath = Utils.getRealPathFromUri(baseActivity, mulImageData.getUri());
            } else {
                tmpPath = FileManager.getPath(baseActivity, mulImageData.getUri());
            }
        }
        if (tmpPath != null) {

            // "service/request" is always the third argument. FolderName is passed fourth, so the
            // required and optional sound fields pass different values there.
            s3uploaderObj.initUpload(tmpPath, mulImageData, "service/request", FolderName, null);
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {
                @Override
                public void onUploadSuccess(String response, MulImageData mulImageDataaaa) {
                    // The match ignores case, so "SUCCESS" also reruns the walk.
                    if (response.equalsIgnoreCase("Success")) {
                        // Any other success response leaves the form where it is, and nothing is
                        // sent.
                        validateForm();
                    }

                }

                @Override
                public void onUploadError(String response, MulImageData mulImageData) {
                    baseActivity.dismissPleaseWaitD();
                    // A visible retry dialog from an earlier failure is closed first, so only one
                    // is on screen at a time.
                    if (newFragment != null && newFragment.isVisible()) {
                        newFragment.dismiss();
                    }
                    newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            // Retry reruns the whole walk, which finds the first pending uri again
                            // instead of resending this one directly.
                            validateForm();
                        }

                        @Override
                        public void onNo() {
                        }
                    }, Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.uploading_failed)), Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.uploading_again)), Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.retry)));
                    newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.confirm)));
                }
            });
        }

    }
}
