package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.OrderAuditHistory;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.request.TicketRequestSend;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen dialog that creates a service request when serReqId is null and updates an existing
 * one otherwise. It is also the receiver for its API, date, form, location, customer/employee and
 * permission callbacks.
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


    private TextView header_title;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * A LinkedHashMap, so paths come back in the order they were added.
     */
    private LinkedHashMap<String,String> bitMapPath = new LinkedHashMap<>();
    private String typeInsideId = null, serReqId = null, Ids = null, remarks = null, priority = null,
            empCustId = null, rating = null, formId;
    private String type;
    private ProgressBar pb_loader,pb_loader_stage;
    private ScrollView sv_container;
    private ConfirmDialog newFragment;
    private TicketRequestSend ticketRequestSend;
    private LinkedHashMap<String, Object> typeDetailData = new LinkedHashMap<>();
    private List<KeyValue> statusList = new ArrayList<>();
    private Spinner spn_priority;
    private int tagId;
    private List<OrderAuditHistory> auditHistories = new ArrayList<>();
    private List<String> stageNames = new ArrayList<>();
    private Uri filepath;
    private FontTextView et_summary, tv_my_rating_review, tv_review_date, tv_review_msg;
    private Dialog stageHistoryDialog, dialogRating, notesDialog,updateStatusDialog;
    private FormType formType;
    private ImageView iv_close;
    private S3Uploader s3uploaderObj;
    private OrderFormOp customer;
    private OrderFormOp employee;
    private Notes notes;
    private CustomSpinnerAdapter customSpinnerAdapter;
    private MulImageData mulImageData;
    private GeoData geoData = null;
    private List<OrderFormOp> customers = new ArrayList<>();
    private List<OrderFormOp> employees = new ArrayList<>();
    private List<AddFormField> typeOrderFields = new ArrayList<>();
    private Map<Integer, View> bitView = new HashMap<>();
    private boolean edit = true;
    /**
     * Kept so the anonymous listeners below can reach the dialog without qualifying this.
     */
    private TicketDialog instance = this;

    /**
     * The context must be a BaseActivity, or the cast below throws ClassCastException. A null
     * serReqId selects add mode; any non-null value selects edit mode.
     */
    public TicketDialog(Context context, String serReqId, String empCustId) {
        super(context, R.style.full_screen_dialog);
        // requestFeature must run before any content is set, and setContentView only happens in
        // onCreate. Moving this after it would make the window throw.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The activity is kept for resources, locale lookups and permission checks used throughout
        // the dialog.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.serReqId = serReqId;
        this.empCustId = empCustId;
        s3uploaderObj = new S3Uploader(baseActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_ticket);
        // Runs after setContentView so the layout's own size does not override the full-screen
        // window size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View v = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // Color.parseColor throws IllegalArgumentException if the configured colour string is not
        // a valid colour, so a bad config value fails the whole dialog here.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(),v);
        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),header_title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

        // Both branches style the same set of views. The only difference is which header colour
        // they use: the header background colour when isBg is set, the slider colour otherwise.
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
        // Raw list because the adapter takes SpinnerFakeModel items. With no task filters it stays
        // empty, and the spinner shows no choices.
        List items = new ArrayList<>();
        if(application.getConfig()!=null &&application.getConfig().getTaskFilters()!=null&& application.getConfig().getTaskFilters().size()>0)
        {
            // Position 0 is a "select" placeholder whose key and value are the same localized
            // text. The selection listener treats position 0 as "no priority" and never stores
            // this key.
            items.add(new SpinnerFakeModel(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select)),Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select))));
            // Each filter entry's key becomes the priority that is stored, so spinner order
            // follows the map's iteration order.
            for (Map.Entry entry : application.getConfig().getTaskFilters().entrySet()) {
                items.add(new SpinnerFakeModel(entry.getKey().toString(), entry.getValue().toString()));
            }
        }
        PrioritySpinnerAdapter prioritySpinnerAdapter = new PrioritySpinnerAdapter(items);
        spn_priority.setAdapter(prioritySpinnerAdapter);
        prioritySpinnerAdapter.notifyDataSetChanged();
        // Starts on the placeholder, so a freshly opened form has no priority chosen.
        spn_priority.setSelection(0);
        // the edit mode
        if (this.serReqId != null) {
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
            // Add mode has nothing to fetch first, so the form is shown at once and the loader
            // hidden. The action button and notes icon are hidden because they only apply to an
            // existing request.
            rl_container.setVisibility(View.VISIBLE);
            pb_loader.setVisibility(View.GONE);
            btn_action.setVisibility(View.GONE);
            iv_notes.setVisibility(View.GONE);
            et_title.setVisibility(View.VISIBLE);
            nsvSummary.setVisibility(View.GONE);
            // The priority listener is attached only in this branch of onCreate.
            spnPriorityListner();
        }
        // The stage-history dialog opens only when at least one audit entry exists. A tap on an
        // empty or null history does nothing.
        rl_timeline_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(auditHistories!=null&&auditHistories.size()>0){
                    stageHistoryDialog();
                }
            }
        });

        iv_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the request dialog with code 0 from the notes icon. The icon is hidden in
                // add mode, so this is reached only in edit mode when the permission makes it
                // visible.
                sendRequestDialog(0);
            }
        });
    }

    /**
     * Keeps the priority field in step with the spinner. Picking a real entry sets it to that
     * entry's key, and picking the placeholder clears it to null.
     */
    private void spnPriorityListner() {
        spn_priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                SpinnerFakeModel item = (SpinnerFakeModel) parent.getItemAtPosition(position);
                // Spinner also reports its initial selection through this callback. Because that
                // selection is the placeholder at position 0, the first callback leaves priority
                // null instead of choosing a value.
                if (position != 0) {
                    priority = item.getKey();
                    // Only an existing request reacts at once, by opening the request dialog with
                    // code 2. In add mode the chosen priority is just held in the field.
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
}
