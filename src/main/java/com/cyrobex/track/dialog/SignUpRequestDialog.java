/*
 * Shows one sign-up request, fetched by its id, in a full-screen dialog where every form field is
 * read-only. The constructor keeps the host activity and the request. onCreate themes the header
 * and calls process(0) to start the API fetch, and onResponse passes the result to autoFillData,
 * which fills the summary fields, builds a row per form field in formDetailsView and a button per
 * action in actionView. An action button opens the activity's status dialog with this dialog as
 * callback, and success() re-fetches. Sound playback goes through a permission round trip, with
 * formDetail remembering the tapped row.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.FormDetails;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.SignUp;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.SignUpGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.androidaudiorecorder.AndroidAudioRecorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Serves as its own API callback, as the OnSuccess target handed to the status dialog, and as the
 * PermissionReceiver registered on the activity before a permission request.
 */
public class SignUpRequestDialog extends Dialog implements APICallBack, OnSuccess, PermissionReceiver {

    private TrackApplication application;
    private ProgressBar pb_loader;
    private ScrollView sv_container;
    private SignUp signUp;
    /**
     * Lets the anonymous click listeners below refer to the dialog, since inside them "this" is
     * the listener object.
     */
    private SignUpRequestDialog instance = this;
    private BaseActivity baseActivity;
    /**
     * The sound field last tapped, kept so soundRecord can still reach it when the permission
     * result arrives later through onPermissionReceived.
     */
    private FormDetails formDetail;
    /**
     * Created on the first rating tap and reused afterwards; ratingDialog checks it so a second
     * copy is never opened while one is showing.
     */
    private Dialog dialogRating;

    /**
     * The context must be a BaseActivity because it is cast unchecked and later used for
     * inflation, permission requests and the status dialog; the no-title feature is requested here
     * because a window feature has to be requested before content is set in onCreate.
     */
    public SignUpRequestDialog(@NonNull Context context, SignUp signUp) {
        super(context, R.style.full_screen_dialog);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.signUp = signUp;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_sign_up_request);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Without a request id there is nothing to fetch, so the dialog closes before the loader
        // and container are looked up and process(0) never runs.
        if (signUp == null || signUp.getId() == null) {
            this.dismiss();
            return;
        }

        View header_layout = findViewById(R.id.header_layout);
        ImageView iv_back = (ImageView) findViewById(R.id.btnHome);
        // Header colours come from the app config; Color.parseColor throws if the configured
        // string is not a valid colour.
        iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        // The title is the request name followed by the localised word for detail in parentheses,
        // so a name "Form A" reads "Form A (<detail>)".
        tvTitle.setText(signUp.getName() + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.detail)) + ")");
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tvTitle);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        // Both views must be found before process(0), which shows pb_loader, and before any
        // response arrives, since autoFillData reveals sv_container.
        sv_container = (ScrollView) findViewById(R.id.sv_container);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        process(0);

    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestCode) {
        // The loader is hidden for every response, including failed ones and unknown request
        // codes, so it does not keep spinning after a call returns.
        pb_loader.setVisibility(View.GONE);
        if (requestCode == 0) {
            // Only request code 0, the fetch started by process, is handled; the data is shown
            // only when Utils.handleResponse returns true, and the cast assumes the reply is a
            // SignUpGetResponse.
            if (Utils.handleResponse(SignUpRequestDialog.this, error, genericResponse, baseActivity, requestCode)) {
                autoFillData((SignUpGetResponse) genericResponse);
            }

        }
    }

    /**
     * Fills the screen from a fetched request; it runs again after success() re-fetches, so each
     * section it touches is reset or hidden rather than appended to.
     */
    private void autoFillData(SignUpGetResponse response) {
        if (response == null) {
            return;
        }
        // The container becomes visible only once data exists, so a failed fetch leaves just the
        // header and loader area.
        sv_container.setVisibility(View.VISIBLE);
        TextView tv_name = (FontTextView) findViewById(R.id.tv_name);
        TextView tv_email = (FontTextView) findViewById(R.id.tv_email);
        TextView tv_status = (FontTextView) findViewById(R.id.tv_status);
        TextView tv_statusMsg = (FontTextView) findViewById(R.id.tv_status_msg);
        TextView tv_customer = (FontTextView) findViewById(R.id.tv_customer);
        LinearLayout ll_forms = (LinearLayout) findViewById(R.id.ll_forms);
        LinearLayout ll_cust = (LinearLayout) findViewById(R.id.ll_cust);
        tv_name.setText(response.getName());
        tv_email.setText(response.getEmail());
        tv_status.setText(response.getStatus());
        // The reject message and the customer row are hidden when their values are empty, so a
        // reload does not keep values from the previous fetch.
        if (Utils.isNotEmpty(response.getRejectMsg())) {
            tv_statusMsg.setVisibility(View.VISIBLE);
            tv_statusMsg.setText(response.getRejectMsg());
        } else {
            tv_statusMsg.setVisibility(View.GONE);
        }
        if (Utils.isNotEmpty(response.getCustomerName())) {
            ll_cust.setVisibility(View.VISIBLE);
            tv_customer.setText(response.getCustomerName());
        } else {
            ll_cust.setVisibility(View.GONE);
        }
        formDetailsView(response.getData(), ll_forms);

        HorizontalScrollView hv_actions = (HorizontalScrollView) findViewById(R.id.hsv_bottom);
        LinearLayout ll_actions = (LinearLayout) findViewById(R.id.ll_actions);
        actionView(response.getActions(), ll_actions, hv_actions);


    }

    /**
     * Builds one button per action; the strip is cleared first so a re-fetch after success() does
     * not duplicate buttons, and a null or empty list hides the whole bottom strip.
     */
    private void actionView(final List<KeyValue> actions, LinearLayout ll_actions, HorizontalScrollView hv_actions) {
        ll_actions.removeAllViews();
        if (actions == null || actions.isEmpty()) {
            hv_actions.setVisibility(View.GONE);
            return;
        }
        hv_actions.setVisibility(View.VISIBLE);
        for (final KeyValue action : actions) {
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.sign_up_status_item, null);
            FontButton btn_action = (FontButton) view.findViewById(R.id.btn_action);
            btn_action.setText(action.getValue());
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the action key and request id to the activity's status dialog, with
                    // this dialog as the OnSuccess target whose success() reloads the request.
                    baseActivity.showSignUpStatusDialog(action.getKey(), signUp.getId(), instance);
                }
            });
            ll_actions.addView(view);
        }


    }

    @Override
    public void process(int what) {
        if (what == 0) {
            pb_loader.setVisibility(View.VISIBLE);
            TrackAPIManager.getInstance().getSignUpRequest(instance, application.getCurrentUser(), signUp.getId(), what);
        }
    }


    /**
     * Chooses a layout for each form field by its type string and adds it, non-editable, to
     * ll_forms; a type that matches no branch gets no row, and each detail needs a non-null type
     * since getType().equals is called on it directly.
     */
    private void formDetailsView(List<FormDetails> formDetails, LinearLayout ll_forms) {

        if (formDetails == null || formDetails.size() <= 0) {
            ll_forms.setVisibility(View.GONE);
            return;
        }
        // Old rows are cleared only when there is something to show; a null or empty list just
        // hides the section.
        ll_forms.removeAllViews();
        ll_forms.setVisibility(View.VISIBLE);

        for (final FormDetails detail : formDetails) {
            if (detail.getType().equals("text") || detail.getType().equals("mobile") || detail.getType().equals("number") ||
                    detail.getType().equals("email")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_text_view, null);
                TextView tv_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                AutoValidationEditText et_right_text = (AutoValidationEditText) view.findViewById(R.id.et_right_text);
                tv_text.setText(detail.getTitle());
                // Disabled and cursorless so the value reads as plain text that cannot be edited.
                et_right_text.setEnabled(false);
                et_right_text.setCursorVisible(false);
                if (detail.getValue() != null) {
                    et_right_text.setText(detail.getValue());
                }
                ll_forms.addView(view);
            } else if (detail.getType().equals("picture")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view, null);
                ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                TextView tv_text = (FontTextView) view.findViewById(R.id.tv_left_title);
                final ProgressBar pb_loader = (ProgressBar) view.findViewById(R.id.progressbar);
                tv_text.setText(detail.getTitle());
                if (detail.getValue() != null) {
                    pb_loader.setVisibility(View.VISIBLE);
                    // Picasso loads asynchronously, so the row's own progress bar is shown first
                    // and a callback from Utils.hideOnLoad built on that bar is given to the load.
                    Picasso.with(baseActivity).load(detail.getValue()).into(iv_picture, Utils.hideOnLoad(pb_loader));
                    iv_picture.setVisibility(View.VISIBLE);
                    iv_picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping opens the full image viewer with the same URL that was
                            // loaded into the thumbnail.
                            showImageDialog(detail.getType(), detail.getValue());
                        }
                    });

                } else {
                    pb_loader.setVisibility(View.GONE);
                    iv_picture.setVisibility(View.GONE);
                }
                ll_forms.addView(view);
            } else if (detail.getType().equals("signature")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view, null);
                ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                TextView tv_text = (FontTextView) view.findViewById(R.id.tv_left_title);
                final ProgressBar pb_loader = (ProgressBar) view.findViewById(R.id.progressbar);
                tv_text.setText(detail.getTitle());
                if (detail.getValue() != null) {
                    pb_loader.setVisibility(View.VISIBLE);
                    Picasso.with(baseActivity).load(detail.getValue()).into(iv_picture, Utils.hideOnLoad(pb_loader));
                    // Signatures are stretched with FIT_XY to fill the image view, while plain
                    // pictures keep the layout's scale type.
                    iv_picture.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv_picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImageDialog(detail.getType(), detail.getValue());
                        }
                    });
                    iv_picture.setVisibility(View.VISIBLE);
                } else {
                    pb_loader.setVisibility(View.GONE);
                    iv_picture.setVisibility(View.GONE);
                }
                ll_forms.addView(view);
            } else if (detail.getType().equals("pictures")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_multi_picture_support, null);
                TextView tv_text = (FontTextView) view.findViewById(R.id.tv_left_title);
                LinearLayout ll_parent_images = (LinearLayout) view.findViewById(R.id.ll_parent_images);
                LinearLayout ll_reff_image = (LinearLayout) view.findViewById(R.id.ll_reff_image);
                tv_text.setText(detail.getTitle());
                // The value holds a JSON array of image URLs; a null value makes Gson return null,
                // which buildImageContainer treats as empty and hides the reference block.
                buildImageContainer(ll_parent_images, (List<String>) new Gson().fromJson(detail.getValue(), new TypeToken<List<String>>() {
                }.getType()), ll_reff_image, false);
                ll_forms.addView(view);

            } else if (detail.getType().equals("list")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_details_list, null);
                Spinner spn_data = (Spinner) view.findViewById(R.id.spn_data);
                TextView tv_text_right = (FontTextView) view.findViewById(R.id.tv_left_text);
                tv_text_right.setText(detail.getTitle());
                spn_data.setEnabled(false);
                // The spinner gets an adapter only when a value and an options list exist;
                // without them it stays empty.
                if (detail.getValue() != null && detail.getOptions() != null) {
                    spn_data.setAdapter(new CustomSpinnerAdapter(detail.getOptions()));
                    if (detail.getOptions() != null && detail.getOptions().size() > 0) {
                        // Every option equal to the value selects its index, so the last match
                        // wins: options [A, B, A] with value A end on index 2.
                        int count = 0;
                        for (String value : detail.getOptions()) {
                            if (value.equals(detail.getValue())) {
                                spn_data.setSelection(count);
                            }
                            count++;
                        }

                    }
                }
                ll_forms.addView(view);
            } else if (detail.getType().equals("geo")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view, null);
                RelativeLayout rl_picture_view = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                TextView tv_text = (FontTextView) view.findViewById(R.id.tv_left_title);
                final ProgressBar pb_loader = (ProgressBar) view.findViewById(R.id.progressbar);
                tv_text.setText(detail.getTitle());
                if (detail.getValue() != null) {
                    pb_loader.setVisibility(View.VISIBLE);
                    Picasso.with(baseActivity).load(detail.getValue()).into(iv_picture, Utils.hideOnLoad(pb_loader));
                    iv_picture.setVisibility(View.VISIBLE);
                    // The click sits on the whole picture block and opens the field's dUri with
                    // ACTION_VIEW, while the image itself shows the value URL; without a dUri the
                    // tap does nothing.
                    rl_picture_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (detail.getdUri() != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(detail.getdUri()));
                                baseActivity.startActivity(intent);
                            }
                        }
                    });
                } else {
                    iv_picture.setVisibility(View.GONE);
                    pb_loader.setVisibility(View.GONE);
                }

                ll_forms.addView(view);
            } else if (detail.getType().equals("date_time") || detail.getType().equals("date") || detail.getType().equals("day") || detail.getType().equals("time") || detail.getType().equals("rating")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_date_view, null);
                TextView tv_text_left = (FontTextView) view.findViewById(R.id.tv_left_text);
                TextView tv_text_right = (FontTextView) view.findViewById(R.id.tv_right_text);
                tv_text_left.setText(detail.getTitle());
                // Only a rating with a value is enabled, since that is the one case where a tap
                // opens something; a disabled view does not call its click listener.
                if (detail.getType().equals("rating") && detail.getValue() != null) {
                    tv_text_right.setEnabled(true);
                } else {
                    tv_text_right.setEnabled(false);
                }
                if (detail.getValue() != null) {
                    tv_text_right.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    if (detail.getType().equals("date_time")) {
                        // Date, date-time and time values must be epoch milliseconds as decimal
                        // strings; Long.parseLong throws NumberFormatException on anything else,
                        // and the formatters in helper Constants decide the displayed form.
                        tv_text_right.setText(Constants.date_time.format(new Date(Long.parseLong(detail.getValue()))));
                    } else if (detail.getType().equals("date")) {
                        tv_text_right.setText(Constants.dateFormat.format(new Date(Long.parseLong(detail.getValue()))));
                    } else if (detail.getType().equals("time")) {
                        tv_text_right.setText(Constants.timeFormat.format(new Date(Long.parseLong(detail.getValue()))));
                    } else if (detail.getType().equals("rating") || detail.getType().equals("day")) {
                        // Rating and day values are shown as stored, without conversion.
                        tv_text_right.setText(detail.getValue());
                    }
                }
                // The listener is attached for every type in this group but only acts for ratings.
                tv_text_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detail.getType().equals("rating")) {
                            ratingDialog(detail);
                        }
                    }
                });
                ll_forms.addView(view);
            } else if (detail.getType().equals("date_range")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_date_range_view, null);
                TextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                RelativeLayout rl_date_range = (RelativeLayout) view.findViewById(R.id.rl_date_range);
                TextView tv_date_range = (FontTextView) view.findViewById(R.id.tv_date_range);
                ImageView iv_date = (ImageView) view.findViewById(R.id.iv_date);
                tv_title.setText(detail.getTitle());
                iv_date.setVisibility(View.GONE);
                rl_date_range.setEnabled(false);
                if (detail.getRange() != null) {
                    // Shows "start - end" from the range object; without a range the text keeps
                    // whatever the layout sets.
                    tv_date_range.setText(detail.getRange().getStart() + " - " + detail.getRange().getEnd());
                    tv_date_range.setTextColor(Color.BLACK);
                }
                ll_forms.addView(view);
            } else if (detail.getType().equals("sound")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_sound_view, null);
                TextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                final ImageView iv_record = (ImageView) view.findViewById(R.id.iv_record);
                tv_title.setText(detail.getTitle());
                // The record icon is tinted with the header background colour when the UI config's
                // bg flag is set, otherwise with the slider colour.
                if (application.getConfig().getUi().isBg()) {
                    iv_record.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    iv_record.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                if (detail.getValue() != null) {
                    // Only a field with a value gets the play icon and a click listener; without
                    // one the icon stays as inflated and does nothing.
                    iv_record.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.play));
                    iv_record.setEnabled(true);
                    iv_record.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            formDetail = detail;
                            // Playback needs both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE; if
                            // either is missing the dialog registers itself on the activity and
                            // requests both with code 4, the code onPermissionReceived checks
                            // before calling soundRecord.
                            if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                                soundRecord();
                            } else {
                                baseActivity.permissionReceived = instance;
                                ActivityCompat.requestPermissions(baseActivity,
                                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                            }
                        }
                    });
                }

                ll_forms.addView(view);
            } else if (detail.getType().equals("textarea")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.text_area_view, null);
                FontEditTextView et_text_area = (FontEditTextView) view.findViewById(R.id.et_text_area);
                TextView tv_text_area_heading = (FontTextView) view.findViewById(R.id.tv_text_area_heading);
                tv_text_area_heading.setText(detail.getTitle());
                if (detail.getValue() != null) {
                    et_text_area.setText(detail.getValue());
                }
                // Disabled after the text is set, so the area displays the stored value without
                // allowing edits.
                et_text_area.setEnabled(false);
                ll_forms.addView(view);

            } else if (detail.getType().equals("boolean_type")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.boolean_view, null);
                TextView tv_left_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                CheckBox cb_right = (CheckBox) view.findViewById(R.id.cb_right);
                tv_left_text.setText(detail.getTitle());
                if (detail.getValue() != null) {
                    // Only the exact string "true" checks the box; any other value unchecks it,
                    // and a null value leaves the layout default.
                    if (detail.getValue().equals("true")) {
                        cb_right.setChecked(true);
                    } else {
                        cb_right.setChecked(false);
                    }
                }
                cb_right.setEnabled(false);
                ll_forms.addView(view);
            } else if (detail.getType().equals("multiple_selection")) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_multiple_selection_view, null);
                TextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                FlowLayout ll_add_data = (FlowLayout) view.findViewById(R.id.ll_add_data);
                RelativeLayout rl_add_btn = (RelativeLayout) view.findViewById(R.id.rl_add_btn);
                tv_title.setText(detail.getTitle());
                if (detail.getValues() != null) {
                    // Tags come from getValues, a list, rather than the single getValue string
                    // used by other types.
                    buildData(detail.getValues(), ll_add_data);
                }
                // The add button is hidden because this dialog only displays selections.
                rl_add_btn.setVisibility(View.GONE);
                ll_forms.addView(view);
            }
        }

    }

    /**
     * Opens the recorder on the remembered field, passing its stored value as the URL and its text
     * limit as the duration, with request code 108 and a null file path; nothing happens if no
     * sound row has been tapped yet.
     */
    private void soundRecord() {
        if (formDetail != null) {
            AndroidAudioRecorder.with(baseActivity)
                    .setFilePath(null)
                    .setRequestCode(108).setUrl(formDetail.getValue())
                    .setDuration(formDetail.getTextLimit())
                    .setDisable(true)
                    .setAutoStart(true)
                    .setKeepDisplayOn(true)
                    .record();
        }
    }

    private void ratingDialog(final FormDetails detail) {
        // A tap while the rating dialog is already open is ignored, so repeated taps never stack
        // dialogs.
        if (dialogRating != null && dialogRating.isShowing())
            return;
        if (dialogRating == null) {
            dialogRating = new Dialog(baseActivity);
            dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The content is set again on every open, so views from the previous rating are replaced
        // before the new stars and listeners are attached.
        dialogRating.setContentView(R.layout.dialog_rating);
        dialogRating.show();
        dialogRating.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        FontBoldTextView tv_header_title = (FontBoldTextView) dialogRating.findViewById(R.id.tv_header_title);
        FlowLayout ll_rating_view = (FlowLayout) dialogRating.findViewById(R.id.ll_rating_view);
        FontTextView tv_title = (FontTextView) dialogRating.findViewById(R.id.tv_title);
        tv_header_title.setText(detail.getTitle());
        dialogRating.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRating.dismiss();
            }
        });
        ratingSelectView(detail.getOptions(), ll_rating_view, detail.getValue(), tv_title);
        // With the select button hidden, cancel is the only control, so the dialog shows the
        // rating without changing it.
        dialogRating.findViewById(R.id.btn_select).setVisibility(View.GONE);
    }

    // Highlights every star up to and including the one matching the current value.
    private void ratingSelectView(List<String> list, FlowLayout ll_rating_view, String value, TextView tv_title) {
        ll_rating_view.removeAllViews();
        // isFound stays true until the value is met: options [1,2,3,4,5] with value "3" select
        // stars 1 to 3, set the title to 3 and leave 4 and 5 unselected; a null value leaves all
        // unselected, and a value equal to no option leaves all selected with the title untouched.
        boolean isFound = true;
        for (String item : list) {
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.rating_view, null);
            ImageView iv_star = (ImageView) view.findViewById(R.id.iv_star);
            if (value == null) {
                iv_star.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
            } else {
                if (isFound) {
                    iv_star.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_select));
                    if (value.equals(item)) {
                        tv_title.setText(item);
                        isFound = false;
                    }
                } else {
                    iv_star.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
                }
            }
            ll_rating_view.addView(view);
        }
    }

    /**
     * Shows each value as a tag chip with its remove icon hidden; a null or empty list instead
     * shows a single centred "no data selected" label.
     */
    private void buildData(List<String> values, FlowLayout ll_add_data) {
        ll_add_data.removeAllViews();
        if (values != null && values.size() > 0) {
            for (String tags : values) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                View iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                iv_remove_geo.setVisibility(View.GONE);
                tv_geo_title.setText(tags);
                ll_add_data.addView(view);
            }
        } else {
            TextView textView = new TextView(baseActivity);
            textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_selected)));
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(10, 10, 10, 10);
            textView.setTextSize(14f);
            // The label height is 40 dp converted to pixels with the display density, so density
            // 2.0 gives 80 px.
            float scale = baseActivity.getResources().getDisplayMetrics().density;
            textView.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (scale * 40.0f)));
            ll_add_data.addView(textView);
        }
    }

    /**
     * Lays out one thumbnail per URL with a 20 px right margin; with isEdit false, the only value
     * passed here, the delete icon is hidden and the reference block shown, while a null or empty
     * list hides that block.
     */
    private void buildImageContainer(LinearLayout ll_parent_images, List<String> images, LinearLayout ll_reff_image, boolean isEdit) {

        ll_parent_images.removeAllViews();
        if (images == null || images.isEmpty()) {
            ll_reff_image.setVisibility(View.GONE);
            return;
        }


        for (final String url : images) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 20, 0);
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);
            final ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            final ProgressBar progress_loader = (ProgressBar) view.findViewById(R.id.progressbar);
            final ImageView iv_uploaded_file = (ImageView) view.findViewById(R.id.iv_uploaded_file);
            iv_delete.setColorFilter(Color.parseColor("#FF0000"));
            if (!isEdit) {
                iv_delete.setVisibility(View.GONE);
                ll_reff_image.setVisibility(View.VISIBLE);
            }
            iv_uploaded_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each thumbnail opens the viewer with its own URL, captured by the final loop
                    // variable.
                    showURIImageDialog(url);
                }
            });
            Picasso.with(baseActivity).load(url).into(iv_uploaded_file);
            ll_parent_images.addView(view, params);
        }

    }

    /**
     * Starts the ImageViewer activity with the URL under the "data" extra, the same way
     * showImageDialog does.
     */
    private void showURIImageDialog(String url) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", url);
        baseActivity.startActivity(intent);
    }

    private void showImageDialog(String type, String url) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", url);
        baseActivity.startActivity(intent);
    }


    /**
     * These callbacks do nothing here; the only reaction to a finished call is in onResponse.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int statusCode) {

    }


    /**
     * No entity is supplied for any position.
     */
    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onPermissionReceived(int what) {
        // Code 4 is the one the sound row uses when it requests permissions; other codes are
        // ignored.
        if (what == 4) {
            soundRecord();
        }
    }

    @Override
    public void success() {
        // Sets the refresh flag in commons.Constants, a different class from the helper Constants
        // used for date formats, then re-fetches so the dialog shows the changed status.
        com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
        process(0);
    }

    /**
     * Spinner adapter over a field's options, used only for display since the spinner is disabled;
     * it builds a new TextView on every call and ignores the recycled view.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<String> spinnerObjects;


        public CustomSpinnerAdapter(List<String> spinnerObjects) {
            this.spinnerObjects = spinnerObjects;

        }

        public int getCount() {
            // The list must be non-null; formDetailsView only creates the adapter when options
            // exist.
            return spinnerObjects.size();
        }

        public String getItem(int i) {
            return spinnerObjects.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(baseActivity);
            // Drop-down rows are padded on all four sides by the activity_vertical_margin
            // dimension and drawn black on white at 15 sp.
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt.setTextSize(15);
            txt.setGravity(Gravity.LEFT);
            txt.setText(spinnerObjects.get(position));
            txt.setTextColor(Color.BLACK);

            txt.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));

            return txt;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            // The closed spinner shows the selected option in black at 16 sp, one size larger than
            // the drop-down rows.
            TextView txt = new TextView(baseActivity);
            txt.setGravity(Gravity.LEFT);
            txt.setTextSize(16);
            txt.setText(spinnerObjects.get(i));
            txt.setTextColor(Color.BLACK);
            return txt;

        }

    }
}
