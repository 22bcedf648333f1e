package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.CaptureSignatureActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormDateRange;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoLatLng;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.androidaudiorecorder.AndroidAudioRecorder;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Dialog that collects ticket form answers in typeDetailData. It receives the results of the
 * pickers, location lookup and permission requests it opens.
 */
public class TicketDialog extends Dialog implements View.OnClickListener, APICallBack, OnDateFilter, OnFomMulData, OnGetFormFields, OnGetLocation,
        OnSerReqCusEmp, PermissionReceiver {

  private TrackApplication application;
  private GeoData geoData = null;
  private BaseActivity baseActivity;
  /**
   * Collected answers, keyed by form field id. The value type depends on the field: List<String>
   * for tags, String for a rating or a "day" date, Long millis for date_time and time, GeoLatLng,
   * FormDateRange, MulImageData or List<MulImageData>. Cleared fields keep their key with a null
   * value, and insertion order is preserved.
   */
  private LinkedHashMap<String, Object> typeDetailData = new LinkedHashMap<>();
  private Map<Integer, View> bitView = new HashMap<>();
  private LinkedHashMap<String, String> bitMapPath = new LinkedHashMap<>();
  /**
   * typeInsideId and tagId name the field being edited. The picker callbacks write to whatever
   * these hold when they fire, so they must be set before the picker or screen is opened.
   */
  private String typeInsideId = null;
  private Dialog dialogRating;
  private int tagId;
  private String rating = null;
  private Uri filepath;
  private boolean edit = true;
  private MulImageData mulImageData;

  private TicketDialog instance = this;

  /**
   * Opens the recorder for the current field. A MulImageData of type "TYPE" is editable only while
   * edit is true, and any other type is always read-only. Without one, the stored answer for
   * typeInsideId is used. With no stored answer either, the recorder starts empty and editable
   * with duration 20.
   */
  private void soundRecord() {
    int actionType = 20;
    boolean disable = false;
    String path = null;
    String url = null;
    Uri uri = null;
    if (mulImageData != null && mulImageData.getType() != null) {
      if (mulImageData.getType().equals("TYPE")) {
        actionType = mulImageData.getActionType();
        url = mulImageData.getUrl() != null ? mulImageData.getUrl() : null;
        uri = mulImageData.getUri() != null ? mulImageData.getUri() : null;
        path = uri != null ? uri.getPath() : null;
        disable = !edit;
      } else {
        actionType = mulImageData.getActionType();
        url = mulImageData.getUrl() != null ? mulImageData.getUrl() : null;
        uri = mulImageData.getUri() != null ? mulImageData.getUri() : null;
        path = uri != null ? uri.getPath() : null;
        disable = true;
      }
    } else {
      MulImageData mulImageData = (MulImageData) typeDetailData.get(typeInsideId);
      if (mulImageData != null) {
        actionType = mulImageData.getActionType();
        url = mulImageData.getUrl() != null ? mulImageData.getUrl() : null;
        uri = mulImageData.getUri() != null ? mulImageData.getUri() : null;
        path = uri != null ? uri.getPath() : null;
        disable = !edit;
      }
    }

    // Request code 108 tags this recording for the activity's result handling.
    AndroidAudioRecorder.with(baseActivity)
        .setFilePath(path)
        .setRequestCode(108)
        .setUrl(url)
        .setDuration(actionType)
        .setDisable(disable)
        .setAutoStart(true)
        .setKeepDisplayOn(true)
        .record();
  }

  private void buildData(final List<String> list, final FlowLayout layout, final boolean remove) {
    layout.removeAllViews();
    final java.util.List<String> items = new ArrayList<>();

    // The caller's list object itself is stored, not the snapshot. A confirmed removal below
    // therefore changes the stored answer directly. A null list is stored as null and shows the
    // placeholder.
    typeDetailData.put(typeInsideId, list);
    if (list != null && list.size() > 0) {
      items.addAll(list);
      for (final String tag : items) {

        View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_geo_title);

        tvTitle.setText(tag);
        if (remove) {
          (view.findViewById(R.id.iv_remove_geo)).setVisibility(View.VISIBLE);
        } else {
          (view.findViewById(R.id.iv_remove_geo)).setVisibility(View.GONE);
        }

        layout.addView(view);

        view.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
              @Override
              public void onYes() {
                // remove(Object) drops only the first equal tag. With duplicate tags, one confirm
                // removes one entry and the rebuild shows the rest.
                list.remove(tag);
                buildData(list, layout, remove);
              }

              @Override
              public void onNo() {

              }
            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + tag + "\"", null);
            confirmDialog.show(baseActivity.getSupportFragmentManager(),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
          }
        });
      }
    } else {
      TextView textView = new TextView(baseActivity);
      textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_no_data)));
      textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
      textView.setGravity(Gravity.CENTER);
      textView.setPadding(10, 10, 10, 10);
      textView.setTextSize(14);
      textView.setLayoutParams(
          new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
      layout.addView(textView);
    }
  }

  private void ratingDialog(final AddFormField addFormField, final FontTextView ratingText) {
    // One rating dialog is reused. A second open while it is showing is ignored.
    if (dialogRating != null && dialogRating.isShowing()) {
      return;
    }

    if (dialogRating == null) {
      dialogRating = new Dialog(baseActivity);
      dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    dialogRating.setContentView(R.layout.dialog_rating);
    dialogRating.show();

    dialogRating.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    final FontBoldTextView tvTitle = (FontBoldTextView) dialogRating.findViewById(R.id.tv_header_title);
    final FlowLayout llRating = (FlowLayout) dialogRating.findViewById(R.id.ll_rating_view);
    final FontTextView tvSelectTitle = (FontTextView) dialogRating.findViewById(R.id.tv_title);

    tvTitle.setText(addFormField.getTitle());

    dialogRating.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogRating.dismiss();
      }
    });

    // The field's own value is the starting rating. An answer already picked in this dialog
    // overrides it.
    rating = addFormField.getValue();

    if ((typeDetailData.get(addFormField.getId())) != null) {
      rating = (String) typeDetailData.get(addFormField.getId());
    }

    ratingSelectView(addFormField.getOptions(), llRating, rating, tvSelectTitle);

    dialogRating.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pressing Select with nothing chosen only shows a toast and keeps the dialog open.
        if (rating != null) {
          ratingText.setText(rating);
          ratingText.setTextColor(Color.BLACK);
          typeDetailData.put(addFormField.getId(), rating);
          dialogRating.dismiss();
        } else {
          GenericToast.getInstance(baseActivity).show(
              Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_rating)),
              Toast.LENGTH_SHORT);
        }
      }
    });
  }

  /**
   * Redraws the whole star row for the given selection and makes that selection the pending
   * rating. Stars up to and including the matching option are filled and later ones are empty.
   * With options "1" to "5" and "3", stars one to three are filled. A null selection leaves every
   * star empty and the title unchanged.
   */
  private void ratingSelectView(final java.util.List<String> list, final FlowLayout container, String string, final FontTextView tvTitle) {
    container.removeAllViews();
    rating = string;

    boolean isFalse = true;
    for (final String item : list) {

      View view = LayoutInflater.from(baseActivity).inflate(R.layout.rating_view, null);

      final ImageView ivRating = (ImageView) view.findViewById(R.id.iv_star);

      if (string != null) {
        if (isFalse) {
          ivRating.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_select));

          if (string.equals(item)) {
            tvTitle.setText(item);
            isFalse = false;
          }
        } else {
          ivRating.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
        }
      } else {
        ivRating.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
      }

      ivRating.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Each tap rebuilds the row around the tapped option. Nothing is saved until Select is
          // pressed.
          ratingSelectView(list, container, item, tvTitle);
        }
      });

      container.addView(view);
    }
  }

  private void showImageDialog(String title, String url) {
    Intent intent = new Intent(baseActivity, ImageViewer.class);
    intent.putExtra("data", url);
    // The local path key is the title followed by tagId, e.g. "Photo" and 7 give "Photo7".
    if (bitMapPath != null && bitMapPath.size() > 0) {
      intent.putExtra("path", bitMapPath.get(title + tagId));
    }

    baseActivity.startActivity(intent);
  }

  private void showImageDialog(String internalPath) {
    Intent intent = new Intent(baseActivity, ImageViewer.class);
    intent.putExtra("path", internalPath);

    baseActivity.startActivity(intent);
  }

  private void showURIImageDialog(String url) {
    Intent intent = new Intent(baseActivity, ImageViewer.class);
    intent.putExtra("data", url);
    baseActivity.startActivity(intent);
  }

  private void datePickerForm(final FontTextView fontTextView, final String addFormField, Calendar selectedTime, final String type) {
    if (selectedTime == null) {
      selectedTime = Calendar.getInstance();
    }
    final Calendar selected = selectedTime;
    final DatePickerDialog datePickerDialog =
        new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

            if (type.equals("date_time")) {
              // The time picker starts at the initial calendar's hour and minute, which is the
              // current time when none was given.
              final int hour = selected.get(Calendar.HOUR_OF_DAY);
              final int minute = selected.get(Calendar.MINUTE);

              TimePickerDialog timeDialog =
                  new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                      Calendar calendar = Calendar.getInstance();
                      // set() leaves SECOND and MILLISECOND at their current values, so the stored
                      // millis carry the seconds of the moment the time was picked.
                      calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                      fontTextView.setText(Constants.date_time.format(calendar.getTime()));
                      fontTextView.setTextColor(baseActivity.getResources().getColor(R.color.black));
                      typeDetailData.put(addFormField, calendar.getTimeInMillis());
                    }
                  }, hour, minute, false);

              timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
              timeDialog.setTitle("");
              timeDialog.show();
            } else {
              Calendar calendar = Calendar.getInstance();
              // monthOfYear is zero-based like Calendar.MONTH, so it passes through unchanged.
              calendar.set(year, monthOfYear, dayOfMonth);
              fontTextView.setText(Constants.dateFormat.format(calendar.getTime()));
              fontTextView.setTextColor(baseActivity.getResources().getColor(R.color.black));
              // Only "day" stores a formatted date string. Every other type stores epoch millis,
              // so readers of this key must handle both.
              if (type.equals("day")) {
                typeDetailData.put(addFormField, Constants.dateFormat.format(calendar.getTime()));
              } else {
                typeDetailData.put(addFormField, calendar.getTimeInMillis());
              }
            }
          }
        }, selectedTime.get(Calendar.YEAR), selectedTime.get(Calendar.MONTH), selectedTime.get(Calendar.DAY_OF_MONTH));

    datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    datePickerDialog.setTitle("");
    datePickerDialog.show();
  }

  private void timePickerForm(final FontTextView fontTextView, final String addFormField, Calendar selectedTime) {
    if (selectedTime == null) {
      selectedTime = Calendar.getInstance();
    }
    final int hour = selectedTime.get(Calendar.HOUR_OF_DAY);
    final int minute = selectedTime.get(Calendar.MINUTE);

    TimePickerDialog timeDialog =
        new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
          @Override
          public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            // The date fields are pinned to fixed values so the stored millis track only the
            // picked hour and minute, not today's date. Seconds and milliseconds still come from
            // the current clock.
            calendar.set(Calendar.YEAR, 1);
            calendar.set(Calendar.MONTH, 2);
            calendar.set(Calendar.DAY_OF_MONTH, 5);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            fontTextView.setText(Constants.timeFormat.format(calendar.getTime()));
            fontTextView.setTextColor(baseActivity.getResources().getColor(R.color.black));
            typeDetailData.put(addFormField, calendar.getTimeInMillis());
          }
        }, hour, minute, false);

    timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    timeDialog.setTitle("");
    timeDialog.show();
  }

  @Override
  public void onPermissionReceived(int requestCode) {
    // Request codes 1 to 4 resume the action that waited for the permission. Any other code is
    // ignored.
    if (requestCode == 1) {
      validateTypeData();
    } else if (requestCode == 2) {
      openCamera();
    } else if (requestCode == 3) {
      openSignature();
    } else if (requestCode == 4) {
      soundRecord();
    }
  }

  @Override
  public void getLocationAddress(GeoData geoData) {
    this.geoData = geoData;
    // The view for the current tagId must already be registered in bitView.
    View view = bitView.get(tagId);
    FontTextView tvTitle = (FontTextView) view.findViewById(R.id.tv_address);
    tvTitle.setText(geoData.getAddress());
    GeoLatLng geoLatLng = new GeoLatLng(geoData.getLat(), geoData.getLng());
    // Only lat/lng go into the answers. The full GeoData with its address is kept in the geoData
    // field.
    typeDetailData.put(typeInsideId, geoLatLng);
  }

  @Override
  public void getMulSelectedData(java.util.List<String> list) {
    View view = bitView.get(tagId);
    FlowLayout layout = (FlowLayout) view.findViewById(R.id.ll_add_data);

    // Copied so that removals in buildData change this dialog's list, not the caller's.
    List<String> items = new ArrayList<>();
    items.addAll(list);
    buildData(items, layout, true);
  }

  @Override
  public void applyDateFilter(Calendar start, Calendar end, String startDate, String endDate, int dateType, KeyValue keyValue) {

    View view = bitView.get(tagId);
    FontTextView textView = (FontTextView) view.findViewById(R.id.tv_date_range);

    String sDate = Constants.dateFormat.format(start.getTimeInMillis());
    String eDate = Constants.dateFormat.format(end.getTimeInMillis());

    textView.setText(sDate + " - " + eDate);
    textView.setTextColor(Color.BLACK);

    // The range is stored as two formatted date strings, not as calendars or millis.
    typeDetailData.put(typeInsideId, new FormDateRange(sDate, eDate));
  }

  private void clearImageMultiple(final FontTextView labelTitle, final AddFormField addFormField,
                                  final LinearLayout llImageContainer, final RelativeLayout rlEmpty, final LinearLayout llAddImages) {
    ConfirmDialog confirmDialog = ConfirmDialog
        .newInstance(new ConfirmDialogCallBack() {
          @Override
          public void onYes() {
            labelTitle.setVisibility(View.GONE);

            // Clearing in place empties this list for every holder of it, and the rebuild with the
            // empty list then shows the empty state. Nothing happens if no list is stored.
            java.util.List<MulImageData> list = (List<MulImageData>) typeDetailData.get(addFormField.getId());
            if (list != null) {
              list.clear();
              typeDetailData.put(typeInsideId, null);
              buildImageContainer(llImageContainer, list, typeInsideId, rlEmpty, llAddImages, labelTitle, true);
            }

          }

          @Override
          public void onNo() {

          }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)), null);
    confirmDialog.show(baseActivity.getSupportFragmentManager(),
        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
  }

  private void clearImage(final FontTextView labelTitle, final AddFormField addFormField, final ImageView ivUploadedFile, final ImageView ivDelete,
                          final RelativeLayout rlEmpty, final ProgressBar progressbar) {
    ConfirmDialog confirmDialog = ConfirmDialog
        .newInstance(new ConfirmDialogCallBack() {
          @Override
          public void onYes() {
            // The key stays in the map with a null value instead of being removed.
            typeDetailData.put(addFormField.getId(), null);
            labelTitle.setVisibility(View.GONE);
            ivUploadedFile.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
            rlEmpty.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
          }

          @Override
          public void onNo() {

          }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)), null);
    confirmDialog.show(baseActivity.getSupportFragmentManager(),
        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
  }

  private void clearSignatureDialog(final ImageView ivImage, final AddFormField addFormField, final ImageView ivDelete, final RelativeLayout rlEmpty, final FontTextView labelTitle,
                                    final ProgressBar progressbar) {

    ConfirmDialog confirmDialog = ConfirmDialog
        .newInstance(new ConfirmDialogCallBack() {
          @Override
          public void onYes() {
            typeDetailData.put(addFormField.getId(), null);
            ivImage.setVisibility(View.GONE);
            labelTitle.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
            rlEmpty.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
          }

          @Override
          public void onNo() {

          }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)), null);
    confirmDialog.show(baseActivity.getSupportFragmentManager(),
        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
  }

  private void openCamera() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // With no camera app, or when no image file could be created, nothing happens.
    if (takePictureIntent.resolveActivity(baseActivity.getPackageManager()) != null) {
      File photoFile = AndroidUtils.createImageFile();
      if (photoFile != null) {
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        // The camera writes the photo to the EXTRA_OUTPUT URI, and the field keeps that URI after
        // this method returns.
        filepath = FileProvider.getUriForFile(baseActivity, "com.citygps.provider", photoFile);

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, filepath);
        baseActivity.startActivityForResult(takePictureIntent, 101);
      }
    }
  }

  private void openSignature() {
    Intent intent = new Intent(baseActivity, CaptureSignatureActivity.class);
    baseActivity.startActivityForResult(intent, 0);
  }

  private void buildImageContainer(final LinearLayout llImageContainer, final java.util.List<MulImageData> list, final String key, final RelativeLayout rlEmpty,
                                   final LinearLayout llAddImages, final FontTextView labelTitle, final boolean edit) {
    llImageContainer.removeAllViews();

    if (list != null && !list.isEmpty()) {
      labelTitle.setVisibility(View.VISIBLE);
      rlEmpty.setVisibility(View.GONE);
      llAddImages.setVisibility(View.VISIBLE);
      for (final MulImageData image : list) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 20, 0);
        View vUpload = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);

        ImageView ivRemoveUpload = (ImageView) vUpload.findViewById(R.id.iv_delete);
        ProgressBar progressBar = (ProgressBar) vUpload.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        ImageView ivUploadedFile = (ImageView) vUpload.findViewById(R.id.iv_uploaded_file);
        RelativeLayout rlImage = (RelativeLayout) vUpload.findViewById(R.id.rl_upload_image);
        // The tile background follows the configured header colour: the bg colour when isBg is
        // set, otherwise the slider colour.
        if (application.getConfig().getUi().isBg()) {
          rlImage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
          rlImage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // Read-only mode only hides the delete icon; its listener is still attached.
        if (!edit) {
          ivRemoveUpload.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener;
        ivRemoveUpload.setColorFilter(Color.parseColor("#FF0000"));
        ivRemoveUpload.setOnClickListener(onClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Removal builds a new list and does not change the stored one. An entry is matched by
            // URL when it has one, otherwise by URI, so every entry sharing the tapped image's URL
            // is dropped together.
            if (typeDetailData.get(key) != null) {
              java.util.List<MulImageData> items = (List<MulImageData>) typeDetailData.get(key);

              if (items != null && !items.isEmpty()) {
                java.util.List<MulImageData> datas = new ArrayList<>();
                for (MulImageData imageData : items) {
                  if (imageData.getUrl() != null) {
                    if (!(imageData.getUrl().equals(image.getUrl()))) {
                      datas.add(imageData);
                    }
                  } else if (imageData.getUri() != null) {
                    if (!(imageData.getUri().equals(image.getUri()))) {
                      datas.add(imageData);
                    }
                  }

                }

                typeDetailData.put(key, datas);
                buildImageContainer(llImageContainer, datas, key, rlEmpty, llAddImages, labelTitle, edit);
              }
            }
          }
        });

        // The thumbnail prefers the local URI, while a tap below prefers the URL.
        if (image.getUri() != null) {
          Picasso.with(baseActivity).load(image.getUri()).into(ivUploadedFile);
        } else if (image.getUrl() != null) {
          Picasso.with(baseActivity).load(image.getUrl()).into(ivUploadedFile);
        }

        ivUploadedFile.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (image.getUrl() != null) {
              showURIImageDialog(image.getUrl());
            } else if (image.getUri() != null) {
              showImageDialog(String.valueOf(image.getUri()));
            }
          }
        });

        llImageContainer.addView(vUpload, layoutParams);
      }
    } else {
      // An empty or null list hides the label and the add button and shows the empty placeholder.
      rlEmpty.setVisibility(View.VISIBLE);
      llAddImages.setVisibility(View.GONE);
      labelTitle.setVisibility(View.GONE);
    }
  }
}
