/*
 * Fragment that fetches the employee general settings, lets the user edit them and posts them
 * back. buildViews wires the widgets, applies theme colours and permission-based enabling, then
 * calls process(0) to fetch. onResponse fills the form and, through setPunchIN and punchInData,
 * rebuilds the punch-in condition rows. The condition spinner and picData share state: a condition
 * picked in the spinner is added to picData and dropped from spnList, and removing its row puts it
 * back. Tapping apply runs sendData, which builds empGeneralSettingRequest before process(1) posts
 * it, and both results return to onResponse through this fragment as the APICallBack.
 */
package com.cyrobex.track.fragment.employee;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSessionSelect;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.SessionListDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.EmpDateRange;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.request.EmpGeneralSettingRequest;
import com.cyrobex.track.response.EmpGeneralSettingResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmpGeneralSettingFragment extends GenericFragment implements APICallBack,OnSessionSelect {

    /**
     * Reference to this fragment, set in init and handed to TrackAPIManager as the callback for
     * both requests.
     */
    private EmpGeneralSettingFragment instance;

    private ProgressBar pb_loader;

    private FontTextView tv_session_list;

    private RelativeLayout error_layout;

    private FontTextView error_message;

    private LinearLayout ll_container;

    private FontEditTextView et_working_hour;

    private FontEditTextView et_auto_punch_out_hrs;

    /**
     * Session date ranges from the last fetch; cleared and refilled on each action 0 response and
     * passed to SessionListDialog.
     */
    private List<EmpDateRange> dateRangeList = new ArrayList<EmpDateRange>();

    private FontEditTextView et_organization;

    /**
     * Built fresh by sendData on each apply and read by process(1), so it stays null until the
     * first apply.
     */
    private EmpGeneralSettingRequest empGeneralSettingRequest;

    private SessionListDialog sessionListDialog;

    /**
     * Date range text of the selected session; stays null until a fetched or chosen range is
     * marked selected, and is sent only when non-empty.
     */
    private String session = null;

    private CheckBox cb_half_day;

    private CheckBox cb_punch_in_required;

    private FontTextView tv_max_punch_in_time;

    /**
     * Chosen maximum punch-in time, set by the time picker and also as a side effect of getDate,
     * so a fetched punchInMax is sent back on apply unless it is changed.
     */
    private Calendar maxPunchTime = null;

    private Spinner spn_punch_in_con;

    /**
     * Spinner items: index 0 is the localised select placeholder, followed by the punch conditions
     * that have no row in picData.
     */
    private List<KeyValue> spnList;
    /**
     * Full copy of the initial spinner items, used to find conditions when they are put back into
     * or taken out of spnList.
     */
    private List<KeyValue> spnListLocal;

    private ConditionSpinnerAdapter conditionSpinnerAdapter;

    /**
     * Condition key to mandatory flag (true mandatory, false optional); insertion order keeps the
     * rows in the order the conditions were added.
     */
    private LinkedHashMap<String, Boolean> picData = new LinkedHashMap<String, Boolean>();

    /**
     * Key of the last condition picked in the spinner; null while the placeholder is selected.
     */
    private String picKey = null;

    private RelativeLayout rl_punch_in_selection;

    private LinearLayout ll_pic_data;

    /**
     * Scratch toggle shared by all condition rows; each click reloads it from picData for its own
     * key before flipping it.
     */
    private boolean selected = false;

    public static Fragment newInstance() {
        return new EmpGeneralSettingFragment();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resize the window for the keyboard but keep the keyboard hidden when the screen opens.
        e.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        g = inflater.inflate(R.layout.fragment_emp_general_setting, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        tv_session_list = (FontTextView) findViewById(R.id.tv_session_list);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        et_working_hour = (FontEditTextView) findViewById(R.id.et_working_hour);
        et_auto_punch_out_hrs = (FontEditTextView) findViewById(R.id.et_auto_punch_out_hrs);
        et_organization = (FontEditTextView) findViewById(R.id.et_organization);
        FontButton btn_apply = (FontButton) findViewById(R.id.btn_apply);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);

        ImageView iv_help = (ImageView) findViewById(R.id.iv_help);
        RelativeLayout rl_session = (RelativeLayout) findViewById(R.id.rl_session);
        ImageView iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

        RelativeLayout rl_half_day_leave = (RelativeLayout) findViewById(R.id.rl_half_day_leave);
        cb_half_day = (CheckBox) findViewById(R.id.cb_half_day);

        RelativeLayout rl_max_punch_in = (RelativeLayout) findViewById(R.id.rl_max_punch_in);
        tv_max_punch_in_time = (FontTextView) findViewById(R.id.tv_max_punch_in_time);

        RelativeLayout rl_punch_in_condition = (RelativeLayout) findViewById(R.id.rl_punch_in_condition);
        spn_punch_in_con = (Spinner) findViewById(R.id.spn_punch_in_con);
        FontTextView tv_pi_con_heading = (FontTextView) findViewById(R.id.tv_pi_con_heading);
        rl_punch_in_selection = (RelativeLayout) findViewById(R.id.rl_punch_in_selection);
        ll_pic_data = (LinearLayout) findViewById(R.id.ll_pic_data);
        tv_pi_con_heading.setBackgroundColor(TrackApplication.background);

        RelativeLayout rl_punch_in_required = (RelativeLayout) findViewById(R.id.rl_punch_in_required);
        cb_punch_in_required = (CheckBox) findViewById(R.id.cb_punch_in_required);

        // spnListLocal receives the same object references, so later remove calls on spnList match
        // these exact instances.
        spnList = new ArrayList<KeyValue>();
        spnListLocal = new ArrayList<KeyValue>();
        spnList.add(new KeyValue(Utils.getLocaleValue(e, getResources().getString(R.string.select)), Utils.getLocaleValue(e, getResources().getString(R.string.select))));

        // With no configured punch conditions the spinner holds only the placeholder.
        if (d.getConfig().getCustomer().getPunchCondition() != null && d.getConfig().getCustomer().getPunchCondition().size() > 0) {
            spnList.addAll(d.getConfig().getCustomer().getPunchCondition());
        }

        spnListLocal.addAll(spnList);

        conditionSpinnerAdapter = new ConditionSpinnerAdapter();
        spn_punch_in_con.setAdapter(conditionSpinnerAdapter);
        conditionSpinnerAdapter.notifyDataSetChanged();
        spn_punch_in_con.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and adds nothing; it is also reached after the
                // reset below, which clears picKey again.
                if (position == 0) {
                    picKey = null;
                } else {
                    KeyValue item = (KeyValue) parent.getItemAtPosition(position);

                    picKey = item.getKey();

                    // Reset to the placeholder so the spinner shows select again; the picked
                    // condition itself is taken out of spnList by punchInData.
                    spn_punch_in_con.setSelection(0);

                    if (picKey != null) {
                        // A newly added condition starts as false, shown as optional, until its
                        // row's checkbox is toggled.
                        picData.put(picKey, false);
                        punchInData();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Start the settings fetch; the form is filled when onResponse receives action 0.
        process(0);
        // Tint backgrounds and icons with the header bg colour when isBg is set, otherwise with
        // the header slider colour.
        if (d.getConfig().getUi().isBg()) {

            rl_session.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));
            et_working_hour.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));
            et_organization.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));
            et_auto_punch_out_hrs.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));
            iv_help.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));
            iv_arrow.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getBg()));

            rl_half_day_leave.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));

            rl_max_punch_in.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));

            rl_punch_in_condition.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));
            spn_punch_in_con.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));

            rl_punch_in_required.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));


        } else {

            rl_session.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));
            et_working_hour.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));
            et_organization.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));
            et_auto_punch_out_hrs.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));

            iv_help.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_arrow.setColorFilter(Color.parseColor(d.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_half_day_leave.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));

            rl_max_punch_in.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));

            rl_punch_in_condition.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_punch_in_con.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));

            rl_punch_in_required.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));

        }

        // The apply button and the editors follow the org_setting_update permission; without it
        // the editors listed below are disabled.
        btn_apply.setVisibility(Utils.getPermissionVisibility(e, getResources().getString(R.string.org_setting_update)));
        if (Utils.getPermissionVisibility(e, getResources().getString(R.string.org_setting_update)).intValue() == View.VISIBLE) {

            et_organization.setEnabled(true);
            et_working_hour.setEnabled(true);
            tv_session_list.setEnabled(true);
            et_auto_punch_out_hrs.setEnabled(true);
            cb_half_day.setEnabled(true);
            tv_max_punch_in_time.setEnabled(true);
            rl_session.setEnabled(true);
            rl_max_punch_in.setEnabled(true);

        } else {

            et_organization.setEnabled(false);
            et_working_hour.setEnabled(false);
            tv_session_list.setEnabled(false);
            et_auto_punch_out_hrs.setEnabled(false);
            rl_session.setEnabled(false);
            rl_max_punch_in.setEnabled(false);

        }

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendData();

            }
        });

        rl_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing opens until a fetch has returned at least one date range.
                if (dateRangeList != null && dateRangeList.size() > 0) {
                    showSessionRangeDialog(dateRangeList);
                }

            }
        });

        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AndroidUtils.popUpWindow(iv_help, Utils.getLocaleValue(e, e.getString(R.string.auto_punch_out_msg)), e, d, 0);

            }
        });

        rl_max_punch_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timePicker();

            }
        });


    }

    private void sendData() {

        // A new request is built on every apply, so any field left unset here keeps the request
        // object's own default.
        empGeneralSettingRequest = new EmpGeneralSettingRequest();

        if (et_organization.getText().length() > 0) {
            empGeneralSettingRequest.setOrgName(et_organization.getText().toString().trim());
        }

        // Empty text sends 0 working hours; otherwise the trimmed text is parsed as an int, so " 8
        // " gives 8.
        if (et_working_hour.getText().length() > 0) {
            empGeneralSettingRequest.setWorkingHours(Integer.parseInt(et_working_hour.getText().toString().trim()));
        } else {
            empGeneralSettingRequest.setWorkingHours(0);
        }

        if (session != null && session.length() > 0) {
            empGeneralSettingRequest.setDateRange(session);
        }

        // Unlike working hours, an empty auto punch-out field leaves the value unset.
        if (et_auto_punch_out_hrs.getText().length() > 0) {
            empGeneralSettingRequest.setAutoPunchOutHrs(Integer.parseInt(et_auto_punch_out_hrs.getText().toString().trim()));
        }

        if (maxPunchTime != null) {
            empGeneralSettingRequest.setPunchInMax(maxPunchTime.getTimeInMillis());
        }

        // Only the selfie and location keys reach the request; a condition missing from picData is
        // left unset and any other key is skipped.
        if (picData != null && picData.size() > 0) {

            for (Map.Entry<String, Boolean> entry : picData.entrySet()) {

                String key = entry.getKey();
                Boolean value = entry.getValue();

                if (key != null && key.equals("selfie") && value != null) {
                    empGeneralSettingRequest.setSelfie(entry.getValue());
                } else if (key != null && key.equals("location") && value != null) {
                    empGeneralSettingRequest.setLocation(entry.getValue());
                }
            }
        }

        empGeneralSettingRequest.setHalfLeaveEnable(cb_half_day.isChecked());

        empGeneralSettingRequest.setPunchInRequired(cb_punch_in_required.isChecked());

        // This blocking progress is hidden again in onResponse.
        Utils.showProgress(Utils.getLocaleValue(e, e.getResources().getString(R.string.loading)), false, e);

        process(1);

    }

    private void punchInData() {
        // Rows are rebuilt from scratch on every call, so this runs after each change to picData.
        ll_pic_data.removeAllViews();

        if (picData != null && picData.size() > 0) {
            ll_pic_data.setVisibility(View.VISIBLE);

            for (Map.Entry<String, Boolean> entry : picData.entrySet()) {
                final String condKey = entry.getKey();
                Boolean state = entry.getValue();

                // Entries with a null flag get no row and, in the filtering below, stay in the
                // spinner.
                if (state != null) {

                    LayoutInflater mInflater = LayoutInflater.from(e);

                    View rowView = mInflater.inflate(R.layout.punch_in_condition_view, null);

                    RelativeLayout rl_container = (RelativeLayout) rowView.findViewById(R.id.rl_container);
                    final FontTextView tv_title = (FontTextView) rowView.findViewById(R.id.tv_title);
                    final ImageView iv_selector = (ImageView) rowView.findViewById(R.id.iv_selector);
                    ImageView iv_pic_remove = (ImageView) rowView.findViewById(R.id.iv_pic_remove);
                    final FontTextView tv_status = (FontTextView) rowView.findViewById(R.id.tv_status);

                    // Without update permission a row can neither be removed nor toggled.
                    if (Utils.getPermissionVisibility(e, getResources().getString(R.string.org_setting_update)).intValue() == View.VISIBLE) {
                        iv_pic_remove.setVisibility(View.VISIBLE);
                        iv_selector.setEnabled(true);
                    } else {
                        iv_pic_remove.setVisibility(View.GONE);
                        iv_selector.setEnabled(false);
                    }

                    iv_pic_remove.setColorFilter(Color.BLACK);
                    iv_selector.setColorFilter(Color.BLACK);

                    if (d.getConfig().getUi().isBg()) {
                        rl_container.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_container.setBackground(Utils.getSelectorDrawable(d.getConfig().getUi().getColors().getHeader().getSlider()));
                    }

                    // The title is the display value of the configured condition with the same
                    // key; with no match it stays as inflated, and with several the last one wins.
                    if (d.getConfig().getCustomer().getPunchCondition() != null && d.getConfig().getCustomer().getPunchCondition().size() > 0) {
                        for (KeyValue k : d.getConfig().getCustomer().getPunchCondition()) {
                            if (k != null && k.getKey() != null && condKey != null && condKey.equals(k.getKey())) {
                                tv_title.setText(k.getValue());
                            }
                        }
                    }

                    // Mandatory rows get the checked drawable and the mandatory label, optional
                    // ones the unchecked drawable and the optional label.
                    if (state) {
                        selected = true;
                        iv_selector.setImageDrawable(e.getResources().getDrawable(R.drawable.chkbox_selector));
                        tv_status.setText("( " + Utils.getLocaleValue(e, e.getResources().getString(R.string.mandatory)) + " )");
                    } else {
                        selected = false;
                        iv_selector.setImageDrawable(e.getResources().getDrawable(R.drawable.checkbox_unselector));
                        tv_status.setText("( " + Utils.getLocaleValue(e, e.getResources().getString(R.string.optional)) + " )");
                    }

                    iv_selector.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // toggle from this row's own state, not from the last row drawn
                            selected = Boolean.TRUE.equals(picData.get(condKey));
                            if (selected) {
                                selected = false;
                                iv_selector.setImageDrawable(e.getResources().getDrawable(R.drawable.checkbox_unselector));
                                tv_status.setText("( " + Utils.getLocaleValue(e, e.getResources().getString(R.string.optional)) + " )");
                            } else {
                                selected = true;
                                iv_selector.setImageDrawable(e.getResources().getDrawable(R.drawable.chkbox_selector));
                                tv_status.setText("( " + Utils.getLocaleValue(e, e.getResources().getString(R.string.mandatory)) + " )");
                            }

                            // Write the flag back so sendData and later redraws see the toggled
                            // value.
                            picData.put(condKey, selected);

                        }
                    });

                    iv_pic_remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            picData.remove(condKey);

                            // The condition is appended to the end of spnList, so after a remove
                            // and re-add the spinner order can differ from the configured order.
                            if (spnListLocal != null && spnListLocal.size() > 0) {

                                // put the removed condition back into the spinner
                                for (KeyValue k : spnListLocal) {
                                    if (condKey != null && condKey.equals(k.getKey())) {
                                        spnList.add(k);
                                        conditionSpinnerAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }

                            // Redraw so the removed row disappears and the spinner is filtered
                            // again.
                            punchInData();

                        }
                    });

                    ll_pic_data.addView(rowView);

                }

            }

            // Drop from spnList every condition that now has a row; with selfie in picData,
            // [select, selfie, location] becomes [select, location].
            if (spnListLocal != null && spnListLocal.size() > 0) {

                for (KeyValue k : spnListLocal) {
                    if (picData != null && picData.size() > 0) {

                        for (Map.Entry<String, Boolean> entry : picData.entrySet()) {
                            String key = entry.getKey();
                            Boolean state = entry.getValue();

                            if (key != null && key.equals(k.getKey()) && state != null) {
                                spnList.remove(k);
                            }

                        }

                    }
                }

                // Size 1 means only the placeholder is left, so the picker row is hidden.
                if (spnList.size() == 1 || spnList.size() == 0) {
                    rl_punch_in_selection.setVisibility(View.GONE);
                } else {
                    rl_punch_in_selection.setVisibility(View.VISIBLE);
                }

                conditionSpinnerAdapter.notifyDataSetChanged();
            }
        } else {
            // With no conditions the row container is hidden and the spinner filtering above is
            // skipped.
            ll_pic_data.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshFragment() {

    }

    public void showSessionRangeDialog(List<EmpDateRange> dateRangeList) {


        // Dismiss any earlier dialog so only one is open at a time.
        if (sessionListDialog != null) {
            sessionListDialog.dismiss();
            sessionListDialog = null;
        }

        // The choice comes back to this fragment through sessionRangeSelection.
        sessionListDialog = new SessionListDialog(e, dateRangeList, this);
        sessionListDialog.show();

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int action) {

        // Both loading indicators are hidden for every action and outcome, before the response is
        // checked.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(e);

        EmpGeneralSettingResponse settingResponse = null;

        // The payload is used only when Utils.handleResponse returns true; only action 0 has a
        // case, so a post result just hides the progress.
        if (Utils.handleResponse(this, error, response, e, false, action)) {

            switch (action) {

                case 0:
                    settingResponse = (EmpGeneralSettingResponse) response;
                    if (settingResponse != null) {
                        error_layout.setVisibility(View.GONE);
                        ll_container.setVisibility(View.VISIBLE);

                        // Replace rather than append so a second fetch does not duplicate ranges.
                        dateRangeList.clear();
                        dateRangeList.addAll(settingResponse.getDateRanges());
                        // Concatenating with an empty string turns the number into text, so 8
                        // becomes "8".
                        et_working_hour.setText("" + settingResponse.getWorkingHours());
                        et_working_hour.setSelection(et_working_hour.getText().length());// cursor to end
                        et_auto_punch_out_hrs.setText(settingResponse.getAutoPunchOutHrs());
                        et_auto_punch_out_hrs.setSelection(et_auto_punch_out_hrs.getText().length());// cursor to end
                        cb_half_day.setChecked(settingResponse.isHalfLeaveEnable());
                        cb_punch_in_required.setChecked(settingResponse.isPunchInRequired());

                        if (settingResponse.getOrgName() != null) {
                            et_organization.setText(settingResponse.getOrgName());
                            et_organization.setSelection(settingResponse.getOrgName().length());// cursor to end
                        } else {
                            et_organization.setHint(Utils.getLocaleValue(e, getResources().getString(R.string.org_name)));
                        }

                        // getDate also stores this time in maxPunchTime, seeding both the picker
                        // and the next apply.
                        if (settingResponse.getPunchInMax() != null) {
                            tv_max_punch_in_time.setText(getDate(settingResponse.getPunchInMax()).toUpperCase());
                        }

                        // If several ranges are marked selected, the last one decides the label
                        // and the session.
                        for (EmpDateRange range : dateRangeList) {
                            if (range.isSelected()) {
                                tv_session_list.setText(range.getDateRange());
                                tv_session_list.setTextColor(getResources().getColor(R.color.black));
                                session = range.getDateRange();
                            }
                        }

                        // Rebuild the condition rows from the fetched selfie and location flags.
                        setPunchIN(settingResponse);

                    } else {
                        ll_container.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        error_message.setText(Utils.getLocaleValue(e, getResources().getString(R.string.no_data_found)));

                    }
                    break;

            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    private void setPunchIN(EmpGeneralSettingResponse settingResponse) {

        // Clear first so conditions added locally but not returned by the fetch are dropped.
        picData.clear();

        // Selfie is put in before location, so its row is drawn first; a null flag adds no entry
        // and leaves the condition available in the spinner.
        if (settingResponse.getSelfie() != null) {
            picData.put("selfie", settingResponse.getSelfie());
        }

        if (settingResponse.getLocation() != null) {
            picData.put("location", settingResponse.getLocation());
        }

        punchInData();
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void process(int action) {

        // Action codes are shared with onResponse: 0 fetches under the inline loader, 1 posts the
        // request built by sendData under the blocking progress it already showed.
        switch (action) {

            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getEmpSetting(instance, d.getCurrentUser(), action);
                break;


            case 1:
                TrackAPIManager.getInstance().postEmpSetting(instance, empGeneralSettingRequest, d.getCurrentUser(), action);
                break;

            default:
                break;

        }

    }

    @Override
    public void sessionRangeSelection(List<EmpDateRange> dateRangeList) {

        // Same rule as the fetch: the last range marked selected becomes the label and the session
        // sent on apply.
        if (dateRangeList != null && dateRangeList.size() > 0) {

            for (EmpDateRange range : dateRangeList) {
                if (range.isSelected()) {
                    tv_session_list.setText(range.getDateRange());
                    tv_session_list.setTextColor(getResources().getColor(R.color.black));
                    session = range.getDateRange();
                }
            }

        }

    }

    private void timePicker() {

        int hour;
        int minute;

        // Start the picker at the stored time if there is one, otherwise at the current time.
        Calendar calendar = Calendar.getInstance();
        if (maxPunchTime != null) {
            calendar = maxPunchTime;
        }

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // The final false argument gives the picker a 12-hour clock, matching the format used by
        // getDate.
        TimePickerDialog mTimePicker = new TimePickerDialog(e, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

                // Only hour and minute are replaced on a calendar for now, so the stored time
                // carries today's date; picking 9:30 yields today at 09:30.
                Calendar mCal = Calendar.getInstance();

                mCal.set(Calendar.HOUR_OF_DAY, selectedHour);
                mCal.set(Calendar.MINUTE, selectedMinute);

                // getDate already stores an equal calendar in maxPunchTime; the next line replaces
                // it with mCal itself.
                tv_max_punch_in_time.setText(getDate(mCal.getTimeInMillis()).toUpperCase());

                maxPunchTime = mCal;

            }
        }, hour, minute, false);

        // Remove the title so the dialog shows only the picker.
        mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTimePicker.setTitle("");

        mTimePicker.show();
    }

    /**
     * Formats epoch millis as a 12-hour time with an AM/PM marker in the default locale, so 13:45
     * gives "01:45 PM" once callers upper-case it. It also stores the calendar in maxPunchTime, so
     * every display call changes what apply sends.
     */
    public String getDate(Long timeStemp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStemp);
        maxPunchTime = calendar;
        SimpleDateFormat sdtf = new SimpleDateFormat("hh:mm aa");
        return sdtf.format(calendar.getTime());
    }

    /**
     * Reads spnList directly, so notifyDataSetChanged has to follow any change to that list for
     * the spinner to redraw.
     */
    public class ConditionSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        @Override
        public int getCount() {
            return spnList.size();
        }

        @Override
        public KeyValue getItem(int position) {
            return spnList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            KeyValue item = getItem(position);

            // A new TextView is built on every call and convertView is not reused.
            TextView tv = new TextView(e);
            Float padding = e.getResources().getDimension(R.dimen.activity_vertical_margin);
            tv.setPadding(padding.intValue(), padding.intValue(), padding.intValue(), padding.intValue());
            tv.setTextSize(15);
            tv.setGravity(Gravity.LEFT);
            tv.setText(item.getValue());
            // The placeholder at position 0 is drawn in the hint colour, real conditions in black.
            if (position == 0) {
                tv.setTextColor(e.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            tv.setBackgroundColor(Color.WHITE);

            return tv;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            KeyValue item = getItem(i);

            TextView tv;
            tv = new TextView(e);
            tv.setGravity(Gravity.LEFT);
            Float padding = e.getResources().getDimension(R.dimen.activity_vertical_margin);

            tv.setPadding(padding.intValue(), padding.intValue(), padding.intValue(), padding.intValue());
            tv.setTextSize(15);
            // The closed spinner shows the arrow drawable at the end of the text.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            tv.setText(item.getValue());
            if (i == 0) {
                tv.setTextColor(e.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }

            return tv;
        }

    }

}
