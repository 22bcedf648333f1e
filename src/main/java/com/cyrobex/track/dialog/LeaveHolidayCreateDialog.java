/*
 * Builds a dialog that creates, updates or deletes a leave type, a holiday or a non-working-day
 * entry, with input rows generated at runtime from the headers of a LeaveHolidayListResponse. The
 * constructor records which of two fragment kinds opened it and whether the mode is CREATE or
 * UPDATE. onCreate styles the header from the application config, sets the title and urlName from
 * the response's filters, then calls loadView. loadView inflates one row per header, prefilling
 * rows from the existing LeaveHoliday in update mode, and calls sendData to wire the done button.
 * On a tap, the done button gathers the row values into postData and calls process with an id
 * naming the request; onResponse refreshes the opening fragment and dismisses the dialog on
 * success.
 */
package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.employee.EmpLeaveHolidayFragment;
import com.cyrobex.track.fragment.employee.EmpNonWorkingDaysFragment;
import com.cyrobex.track.model.LeaveHeader;
import com.cyrobex.track.model.LeaveHoliday;
import com.cyrobex.track.model.LeaveHolidayFilter;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LeaveHolidayListResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the APICallBack for every request it starts, so each call in process reports back to
 * onResponse with the same id it was sent with.
 */
public class LeaveHolidayCreateDialog extends Dialog implements APICallBack {
    private LinearLayout ll_container;
    /**
     * Parses stored values and formats picked dates as yyyy-MM-dd for display. Locale.US keeps the
     * digits ASCII whatever the device locale. Posting uses a separate dd/MM/yyyy pattern in
     * sendData.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private LeaveHoliday leaveHoliday;
    /**
     * These four strings are compared with LeaveHeader.getType(); a header of any other type gets
     * no row in loadView and no entry in postData.
     */
    public static final String INTEGER = "Integer";
    public static final String STRING = "String";
    public static final String LIST = "List";
    public static final String DATE = "Date";
    private BaseActivity baseActivity;
    private TrackApplication application;
    private LeaveHolidayListResponse leaveHolidayListResponse;
    /**
     * Maps header query keys to the values sent with a create or update request; cleared and
     * rebuilt on every tap of the done button.
     */
    private HashMap<String, String> postData = new HashMap<>();
    /**
     * type is the mode: CREATE creates, and any other value, including null, updates. urlName is
     * null until onCreate copies it from a selected filter, which happens only for the
     * leave/holiday fragment. When non-null, LEAVE selects the leave type endpoints and any other
     * value selects the holiday endpoints.
     */
    private String type, urlName = null;
    public static final String LEAVE = "LEAVE";
    public static final String CREATE = "CREATE";
    public static final String UPDATE = "UPDATE";
    /**
     * At most one of these two is set, chosen by the fragment's runtime type. If neither is set,
     * the done and delete handlers send nothing.
     */
    private EmpLeaveHolidayFragment empLeaveHolidayFragment = null;
    private EmpNonWorkingDaysFragment nonWorkingDaysFragment = null;
    /**
     * Holds the existing value for each header query, filled by getDataIterate and read through
     * getData when prefilling rows.
     */
    private HashMap<String, String> hashMap = new HashMap<>();
    /**
     * Holds the edit texts of STRING and INTEGER rows in header order; sendData reads them back by
     * position in that same order.
     */
    private List<AutoValidationEditText> fakeListStr = new ArrayList<>();
    /**
     * Holds the date for each DATE header query. It is filled from existing values in update mode
     * or when a date is picked. A missing key or a null value means no date is posted for that
     * query.
     */
    private LinkedHashMap<String, Calendar> fakeListDate = new LinkedHashMap<>();
    /**
     * Holds the selected option value for each LIST header query, written by the spinner's
     * selection listener.
     */
    private LinkedHashMap<String, String> fakeListSpinner = new LinkedHashMap<>();
    private ImageView iv_done;
    /**
     * Text shown in the delete confirmation; loadView sets it to the initial text of the last
     * STRING row.
     */
    private String deleteName = null;
    /**
     * Lets anonymous listeners refer to the dialog, where this would mean the listener itself.
     */
    private LeaveHolidayCreateDialog instance = this;
    public LeaveHolidayCreateDialog(Context context, LeaveHolidayListResponse leaveHolidayListResponse, GenericFragment fragment, String type, LeaveHoliday leaveHoliday) {
        super(context, R.style.add_vehicle_dialog);
        // Keeps the soft keyboard hidden when the dialog first appears, even though it holds edit
        // texts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // The context must be a BaseActivity whose application is a TrackApplication; otherwise
        // these casts throw ClassCastException.
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.leaveHolidayListResponse = leaveHolidayListResponse;
        if (fragment instanceof EmpLeaveHolidayFragment) {
            this.empLeaveHolidayFragment = (EmpLeaveHolidayFragment) fragment;
        } else if (fragment instanceof EmpNonWorkingDaysFragment) {
            this.nonWorkingDaysFragment = (EmpNonWorkingDaysFragment) fragment;
        }
        this.type = type;
        this.leaveHoliday = leaveHoliday;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything that follows needs the inflated layout. loadView must run after this method
        // has found ll_container and iv_done, which it uses.
        setContentView(R.layout.dialog_craete_leave_holiday);
        View headerLayout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        ImageView iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        btnHome.setVisibility(View.VISIBLE);
        // The delete icon appears only when an existing entry is being shown and that entry's isDe
        // flag is true.
        if (!(leaveHoliday == null) && leaveHoliday.isDe()) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }
        iv_done.setVisibility(View.VISIBLE);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirmation, the delete request is chosen by context: id 2 deletes a leave
                // type, id 3 a holiday, and id 6 a non-working day. No request is sent when the
                // entry has no id, or, for the leave/holiday fragment, when urlName was never set.
                ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                    @Override
                    public void onYes() {
                        if (empLeaveHolidayFragment != null) {
                            if (urlName != null) {
                                if (urlName.equals(LEAVE) && leaveHoliday != null) {
                                    if (leaveHoliday.getId() != null) {
                                        process(2);
                                    }
                                } else {
                                    if (leaveHoliday.getId() != null) {
                                        process(3);
                                    }
                                }
                            }
                        } else if (nonWorkingDaysFragment != null) {
                            if (leaveHoliday.getId() != null) {
                                process(6);
                            }
                        }
                    }


                    @Override
                    public void onNo() {

                    }
                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)) + " \"" + deleteName + "\"", null).
                        show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
            }
        });
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);
        TextView txtTitle = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), txtTitle);
        // Tapping the home logo closes the dialog without sending anything; entered values are
        // discarded.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        // The title and urlName are set only when the response has at least one filter. For the
        // leave/holiday fragment, each selected filter overwrites both, so the last selected
        // filter wins. For example, a selected filter named Sick with value LEAVE in UPDATE mode
        // gives the title "<update> Sick" and urlName LEAVE.
        if (!(leaveHolidayListResponse == null)) {
            if (!(leaveHolidayListResponse.getFilters() == null) && leaveHolidayListResponse.getFilters().size() > 0) {
                if (!(empLeaveHolidayFragment == null)) {
                    for (LeaveHolidayFilter leaveHolidayModel : leaveHolidayListResponse.getFilters()) {
                        if (leaveHolidayModel.isSelected()) {
                            txtTitle.setText(type.equals(UPDATE) ? Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)) + " " + leaveHolidayModel.getName() : Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create)) + " " + leaveHolidayModel.getName());
                            urlName = leaveHolidayModel.getValue();
                        }
                    }
                } else if (!(nonWorkingDaysFragment == null)) {
                    txtTitle.setText((type.equals(UPDATE) ? Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)) : Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create))) + " " + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.non_working_days)));
                }
            }
        }
        // isBg chooses the header background colour over the slider colour. The same choice is
        // repeated for every field background below, so the border and the fields stay in one
        // colour.
        if (application.getConfig().getUi().isBg()) {
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        loadView();
    }

    /**
     * Pairs headers with leaveHoliday.getD() by position. For example, headers with queries name
     * and days and d = [A, 5] give name→A and days→5. Without existing data, every query maps to
     * null, so update prefills come out empty. d must list at least one value per header, in
     * header order.
     */
    private void getDataIterate() {
        hashMap.clear();
        int i = 0;
        for (LeaveHeader leaveHeader : leaveHolidayListResponse.getHeaders()) {
            if (!(leaveHoliday == null) && !(leaveHoliday.getD() == null) && leaveHoliday.getD().size() > 0) {
                hashMap.put(leaveHeader.getQuery(), leaveHoliday.getD().get(i));
            } else {
                hashMap.put(leaveHeader.getQuery(), null);
            }
            i++;
        }
    }

    /**
     * Looks up key by scanning every entry; the last match wins. Returns null for a null key, an
     * empty map or a key that is not present.
     */
    private String getData(String key) {
        String val = null;
        if (!(hashMap == null) && hashMap.size() > 0) {
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                if (!(key == null)) {
                    if (key.equals(entry.getKey())) {
                        val = entry.getValue();
                    }
                }
            }
        }
        return val;
    }

    /**
     * Clears every collection and child view first, so a rebuild leaves no stale fields behind.
     * When the response has no headers, no rows are built and sendData is never called, so the
     * done button does nothing.
     */
    private void loadView() {
        fakeListStr.clear();
        fakeListDate.clear();
        fakeListSpinner.clear();
        ll_container.removeAllViews();
        if (!(leaveHolidayListResponse == null) && !(leaveHolidayListResponse.getHeaders() == null) && leaveHolidayListResponse.getHeaders().size() > 0) {
            getDataIterate();
            for (LeaveHeader leaveHeader : leaveHolidayListResponse.getHeaders()) {
                // A STRING row is a free-text field. In update mode it is prefilled with the
                // existing value; in any other mode it shows the header label as a hint.
                if (leaveHeader.getType().equals(STRING)) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.edit_text_layout, null);
                    FontTextView tv_name = (FontTextView) view.findViewById(R.id.tv_name);
                    final AutoValidationEditText et_name = (AutoValidationEditText) view.findViewById(R.id.et_name);
                    et_name.setInputType(InputType.TYPE_CLASS_TEXT);
                    tv_name.setText(leaveHeader.getData());
                    if (type.equals(UPDATE)) {
                        et_name.setText(getData(leaveHeader.getQuery()));
                        // Puts the cursor after the prefilled text so typing appends to it.
                        et_name.setSelection(et_name.getText().toString().length());
                    } else {
                        et_name.setHint(leaveHeader.getData());
                    }
                    fakeListStr.add(et_name);
                    // Each STRING row overwrites this, so the delete prompt names the item by the
                    // last string field's initial text. In create mode that text is empty.
                    deleteName = et_name.getText().toString();
                    if (application.getConfig().getUi().isBg()) {
                        et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    et_name.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    ll_container.addView(view);
                } else if (leaveHeader.getType().equals(INTEGER)) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.edit_text_layout, null);
                    FontTextView tv_name = (FontTextView) view.findViewById(R.id.tv_name);
                    final AutoValidationEditText et_name = (AutoValidationEditText) view.findViewById(R.id.et_name);
                    // Only the header whose query is "days" gets a numeric keyboard and a
                    // three-character limit, so at most 999. Other INTEGER headers keep the
                    // layout's default input type.
                    if (leaveHeader.getQuery().equals("days")) {
                        et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(3);
                        et_name.setFilters(FilterArray);
                    }
                    tv_name.setText(leaveHeader.getData());
                    if (type.equals(UPDATE)) {
                        et_name.setText(getData(leaveHeader.getQuery()));
                        et_name.setSelection(et_name.getText().toString().length());
                    } else {
                        et_name.setHint(leaveHeader.getData());
                    }
                    // Added to the same list as STRING rows, so the shared counter in sendData
                    // steps through both types in header order.
                    fakeListStr.add(et_name);
                    if (application.getConfig().getUi().isBg()) {
                        et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        et_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    et_name.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    ll_container.addView(view);
                } else if (leaveHeader.getType().equals(DATE)) {
                    // A DATE row shows its date as text and cannot be typed into; tapping it opens
                    // a date picker.
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.date_picker_layout, null);
                    RelativeLayout rl_date = (RelativeLayout) view.findViewById(R.id.rl_date);
                    FontTextView tv_date_title = (FontTextView) view.findViewById(R.id.tv_date_title);
                    final FontTextView tv_date = (FontTextView) view.findViewById(R.id.tv_date);
                    ImageView iv_dob = (ImageView) view.findViewById(R.id.iv_dob);
                    if (application.getConfig().getUi().isBg()) {
                        iv_dob.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                        rl_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        iv_dob.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        rl_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    tv_date_title.setText(leaveHeader.getData());
                    if (type.equals(UPDATE)) {
                        tv_date.setText(getData(leaveHeader.getQuery()));
                        tv_date.setTextColor(baseActivity.getResources().getColor(R.color.black));
                        // Stored as a Calendar so sendData can reformat it for posting. It is null
                        // when no existing value was found, and then nothing is posted until a
                        // date is picked.
                        fakeListDate.put(leaveHeader.getQuery(), convertStringToDate(getData(leaveHeader.getQuery())));
                    } else {
                        // In create mode the label itself, drawn in the hint colour, stands in for
                        // a date until one is picked.
                        tv_date.setText(leaveHeader.getData());
                        tv_date.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
                    }

                    rl_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens only when the header has a query, because the
                            // picked date is stored under that key.
                            if (!(leaveHeader.getQuery() == null)) {
                                datePickerSelect(leaveHeader.getQuery(), tv_date);
                            }
                        }
                    });
                    ll_container.addView(view);
                } else if (leaveHeader.getType().equals(LIST)) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.spinner_view, null);
                    FontTextView txtLabel = (FontTextView) view.findViewById(R.id.tv_name);
                    Spinner spinner = (Spinner) view.findViewById(R.id.spn);
                    txtLabel.setText(leaveHeader.getData());
                    int i = 0;
                    List<SpinnerFakeModel> fakeModels = new ArrayList<>();
                    Iterator<Map.Entry<String, String>> iterator = null;
                    // Only the "week" and "day" queries get options, taken from the config's weeks
                    // and days maps in their iteration order. Any other LIST header shows an empty
                    // spinner.
                    if (leaveHeader.getQuery().equals("week")) {
                        if (!(application.getConfig().getWeeks() == null) && application.getConfig().getWeeks().size() > 0) {
                            iterator = application.getConfig().getWeeks().entrySet().iterator();
                        }
                    } else if (leaveHeader.getQuery().equals("day")) {
                        if (!(application.getConfig().getDays() == null) && application.getConfig().getDays().size() > 0) {
                            iterator = application.getConfig().getDays().entrySet().iterator();
                        }
                    }
                    if (!(iterator == null)) {
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            // The key is what the adapter displays and what a stored value is
                            // matched against; the value is what gets posted.
                            fakeModels.add(new SpinnerFakeModel(entry.getKey().toString(), entry.getValue().toString()));
                        }
                    }
                    LeaveSpinnerAdapter countryAdapter = new LeaveSpinnerAdapter(fakeModels);
                    spinner.setAdapter(countryAdapter);
                    countryAdapter.notifyDataSetChanged();
                    // i counts positions only when a stored value exists, and the matching option
                    // is selected. For example, a stored value equal to the third option's key
                    // calls setSelection(2). With no match or no stored value, the spinner keeps
                    // its default position.
                    String data = getData(leaveHeader.getQuery());
                    for (SpinnerFakeModel spinnerFakeModel : fakeModels) {
                        if (!(data == null)) {
                            if (data.equals(spinnerFakeModel.getKey())) {
                                spinner.setSelection(i);
                            }
                            i++;
                        }
                    }
                    // fakeListSpinner gets an entry for this query only once the spinner reports a
                    // selection; until then sendData posts nothing for it.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            SpinnerFakeModel spinnerFakeModel = (SpinnerFakeModel) parent.getItemAtPosition(position);
                            fakeListSpinner.put(leaveHeader.getQuery(), spinnerFakeModel.getValue());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Both modes apply the same background, chosen by the same isBg rule as the
                    // other fields.
                    if (type.equals(UPDATE)) {
                        if (application.getConfig().getUi().isBg()) {
                            spinner.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        } else {
                            spinner.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        }
                    } else {
                        if (application.getConfig().getUi().isBg()) {
                            spinner.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        } else {
                            spinner.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        }
                    }
                    ll_container.addView(view);
                }
            }
            // Only installs the done handler; nothing is sent until the button is tapped.
            sendData();
        }
    }

    /**
     * Parses a yyyy-MM-dd value loaded for an update. If the text does not parse, the calendar
     * keeps the current date and time, so the picker opens on today and that date is posted unless
     * changed. A missing value gives null, so nothing is posted until a date is picked.
     */
    private Calendar convertStringToDate(String date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        Date parsed = null;
        try {
            parsed = dateFormatter.parse(date);
            calendar.setTime(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Installs the done handler, which converts the current state of every row into postData,
     * checks the required fields for the opening fragment, and starts a create or update request
     * through process.
     */
    private void sendData() {
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // j walks fakeStr in step with the STRING and INTEGER headers, matching the order
                // loadView added them. For example, headers typed STRING, DATE, INTEGER give
                // fakeStr = [first text, second text]; j is 0 for the first header and 1 for the
                // third.
                int j = 0;
                postData.clear();
                List<String> fakeStr = new ArrayList<>();
                if (!(fakeListStr == null) && fakeListStr.size() > 0) {
                    for (AutoValidationEditText et_name : fakeListStr) {
                        fakeStr.add(et_name.getText().toString().trim());
                    }
                }
                for (LeaveHeader leaveHeader : leaveHolidayListResponse.getHeaders()) {
                    if (leaveHeader.getType().equals(STRING)) {
                        if (fakeStr.size() > 0) {
                            postData.put(leaveHeader.getQuery(), fakeStr.get(j));
                            j++;
                        }
                    } else if (leaveHeader.getType().equals(INTEGER)) {
                        if (fakeStr.size() > 0) {
                            postData.put(leaveHeader.getQuery(), fakeStr.get(j));
                            j++;
                        }
                    } else if (leaveHeader.getType().equals(DATE)) {
                        if (fakeListDate.size() > 0) {
                            Calendar calendar = fakeListDate.get(leaveHeader.getQuery());
                            if (!(calendar == null)) {
                                // Dates are posted as dd/MM/yyyy, although rows display them as
                                // yyyy-MM-dd.
                                postData.put(leaveHeader.getQuery(), String.valueOf(DateFormat.format("dd/MM/yyyy", calendar.getTime())));
                            }
                        }
                    } else if (leaveHeader.getType().equals(LIST)) {
                        if (fakeListSpinner.size() > 0) {
                            String text = fakeListSpinner.get(leaveHeader.getQuery());
                            if (!(text == null)) {
                                postData.put(leaveHeader.getQuery(), text);
                            }
                        }
                    }
                }
                // Required fields depend on context. A leave type needs a non-empty name and days.
                // A holiday needs a non-empty name and a startDateS date. A non-working day needs
                // a non-empty name, week and day. When a check fails, nothing is sent and the
                // dialog stays open without a message.
                if (!(empLeaveHolidayFragment == null) && !(urlName == null)) {
                    if (urlName.equals(LEAVE)) {
                        if (!(postData == null) && postData.get("name").length() > 0 && postData.get("days").length() > 0) {
                            // The progress indicator shown here is hidden in onResponse once the
                            // request completes.
                            Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                            // Only an exact CREATE creates; a null or any other type sends an
                            // update.
                            if (!(type == null)) {
                                if (type.equals(CREATE)) {
                                    process(0);
                                } else {
                                    process(1);
                                }
                            } else {
                                process(1);
                            }
                        }
                    } else {
                        if (!(postData == null) && postData.get("name").length() > 0 && !(postData.get("startDateS") == null)) {
                            Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                            if (!(type == null)) {
                                if (type.equals(CREATE)) {
                                    process(0);
                                } else {
                                    process(1);
                                }
                            } else {
                                process(1);
                            }
                        }
                    }
                } else if (!(nonWorkingDaysFragment == null)) {
                    if (!(postData == null) && postData.get("name").length() > 0 && !(postData.get("week") == null) && postData.get("week").length() > 0 && !(postData.get("day") == null) && postData.get("day").length() > 0) {
                        Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                        if (!(type == null)) {
                            if (type.equals(CREATE)) {
                                // Non-working days use their own ids: 4 creates and 5 updates.
                                process(4);
                            } else {
                                process(5);
                            }
                        } else {
                            process(5);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens a date picker on the date already stored for key, or on today when none is stored.
     * Picking a date updates both the row text and fakeListDate.
     */
    private void datePickerSelect(final String key, final TextView dateText) {
        Calendar calendar = Calendar.getInstance();
        // When no date has been stored for any key, the map is empty and the picker opens on
        // today.
        if (!(fakeListDate == null) && fakeListDate.size() > 0) {
            calendar = fakeListDate.get(key);
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The time fields are zeroed so the stored Calendar stands for the day alone.
                newDate.set(year, month, dayOfMonth);
                newDate.set(Calendar.HOUR_OF_DAY, 0);
                newDate.set(Calendar.MINUTE, 0);
                newDate.set(Calendar.SECOND, 0);
                newDate.set(Calendar.MILLISECOND, 0);
                dateText.setText(dateFormatter.format(newDate.getTime()));
                dateText.setTextColor(baseActivity.getResources().getColor(R.color.black));
                // Stored under the header query so sendData posts it and a later tap reopens the
                // picker on this date.
                fakeListDate.put(key, newDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Removes the picker's title bar so only the calendar is shown.
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int id) {
        Utils.hideProgress(baseActivity);
        if (Utils.handleResponse(this, error, response, baseActivity, id)) {
            if (!(response == null)) {
                if (!(empLeaveHolidayFragment == null)) {
                    empLeaveHolidayFragment.process(0);
                } else if (!(nonWorkingDaysFragment == null)) {
                    nonWorkingDaysFragment.process(0);
                }
                dismiss();
            }
        }
    }

    @Override
    public Object getEntity(int id) {
        return null;
    }

    @Override
    public void onLogOut(int id) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(int id) {
        switch (id) {
            case 0:
                // Both leave/holiday cases send nothing while urlName is null, and the endpoint
                // path is chosen by whether urlName equals LEAVE.
                if (!(urlName == null)) {
                    String apiUrl = null;
                    if (urlName.equals(LEAVE)) {
                        apiUrl = "emp/settings/leavetype/create";
                    } else {
                        apiUrl = "emp/settings/holiday/create";
                    }
                    TrackAPIManager.getInstance().createLeaveHoliday(instance, postData, application.getCurrentUser(), apiUrl, id);
                }
                break;
            case 1:
                String params = null;
                if (!(urlName == null)) {
                    String apiUrl = null;
                    if (urlName.equals(LEAVE)) {
                        apiUrl = "emp/settings/leavetype/update";
                        if (!(leaveHoliday == null)) {
                            if (!(leaveHoliday.getId() == null)) {
                                // The existing id travels as a query parameter; for example, id 7
                                // gives "leave_type_id=7". Without an existing id, params stays
                                // null.
                                params = "leave_type_id=" + leaveHoliday.getId();
                            }
                        }
                    } else {
                        apiUrl = "emp/settings/holiday/update";
                        if (!(leaveHoliday == null)) {
                            if (!(leaveHoliday.getId() == null)) {
                                params = "holiday_id=" + leaveHoliday.getId();
                            }
                        }
                    }
                    TrackAPIManager.getInstance().updateLeaveHoliday(instance, postData, application.getCurrentUser(), apiUrl, params, id);
                }
                break;
            case 2:
                // Cases 2, 3, 5 and 6 read leaveHoliday.getId() directly, so they need an existing
                // entry. The delete path checks the id before calling; case 5 is reached from the
                // done button in any non-CREATE mode.
                TrackAPIManager.getInstance().deleteLeaveType(instance, application.getCurrentUser(), leaveHoliday.getId(), id);
                break;
            case 3:
                TrackAPIManager.getInstance().deleteHoliday(instance, application.getCurrentUser(), leaveHoliday.getId(), id);
                break;
            case 4:
                TrackAPIManager.getInstance().createNonWorkingHoliday(instance, postData, application.getCurrentUser(), id);
                break;
            case 5:
                TrackAPIManager.getInstance().updateNonWorkingHoliday(instance, postData, application.getCurrentUser(), leaveHoliday.getId(), id);
                break;
            case 6:
                TrackAPIManager.getInstance().deleteNonWorkingHoliday(instance, application.getCurrentUser(), leaveHoliday.getId(), id);
                break;
        }
    }

    /**
     * Supplies the week and day spinners. Each item is a SpinnerFakeModel, which is what the
     * selection listener's cast expects. Item ids are simply positions.
     */
    public class LeaveSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<SpinnerFakeModel> spinnerFakeModels;

        public LeaveSpinnerAdapter(List<SpinnerFakeModel> spinnerFakeModels) {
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

        /**
         * Builds a fresh padded row with a white background for each dropdown entry, showing the
         * option's key; convertView is not reused.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel model = getItem(position);
            TextView textView_name = new TextView(baseActivity);
            textView_name.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            textView_name.setTextSize(15);
            textView_name.setGravity(Gravity.LEFT);
            textView_name.setText(model.getKey());
            textView_name.setTextColor(Color.BLACK);
            textView_name.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return textView_name;
        }

        /**
         * Draws the closed spinner as the selected option's key with a down-arrow drawable on its
         * right edge.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel model = getItem(position);
            TextView textView_name = new TextView(baseActivity);
            textView_name.setGravity(Gravity.LEFT);
            textView_name.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            textView_name.setTextSize(15);
            textView_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            textView_name.setText(model.getKey());
            textView_name.setTextColor(Color.BLACK);
            return textView_name;
        }
    }
}
