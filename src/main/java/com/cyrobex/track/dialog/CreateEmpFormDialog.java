/*
 * Full-screen editor for one form definition of the kind held in apiType (TASK, EXPENSE, SERVICE
 * or ORDER), used to create a new form, show a stored one read-only, or edit it. Opening it runs
 * request 3 through process, whose reply in onResponse stores the filter definitions and, when a
 * formId was given, runs request 2, whose reply autoFillData spreads over the title, field lists,
 * feature toggles, workflow and filter rules. Fields are gathered in addFormFields and
 * addCustomerFields through a reused add/edit sub-dialog, and filter rules are gathered per filter
 * type in tagsDetailsFull from values staged in tagValues. The done button runs validate,
 * validationNext and sendData, which fill an EmpFormRequest and submit it as request 0. Status
 * actions (request 1) and workflow attach (request 5) both end by reloading the form through
 * request 2.
 */
package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnWorkflowData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.BroadcastFilter;
import com.cyrobex.track.model.BroadcastFilters;
import com.cyrobex.track.model.BroadcastTags;
import com.cyrobex.track.model.FormFeature;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.model.WorkFlowAuthentication;
import com.cyrobex.track.model.WorkflowSearch;
import com.cyrobex.track.request.EmpFormRequest;
import com.cyrobex.track.response.BroadcastFilterResponse;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as the API callback for every TrackAPIManager call made in process, so all replies come
 * back to onResponse keyed by the request code. As an OnWorkflowData it receives the workflow
 * picked in WorkflowSearchDialog through getWorkFlow, because showWorkflowListDialog hands this
 * instance to that dialog.
 */
public class CreateEmpFormDialog extends Dialog implements APICallBack, OnWorkflowData {

    /**
     * The hosting activity, cast from the constructor's context; it supplies resources, the
     * fragment manager for confirm dialogs, and the list screens shown after a save.
     */
    private BaseActivity baseActivity;
    /**
     * Self reference passed to TrackAPIManager as the callback and used by inner listeners to
     * dismiss the dialog; onResponse sets it to null after dismissing on a successful save.
     */
    private CreateEmpFormDialog instance;
    private FontEditTextView et_title;
    private LinearLayout ll_container, ll_filter_view;
    private TextView header_title;
    private ImageView iv_add_form_field, iv_add_cust_field, iv_done, iv_arrow;
    private ListView lv_added_fields, lv_added_cust_fields;
    /**
     * Form fields in display order, shared by AddFormFieldsAdaptor and sent as the request data;
     * edits in the sub-dialog change these objects in place by position.
     */
    private List<AddFormField> addFormFields = new ArrayList<>();
    /**
     * Customer fields, handled like addFormFields but shown only for SERVICE forms and sent as
     * empCustData.
     */
    private List<AddFormField> addCustomerFields = new ArrayList<>();
    private AddFormFieldsAdaptor addFormFieldsAdaptor;
    private AddCustomerFieldsAdaptor addCustomerFieldsAdaptor;
    /**
     * title mirrors et_title through a text watcher and is what validate checks; fieldTitle and
     * fieldType are the sub-dialog's working values; formId chooses between create and load;
     * status holds the action key chosen in buttonView and is sent by request 1.
     */
    private String title = null, fieldTitle = null, fieldType = null, apiType = null, formId, status = null;
    private TrackApplication application;
    private EmpFormRequest empFormRequest;
    /**
     * Checkbox value read when the sub-dialog saves and stored into the created or edited field.
     */
    private boolean optional = false;
    private ProgressBar pb_loader;
    /**
     * Null until request 2 answers. Null is treated as a new form, which many views show as
     * editable; once set, its edit flag switches between edit and read-only views.
     */
    private EmpGetFormResponse empGetFormResponse;
    /**
     * Sub-dialogs kept between openings; each opening calls setContentView again so new views and
     * listeners are bound. The add-field dialog is set to null after it closes so the next opening
     * builds a new Dialog.
     */
    private Dialog addFromFieldDialog, addLIstTypeData, addTagValueDialog;
    /**
     * Chosen start and end dates of a date_range field in the sub-dialog; both are reset to null
     * at each opening and written by datePicker.
     */
    private Calendar start_date, end_date;
    /**
     * Option list of the field open in the sub-dialog, replaced by a new list at each opening.
     * Saving a list-type field stores this list object itself as the field's options.
     */
    private List<String> data;
    /**
     * Options removed through chip delete in the sub-dialog; they are subtracted from data before
     * a save and the list is cleared on cancel or successful save.
     */
    private List<String> removeData = new ArrayList<>();
    private LinearLayout ll_form_btn;
    private BroadcastFilterResponse broadcastFilterResponse;
    /**
     * Values staged for the filter rule being built, keyed by filter type; btn_add copies them
     * into a rule and then empties the list.
     */
    private Map<String, List<String>> tagValues = new HashMap<>();
    /**
     * Committed filter rules keyed by filter type. Each inner entry maps a WorkFlowAuthentication
     * (tag id, operation key, values) to a KeyValue of display text (tag name, condition label);
     * sendData turns the keys into BroadcastFilter lists.
     */
    private Map<String, Map<WorkFlowAuthentication, KeyValue>> tagsDetailsFull = new HashMap<>();
    /**
     * The inflated section view for each filter type, so autoFillData can find the ll_added_filter
     * container that shows a type's stored rules.
     */
    private Map<String, View> filterView = new HashMap<>();
    private FontButton btn_attach, btn_preview;
    private FontTextView tv_select_workflow;
    private RelativeLayout rl_select_workflow;
    /**
     * Workflow picked in the search dialog or loaded with the form; used by preview, by attach
     * (request 5) and by validationNext for the workflow id.
     */
    private WorkflowSearch workflowSearch;
    private WorkflowSearchDialog workflowSearchDialog;
    private WorkflowStagesDialog workflowStagesDialog;
    private LinearLayout ll_task_features;
    /**
     * Feature key to on/off, written by the toggle rows and sent when not empty; sendData(true)
     * sends only these flags.
     */
    private Map<String, Boolean> taskFeatures = new HashMap<>();
    /**
     * Entries of the data type spinner, with a hint entry at index 0 so a spinner position maps
     * directly to an index here. It stays empty when no data types are configured, which also
     * skips the type check in validate.
     */
    private List<KeyValue> dataType = new ArrayList<>();
    private Spinner spn_type;
    private FontTextView tv_type;

    /**
     * The context must be a BaseActivity because it is cast; apiType must not be null since
     * onCreate calls apiType.equals on it. A null formId means a new form.
     */
    public CreateEmpFormDialog(Context context, String formId, String apiType) {
        super(context, R.style.full_screen_dialog);
        // Window features must be requested before content is set, so this happens here, ahead of
        // setContentView in onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard hidden on open and resizes the window when the keyboard does appear,
        // so lower inputs stay reachable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.instance = this;
        this.formId = formId;
        this.apiType = apiType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_create_form);
        // Stretches the window to full width and height after the layout is set.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Empties every per-form collection before views are bound, so state left from an earlier
        // showing does not leak into a new one.
        this.addFormFields.clear();
        this.addCustomerFields.clear();
        this.tagValues.clear();
        this.tagsDetailsFull.clear();
        this.filterView.clear();
        this.dataType.clear();
        this.taskFeatures.clear();
        tv_type = (FontTextView) findViewById(R.id.tv_type);
        spn_type = (Spinner) findViewById(R.id.spn_type);
        ll_task_features = (LinearLayout) findViewById(R.id.ll_task_features);
        ll_form_btn = (LinearLayout) findViewById(R.id.ll_form_btn);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        View header = (View) findViewById(R.id.header_layout);
        ImageView iv_home = (ImageView) findViewById(R.id.btnHome);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        // Done stays hidden until loading ends: onResponse case 3 shows it for a new form and
        // autoFillData decides for a stored one.
        this.iv_done.setVisibility(View.GONE);
        View view_boarder = (View) findViewById(R.id.view_boarder);
        // Header colours come from the app's UI configuration rather than the layout.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header);
        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        View headerHome = (View) findViewById(R.id.header_home_logo);
        // Closing from the header logo dismisses the dialog without sending anything.
        headerHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });
        this.et_title = (FontEditTextView) findViewById(R.id.et_title);
        this.lv_added_fields = (ListView) findViewById(R.id.lv_added_fields);
        // The adapter reads addFormFields directly, so changes to that list only appear after
        // notifyDataSetChanged plus a height recalculation.
        addFormFieldsAdaptor = new AddFormFieldsAdaptor();
        lv_added_fields.setAdapter(addFormFieldsAdaptor);
        iv_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        RelativeLayout rl_attach_workflow = (RelativeLayout) findViewById(R.id.rl_attach_workflow);
        tv_select_workflow = (FontTextView) findViewById(R.id.tv_select_workflow);
        FontTextView tv_attach_workflow = (FontTextView) findViewById(R.id.tv_attach_workflow);
        rl_select_workflow = (RelativeLayout) findViewById(R.id.rl_select_workflow);
        btn_attach = (FontButton) findViewById(R.id.btn_attach);
        btn_preview = (FontButton) findViewById(R.id.btn_preview);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        RelativeLayout rl_form_field = (RelativeLayout) findViewById(R.id.rl_form_field);
        RelativeLayout rl_cust_field = (RelativeLayout) findViewById(R.id.rl_cust_field);
        iv_add_form_field = (ImageView) findViewById(R.id.iv_add_form_field);
        iv_add_cust_field = (ImageView) findViewById(R.id.iv_add_cust_field);
        lv_added_cust_fields = (ListView) findViewById(R.id.lv_added_cust_fields);
        addCustomerFieldsAdaptor = new AddCustomerFieldsAdaptor();
        lv_added_cust_fields.setAdapter(addCustomerFieldsAdaptor);
        ll_filter_view = (LinearLayout) findViewById(R.id.ll_filter_view);
        // isBg selects the accent colour: the header background when true, the slider colour
        // otherwise. Both branches style the same set of views.
        if (application.getConfig().getUi().isBg()) {
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_select_workflow.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            View ll_attach_workflow = (View) findViewById(R.id.ll_attach_workflow);
            ll_attach_workflow.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_form_field.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_cust_field.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_form_field.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_cust_field.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_select_workflow.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            View ll_attach_workflow = (View) findViewById(R.id.ll_attach_workflow);
            ll_attach_workflow.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_form_field.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_cust_field.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_form_field.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_cust_field.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // title is what validate checks, not the widget text; because setText also fires this
        // watcher, the title loaded in autoFillData reaches title too.
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                title = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A new or editable form gets full validation. A read-only form whose kind has configured
        // features (TASK or SERVICE) sends only its feature flags through sendData(true); any
        // other read-only form also goes through validate.
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (empGetFormResponse == null || empGetFormResponse.isEdit()) {
                    validate();
                } else {
                    if ((apiType.equals("TASK") && application.getConfig().getCustomer().getFormFeatures() != null) || (apiType.equals("SERVICE") && application.getConfig().getCustomer().getServiceFormFeatures() != null)) {
                        sendData(true);
                    } else {
                        validate();
                    }
                }

            }
        });
        iv_add_form_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null field opens the sub-dialog in add mode for the main field list.
                addFromFieldDialog(null, 0, false, "FORM");
            }
        });
        iv_add_cust_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the form-field button but targets addCustomerFields.
                addFromFieldDialog(null, 0, false, "CUSTOMER");
            }
        });
        // The customer-field section starts hidden and is shown below only for SERVICE.
        rl_cust_field.setVisibility(View.GONE);
        // Request 3 fetches the filter definitions; its reply either loads the stored form or
        // reveals the empty editor.
        process(3);
        // With a formId the header text is set later in autoFillData, so only section visibility
        // is chosen here.
        if (formId != null) {
            if (apiType.equals("ORDER")) {
                rl_attach_workflow.setVisibility(View.VISIBLE);
            } else if (apiType.equals("SERVICE")) {
                rl_attach_workflow.setVisibility(View.VISIBLE);
                rl_cust_field.setVisibility(View.VISIBLE);
            } else if (apiType.equals("TASK")) {
                rl_attach_workflow.setVisibility(View.GONE);
            } else {
                rl_attach_workflow.setVisibility(View.GONE);
            }
        } else {
            // New-form setup per kind. A new SERVICE form shows a grey preview button and no
            // attach button, since there is no stored form to attach to yet.
            if (apiType.equals("TASK")) {
                rl_attach_workflow.setVisibility(View.GONE);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_form)));
            } else if (apiType.equals("EXPENSE")) {
                rl_attach_workflow.setVisibility(View.GONE);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_expense_type)));
            } else if (apiType.equals("SERVICE")) {
                rl_cust_field.setVisibility(View.VISIBLE);
                rl_attach_workflow.setVisibility(View.VISIBLE);
                this.btn_preview.setVisibility(View.VISIBLE);
                this.btn_attach.setVisibility(View.GONE);
                btn_preview.setBackgroundColor(Color.LTGRAY);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_service_type)));
            } else if (apiType.equals("ORDER")) {
                rl_attach_workflow.setVisibility(View.VISIBLE);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_order_form)));
            }
        }
        // empGetFormResponse is still null at this point, so every toggle starts off; autoFillData
        // redraws them once the stored form arrives.
        taskFeaturesView(empGetFormResponse, null);

        // The workflow is marked optional for ORDER only; for SERVICE validationNext refuses to
        // save without one.
        if (apiType.equals("ORDER")) {
            tv_attach_workflow.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.attach_workflow)) + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
        } else if (apiType.equals("SERVICE")) {
            tv_attach_workflow.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.attach_workflow)));
        }
        rl_select_workflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkflowListDialog();
            }
        });
        btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview does nothing until a workflow has been picked or loaded.
                if (workflowSearch != null) {
                    showWorkflowStagesDialog();
                }
            }
        });
        btn_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After confirmation, request 5 attaches the selected workflow to the stored form;
                // its reply reloads the form.
                ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                process(5);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.attached_workflow_update)), null)
                        .show(baseActivity.getSupportFragmentManager(),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
            }
        });
    }

    /**
     * Rebuilds the feature toggle rows and resets taskFeatures. TASK forms take features from the
     * customer config and may show the data type spinner; SERVICE forms take the service features.
     * With a key, only that feature is set on and all others off; otherwise stored flags from the
     * response are used, and with neither every row starts off and taskFeatures stays empty until
     * a toggle is tapped.
     */
    private void taskFeaturesView(EmpGetFormResponse empGetFormResponse, String key) {
        ll_task_features.removeAllViews();
        this.taskFeatures.clear();
        List<FormFeature> formFeatures = new ArrayList<>();
        if (this.apiType != null && this.apiType.equals("TASK") && application.getConfig().getCustomer().getFormFeatures() != null) {
            formFeatures.addAll(application.getConfig().getCustomer().getFormFeatures());
            dataType.clear();
            // The data type spinner is shown only when the customer config lists at least one
            // type.
            if (application.getConfig().getCustomer().getFormDataType() != null && !application.getConfig().getCustomer().getFormDataType().isEmpty()) {
                tv_type.setVisibility(View.VISIBLE);
                spn_type.setVisibility(View.VISIBLE);
                // Hint entry at index 0, so position 0 means no type chosen and validate rejects
                // it.
                dataType.add(new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type))));
                dataType.addAll(application.getConfig().getCustomer().getFormDataType());

                // The adapter gets a copy, so later changes to dataType do not reach it without
                // rebuilding.
                ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(dataType), baseActivity, 5);
                spn_type.setAdapter(objectSpinnerAdapter);
                objectSpinnerAdapter.notifyDataSetChanged();
                // Selects the stored type by key. The counter includes the hint, so with entries
                // [hint, A, B] and a stored key of B the spinner is set to position 2.
                if (empGetFormResponse != null && Utils.isNotEmpty(empGetFormResponse.getDataType())) {
                    int nu = 0;
                    for (KeyValue kayValue : this.dataType) {
                        if (kayValue.getKey().equals(empGetFormResponse.getDataType())) {
                            spn_type.setSelection(nu);
                        }
                        ++nu;
                    }
                }
            } else {
                tv_type.setVisibility(View.GONE);
                spn_type.setVisibility(View.GONE);
            }
        } else if (this.apiType != null && this.apiType.equals("SERVICE") && application.getConfig().getCustomer().getServiceFormFeatures() != null) {
            formFeatures.addAll(application.getConfig().getCustomer().getServiceFormFeatures());
        }
        if (!formFeatures.isEmpty()) {
            this.ll_task_features.setVisibility(View.VISIBLE);
            for (final FormFeature featureMap : formFeatures) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.task_form_feature_item, null);
                RelativeLayout rl_container = view.findViewById(R.id.rl_container);
                FontTextView tv_left_text = view.findViewById(R.id.tv_left_text);
                ImageView iv_right = view.findViewById(R.id.iv_right);
                // A key arrives only from a SERVICE toggle being switched on, making that feature
                // exclusive.
                if (key != null) {
                    if (key.equals(featureMap.getKey())) {
                        featureMap.setSelected(true);
                        this.taskFeatures.put(featureMap.getKey(), true);
                        iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_on));
                    } else {
                        featureMap.setSelected(false);
                        this.taskFeatures.put(featureMap.getKey(), false);
                        iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_off));
                    }
                } else if (empGetFormResponse != null && empGetFormResponse.getFeature() != null && !empGetFormResponse.getFeature().isEmpty()) {
                    // A feature missing from the stored map counts as off.
                    Boolean stored = empGetFormResponse.getFeature().get(featureMap.getKey());
                    boolean value = stored != null && stored;
                    if (value) {
                        iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_on));
                    } else {
                        iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_off));
                    }
                    featureMap.setSelected(value);
                    this.taskFeatures.put(featureMap.getKey(), value);
                } else {
                    featureMap.setSelected(false);
                    iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_off));
                }

                iv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping flips the row's state. Switching a SERVICE feature on redraws
                        // all rows with this key so the others turn off; the put after that
                        // repeats the entry the redraw already wrote.
                        if (featureMap.isSelected()) {
                            iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_off));
                            featureMap.setSelected(false);
                        } else {
                            iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_on));
                            featureMap.setSelected(true);
                            if (apiType != null && apiType.equals("SERVICE")) {
                                taskFeaturesView(empGetFormResponse, featureMap.getKey());
                            }
                        }
                        CreateEmpFormDialog.this.taskFeatures.put(featureMap.getKey(), featureMap.isSelected());
                    }
                });
                if (application.getConfig().getUi().isBg()) {
                    rl_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    rl_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                tv_left_text.setText(featureMap.getValue());
                this.ll_task_features.addView(view);
            }
        } else {
            ll_task_features.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a ListView's height to the sum of all its rows plus dividers, so every row is shown at
     * full height instead of the list scrolling by itself. For three rows of 120 px with 2 px
     * dividers it sets 360 + 2 × 2 = 364 px. The list must already have an adapter and layout
     * params.
     */
    private static void getTotalHeightofListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Each row is built from scratch and measured unconstrained to get its natural height.
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Dividers sit between rows, so there is one fewer than the row count; Math.max keeps the
        // term at zero for an empty adapter.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1));

        listView.setLayoutParams(params);

        listView.requestLayout();

    }

    /**
     * Asks for confirmation and then runs request 1, which sends the status stored by the action
     * button that was tapped.
     */
    private void confirmDialog() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                    @Override
                    public void onYes() {
                        process(1);
                    }

                    @Override
                    public void onNo() {

                    }
                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_to_proceed)), null)
                .show(baseActivity.getSupportFragmentManager(),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * Fills the screen from a loaded form and sets edit or read-only mode from its edit flag. The
     * field lists are replaced only when the response carries fields; otherwise they keep their
     * current contents. It also builds action buttons, shows the stored workflow, and rebuilds the
     * filter sections before restoring each stored filter's rules into tagsDetailsFull.
     */
    private void autoFillData(EmpGetFormResponse empGetFormResponse) {
        this.ll_container.setVisibility(View.VISIBLE);
        // setText fires the title watcher, so title holds the loaded value; the cursor is then
        // moved to the end.
        this.et_title.setText(empGetFormResponse.getTitle());
        this.et_title.setSelection(this.et_title.getText().length());
        // Redraws the toggles now that stored feature flags are available.
        taskFeaturesView(empGetFormResponse, null);
        if (empGetFormResponse.getData() != null && empGetFormResponse.getData().size() > 0) {
            this.addFormFields.clear();
            this.addFormFields.addAll(empGetFormResponse.getData());
            addFormFieldsAdaptor.notifyDataSetChanged();
            // The list height has to be recalculated after the adapter changes, or new rows would
            // be cut off.
            CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
        }
        if (empGetFormResponse.getEmpCustData() != null && empGetFormResponse.getEmpCustData().size() > 0) {
            this.addCustomerFields.clear();
            this.addCustomerFields.addAll(empGetFormResponse.getEmpCustData());
            addCustomerFieldsAdaptor.notifyDataSetChanged();
            CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
        }
        // Editable forms show add buttons, done and the workflow picker; SERVICE and ORDER also
        // get the attach button and the picker arrow.
        if (empGetFormResponse.isEdit()) {
            this.iv_add_form_field.setVisibility(View.VISIBLE);
            this.iv_add_cust_field.setVisibility(View.VISIBLE);
            if (apiType.equals("TASK")) {
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_form)));
            } else if (apiType.equals("EXPENSE")) {
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_expense_type)));
            } else if (apiType.equals("SERVICE") || apiType.equals("ORDER")) {
                tv_select_workflow.setEnabled(true);
                rl_select_workflow.setEnabled(true);
                btn_attach.setVisibility(View.VISIBLE);
                iv_arrow.setVisibility(View.VISIBLE);
                if (apiType.equals("ORDER")) {
                    header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_order_form)));
                } else if (apiType.equals("SERVICE")) {
                    header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_service_type)));
                }
            }
            iv_done.setVisibility(View.VISIBLE);
            spn_type.setEnabled(true);
        } else {
            // Read-only mode hides the add buttons and stops title editing; done stays visible
            // only when the kind has configured features, in which case done sends only the
            // feature flags.
            this.iv_add_form_field.setVisibility(View.GONE);
            this.iv_add_cust_field.setVisibility(View.GONE);
            this.et_title.setFocusable(false);
            if (apiType.equals("TASK")) {
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.form_detail)));
            } else if (apiType.equals("EXPENSE")) {
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.expense_detail)));
            } else if (apiType.equals("ORDER") || apiType.equals("SERVICE")) {
                tv_select_workflow.setEnabled(false);
                rl_select_workflow.setEnabled(false);
                btn_attach.setVisibility(View.GONE);
                iv_arrow.setVisibility(View.GONE);
                if (apiType.equals("ORDER")) {
                    header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.order_detail)));
                } else if (apiType.equals("SERVICE")) {
                    header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.service_type_detail)));
                }
            }
            if ((apiType.equals("TASK") && application.getConfig().getCustomer().getFormFeatures() != null) || (apiType.equals("SERVICE") && application.getConfig().getCustomer().getServiceFormFeatures() != null)) {
                iv_done.setVisibility(View.VISIBLE);
            } else {
                iv_done.setVisibility(View.GONE);
            }
            spn_type.setEnabled(false);
        }
        // Action buttons come from the response; with none the button row is emptied and hidden.
        if (empGetFormResponse.getActions() != null && empGetFormResponse.getActions().size() > 0) {
            buttonView(empGetFormResponse.getActions());
            this.ll_form_btn.setVisibility(View.VISIBLE);
        } else {
            this.ll_form_btn.setVisibility(View.GONE);
            this.ll_form_btn.removeAllViews();
        }
        // A stored workflow is shown as the current selection; attach is disabled until
        // getWorkFlow receives a different one.
        if (((this.apiType != null && this.apiType.equals("ORDER")) || (this.apiType != null && this.apiType.equals("SERVICE")) || (this.apiType != null && this.apiType.equals("TASK"))) && empGetFormResponse.getWorkFlow() != null) {
            this.workflowSearch = empGetFormResponse.getWorkFlow();
            this.tv_select_workflow.setText(workflowSearch.getTitle());
            this.tv_select_workflow.setTextColor(Color.BLACK);
            this.btn_preview.setVisibility(View.VISIBLE);
            this.btn_attach.setEnabled(false);
        }

        // The filter sections must exist before stored rules are restored, because restoring looks
        // up each section in filterView.
        filterView(broadcastFilterResponse.getData(), empGetFormResponse.isEdit());
        if (empGetFormResponse.getFilter() != null && empGetFormResponse.getFilter().size() > 0 && this.broadcastFilterResponse != null) {
            // For each stored filter type, find its section and its definition, then rebuild rules
            // with readable tag and condition names.
            for (Map.Entry<String, List<BroadcastFilter>> filter : empGetFormResponse.getFilter().entrySet()) {
                if (this.filterView != null && this.filterView.size() > 0) {
                    LinearLayout ll_added_filter = this.filterView.get(filter.getKey().toString()).findViewById(R.id.ll_added_filter);
                    List<BroadcastFilter> broadcastFilters = filter.getValue();
                    for (BroadcastFilters allFilters : this.broadcastFilterResponse.getData()) {
                        if (allFilters.getType().equals(filter.getKey().toString())) {
                            // Starts from rules already held for this type. Whether a reloaded
                            // rule replaces an earlier equal one depends on
                            // WorkFlowAuthentication's equals and hashCode.
                            Map<WorkFlowAuthentication, KeyValue> workFlowAuthenticationMap = new HashMap<>();
                            if (this.tagsDetailsFull.get(filter.getKey().toString()) != null) {
                                workFlowAuthenticationMap.putAll(this.tagsDetailsFull.get(filter.getKey().toString()));
                            }
                            for (final BroadcastFilter broadcastFilter : broadcastFilters) {
                                String condition = null;
                                // The condition label is looked up by operation key among the
                                // definition's operations; it stays null when nothing matches.
                                if (broadcastFilter.getOperation() != null) {
                                    for (KeyValue keyValue : allFilters.getOperations()) {
                                        if (keyValue.getKey().equals(broadcastFilter.getOperation())) {
                                            condition = keyValue.getValue();
                                            break;
                                        }
                                    }
                                }
                                String tagName = null;
                                // The tag name is found by tag id in the definition's tags and
                                // stays null when nothing matches.
                                if (broadcastFilter.getTagId() != null) {
                                    for (BroadcastTags tags : allFilters.getTags()) {
                                        if (tags.getId().equals(broadcastFilter.getTagId())) {
                                            tagName = tags.getName();
                                            break;
                                        }
                                    }
                                }
                                // Values are copied so the stored rule does not share a list with
                                // the response object.
                                List<String> value = new ArrayList<>();
                                if (broadcastFilter.getValues() != null) {
                                    value.addAll(broadcastFilter.getValues());
                                }
                                workFlowAuthenticationMap.put(new WorkFlowAuthentication(broadcastFilter.getTagId(), broadcastFilter.getOperation(), value), new KeyValue(tagName, condition));
                            }
                            this.tagsDetailsFull.put(filter.getKey().toString(), workFlowAuthenticationMap);
                            // Draws the restored rules, with remove buttons only for editable
                            // forms.
                            stagesView(ll_added_filter, filter.getKey().toString(), empGetFormResponse.isEdit());
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates one button per action entry: the value is the label and the key is the status sent
     * by request 1. Buttons appear in the map's iteration order.
     */
    private void buttonView(Map<String, String> map) {
        this.ll_form_btn.removeAllViews();
        if (map != null && map.size() > 0) {
            for (final Map.Entry<String, String> action : map.entrySet()) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.fom_button_view, null);
                FontButton btn = view.findViewById(R.id.btn);
                btn.setText(action.getValue().toString());
                if (application.getConfig().getUi().isBg()) {
                    btn.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    btn.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getButtonText()));
                } else {
                    btn.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    btn.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getButtonText()));
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A status is set and confirmed only for a form that has a stored id.
                        if (action.getKey() != null && empGetFormResponse.getId() != null) {
                            status = action.getKey().toString();
                            confirmDialog();
                        }
                    }
                });
                this.ll_form_btn.addView(view);
            }
        }
    }

    /**
     * Opens the add/edit field sub-dialog. With a null field it appends a new field to the list
     * chosen by type ("FORM" for addFormFields, anything else for addCustomerFields); with a field
     * it edits the entry at position in place. readOnly disables the inputs and hides the save
     * button. Nothing happens while the dialog is already showing.
     */
    private void addFromFieldDialog(final AddFormField field, final int position, boolean readOnly, String type) {
        // Working values are reset at each opening so values from the previous field do not carry
        // over.
        this.start_date = null;
        this.end_date = null;
        this.data = new ArrayList<>();
        this.fieldTitle = null;
        if (addFromFieldDialog == null || !addFromFieldDialog.isShowing()) {
            if (addFromFieldDialog == null) {
                addFromFieldDialog = new Dialog(baseActivity);
                addFromFieldDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // Content is set again on each opening so fresh views, and fresh listeners below,
            // replace those of the previous use.
            addFromFieldDialog.setContentView(R.layout.dialog_add_from_fields);
            addFromFieldDialog.show();
            final FontEditTextView et_form_title = (FontEditTextView) addFromFieldDialog.findViewById(R.id.et_form_title);
            Spinner spinnerFieldType = (Spinner) addFromFieldDialog.findViewById(R.id.spinner_field_type);
            RelativeLayout rl_optional = (RelativeLayout) addFromFieldDialog.findViewById(R.id.rl_optional);
            final CheckBox cb_optional = (CheckBox) addFromFieldDialog.findViewById(R.id.cb_optional);
            RelativeLayout rl_list_view = (RelativeLayout) addFromFieldDialog.findViewById(R.id.rl_list_view);
            final FlowLayout fl_list_view = (FlowLayout) addFromFieldDialog.findViewById(R.id.fl_list_view);
            RelativeLayout rl_add_list_data = (RelativeLayout) addFromFieldDialog.findViewById(R.id.rl_add_list_data);
            ImageView iv_add_icon = (ImageView) addFromFieldDialog.findViewById(R.id.iv_add_icon);

            final FontEditTextView et_text_limit = (FontEditTextView) addFromFieldDialog.findViewById(R.id.et_text_limit);

            //DATE RANGE
            LinearLayout ll_date_range = (LinearLayout) addFromFieldDialog.findViewById(R.id.ll_date_range);
            RelativeLayout rl_start_date = (RelativeLayout) addFromFieldDialog.findViewById(R.id.rl_start_date);
            RelativeLayout rl_end_date = (RelativeLayout) addFromFieldDialog.findViewById(R.id.rl_end_date);
            final FontTextView tv_start_date = (FontTextView) addFromFieldDialog.findViewById(R.id.tv_start_date);
            final FontTextView tv_end_date = (FontTextView) addFromFieldDialog.findViewById(R.id.tv_end_date);

            if (application.getConfig().getUi().isBg()) {
                et_form_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                rl_optional.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                spinnerFieldType.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                fl_list_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                rl_add_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                et_text_limit.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                rl_start_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                rl_end_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                et_text_limit.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                et_form_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                rl_optional.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                spinnerFieldType.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                fl_list_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                rl_add_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                rl_start_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                rl_end_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            // Type choices come from fieldTypes for form fields and custFieldTypes for customer
            // fields, with a select hint at index 0. When the chosen map is missing or empty the
            // spinner has no entries at all.
            List<SpinnerFakeModel> spinnerFakeModels = new ArrayList<>();
            if (type != null && type.equals("FORM")) {
                if (application.getConfig().getCustomer().getFieldTypes() != null && application.getConfig().getCustomer().getFieldTypes().size() > 0) {
                    spinnerFakeModels.add(new SpinnerFakeModel(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))));
                    for (Map.Entry<String, String> adt : application.getConfig().getCustomer().getFieldTypes().entrySet()) {
                        spinnerFakeModels.add(new SpinnerFakeModel(adt.getKey().toString(), adt.getValue().toString()));
                    }
                }
            } else {
                if (application.getConfig().getCustomer().getCustFieldTypes() != null && application.getConfig().getCustomer().getCustFieldTypes().size() > 0) {
                    spinnerFakeModels.add(new SpinnerFakeModel(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))));
                    for (Map.Entry<String, String> adt : application.getConfig().getCustomer().getCustFieldTypes().entrySet()) {
                        spinnerFakeModels.add(new SpinnerFakeModel(adt.getKey().toString(), adt.getValue().toString()));
                    }
                }
            }
            PrioritySpinnerAdapter prioritySpinnerAdapter = new PrioritySpinnerAdapter(spinnerFakeModels);
            spinnerFieldType.setAdapter(prioritySpinnerAdapter);
            prioritySpinnerAdapter.notifyDataSetChanged();
            spinnerFieldType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SpinnerFakeModel spinnerFakeModel = (SpinnerFakeModel) adapterView.getItemAtPosition(i);
                    // Position 0 is the hint and clears the type and dates. Text-like types and
                    // sound show the limit input; date_range shows the date pickers.
                    if (i != 0) {
                        fieldType = spinnerFakeModel.getKey();
                        et_text_limit.setVisibility(View.GONE);
                        ll_date_range.setVisibility(View.GONE);
                        if (fieldType.equals("text") || fieldType.equals("number") || fieldType.equals("mobile") || fieldType.equals("email") || fieldType.equals("textarea") || fieldType.equals("sound")) {
                            et_text_limit.setVisibility(View.VISIBLE);
                            if (fieldType.equals("sound")) {
                                et_text_limit.setHint("Enter audio duration max limit");
                            } else {
                                et_text_limit.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.text_limit)));
                            }
                        } else if (fieldType.equals("date_range")) {
                            ll_date_range.setVisibility(View.VISIBLE);
                        }
                    } else {
                        fieldType = null;
                        start_date = null;
                        end_date = null;
                    }
                    if (fieldType != null) {
                        // List-like types show option chips. When editing, data may already hold
                        // the options copied in the edit block further down, so they are copied
                        // only if data is still empty; options removed earlier are then
                        // subtracted.
                        if (fieldType.equals("list") || fieldType.equals("rating") || fieldType.equals("multiple_selection")) {
                            rl_list_view.setVisibility(View.VISIBLE);
                            if (field != null && field.getOptions() != null && field.getOptions().size() > 0) {
                                if (data.size() == 0) {
                                    data.addAll(field.getOptions());
                                }
                                if (removeData != null && removeData.size() > 0) {
                                    data.removeAll(removeData);
                                }
                                buildDataEmployee(fl_list_view, data, fieldType);
                            } else {
                                rl_list_view.setVisibility(View.VISIBLE);
                                buildDataEmployee(fl_list_view, data, fieldType);
                            }
                        } else if (fieldType.equals("date_range")) {
                            // For an edited date_range field the stored dates are parsed back into
                            // calendars so the picker opens on them.
                            if (field != null) {
                                if (field.getStart() != null) {
                                    start_date = dateConverter(field.getStart());
                                }
                                if (field.getEnd() != null) {
                                    end_date = dateConverter(field.getEnd());
                                }
                            } else {
                                start_date = null;
                                end_date = null;
                            }
                        } else {
                            rl_list_view.setVisibility(View.GONE);
                            data.clear();
                            if (removeData != null && removeData.size() > 0) {
                                removeData.clear();
                            }
                            buildDataEmployee(fl_list_view, data, fieldType);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            et_form_title.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Saving reads fieldTitle, which this watcher keeps in step with the input.
                    fieldTitle = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            rl_add_list_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adds an option to data through a small input dialog and redraws the chips.
                    formListDataDialog(fl_list_view, fieldType);
                }
            });
            rl_start_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the current dates so the picker can open on the set date and bound
                    // the range; index 0 writes start_date.
                    datePicker(start_date, end_date, tv_start_date, 0);
                }
            });
            rl_end_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Index 1 writes end_date, and the picker cannot go earlier than start_date
                    // when that is set.
                    datePicker(start_date, end_date, tv_end_date, 1);
                }
            });
            cb_optional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_optional.setChecked(isChecked);
                }
            });
            addFromFieldDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel drops pending removals and nulls the dialog so the next opening
                    // creates a new one.
                    removeData.clear();
                    addFromFieldDialog.dismiss();
                    addFromFieldDialog = null;
                }
            });
            addFromFieldDialog.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For text-like types and sound, a non-empty limit is parsed as a long; text
                    // such as "12a" sets numberException, and an empty input leaves textLimit
                    // null.
                    Long textLimit = null;
                    boolean numberException = false;
                    if (fieldType != null && (fieldType.equals("text") || fieldType.equals("number")
                            || fieldType.equals("mobile") || fieldType.equals("email") || fieldType.equals("textarea") || fieldType.equals("sound"))) {
                        if (et_text_limit.getText().length() > 0) {
                            String limit = et_text_limit.getText().toString().trim();
                            try {
                                textLimit = Long.parseLong(limit);
                            } catch (Exception numberException1) {
                                numberException = true;
                            }
                        }
                    }
                    optional = cb_optional.isChecked();
                    // Editing: title, type and optional are written to the stored field before the
                    // per-type checks below, so they change it even when a check keeps the dialog
                    // open. The text limit is written only when it parsed.
                    if (field != null) {
                        if (type != null && type.equals("FORM")) {
                            addFormFields.get(position).setTitle(fieldTitle);
                            addFormFields.get(position).setType(fieldType);
                            addFormFields.get(position).setO(optional);
                            if (!numberException && textLimit != null) {
                                addFormFields.get(position).setTextLimit(textLimit);
                            }
                            // List-like types need at least one option left after removals; the
                            // field then takes data itself as its options.
                            if (fieldType.equals("list") || fieldType.equals("rating") || fieldType.equals("multiple_selection")) {
                                if (removeData != null && removeData.size() > 0) {
                                    data.removeAll(removeData);
                                }
                                if (data.size() > 0) {
                                    addFormFields.get(position).setOptions(data);
                                    addFormFieldsAdaptor.notifyDataSetChanged();
                                    CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                                    removeData.clear();
                                    addFromFieldDialog.dismiss();
                                    addFromFieldDialog = null;
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.min_one_list_element)), Toast.LENGTH_SHORT);
                                }
                            } else if (fieldType.equals("date_range")) {
                                // date_range needs both dates and stores them formatted with
                                // Constants.dateFormat.
                                if (start_date != null) {
                                    if (end_date != null) {
                                        addFormFields.get(position).setStart(Constants.dateFormat.format(start_date.getTimeInMillis()));
                                        addFormFields.get(position).setEnd(Constants.dateFormat.format(end_date.getTimeInMillis()));
                                        addFormFieldsAdaptor.notifyDataSetChanged();
                                        CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                                        dismissAddFieldDialog();
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.select_end_date)), Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
                                }
                            } else if (fieldType.equals("sound")) {
                                // sound requires a limit that parsed; the limit itself was already
                                // written above.
                                if (et_text_limit.getText().length() > 0 && !numberException) {
                                    addFormFieldsAdaptor.notifyDataSetChanged();
                                    CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                                    removeData.clear();
                                    dismissAddFieldDialog();
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                // Other types accept an empty limit and are rejected only when the
                                // text did not parse.
                                if (!numberException) {
                                    addFormFieldsAdaptor.notifyDataSetChanged();
                                    CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                                    removeData.clear();
                                    dismissAddFieldDialog();
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            // Same checks as the form branch, applied to the customer field at the
                            // same position.
                            addCustomerFields.get(position).setTitle(fieldTitle);
                            addCustomerFields.get(position).setType(fieldType);
                            addCustomerFields.get(position).setO(optional);
                            if (!numberException && textLimit != null) {
                                addCustomerFields.get(position).setTextLimit(textLimit);
                            }
                            if (fieldType.equals("list") || fieldType.equals("rating") || fieldType.equals("multiple_selection")) {
                                if (removeData != null && removeData.size() > 0) {
                                    data.removeAll(removeData);
                                }
                                if (data.size() > 0) {
                                    addCustomerFields.get(position).setOptions(data);
                                    addCustomerFieldsAdaptor.notifyDataSetChanged();
                                    CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
                                    removeData.clear();
                                    dismissAddFieldDialog();
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.min_one_list_element)), Toast.LENGTH_SHORT);
                                }
                            } else if (fieldType.equals("date_range")) {
                                if (start_date != null) {
                                    if (end_date != null) {
                                        addCustomerFields.get(position).setStart(Constants.dateFormat.format(start_date.getTimeInMillis()));
                                        addCustomerFields.get(position).setEnd(Constants.dateFormat.format(end_date.getTimeInMillis()));
                                        addCustomerFieldsAdaptor.notifyDataSetChanged();
                                        CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
                                        dismissAddFieldDialog();
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.select_end_date)), Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
                                }
                            } else if (fieldType.equals("sound")) {
                                if (et_text_limit.getText().length() > 0 && !numberException) {
                                    addCustomerFieldsAdaptor.notifyDataSetChanged();
                                    CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
                                    removeData.clear();
                                    dismissAddFieldDialog();
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                if (!numberException) {
                                    addCustomerFieldsAdaptor.notifyDataSetChanged();
                                    CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
                                    removeData.clear();
                                    dismissAddFieldDialog();
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    } else {
                        // Adding requires a title and a chosen type before any per-type check; a
                        // failed check shows a message and leaves the dialog open.
                        if (fieldTitle != null && fieldTitle.length() > 0) {
                            if (fieldType != null && fieldType.length() > 0) {
                                if (fieldType.equals("list") || fieldType.equals("multiple_selection") || fieldType.equals("rating")) {
                                    if (removeData != null && removeData.size() > 0) {
                                        data.removeAll(removeData);
                                    }
                                    if (data.size() > 0) {
                                        if (type != null && type.equals("FORM")) {
                                            // The new field takes data as its options, together
                                            // with the optional flag and a text limit if one
                                            // parsed; start and end stay null.
                                            addFormFields.add(new AddFormField(optional, fieldTitle, fieldType, data, textLimit, null, null));
                                            addFormFieldsAdaptor.notifyDataSetChanged();
                                            CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                                        } else {
                                            addCustomerFields.add(new AddFormField(optional, fieldTitle, fieldType, data, textLimit, null, null));
                                            addCustomerFieldsAdaptor.notifyDataSetChanged();
                                            CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
                                        }
                                        CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                                        removeData.clear();
                                        dismissAddFieldDialog();
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.min_one_list_element)), Toast.LENGTH_SHORT);
                                    }
                                } else if (fieldType.equals("date_range")) {
                                    if (type != null && type.equals("FORM")) {
                                        if (start_date != null) {
                                            if (end_date != null) {
                                                // A new date_range field stores both dates as
                                                // formatted text and no options or limit.
                                                addFormFields.add(new AddFormField(optional, fieldTitle, fieldType, null, null,
                                                        Constants.dateFormat.format(start_date.getTimeInMillis()), Constants.dateFormat.format(end_date.getTimeInMillis())));
                                                addFormFieldsAdaptor.notifyDataSetChanged();
                                                CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                                                dismissAddFieldDialog();
                                            } else {
                                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                                        baseActivity.getResources().getString(R.string.select_end_date)), Toast.LENGTH_SHORT);
                                            }
                                        } else {
                                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
                                        }
                                    } else {
                                        if (start_date != null) {
                                            if (end_date != null) {
                                                addCustomerFields.add(new AddFormField(optional, fieldTitle, fieldType, null, null,
                                                        Constants.dateFormat.format(start_date.getTimeInMillis()), Constants.dateFormat.format(end_date.getTimeInMillis())));
                                                addCustomerFieldsAdaptor.notifyDataSetChanged();
                                                CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
                                                dismissAddFieldDialog();
                                            } else {
                                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                                        baseActivity.getResources().getString(R.string.select_end_date)), Toast.LENGTH_SHORT);
                                            }
                                        } else {
                                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
                                        }
                                    }
                                } else if (fieldType.equals("sound")) {
                                    // A new sound field requires a limit that parsed.
                                    if (et_text_limit.getText().length() > 0 && type != null && !numberException) {
                                        if (type.equals("FORM")) {
                                            addFormFields.add(new AddFormField(optional, fieldTitle, fieldType, null, textLimit, null, null));
                                            addFormFieldsAdaptor.notifyDataSetChanged();
                                            CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                                        } else {
                                            addCustomerFields.add(new AddFormField(optional, fieldTitle, fieldType, null, textLimit, null, null));
                                            addCustomerFieldsAdaptor.notifyDataSetChanged();
                                            CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
                                        }
                                        dismissAddFieldDialog();
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    // Any other new field is added with its limit when one was
                                    // given, or null when the input was empty.
                                    if (!numberException) {
                                        if (type != null && type.equals("FORM")) {
                                            addFormFields.add(new AddFormField(optional, fieldTitle, fieldType, null, textLimit, null, null));
                                            addFormFieldsAdaptor.notifyDataSetChanged();
                                            CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                                        } else {
                                            addCustomerFields.add(new AddFormField(optional, fieldTitle, fieldType, null, textLimit, null, null));
                                            addCustomerFieldsAdaptor.notifyDataSetChanged();
                                            CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
                                        }
                                        dismissAddFieldDialog();
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), Toast.LENGTH_SHORT);
                                    }

                                }
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_field_type)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_title)), Toast.LENGTH_SHORT);
                        }

                    }
                }
            });
            // Pre-fills the inputs from the field being edited, including the type spinner
            // position.
            if (field != null) {
                et_form_title.setText(field.getTitle());
                et_form_title.setSelection(et_form_title.getText().length());
                if (field.getTextLimit() != null) {
                    et_text_limit.setText(field.getTextLimit() + "");
                }
                et_text_limit.setSelection(et_text_limit.getText().length());
                cb_optional.setChecked(field.isO());
                fieldType = field.getType();
                if (type != null && type.equals("FORM")) {
                    if (application.getConfig().getCustomer().getFieldTypes() != null && application.getConfig().getCustomer().getFieldTypes().size() > 0) {
                        // Counting starts at 1 to skip the hint and walks the same map used to
                        // build the spinner, so positions line up. With types iterating text,
                        // number, list and a field of type list, the spinner is set to 3.
                        int nu = 1;
                        for (Map.Entry<String, String> adt : application.getConfig().getCustomer().getFieldTypes().entrySet()) {
                            if (field.getType() != null) {
                                if (field.getType().equals(adt.getKey())) {
                                    spinnerFieldType.setSelection(nu);
                                }
                                ++nu;
                            }
                        }
                    }
                } else {
                    if (application.getConfig().getCustomer().getCustFieldTypes() != null && application.getConfig().getCustomer().getCustFieldTypes().size() > 0) {
                        int nu = 1;
                        for (Map.Entry<String, String> adt : application.getConfig().getCustomer().getCustFieldTypes().entrySet()) {
                            if (field.getType() != null) {
                                if (field.getType().equals(adt.getKey())) {
                                    spinnerFieldType.setSelection(nu);
                                }
                                ++nu;
                            }
                        }
                    }
                }
                // Options are copied into data here; the spinner listener's size check stops them
                // being copied a second time.
                if (field.getOptions() != null) {
                    this.data.addAll(field.getOptions());
                }
                // The stored field must have a type, since equals is called on it.
                if (fieldType.equals("list") || this.fieldType.equals("rating") || this.fieldType.equals("multiple_selection")) {
                    rl_list_view.setVisibility(View.VISIBLE);
                    buildDataEmployee(fl_list_view, this.data, this.fieldType);
                } else {
                    rl_list_view.setVisibility(View.GONE);
                }
                // Shows the stored dates and parses them so the pickers open on them and bound
                // each other.
                if (fieldType.equals("date_range")) {
                    tv_start_date.setText(field.getStart());
                    tv_end_date.setText(field.getEnd());
                    start_date = dateConverter(field.getStart());
                    end_date = dateConverter(field.getEnd());
                    tv_start_date.setTextColor(Color.BLACK);
                    tv_end_date.setTextColor(Color.BLACK);
                }
                // Read-only disables every input and hides save, so the user can only look and
                // cancel.
                if (readOnly) {
                    et_form_title.setClickable(false);
                    et_form_title.setFocusable(false);
                    cb_optional.setClickable(false);
                    spinnerFieldType.setEnabled(false);
                    spinnerFieldType.setClickable(false);
                    addFromFieldDialog.findViewById(R.id.btn_select).setVisibility(View.GONE);
                    rl_add_list_data.setVisibility(View.GONE);
                    rl_start_date.setEnabled(false);
                    rl_end_date.setEnabled(false);
                }
            }
        }
    }

    /**
     * Closes the sub-dialog and drops the reference so the next opening builds a new Dialog.
     */
    private void dismissAddFieldDialog() {
        if (addFromFieldDialog != null) {
            addFromFieldDialog.dismiss();
            addFromFieldDialog = null;
        }
    }

    /**
     * Parses a date string with Constants.dateFormat. On a ParseException the trace is printed and
     * the calendar still holds the current date and time.
     */
    private Calendar dateConverter(String dateStr) {
        Calendar myCal = Calendar.getInstance();
        try {
            myCal.setTime(Constants.dateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return myCal;
    }

    /**
     * Shows a date picker for a date_range bound: position 0 edits the start and 1 edits the end.
     * The dialog opens on the existing value or today, and the chosen date replaces the matching
     * field with a new calendar and is written into textView.
     */
    private void datePicker(final Calendar start_date, final Calendar end_date, final FontTextView textView, final int position) {
        Calendar cal = Calendar.getInstance();
        if (position == 0) {
            if (start_date != null) {
                cal = start_date;
            }
        } else if (position == 1) {
            if (end_date != null) {
                cal = end_date;
            }
        }

        DatePickerDialog dpd = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The new calendar keeps the current time of day; only year, month and day are
                // replaced, with month zero-based as DatePicker reports it.
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.set(year, month, day);
                textView.setText(Constants.dateFormat.format(new Date(mCalendar.getTimeInMillis())));
                textView.setTextColor(baseActivity.getResources().getColor(R.color.black));
                if (position == 0) {
                    // The parameters hide the fields of the same name, so the outer instance is
                    // named to store the result.
                    CreateEmpFormDialog.this.start_date = mCalendar;
                } else {
                    CreateEmpFormDialog.this.end_date = mCalendar;
                }
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Keeps end on or after start: the end picker cannot go before start_date and the start
        // picker cannot go past end_date.
        if (start_date != null && position == 1) {
            dpd.getDatePicker().setMinDate(start_date.getTimeInMillis());
        }
        if (end_date != null && position == 0) {
            dpd.getDatePicker().setMaxDate(end_date.getTimeInMillis());
        }
        dpd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dpd.setTitle("");
        dpd.show();
    }

    /**
     * Draws one chip per option in items, with a remove icon when the form is new or editable. A
     * confirmed removal takes the option out of items, records it in removeData and redraws. With
     * no options it shows a placeholder text matching the list-like type.
     */
    private void buildDataEmployee(FlowLayout geoListView, final List<String> items, final String type) {
        geoListView.removeAllViews();
        if (items.size() > 0) {
            for (final String item : items) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                final ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                if (empGetFormResponse != null) {
                    if (empGetFormResponse.isEdit()) {
                        iv_remove_geo.setVisibility(View.VISIBLE);
                    } else {
                        iv_remove_geo.setVisibility(View.GONE);
                    }
                } else {
                    iv_remove_geo.setVisibility(View.VISIBLE);
                }
                tv_geo_title.setText(item);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                    @Override
                                    public void onYes() {
                                        // items is the same list the sub-dialog saves, so removal
                                        // takes effect at once; removeData is recorded as well so
                                        // a later copy from the field's options can be reduced
                                        // again.
                                        items.remove(item);
                                        removeData.add(item);
                                        buildDataEmployee(geoListView, items, type);
                                    }

                                    @Override
                                    public void onNo() {

                                    }
                                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)) + " " + item, null)
                                .show(baseActivity.getSupportFragmentManager(),
                                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
                geoListView.addView(view);
            }
        } else {
            TextView textView = new TextView(baseActivity);
            if (type != null) {
                if (type.equals("list")) {
                    textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_form_list)));
                } else if (type.equals("multiple_selection")) {
                    textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_multiple)));
                } else if (type.equals("rating")) {
                    textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_rating)));
                }
            }
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            // The placeholder is 40 dp tall, converted to pixels; at a density of 2.0 that is 80
            // px.
            textView.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
            geoListView.addView(textView);
        }
    }

    /**
     * Small dialog that adds one option to data. The heading follows the list-like type, the
     * button text turns white on dark accents, and an empty input is ignored. The dialog is kept
     * and re-inflated on each opening.
     */
    private void formListDataDialog(final FlowLayout geoListView, final String type) {

        if (addLIstTypeData == null || !addLIstTypeData.isShowing()) {
            if (addLIstTypeData == null) {
                addLIstTypeData = new Dialog(baseActivity);
                addLIstTypeData.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            addLIstTypeData.setContentView(R.layout.dialog_form_list_data);
            addLIstTypeData.show();

            LinearLayout ll_cancel = (LinearLayout) addLIstTypeData.findViewById(R.id.ll_cancel);
            LinearLayout ll_add = (LinearLayout) addLIstTypeData.findViewById(R.id.ll_add);
            FontTextView tv_cancel = (FontTextView) addLIstTypeData.findViewById(R.id.tv_cancel);
            FontTextView tv_add = (FontTextView) addLIstTypeData.findViewById(R.id.tv_add);
            final FontEditTextView et_list_data = (FontEditTextView) addLIstTypeData.findViewById(R.id.et_list_data);
            View divider = (View) addLIstTypeData.findViewById(R.id.view_divider);
            FontBoldTextView tv_add_list_heading = (FontBoldTextView) addLIstTypeData.findViewById(R.id.tv_add_list_heading);

            if (type != null) {
                if (type.equals("list")) {
                    tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_list_element)));
                } else if (type.equals("multiple_selection")) {
                    tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_mul_ele)));
                } else if (type.equals("rating")) {
                    tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_rating_ele)));
                }
            }
            String color = null;
            if (application.getConfig().getUi().isBg()) {
                color = application.getConfig().getUi().getColors().getHeader().getBg();
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                color = application.getConfig().getUi().getColors().getHeader().getSlider();
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            // Button text is white on a dark accent and black otherwise so it stays readable.
            if (color != null && Utils.isColorDark(Color.parseColor(color))) {
                tv_cancel.setTextColor(Color.WHITE);
                tv_add.setTextColor(Color.WHITE);
            } else {
                tv_cancel.setTextColor(Color.BLACK);
                tv_add.setTextColor(Color.BLACK);
            }
            ll_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addLIstTypeData.dismiss();
                }
            });
            ll_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (et_list_data.getText().length() > 0) {
                        // Options must be unique ignoring case: with "Red" present, "red" is
                        // refused with a message.
                        if (data != null && data.size() > 0) {
                            boolean uniqueValue = true;
                            for (String str : data) {
                                if (str.equalsIgnoreCase(et_list_data.getText().toString())) {
                                    uniqueValue = false;
                                    break;
                                }
                            }
                            if (uniqueValue) {
                                data.add(et_list_data.getText().toString());
                                buildDataEmployee(geoListView, data, type);
                                addLIstTypeData.dismiss();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_valid_data)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            data.add(et_list_data.getText().toString());
                            buildDataEmployee(geoListView, data, type);
                            addLIstTypeData.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts a new request object and checks the title and, when data types exist, that the type
     * spinner is past its hint; passing both leads to validationNext.
     */
    private void validate() {
        this.empFormRequest = new EmpFormRequest();
        if (title != null && title.length() > 0) {
            if (!this.dataType.isEmpty()) {
                if (this.spn_type.getSelectedItemPosition() != 0) {
                    validationNext();
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.rp_pl_sl_type)), Toast.LENGTH_SHORT);
                }
            } else {
                validationNext();
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_title)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Requires at least one form field. ORDER and SERVICE take the workflow id from the stored
     * form first and the picked workflow second; SERVICE refuses to save without one, ORDER saves
     * without it. Other kinds go straight to sendData.
     */
    private void validationNext() {
        if (addFormFields != null && addFormFields.size() > 0) {
            if ((this.apiType != null && this.apiType.equals("ORDER")) || (this.apiType != null && this.apiType.equals("SERVICE"))) {
                boolean allow = true;
                if (this.apiType != null && this.apiType.equals("SERVICE")) {
                    if (this.empGetFormResponse != null && this.empGetFormResponse.getWorkFlow() != null && this.empGetFormResponse.getWorkFlow().getId() != null) {
                        this.empFormRequest.setWorkFlowId(this.empGetFormResponse.getWorkFlow().getId());
                    } else {
                        if (this.workflowSearch != null && this.workflowSearch.getId() != null) {
                            this.empFormRequest.setWorkFlowId(this.workflowSearch.getId());
                        } else {
                            allow = false;
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.select_valid_workflow)), Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    if (this.empGetFormResponse != null && this.empGetFormResponse.getWorkFlow() != null && this.empGetFormResponse.getWorkFlow().getId() != null) {
                        this.empFormRequest.setWorkFlowId(this.empGetFormResponse.getWorkFlow().getId());
                    } else {
                        if (this.workflowSearch != null && this.workflowSearch.getId() != null) {
                            this.empFormRequest.setWorkFlowId(this.workflowSearch.getId());
                        }
                    }
                }
                if (allow) {
                    sendData(false);
                }
            } else {
                sendData(false);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.please_add_form_field)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * With isOnlyFeature false, fills the request with id (for a stored form), title, kind, both
     * field lists, filters, features and data type, then runs request 0. With true, it sends a
     * fresh request holding only the id and feature flags, and sends nothing unless features exist
     * and the form has an id.
     */
    private void sendData(boolean isOnlyFeature) {
        if (!isOnlyFeature) {
            if (empGetFormResponse != null && empGetFormResponse.getId() != null) {
                this.empFormRequest.setId(empGetFormResponse.getId());
            }
            this.empFormRequest.setTitle(title);
            this.empFormRequest.setType(apiType);
            this.empFormRequest.setData(addFormFields);
            this.empFormRequest.setEmpCustData(addCustomerFields);
            // Filters are gathered per filter type in definition order, and only types with at
            // least one committed rule are included.
            if (this.broadcastFilterResponse != null && this.broadcastFilterResponse.getData() != null
                    && this.broadcastFilterResponse.getData().size() > 0 && this.tagsDetailsFull != null && this.tagsDetailsFull.size() > 0) {
                Map<String, List<BroadcastFilter>> filterMap = new HashMap<>();
                for (BroadcastFilters allFilters : this.broadcastFilterResponse.getData()) {
                    Map<WorkFlowAuthentication, KeyValue> map = this.tagsDetailsFull.get(allFilters.getType());
                    if (map != null && map.size() > 0) {
                        List<BroadcastFilter> broadcastFilters = new ArrayList<>();
                        for (Map.Entry<WorkFlowAuthentication, KeyValue> entry : map.entrySet()) {
                            WorkFlowAuthentication workFlowAuthentication = entry.getKey();
                            if (workFlowAuthentication != null) {
                                // Only the rule keys are sent; the display names in the values
                                // stay on screen only.
                                broadcastFilters.add(new BroadcastFilter(workFlowAuthentication.getTagId(), workFlowAuthentication.getValues(), workFlowAuthentication.getOperation()));
                            }
                        }
                        filterMap.put(allFilters.getType(), broadcastFilters);
                    }
                }
                this.empFormRequest.setFilter(filterMap);
            }
            if (!this.taskFeatures.isEmpty()) {
                this.empFormRequest.setFeature(taskFeatures);
            }
            if (!this.dataType.isEmpty()) {
                // The spinner position indexes dataType directly because both include the hint at
                // index 0.
                this.empFormRequest.setDataType(this.dataType.get(this.spn_type.getSelectedItemPosition()).getKey());
            }
            process(0);
        } else {
            if (!this.taskFeatures.isEmpty() && empGetFormResponse != null && empGetFormResponse.getId() != null) {
                this.empFormRequest = new EmpFormRequest();
                this.empFormRequest.setId(empGetFormResponse.getId());
                this.empFormRequest.setFeature(taskFeatures);
                process(0);
            }
        }
    }

    @Override
    public void onResponse(GenericResponse r, APIError e, int request) {
        switch (request) {
            case 0:
                Utils.hideProgress(baseActivity);
                // Progress is hidden before the result check, so it closes even when
                // Utils.handleResponse rejects the reply.
                if (Utils.handleResponse(this, e, r, baseActivity, request)) {
                    if (r != null) {
                        if (this.instance != null && this.instance.isShowing()) {
                            this.instance.dismiss();
                            this.instance = null;
                        }
                        if (apiType.equals("TASK")) {
                            this.baseActivity.showEmpFormTaskFragment();
                        } else if (apiType.equals("EXPENSE")) {
                            this.baseActivity.showEmpFormExpenseFragment();
                        } else if (apiType.equals("SERVICE")) {
                            this.baseActivity.showEmpFormServiceFragment();
                        } else if (apiType.equals("ORDER")) {
                            this.baseActivity.showEmpFormOrderFragment();
                        }
                    }
                }
                break;
            case 1:
            case 5:
                this.pb_loader.setVisibility(View.GONE);
                Utils.hideProgress(baseActivity);
                if (Utils.handleResponse(this, e, r, baseActivity, request)) {
                    // Set when the call is accepted; process clears it before sending request 1.
                    com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                    if (r != null) {
                        process(2);
                    }
                }
                break;
            case 2:
                this.pb_loader.setVisibility(View.GONE);
                if (Utils.handleResponse(this, e, r, baseActivity, request)) {
                    // The cast assumes request 2 replies with an EmpGetFormResponse.
                    this.empGetFormResponse = ((EmpGetFormResponse) r);
                    autoFillData(this.empGetFormResponse);
                }
                break;
            case 3:
                if (Utils.handleResponse(this, e, r, baseActivity, request)) {
                    this.broadcastFilterResponse = ((BroadcastFilterResponse) r);
                    // With a formId the editor stays hidden until request 2 answers; otherwise it
                    // is revealed with editable filter sections.
                    if (formId != null) {
                        process(2);
                    } else {
                        this.ll_container.setVisibility(View.VISIBLE);
                        this.pb_loader.setVisibility(View.GONE);
                        this.iv_done.setVisibility(View.VISIBLE);
                        filterView(broadcastFilterResponse.getData(), true);
                    }
                }
                break;
        }

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().empCreateForm(instance, empFormRequest, application.getCurrentUser(), requestCode);
                break;
            case 1:
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                pb_loader.setVisibility(View.VISIBLE);
                // Needs a loaded form for its id and the status set by an action button.
                TrackAPIManager.getInstance().formUpdateStatus(instance, application.getCurrentUser(), empGetFormResponse.getId(), status, requestCode);
                break;
            case 2:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().empGetForm(instance, application.getCurrentUser(), formId, requestCode);
                break;
            case 3:
                TrackAPIManager.getInstance().formInit(instance, application.getCurrentUser(), apiType, requestCode);
                break;
            case 5:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Needs workflowSearch to be set, since its id is read here.
                TrackAPIManager.getInstance().formWorkflowAttach(instance, application.getCurrentUser(), formId,
                        workflowSearch.getId(), requestCode);
                break;
        }
    }

    /**
     * Returns null for any index.
     */
    @Override
    public Object getEntity(int i) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Builds one section per filter definition with tag and condition spinners, a staged-values
     * area and an add button, and records each section in filterView by type. When isEdit is false
     * the inputs are disabled and hidden so only stored rules show.
     */
    private void filterView(List<BroadcastFilters> broadcastFilters, boolean isEdit) {
        this.ll_filter_view.removeAllViews();
        if (broadcastFilters != null && broadcastFilters.size() > 0) {
            this.ll_filter_view.setVisibility(View.VISIBLE);
            for (final BroadcastFilters broadcastFilter : broadcastFilters) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_filter_view, null);
                FontBoldTextView tv_filter_title = (FontBoldTextView) view.findViewById(R.id.tv_filter_title);
                LinearLayout ll_added_filter = (LinearLayout) view.findViewById(R.id.ll_added_filter);
                LinearLayout ll_add_filter = (LinearLayout) view.findViewById(R.id.ll_add_filter);
                Spinner spn_tags = (Spinner) view.findViewById(R.id.spn_tags);
                Spinner spn_condition = (Spinner) view.findViewById(R.id.spn_condition);
                FlowLayout ll_add_tag_value = (FlowLayout) view.findViewById(R.id.ll_add_tag_value);
                RelativeLayout rl_add_tag_value = (RelativeLayout) view.findViewById(R.id.rl_add_tag_value);
                ImageView iv_add_icon = (ImageView) view.findViewById(R.id.iv_add_icon);
                FontButton btn_add = (FontButton) view.findViewById(R.id.btn_add);
                // Registered by type so autoFillData can reach this section's ll_added_filter
                // later.
                this.filterView.put(broadcastFilter.getType(), view);
                if (application.getConfig().getUi().isBg()) {
                    spn_tags.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    rl_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    ll_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    ll_add_filter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    spn_tags.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    rl_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    ll_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    ll_add_filter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                tv_filter_title.setText(broadcastFilter.getType() + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
                List<BroadcastTags> broadcastTags = new ArrayList<>();
                // A hint tag is placed at index 0, so a tag spinner position p maps to
                // getTags().get(p - 1).
                broadcastTags.add(0, new BroadcastTags("12345", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag))));
                broadcastTags.addAll(broadcastFilter.getTags());
                SpinnerDataAdapter tagsAdapter = new SpinnerDataAdapter(new ArrayList<Object>(broadcastTags), 0, isEdit);
                spn_tags.setAdapter(tagsAdapter);
                tagsAdapter.notifyDataSetChanged();

                List<KeyValue> operations = new ArrayList<>();
                // The condition spinner also starts with a hint, so operations are read at
                // position - 1.
                operations.add(0, new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition))));
                operations.addAll(broadcastFilter.getOperations());
                SpinnerDataAdapter operationAdapter = new SpinnerDataAdapter(new ArrayList<Object>(operations), 1, isEdit);
                spn_condition.setAdapter(operationAdapter);
                operationAdapter.notifyDataSetChanged();
                buildValueData(ll_add_tag_value, broadcastFilter.getType());
                if (!isEdit) {
                    btn_add.setVisibility(View.GONE);
                    spn_tags.setEnabled(false);
                    spn_condition.setEnabled(false);
                    rl_add_tag_value.setVisibility(View.GONE);
                }
                rl_add_tag_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (spn_tags.getSelectedItemPosition() != 0) {
                            // With tags [hint, Zone, Grade] and position 2 chosen, the dialog
                            // opens for getTags().get(1), which is Grade.
                            tagValuesDialog(broadcastFilter.getTags().get(spn_tags.getSelectedItemPosition() - 1), ll_add_tag_value, broadcastFilter.getType());
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);
                        }
                    }
                });
                btn_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (spn_tags.getSelectedItemPosition() != 0) {
                            if (spn_condition.getSelectedItemPosition() != 0) {
                                // Commits a rule once a tag, a condition and at least one staged
                                // value exist. The staged values are copied into the rule, the
                                // section is redrawn, and the staging list and both spinners reset
                                // for the next rule.
                                if (tagValues != null && tagValues.size() > 0 && tagValues.get(broadcastFilter.getType()) != null) {
                                    List<String> values = new ArrayList<>();
                                    values.addAll(tagValues.get(broadcastFilter.getType()));
                                    // The type's map is copied and then put back, so rules added
                                    // before are kept alongside the new one.
                                    Map<WorkFlowAuthentication, KeyValue> workFlowAuthenticationMap = new HashMap<>();
                                    if (tagsDetailsFull != null && tagsDetailsFull.get(broadcastFilter.getType()) != null) {
                                        workFlowAuthenticationMap.putAll(tagsDetailsFull.get(broadcastFilter.getType()));
                                    }
                                    workFlowAuthenticationMap.put(new WorkFlowAuthentication(broadcastFilter.getTags().get(spn_tags.getSelectedItemPosition() - 1).getId()
                                            , broadcastFilter.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getKey(), values),
                                            new KeyValue(broadcastFilter.getTags().get(spn_tags.getSelectedItemPosition() - 1).getName(), broadcastFilter.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getValue()));
                                    tagsDetailsFull.put(broadcastFilter.getType(), workFlowAuthenticationMap);
                                    stagesView(ll_added_filter, broadcastFilter.getType(), true);
                                    tagValues.get(broadcastFilter.getType()).clear();
                                    spn_tags.setSelection(0);
                                    spn_condition.setSelection(0);
                                    buildValueData(ll_add_tag_value, broadcastFilter.getType());
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                            baseActivity.getResources().getString(R.string.enter_tag_value)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_sl_condition)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);
                        }

                    }
                });
                this.ll_filter_view.addView(view);
            }
        } else {
            this.ll_filter_view.setVisibility(View.GONE);
        }

    }

    /**
     * Redraws the committed rules of one filter type into linearLayout; each row shows tag name,
     * condition and value chips. Remove buttons appear only when isEdit is true. An empty map
     * hides the container, and a type with no map leaves the container unchanged.
     */
    private void stagesView(final LinearLayout linearLayout, final String typeKey, final boolean isEdit) {
        if (this.tagsDetailsFull.get(typeKey) != null) {
            Map<WorkFlowAuthentication, KeyValue> authenticationMap = this.tagsDetailsFull.get(typeKey);
            linearLayout.removeAllViews();
            if (!authenticationMap.isEmpty()) {
                linearLayout.setVisibility(View.VISIBLE);
                for (Map.Entry<WorkFlowAuthentication, KeyValue> flowMap : authenticationMap.entrySet()) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.workflow_stage_auth_view, null);
                    FontTextView tv_tags = (FontTextView) view.findViewById(R.id.tv_tags);
                    FontTextView tv_condition = (FontTextView) view.findViewById(R.id.tv_condition);
                    FlowLayout ll_add_tag_value = (FlowLayout) view.findViewById(R.id.ll_add_tag_value);
                    ll_add_tag_value.removeAllViews();
                    FontButton btn_remove = (FontButton) view.findViewById(R.id.btn_remove);
                    LinearLayout ll_add_stage = (LinearLayout) view.findViewById(R.id.ll_add_stage);
                    tv_tags.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    tv_condition.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    ll_add_tag_value.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    ll_add_stage.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    KeyValue keyValue = flowMap.getValue();
                    tv_tags.setText(keyValue.getKey());
                    tv_condition.setText(keyValue.getValue());
                    final WorkFlowAuthentication authentication = flowMap.getKey();
                    ll_add_tag_value.removeAllViews();
                    // Value chips here have their remove icon hidden; a rule is removed as a whole
                    // through its button.
                    if (authentication != null && authentication.getValues() != null && !authentication.getValues().isEmpty()) {
                        for (String str : authentication.getValues()) {
                            View view3 = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                            TextView tv_geo_title = (TextView) view3.findViewById(R.id.tv_geo_title);
                            tv_geo_title.setText(str);
                            ImageView iv_remove_geo = (ImageView) view3.findViewById(R.id.iv_remove_geo);
                            iv_remove_geo.setVisibility(View.GONE);
                            ll_add_tag_value.addView(view3);
                        }
                    }
                    if (isEdit) {
                        btn_remove.setVisibility(View.VISIBLE);
                    } else {
                        btn_remove.setVisibility(View.GONE);
                    }
                    btn_remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes the rule from the live map and redraws the section in edit
                            // mode.
                            tagsDetailsFull.get(typeKey).remove(authentication);
                            stagesView(linearLayout, typeKey, true);
                        }
                    });
                    linearLayout.addView(view);
                }
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the values staged for a filter type as chips, each removable after confirmation; with
     * none it shows a placeholder 40 dp tall.
     */
    private void buildValueData(FlowLayout geoListView, final String key) {
        geoListView.removeAllViews();
        if (this.tagValues != null && !this.tagValues.isEmpty() && this.tagValues.get(key) != null && this.tagValues.get(key).size() > 0) {
            // Chips are built from a copy of the staged list; removal changes the stored list and
            // then redraws.
            List<String> data = new ArrayList<>();
            data.addAll(this.tagValues.get(key));
            for (final String item : data) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(item);
                final ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                geoListView.addView(view);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                    @Override
                                    public void onYes() {
                                        tagValues.get(key).remove(item);
                                        buildValueData(geoListView, key);
                                    }

                                    @Override
                                    public void onNo() {

                                    }
                                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + item, null)
                                .show(baseActivity.getSupportFragmentManager(),
                                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            TextView textView = new TextView(baseActivity);
            textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_value)));
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(10, 10, 10, 10);
            textView.setTextSize(15.0f);
            textView.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
            geoListView.addView(textView);
        }
    }

    /**
     * Dialog to stage one value for the chosen tag. List-type tags pick from the tag's data,
     * leaving out values already staged; other tags take typed input, numeric for number tags. A
     * value that is added goes to tagValues for typeKey and the staged chips are redrawn.
     */
    private void tagValuesDialog(final BroadcastTags tag, final FlowLayout flowListView, final String typeKey) {
        if (this.addTagValueDialog == null || !this.addTagValueDialog.isShowing()) {
            if (this.addTagValueDialog == null) {
                this.addTagValueDialog = new Dialog(baseActivity);
                this.addTagValueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            this.addTagValueDialog.setContentView(R.layout.dialog_form_list_data);
            this.addTagValueDialog.show();

            LinearLayout ll_cancel = this.addTagValueDialog.findViewById(R.id.ll_cancel);
            LinearLayout ll_add = this.addTagValueDialog.findViewById(R.id.ll_add);
            FontTextView tv_cancel = this.addTagValueDialog.findViewById(R.id.tv_cancel);
            FontTextView tv_add = this.addTagValueDialog.findViewById(R.id.tv_add);
            final FontEditTextView et_list_data = this.addTagValueDialog.findViewById(R.id.et_list_data);
            View divider = this.addTagValueDialog.findViewById(R.id.view_divider);
            final Spinner spinner = this.addTagValueDialog.findViewById(R.id.spn_list);
            final List<String> spinnerData = new ArrayList<>();
            if (tag != null && tag.getType() != null) {
                if (tag.getType().equals("list")) {
                    FontBoldTextView tv_add_list_heading = this.addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                    tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag_vlaue)));
                    spinner.setVisibility(View.VISIBLE);
                    et_list_data.setVisibility(View.GONE);
                    // Already-staged values are removed from the choices: with data [A, B, C] and
                    // B staged, the spinner shows [hint, A, C].
                    List<String> removeValues = new ArrayList<>();
                    spinnerData.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_value)));
                    spinnerData.addAll(tag.getData());
                    if (typeKey != null && this.tagValues.get(typeKey) != null)
                        for (String str : this.tagValues.get(typeKey)) {
                            for (String st : tag.getData()) {
                                if (str.equals(st)) {
                                    removeValues.add(st);
                                }
                            }
                        }
                    spinnerData.removeAll(removeValues);
                    AddVehicleSpinnerAdapter addVehicleSpinnerAdapter = new AddVehicleSpinnerAdapter(spinnerData, baseActivity, true);
                    spinner.setAdapter(addVehicleSpinnerAdapter);
                    addVehicleSpinnerAdapter.notifyDataSetChanged();
                } else {
                    FontBoldTextView tv_add_list_heading = this.addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                    tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_tag_value)));
                    spinner.setVisibility(View.GONE);
                    et_list_data.setVisibility(View.VISIBLE);
                    if (tag.getType().equals("number")) {
                        et_list_data.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        et_list_data.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
            }

            String color1 = null;
            if (application.getConfig().getUi().isBg()) {
                color1 = application.getConfig().getUi().getColors().getHeader().getBg();
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                spinner.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                color1 = application.getConfig().getUi().getColors().getHeader().getSlider();
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                spinner.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            if (color1 != null && Utils.isColorDark(Color.parseColor(color1))) {
                tv_cancel.setTextColor(Color.WHITE);
                tv_add.setTextColor(Color.WHITE);
            } else {
                tv_cancel.setTextColor(Color.BLACK);
                tv_add.setTextColor(Color.BLACK);
            }

            ll_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addTagValueDialog.dismiss();
                }
            });
            ll_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tag != null && tag.getType() != null) {
                        if (tag.getType().equals("list")) {
                            if (spinner.getSelectedItemPosition() != 0) {
                                // The staged list is rebuilt and put back under the type, creating
                                // it on the first value.
                                List<String> vehicle = new ArrayList<>();
                                if (tagValues != null && tagValues.get(typeKey) != null) {
                                    vehicle.addAll(tagValues.get(typeKey));
                                }
                                vehicle.add(spinnerData.get(spinner.getSelectedItemPosition()));
                                tagValues.put(typeKey, vehicle);
                                buildValueData(flowListView, typeKey);
                                addTagValueDialog.dismiss();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_sl_valid_value)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Hides the keyboard using the Add button's window before reading the
                            // typed value.
                            if ((baseActivity.findViewById(android.R.id.content)) != null) {
                                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            if (et_list_data.getText().length() > 0) {
                                List<String> vehicle = new ArrayList<>();
                                if (tagValues != null && tagValues.get(typeKey) != null) {
                                    vehicle.addAll(tagValues.get(typeKey));
                                }
                                vehicle.add(et_list_data.getText().toString());
                                tagValues.put(typeKey, vehicle);
                                buildValueData(flowListView, typeKey);
                                addTagValueDialog.dismiss();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_en_valid_value)), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void getWorkFlow(WorkflowSearch workflowSearch) {
        this.workflowSearch = workflowSearch;
        this.tv_select_workflow.setText(workflowSearch.getTitle());
        this.tv_select_workflow.setTextColor(Color.BLACK);
        this.btn_preview.setVisibility(View.VISIBLE);

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Radii are pairs for top-left, top-right, bottom-right and bottom-left, so only the top
        // two corners are rounded by 8 px.
        gd.setCornerRadii(new float[]{8, 8, 8, 8, 0, 0, 0, 0});
        gd.setColor(TrackApplication.buttonBack);
        int strokeWidth = 3; // 3px not dp
        gd.setStroke(strokeWidth, TrackApplication.buttonBack);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_enabled}, gd);
        this.btn_preview.setBackgroundDrawable(states);
        if (this.empGetFormResponse != null && this.empGetFormResponse.getWorkFlow() != null &&
                !workflowSearch.getId().equals(this.empGetFormResponse.getWorkFlow().getId())) {
            this.btn_attach.setEnabled(true);
        } else {
            this.btn_attach.setEnabled(false);
        }
    }

    /**
     * Sets a row's type icon from the field type, ignoring case; "date" and "day" share one icon,
     * and types not listed leave the icon as it was.
     */
    private void imageSelection(String type, ImageView image) {
        if (type.equalsIgnoreCase("text")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_text));
        } else if (type.equalsIgnoreCase("number")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_number));
        } else if (type.equalsIgnoreCase("mobile")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_mobile));
        } else if (type.equalsIgnoreCase("geo")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_geo));
        } else if (type.equalsIgnoreCase("picture")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_picture));
        } else if (type.equalsIgnoreCase("pictures")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.multiple_pics));
        } else if (type.equalsIgnoreCase("signature")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_signature));
        } else if (type.equalsIgnoreCase("email")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_email));
        } else if (type.equalsIgnoreCase("date_time")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_date_time));
            image.setColorFilter(Color.BLACK);
        } else if (type.equalsIgnoreCase("list")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_list));
        } else if (type.equalsIgnoreCase("date") || type.equalsIgnoreCase("day")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_date));
        } else if (type.equalsIgnoreCase("time")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_time));
        } else if (type.equalsIgnoreCase("multiple_selection")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_multiple_select));
        } else if (type.equalsIgnoreCase("date_range")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_date_range));
        } else if (type.equalsIgnoreCase("sound")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_sound));
        } else if (type.equalsIgnoreCase("rating")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_rating));
        } else if (type.equalsIgnoreCase("textarea")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.form_text_area));
        } else if (type.equalsIgnoreCase("boolean_type")) {
            image.setBackground(baseActivity.getResources().getDrawable(R.drawable.tb_on));
        }
    }

    /**
     * Spinner adapter for field types that shows SpinnerFakeModel values; position 0 is the hint
     * and is drawn in the hint colour. A new TextView is built on every call.
     */
    public class PrioritySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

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
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel spinnerFakeModel = getItem(position);
            TextView textView = new TextView(baseActivity);
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            textView.setTextSize(15);
            textView.setGravity(Gravity.LEFT);
            textView.setText(spinnerFakeModel.getValue());
            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel spinnerFakeModel = getItem(position);
            TextView textView = new TextView(baseActivity);
            textView.setGravity(Gravity.LEFT);
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            textView.setTextSize(15);
            // The closed spinner shows a down arrow at the right.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            textView.setText(spinnerFakeModel.getValue());
            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
            return textView;
        }
    }

    /**
     * Row adapter over addFormFields showing each field's title and type icon. Tapping a row opens
     * the sub-dialog for that field, read-only when a loaded form is not editable, and the delete
     * area shows for new or editable forms.
     */
    public class AddFormFieldsAdaptor extends BaseAdapter {

        /**
         * Holder of the row being bound, replaced on every getView call from the new or recycled
         * view's tag.
         */
        InfoHolder informationHolder = new InfoHolder();

        class InfoHolder {
            FontTextView tv_left;
            ImageView tv_right;
            ImageView iv_reff_delete;
            RelativeLayout rl_add_form_field;
            RelativeLayout rl_delete_form;
        }

        @Override
        public int getCount() {
            return addFormFields.size();
        }

        @Override
        public AddFormField getItem(int i) {
            return addFormFields.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final AddFormField field = getItem(i);
            // Rows are inflated once and their child views cached in the tag, so recycled rows
            // skip the lookups.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.add_field_type_view, null);
                informationHolder = new InfoHolder();
                informationHolder.tv_left = (FontTextView) view.findViewById(R.id.tv_left);
                informationHolder.tv_right = (ImageView) view.findViewById(R.id.tv_right);
                informationHolder.iv_reff_delete = (ImageView) view.findViewById(R.id.iv_reff_delete);
                informationHolder.rl_delete_form = (RelativeLayout) view.findViewById(R.id.rl_delete_form);
                informationHolder.rl_add_form_field = (RelativeLayout) view.findViewById(R.id.rl_add_form_field);
                view.setTag(informationHolder);
            } else {
                informationHolder = (InfoHolder) view.getTag();
            }
            if (field.getTitle() != null) {
                informationHolder.tv_left.setText(field.getTitle());
            }
            if (field.getType() != null) {
                imageSelection(field.getType(), informationHolder.tv_right);
            }
            if (application.getConfig().getUi().isBg()) {
                informationHolder.rl_add_form_field.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                informationHolder.rl_delete_form.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                informationHolder.iv_reff_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                informationHolder.rl_add_form_field.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                informationHolder.rl_delete_form.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                informationHolder.iv_reff_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            // Listeners are set again on every bind so a recycled row acts on its current field
            // and position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean readOnly = false;
                    if (empGetFormResponse != null && !empGetFormResponse.isEdit()) {
                        readOnly = true;
                    }
                    addFromFieldDialog(field, i, readOnly, "FORM");
                }
            });
            if (empGetFormResponse != null) {
                if (empGetFormResponse.isEdit()) {
                    informationHolder.rl_delete_form.setVisibility(View.VISIBLE);
                } else {
                    informationHolder.rl_delete_form.setVisibility(View.GONE);
                }
            } else {
                informationHolder.rl_delete_form.setVisibility(View.VISIBLE);
            }
            informationHolder.rl_delete_form.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete(field, "FORM");
                }
            });
            return view;
        }
    }

    /**
     * Same as AddFormFieldsAdaptor but over addCustomerFields, opening and deleting with the
     * "CUSTOMER" type.
     */
    public class AddCustomerFieldsAdaptor extends BaseAdapter {

        InfoHolder informationHolder = new InfoHolder();

        class InfoHolder {
            FontTextView tv_left;
            ImageView tv_right;
            ImageView iv_reff_delete;
            RelativeLayout rl_add_form_field;
            RelativeLayout rl_delete_form;
        }

        @Override
        public int getCount() {
            return addCustomerFields.size();
        }

        @Override
        public AddFormField getItem(int i) {
            return addCustomerFields.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final AddFormField field = getItem(i);
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.add_field_type_view, null);
                informationHolder = new InfoHolder();
                informationHolder.tv_left = (FontTextView) view.findViewById(R.id.tv_left);
                informationHolder.tv_right = (ImageView) view.findViewById(R.id.tv_right);
                informationHolder.iv_reff_delete = (ImageView) view.findViewById(R.id.iv_reff_delete);
                informationHolder.rl_delete_form = (RelativeLayout) view.findViewById(R.id.rl_delete_form);
                informationHolder.rl_add_form_field = (RelativeLayout) view.findViewById(R.id.rl_add_form_field);
                view.setTag(informationHolder);
            } else {
                informationHolder = (InfoHolder) view.getTag();
            }
            if (field.getTitle() != null) {
                informationHolder.tv_left.setText(field.getTitle());
            }
            if (field.getType() != null) {
                imageSelection(field.getType(), informationHolder.tv_right);
            }
            if (application.getConfig().getUi().isBg()) {
                informationHolder.rl_add_form_field.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                informationHolder.rl_delete_form.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                informationHolder.iv_reff_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                informationHolder.rl_add_form_field.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                informationHolder.rl_delete_form.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                informationHolder.iv_reff_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean readOnly = false;
                    if (empGetFormResponse != null && !empGetFormResponse.isEdit()) {
                        readOnly = true;
                    }
                    addFromFieldDialog(field, i, readOnly, "CUSTOMER");
                }
            });
            if (empGetFormResponse != null) {
                if (empGetFormResponse.isEdit()) {
                    informationHolder.rl_delete_form.setVisibility(View.VISIBLE);
                } else {
                    informationHolder.rl_delete_form.setVisibility(View.GONE);
                }
            } else {
                informationHolder.rl_delete_form.setVisibility(View.VISIBLE);
            }
            informationHolder.rl_delete_form.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete(field, "CUSTOMER");
                }
            });
            return view;
        }
    }

    /**
     * After confirmation removes the field from the list chosen by type and recalculates that
     * list's height. List.remove uses equals, so the first entry equal to field is removed.
     */
    private void delete(final AddFormField field, final String type) {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                    @Override
                    public void onYes() {
                        if (type != null && type.equals("FORM")) {
                            addFormFields.remove(field);
                            addFormFieldsAdaptor.notifyDataSetChanged();
                            CreateEmpFormDialog.getTotalHeightofListView(lv_added_fields);
                        } else {
                            addCustomerFields.remove(field);
                            addCustomerFieldsAdaptor.notifyDataSetChanged();
                            CreateEmpFormDialog.getTotalHeightofListView(lv_added_cust_fields);
                        }
                    }

                    @Override
                    public void onNo() {

                    }
                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)), null)
                .show(baseActivity.getSupportFragmentManager(),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * Spinner adapter for filter sections: type 0 shows BroadcastTags names and type 1 shows
     * KeyValue values. update shows the down arrow only for editable forms, and position 0 is
     * drawn as a hint.
     */
    public class SpinnerDataAdapter extends android.widget.BaseAdapter implements SpinnerAdapter {
        private List<Object> items;
        private int type;
        private boolean update;

        private SpinnerDataAdapter(List<Object> items, int type, boolean update) {
            this.items = items;
            this.type = type;
            this.update = update;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(baseActivity);
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            textView.setTextSize(15);
            textView.setGravity(Gravity.LEFT);
            if (type == 0) {
                BroadcastTags tags = (BroadcastTags) getItem(position);
                textView.setText(tags.getName());
            } else if (type == 1) {
                KeyValue keyValue = (KeyValue) getItem(position);
                textView.setText(keyValue.getValue());
            }
            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(baseActivity);
            textView.setGravity(Gravity.LEFT);
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            textView.setTextSize(15);
            if (this.update) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            }
            if (type == 0) {
                BroadcastTags tags = (BroadcastTags) getItem(position);
                textView.setText(tags.getName());
            } else if (type == 1) {
                KeyValue keyValue = (KeyValue) getItem(position);
                textView.setText(keyValue.getValue());
            }
            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
            return textView;
        }
    }

    /**
     * Replaces any open search dialog with a new one, passing the current workflow and this dialog
     * so the pick comes back through getWorkFlow.
     */
    private void showWorkflowListDialog() {
        if (this.workflowSearchDialog != null) {
            this.workflowSearchDialog.dismiss();
            this.workflowSearchDialog = null;
        }
        this.workflowSearchDialog = new WorkflowSearchDialog(baseActivity, workflowSearch, this.instance);
        this.workflowSearchDialog.show();
    }

    /**
     * Replaces any open preview with a new one for the current workflow; only called once
     * workflowSearch is set.
     */
    private void showWorkflowStagesDialog() {
        if (this.workflowStagesDialog != null) {
            this.workflowStagesDialog.dismiss();
            this.workflowStagesDialog = null;
        }
        this.workflowStagesDialog = new WorkflowStagesDialog(baseActivity, workflowSearch);
        this.workflowStagesDialog.show();
    }
}
