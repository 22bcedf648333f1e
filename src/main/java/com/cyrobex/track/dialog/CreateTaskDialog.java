/*
 * A full-screen dialog that creates a new employee task, or loads an existing one to edit or show
 * read-only. The constructor picks the mode and onCreate binds and themes the views, fills the
 * priority and repeat spinners, and starts loading when a task or task id was given. Picker
 * dialogs report back through getTaskType, getPlace, getCustomer and getEmployee, and choosing a
 * task type chains a form fetch into a customer and employee fetch. Submitting runs validation,
 * validationNext and sendData in that order, which ends in a create or update call. Every API call
 * passes an int code that onResponse uses to pick its handler, and all these steps share the
 * selection fields below.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.employee.EmpTaskFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.Interval;
import com.cyrobex.track.model.IntervalRange;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.model.TaskList;
import com.cyrobex.track.model.TaskTime;
import com.cyrobex.track.request.CreateEmpTaskRequest;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.EmpTaskDetailResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TaskListResponse;
import com.cyrobex.track.response.TicketCustEmpResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.androidaudiorecorder.AndroidAudioRecorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The dialog is its own listener for view clicks, API results, picker callbacks and permission
 * results. Each call into TrackAPIManager passes `instance` as the callback, so results come back
 * to onResponse with the code that process was given.
 */
public class CreateTaskDialog extends Dialog implements View.OnClickListener,
        APICallBack, OnGetFormFields, OnSerReqCusEmp, PermissionReceiver {
    private FormType formType;
    private Place placesResponse;
    private TaskList taskList;
    /**
     * Options of the interval spinner, rebuilt on every frequency selection. Index 0 is always a
     * placeholder with key 0, and the rest is the chosen frequency's range. sendData indexes this
     * list by the spinner position, so it must hold the same items as the adapter.
     */
    private List<IntervalRange> intervalRanges = new ArrayList<>();
    /**
     * Options of the frequency spinner: a placeholder at index 0, then the configured customer
     * intervals. autoFillData searches it by key to restore a saved frequency, and sendData reads
     * the key at the selected position.
     */
    private List<Interval> intervals = new ArrayList<>();
    private RelativeLayout rl_address;
    private FontTextView tv_place_name, tv_assign_to, tv_task_type, tv_start_date, tv_end_date, tv_add_more_fields;
    private ScrollView sv_container;
    private FontEditTextView et_title, et_address, et_description;
    private OrderFormOp customer;
    private OrderFormOp employee;
    private Spinner spn_priority;
    private Calendar startDate, endDate;
    private LinearLayout ll_btn, ll_add_more_field, ll_date, ll_start_date, ll_end_date, ll_middle_view;
    /**
     * Maps each extra-field key box to its value box, in the order the rows were added. The remove
     * button takes a row out of both this map and the layout, so the map always matches the
     * visible rows that sendData and validateMoreAddedData read.
     */
    private LinkedHashMap<FontEditTextView, FontEditTextView> add_more_view = new LinkedHashMap<>();
    /**
     * Stays null while the placeholder is selected. validationNext refuses to send until it holds
     * a non-empty value.
     */
    private String priority = null;
    private AddFormField addFormField;
    /**
     * Either "PLACE" or "CUSTOMER", set from a loaded task or from the chosen form. It decides
     * which picker the place row opens and whether sendData sends a place id or a customer id.
     */
    private String dataType = "PLACE";
    /**
     * Form id of the task type, sent with the detail fetch (code 2) and the form fetch (code 3).
     * It is taken from the task, the picked type or the form response.
     */
    private String formId = null;
    private TextView header_title;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private RelativeLayout rl_container, rl_disable_date;
    private CreateEmpTaskRequest createEmpTaskRequest;
    private ProgressBar pb_loader;
    private RelativeLayout rl_description;
    /**
     * When false, addMoreFieldView builds read-only rows without a remove button. onResponse sets
     * it before autoFillData builds the saved rows.
     */
    private boolean edit = true;
    /**
     * Filled by the code 5 response. The assign-to row opens its picker only when `employees` is
     * non-empty.
     */
    private List<OrderFormOp> customers = new ArrayList<>();
    private List<OrderFormOp> employees = new ArrayList<>();
    private CheckBox cb_repeat;
    private Spinner spn_frequency, spn_interval;
    /**
     * Lets anonymous listeners reach the dialog, because `this` inside them refers to the listener
     * object.
     */
    private CreateTaskDialog instance = this;
    private FontTextView tv_task_action, tv_place_heading;

    private ImageView iv_place_arrow, iv_task_type_arrow, iv_assign_to_arrow, iv_priority_arrow;
    private EmpTaskFragment empTaskFragment;
    private String taskId;

    /**
     * The arguments choose the mode. With both taskList and taskId null the dialog creates a task.
     * With taskList it loads that task's details. With only taskId it fetches the task first. The
     * context must be a BaseActivity, since it is cast to one.
     */
    public CreateTaskDialog(Context context, TaskList taskList,
                            String taskId, EmpTaskFragment empTaskFragment) {
        super(context, R.style.full_screen_dialog);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Throws ClassCastException if the dialog is opened from any context that is not a
        // BaseActivity.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.taskList = taskList;
        this.taskList = taskList;
        this.empTaskFragment = empTaskFragment;
        this.taskId = taskId;
    }

    /**
     * Created once on the first rating tap and reused after that. ratingDialog checks it to avoid
     * opening a second copy.
     */
    private Dialog dialogRating;

    /**
     * Binds every view, applies the configured colors, fills the spinners and starts loading when
     * editing. The steps that depend on the server run later, through onResponse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_emp_create_task);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Runs before the views are bound so a reused instance starts with no selections. It also
        // clears `intervals`, which is filled again below and would otherwise get duplicate
        // entries.
        reset();

        RelativeLayout rl_repeat  = (RelativeLayout) findViewById(R.id.rl_repeat);
        cb_repeat = (CheckBox) findViewById(R.id.cb_right);
        tv_place_heading = (FontTextView) findViewById(R.id.tv_place_heading);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        ll_middle_view = (LinearLayout) findViewById(R.id.ll_middle_view);
        LinearLayout ll_freq_interval = (LinearLayout) findViewById(R.id.ll_freq_interval);
        spn_frequency = (Spinner) findViewById(R.id.spn_frequency);
        spn_interval = (Spinner) findViewById(R.id.spn_interval);
        RelativeLayout rl_date_box = (RelativeLayout) findViewById(R.id.rl_date_box);
        rl_disable_date = (RelativeLayout) findViewById(R.id.rl_disable_date);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        ll_end_date = (LinearLayout) findViewById(R.id.ll_end_date);
        rl_description = (RelativeLayout) findViewById(R.id.rl_description);
        ll_start_date = (LinearLayout) findViewById(R.id.ll_start_date);
        FontTextView tv_date = (FontTextView) findViewById(R.id.tv_date);


        rl_container = (RelativeLayout) findViewById(R.id.rl_container);

        //header Layout
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        View view_boarder = findViewById(R.id.view_boarder);
        header_title = (TextView) findViewById(R.id.title);
        header_title.setVisibility(View.GONE);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        tv_task_action = (FontTextView) findViewById(R.id.tv_task_action);

        // Only create mode shows the form and title at once. In the loading modes autoFillData
        // makes the container visible once the details arrive.
        if (taskList == null && taskId == null) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_task)));
            tv_task_action.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create)));
            rl_container.setVisibility(View.VISIBLE);
            header_title.setVisibility(View.VISIBLE);
            pb_loader.setVisibility(View.GONE);
        }

        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);


        // The header logo closes the dialog without saving anything.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });

        ll_add_more_field = (LinearLayout) findViewById(R.id.ll_add_more_field);
        // Starts with no extra-field rows. Saved rows are added by autoFillData and new ones by
        // the add-more link.
        ll_add_more_field.removeAllViews();
        sv_container = (ScrollView) findViewById(R.id.sv_container);
        tv_add_more_fields = (FontTextView) findViewById(R.id.tv_add_more_fields);
        tv_place_name = (FontTextView) findViewById(R.id.tv_place_name);
        tv_assign_to = (FontTextView) findViewById(R.id.tv_assign_to);
        tv_task_type = (FontTextView) findViewById(R.id.tv_task_type);
        tv_start_date = (FontTextView) findViewById(R.id.tv_start_date);
        tv_end_date = (FontTextView) findViewById(R.id.tv_end_date);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        LinearLayout menu_btn_container = (LinearLayout) findViewById(R.id.ll_header);
        RelativeLayout rl_place_name = (RelativeLayout) findViewById(R.id.rl_place_name);
        RelativeLayout rl_task_type = (RelativeLayout) findViewById(R.id.rl_task_type);
        RelativeLayout rl_assign_to = (RelativeLayout) findViewById(R.id.rl_assign_to);
        RelativeLayout rl_priority = (RelativeLayout) findViewById(R.id.rl_priority);
        RelativeLayout rl_start = (RelativeLayout) findViewById(R.id.rl_start);
        RelativeLayout rl_end = (RelativeLayout) findViewById(R.id.rl_end);
        et_address = (FontEditTextView) findViewById(R.id.et_address);
        // Not user-editable. The address is shown from the picked place or the loaded task.
        et_address.setEnabled(false);
        et_description = (FontEditTextView) findViewById(R.id.et_description);
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        spn_priority = (Spinner) findViewById(R.id.spn_priority);
        RelativeLayout rl_address_box = (RelativeLayout) findViewById(R.id.rl_address_box);
        RelativeLayout rl_description_box = (RelativeLayout) findViewById(R.id.rl_description_box);

        iv_place_arrow = (ImageView) findViewById(R.id.iv_place_arrow);
        iv_task_type_arrow = (ImageView) findViewById(R.id.iv_task_type_arrow);
        iv_assign_to_arrow = (ImageView) findViewById(R.id.iv_assign_to_arrow);
        iv_priority_arrow = (ImageView) findViewById(R.id.iv_priority_arrow);

        ImageView iv_start_date = (ImageView) findViewById(R.id.iv_start_date);
        ImageView iv_end_date = (ImageView) findViewById(R.id.iv_end_date);

        FontTextView header_location = (FontTextView) findViewById(R.id.tv_address);
        FontTextView header_desc = (FontTextView) findViewById(R.id.tv_description);

        rl_end.setOnClickListener(this);
        rl_assign_to.setOnClickListener(this);
        rl_task_type.setOnClickListener(this);
        rl_start.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        rl_place_name.setOnClickListener(instance);
        tv_add_more_fields.setOnClickListener(instance);

        iv_start_date.setColorFilter(Color.BLACK);
        iv_end_date.setColorFilter(Color.BLACK);

        // Draws a 2 px bottom underline in the theme color under the add-more link (see
        // getUnderLineColor).
        tv_add_more_fields.setBackground(getUnderLineColor());
        ImageView iv_map_icon = (ImageView) findViewById(R.id.iv_map_icon);
        iv_map_icon.setOnClickListener(this);

        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // Both branches style the same views. The only difference is the color source: the header
        // background color when isBg is true, otherwise the slider color. Color.parseColor throws
        // IllegalArgumentException on a color string it cannot parse.
        if (application.getConfig().getUi().isBg()) {
            menu_btn_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_btn.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_add_more_fields.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_place_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_task_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_assign_to.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_priority.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_start.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_end.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_address_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));


            iv_place_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_task_type_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_map_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_assign_to_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_priority_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            header_location.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            header_desc.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_date_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_date.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

            rl_repeat.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_frequency.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_interval.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {

            menu_btn_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_btn.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_add_more_fields.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_place_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_task_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_assign_to.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_priority.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_start.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_end.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_address_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_place_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_task_type_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_assign_to_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_priority_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            iv_map_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            header_location.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            header_desc.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_date_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_date.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            rl_repeat.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_frequency.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_interval.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }

        //Adapter for Task priority
        List<SpinnerFakeModel> spnTaskPriorityType = new ArrayList<>();
        // The localized "select" text goes first as a placeholder, with the same text as key and
        // value. One item per task filter entry follows, in the map's iteration order. With no
        // filters configured the list stays empty and the spinner has no items.
        if (application.getConfig() != null && application.getConfig().getTaskFilters() != null &&
                application.getConfig().getTaskFilters().size() > 0) {
            spnTaskPriorityType.add(new SpinnerFakeModel(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))));
            Iterator entries = application.getConfig().getTaskFilters().entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                spnTaskPriorityType.add(new SpinnerFakeModel(entry.getKey().toString(), entry.getValue().toString()));
            }
        }

        PrioritySpinnerAdapter prioritySpinnerAdapter = new PrioritySpinnerAdapter(spnTaskPriorityType);
        spn_priority.setAdapter(prioritySpinnerAdapter);
        prioritySpinnerAdapter.notifyDataSetChanged();
        spn_priority.setSelection(0);
        // Position 0 is the placeholder and maps to null, so validationNext reports a missing
        // priority. Any other position stores the entry's key, which is also the text the adapter
        // shows.
        spn_priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerFakeModel model = (SpinnerFakeModel) parent.getItemAtPosition(position);
                if (position != 0) {
                    priority = model.getKey();
                } else {
                    priority = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Edit mode with a task object goes straight to the detail fetch (code 2), using the
        // task's form id. With only an id it fetches the task first (code 4), and that response
        // then triggers code 2.
        if (taskList != null) {
            formId = taskList.getFormId();
            process(2);
        }else if(taskId != null) {
            process(4);
        }
        // Checking shows the frequency and interval row. Both spinners go back to their
        // placeholders unless the loaded task already repeats, so restored values are not wiped.
        // Unchecking only hides the row, and sendData then ignores both spinners.
        cb_repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    ll_freq_interval.setVisibility(View.VISIBLE);
                    if(taskList == null || !taskList.isRepeatT()){
                        spn_frequency.setSelection(0);
                        spn_interval.setSelection(0);
                    }
                }else {
                    ll_freq_interval.setVisibility(View.GONE);
                }
            }
        });

        //Adapter for frequency type
        if (application.getConfig().getCustomer().getInterval() != null) {

            // set adapter for frequency Type
            intervals.add(new Interval(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_freq))));
            intervals.addAll(application.getConfig().getCustomer().getInterval());
            // The adapter gets a copy of `intervals`. Since the list is not changed after this
            // point, adapter positions and list indexes keep matching for sendData and
            // autoFillData.
            ObjectSpinnerAdapter frequencyTypeSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(intervals), baseActivity, 3);
            spn_frequency.setAdapter(frequencyTypeSpinnerAdapter);
            frequencyTypeSpinnerAdapter.notifyDataSetChanged();


            // set adapter for interval
            intervalRanges.add(new IntervalRange(0, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_interval))));
            ObjectSpinnerAdapter customerTypeSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(intervalRanges), baseActivity, 4);
            spn_interval.setAdapter(customerTypeSpinnerAdapter);
            customerTypeSpinnerAdapter.notifyDataSetChanged();

        }

        // Each frequency choice rebuilds the interval options as the placeholder plus that
        // frequency's range, then installs a new adapter, which puts the interval selection back
        // at 0. For a loaded task the saved interval key is selected again. Example: a frequency
        // whose range has keys 1 to 4 gives the list [0,1,2,3,4], and a saved interval of 3 is
        // found at index 3.
        spn_frequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                intervalRanges.clear();
                intervalRanges.add(new IntervalRange(0, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_interval))));

                if (position != 0) {
                    Interval interval = (Interval) parent.getItemAtPosition(position);
                    intervalRanges.addAll(interval.getRange());
                }

                ObjectSpinnerAdapter customerTypeSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(intervalRanges), baseActivity, 4);
                spn_interval.setAdapter(customerTypeSpinnerAdapter);
                customerTypeSpinnerAdapter.notifyDataSetChanged();

                if(taskList != null && taskList.getIntervalT() != null && !intervalRanges.isEmpty()) {
                    int i = 0;
                    for (IntervalRange range: intervalRanges) {
                        if(range.getKey() == taskList.getIntervalT()) {
                            spn_interval.setSelection(i);
                            break;
                        }
                        i++;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Handles taps on the rows, the submit button, the add-more link and the map icon, dispatching
     * on the view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_btn:
                // A loaded task is submitted only when it is editable; taps on a non-editable task
                // do nothing. In create mode every tap runs validation.
                if (taskList != null) {
                    if (taskList.isEditable()) {
                        // edit task
                        validation();
                    }

                } else {
                    // create task
                    validation();
                }
                break;
            case R.id.rl_task_type:
                // Opens the task type picker with the current type passed in. The choice returns
                // through getTaskType, which starts the form fetch.
                baseActivity.showTaskTypeListDialog(instance, formType, "TASK", "PUBLISHED");
                break;

            case R.id.rl_place_name:
                // Customer mode opens the customer picker for the task type's form. Otherwise the
                // place picker opens.
                if (dataType != null && dataType.equals("CUSTOMER") && customers != null) {
                    baseActivity.showTaskCustomerDialog(instance, customer, formType.getId());
                } else {
                    baseActivity.showPlaceListDialog(instance, placesResponse);
                }
                break;

            // Before opening, each employee is marked selected or not by comparing ids with the
            // current choice. With no current choice the flags are left as they were. Nothing
            // opens until the code 5 response has filled the list, and the pick returns through
            // getEmployee.
            case R.id.rl_assign_to:
                if (employees != null && employees.size() > 0) {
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

            case R.id.rl_start:
                datePickerStart();
                break;

            case R.id.rl_end:
                datePickerEnd();
                break;
            // A new empty row is added only when every existing row has both a key and a value.
            // Before the first submit attempt createEmpTaskRequest is null, so
            // validateMoreAddedData returns true without checking the rows.
            case R.id.tv_add_more_fields:
                if (validateMoreAddedData()) {
                    addMoreFieldView(null, null);
                    // The scroll is posted so it runs after the new row has been laid out.
                    // Scrolling at once would stop at the old bottom of the content.
                    sv_container.post(new Runnable() {
                        @Override
                        public void run() {
                            sv_container.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.fill_field)), Toast.LENGTH_SHORT);
                }
                break;

            // For a loaded task with a place, the map uses a freshly picked place when it has
            // coordinates, and otherwise the task's stored place. In create mode the map opens
            // only after a place has been picked.
            case R.id.iv_map_icon:

                if (taskList != null && taskList.getPlace() != null) {
                    if (placesResponse != null && placesResponse.getLat() != null && placesResponse.getLng() != null) {
                        baseActivity.showOnMap(new MapModel(placesResponse.getLat(), placesResponse.getLng(),
                                placesResponse.getAddress(),
                                placesResponse != null ? placesResponse.getTitle() : null, null));
                    } else {
                        baseActivity.showOnMap(new MapModel(taskList.getPlace().getLat(), taskList.getPlace().getLng(),
                                taskList.getPlace().getAddress(),
                                taskList.getPlace() != null ? taskList.getPlace().getTitle() : null, null));
                    }

                } else {
                    if (placesResponse != null) {
                        baseActivity.showOnMap(new MapModel(placesResponse.getLat(), placesResponse.getLng(),
                                placesResponse.getAddress(),
                                placesResponse != null ? placesResponse.getTitle() : null, null));
                    }
                }
                break;
        }
    }

    /**
     * Copies a loaded task into the fields and into the selection state that validationNext and
     * sendData read, so an unchanged task can be submitted again as it is. It also shows the
     * content container, which stays hidden until now in the loading modes.
     */
    private void autoFillData(TaskList taskList) {
        rl_container.setVisibility(View.VISIBLE);
        et_title.setText(taskList.getTitle());
        et_title.setSelection(et_title.getText().length());

        // Setting the checkbox fires its listener, which shows the repeat row. Because the task
        // repeats, the listener does not reset the spinners chosen next.
        cb_repeat.setChecked(taskList.isRepeatT());
        // Finds the saved frequency by key in `intervals` and selects its position. The frequency
        // listener then rebuilds the interval list and selects the saved interval.
        if(taskList.isRepeatT() && Utils.isNotEmpty(taskList.getInterval())) {
            if(!intervals.isEmpty()){
                int position = 0;
                for(Interval interval: intervals) {
                    if(interval.getKey().equals(taskList.getInterval())) {
                        spn_frequency.setSelection(position);
                        break;
                    }
                    position++;
                }
            }
        }

        // Builds a form type from the task's form id and title so validationNext passes and
        // sendData sends the same form without the picker being used.
        if (formType == null) {
            formType = new FormType();
        }
        formType.setId(taskList.getFormId());
        formType.setTitle(taskList.getFormTitle());


        tv_task_type.setText(taskList.getFormTitle());
        tv_task_type.setTextColor(Color.BLACK);
        ll_middle_view.setVisibility(View.VISIBLE);
        if (taskList.getPlace() != null && taskList.getPlace().getAddress() != null) {
            rl_address.setVisibility(View.VISIBLE);
            et_address.setText(taskList.getPlace().getAddress());
            et_address.setSelection(et_address.getText().length());
        } else {
            rl_address.setVisibility(View.GONE);
        }

        // A customer takes precedence over a place when the task has both. The customer object is
        // rebuilt from the stored name and id, which is all sendData and the picker need.
        if (taskList.getEmpCustomerId() != null && taskList.getEmpCustomer() != null) {
            dataType = "CUSTOMER";
            customer = new OrderFormOp(taskList.getEmpCustomer(), taskList.getEmpCustomerId());
            tv_place_name.setText(taskList.getEmpCustomer());
            tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_customer)));

        } else if (taskList.getPlaceId() != null && taskList.getPlace() != null) {
            dataType = "PLACE";
            if (placesResponse == null) {
                placesResponse = new Place();
            }

            placesResponse.setId(taskList.getPlaceId());
            if (taskList.getPlace().getTitle() != null) {
                placesResponse.setTitle(taskList.getPlace().getTitle());
                tv_place_name.setText(taskList.getPlace().getTitle());
            }
            tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_name)));

        }
        tv_place_name.setTextColor(Color.BLACK);
        // Rebuilds the assignee from the task's asset id and name so the picker marks it and
        // sendData sends the same asset id.
        if (employee == null) {
            employee = new OrderFormOp();
        }
        employee.setId(taskList.getAssetId());
        employee.setName(taskList.getEmpName());
        tv_assign_to.setText(taskList.getEmpName());
        tv_assign_to.setTextColor(Color.BLACK);

        // Walks the filters in the same order that built the spinner and selects the match plus
        // one, to skip the placeholder. Example: with filters High, Medium, Low and a task
        // priority of "Medium", the index is 1, so selection 2 is chosen.
        if (application.getConfig() != null && application.getConfig().getTaskFilters() != null &&
                application.getConfig().getTaskFilters().size() > 0) {
            priority = application.getConfig().getTaskFilters().get(taskList.getPriority());
            int position = 0;
            Iterator entries = application.getConfig().getTaskFilters().entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                if (taskList.getPriority() != null) {
                    if (taskList.getPriority().equals(entry.getKey().toString()))
                        spn_priority.setSelection(position + 1);
                    position++;
                }


            }
        }

        // Start and end are rebuilt as Calendars so sendData can send them back and datePickerEnd
        // can use the start as its minimum date.
        if (taskList.getStart() != null) {
            startDate = Calendar.getInstance();
            startDate.setTimeInMillis(taskList.getStart());
            tv_start_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart())));
            tv_start_date.setTextColor(baseActivity.getResources().getColor(R.color.black));

        }


        if (taskList.getEnd() != null) {
            endDate = Calendar.getInstance();
            endDate.setTimeInMillis(taskList.getEnd());
            tv_end_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getEnd())));
            tv_end_date.setTextColor(baseActivity.getResources().getColor(R.color.black));
        }
        if (taskList.getDesc() != null && taskList.getDesc().length() > 0) {
            rl_description.setVisibility(View.VISIBLE);
            et_description.setText(taskList.getDesc());
            et_description.setSelection(et_description.getText().length());
        } else {
            rl_description.setVisibility(View.GONE);
        }


        // Each saved info entry becomes one extra-field row. Whether the rows can be edited
        // depends on `edit`, which onResponse has already set.
        if (taskList.getInfo() != null && taskList.getInfo().size() > 0) {
            Iterator entries = taskList.getInfo().entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                addMoreFieldView(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        // A task that has started or finished shows a read-only timeline of its timestamps instead
        // of the start and end pickers. The status must be non-null here, because equals is called
        // on it directly.
        if (taskList.getStatus().equals("INPROGRESS") || taskList.getStatus().equals("COMPLETED")) {
            rl_disable_date.setVisibility(View.VISIBLE);
            ll_start_date.setVisibility(View.GONE);
            ll_end_date.setVisibility(View.GONE);
            // For INPROGRESS the timeline holds the scheduled start and the actual start.
            // COMPLETED adds the completion time, and each entry appears only when its timestamp
            // is non-null.
            ArrayList<TaskTime> list = new ArrayList<>();
            if (taskList.getStatus() != null) {
                if (taskList.getStatus().equals("PENDING")) {
                    if (taskList.getStart() != null) {
                        list.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_start)),
                                TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart())), "START"));
                    }
                    if (taskList.getEnd() != null) {
                        list.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_end)),
                                TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getEnd())), "END"));
                    }
                } else if (taskList.getStatus().equals("INPROGRESS")) {
                    if (taskList.getStart() != null) {
                        list.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_start)),
                                TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart())), "START"));
                    }
                    if (taskList.getStarted() != null) {
                        list.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_started)),
                                TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStarted())), "STARTED"));
                    }
                } else if (taskList.getStatus().equals("COMPLETED")) {
                    if (taskList.getStart() != null) {
                        list.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_start)),
                                TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart())), "START"));
                    }

                    if (taskList.getStarted() != null) {
                        list.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_started)),
                                TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStarted())), "STARTED"));
                    }

                    if (taskList.getComplete() != null) {
                        list.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_completed)),
                                TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getComplete())), "COMPLETED"));
                    }
                }
            }
            // Passes 1 when the task was completed after its scheduled end, which highlights the
            // completed row. Example: an end of 10:00 and a completion at 10:30 gives 1, while a
            // completion at 09:50 gives 0.
            if (taskList.getComplete() != null && taskList.getEnd() != null) {
                if (getDate(taskList.getComplete()).after(getDate(taskList.getEnd()))) {
                    stopView(list, 1, taskList.getStatus());
                } else {
                    stopView(list, 0, taskList.getStatus());
                }

            } else {
                stopView(list, 0, taskList.getStatus());
            }

        } else {
            rl_disable_date.setVisibility(View.GONE);
            ll_start_date.setVisibility(View.VISIBLE);
            ll_end_date.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the timeline with one inflated row per entry. lateFalse set to 1 colors the
     * COMPLETED row in the theme color and makes its time show a hint popup on tap. The status
     * decides which row swaps its dot for the marker: the STARTED row blinks for INPROGRESS, and
     * the COMPLETED row shows the marker without animation.
     */
    private void stopView(ArrayList<TaskTime> list, int lateFalse, String status) {
        ll_date.removeAllViews();
        if (list.size() > 0) {
            int i = 1;
            for (TaskTime taskTime : list) {

                View view = LayoutInflater.from(baseActivity).inflate(R.layout.task_time_view_detail, null);

                ImageView iv_dot = (ImageView) view.findViewById(R.id.iv_dot);
                ImageView iv_line = (ImageView) view.findViewById(R.id.iv_line);
                FontTextView tv_time = (FontTextView) view.findViewById(R.id.tv_time);
                FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                RelativeLayout rl_animate = (RelativeLayout) view.findViewById(R.id.rl_animate);

                ImageView iv_animate = (ImageView) view.findViewById(R.id.iv_animate);

                tv_time.setText(taskTime.getDate());
                tv_title.setText(" (" + taskTime.getTitle() + ")");

                tv_time.setTextSize(15f);
                tv_title.setTextSize(15f);
                // `i` counts from 1, so the row where it equals the list size is the last one, and
                // its connecting line is hidden. Example: with 3 entries, rows 1 and 2 show a line
                // and row 3 does not.
                if (list.size() == i) {
                    iv_line.setVisibility(View.GONE);
                } else {
                    iv_line.setVisibility(View.VISIBLE);
                }
                if (application.getConfig().getUi().isBg()) {
                    iv_animate.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    iv_animate.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }

                if (lateFalse == 1 && taskTime.getTimeType().equals("COMPLETED")) {
                    if (application.getConfig().getUi().isBg()) {
                        tv_time.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                        tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        tv_time.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }


                    tv_time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AndroidUtils.popUpWindow(view, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.completed_time_hint)), baseActivity, application, Gravity.NO_GRAVITY);
                        }
                    });

                } else {
                    tv_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    tv_title.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    // Clears any tap handler so only the late completion row shows the hint.
                    tv_time.setOnClickListener(null);
                }
                if (status != null) {
                    if (status.equals("PENDING")) {
                        if (taskTime.getTimeType() != null && taskTime.getTimeType().equals("START")) {
                            iv_dot.setVisibility(View.GONE);
                            rl_animate.setVisibility(View.VISIBLE);
                            iv_animate.startAnimation(AnimationUtils.loadAnimation(baseActivity.getApplicationContext(), R.anim.blinking_animation));
                        }
                    } else if (status.equals("INPROGRESS")) {
                        if (taskTime.getTimeType() != null && taskTime.getTimeType().equals("STARTED")) {
                            iv_dot.setVisibility(View.GONE);
                            rl_animate.setVisibility(View.VISIBLE);
                            iv_animate.startAnimation(AnimationUtils.loadAnimation(baseActivity.getApplicationContext(), R.anim.blinking_animation));
                        }
                    } else if (status.equals("COMPLETED")) {
                        if (taskTime.getTimeType() != null && taskTime.getTimeType().equals("COMPLETED")) {
                            iv_dot.setVisibility(View.GONE);
                            rl_animate.setVisibility(View.VISIBLE);
                        }
                    }
                }
                i++;
                ll_date.addView(view);
            }

        }

    }

    /**
     * Wraps epoch milliseconds in a Calendar for the default time zone so autoFillData can compare
     * completion and end with after().
     */
    public Calendar getDate(final long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Clears the selection state and the option lists. edit, dataType, priority and formId keep
     * their values.
     */
    private void reset() {
        add_more_view.clear();
        employee = null;
        customer = null;
        employees.clear();
        customers.clear();
        formType = null;
        placesResponse = null;
        startDate = null;
        endDate = null;
        intervalRanges.clear();
        intervals.clear();
    }

    /**
     * Uses the theme color (the header background when isBg is true, otherwise the slider color)
     * as the stroke and white as the fill. The fill is inset by 2 px at the bottom only, which
     * leaves a bottom underline.
     */
    private LayerDrawable getUnderLineColor() {
        Color.parseColor("#000000");
        int color = application.getConfig().getUi().isBg() ? Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()) :
                Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider());

        return getBorders(Color.WHITE, color, 0, 0, 0, 2);
    }

    /**
     * Builds a fresh request from the current fields, replacing the one validation created. It
     * relies on validationNext having checked that formType, employee and startDate are set. The
     * repeat keys are read by spinner position from the lists that mirror the adapters, and
     * validation has already made sure neither position is the placeholder.
     */
    private void sendData() {
        createEmpTaskRequest = new CreateEmpTaskRequest();
        createEmpTaskRequest.setTitle(et_title.getText().toString());
        createEmpTaskRequest.setRepeatT(cb_repeat.isChecked());
        if(cb_repeat.isChecked()) {
            createEmpTaskRequest.setInterval(intervals.get(spn_frequency.getSelectedItemPosition()).getKey());
            createEmpTaskRequest.setIntervalT(intervalRanges.get(spn_interval.getSelectedItemPosition()).getKey());
        }
        createEmpTaskRequest.setFormId(formType.getId());

        // Exactly one of customer id or place id is sent, chosen by dataType. If the object for
        // that type is null, neither is sent.
        if (dataType != null && dataType.equals("CUSTOMER") && customer != null) {
            createEmpTaskRequest.setEmpCustomerId(customer.getId());
        } else if (dataType != null && dataType.equals("PLACE") && placesResponse != null) {
            createEmpTaskRequest.setPlaceId(placesResponse.getId());
        }
        createEmpTaskRequest.setAssetId(employee.getId());
        createEmpTaskRequest.setPriority(priority);
        createEmpTaskRequest.setStartTime(startDate.getTimeInMillis());
        // The end time is optional and is left out when it was never picked.
        if (endDate != null) {
            createEmpTaskRequest.setEndTime(endDate.getTimeInMillis());
        }
        if (!et_description.getText().toString().trim().isEmpty()) {
            createEmpTaskRequest.setDesc(et_description.getText().toString());
        }

        // Keys come from the left boxes, so rows with the same key collapse and the last row wins.
        // The HashMap also does not keep the row order.
        HashMap<String, String> hashMap = new HashMap<>();
        if (add_more_view != null && add_more_view.size() > 0) {
            Iterator myVeryOwnIterator = add_more_view.entrySet().iterator();
            Map.Entry<FontEditTextView, FontEditTextView> pairs;
            hashMap.clear();
            while (myVeryOwnIterator.hasNext()) {
                pairs = (Map.Entry) myVeryOwnIterator.next();
                FontEditTextView left_data = pairs.getKey();
                FontEditTextView right_data = pairs.getValue();
                hashMap.put(left_data.getText().toString(), right_data.getText().toString());
            }
            createEmpTaskRequest.setInfo(hashMap);
        }
        // A loaded task is updated with its id (code 1). Otherwise a new task is created (code 0).
        if(taskList != null) {
            process(1);
        }else {
            process(0);
        }
    }

    /**
     * Returns false if any row has an empty key or value. The check does not trim, so a space
     * counts as filled. As a side effect it stores the complete rows on the current request. It
     * returns true when there is no request yet or no rows at all.
     */
    private boolean validateMoreAddedData() {
        HashMap<String, String> hashMap = new HashMap<>();
        boolean dissmiss = true;
        if (createEmpTaskRequest != null && add_more_view != null && add_more_view.size() > 0) {
            Iterator myVeryOwnIterator = add_more_view.entrySet().iterator();
            Map.Entry<FontEditTextView, FontEditTextView> pairs;
            hashMap.clear();

            while (myVeryOwnIterator.hasNext()) {
                pairs = (Map.Entry) myVeryOwnIterator.next();
                FontEditTextView left_data = pairs.getKey();
                FontEditTextView right_data = pairs.getValue();
                if (!left_data.getText().toString().isEmpty() && !right_data.getText().toString().isEmpty()) {
                    hashMap.put(left_data.getText().toString(), right_data.getText().toString());
                } else {
                    dissmiss = false;
                }
            }
            createEmpTaskRequest.setInfo(hashMap);
        }
        return dissmiss;
    }

    /**
     * A fresh request is created first so the extra-field check in validationNext always runs. The
     * title is checked after trimming, then, for a repeating task, that neither frequency nor
     * interval is the placeholder. Only the first failure is shown as a toast.
     */
    private void validation() {
        createEmpTaskRequest = new CreateEmpTaskRequest();
        if (!et_title.getText().toString().trim().isEmpty()) {
            if(cb_repeat.isChecked()) {
                if(spn_frequency.getSelectedItemPosition() != 0) {
                    if(spn_interval.getSelectedItemPosition() != 0) {
                        validationNext();
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources().getString(R.string.pl_sl_interval)), Toast.LENGTH_SHORT);
                    }
                }
                else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.pl_sl_freq)), Toast.LENGTH_SHORT);
                }
            }else {
                validationNext();
            }

        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_title)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Checks in order: task type, place or customer, employee, priority, start date, then the
     * extra rows. Only the first missing item is reported. The place-or-customer check passes when
     * either object is set, and dataType only chooses which message is shown.
     */
    private void validationNext() {
        if (formType != null && formType.getId() != null) {
            if (dataType != null && (customer != null || placesResponse != null)) {

                if (employee != null && employee.getId() != null) {

                    if (priority != null && priority.length() > 0) {
                        if (startDate != null) {
                            if (validateMoreAddedData()) {
                                sendData();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_fill_task)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_priority)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_employee_name)), Toast.LENGTH_SHORT);
                }

            } else if (dataType != null && dataType.equals("CUSTOMER")) {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_customer)), Toast.LENGTH_SHORT);
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_select_place_name)), Toast.LENGTH_SHORT);
            }

        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_task_type_name)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Adds one key/value row, prefilled with title and hint when they are non-empty. The row goes
     * into add_more_view before it is added to the layout. Its remove handler captures the key box
     * and the row view, so removal updates both.
     */
    private void addMoreFieldView(final String title, final String hint) {
        ll_add_more_field.setVisibility(View.VISIBLE);
        final View view = LayoutInflater.from(baseActivity).inflate(R.layout.create_task_add_more_view, null);
        RelativeLayout rl_add_text = (RelativeLayout) view.findViewById(R.id.rl_add_text);
        final FontEditTextView et_left_view = (FontEditTextView) view.findViewById(R.id.et_left_view);
        FontEditTextView et_add_text = (FontEditTextView) view.findViewById(R.id.et_add_text);
        ImageView iv_remove_field = (ImageView) view.findViewById(R.id.iv_remove_field);
        if (title != null && title.length() > 0) {
            et_left_view.setText(title);
            et_left_view.setSelection(et_left_view.getText().length());
        }
        if (hint != null && hint.length() > 0) {
            et_add_text.setText(hint);
            et_add_text.setSelection(et_add_text.getText().length());
        }

        if (application.getConfig().getUi().isBg()) {
            rl_add_text.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            rl_add_text.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        add_more_view.put(et_left_view, et_add_text);
        // In read-only mode the row cannot take focus and has no remove button.
        if(!edit){
            et_add_text.setFocusable(false);
            et_left_view.setFocusable(false);
            iv_remove_field.setVisibility(View.GONE);
        }
        iv_remove_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_more_view.remove(et_left_view);
                ll_add_more_field.removeView(view);
            }
        });
        ll_add_more_field.addView(view);
    }

    /**
     * Builds a two-layer drawable: the stroke color fills the whole bounds and the background
     * color is inset by the given pixels. The stroke therefore shows only on the inset sides.
     */
    private LayerDrawable getBorders(int bgColor, int strokeColor, int left, int top, int right, int bottom) {
        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(strokeColor);
        layers[1] = new ColorDrawable(bgColor);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(1, left, top, right, bottom);

        return layerDrawable;
    }

    /**
     * Called by the place picker. The selection is stored even when null, so validation then
     * fails. Title and address are updated only when present, and the previous text stays
     * otherwise.
     */
    @Override
    public void getPlace(Place placesResponse) {
        this.placesResponse = placesResponse;
        if (placesResponse != null) {
            if (placesResponse.getTitle() != null) {
                tv_place_name.setText(placesResponse.getTitle());
                tv_place_name.setTextColor(baseActivity.getResources().getColor(R.color.black));
            }
            if (placesResponse.getAddress() != null) {
                et_address.setText(placesResponse.getAddress());
            }
        }
    }

    /**
     * Stores the chosen type and fetches its form (code 3). That response resets place and
     * customer and starts the customer and employee fetch (code 5). formType must not be null,
     * because its id is read at once.
     */
    @Override
    public void getTaskType(FormType formType) {
        this.formType = formType;
        formId = formType.getId();
        tv_task_type.setText(formType.getTitle());
        tv_task_type.setTextColor(baseActivity.getResources().getColor(R.color.black));

        process(3);

    }

    /**
     * Stores the picked customer even when null. The label changes only when a name is present.
     */
    @Override
    public void getCustomer(OrderFormOp customer) {
        this.customer = customer;
        if (this.customer != null && this.customer.getName() != null) {
            tv_place_name.setText(this.customer.getName());
            tv_place_name.setTextColor(Color.BLACK);

        }

    }

    /**
     * Stores the picked employee even when null, which makes validationNext ask for one. The label
     * changes only when a name is present.
     */
    @Override
    public void getEmployee(OrderFormOp employee) {
        this.employee = employee;
        if (this.employee != null && this.employee.getName() != null) {
            tv_assign_to.setText(this.employee.getName());
            tv_assign_to.setTextColor(Color.BLACK);

        }
    }

    /**
     * Network error, timeout and logout callbacks do nothing here.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Always reports the dialog as able to receive results.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int code) {

    }


    /**
     * Hides both the blocking progress and the inline loader before anything else, so they
     * disappear even when the result is rejected. The code in the switch matches the one given to
     * process.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);

        // Results are acted on only when Utils.handleResponse returns true.
        if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {

            switch (requestCode) {
                // After a successful create or update the task list is refreshed and the dialog
                // closes. Both steps happen only when a fragment was passed, and otherwise the
                // dialog stays open.
                case 0: //create task
                case 1: //update task
                    if (response != null) {
                        if (empTaskFragment != null) {
                            empTaskFragment.refreshView();
                            dismiss();
                        }
                    }
                    break;
                // The server's details replace taskList, and the fields are filled from them. A
                // non-editable task then turns the dialog read-only: inputs are disabled, the
                // arrows and the submit button are hidden, and the repeat controls are locked. The
                // form's answered fields are rendered at the end.
                case 2: // task details
                    EmpTaskDetailResponse empTaskDetailResponse = (EmpTaskDetailResponse) response;
                    taskList = empTaskDetailResponse.getDetails();
                    // edit is set before autoFillData, so any extra-field rows it builds follow
                    // the task's editable flag.
                    edit = taskList.isEditable();
                    autoFillData(taskList);
                    header_title.setVisibility(View.VISIBLE);

                    if (!taskList.isEditable()) {
                        edit = false;
                        tv_add_more_fields.setVisibility(View.GONE);
                        header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_details)));
                        header_title.setVisibility(View.VISIBLE);
                        disableUpdate();
                        iv_place_arrow.setVisibility(View.GONE);
                        iv_task_type_arrow.setVisibility(View.GONE);
                        iv_assign_to_arrow.setVisibility(View.GONE);
                        iv_priority_arrow.setVisibility(View.GONE);
                        ll_btn.setVisibility(View.GONE);
                        cb_repeat.setEnabled(false);
                        spn_frequency.setEnabled(false);
                        spn_interval.setEnabled(false);
                    } else {
                        edit = true;
                        header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_task)));
                        tv_task_action.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
                        ll_btn.setVisibility(View.VISIBLE);
                        tv_add_more_fields.setVisibility(View.VISIBLE);
                    }
                    formDetailsView(empTaskDetailResponse.getData());
                    break;

                // Takes the form id from the response and starts the customer and employee fetch
                // (code 5) before rendering. selectedTypeView then applies the form's data type.
                case 3: //emp get form
                    EmpGetFormResponse empGetFormResponse = (EmpGetFormResponse) response;
                    formId = empGetFormResponse.getId();
                    process(5);

                    formDetailsView(empGetFormResponse.getData());
                    selectedTypeView(empGetFormResponse);
                    break;

                // Uses the first task in the response and continues with the detail fetch. An
                // empty result closes the dialog.
                case 4: // emp get task
                    TaskListResponse taskListResponse = (TaskListResponse) response;
                    if (taskListResponse != null && !taskListResponse.getData().isEmpty()) {
                        taskList = taskListResponse.getData().get(0);
                        formId = taskList.getFormId();
                        process(2);
                    } else {
                        instance.dismiss();
                    }
                    break;
                // Replaces both lists with the server's, then marks the current customer and
                // employee by id so their pickers open with them selected.
                case 5:
                    if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {
                        TicketCustEmpResponse ticketCustEmpResponse = (TicketCustEmpResponse) response;
                        customers.clear();
                        customers.addAll(ticketCustEmpResponse.getCustomers());
                        employees.clear();
                        employees.addAll(ticketCustEmpResponse.getEmployees());
                        if (customer != null && customers != null && customers.size() > 0) {
                            for (OrderFormOp orderFormOp : customers) {
                                if (customer.getId() != null &&
                                        customer.getId().equals(orderFormOp.getId())) {
                                    orderFormOp.setSelected(true);
                                    break;
                                }
                            }
                        }
                        if (employee != null && employees != null && employees.size() > 0) {
                            for (OrderFormOp orderFormOp : employees) {
                                if (employee.getId() != null &&
                                        employee.getId().equals(orderFormOp.getId())) {
                                    orderFormOp.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Applies the new form's data type and clears any previous place or customer, since it may not
     * fit the new type. Because both are cleared, placeCustomerView always shows the empty
     * "select" state here.
     */
    private void selectedTypeView(EmpGetFormResponse empGetFormResponse) {
        ll_middle_view.setVisibility(View.VISIBLE);
        dataType = empGetFormResponse.getDataType();
        placesResponse = null;
        customer = null;
        if (dataType != null && dataType.equals("CUSTOMER")) {
            tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_customer)));
            rl_address.setVisibility(View.GONE);
        } else {
            tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_name)));
            rl_address.setVisibility(View.VISIBLE);
        }
        placeCustomerView();
        ll_btn.setVisibility(View.VISIBLE);
        tv_add_more_fields.setVisibility(View.VISIBLE);
    }

    /**
     * Shows one of three states: the picked place with its address, the picked customer with no
     * address row, or a "select" prompt. The address row in the prompt state is hidden for
     * CUSTOMER and shown otherwise.
     */
    private void placeCustomerView() {
        if (placesResponse != null) {
            if (placesResponse.getTitle() != null) {
                tv_place_name.setText(placesResponse.getTitle());
                tv_place_name.setTextColor(baseActivity.getResources().getColor(R.color.black));
            }
            rl_address.setVisibility(View.VISIBLE);
            et_address.setText(placesResponse.getAddress());

        } else if (customer != null) {
            tv_place_name.setText(customer.getName());
            tv_place_name.setTextColor(baseActivity.getResources().getColor(R.color.black));
            rl_address.setVisibility(View.GONE);
        } else {
            tv_place_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
            tv_place_name.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            if (dataType != null && dataType.equals("CUSTOMER")) {
                rl_address.setVisibility(View.GONE);
            } else {
                rl_address.setVisibility(View.VISIBLE);
            }
            et_address.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.find_type_address)));
        }
    }


    /**
     * Renders the form's fields read-only, one inflated view per field, chosen by its type string.
     * The container is cleared first, so repeated calls do not pile up rows. Types not matched by
     * any branch add nothing, and getType must be non-null.
     */
    private void formDetailsView(List<AddFormField> addFormFields) {
        final LinearLayout ll_form_details = (LinearLayout) findViewById(R.id.ll_form_details);
        FontBoldTextView tv_form_header = (FontBoldTextView) findViewById(R.id.tv_form_header);
        ll_form_details.removeAllViews();
        if (addFormFields != null && addFormFields.size() > 0) {
            ll_form_details.setVisibility(View.VISIBLE);
            tv_form_header.setVisibility(View.VISIBLE);
            for (final AddFormField addFormField : addFormFields) {
                // Text, mobile, number and email values are shown in a disabled edit box.
                if (addFormField.getType().equals("text") || addFormField.getType().equals("mobile") || addFormField.getType().equals("number")
                        || addFormField.getType().equals("email")) {

                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_text_view, null);
                    RelativeLayout rl_right_view = (RelativeLayout) view.findViewById(R.id.rl_right_view);
                    FontTextView tv_left_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                    final AutoValidationEditText autoValidationEditText = (AutoValidationEditText) view.findViewById(R.id.et_right_text);
                    tv_left_text.setText(addFormField.getTitle());
                    autoValidationEditText.setEnabled(false);
                    if (addFormField.getValue() != null) {
                        autoValidationEditText.setText(addFormField.getValue());
                    }
                    if (application.getConfig().getUi().isBg()) {
                        rl_right_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_right_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    ll_form_details.addView(view);

                } else if (addFormField.getType().equals("picture")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view, null);
                    RelativeLayout rl_picture_view = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    final ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                    FontTextView tv_left_title = (FontTextView) view.findViewById(R.id.tv_left_title);
                    ProgressBar pb_progress = (ProgressBar) view.findViewById(R.id.progressbar);
                    tv_left_title.setText(addFormField.getTitle());
                    if (addFormField.getValue() != null) {
                        pb_progress.setVisibility(View.VISIBLE);
                        // Shows the progress bar while Picasso loads the image, passing the bar to
                        // Utils.hideOnLoad for the load callback. Tapping the image opens it in
                        // the viewer.
                        Picasso.with(baseActivity).load(addFormField.getValue()).into(iv_picture, Utils.hideOnLoad(pb_progress));
                        iv_picture.setVisibility(View.VISIBLE);
                        iv_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showImageDialog(addFormField.getValue());
                            }
                        });
                    } else {
                        pb_progress.setVisibility(View.GONE);
                        iv_picture.setVisibility(View.GONE);
                    }
                    if (application.getConfig().getUi().isBg()) {
                        rl_picture_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_picture_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    ll_form_details.addView(view);
                } else if (addFormField.getType().equals("signature")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view, null);
                    RelativeLayout rl_picture_view = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    final ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                    FontTextView tv_left_title = (FontTextView) view.findViewById(R.id.tv_left_title);
                    ProgressBar pb_progress = (ProgressBar) view.findViewById(R.id.progressbar);

                    tv_left_title.setText(addFormField.getTitle());
                    if (addFormField.getValue() != null) {
                        pb_progress.setVisibility(View.VISIBLE);
                        Picasso.with(baseActivity).load(addFormField.getValue()).into(iv_picture, Utils.hideOnLoad(pb_progress));
                        // Signatures are stretched to fill the image view.
                        iv_picture.setScaleType(ImageView.ScaleType.FIT_XY);

                        iv_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showImageDialog(addFormField.getValue());
                            }
                        });
                        iv_picture.setVisibility(View.VISIBLE);
                    } else {
                        pb_progress.setVisibility(View.GONE);
                        iv_picture.setVisibility(View.GONE);
                    }
                    if (application.getConfig().getUi().isBg()) {
                        rl_picture_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_picture_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    ll_form_details.addView(view);

                } else if (addFormField.getType().equals("geo")) {

                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_picture_view, null);
                    RelativeLayout rl_picture_view = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    final ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                    FontTextView tv_left_title = (FontTextView) view.findViewById(R.id.tv_left_title);
                    ProgressBar pb_progress = (ProgressBar) view.findViewById(R.id.progressbar);
                    tv_left_title.setText(addFormField.getTitle());
                    if (addFormField.getValue() != null) {
                        pb_progress.setVisibility(View.VISIBLE);
                        Picasso.with(baseActivity).load(addFormField.getValue()).into(iv_picture, Utils.hideOnLoad(pb_progress));
                        iv_picture.setVisibility(View.VISIBLE);
                        // Tapping a location field opens its getdUri with ACTION_VIEW, so any app
                        // that handles that URI can show it.
                        rl_picture_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addFormField.getdUri()));
                                baseActivity.startActivity(intent);
                            }
                        });

                    } else {
                        iv_picture.setVisibility(View.GONE);
                        pb_progress.setVisibility(View.GONE);

                    }
                    if (application.getConfig().getUi().isBg()) {
                        rl_picture_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_picture_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    ll_form_details.addView(view);

                } else if (addFormField.getType().equals("pictures")) {

                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_multi_picture_support, null);

                    RelativeLayout rl_add_text = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    FontTextView tv_left_title = (FontTextView) view.findViewById(R.id.tv_left_title);
                    LinearLayout ll_parent_images = (LinearLayout) view.findViewById(R.id.ll_parent_images);
                    LinearLayout ll_reff_image = (LinearLayout) view.findViewById(R.id.ll_reff_image);
                    tv_left_title.setText(addFormField.getTitle());
                    // The value is a JSON array of image URLs. A null value makes Gson return
                    // null, which buildImageContainer treats as having no images.
                    List<String> urls = new Gson().fromJson(addFormField.getValue(), new TypeToken<List<String>>() {
                    }.getType());
                    buildImageContainer(ll_parent_images, urls, ll_reff_image);
                    if (application.getConfig().getUi().isBg()) {
                        rl_add_text.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_add_text.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    ll_form_details.addView(view);


                } else if (addFormField.getType().equals("list")) {

                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_details_list, null);
                    Spinner spn_data = (Spinner) view.findViewById(R.id.spn_data);
                    FontTextView tv_left_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                    tv_left_text.setText(addFormField.getTitle());
                    RelativeLayout rl_list_container = (RelativeLayout) view.findViewById(R.id.rl_list_container);
                    spn_data.setEnabled(false);
                    if (application.getConfig().getUi().isBg()) {
                        rl_list_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_list_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    // The selection ends on the last option equal to the value, because the loop
                    // does not stop at the first match. Example: options [A, B, A] with the value
                    // A select index 2.
                    if (addFormField.getValue() != null && addFormField.getOptions() != null) {
                        // The options spinner is filled only when the field has a value and
                        // options. Otherwise it shows an empty, disabled spinner.
                        spn_data.setAdapter(new CustomSpinnerAdapter(addFormField.getOptions()));

                        if (addFormField.getOptions() != null && addFormField.getOptions().size() > 0) {
                            int i = 0;
                            for (String sp : addFormField.getOptions()) {
                                if (sp.equals(addFormField.getValue())) {
                                    spn_data.setSelection(i);
                                }
                                i++;
                            }
                        }

                    }
                    ll_form_details.addView(view);


                } else if (addFormField.getType().equals("date_time") || addFormField.getType().equals("date")
                        || addFormField.getType().equals("day") || addFormField.getType().equals("time") || addFormField.getType().equals("rating")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_detail_date_view, null);
                    RelativeLayout rl_right_view = (RelativeLayout) view.findViewById(R.id.rl_right_view);
                    FontTextView tv_left_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                    final FontTextView tv_right_text = (FontTextView) view.findViewById(R.id.tv_right_text);
                    tv_left_text.setText(addFormField.getTitle());

                    // Only a rating that has a value is enabled, so only that one can open the
                    // rating dialog.
                    if (addFormField.getType().equals("rating") && addFormField.getValue() != null) {
                        tv_right_text.setEnabled(true);
                    } else {
                        tv_right_text.setEnabled(false);
                    }

                    if (application.getConfig().getUi().isBg()) {
                        rl_right_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_right_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    if (addFormField.getValue() != null) {
                        tv_right_text.setTextColor(baseActivity.getResources().getColor(R.color.black));
                        if (addFormField.getType().equals("date_time")) {
                            // Date, date-time and time values are epoch milliseconds stored as
                            // strings. Long.parseLong throws NumberFormatException on anything
                            // else.
                            tv_right_text.setText(Constants.date_time.format(new Date(Long.parseLong(addFormField.getValue()))));
                        } else if (addFormField.getType().equals("date")) {
                            tv_right_text.setText(Constants.dateFormat.format(new Date(Long.parseLong(addFormField.getValue()))));
                        } else if (addFormField.getType().equals("time")) {
                            tv_right_text.setText(Constants.timeFormat.format(new Date(Long.parseLong(addFormField.getValue()))));
                        } else if (addFormField.getType().equals("rating") || addFormField.getType().equals("day")) {
                            tv_right_text.setText(addFormField.getValue());
                        }
                    }
                    tv_right_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (addFormField.getType().equals("rating")) {
                                ratingDialog(addFormField, tv_right_text);
                            }
                        }
                    });
                    ll_form_details.addView(view);
                } else if (addFormField.getType().equals("date_range")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_date_range_view, null);

                    FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                    RelativeLayout rl_date_range = (RelativeLayout) view.findViewById(R.id.rl_date_range);
                    FontTextView tv_date_range = (FontTextView) view.findViewById(R.id.tv_date_range);
                    ImageView iv_date = (ImageView) view.findViewById(R.id.iv_date);
                    tv_title.setText(addFormField.getTitle());
                    iv_date.setVisibility(View.GONE);
                    rl_date_range.setEnabled(false);

                    if (addFormField.getRange() != null) {
                        tv_date_range.setText(addFormField.getRange().getStart() + " - " + addFormField.getRange().getEnd());
                        tv_date_range.setTextColor(Color.BLACK);
                    }
                    if (application.getConfig().getUi().isBg()) {
                        rl_date_range.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_date_range.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    ll_form_details.addView(view);
                } else if (addFormField.getType().equals("sound")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_sound_view, null);
                    FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                    ImageView iv_record = (ImageView) view.findViewById(R.id.iv_record);
                    tv_title.setText(addFormField.getTitle());

                    if (application.getConfig().getUi().isBg()) {
                        iv_record.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        iv_record.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    // With a stored recording, the icon becomes play. A tap stores the field in
                    // addFormField, then starts soundRecord when both permissions are granted.
                    // Otherwise the dialog registers as the activity's permission receiver and
                    // requests both with code 4, which onPermissionReceived turns back into
                    // soundRecord.
                    if (addFormField.getValue() != null) {
                        iv_record.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.play));
                        iv_record.setEnabled(true);
                        iv_record.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                instance.addFormField = addFormField;
                                if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                                        PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    soundRecord();
                                } else {
                                    baseActivity.permissionReceived = instance;
                                    ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                                }

                            }
                        });
                    }
                    ll_form_details.addView(view);
                } else if (addFormField.getType().equals("textarea")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.text_area_view, null);
                    FontEditTextView et_text_area = (FontEditTextView) view.findViewById(R.id.et_text_area);
                    FontTextView tv_text_area_heading = (FontTextView) view.findViewById(R.id.tv_text_area_heading);
                    RelativeLayout rl_text_area_box = (RelativeLayout) view.findViewById(R.id.rl_text_area_box);
                    tv_text_area_heading.setText(addFormField.getTitle());
                    if (addFormField.getValue() != null) {
                        et_text_area.setText(addFormField.getValue());
                    }
                    if (application.getConfig().getUi().isBg()) {
                        rl_text_area_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_text_area_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    et_text_area.setEnabled(false);

                    ll_form_details.addView(view);
                } else if (addFormField.getType().equals("boolean_type")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.boolean_view, null);
                    FontTextView tv_left_text = (FontTextView) view.findViewById(R.id.tv_left_text);
                    CheckBox cb_right = (CheckBox) view.findViewById(R.id.cb_right);
                    tv_left_text.setText(addFormField.getTitle());
                    if (addFormField.getValue() != null) {
                        // Only the exact string "true" checks the box. Any other value leaves it
                        // unchecked.
                        if (addFormField.getValue().equals("true")) {
                            cb_right.setChecked(true);
                        } else {
                            cb_right.setChecked(false);
                        }
                    }

                    cb_right.setEnabled(false);
                    ll_form_details.addView(view);
                } else if (addFormField.getType().equals("multiple_selection")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_multiple_selection_view, null);
                    FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                    FlowLayout ll_add_data = (FlowLayout) view.findViewById(R.id.ll_add_data);
                    RelativeLayout rl_add_btn = (RelativeLayout) view.findViewById(R.id.rl_add_btn);
                    tv_title.setText(addFormField.getTitle());
                    // Shows the chosen values as chips, or a "no data" label when there are none.
                    // The add button is hidden because the field is read-only.
                    if (addFormField.getValues() != null) {
                        buildData(addFormField.getValues(), ll_add_data);
                    }
                    if (application.getConfig().getUi().isBg()) {
                        ll_add_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        ll_add_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    rl_add_btn.setVisibility(View.GONE);
                    ll_form_details.addView(view);
                }
            }
        }
    }

    /**
     * Opens the recorder for the field stored on the last play tap. The field's value is passed as
     * the URL and its text limit as the duration. Request code 108 is used for the activity
     * result, and nothing happens when no field is stored.
     */
    private void soundRecord() {

        if (addFormField != null) {
            AndroidAudioRecorder.with(baseActivity)
                    .setFilePath(null)
                    .setRequestCode(108)
                    .setUrl(addFormField.getValue())
                    .setDuration(addFormField.getTextLimit())
                    .setDisable(true)
                    .setAutoStart(true)
                    .setKeepDisplayOn(true)
                    .record();
        }

    }

    /**
     * Returns at once if the rating dialog is already showing. The content view is set on every
     * call, so each opening starts with fresh views. Only cancel is offered, since the select
     * button is hidden.
     */
    private void ratingDialog(AddFormField addFormField, FontTextView tv_right_text) {
        if (dialogRating != null) {
            if (dialogRating.isShowing()) {
                return;
            }
        }

        if (dialogRating == null) {
            dialogRating = new Dialog(baseActivity);
            dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialogRating.setContentView(R.layout.dialog_rating);
        dialogRating.show();
        dialogRating.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        FontBoldTextView tv_header_title = (FontBoldTextView) dialogRating.findViewById(R.id.tv_header_title);
        FlowLayout ll_rating_view = (FlowLayout) dialogRating.findViewById(R.id.ll_rating_view);
        FontTextView tv_title = (FontTextView) dialogRating.findViewById(R.id.tv_title);

        tv_header_title.setText(addFormField.getTitle());

        dialogRating.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRating.dismiss();
            }
        });

        // The dialog's title view is passed in, so the matching rating's text is written there.
        ratingSelectView(addFormField.getOptions(), ll_rating_view, addFormField.getValue(), tv_title);

        dialogRating.findViewById(R.id.btn_select).setVisibility(View.GONE);
    }

    /**
     * Stars are filled up to and including the option equal to the value, and the ones after it
     * are empty. Example: options 1 to 5 with the value "3" fill stars 1 to 3, leave 4 and 5
     * empty, and set the label to "3". A value that matches no option fills every star, and a null
     * value fills none. `ratings` must not be null.
     */
    private void ratingSelectView(List<String> ratings, FlowLayout ll_rating_view, String value, FontTextView tv_right_text) {
        ll_rating_view.removeAllViews();
        boolean selectFlag = true;
        for (String rating : ratings) {
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.rating_view, null);
            ImageView iv_star = (ImageView) view.findViewById(R.id.iv_star);
            if (value != null) {
                if (selectFlag) {
                    iv_star.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_select));
                    if (value.equals(rating)) {
                        tv_right_text.setText(rating);
                        selectFlag = false;
                    }
                } else {
                    iv_star.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
                }
            } else {
                iv_star.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
            }

            ll_rating_view.addView(view);
        }
    }

    /**
     * Adds one chip per value with its remove icon hidden. A null or empty list shows a centered
     * "no data selected" label instead.
     */
    private void buildData(List<String> listData, FlowLayout ll_add_data) {
        ll_add_data.removeAllViews();
        if (listData != null && listData.size() > 0) {
            for (String data : listData) {
                View view = LayoutInflater.from(baseActivity).inflate(
                        R.layout.item_geo_tag_listing, null);

                TextView tv_data_name = (TextView) view
                        .findViewById(R.id.tv_geo_title);

                view.findViewById(R.id.iv_remove_geo).setVisibility(View.GONE);

                tv_data_name.setText(data);
                ll_add_data.addView(view);
            }
        } else {
            // adding label
            TextView lbl = new TextView(baseActivity);
            lbl.setText(Utils.getLocaleValue(baseActivity, baseActivity
                    .getResources().getString(R.string.no_data_selected)));
            lbl.setTextColor(baseActivity.getResources().getColor(
                    R.color.caldroid_darker_gray));
            lbl.setGravity(Gravity.CENTER);
            lbl.setPadding(10, 10, 10, 10);
            lbl.setTextSize(14);
            // Converts 40 dp to pixels. Example: at a density of 2.0 the label is 80 px tall.
            int height = (int) (40 * baseActivity.getResources()
                    .getDisplayMetrics().density);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT, height);
            lbl.setLayoutParams(params);
            ll_add_data.addView(lbl);
        }

    }

    /**
     * Adds one thumbnail per URL, each with a 20 px right margin and its delete icon hidden.
     * Tapping a thumbnail opens the full image. The reference section is shown only when there is
     * at least one URL.
     */
    private void buildImageContainer(LinearLayout ll_parent_images, List<String> listImagesUri,
                                     LinearLayout ll_reff_image) {
        ll_parent_images.removeAllViews();
        if (listImagesUri != null && !listImagesUri.isEmpty()) {

            for (final String imagesUri : listImagesUri) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 20, 0);
                View inflate = LayoutInflater.from(baseActivity).inflate(
                        R.layout.item_upload, null);
                ImageView ibRemove = (ImageView) inflate
                        .findViewById(R.id.iv_delete);
                ProgressBar progress_bar = (ProgressBar) inflate
                        .findViewById(R.id.progressbar);
                ImageView iv_uploaded_file = (ImageView) inflate
                        .findViewById(R.id.iv_uploaded_file);
                RelativeLayout rl_upload_image = (RelativeLayout) inflate
                        .findViewById(R.id.rl_upload_image);
                if (application.getConfig().getUi().isBg()) {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }

                ibRemove.setVisibility(View.GONE);

                ll_reff_image.setVisibility(View.VISIBLE);
                iv_uploaded_file
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showImageDialog(imagesUri);
                            }
                        });

                Picasso.with(baseActivity).load(imagesUri)
                        .into(iv_uploaded_file);

                ll_parent_images.addView(inflate, params);
            }
        }

    }

    /**
     * Opens the image viewer activity with the URL in the "data" extra.
     */
    private void showImageDialog(String url) {
        Intent imageIntent = new Intent(baseActivity, ImageViewer.class);
        imageIntent.putExtra("data", url);
        baseActivity.startActivity(imageIntent);
    }

    /**
     * Maps each request code to its API call, and the same code comes back in onResponse. Codes 0
     * and 1 need createEmpTaskRequest, codes 1 and 2 need taskList, and code 5 needs formType.
     * Create and update show a blocking progress dialog, while the loads only show the inline
     * loader.
     */
    @Override
    public void process(int type) {
        switch (type) {
            case 0://create task
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().empCreateTask(instance, createEmpTaskRequest, application.getCurrentUser(), type);

                break;
            case 1: //update task
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().empUpdateTask(instance, createEmpTaskRequest, application.getCurrentUser(), taskList.getId(), type);
                break;

            case 2: //emp task detail
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().empTaskDetail(instance, application.getCurrentUser(), taskList.getId(), formId, type);
                break;

            case 3: // emp get form
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().empGetForm(instance, application.getCurrentUser(), formId, type);
                break;
            case 4: // emp get task
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().empTaskGet(instance, application.getCurrentUser(), taskId, type);
                break;

            case 5: // emp get customer and employee
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketCustEmp(instance, application.getCurrentUser(), formType.getId(), type);
                break;
        }
    }

    /**
     * Read-only adapter for list-type form fields over plain strings. Each call builds a new
     * TextView instead of reusing convertView, and options must not be null.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements
            SpinnerAdapter {

        private List<String> options;

        public CustomSpinnerAdapter(List<String> options) {
            this.options = options;

        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public String getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            TextView lbl = new TextView(baseActivity);
            lbl.setPadding(
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.activity_vertical_margin));
            lbl.setTextSize(15);
            lbl.setGravity(Gravity.LEFT);
            lbl.setText(options.get(position));
            lbl.setTextColor(Color.BLACK);
            lbl.setBackgroundColor(baseActivity.getResources().getColor(
                    R.color.white));
            return lbl;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView lbl = new TextView(baseActivity);
            lbl.setGravity(Gravity.LEFT);
            lbl.setTextSize(16);
            lbl.setText(options.get(position));
            lbl.setTextColor(Color.BLACK);
            return lbl;
        }
    }

    /**
     * Priority adapter that shows each model's key. Position 0 is drawn in the hint color to mark
     * the placeholder, and the collapsed view is centered.
     */
    public class PrioritySpinnerAdapter extends BaseAdapter implements
            SpinnerAdapter {

        private List<SpinnerFakeModel> spinnerFakeModels;

        public PrioritySpinnerAdapter(List<SpinnerFakeModel> spinnerFakeModels) {
            this.spinnerFakeModels = spinnerFakeModels;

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
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            SpinnerFakeModel obj = getItem(position);
            TextView lbl = new TextView(baseActivity);
            lbl.setPadding(
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label));
            lbl.setTextSize(15);
            lbl.setGravity(Gravity.LEFT);
            lbl.setText(obj.getKey());

            if (position == 0) {
                lbl.setTextColor(baseActivity.getResources().getColor(
                        R.color.textHint));
            } else {
                lbl.setTextColor(Color.BLACK);
            }
            lbl.setBackgroundColor(baseActivity.getResources().getColor(
                    R.color.white));
            return lbl;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel obj = getItem(position);
            TextView lbl = new TextView(baseActivity);

            lbl.setGravity(Gravity.CENTER);
            lbl.setPadding(
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label));

            lbl.setTextSize(15);
            lbl.setText(obj.getKey());
            if (position == 0) {
                lbl.setTextColor(baseActivity.getResources().getColor(
                        R.color.textHint));
            } else {
                lbl.setTextColor(Color.BLACK);
            }
            return lbl;
        }
    }

    /**
     * Picks a date, then a time, and stores them as the start. The time picker opens at the
     * current clock time, not the saved one. Calendar.set keeps the current seconds and
     * milliseconds. If the existing end is now before the new start, the end is moved to the
     * start. Example: with the end at Mar 5 10:00, a new start of Mar 6 09:00 also sets the end to
     * Mar 6 09:00.
     */
    private void datePickerStart() {
        Calendar calendar = Calendar.getInstance();
        if (startDate != null) {
            // The saved start only positions the picker. The result is built in a new Calendar, so
            // startDate is not changed until the time is set.
            calendar = startDate;
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int mYear,
                                          final int mMonth, final int mDay) {
                        int mHour = Calendar.getInstance().get(
                                Calendar.HOUR_OF_DAY);
                        int mMinute = Calendar.getInstance().get(Calendar.MINUTE);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(
                                baseActivity, new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                Calendar setCalendar = Calendar
                                        .getInstance();
                                setCalendar.set(mYear, mMonth, mDay,
                                        hourOfDay, minute);
                                tv_start_date
                                        .setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(setCalendar.getTimeInMillis())));
                                tv_start_date.setTextColor(baseActivity
                                        .getResources().getColor(R.color.black));
                                startDate = setCalendar;
                                if(endDate != null && endDate.before(startDate)){
                                    // Both fields now point to the same Calendar. The pickers
                                    // assign new instances instead of changing it, so the next
                                    // pick separates them again.
                                    endDate = startDate;
                                    tv_end_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(setCalendar.getTimeInMillis()));
                                    tv_end_date.setTextColor(baseActivity
                                            .getResources().getColor(R.color.black));
                                }

                            }
                        }, mHour, mMinute, true);
                        timePickerDialog
                                .requestWindowFeature(Window.FEATURE_NO_TITLE);
                        timePickerDialog.setTitle("");
                        timePickerDialog.show();

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();

    }

    /**
     * An end date can be chosen only after a start. The picker's minimum date is the start, and a
     * chosen time not strictly after the start is ignored with no message. Example: with a start
     * of 10:00 and a pick of 09:30 on the same day, the end stays unchanged.
     */
    private void datePickerEnd() {
        if (startDate != null) {
            Calendar calendar = Calendar.getInstance();
            if (endDate != null) {
                calendar = endDate;
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    baseActivity, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view,
                                      final int mYear, final int mMonth, final int mDay) {

                    int mHour = Calendar.getInstance().get(
                            Calendar.HOUR_OF_DAY);
                    int mMinute = Calendar.getInstance().get(Calendar.MINUTE);

                    TimePickerDialog timePickerDialog = new TimePickerDialog(
                            baseActivity, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view,
                                              int hourOfDay, int minute) {
                            Calendar setCalendar = Calendar.getInstance();
                            setCalendar
                                    .set(mYear, mMonth, mDay, hourOfDay, minute);

                            if (setCalendar.after(startDate)) {
                                endDate = setCalendar;

                                tv_end_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(setCalendar.getTime()));
                                tv_end_date.setTextColor(baseActivity
                                        .getResources().getColor(R.color.black));
                            }

                        }
                    }, mHour, mMinute, true);
                    timePickerDialog
                            .requestWindowFeature(Window.FEATURE_NO_TITLE);
                    timePickerDialog.setTitle("");
                    timePickerDialog.show();
                }
            }, calendar.get(Calendar.YEAR), calendar
                    .get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(
                    startDate.getTimeInMillis());
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setTitle("");
            datePickerDialog.show();

        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Makes the form read-only. It removes focus from the text inputs, detaches the row and submit
     * click handlers, and disables the priority spinner.
     */
    private void disableUpdate() {
        et_title.setFocusable(false);
        et_address.setFocusable(false);
        et_description.setFocusable(false);
        tv_add_more_fields.setOnClickListener(null);

        tv_add_more_fields.setOnClickListener(null);
        findViewById(R.id.rl_place_name).setOnClickListener(null);
        findViewById(R.id.rl_task_type).setOnClickListener(null);
        findViewById(R.id.rl_start).setOnClickListener(null);
        findViewById(R.id.rl_end).setOnClickListener(null);
        findViewById(R.id.rl_assign_to).setOnClickListener(null);

        findViewById(R.id.ll_btn).setOnClickListener(null);
        spn_priority.setEnabled(false);
        spn_priority.setClickable(false);

    }

    /**
     * Code 4 matches the sound permission request. It resumes recording for the field stored on
     * the tap.
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == 4) {
            soundRecord();
        }
    }

    /**
     * Gives no entity for any request code.
     */
    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void getToAssign(Asset asset) {

    }
}
