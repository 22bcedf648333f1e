/*
 * Runs a full-screen dialog that either creates a service request from a title, service type,
 * customer, optional priority and optional assignee, or loads an existing one so its form answers,
 * priority, assignee, stage and notes can be changed. Every server call goes through
 * process(code), which passes this dialog as the callback and the same code as the request id, and
 * onResponse switches on that id. In edit mode the ticket reply reaches autoFillData, which builds
 * one row per form field with typeDetailsView and then loads customers and employees with
 * process(1). A row click records typeInsideId, type and tagId before it opens a camera,
 * signature, recorder, map, date or list picker. The asynchronous result then writes into
 * typeDetailData and into the row found through bitView. On save, validateForm turns
 * typeDetailData into strings, uploads one local file at a time and reruns itself after each
 * upload, then sends the update with process(5).
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.NestedScrollView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.CaptureSignatureActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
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
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.ExpenseComment;
import com.cyrobex.track.model.FormDateRange;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoLatLng;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.OrderAuditHistory;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.OrderTimeline;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.Sound;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.request.TicketRequestSend;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.StageGetResponse;
import com.cyrobex.track.response.TicketCustEmpResponse;
import com.cyrobex.track.response.TicketGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.androidaudiorecorder.AndroidAudioRecorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Full-screen dialog that creates a service request when serReqId is null and updates an existing
 * one otherwise. It is also the receiver for its API, date, form, location, customer/employee and
 * permission callbacks.
 *
 * Dialog for creating a ticket. It collects a title, form type and customer, which are required,
 * plus an optional priority and assignee. It also builds the notes, timeline and audit-history
 * views, and implements the listener interfaces so it can receive the activity's callbacks
 * directly.
 *
 * Dialog that collects ticket form values per field and uploads local media to S3 before building
 * the request.
 *
 * Dialog that collects ticket form answers in typeDetailData. It receives the results of the
 * pickers, location lookup and permission requests it opens.
 */
public class TicketDialog extends Dialog implements View.OnClickListener, APICallBack , OnDateFilter ,OnFomMulData, OnGetFormFields,OnGetLocation,OnSerReqCusEmp , PermissionReceiver {

    private ImageView iv_priority_arrow,iv_service_type_arrow,iv_customer_arrow,iv_assign_to_arrow,iv_stage_history;

    private FontButton  btn_create,btn_action;

    private FontEditTextView et_title;

    private FontTextView tv_status, tv_service_type, tv_customer, tv_assign_to, tv_service_req_id;

    private FontLightTextView tv_stage_error_msg;

    private RelativeLayout  rl_status, rl_container, rl_type_details_top, rl_service_type, rl_customer,
            rl_assign_to,rl_service_req_id, rl_rating_review_view, rl_timeline_box,
            rl_cust_details_top, rl_timeline, rl_priority;

    private LinearLayout  ll_type_details, ll_cust_details, ll_timeline, ll_rating, ll_comments,
            ll_stage_container, ll_status, ll_customer_employee,ll_ser_req_id;


    /**
     * autoFillData retitles the header by update permission: an update title for users who may
     * edit, a details title for the rest.
     */
    private TextView header_title;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * A LinkedHashMap, so paths come back in the order they were added.
     *
     * Maps "picture"/"signature" + tagId to the MediaStore path returned on insert.
     */
    private LinkedHashMap<String,String> bitMapPath = new LinkedHashMap<>();
    /**
     * Set by a row's click handler just before a camera, signature, map, date or selection flow
     * starts. It tells the asynchronous result which field to update.
     *
     * typeInsideId and tagId name the field being edited. The picker callbacks write to whatever
     * these hold when they fire, so they must be set before the picker or screen is opened.
     */
    private String typeInsideId = null, serReqId = null, Ids = null, remarks = null, priority = null,
            empCustId = null, rating = null, formId;
    /**
     * Field type of the picture or pictures row whose camera was opened last. uploadImage reads it
     * to choose between appending to a list and replacing a single image, and it is copied into
     * each new MulImageData. Signature rows do not set it, so for them it keeps whatever the last
     * picture-type click left.
     */
    private String type;
    /**
     * Both are looked up in the status dialog's layout by updateStatusDialog, so process(7) and
     * the stage branch of onResponse work only after that dialog has been built.
     */
    private ProgressBar pb_loader,pb_loader_stage;
    private ScrollView sv_container;
    /**
     * Retry prompt shown after a failed upload. A visible one is dismissed before a new one is
     * created, so only one is on screen at a time.
     */
    private ConfirmDialog newFragment;
    /**
     * Built just before sending. validate fills title, type, customer and the optional priority
     * and assignee for process(2); validateForm fills only the field data map for process(5).
     */
    private TicketRequestSend ticketRequestSend;
    /**
     * Each value's type depends on its field's type: a widget for text, textarea and boolean
     * fields, a String for list, day and rating, and data objects for media, geo and ranges. The
     * casts below throw ClassCastException if a field id holds another type.
     *
     * Holds one entry per field, keyed by field id, in field order. Text-like fields store the
     * input view itself, so its current content is read later. Other fields store the current
     * value instead: MulImageData, a List, a Long, a String, a GeoLatLng or a FormDateRange. Null
     * means nothing has been chosen.
     *
     * Collected answers, keyed by form field id. The value type depends on the field: List<String>
     * for tags, String for a rating or a "day" date, Long millis for date_time and time, GeoLatLng,
     * FormDateRange, MulImageData or List<MulImageData>. Cleared fields keep their key with a null
     * value, and insertion order is preserved.
     *
     * Keyed by typeInsideId, with insertion order kept. Values are a MulImageData or a
     * List<MulImageData> depending on the field type.
     */
    private LinkedHashMap<String, Object> typeDetailData = new LinkedHashMap<>();
    /**
     * Stages returned by process(7). The status spinner shows a hint at position 0, so spinner
     * position p maps to entry p - 1 here.
     */
    private List<KeyValue> statusList = new ArrayList<>();
    private Spinner spn_priority;
    /**
     * Key into bitView for the row that opened the current picker. Each row gets its id from
     * Utils.generateViewId when the form is drawn, and click handlers copy it here.
     */
    private int tagId;
    /**
     * Audit entries copied from the last loaded ticket. The timeline box opens the history dialog
     * only when this list is not empty.
     */
    private List<OrderAuditHistory> auditHistories = new ArrayList<>();
    /**
     * Labels for the status spinner: a localized hint first, then one name per stage, appended
     * when the stage list arrives.
     */
    private List<String> stageNames = new ArrayList<>();
    /**
     * Content URI given to the camera as its output target. onActivityResult passes it to the
     * cropper as the source image, so it must survive until the camera returns.
     */
    private Uri filepath;
    private FontTextView et_summary, tv_my_rating_review, tv_review_date, tv_review_msg;
    /**
     * These dialogs are created once and reused. Each opening returns early if the dialog is
     * already showing, otherwise it sets the content view again. notesDialog and
     * updateStatusDialog are set back to null after a successful change, so the next opening
     * builds a new one.
     */
    private Dialog stageHistoryDialog, dialogRating, notesDialog,updateStatusDialog;
    /**
     * Chosen or loaded service type. process(1) reads its id, so getTaskType or autoFillData must
     * set it before customers and employees are requested.
     */
    private FormType formType;
    private ImageView iv_close;
    private S3Uploader s3uploaderObj;
    /**
     * Customer chosen in the picker or rebuilt from the loaded ticket. validate requires it, with
     * an id, before a request can be created.
     */
    private OrderFormOp customer;
    /**
     * Assignee chosen in the picker or taken from the loaded ticket. It stays as it was when a
     * loaded ticket has no assignee, and process(9) reads its id.
     */
    private OrderFormOp employee;
    /**
     * Note text built by the notes dialog's submit and sent by process(6).
     */
    private Notes notes;
    /**
     * Adapter over stageNames. updateStatusDialog creates it, and the stage response refreshes it
     * once names are appended.
     */
    private CustomSpinnerAdapter customSpinnerAdapter;
    /**
     * Recorder input built by a sound row's click handler just before soundRecord runs, tagged
     * CUSTOMER or TYPE so soundRecord knows whether recording may be enabled.
     */
    private MulImageData mulImageData;
    /**
     * Last location known to the dialog. It is copied from a geo field when the form is drawn and
     * replaced by each map result. It is the starting point passed to the map and is shared by all
     * geo rows.
     */
    private GeoData geoData = null;
    /**
     * Filled by the process(1) response. The customer and assignee pickers open only when their
     * list is not empty.
     */
    private List<OrderFormOp> customers = new ArrayList<>();
    private List<OrderFormOp> employees = new ArrayList<>();
    /**
     * Fields of the ticket's own type data, walked in order by validateForm. It becomes an empty
     * list when the ticket has no type data.
     */
    private List<AddFormField> typeOrderFields = new ArrayList<>();
    /**
     * Maps the id generated for each row to that row's view. A result that arrives later through
     * tagId can then find the row it belongs to.
     *
     * Inflated field views keyed by tagId. The upload handlers read the view for the current
     * tagId.
     */
    private Map<Integer, View> bitView = new HashMap<>();
    /**
     * Editable flag of the sound row clicked last. soundRecord reads it to disable recording for a
     * type field on a read-only form.
     */
    private boolean edit = true;
    /**
     * True when the pending location permission request came from a geo row's pin, false when it
     * came from submitting the form.
     */
    private boolean locForMap = false;
    /**
     * Kept so the anonymous listeners below can reach the dialog without qualifying this.
     *
     * Callback passed to every request. It is set to null once create/update has dismissed the
     * dialog, so that dismissal happens only once.
     *
     * Inside the anonymous listeners below, this refers to the listener, so this field passes the
     * dialog as the callback or permission receiver.
     */
    private TicketDialog instance = this;

    /**
     * A null serReqId selects create mode and a value selects edit mode. After a save, empCustId
     * decides whether the service request list is shown or the customer detail list is refreshed.
     */
    public TicketDialog(Context context, String serReqId, String empCustId) {
        super(context, R.style.full_screen_dialog);
        // Window features must be requested before any content is set, and onCreate sets the
        // content, so the no-title feature is requested here.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity. It is cast here and used for resources, permissions,
        // pickers, fragments and activity results, so any other context throws ClassCastException.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.serReqId = serReqId;
        this.empCustId = empCustId;
        // One uploader serves every upload. uploadFileTos3 registers a new done-callback on it for
        // each file.
        s3uploaderObj = new S3Uploader(baseActivity);
    }

    /**
     * Inflates and themes the form and fills the priority spinner from the configured task
     * filters. In create mode the title field is shown and the priority listener attached at once.
     * In edit mode the title is hidden, the summary shown and the ticket requested with
     * process(3). Theme colors go through Color.parseColor, which throws IllegalArgumentException
     * on a malformed color string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_ticket);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View v = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // The home icon is tinted with the slider color in both theme modes.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(),v);
        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),header_title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The home logo closes the dialog without saving anything.
                instance.dismiss();
            }
        });

        iv_stage_history = (ImageView) findViewById(R.id.iv_stage_history);
        ll_ser_req_id = (LinearLayout) findViewById(R.id.ll_ser_req_id);
        rl_timeline = (RelativeLayout) findViewById(R.id.rl_timeline);
        ll_timeline = (LinearLayout) findViewById(R.id.ll_timeline);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        btn_create = (FontButton) findViewById(R.id.btn_create);
        NestedScrollView nsvSummary = (NestedScrollView) findViewById(R.id.nsv_summary);
        et_summary = (FontTextView) findViewById(R.id.et_summary);
        btn_create.setOnClickListener(this);
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        rl_service_type = (RelativeLayout) findViewById(R.id.rl_service_type);
        rl_service_type.setOnClickListener(this);
        iv_service_type_arrow = (ImageView) findViewById(R.id.iv_service_type_arrow);
        tv_service_type = (FontTextView) findViewById(R.id.tv_service_type);
        ll_customer_employee = (LinearLayout) findViewById(R.id.ll_customer_employee);
        rl_customer = (RelativeLayout) findViewById(R.id.rl_customer);
        rl_customer.setOnClickListener(this);
        iv_customer_arrow = (ImageView) findViewById(R.id.iv_customer_arrow);
        tv_customer = (FontTextView) findViewById(R.id.tv_customer);
        rl_assign_to = (RelativeLayout) findViewById(R.id.rl_assign_to);
        rl_assign_to.setOnClickListener(this);
        iv_assign_to_arrow = (ImageView) findViewById(R.id.iv_assign_to_arrow);
        tv_assign_to = (FontTextView) findViewById(R.id.tv_assign_to);
        rl_type_details_top = (RelativeLayout) findViewById(R.id.rl_type_details_top);
        RelativeLayout rl_type_details = (RelativeLayout) findViewById(R.id.rl_type_details);
        ll_type_details = (LinearLayout) findViewById(R.id.ll_form_details);
        FontTextView tv_type_heading = (FontTextView) findViewById(R.id.tv_type_heading);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        btn_action = (FontButton) findViewById(R.id.btn_action);
        tv_status = (FontTextView) findViewById(R.id.tv_status);
        ImageView iv_notes = (ImageView) findViewById(R.id.iv_notes);
        iv_notes.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        rl_service_req_id = (RelativeLayout) findViewById(R.id.rl_service_req_id);
        rl_status = (RelativeLayout) findViewById(R.id.rl_status);
        tv_service_req_id = (FontTextView) findViewById(R.id.tv_service_req_id);
        ll_comments = (LinearLayout) findViewById(R.id.ll_comments);
        sv_container = (ScrollView) findViewById(R.id.sv_container);
        btn_action.setOnClickListener(this);
        rl_timeline_box = (RelativeLayout) findViewById(R.id.rl_timeline_box);
        FontTextView tv_title_timeline = (FontTextView) findViewById(R.id.tv_title_timeline);
        iv_priority_arrow = (ImageView) findViewById(R.id.iv_priority_arrow);
        spn_priority = (Spinner) findViewById(R.id.spn_priority);
        rl_priority = (RelativeLayout) findViewById(R.id.rl_priority);
        RelativeLayout rl_summary_box = (RelativeLayout) findViewById(R.id.rl_summary_box);
        FontTextView tv_summary = (FontTextView) findViewById(R.id.tv_summary);
        rl_cust_details_top = (RelativeLayout) findViewById(R.id.rl_cust_details_top);
        RelativeLayout rl_cust_details = (RelativeLayout) findViewById(R.id.rl_cust_details);
        ll_cust_details = (LinearLayout) findViewById(R.id.ll_cust_details);
        FontTextView tv_cust_heading = (FontTextView) findViewById(R.id.tv_cust_heading);
        rl_rating_review_view = (RelativeLayout) findViewById(R.id.rl_rating_review_view);
        RelativeLayout rl_rating_review_box = (RelativeLayout) findViewById(R.id.rl_rating_review_box);
        tv_review_msg = (FontTextView) findViewById(R.id.tv_review_msg);
        ll_rating = (LinearLayout) findViewById(R.id.ll_rating);
        tv_my_rating_review = (FontTextView) findViewById(R.id.tv_my_rating_review);
        tv_review_date = (FontTextView) findViewById(R.id.tv_review_date);

        // Both branches theme the same set of views. The only difference is whether the header
        // background color or the slider color is used.
        if (application.getConfig().getUi().isBg()) {

            rl_service_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_customer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_assign_to.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_timeline_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_service_req_id.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_type_details.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

            iv_service_type_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_customer_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_priority_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_assign_to_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_type_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title_timeline.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_priority.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_summary_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_summary.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_cust_details.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_cust_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_stage_history.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_rating_review_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_my_rating_review.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {

            rl_service_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_customer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_assign_to.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_type_details.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

            iv_service_type_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_customer_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_assign_to_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_type_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title_timeline.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_timeline_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_service_req_id.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_priority_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_priority.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_summary_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_summary.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_cust_details.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_cust_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_stage_history.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_rating_review_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_my_rating_review.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }
        // Priority choices come from the configured task filters. A localized hint is added first
        // only when filters exist, so with none configured the spinner stays empty and priority
        // stays null.
        List items = new ArrayList<>();
        if(application.getConfig()!=null &&application.getConfig().getTaskFilters()!=null&& application.getConfig().getTaskFilters().size()>0)
        {
            items.add(new SpinnerFakeModel(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select)),Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select))));
            for (Map.Entry entry : application.getConfig().getTaskFilters().entrySet()) {
                // Each filter entry becomes one item in the map's iteration order. autoFillData
                // walks the same entries in the same order to find the ticket's position, so the
                // two loops must stay in step.
                items.add(new SpinnerFakeModel(entry.getKey().toString(), entry.getValue().toString()));
            }
        }
        PrioritySpinnerAdapter prioritySpinnerAdapter = new PrioritySpinnerAdapter(items);
        spn_priority.setAdapter(prioritySpinnerAdapter);
        prioritySpinnerAdapter.notifyDataSetChanged();
        // Starts on the hint at position 0, which the listener treats as no priority.
        spn_priority.setSelection(0);
        // the edit mode
        if (this.serReqId != null) {
            // Edit mode shows the stored title read-only in the summary instead of the input. The
            // notes icon follows the notes permission, and autoFillData shows rl_container once
            // process(3) returns.
            et_title.setVisibility(View.GONE);
            nsvSummary.setVisibility(View.VISIBLE);
            header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update_service_request)));
            btn_create.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update)));
            iv_notes.setVisibility(Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.service_request_notes)));
            process(3);
        } else {
            // the add mode
            header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.create_service_req)));
            btn_create.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.create)));
            // Create mode needs no server data before the form can be shown, so the loader is
            // hidden and the container shown at once. The stage action and notes are edit-only.
            rl_container.setVisibility(View.VISIBLE);
            pb_loader.setVisibility(View.GONE);
            btn_action.setVisibility(View.GONE);
            iv_notes.setVisibility(View.GONE);
            et_title.setVisibility(View.VISIBLE);
            nsvSummary.setVisibility(View.GONE);
            // Create mode attaches the priority listener before any request. In edit mode it is
            // attached by the customer and employee response instead.
            spnPriorityListner();
        }
        rl_timeline_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against opening an empty history. autoFillData also disables the box in
                // that case.
                if(auditHistories!=null&&auditHistories.size()>0){
                    stageHistoryDialog();
                }
            }
        });

        iv_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 opens the notes variant of the shared input dialog.
                sendRequestDialog(0);
            }
        });
    }

    /**
     * Attaches the priority listener. Position 0 is the hint and clears priority. Any other
     * position stores the item's key; in edit mode it also opens the remark dialog with index 2,
     * whose submit sends process(8), while in create mode the value waits for validate.
     */
    private void spnPriorityListner() {
        spn_priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                SpinnerFakeModel item = (SpinnerFakeModel) parent.getItemAtPosition(position);
                if (position != 0) {
                    priority = item.getKey();
                    if (TicketDialog.this.serReqId != null) {
                        sendRequestDialog(2);
                    }
                } else {
                    priority = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Appends one bubble per comment to commView. It does not clear the container first, so
     * callers such as autoFillData remove old views before calling. A null or empty list hides the
     * container.
     */
    private void buildNotesView(List<ExpenseComment> comments, LinearLayout commView) {
        if (comments != null && comments.size() > 0) {
            commView.setVisibility(View.VISIBLE);
            for (ExpenseComment comment : comments) {
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_comment, null);
                LinearLayout ll_reff_inner_box = (LinearLayout) v.findViewById(R.id.ll_reff_inner_box);
                FontTextView tvCmntTime = (FontTextView) v.findViewById(R.id.tv_comment_time);
                FontBoldTextView tvCmntDes = (FontBoldTextView) v.findViewById(R.id.tv_comment_desc);
                LinearLayout llOuterBox = (LinearLayout) v.findViewById(R.id.ll_reff_outer_box);
                FontTextView tv_date_time = (FontTextView) v.findViewById(R.id.tv_date_time);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Left-side comments get a 50px right margin and right-side ones a 50px left
                // margin, each with 20px above, so bubbles sit on alternating sides.
                if (comment.isLeft()) {
                    layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    layoutParams.rightMargin = 50;
                    layoutParams.topMargin = 20;
                } else {
                    layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    layoutParams.leftMargin = 50;
                    layoutParams.topMargin = 20;
                }
                llOuterBox.setLayoutParams(layoutParams);

                // The header line reads the author, two spaces, then the creator in parentheses.
                tvCmntTime.setText(comment.getAuthor() + "  " + "(" + comment.getCreator() + ")");
                tvCmntDes.setText(comment.getMessage());
                // getDateTime is treated as epoch milliseconds and formatted with the app-wide
                // date format.
                tv_date_time.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(comment.getDateTime())));
                tv_date_time.setVisibility(View.VISIBLE);
                // Per-comment colors are parsed with Color.parseColor, so a malformed value
                // throws. Absent values keep the layout defaults.
                if (comment.getTc() != null) {
                    tvCmntDes.setTextColor(Color.parseColor(comment.getTc()));
                    tvCmntTime.setTextColor(Color.parseColor(comment.getTc()));
                }
                if (comment.getBc() != null) {

                    ll_reff_inner_box.setBackgroundColor(Color.parseColor(comment.getBc()));
                }

                // ts sets the message size in sp and makes the header two smaller. For example, ts
                // 16 gives a 16sp message and a 14sp header.
                if (comment.getTs() != null) {
                    tvCmntTime.setTextSize(comment.getTs() - 2);
                    tvCmntDes.setTextSize(comment.getTs());
                }


                commView.addView(v);
            }
        } else {
            commView.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the audit history in a reused full-screen dialog. An open one is left alone. Otherwise
     * the content view is set again, so each opening rebuilds the list from the current
     * auditHistories.
     */
    private void stageHistoryDialog() {
        if (stageHistoryDialog != null && stageHistoryDialog.isShowing()) {
            return;
        }
        if (stageHistoryDialog == null) {
            stageHistoryDialog = new Dialog(baseActivity);
            stageHistoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }


        stageHistoryDialog.setContentView(R.layout.stage_history_view);
        // The window size is changed after show. The current attributes are copied first so only
        // width and height differ.
        stageHistoryDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = stageHistoryDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        ImageView iv_back = (ImageView) stageHistoryDialog.findViewById(R.id.iv_back);
        FontBoldTextView tv_title = (FontBoldTextView) stageHistoryDialog.findViewById(R.id.tv_title);
        tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.audit_history)));
        LinearLayout ll_stages = (LinearLayout) stageHistoryDialog.findViewById(R.id.ll_stages);
        FontEditTextView et_comment = (FontEditTextView) stageHistoryDialog.findViewById(R.id.et_comment);
        View view_divider = (View) stageHistoryDialog.findViewById(R.id.view_divider);

        if (application.getConfig().getUi().isBg()) {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }


        stageHistory(ll_stages);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stageHistoryDialog.dismiss();
            }
        });


    }

    /**
     * Rebuilds the history list. Each audit entry gets one row with its action, an optional
     * message and remark, the author and the time. An empty list hides the container.
     */
    private void stageHistory(LinearLayout ll_stages) {
        ll_stages.removeAllViews();

        if (auditHistories != null && auditHistories.size() > 0) {
            ll_stages.setVisibility(View.VISIBLE);
            for (final OrderAuditHistory history : auditHistories) {
                View vi = LayoutInflater.from(baseActivity).inflate(R.layout.stages_history_item, null);
                FontBoldTextView tv_stage = (FontBoldTextView) vi.findViewById(R.id.tv_stage);
                FontTextView tv_remark = (FontTextView) vi.findViewById(R.id.tv_remark);
                FontTextView tv_created_by = (FontTextView) vi.findViewById(R.id.tv_created_by);
                FontTextView tv_time = (FontTextView) vi.findViewById(R.id.tv_time);
                FontTextView tv_message = (FontTextView) vi.findViewById(R.id.tv_message);
                final View view_line_top = (View) vi.findViewById(R.id.view_line_top);
                final View view_line_bottom = (View) vi.findViewById(R.id.view_line_bottom);
                ImageView iv_circle = (ImageView) vi.findViewById(R.id.iv_circle);
                ImageView iv_time = (ImageView) vi.findViewById(R.id.iv_time);
                final LinearLayout ll_stage_data = (LinearLayout) vi.findViewById(R.id.ll_stage_data);
                tv_stage.setText(history.getAction());
                if (history.getMsg() != null) {
                    tv_message.setText(history.getMsg());
                    tv_message.setVisibility(View.VISIBLE);
                } else {
                    tv_message.setVisibility(View.GONE);
                }

                if (history.getRemarks() != null) {
                    tv_remark.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remark)) + " : " + history.getRemarks());
                    tv_remark.setVisibility(View.VISIBLE);
                } else {
                    tv_remark.setVisibility(View.GONE);
                }
                // The author line reads the localized updated-by label, the creator name and the
                // creator id in parentheses.
                tv_created_by.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.updated_by)) + " : " + history.getCreatorName() + " (" + history.getCreator() + ")");

                tv_time.setText(history.getTime());

                if (application.getConfig().getUi().isBg()) {
                    view_line_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    view_line_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    tv_stage.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_time.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    ll_stage_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

                } else {
                    view_line_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    view_line_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_time.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    tv_stage.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    ll_stage_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }

                // The connector lengths depend on the row's measured height, which is known only
                // after layout. The listener removes itself on its first call, so it runs once per
                // row. Before Jelly Bean only the older method name exists.
                ll_stage_data.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            ll_stage_data.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            ll_stage_data.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        // Each connector is 4px wide and half the data box's height. A 180px box
                        // gives 90px lines above and below.
                        int height = ll_stage_data.getMeasuredHeight() / 2;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(4, height);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        view_line_top.setLayoutParams(layoutParams);
                        view_line_bottom.setLayoutParams(layoutParams);

                    }
                });
                ll_stages.addView(vi);

            }


        } else {
            ll_stages.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the shared text-input dialog. Index 0 sends a note and requires text. Index 1 confirms
     * a reassignment and index 2 a priority change, both with an optional remark. Any other index
     * keeps the layout's labels, and its submit does nothing. An open dialog is left alone.
     */
    private void sendRequestDialog(final int index) {
        if (notesDialog != null && notesDialog.isShowing()) {
            return;
        }
        if (notesDialog == null) {
            notesDialog = new Dialog(baseActivity);
            notesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }


        notesDialog.setContentView(R.layout.dialog_notes);
        notesDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = notesDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        FontTextView tv_comments = (FontTextView) notesDialog.findViewById(R.id.tv_comments);
        final FontEditTextView et_comment = (FontEditTextView) notesDialog.findViewById(R.id.et_comment);
        LinearLayout ll_cancel = (LinearLayout) notesDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_submit = (LinearLayout) notesDialog.findViewById(R.id.ll_submit);


        FontTextView tv_cancel = (FontTextView) notesDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_submit = (FontTextView) notesDialog.findViewById(R.id.tv_submit);

        if (index == 0) {
            tv_comments.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.notes)));
            et_comment.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_notes)));
            tv_submit.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.send)));
        } else if (index == 1 || index == 2) {
            tv_comments.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remark)) + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
            et_comment.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_remark_here)));
            tv_submit.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));

        }

        // colorcode is the theme color used for the buttons. isColorDark then picks white text on
        // dark buttons and black on light ones.
        String colorcode;
        if (application.getConfig().getUi().isBg()) {
            colorcode = application.getConfig().getUi().getColors().getHeader().getBg();
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {
            colorcode = application.getConfig().getUi().getColors().getHeader().getSlider();
            ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        if (Utils.isColorDark(Color.parseColor(colorcode))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_submit.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_submit.setTextColor(Color.BLACK);
        }


        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardFrom(et_comment);
                notesDialog.dismiss();
            }
        });

        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (index) {
                    case 0:
                        // A note must have text, so nothing is sent for an empty box.
                        if (!et_comment.getText().toString().isEmpty()) {
                            notes = new Notes();
                            notes.setNotes(et_comment.getText().toString());
                            process(6);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_note)), 0);
                        }
                        break;
                    case 1:
                        // Reassignment needs a chosen assignee with an id. An empty remark is
                        // stored as null, not as an empty string, and clears any remark left from
                        // an earlier change.
                        if (employee != null && employee.getId() != null) {
                            if (!et_comment.getText().toString().isEmpty()) {
                                remarks = et_comment.getText().toString();
                            } else {
                                remarks = null;
                            }
                            process(9);
                            hideKeyboardFrom(et_comment);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_assign_to)), 0);
                        }
                        break;

                    case 2:
                        // The priority change needs a non-hint priority. The remark follows the
                        // same empty-to-null rule.
                        if (priority != null) {
                            if (!et_comment.getText().toString().isEmpty()) {
                                remarks = et_comment.getText().toString();
                            } else {
                                remarks = null;
                            }
                            process(8);
                            hideKeyboardFrom(et_comment);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_priority)), 0);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Closes the soft keyboard for the view's window. The view must be attached, since its window
     * token identifies the window.
     */
    private void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(baseActivity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    // VALIDATE COMPULSION FIELDS
    private void validate() {
        // Create-mode check. Title, service type and customer are tested in that order, and the
        // first one missing shows its toast and stops. The title is trimmed, so a title of only
        // spaces counts as empty. Priority and assignee are copied only when set, then process(2)
        // sends the new request.
        if (et_title.getText().toString().trim().length() > 0) {
            if (formType != null && formType.getId() != null) {
                if (customer != null && customer.getId() != null) {

                    // A fresh request each time, so values from an earlier failed attempt do not
                    // carry over.
                    ticketRequestSend = new TicketRequestSend();
                    ticketRequestSend.setTitle(et_title.getText().toString().trim());
                    ticketRequestSend.setServiceTypeId(formType.getId());
                    ticketRequestSend.setEmpCustomerId(customer.getId());
                    if (priority != null) {
                        ticketRequestSend.setPriority(priority);
                    }
                    if (employee != null && employee.getId() != null) {
                        ticketRequestSend.setAssignTo(employee.getId());
                    }
                    process(2);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_customer)), 0);
                }

            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_type)), 0);

            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_enter_details)), 0);
        }
    }

    /**
     * Rebuilds the timeline from scratch with one row per entry. count holds the 1-based row
     * number so that only the last row hides its connector line: with three entries, rows 1 and 2
     * show it and row 3 hides it. A null or empty list hides the timeline.
     */
    private void timelineView(List<OrderTimeline> timelines) {
        ll_timeline.removeAllViews();
        if (timelines != null && timelines.size() > 0) {
            rl_timeline.setVisibility(View.VISIBLE);
            int count = 1;
            for (OrderTimeline ord : timelines) {
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.order_timeline_view, null);
                FontTextView tv_date = (FontTextView) v.findViewById(R.id.tv_date);
                FontTextView tv_status = (FontTextView) v.findViewById(R.id.tv_status);
                View view_line = (View) v.findViewById(R.id.view_line);
                if (timelines.size() == count) {
                    view_line.setVisibility(View.GONE);
                } else {
                    view_line.setVisibility(View.VISIBLE);
                }
                tv_date.setText(ord.getTime());
                // A null stage leaves the layout's text in place.
                if (ord.getStage() != null) {
                    tv_status.setText(ord.getStage());
                }
                ll_timeline.addView(v);
                count += 1;
            }
        } else {
            rl_timeline.setVisibility(View.GONE);
        }
    }


    // Each geo field re-checks location; the last check decides the result.
    private boolean geoPermission() {
        // Returns true when the form has no geo fields. On a failed check the wait indicator is
        // closed, because validateTypeData opened it and no request follows yet.
        boolean bo = true;
        if (typeOrderFields != null && typeOrderFields.size() > 0) {
            for (AddFormField addFormField : typeOrderFields) {
                if (addFormField.getType().equals("geo")) {
                    if (confirmLocEnable()) {
                        bo = true;
                    } else {
                        baseActivity.dismissPleaseWaitD();
                        bo = false;
                    }
                }
            }
        }


        return bo;
    }

    /**
     * Turns the mode from Utils.getLocationMode into a ready flag. For -1 it registers this dialog
     * as the activity's permission receiver and asks for fine location with request code 1, so
     * onPermissionReceived continues the flow. Values 0 and 2 show the location-disabled and
     * battery-mode messages. Any other value means ready and returns true.
     */
    private boolean confirmLocEnable() {
        boolean bo = false;
        int param = Utils.getLocationMode(baseActivity);
        if (param == -1) {
            baseActivity.permissionReceived = this;
            ActivityCompat.requestPermissions(baseActivity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (param == 0) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location_disabled)), baseActivity);
        } else if (param == 2) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.GPS_battery_mode)), baseActivity);
        } else {
            bo = true;
        }
        return bo;
    }

    /**
     * Entry point for saving edits. locForMap is cleared so a permission result with code 1 reruns
     * this method instead of opening the map. The wait indicator opened here is closed by the
     * first failure, by a failed upload, or by onResponse once the update returns.
     */
    private void validateTypeData() {
        locForMap = false;
        baseActivity.pleaseWaitDialog();
        if (geoPermission()) {
            validateForm();
        }
    }

    private void validateForm() {
        HashMap<String, String> data = new HashMap<>();
        // With no collected values, no request is built and the wait indicator is closed.
        if(typeDetailData!=null && typeDetailData.size()>0){
            // Must be true after the loop for a request to be considered. It becomes true once any
            // field reaches the end of the loop body.
            boolean isTrue = false;
            if (typeOrderFields != null && typeOrderFields.size() > 0) {
                for (AddFormField addFormField : typeOrderFields) {
                    // Required fields. A missing or empty value closes the wait indicator, shows a
                    // toast with the field's title and stops. Each branch casts the value to the
                    // type that typeDetailsView or the pickers stored for that field type.
                    if (!addFormField.isO()) {
                        // Single images. A local uri is uploaded first and the whole walk restarts
                        // after the upload. A url is sent as the JSON of a MultiplePicture holding
                        // the entry's action type and url.
                        if (addFormField.getType().equals("picture")
                                || addFormField.getType().equals("signature")) {
                            MulImageData mulImageData = (MulImageData) typeDetailData.get(addFormField.getId());
                            if (mulImageData != null) {
                                if (mulImageData.getUri() != null) {
                                    // Only one file is uploaded per pass. Each rerun starts at the
                                    // first field again and moves past a media entry only once its
                                    // uri is null and its url is set.
                                    uploadFileTos3(mulImageData, "image");
                                    return;
                                } else if (mulImageData.getUrl() != null) {
                                    data.put(addFormField.getId(), new Gson().toJson(new MultiplePicture(mulImageData.getActionType(),mulImageData.getUrl())));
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
                        } else if (addFormField.getType().equals("pictures")) {
                            // Every entry of a multi-image field must end up as a url. A null
                            // entry, or one with neither uri nor url, stops the inner loop with a
                            // toast. The field is then not added, because the count of collected
                            // urls no longer matches the list size.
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
                                            isTrue = false;
                                        } else {
                                            baseActivity.dismissPleaseWaitD();
                                            isTrue = false;

                                            GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                                    baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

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
                                // Sent only when every image gave a url. For example, three
                                // entries with three urls give a JSON array of three pictures.
                                if (tmpMulImageDataList.size() == dmultiplePictures.size()) {
                                    data.put(addFormField.getId(), new Gson().toJson(dmultiplePictures));
                                    isTrue = true;
                                } else {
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
                                // Coordinates are sent as the Gson JSON of the stored GeoLatLng.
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
                                // A list answer is the chosen option's text. The hint position is
                                // stored as null and so counts as missing.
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
                                // These fields hold Long epoch milliseconds, so String.valueOf
                                // sends the digits; a stored 90000L becomes "90000".
                                data.put(addFormField.getId(), String.valueOf(typeDetailData.get(addFormField.getId())));
                                isTrue = true;
                            }else{
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);
                                return;
                            }
                        } else if (addFormField.getType().equals("day")) {
                            // A day answer is already a formatted date string, from the picker or
                            // the loaded value.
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
                            // Text-like fields store the input view, so this reads what is typed
                            // now. Email and mobile answers must also pass the view's own validity
                            // check; typeDetailsView gives email rows an EmailOrMobileValidator.
                            AutoValidationEditText autoValidationEditText = (AutoValidationEditText) typeDetailData.get(addFormField.getId());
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
                            // Multiple selection is sent as a JSON array of the chosen strings. An
                            // empty list counts as missing.
                            List<?> tmpData_ = (List<?>) typeDetailData.get(addFormField.getId());
                            if (tmpData_ != null && tmpData_.size() > 0) {
                                data.put(addFormField.getId(), String.valueOf(new Gson().toJson(tmpData_)));
                                isTrue = true;
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show( Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                return;
                            }

                        } else if (addFormField.getType().equals("boolean_type")) {
                            // A checkbox always has a state, so a present box sends "true" or
                            // "false" and only a missing view fails.
                            CheckBox switchCompat = (CheckBox) typeDetailData.get(addFormField.getId());
                            if (switchCompat != null) {
                                data.put(addFormField.getId(), String.valueOf(switchCompat.isChecked()));
                                isTrue = true;
                            } else {
                                baseActivity.dismissPleaseWaitD();
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_select)) + " " + addFormField.getTitle(), 0);

                                return;
                            }
                        } else if (addFormField.getType().equals("date_range")) {
                            // A range is sent as the JSON of its start and end strings.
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
                            // The rating is the option text chosen in the star dialog.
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
                            // A recorded local file is uploaded with the "sound" folder name. An
                            // existing recording is sent as the JSON of a Sound with the "aac"
                            // format and its url.
                            MulImageData mulImageData = (MulImageData) typeDetailData.get(addFormField.getId());
                            if (mulImageData != null) {
                                if (mulImageData.getUri() != null) {
                                    uploadFileTos3(mulImageData, "sound");
                                    return;
                                } else if (mulImageData.getUrl() != null) {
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
                            // Unknown field types are skipped, and continue also skips the isTrue
                            // update at the end of the loop body.
                            continue;
                        }
                    } else {
                        // Optional fields use the same conversions, but a missing value is simply
                        // left out of data. Local media are still uploaded before anything is
                        // sent.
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
                                // As with required fields, the list is sent only if every entry
                                // gave a url.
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
                            // Optional email and mobile answers are sent without the validity
                            // check.
                            AutoValidationEditText autoValidationEditText = (AutoValidationEditText) typeDetailData.get(addFormField.getId());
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
                                    // Any folder name other than "image" resolves its path through
                                    // FileManager.getPath, so this upload uses the same path
                                    // lookup as a required sound field.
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
            // Sends only when the walk ends with data. If every optional field is empty the map is
            // empty, and only the wait indicator is closed. Example: a required text field A
            // holding "x" and an empty optional field B give data {A: "x"} and then process(5).
            if(isTrue){
                if (data.size() > 0) {
                    ticketRequestSend = new TicketRequestSend();
                    ticketRequestSend.setData(data);
                    process(5);

                } else {
                    baseActivity.dismissPleaseWaitD();
                }
            } else {
                baseActivity.dismissPleaseWaitD();
            }
        } else {
            // A ticket type with no collected values also ends here.
            baseActivity.dismissPleaseWaitD();
        }


    }
    /**
     * Resolves a file path for the content uri and starts one upload. A successful upload reruns
     * validateForm. An error offers a retry through a confirm dialog. If no path can be resolved,
     * no upload starts; the wait indicator is closed and a failure toast is shown.
     */
    private void uploadFileTos3(MulImageData mulImageData, String FolderName) {
        // Image uploads resolve a file path with Utils.getRealPathFromUri; sound and other folder
        // names use FileManager.getPath.
        String tmpPath = null;
        if (FolderName != null) {
            if (FolderName.equalsIgnoreCase("image")) {
                tmpPath = Utils.getRealPathFromUri(baseActivity, mulImageData.getUri());
            } else {
                tmpPath = FileManager.getPath(baseActivity, mulImageData.getUri());
            }
        }
        if (tmpPath != null) {

            // The uploader is given "service/request" as its storage location and FolderName as a
            // separate argument, and the done-callback is registered right after the upload
            // starts.
            s3uploaderObj.initUpload(tmpPath, mulImageData, "service/request", FolderName, null);
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {
                @Override
                public void onUploadSuccess(String response, MulImageData mulImageDataaaa) {
                    // Only a response equal to "Success", ignoring case, continues the walk with
                    // validateForm.
                    if (response.equalsIgnoreCase("Success")) {
                        validateForm();
                    }

                }

                @Override
                public void onUploadError(String response, MulImageData mulImageData) {
                    // A failed upload closes the wait indicator and offers a retry. Yes restarts
                    // validateForm, which finds the same local uri and uploads it again.
                    baseActivity.dismissPleaseWaitD();
                    if (newFragment != null && newFragment.isVisible()) {
                        newFragment.dismiss();
                    }
                    newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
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
        } else {
            baseActivity.dismissPleaseWaitD();
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.uploading_failed)), 0);
        }

    }

    /**
     * Handles every request result; api is the code that process passed as the request id. All
     * loaders and the wait indicator are hidden first, whatever the outcome. Each case goes on
     * only when Utils.handleResponse accepts the response.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int api) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        baseActivity.dismissPleaseWaitD();
        switch (api) {

            case 0: {
                if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                    EmpGetFormResponse empGetFormResponse = (EmpGetFormResponse) response;
                    // Keeps the form id from a form response.
                    formId = empGetFormResponse.getId();
                }
            }
            break;

            case 1: {
                if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                    TicketCustEmpResponse custEmpResponse = (TicketCustEmpResponse) response;
                    // The lists are replaced, not merged, each time a type is loaded.
                    customers.clear();
                    customers.addAll(custEmpResponse.getCustomers());
                    employees.clear();
                    employees.addAll(custEmpResponse.getEmployees());

                    // Marks the current customer and assignee in the fresh lists so the pickers
                    // show them as selected. Only the first id match in each list is marked.
                    if(customer != null && customers != null && customers.size() > 0) {
                        for(OrderFormOp orderFormOp : customers) {
                            if(customer.getId() != null && customer.getId().equals(orderFormOp.getId())) {
                                orderFormOp.setSelected(true);
                                break;
                            }
                        }
                    }

                    if(employee != null && employees != null && employees.size() > 0) {
                        for(OrderFormOp orderFormOp : employees) {
                            if(employee.getId() != null && employee.getId().equals(orderFormOp.getId())) {
                                orderFormOp.setSelected(true);
                                break;
                            }
                        }
                    }

                    // Attaching the priority listener here means that in edit mode a priority
                    // change opens the remark dialog only after the ticket and its lists have
                    // loaded.
                    spnPriorityListner();
                }
            }
            break;

            // ticket created or updated
            case 2:
            case 5: {
                // Create and update share this path and use the handleResponse variant with the
                // extra true flag.
                if (Utils.handleResponse(this, error, response, baseActivity, true, api)) {
                    if (response != null) {
                        // The dialog is dismissed once and instance is set to null. process passes
                        // instance as the callback, so no request should start from this dialog
                        // after this point.
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                        // Without empCustId the service request list is shown. When opened from a
                        // customer or employee screen, that screen's detail list is refreshed if
                        // its fragment exists.
                        if(empCustId == null){
                            baseActivity.showServiceRequestFragment();
                        } else if(baseActivity.empCustomerDetailFragment != null){
                            baseActivity.empCustomerDetailFragment.refreshEmpCustDetailsList();
                        }
                    }
                }
            }
            break;

            case 3: {
                if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                    autoFillData(((TicketGetResponse) response));
                }
            }
            break;

            // stage, notes, priority and reassign updates reload the ticket
            case 4:
            case 6:
            case 8:
            case 9: {
                if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                    if (response != null) {
                        // Closing and nulling these dialogs makes the next opening build a fresh
                        // one. process(4), (8) and (9) set REFRESH_DATA false when they start, and
                        // success sets it true here. The ticket is then reloaded with process(3)
                        // so the change shows.
                        if (notesDialog != null && notesDialog.isShowing()){
                            notesDialog.dismiss();
                            notesDialog = null;
                        }
                        if (updateStatusDialog != null && updateStatusDialog.isShowing()){
                            updateStatusDialog.dismiss();
                            updateStatusDialog = null;
                        }
                        com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                        process(3);
                        if(api == 6) {
                            // For a new note the scroll is posted, so it runs after the pending
                            // layout pass.
                            sv_container.post(new Runnable() {
                                @Override
                                public void run() {
                                    sv_container.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }
            }
            break;

            case 7: {
                // pb_loader_stage exists only after updateStatusDialog, which is the caller that
                // starts this request.
                pb_loader_stage.setVisibility(View.GONE);
                if (Utils.handleResponse(this, error, response, baseActivity, true, api)) {
                    StageGetResponse stageGetResponse = (StageGetResponse) response;
                    statusList.clear();

                    if (stageGetResponse.getData() != null && stageGetResponse.getData().size() > 0) {
                        tv_stage_error_msg.setVisibility(View.INVISIBLE);
                        ll_stage_container.setVisibility(View.VISIBLE);
                        iv_close.setVisibility(View.GONE);
                        // Stage names are appended after the hint that updateStatusDialog placed
                        // in stageNames, which keeps spinner position p at statusList entry p - 1.
                        statusList.addAll(stageGetResponse.getData());

                        for (KeyValue keyValue : statusList) {
                            stageNames.add(keyValue.getValue());
                        }
                        customSpinnerAdapter.notifyDataSetChanged();
                    } else {
                        // With no stages the spinner area is hidden and the close icon shown, so
                        // the user can leave the dialog.
                        iv_close.setVisibility(View.VISIBLE);
                        tv_stage_error_msg.setVisibility(View.VISIBLE);
                        ll_stage_container.setVisibility(View.INVISIBLE);
                        tv_stage_error_msg.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_stage)));
                    }
                }
            }
            break;
        }
    }

    /**
     * Fills the screen from a loaded ticket: header values, the type and customer objects that
     * later requests read, priority, assignee, the field rows, timeline, audit history, notes,
     * stage action and feedback. It ends with process(1), which needs the formType built here.
     */
    private void autoFillData(TicketGetResponse ticketDataResponse) {
        rl_container.setVisibility(View.VISIBLE);
        ll_ser_req_id.setVisibility(View.VISIBLE);
        tv_service_req_id.setText(String.valueOf(ticketDataResponse.getIden()));
        et_summary.setText(ticketDataResponse.getTitle());
        et_summary.setEnabled(false);
        // The summary is disabled but still scrolls through its movement method.
        et_summary.setMovementMethod(new ScrollingMovementMethod());

        tv_service_type.setText(ticketDataResponse.getServiceFormTitle());
        tv_service_type.setTextColor(Color.BLACK);

        // formType is rebuilt from the response so that process(1) can read its id.
        formId = ticketDataResponse.getServiceFormId();
        formType = new FormType();
        formType.setId(formId);
        formType.setTitle(ticketDataResponse.getServiceFormTitle());
        tv_customer.setText(ticketDataResponse.getEmpCustomerTitle());
        tv_customer.setTextColor(Color.BLACK);
        customer = new OrderFormOp(ticketDataResponse.getEmpCustomerTitle(), ticketDataResponse.getEmpCustomerId());
        tv_assign_to.setText(ticketDataResponse.getAssignToTitle());
        tv_assign_to.setTextColor(Color.BLACK);
        if(application.getConfig() != null && application.getConfig().getTaskFilters() != null && application.getConfig().getTaskFilters().size() > 0) {
            // priority becomes the configured value for the ticket's priority key, or null when
            // the key is not configured.
            priority = (String) application.getConfig().getTaskFilters().get(ticketDataResponse.getPriority());

            // spinner position 0 is the hint, so entries start at 1
            int j = 0;
            // Showing the ticket's own priority asks for no change; request 1 attaches the listener again.
            spn_priority.setOnItemSelectedListener(null);
            // j counts entries only when the ticket has a priority. With filters in the order
            // High, Medium, Low and a ticket priority of Medium, the match comes at j = 1 and the
            // spinner moves to position 2.
            for (Map.Entry entry : application.getConfig().getTaskFilters().entrySet()) {
                if (ticketDataResponse.getPriority() != null) {
                    if(ticketDataResponse.getPriority().equals(entry.getKey().toString())) {
                        spn_priority.setSelection(j + 1);
                    }
                    j++;
                }
            }
        }

        // Without an assignee in the response, employee keeps its earlier value.
        if (ticketDataResponse.getAssignTo() != null) {
            employee = new OrderFormOp(ticketDataResponse.getAssignToTitle(), ticketDataResponse.getAssignTo());
        }

        boolean canEdit = false;

        // Users allowed to update may reassign, change priority and edit the type fields. Everyone
        // else gets a read-only details view.
        if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.service_request_update)) == View.VISIBLE) {
            iv_assign_to_arrow.setVisibility(View.VISIBLE);
            iv_priority_arrow.setVisibility(View.VISIBLE);
            rl_assign_to.setEnabled(true);
            rl_priority.setEnabled(true);
            spn_priority.setEnabled(true);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_service_request)));
            canEdit = true;
        } else {
            iv_assign_to_arrow.setVisibility(View.GONE);
            iv_priority_arrow.setVisibility(View.GONE);

            rl_assign_to.setEnabled(false);
            rl_priority.setEnabled(false);
            spn_priority.setEnabled(false);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ser_req_details)));
        }

        // Customer fields are drawn first and read-only, then the ticket's type fields. The order
        // matters: typeDetailsView resets typeOrderFields, typeDetailData and bitView whenever it
        // gets a non-empty list, so only the second call's fields are left for validateForm.
        typeDetailsView(ticketDataResponse.getEmpCustData(), false, 1, ll_cust_details, rl_cust_details_top, true);
        typeDetailsView(ticketDataResponse.getData(), canEdit, 0, ll_type_details, rl_type_details_top, false);

        ll_customer_employee.setVisibility(View.VISIBLE);
        ll_status.setVisibility(View.VISIBLE);
        tv_status.setText(ticketDataResponse.getStage());
        timelineView(ticketDataResponse.getTimeline());

        // History is replaced, and the box is enabled only when there is something to show.
        auditHistories.clear();
        if (ticketDataResponse.getAuditHistory() != null && ticketDataResponse.getAuditHistory().size() > 0) {
            auditHistories.addAll(ticketDataResponse.getAuditHistory());
            iv_stage_history.setVisibility(View.VISIBLE);
            rl_timeline_box.setEnabled(true);
        } else {
            iv_stage_history.setVisibility(View.GONE);
            rl_timeline_box.setEnabled(false);
        }

        ll_comments.removeAllViews();
        buildNotesView(ticketDataResponse.getNotes(), ll_comments);

        // Title, type, customer, id and status cannot change after creation.
        et_title.setEnabled(false);
        rl_customer.setEnabled(false);
        rl_service_type.setEnabled(false);
        rl_service_req_id.setEnabled(false);
        rl_status.setEnabled(false);
        iv_service_type_arrow.setVisibility(View.GONE);
        iv_customer_arrow.setVisibility(View.GONE);

        // The stage button appears only when the ticket reports that a stage change is available.
        if (ticketDataResponse.isStageAvl()) {
            btn_action.setVisibility(View.VISIBLE);
        } else {
            btn_action.setVisibility(View.GONE);
        }

        if(ticketDataResponse.getFeedbackData() != null){
            rl_rating_review_view.setVisibility(View.VISIBLE);
            reviewRatingView(ticketDataResponse.getFeedbackData());

            if(Utils.isNotEmpty(ticketDataResponse.getFeedbackData().getReviewBy())){
                tv_my_rating_review.setText(ticketDataResponse.getFeedbackData().getReviewBy());
            } else {
                tv_my_rating_review.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ticket_rating_review)));
            }
        } else{
            rl_rating_review_view.setVisibility(View.GONE);
        }

        // The save button follows the update permission.
        btn_create.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.service_request_update)));
        process(1);
    }

    /**
     * Draws five stars left to right. Every star up to the one equal to the rating is selected and
     * the rest are not, so a rating of 3 selects stars 1 to 3. A rating of 0 or less hides the
     * stars. Message and date are shown only when not empty.
     */
    private void reviewRatingView(TicketGetResponse.Review review) {
        if(review != null) {
            ll_rating.removeAllViews();
            if(review.getRating() > 0){
                ll_rating.setVisibility(View.VISIBLE);

                // stars up to the rating are selected, the rest unselected
                boolean isRated = true;
                for(int j = 1; j <= 5; j++){
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.image_view, null);
                    ImageView iv = (ImageView) view.findViewById(R.id.image_view);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
                    );
                    // Each star is set to a 70px square, and weight 1 spreads the five stars
                    // across the row.
                    iv.getLayoutParams().height = 70;
                    iv.getLayoutParams().width = 70;

                    if(isRated){
                        iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_select));

                        if(review.getRating() == j){
                            isRated = false;
                        }
                    } else {
                        iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
                    }
                    ll_rating.addView(view, params);
                }
            } else {
                ll_rating.setVisibility(View.GONE);
            }

            if(Utils.isNotEmpty(review.getMessage())){
                tv_review_msg.setVisibility(View.VISIBLE);
                tv_review_msg.setText(review.getMessage());
            } else{
                tv_review_msg.setVisibility(View.GONE);
            }

            if(Utils.isNotEmpty(review.getDate())){
                tv_review_date.setVisibility(View.VISIBLE);
                tv_review_date.setText(review.getDate());
            } else{
                tv_review_date.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the request for a code, passing the same code as the request id: 1 customers and
     * employees, 2 create, 3 load the ticket, 4 stage change, 5 update fields, 6 add a note, 7
     * list stages, 8 priority, 9 reassign. State must be set first: formType for 1,
     * ticketRequestSend for 2 and 5, Ids and remarks for 4, notes for 6, priority for 8 and
     * employee for 9.
     */
    @Override
    public void process(int value) {
        switch (value) {

            case 1: {
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketCustEmp(instance, application.getCurrentUser(), formType.getId(), value);
            }
            break;

            case 2: {
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().ticketsCreate(instance, ticketRequestSend, application.getCurrentUser(), value);
            }
            break;

            case 3: {
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getTickets(instance, application.getCurrentUser(), serReqId, value);
            }
            break;

            case 4: {
                // REFRESH_DATA stays false while the change is in flight, and onResponse sets it
                // true once the change succeeds.
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().ticketStageUp(instance, application.getCurrentUser(), serReqId, Ids, remarks, value);
            }
            break;

            case 5: {
                // No progress dialog here, since validateTypeData already opened the wait
                // indicator.
                TrackAPIManager.getInstance().ticketUpdate(instance, ticketRequestSend, application.getCurrentUser(), serReqId, value);
            }
            break;

            case 6: {
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().ticketNotes(instance, notes, application.getCurrentUser(), serReqId, value);
            }
            break;

            case 7: {
                // Needs pb_loader_stage from updateStatusDialog, its only caller.
                pb_loader_stage.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketGetStage(instance, application.getCurrentUser(), serReqId, value);
            }
            break;

            case 8: {
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketPriorityUpdate(instance, application.getCurrentUser(), serReqId, priority, remarks, value);
            }
            break;

            case 9: {
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketReassign(instance, application.getCurrentUser(), serReqId, employee.getId(), remarks, value);
            }
            break;
        }
    }

    /**
     * Routes clicks on the dialog's own views. The save button checks the create form when there
     * is no serReqId and the type fields when there is one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_create:
                if (serReqId == null) {
                    validate();
                } else {
                    validateTypeData();
                }
                break;

            case R.id.rl_service_type:
                // Lists only published service types. The choice comes back through getTaskType.
                baseActivity.showTaskTypeListDialog(instance, formType, "SERVICE", "PUBLISHED");
                break;

            case R.id.rl_customer:
                // Customers exist only after process(1) returns for a chosen type, so the picker
                // does nothing before that.
                if (customers != null && customers.size() > 0) {
                    baseActivity.showOrderFSelectDialog(customers, null, instance, 1);
                }
                break;

            case R.id.rl_assign_to:
                if (employees != null && employees.size() > 0) {
                    // Matches each selected flag to the current assignee before the picker opens.
                    // With no assignee the flags are left as they are.
                    for (OrderFormOp orderFormOp : employees) {
                        if(employee != null && employee.getId() != null) {
                            if (employee.getId().equals(orderFormOp.getId())) {
                                orderFormOp.setSelected(true);
                            } else {
                                orderFormOp.setSelected(false);
                            }
                        }
                    }
                    baseActivity.showOrderFSelectDialog(employees, null, instance, 2);
                }
                break;

            case R.id.btn_action: {
                updateStatusDialog();
            }
            break;
        }
    }

    /**
     * A new type resets everything chosen for the old one. Customer, assignee and priority are
     * cleared, their labels go back to the hint, and process(1) loads the new type's customers and
     * employees.
     */
    @Override
    public void getTaskType(FormType formType) {
        this.formType = formType;
        process(1);
        tv_service_type.setText(formType.getTitle());
        tv_service_type.setTextColor(Color.BLACK);
        tv_customer.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
        tv_customer.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        tv_assign_to.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
        tv_assign_to.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        customer = null;
        employee = null;
        priority = null;
        spn_priority.setSelection(0);
        ll_customer_employee.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the choice; the label changes only when the choice has a name.
     */
    @Override
    public void getCustomer(OrderFormOp customer) {
        this.customer = customer;

        if (this.customer != null && customer.getName() != null) {
            tv_customer.setText(customer.getName());
            tv_customer.setTextColor(Color.BLACK);
        }
    }

    /**
     * In edit mode a named choice opens the remark dialog with index 1, whose submit sends the
     * reassignment with process(9). In create mode the choice is only stored for validate.
     */
    @Override
    public void getEmployee(OrderFormOp employee) {
        this.employee = employee;

        if (this.employee != null && employee.getName() != null) {
            tv_assign_to.setText(employee.getName());
            tv_assign_to.setTextColor(Color.BLACK);

            if(serReqId != null) {
                sendRequestDialog(1);
            }
        }
    }

    /**
     * Marks a required field's label, for example "Address" becomes "Address *".
     */
    public String getMandatoryString(String text) {
        return text + " *";
    }

	/**
	 * Builds one view per configured form field of the ticket type and adds it to the given container
	 *
	 * @param typeFields       contains all the fields configured for the ticket type
	 * @param editable         true: field view should have edit mode, false: VIEW mode only
	 * @param addDetailsHeight not used by this method
	 * @param childContainer   linear layout container in which view should be displayed
	 * @param innerContainer   inner container to display/hide the ticket config(type config) view
	 * @param isCustomer       true: current ticket is a customers ticket, false: otherwise
	 */
	private void typeDetailsView(final List<AddFormField> typeFields, final boolean editable, final int addDetailsHeight, final LinearLayout childContainer,
								 final RelativeLayout innerContainer, final boolean isCustomer) {
		// A null or empty list leaves earlier rows and container visibility as they were. For the
		// ticket's own type data it also clears the collected fields and values.
		if (typeFields != null && typeFields.size() > 0) {
			// innerContainer is the section around the rows and is shown only when there are
			// fields.
			innerContainer.setVisibility(View.VISIBLE);
			// Shared state is reset for the new list: the previous field list is cleared and
			// replaced, and typeDetailData and bitView start empty. A second call with a non-empty
			// list therefore drops what the first call stored.
			typeOrderFields.clear();
			typeOrderFields = typeFields;
			childContainer.removeAllViews();
			typeDetailData.clear();
			bitView.clear();
			childContainer.setVisibility(View.VISIBLE);
			// One row per field, chosen by its type string. A type that matches no branch gets no
			// row and no entry.
			for (final AddFormField typeField : typeFields) {
				if (typeField.getType().equals("text") || typeField.getType().equals("mobile") || typeField.getType().equals("number") || typeField.getType().equals("email")) {
					final View addDetails = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_text_view, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetails.findViewById(R.id.rl_right_view);
					final FontTextView leftText = (FontTextView) addDetails.findViewById(R.id.tv_left_text);
					final AutoValidationEditText rightText = (AutoValidationEditText) addDetails.findViewById(R.id.et_right_text);
					// The view itself is stored, so validateForm reads whatever is typed at submit
					// time.
					typeDetailData.put(typeField.getId(), rightText);
					if (typeField.getValue() != null) {
						rightText.setText(typeField.getValue());
					}
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					// Email uses plain text input and gets EmailOrMobileValidator below; mobile
					// accepts digits; number accepts digits with a decimal point.
					if (typeField.getType().equals("text") || typeField.getType().equals("email")) {
						rightText.setInputType(InputType.TYPE_CLASS_TEXT);
						rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_text)));
						if (typeField.getType().equals("email")) {
							rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_email)));
						}
					} else if (typeField.getType().equals("mobile")) {
						rightText.setInputType(InputType.TYPE_CLASS_NUMBER);
						rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_mobile)));
					} else if (typeField.getType().equals("number")) {
						rightText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_number)));
					}
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					if (typeField.getType().equals("email")) {
						rightText.setCustomValidator(new EmailOrMobileValidator());
					}
					if (typeField.getTextLimit() != null) {
						// setFilters replaces the view's filters, so a limit of 50 caps input at
						// 50 characters.
						rightText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(typeField.getTextLimit().intValue())});
					}
					if (!editable) {
						rightText.setEnabled(false);
					}
					childContainer.addView(addDetails);
				} else if (typeField.getType().equals("picture")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view_sr, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_picture_view);
					// A new view id ties this row to later results. Click handlers copy it into
					// tagId, and uploadImage finds the row again through bitView.
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					final ImageView rightText = (ImageView) addDetailsRelative.findViewById(R.id.iv_picture);
					final RelativeLayout middleContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_middle_container);
					final FontTextView clearText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_clear);
					final FontTextView text = (FontTextView) addDetailsRelative.findViewById(R.id.tv_center_text);
					final ImageView cameraIcon = (ImageView) addDetailsRelative.findViewById(R.id.iv_camera);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_title);
					final ImageView rightText1 = (ImageView) addDetailsRelative.findViewById(R.id.iv_picture_fake);
					final ProgressBar progressBar = (ProgressBar) addDetailsRelative.findViewById(R.id.progressbar);
					// The last MulImageData argument is 1 for a value that came with the ticket
					// and 0 for an empty one; images taken later use 2. The progress bar is shown
					// whenever a value exists.
					if (typeField.getValue() != null) {
						progressBar.setVisibility(View.VISIBLE);
						typeDetailData.put(typeField.getId(), new MulImageData(null, typeField.getValue(), true, typeField.getId(), typeField.getType(), 1));
					} else {
						progressBar.setVisibility(View.GONE);
						typeDetailData.put(typeField.getId(), new MulImageData(null, null, false, typeField.getId(), typeField.getType(), 0));
					}
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					text.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_photo)));
					if (typeField.getValue() != null) {
						// The same url loads into both the image and its preview overlay.
						Picasso.with(baseActivity).load(typeField.getValue()).into(rightText);
						Picasso.with(baseActivity).load(typeField.getValue()).into(rightText1);
						middleContainer.setVisibility(View.GONE);
						rightText.setVisibility(View.VISIBLE);
						rightText1.setVisibility(View.VISIBLE);
						clearText.setVisibility(View.VISIBLE);
					} else {
						middleContainer.setVisibility(View.VISIBLE);
						rightText.setVisibility(View.GONE);
						rightText1.setVisibility(View.GONE);
						clearText.setVisibility(View.GONE);
					}
					middleContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Field id, type and row id are recorded before the camera opens,
							// because onActivityResult and uploadImage use them to find where the
							// photo goes. Without camera and storage permission, code 2 is
							// requested and onPermissionReceived opens the camera.
							typeInsideId = typeField.getId();
							type = typeField.getType();
							tagId = viewId;
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
									&& PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								openCamera();
							} else {
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						}
					});
					cameraIcon.setVisibility(View.VISIBLE);
					rightText1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The preview opens the viewer with the field's url and, when
							// bitMapPath has an entry for the type plus this row id, the saved
							// local image. Row id 7 gives the key "picture7".
							type = typeField.getType();
							tagId = viewId;
							showImageDialog(typeField.getType(), typeField.getValue());
						}
					});
					clearText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							clearImage(clearText, typeField, rightText, rightText1, middleContainer, progressBar);
						}
					});
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
					}
					// A read-only form hides the clear link and the empty tap area and leaves any
					// image visible.
					if (!editable) {
						clearText.setVisibility(View.GONE);
						middleContainer.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("signature")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view_sr, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_picture_view);
					final ImageView rightText = (ImageView) addDetailsRelative.findViewById(R.id.iv_picture);
					final RelativeLayout middleContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_middle_container);
					final FontTextView clearText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_clear);
					final FontTextView text = (FontTextView) addDetailsRelative.findViewById(R.id.tv_center_text);
					final ImageView cameraIcon = (ImageView) addDetailsRelative.findViewById(R.id.iv_camera);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_title);
					final ImageView rightText1 = (ImageView) addDetailsRelative.findViewById(R.id.iv_picture_fake);
					final ProgressBar progressBar = (ProgressBar) addDetailsRelative.findViewById(R.id.progressbar);
					// Signatures stretch to fill the frame.
					rightText.setScaleType(ImageView.ScaleType.FIT_XY);
					rightText1.setScaleType(ImageView.ScaleType.FIT_XY);
					if (typeField.getValue() != null) {
						progressBar.setVisibility(View.VISIBLE);
						typeDetailData.put(typeField.getId(), new MulImageData(null, typeField.getValue(), true, typeField.getId(), typeField.getType(), 1));
					} else {
						progressBar.setVisibility(View.GONE);
						typeDetailData.put(typeField.getId(), new MulImageData(null, null, false, typeField.getId(), typeField.getType(), 0));
					}
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					text.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.click_here)));
					if (typeField.getValue() != null) {
						Picasso.with(baseActivity).load(typeField.getValue()).into(rightText);
						Picasso.with(baseActivity).load(typeField.getValue()).into(rightText1);
						middleContainer.setVisibility(View.GONE);
						rightText.setVisibility(View.VISIBLE);
						rightText1.setVisibility(View.VISIBLE);
						clearText.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
						middleContainer.setVisibility(View.VISIBLE);
						rightText.setVisibility(View.GONE);
						rightText1.setVisibility(View.GONE);
						clearText.setVisibility(View.GONE);
					}
					// Signature rows hide the camera icon.
					cameraIcon.setVisibility(View.GONE);
					middleContainer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The signature screen needs storage permission only. Without it, code
							// 3 is requested and onPermissionReceived opens the screen. This click
							// does not set type.
							typeInsideId = typeField.getId();
							tagId = viewId;
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								openSignature();
							} else {
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										3);
							}
						}
					});
					rightText1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							tagId = viewId;
							showImageDialog(typeField.getType(), typeField.getValue());
						}
					});
					clearText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							clearSignatureDialog(rightText, typeField, rightText1, middleContainer, clearText, progressBar);
						}
					});
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
					}
					if (!editable) {
						clearText.setVisibility(View.GONE);
						middleContainer.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("pictures")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_multi_picture_support_sr, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_picture_view);
					final ImageView cameraIcon = (ImageView) addDetailsRelative.findViewById(R.id.iv_camera);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					final FontTextView text = (FontTextView) addDetailsRelative.findViewById(R.id.tv_center_text);
					final FontTextView clearText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_clear);
					final ImageView addDocuments = (ImageView) addDetailsRelative.findViewById(R.id.iv_add_document);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_title);
					final RelativeLayout middleContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_middle_container);
					final LinearLayout parentImages = (LinearLayout) addDetailsRelative.findViewById(R.id.ll_parent_images);
					final LinearLayout referenceImage = (LinearLayout) addDetailsRelative.findViewById(R.id.ll_reff_image);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					// An existing value is a JSON array of image urls, and each becomes a
					// MulImageData with action type 1. A value that is not such an array makes
					// Gson throw.
					if (typeField.getValue() != null) {
						final List<MulImageData> images = new ArrayList<>();
						addDetailsRelative.findViewById(R.id.tv_add_image_reff).setVisibility(View.GONE);
						for (final String name : (List<String>) (List) new Gson().fromJson(typeField.getValue(), new TypeToken<List<String>>() {
						}.getType())) {
							images.add(new MulImageData(null, name, true, typeField.getId(), typeField.getType(), 1));
						}
						typeDetailData.put(typeField.getId(), images);
						// typeInsideId is set here so buildImageContainer keys its removals by
						// this field. It stays set to the last such field drawn.
						typeInsideId = typeField.getId();
						buildImageContainer(parentImages, images, typeInsideId, middleContainer, referenceImage, clearText, editable);
					} else {
						clearText.setVisibility(View.GONE);
					}
					// The add icon and the empty area both open the camera for this field.
					// uploadImage appends new photos because type is "pictures".
					addDocuments.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							type = typeField.getType();
							tagId = viewId;
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
									&& PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								openCamera();
							} else {
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						}
					});
					middleContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							type = typeField.getType();
							tagId = viewId;
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
									&& PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								openCamera();
							} else {
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						}
					});
					clearText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							clearImageMultiple(clearText, typeField, parentImages, middleContainer, referenceImage);
						}
					});
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						addDocuments.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						clearText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						cameraIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						text.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
						addDocuments.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
					}
					if (!editable) {
						clearText.setVisibility(View.GONE);
						addDocuments.setVisibility(View.GONE);
						middleContainer.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("geo")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.service_location_view, null);
					final LinearLayout rightContainer = (LinearLayout) addDetailsRelative.findViewById(R.id.ll_location);
					final ImageView rightText = (ImageView) addDetailsRelative.findViewById(R.id.iv_location);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_address);
					final FontTextView address = (FontTextView) addDetailsRelative.findViewById(R.id.tv_location);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					if (typeField.isO()) {
						address.setText(typeField.getTitle());
					} else {
						address.setText(getMandatoryString(typeField.getTitle()));
					}
					// A stored location fills the address label, becomes the shared map starting
					// point and is kept as coordinates. Without one the entry is null, so a
					// required geo field fails until a place is chosen.
					if (typeField.getGeoData() != null) {
						leftText.setText(typeField.getGeoData().getAddress());
						geoData = new GeoData(typeField.getGeoData().getLat(), typeField.getGeoData().getLng(), typeField.getGeoData().getAddress());
						typeDetailData.put(typeField.getId(), new GeoLatLng(typeField.getGeoData().getLat(), typeField.getGeoData().getLng()));
					} else {
						typeDetailData.put(typeField.getId(), null);
						leftText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)) + " " + typeField.getTitle());
					}
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					rightText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The field is recorded first, so the map can open once a pending
							// location permission is granted. If confirmLocEnable() returns
							// false, the map does not open now.
							typeInsideId = typeField.getId();
							tagId = viewId;
							locForMap = true;
							if (confirmLocEnable()) {
								baseActivity.showOnLocMap(geoData, instance);
							}
						}
					});
					if (!editable) {
						// Read-only geo rows hide the pin and disable the box.
						rightText.setVisibility(View.GONE);
						rightContainer.setEnabled(false);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("list")) {
					// List rows put no entry when built. One appears only when the spinner reports
					// a selection.
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_details_list, null);
					final Spinner rightText = (Spinner) addDetailsRelative.findViewById(R.id.spn_data);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_text);
					final ImageView arrowId = (ImageView) addDetailsRelative.findViewById(R.id.iv_arrow);
					arrowId.setVisibility(View.VISIBLE);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					final RelativeLayout relativeLayout = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_list_container);
					// The hint is inserted at index 0 of the field's own options list, so real
					// options start at position 1.
					if (typeField.getOptions() != null) {
						typeField.getOptions().add(0, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_select)));
						rightText.setAdapter(new CustomSpinnerAdapter(typeField.getOptions(), 0));
					}
					if (application.getConfig().getUi().isBg()) {
						relativeLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						arrowId.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						relativeLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						arrowId.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					rightText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adaptr, View view, int position, long id) {
							// Choosing the hint stores null, so a required list counts as
							// unanswered.
							if (position == 0) {
								typeDetailData.put(typeField.getId(), null);
							} else {
								final String selectedItem = adaptr.getItemAtPosition(position).toString();
								typeDetailData.put(typeField.getId(), selectedItem);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					// Positions are matched against the list that now includes the hint, so k is
					// the spinner position itself. Options A and B become hint, A, B, and a value
					// of B selects position 2. The value is stored when the spinner reports that
					// selection.
					if (typeField.getValue() != null) {
						if (typeField.getOptions() != null && typeField.getOptions().size() > 0) {
							int k = 0;
							for (final String value : typeField.getOptions()) {
								if (value.equals(typeField.getValue())) {
									rightText.setSelection(k);
								}
								k++;
							}
						}
					}
					if (!editable) {
						// Read-only lists are disabled and lose their arrow.
						rightText.setEnabled(false);
						arrowId.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("date_time") || typeField.getType().equals("date") || typeField.getType().equals("day") || typeField.getType().equals("time") || typeField.getType().equals("rating")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_date_view, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_right_view);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_text);
					final FontTextView rightText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_right_text);
					final ImageView arrowId = (ImageView) addDetailsRelative.findViewById(R.id.iv_arrow);
					arrowId.setVisibility(View.VISIBLE);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					// The label starts in the hint color and turns black only when a value exists.
					rightText.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
					if (typeField.getType().equals("date_time")) {
						rightText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_date_time)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							// date, date_time and time values are epoch milliseconds held in a
							// string, and Long.parseLong throws NumberFormatException on anything
							// else. day and rating values are kept as the strings given.
							rightText.setText(com.cyrobex.track.helper.Constants.date_time.format(new Date(Long.parseLong(typeField.getValue()))));
							typeDetailData.put(typeField.getId(), Long.parseLong(typeField.getValue()));
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					} else if (typeField.getType().equals("date")) {
						rightText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							rightText.setText(com.cyrobex.track.helper.Constants.dateFormat.format(new Date(Long.parseLong(typeField.getValue()))));
							typeDetailData.put(typeField.getId(), Long.parseLong(typeField.getValue()));
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					} else if (typeField.getType().equals("time")) {
						rightText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_time)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							rightText.setText(com.cyrobex.track.helper.Constants.timeFormat.format(new Date(Long.parseLong(typeField.getValue()))));
							typeDetailData.put(typeField.getId(), Long.parseLong(typeField.getValue()));
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					} else if (typeField.getType().equals("rating")) {
						rightText.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.sl_rating)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							rightText.setText(typeField.getValue());
							typeDetailData.put(typeField.getId(), typeField.getValue());
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					} else if (typeField.getType().equals("day")) {
						rightText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)));
						if (typeField.getValue() != null) {
							rightText.setTextColor(baseActivity.getResources().getColor(R.color.black));
							rightText.setText(typeField.getValue());
							typeDetailData.put(typeField.getId(), typeField.getValue());
						} else {
							typeDetailData.put(typeField.getId(), null);
						}
					}
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						arrowId.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						arrowId.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					rightText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker starts from the value chosen in this session when there
							// is one, otherwise from the ticket's value. The start is built only
							// when the field came with a value; otherwise the pickers start at the
							// current time. Day values are parsed as dd/MM/yyyy.
							Calendar calendar = null;
							if (typeField.getValue() != null) {
								if (typeField.getType().equals("day")) {
									calendar = AndroidUtils.convertStringToCalendar(typeField.getValue(), "dd/MM/yyyy");
									if (typeDetailData.get(typeField.getId()) != null) {
										calendar = AndroidUtils.convertStringToCalendar((String) typeDetailData.get(typeField.getId()), "dd/MM/yyyy");
									}
								} else if (!typeField.getType().equals("rating")) {
									calendar = Calendar.getInstance();
									calendar.setTime(new Date(Long.parseLong(typeField.getValue())));
									if (typeDetailData.get(typeField.getId()) != null) {
										calendar = Calendar.getInstance();
										calendar.setTime(new Date((long) typeDetailData.get(typeField.getId())));
									}
								}
							}
							// date_time opens a date picker followed by a time picker; date and
							// day share the date picker; time opens only the time picker; rating
							// opens the star dialog.
							if (typeField.getType().equals("date_time")) {
								datePickerForm(rightText, typeField.getId(), calendar, typeField.getType());
							} else if (typeField.getType().equals("date") || typeField.getType().equals("day")) {
								datePickerForm(rightText, typeField.getId(), calendar, typeField.getType());
							} else if (typeField.getType().equals("time")) {
								timePickerForm(rightText, typeField.getId(), calendar);
							} else if (typeField.getType().equals("rating")) {
								ratingDialog(typeField, rightText);
							}
						}
					});
					if (!editable) {
						// Read-only date rows are disabled and lose their arrow.
						rightText.setEnabled(false);
						arrowId.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("date_range")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_date_range_view, null);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_title);
					final RelativeLayout rightContainer = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_date_range);
					final FontTextView dateRange = (FontTextView) addDetailsRelative.findViewById(R.id.tv_date_range);
					final ImageView calendar = (ImageView) addDetailsRelative.findViewById(R.id.iv_date);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						calendar.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						calendar.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					// A stored range is shown as "start - end" and kept as a FormDateRange.
					// Without one the entry is null.
					if (typeField.getRange() != null) {
						dateRange.setText(typeField.getRange().getStart() + " - " + typeField.getRange().getEnd());
						dateRange.setTextColor(Color.BLACK);
						typeDetailData.put(typeField.getId(), new FormDateRange(typeField.getRange().getStart(), typeField.getRange().getEnd()));
					} else {
						dateRange.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_date_range)));
						dateRange.setTextColor(Color.LTGRAY);
						typeDetailData.put(typeField.getId(), null);
					}
					rightContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The helper gets the current range to start from. Its result comes
							// back through applyDateFilter, which finds this row by tagId.
							typeInsideId = typeField.getId();
							tagId = viewId;
							new DatePickerHelper(baseActivity, instance, true,
									(FormDateRange) typeDetailData.get(typeField.getId()), typeField);
						}
					});
					if (!editable) {
						// Read-only range rows hide the calendar icon and disable the box.
						calendar.setVisibility(View.GONE);
						rightContainer.setEnabled(false);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("sound")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_sound_view, null);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_title);
					final ImageView rightText = (ImageView) addDetailsRelative.findViewById(R.id.iv_record);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					if (application.getConfig().getUi().isBg()) {
						rightText.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightText.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					if (typeField.getValue() != null) {
						rightText.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.play));
						// The field's text limit is passed as the MulImageData action type, or 0
						// when absent, and soundRecord hands that number to the recorder as its
						// duration.
						typeDetailData.put(typeField.getId(), new MulImageData((Uri) null, typeField.getValue(), false, typeField.getTextLimit() != null ? typeField.getTextLimit().intValue() : 0));
						rightText.setEnabled(true);
					} else {
						// An existing recording stays playable even on a read-only form; only an
						// empty read-only row is disabled.
						if (!editable) {
							rightText.setEnabled(false);
						} else {
							rightText.setEnabled(true);
						}
						typeDetailData.put(typeField.getId(), new MulImageData((Uri) null, null, false, typeField.getTextLimit() != null ? typeField.getTextLimit().intValue() : 0));
					}
					rightText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							tagId = viewId;
							// The recorder input is rebuilt from the ticket's original value on
							// each click and tagged CUSTOMER or TYPE. soundRecord always disables
							// recording for CUSTOMER rows and follows editable for TYPE rows.
							// Without audio and storage permission, code 4 is requested.
							edit = editable;
							if (typeField.getValue() != null) {
								mulImageData = new MulImageData((Uri) null, typeField.getValue(), false, typeField.getTextLimit() != null ? typeField.getTextLimit().intValue() : 0);
							} else {
								mulImageData = new MulImageData((Uri) null, null, false, typeField.getTextLimit() != null ? typeField.getTextLimit().intValue() : 0);
							}
							if (isCustomer) {
								mulImageData.setType("CUSTOMER");
							} else {
								mulImageData.setType("TYPE");
							}
							if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
									&& PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								soundRecord();
							} else {
								baseActivity.permissionReceived = instance;
								ActivityCompat.requestPermissions(baseActivity,
										new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
										4);
							}
						}
					});
					if (!editable) {
						// A read-only row only grays its icon. A click still opens the recorder,
						// which soundRecord then disables.
						rightText.setColorFilter(Color.LTGRAY);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("textarea")) {
					final View addDetails = LayoutInflater.from(baseActivity).inflate(R.layout.text_area_view, null);
					final RelativeLayout rightContainer = (RelativeLayout) addDetails.findViewById(R.id.rl_text_area_box);
					final FontEditTextView rightText = (FontEditTextView) addDetails.findViewById(R.id.et_text_area);
					final FontTextView leftText = (FontTextView) addDetails.findViewById(R.id.tv_text_area_heading);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					if (typeField.getValue() != null) {
						rightText.setText(typeField.getValue());
					} else {
						rightText.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.text_here)));
					}
					// Textarea rows also store the view itself.
					typeDetailData.put(typeField.getId(), rightText);
					if (application.getConfig().getUi().isBg()) {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						rightContainer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					if (!editable) {
						rightText.setEnabled(false);
					}
					childContainer.addView(addDetails);
				} else if (typeField.getType().equals("boolean_type")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.boolean_view, null);
					final FontTextView leftText = (FontTextView) addDetailsRelative.findViewById(R.id.tv_left_text);
					final CheckBox rightText = (CheckBox) addDetailsRelative.findViewById(R.id.cb_right);
					if (typeField.isO()) {
						leftText.setText(typeField.getTitle());
					} else {
						leftText.setText(getMandatoryString(typeField.getTitle()));
					}
					if (typeField.getValue() != null) {
						// Only the exact string "true" checks the box; any other value leaves it
						// unchecked.
						if (typeField.getValue().equals("true")) {
							rightText.setChecked(true);
						} else {
							rightText.setChecked(false);
						}
					}
					typeDetailData.put(typeField.getId(), rightText);
					if (!editable) {
						// A read-only checkbox keeps its state and still counts as answered.
						rightText.setEnabled(false);
					}
					childContainer.addView(addDetailsRelative);
				} else if (typeField.getType().equals("multiple_selection")) {
					final View addDetailsRelative = LayoutInflater.from(baseActivity).inflate(R.layout.form_multiple_selection_view, null);
					final FontTextView titleTV = (FontTextView) addDetailsRelative.findViewById(R.id.tv_title);
					final FlowLayout dataLayout = (FlowLayout) addDetailsRelative.findViewById(R.id.ll_add_data);
					final RelativeLayout addEmployee = (RelativeLayout) addDetailsRelative.findViewById(R.id.rl_add_btn);
					final ImageView addEmp = (ImageView) addDetailsRelative.findViewById(R.id.iv_add_employee);
					final int viewId = Utils.generateViewId();
					bitView.put(viewId, addDetailsRelative);
					if (typeField.isO()) {
						titleTV.setText(typeField.getTitle());
					} else {
						titleTV.setText(getMandatoryString(typeField.getTitle()));
					}
					if (application.getConfig().getUi().isBg()) {
						addEmployee.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						dataLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
						addEmp.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getBg()));
					} else {
						addEmployee.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						dataLayout.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
						addEmp.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors()
								.getHeader().getSlider()));
					}
					// buildData writes the list under typeInsideId, so the field's own id is
					// written after it to hold the values.
					if (typeField.getValues() != null) {
						buildData(typeField.getValues(), dataLayout, editable);
						typeDetailData.put(typeField.getId(), typeField.getValues());
					} else {
						typeDetailData.put(typeField.getId(), null);
					}
					addEmployee.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							typeInsideId = typeField.getId();
							tagId = viewId;
							// The picker gets the field's options and the current selection list.
							// getMulSelectedData receives the result and finds this row by tagId.
							baseActivity.showFormMultipleDataDialog(typeField.getOptions(),
									(List) typeDetailData.get(typeField.getId()), instance);
						}
					});
					if (!editable) {
						// Read-only rows hide the add button; buildData hides the remove icons.
						addEmployee.setVisibility(View.GONE);
					}
					childContainer.addView(addDetailsRelative);
				}
			}
		} else if (!isCustomer) {
			// With no type fields, validateForm sees an empty field list and an empty map.
			typeOrderFields = new ArrayList<>();
			typeDetailData.clear();
		}
	}

  private void soundRecord() {
    // Opens the recorder for the field in typeInsideId. It reads url, local path and action type
    // from mulImageData when that carries a type, otherwise from typeDetailData. With neither it
    // starts with duration 20, no file and no url. The result returns to onActivityResult with
    // request code 108.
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
        // The recorder takes a file path, so a uri is converted with getPath.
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

    // The recorder starts on open and keeps the screen on, and the action type is passed as its
    // duration.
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

  /**
   * Redraws a selection list as chips. The list object itself is stored under typeInsideId, and
   * items is a copy, so the loop is not disturbed when a chip's removal edits list. A null or
   * empty list shows one 'no data' label.
   */
  private void buildData(final List<String> list, final FlowLayout layout, final boolean remove) {
    layout.removeAllViews();
    final java.util.List<String> items = new ArrayList<>();

    typeDetailData.put(typeInsideId, list);
    if (list != null && list.size() > 0) {
      items.addAll(list);
      for (final String tag : items) {

        View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_geo_title);

        tvTitle.setText(tag);
        // remove decides whether each chip shows its remove icon.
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
                // Removal edits the stored list in place and redraws, which stores it again under
                // typeInsideId.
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
      // The placeholder is 40dp tall, converted with the screen density; at density 2.0 that is 80
      // pixels.
      textView.setLayoutParams(
          new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
      layout.addView(textView);
    }
  }

  /**
   * Opens the reused star dialog for a rating field. An open one is left alone. Select writes the
   * shared rating to the label and typeDetailData, and refuses while no star has been chosen.
   */
  private void ratingDialog(final AddFormField addFormField, final FontTextView ratingText) {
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

    // The starting rating is the ticket's value, replaced by any answer chosen earlier in this
    // session.
    rating = addFormField.getValue();

    if ((typeDetailData.get(addFormField.getId())) != null) {
      rating = (String) typeDetailData.get(addFormField.getId());
    }

    ratingSelectView(addFormField.getOptions(), llRating, rating, tvSelectTitle);

    dialogRating.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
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
   * Draws one star per option in order and records string as the current rating. Stars up to and
   * including the matching option are selected and the title shows it. With options 1 to 5 and
   * "3", three stars are selected. A string that matches no option selects every star, and null
   * selects none. Tapping a star redraws with that option.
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
          ratingSelectView(list, container, item, tvTitle);
        }
      });

      container.addView(view);
    }
  }

  /**
   * Opens the image viewer with the remote url and, if this dialog saved a local image for the
   * row, its path under the key title plus tagId.
   */
  private void showImageDialog(String title, String url) {
    Intent intent = new Intent(baseActivity, ImageViewer.class);
    intent.putExtra("data", url);
    if (bitMapPath != null && bitMapPath.size() > 0) {
      intent.putExtra("path", bitMapPath.get(title + tagId));
    }

    baseActivity.startActivity(intent);
  }

  /**
   * Viewer for a local image given only by its uri string.
   */
  private void showImageDialog(String internalPath) {
    Intent intent = new Intent(baseActivity, ImageViewer.class);
    intent.putExtra("path", internalPath);

    baseActivity.startActivity(intent);
  }

  /**
   * Viewer for a remote image given only by its url.
   */
  private void showURIImageDialog(String url) {
    Intent intent = new Intent(baseActivity, ImageViewer.class);
    intent.putExtra("data", url);
    baseActivity.startActivity(intent);
  }

  /**
   * Starts at selectedTime, or now when it is null. date_time goes on to a time picker that starts
   * at selectedTime's hour and minute and stores the full millis; date stores millis; day stores
   * the formatted date string.
   */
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
              final int hour = selected.get(Calendar.HOUR_OF_DAY);
              final int minute = selected.get(Calendar.MINUTE);

              TimePickerDialog timeDialog =
                  new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                      Calendar calendar = Calendar.getInstance();
                      // set changes only the named fields, so seconds and milliseconds stay from
                      // the current clock.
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
              // Calendar.getInstance keeps the current time of day, so a date or day answer
              // carries the clock time of the moment it was picked.
              calendar.set(year, monthOfYear, dayOfMonth);
              fontTextView.setText(Constants.dateFormat.format(calendar.getTime()));
              fontTextView.setTextColor(baseActivity.getResources().getColor(R.color.black));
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

  /**
   * Only hour and minute matter. The answer is stored as millis on a fixed date, with seconds and
   * milliseconds left from the current clock. The false argument shows a 12-hour clock.
   */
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
            // A fixed date gives every time answer the same day part, so stored values differ only
            // by hour, minute and those leftover seconds.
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

  /**
   * Continues the flow that asked for a permission, matched by request code: 1 location, 2 camera,
   * 3 signature, 4 recorder. Location opens the map for a geo row or reruns validation for a save.
   * Each continuation relies on typeInsideId and tagId still naming the row that asked.
   */
  @Override
  public void onPermissionReceived(int requestCode) {
    if (requestCode == 1) {
      if (locForMap) {
        if (confirmLocEnable()) {
          baseActivity.showOnLocMap(geoData, instance);
        }
      } else {
        validateTypeData();
      }
    } else if (requestCode == 2) {
      openCamera();
    } else if (requestCode == 3) {
      openSignature();
    } else if (requestCode == 4) {
      soundRecord();
    }
  }

  /**
   * Map result for the geo row in tagId. The address label shows the new address, the coordinates
   * replace the stored answer under typeInsideId, and geoData becomes the next starting point.
   */
  @Override
  public void getLocationAddress(GeoData geoData) {
    this.geoData = geoData;
    // tagId must still name a row in bitView, which holds only while the form has not been drawn
    // again since the click.
    View view = bitView.get(tagId);
    FontTextView tvTitle = (FontTextView) view.findViewById(R.id.tv_address);
    tvTitle.setText(geoData.getAddress());
    GeoLatLng geoLatLng = new GeoLatLng(geoData.getLat(), geoData.getLng());
    typeDetailData.put(typeInsideId, geoLatLng);
  }

  /**
   * Result of the multiple-selection picker. The list is copied before buildData, so the stored
   * answer is independent of the picker's list. Chips drawn here can always be removed.
   */
  @Override
  public void getMulSelectedData(java.util.List<String> list) {
    View view = bitView.get(tagId);
    FlowLayout layout = (FlowLayout) view.findViewById(R.id.ll_add_data);

    List<String> items = new ArrayList<>();
    items.addAll(list);
    buildData(items, layout, true);
  }

  /**
   * Range picker result. Both ends are formatted with the app date format, shown as "start - end"
   * in the row found by tagId, and stored as strings under typeInsideId. The other parameters are
   * not used.
   */
  @Override
  public void applyDateFilter(Calendar start, Calendar end, String startDate, String endDate, int dateType, KeyValue keyValue) {

    View view = bitView.get(tagId);
    FontTextView textView = (FontTextView) view.findViewById(R.id.tv_date_range);

    String sDate = Constants.dateFormat.format(start.getTimeInMillis());
    String eDate = Constants.dateFormat.format(end.getTimeInMillis());

    textView.setText(sDate + " - " + eDate);
    textView.setTextColor(Color.BLACK);

    typeDetailData.put(typeInsideId, new FormDateRange(sDate, eDate));
  }

  /**
   * After confirmation, empties a multi-image answer. The stored list is cleared in place, the
   * entry set to null and the row redrawn empty. typeInsideId must still name this field; the
   * clear click sets it.
   */
  private void clearImageMultiple(final FontTextView labelTitle, final AddFormField addFormField,
                                  final LinearLayout llImageContainer, final RelativeLayout rlEmpty, final LinearLayout llAddImages) {
    ConfirmDialog confirmDialog = ConfirmDialog
        .newInstance(new ConfirmDialogCallBack() {
          @Override
          public void onYes() {
            labelTitle.setVisibility(View.GONE);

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

  /**
   * After confirmation, drops a single picture answer by storing null and showing the empty tap
   * area again.
   */
  private void clearImage(final FontTextView labelTitle, final AddFormField addFormField, final ImageView ivUploadedFile, final ImageView ivDelete,
                          final RelativeLayout rlEmpty, final ProgressBar progressbar) {
    ConfirmDialog confirmDialog = ConfirmDialog
        .newInstance(new ConfirmDialogCallBack() {
          @Override
          public void onYes() {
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

  /**
   * Same as clearImage, for signature rows.
   */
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

  /**
   * Starts the camera with request code 101, but only when an app can handle capture and a file
   * was created. The FileProvider authority must match the provider declared in the manifest, or
   * getUriForFile throws IllegalArgumentException.
   */
  private void openCamera() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (takePictureIntent.resolveActivity(baseActivity.getPackageManager()) != null) {
      File photoFile = AndroidUtils.createImageFile();
      if (photoFile != null) {
        filepath = FileProvider.getUriForFile(baseActivity, "com.citygps.provider", photoFile);

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, filepath);
        baseActivity.startActivityForResult(takePictureIntent, 101);
      }
    }
  }

  /**
   * Request code 0. onActivityResult recognizes the signature result by result code 1, not by this
   * request code.
   */
  private void openSignature() {
    Intent intent = new Intent(baseActivity, CaptureSignatureActivity.class);
    baseActivity.startActivityForResult(intent, 0);
  }

  /**
   * Rebuilds the thumbnails of a multi-image row from list. A non-empty list hides the empty area
   * and shows the thumbnails and clear link; an empty or null list does the opposite.
   */
  private void buildImageContainer(final LinearLayout llImageContainer, final java.util.List<MulImageData> list, final String key, final RelativeLayout rlEmpty,
                                   final LinearLayout llAddImages, final FontTextView labelTitle, final boolean edit) {
    llImageContainer.removeAllViews();

    if (list != null && !list.isEmpty()) {
      labelTitle.setVisibility(View.VISIBLE);
      rlEmpty.setVisibility(View.GONE);
      llAddImages.setVisibility(View.VISIBLE);
      for (final MulImageData image : list) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each thumbnail gets a 20px gap on its right.
        layoutParams.setMargins(0, 0, 20, 0);
        View vUpload = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);

        ImageView ivRemoveUpload = (ImageView) vUpload.findViewById(R.id.iv_delete);
        ProgressBar progressBar = (ProgressBar) vUpload.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        ImageView ivUploadedFile = (ImageView) vUpload.findViewById(R.id.iv_uploaded_file);
        RelativeLayout rlImage = (RelativeLayout) vUpload.findViewById(R.id.rl_upload_image);
        if (application.getConfig().getUi().isBg()) {
          rlImage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
          rlImage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        if (!edit) {
          // Read-only rows have no remove buttons.
          ivRemoveUpload.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener;
        ivRemoveUpload.setColorFilter(Color.parseColor("#FF0000"));
        ivRemoveUpload.setOnClickListener(onClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Removal rebuilds the stored list without the tapped image, comparing by url, or by
            // uri for local images. Removing b from [url a, url b, uri c] leaves [a, c]. Entries
            // with neither url nor uri are dropped too, because neither branch keeps them.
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

        // A local uri is preferred over a url when both exist.
        if (image.getUri() != null) {
          Picasso.with(baseActivity).load(image.getUri()).into(ivUploadedFile);
        } else if (image.getUrl() != null) {
          Picasso.with(baseActivity).load(image.getUrl()).into(ivUploadedFile);
        }

        ivUploadedFile.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The viewer opens by url when there is one, otherwise by the uri string.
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
      rlEmpty.setVisibility(View.VISIBLE);
      llAddImages.setVisibility(View.GONE);
      labelTitle.setVisibility(View.GONE);
    }
  }


    /**
     * Dialog has no activity-result callback, so results reach this method only when the hosting
     * activity forwards them. Camera success goes to UCrop with the configured maximum size; a
     * successful crop becomes the row's image; result code 1 carries a signature as a byte array;
     * recorder success with code 108 stores the audio file.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Every crop writes to the same "cropped" file in the cache, so each new crop
            // overwrites the previous one.
            Uri imageUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            UCrop.of(filepath, imageUri).withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight()).start(baseActivity);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                uploadImage(UCrop.getOutput(data));
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // Shows UCrop's error message when there is one, else a generic localized error.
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
            // Activity.RESULT_OK is -1, so a recorder success never matches the result code 1
            // branch checked before it.
            uploadAudio(data);
        }
    }

    /**
     * Stores the recorded file as a local uri under typeInsideId and keeps the previous entry's
     * action type; validateForm uploads it on save. The row's record icon becomes a play icon even
     * when no path came back, so tagId must still name a sound row.
     */
    private void uploadAudio(Intent data) {
        String filePath = data.getStringExtra("filePath");
        if (filePath != null) {
            MulImageData mulImageData = ((MulImageData) typeDetailData.get(typeInsideId));
            if (mulImageData != null) {
                typeDetailData.put(typeInsideId, new MulImageData(Uri.fromFile(new File(filePath)), null, false, mulImageData.getActionType()));
            } else {
                typeDetailData.put(typeInsideId, new MulImageData(Uri.fromFile(new File(filePath)), null, false));
            }
        }
        ((ImageView) bitView.get(tagId).findViewById(R.id.iv_record)).setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.play));
    }

    /**
     * Loads the cropped image, rotates it by its EXIF orientation and scales it to the configured
     * width and height without keeping its proportions: a 1200x900 image with an 800x800 setting
     * becomes 800x800. If the bitmap cannot be read, nothing changes.
     */
    private void uploadImage(Uri resultUri) {
        int width = application.getConfig().getCustomer().getImgWidth();
        int height = application.getConfig().getCustomer().getImgHeight();
        Bitmap b = null;
        try {
            b = MediaStore.Images.Media.getBitmap(baseActivity.getContentResolver(), resultUri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(rotateImageIfRequired(baseActivity, b, resultUri), width, height, true);
        View inflatedVIew = bitView.get(tagId);
        // A pictures field appends the new image, with action type 2, to a copy of the existing
        // list and redraws the thumbnails, and no bitMapPath entry is made. Other fields replace
        // their single answer, and the saved uri is recorded under "picture" plus tagId for the
        // viewer.
        if (type != null && type.equalsIgnoreCase("pictures")) {
            List<MulImageData> images = new ArrayList();
            if (typeDetailData != null && typeDetailData.get(typeInsideId) != null) {
                List<MulImageData> mulImageData = (List<MulImageData>) typeDetailData.get(typeInsideId);
                if (mulImageData != null && !mulImageData.isEmpty()) images.addAll(mulImageData);
            }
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
            Uri uri = getImageUri(baseActivity, bitmap, "picture" + tagId);
            typeDetailData.put(typeInsideId, new MulImageData(uri, null, false, typeInsideId, type, 2));
            Picasso.with(baseActivity).load(uri).into(imageView);
            Picasso.with(baseActivity).load(uri).into(imageViewFake);
        }
    }

    /**
     * Reads the EXIF orientation and returns a rotated copy for 90, 180 or 270 degrees, otherwise
     * the input bitmap. Above API 23 the EXIF data comes from the content stream, on older
     * versions from the uri's file path. Any exception returns the input unchanged, and the stream
     * is closed either way.
     */
    private Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) {
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(selectedImage);
            ExifInterface ei = null;
            if (Build.VERSION.SDK_INT > 23) {
                ei = new ExifInterface(input);
            } else {
                ei = new ExifInterface(selectedImage.getPath());
            }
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
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
        return img;
    }

    /**
     * Returns a rotated copy and recycles the source, so callers must use only the returned
     * bitmap.
     */
    private Bitmap rotateImage(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bmapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return bmapRotate;
    }

    /**
     * Scales the drawn signature to the configured size, shows it in the row found by tagId, and
     * stores it as a local uri with action type 2 under typeInsideId. The uri is also recorded
     * under "signature" plus tagId for the viewer.
     */
    private void uploadSignature(Bitmap signature) {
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
        // The main image is center-cropped to its frame; the preview loads the full image.
        Picasso.with(baseActivity).load(uri).fit().centerCrop().into(imageView);
        Picasso.with(baseActivity).load(uri).into(imageViewFake);
    }

    private Uri getImageUri(Context inContext, Bitmap inImage, String picturePath) {
        // The bitmap is written to a private cache file. Its URI string is what gets stored and
        // loaded.
        Uri uri = Utils.getImageUri(inContext, inImage);
        // Only named images are recorded; pictures-list images pass null.
        if (picturePath != null)
            bitMapPath.put(picturePath, uri.toString());
        return uri;
    }

    /**
     * Opens the stage-change dialog and requests the stage list with process(7). Both lists are
     * cleared first, so results from an earlier opening do not add up. OK maps spinner position p
     * to statusList entry p - 1, stores its key in Ids and the optional comment in remarks, then
     * sends process(4). Position 0 is the hint and shows a toast.
     */
    private void updateStatusDialog() {
        stageNames.clear();
        statusList.clear();
        if (updateStatusDialog != null && updateStatusDialog.isShowing()) {
            return;
        }
        if (updateStatusDialog == null) {
            updateStatusDialog = new Dialog(baseActivity);
            updateStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        updateStatusDialog.setContentView(R.layout.dialog_update_status);
        updateStatusDialog.show();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and height fitted to content.
        updateStatusDialog.getWindow().setLayout(-1, -2);

        Spinner statusSpn = updateStatusDialog.findViewById(R.id.spn_status);
        FontEditTextView commentEt = updateStatusDialog.findViewById(R.id.et_comment);
        FontTextView remarkTv = updateStatusDialog.findViewById(R.id.tv_remark);

        // The stage views are kept in fields because the stage response updates them after the
        // request returns.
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
        // The hint goes first so that real stages start at position 1.
        stageNames.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_stage)));
        if (statusList != null && statusList.size() > 0) {
            for (KeyValue status : statusList) {
                stageNames.add(status.getValue());
            }
        }
        // Type 1 gives the padded spinner face with a down-arrow icon.
        customSpinnerAdapter = new CustomSpinnerAdapter(stageNames, 1);
        statusSpn.setAdapter(customSpinnerAdapter);
        customSpinnerAdapter.notifyDataSetChanged();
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
                // Position 0 is the hint, so only a real stage is sent.
                if (statusSpn.getSelectedItemPosition() != 0) {
                    Ids = statusList.get(statusSpn.getSelectedItemPosition() - 1).getKey();
                    // An empty comment clears any earlier remarks value.
                    if (commentEt.getText().toString().length() > 0) {
                        remarks = commentEt.getText().toString();
                    } else {
                        remarks = null;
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

    /**
     * The remaining interface methods are not used by this dialog and return defaults; isAvailable
     * always reports true.
     */
    @Override
    public Object getEntity(int entityType) {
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
     * String adapter for form list fields, type 0, and the status spinner, type 1. A new TextView
     * is made for every call, and convertView is never reused. Position 0 is drawn in the hint
     * color on the closed spinner.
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
            // Only type 1 gets the padding and the arrow icon.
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
     * Adapter for the priority spinner. It shows each model's key and draws position 0 in the hint
     * color, both on the closed spinner and in the drop-down.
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
