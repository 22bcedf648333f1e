/*
 * Collects a tag's name, type, entity, disable and mandatory flags, plus a list of strings when
 * the type is LIST, then sends a create or update request and, on success, makes the tag list
 * fragment reload. A null TagList opens the dialog for a new tag; a non-null one fills the fields
 * from it and, depending on a permission check, offers update or read-only details. onCreate
 * builds both spinners from customer config maps with a placeholder in slot 0. The field data is
 * the one store of list elements: the type listener, the add-element sub-dialog and each remove
 * icon change it, then call buildData to redraw. sendData validates the input, fills a TagRequest
 * and hands it to process, which calls the API with this dialog as the APICallBack, so onResponse
 * can close it.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.employee.EmpTagListFragment;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.request.TagRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own APICallBack: the request started in process reports back to onResponse on this
 * same object.
 */
public class CreateTagDialog extends Dialog implements APICallBack {

    private BaseActivity baseActivity;
    private EmpTagListFragment empTagListFragment;
    private FontButton btn_create;
    private TagList tagList;
    /**
     * Key of the selected tag type, or null while the placeholder at position 0 is selected;
     * sendData requires it to be non-null and non-empty.
     */
    private String spnType = null;
    /**
     * Type of the tag being edited, copied in autoFillField; stays null for a new tag.
     */
    private String tagType = null;
    /**
     * Points to this dialog from the constructor onward and is passed to TrackAPIManager as the
     * callback; it is set to null when the dialog is dismissed by cancel or by a successful
     * response.
     */
    private CreateTagDialog instance;
    private FontEditTextView et_title;
    private TagRequest tagRequest;
    private TrackApplication application;
    private RelativeLayout rl_list_view, rl_add_list_data;
    private CheckBox cb_disable, cb_mandatory;
    /**
     * Tag type key that turns on the list editor and makes sendData require at least one element.
     */
    public static final String LIST = "LIST";
    /**
     * Created in onCreate, so it is null until the dialog is first shown; every list-editing path
     * reads and changes this one instance.
     */
    private List<String> data;
    private FlowLayout fl_list_view;
    /**
     * Subtracted from data with removeAll before data is redrawn, added to or sent; cleared on
     * cancel, after a list request is built, and when a non-LIST type is selected.
     */
    private List<String> removeData = new ArrayList<>();
    /**
     * Kept as a field because sendData reads the entity key at the spinner's selected position
     * from this list, the same list the entity adapter shows.
     */
    private List<SpinnerFakeModel> tagEntityList = new ArrayList<>();
    private Spinner spinner_tag_type, spinner_tag_entity;
    /**
     * Reused sub-dialog for typing one new list element; created once on first use.
     */
    private Dialog addLIstTypeData;

    @Override
    public boolean isAvailable() {
        // Returns true whether or not the dialog is showing.
        return true;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Hidden first so the progress shown in process goes away on success and on failure alike.
        Utils.hideProgress(baseActivity);
        // Only a response that passes handleResponse and is non-null closes this dialog and makes
        // the fragment reload its list from the first page; any failure leaves the dialog open
        // with its input.
        if (Utils.handleResponse(CreateTagDialog.this, error, response, baseActivity, false, requestCode)) {
            if (response != null) {
                if (instance != null && instance.isShowing()) {
                    instance.dismiss();
                    instance = null;
                }
                // Reloads the fragment's tag list so the created or updated tag shows there.
                empTagListFragment.getTags();
            }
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
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void process(int process) {
        // Progress stays up until onResponse hides it.
        Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
        switch (process) {
            case 0:
                // Process code 0 creates a tag; the code is passed on as the request code that
                // comes back in onResponse.
                TrackAPIManager.getInstance().createTag(instance, tagRequest, application.getCurrentUser(), process);
                break;

            case 1:
                // Process code 1 updates the tag opened in this dialog, so it needs tagList to be
                // non-null; sendData picks 1 only in that case.
                TrackAPIManager.getInstance().updateTag(instance, tagRequest, application.getCurrentUser(), tagList.getId(), process);
                break;
        }
    }


    /**
     * The context must be a BaseActivity, because it is cast to one here and used for resources,
     * progress and the fragment manager.
     */
    public CreateTagDialog(Context context, TagList tagList, EmpTagListFragment empTagListFragment) {
        super(context);
        this.baseActivity = (BaseActivity) context;
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // Window.requestFeature has to run before content is set, so it is done here rather than
        // after setContentView in onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        application = (TrackApplication) baseActivity.getApplication();
        // Stored so the API callback and the dismiss in onResponse can refer to this dialog.
        this.instance = this;
        this.tagList = tagList;
        this.empTagListFragment = empTagListFragment;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_craete_tag);
        // Made here, before autoFillField and the spinner listener, both of which add to it.
        data = new ArrayList<>();
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        spinner_tag_type = (Spinner) findViewById(R.id.spinner_tag_type);
        spinner_tag_entity = (Spinner) findViewById(R.id.spinner_tag_entity);
        RelativeLayout rl_disable = (RelativeLayout) findViewById(R.id.rl_disable);
        RelativeLayout rl_mandatory = (RelativeLayout) findViewById(R.id.rl_mandatory);

        FontBoldTextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
        cb_disable = (CheckBox) findViewById(R.id.cb_disable);
        cb_mandatory = (CheckBox) findViewById(R.id.cb_mandatory);

        rl_list_view = (RelativeLayout) findViewById(R.id.rl_list_view);
        fl_list_view = (FlowLayout) findViewById(R.id.fl_list_view);
        rl_add_list_data = (RelativeLayout) findViewById(R.id.rl_add_list_data);
        ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);

        btn_create = (FontButton) findViewById(R.id.btn_create);

        // The config flag picks the header bg colour or the slider colour; the same colour themes
        // every input and tints the add icon, and Color.parseColor throws if that string is not a
        // valid colour.
        if (application.getConfig().getUi().isBg()) {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_disable.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_mandatory.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spinner_tag_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spinner_tag_entity.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            fl_list_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_add_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_disable.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_mandatory.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spinner_tag_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            fl_list_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_add_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spinner_tag_entity.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }


        List<SpinnerFakeModel> tagTypeList = new ArrayList<>();

        // With no tag types in the config the list stays empty and the spinner has nothing to
        // select, so sendData always stops at the select-type toast.
        if (application.getConfig() != null && application.getConfig().getCustomer() != null && application.getConfig().getCustomer().getTagTypes() != null && application.getConfig().getCustomer().getTagTypes().size() > 0) {
            // Placeholder at position 0 uses the localized prompt as both key and value; the
            // listener and sendData treat position 0 as no selection.
            tagTypeList.add(new SpinnerFakeModel(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag_type)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag_type))));
            // One entry per map entry, in the map's iteration order; autoFillField walks the same
            // map to find a saved type's position.
            for (Map.Entry<String, String> entry : application.getConfig().getCustomer().getTagTypes().entrySet()) {
                tagTypeList.add(new SpinnerFakeModel(entry.getKey().toString(), entry.getValue().toString()));
            }
        }

        TypeSpinnerAdapter tagTypeSpinnerAdapter = new TypeSpinnerAdapter(tagTypeList);
        spinner_tag_type.setAdapter(tagTypeSpinnerAdapter);
        tagTypeSpinnerAdapter.notifyDataSetChanged();
        spinner_tag_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerFakeModel selectedValue = (SpinnerFakeModel) parent.getItemAtPosition(position);
                // Position 0 is the placeholder, so its key is never taken as a type.
                if (position != 0) {
                    spnType = selectedValue.getKey();
                } else {
                    spnType = null;
                }
                // buildData clears the flow layout first, so the empty-state view drawn here is
                // replaced by the buildData calls below.
                if (spnType != null && spnType.equals(LIST)) {
                    rl_list_view.setVisibility(View.VISIBLE);
                    buildData(null);
                } else {
                    rl_list_view.setVisibility(View.GONE);
                }

                if (spnType != null && spnType.equals(LIST)) {
                    rl_list_view.setVisibility(View.VISIBLE);
                    if (tagList != null && tagList.getData() != null && tagList.getData().size() > 0) {

                        // Seeds from the saved tag only while data is empty, so the elements
                        // autoFillField already added, or ones added earlier, are not copied in a
                        // second time when LIST is selected again.
                        if (data.size() == 0)
                            data.addAll(tagList.getData());


                        // Elements queued in removeData are taken out of the list before it is
                        // redrawn.
                        if (removeData != null && removeData.size() > 0) {
                            data.removeAll(removeData);
                        }
                        buildData(data);
                    } else {
                        rl_list_view.setVisibility(View.VISIBLE);
                        buildData(data);
                    }
                } else {
                    rl_list_view.setVisibility(View.GONE);
                    // Moving to a non-LIST type drops every list element and pending removal, so
                    // returning to LIST starts from the saved tag's data, or from empty.
                    data.clear();
                    if (removeData != null && removeData.size() > 0) {
                        removeData.clear();
                    }
                    buildData(data);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Cleared first because the field keeps its contents if onCreate runs again.
        tagEntityList.clear();

        if (application.getConfig() != null && application.getConfig().getCustomer() != null && application.getConfig().getCustomer().getTagEntity() != null && application.getConfig().getCustomer().getTagEntity().size() > 0) {
            tagEntityList.add(new SpinnerFakeModel(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag_enitiy)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag_enitiy))));
            for (Map.Entry<String, String> entry : application.getConfig().getCustomer().getTagEntity().entrySet()) {
                tagEntityList.add(new SpinnerFakeModel(entry.getKey().toString(), entry.getValue().toString()));
            }
        }
        // The entity spinner has no selection listener; its position is read only when sendData
        // runs.
        TypeSpinnerAdapter typeSpinnerAdapter = new TypeSpinnerAdapter(tagEntityList);
        spinner_tag_entity.setAdapter(typeSpinnerAdapter);
        typeSpinnerAdapter.notifyDataSetChanged();

        // Opens the sub-dialog for typing a new list element.
        rl_add_list_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formListDataDialog();
            }
        });

        cb_disable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb_disable.setChecked(isChecked);
            }
        });
        cb_mandatory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb_mandatory.setChecked(isChecked);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending removals are dropped on cancel; data itself is not cleared here.
                removeData.clear();
                CreateTagDialog.this.dismiss();
                instance = null;
            }
        });
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });

        // An existing tag is filled in; the permission result then decides between an update
        // screen and a details screen with the submit button hidden.
        if (tagList != null) {
            autoFillField(tagList);

            // 0 is the value of View.VISIBLE; any other result hides the update button.
            int mCode = Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.org_setting_tag_update));
            if (mCode == 0) {
                tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_tag)));
                btn_create.setVisibility(View.VISIBLE);
                btn_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
            } else {
                tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.tag_details)));
                btn_create.setVisibility(View.GONE);
            }
        } else {
            tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.craete_tag)));
            btn_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create)));
        }


    }

    /**
     * Copies an existing tag into the form and locks what may not change: the type spinner is
     * disabled and adding list elements is hidden for every existing tag.
     */
    private void autoFillField(TagList tagList) {
        et_title.setText(tagList.getName());
        et_title.setSelection(et_title.getText().length());
        cb_disable.setChecked(tagList.isDisable());
        cb_mandatory.setChecked(tagList.isMandatory());
        tagType = tagList.getType();
        // Spinner positions start at 1, position 0 holds the placeholder entry
        int i = 1;
        // Both this loop and the one that built the adapter walk the same tag type map, so the
        // counter reaches the saved type's adapter position; for example, with keys A, LIST, B and
        // a saved type of LIST the counter is 1 at A and 2 at LIST, so position 2 is selected.
        if (application.getConfig() != null && application.getConfig().getCustomer() != null && application.getConfig().getCustomer().getTagTypes() != null && application.getConfig().getCustomer().getTagTypes().size() > 0) {
            for (Map.Entry<String, String> entry : application.getConfig().getCustomer().getTagTypes().entrySet()) {
                // The counter only advances when the saved type is non-null, and without a break
                // the loop walks the rest of the map after a match.
                if (tagList.getType() != null) {
                    if (tagList.getType().equals(entry.getKey())) {
                        spinner_tag_type.setSelection(i);
                    }
                    i++;
                }
            }

            // Loads the saved elements into data and shows them right away, without waiting for
            // the spinner listener.
            if (LIST.equals(tagType)) {
                if (tagList.getData() != null)
                    data.addAll(tagList.getData());

                rl_list_view.setVisibility(View.VISIBLE);
                buildData(data);
            } else {
                rl_list_view.setVisibility(View.GONE);
            }

        }
        // Same position counting as for the type, but the loop stops at the first key matching the
        // saved entity key.
        int n = 1;

        if (application.getConfig() != null && application.getConfig().getCustomer() != null && application.getConfig().getCustomer().getTagEntity() != null && application.getConfig().getCustomer().getTagEntity().size() > 0) {
            for (Map.Entry<String, String> entry : application.getConfig().getCustomer().getTagEntity().entrySet()) {
                if (tagList.getEntity() != null) {
                    if (tagList.getEntityK().equals(entry.getKey())) {
                        spinner_tag_entity.setSelection(n);
                        break;
                    }
                    n++;
                }
            }
        }

        // Type changes are blocked for an existing tag because the list elements depend on it.
        spinner_tag_type.setEnabled(false);
        rl_add_list_data.setVisibility(View.GONE);

        // 8 is the value of View.GONE; with that result the whole form becomes read-only and no
        // request can be sent.
        int mCode1 = Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.org_setting_tag_update));
        if (mCode1 == 8) {
            et_title.setEnabled(false);
            cb_disable.setEnabled(false);
            cb_mandatory.setEnabled(false);
            btn_create.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in a fixed order: title, then entity, then type, then at least one element for
     * LIST. The first failure shows its toast and returns with no request sent.
     */
    private void sendData() {
        // A fresh request object each time; process reads it from this field when it calls the
        // API.
        tagRequest = new TagRequest();
        if (et_title.getText() != null && et_title.getText().length() > 0) {
            // Position 0 is the entity placeholder, so a real entity must be chosen.
            if (spinner_tag_entity.getSelectedItemPosition() > 0) {
                if (spnType != null && spnType.length() > 0) {
                    // LIST tags carry the element list; other types send no data at all.
                    if (spnType.equals(LIST)) {
                        if (removeData != null && removeData.size() > 0) {
                            data.removeAll(removeData);
                        }
                        if (data != null && data.size() > 0) {
                            tagRequest.setName(et_title.getText().toString().trim());
                            // The spinner position indexes tagEntityList directly because that
                            // list is the entity adapter's backing list.
                            tagRequest.setEntity(tagEntityList.get(spinner_tag_entity.getSelectedItemPosition()).getKey());
                            tagRequest.setType(spnType);
                            tagRequest.setDisable(cb_disable.isChecked());
                            tagRequest.setMandatory(cb_mandatory.isChecked());
                            tagRequest.setData(data);
                            removeData.clear();
                            // A non-null tagList means the dialog was opened on an existing tag,
                            // so the update call (process 1) is used instead of create (process
                            // 0).
                            if (tagList != null) {
                                process(1);
                            } else {
                                process(0);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.min_one_list_element)), Toast.LENGTH_SHORT);
                        }

                    } else {
                        // Same fields as the LIST branch apart from data.
                        tagRequest.setName(et_title.getText().toString().trim());
                        tagRequest.setType(spnType);
                        tagRequest.setEntity(tagEntityList.get(spinner_tag_entity.getSelectedItemPosition()).getKey());
                        tagRequest.setDisable(cb_disable.isChecked());
                        tagRequest.setMandatory(cb_mandatory.isChecked());
                        if (tagList != null) {
                            process(1);
                        } else {
                            process(0);
                        }
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_type)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_tag_entity)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_title)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows a small dialog with one text field; Add appends its text to data and redraws the
     * chips.
     */
    private void formListDataDialog() {
        // A second tap while the sub-dialog is open does nothing.
        if (addLIstTypeData != null && addLIstTypeData.isShowing()) {
            return;
        } else if (addLIstTypeData == null) {
            addLIstTypeData = new Dialog(baseActivity);
            addLIstTypeData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Content is set again on every opening, so the text field starts empty and the click
        // listeners below are bound to fresh views.
        addLIstTypeData.setContentView(R.layout.dialog_form_list_data);
        addLIstTypeData.show();

        LinearLayout ll_cancel = (LinearLayout) addLIstTypeData.findViewById(R.id.ll_cancel);
        LinearLayout ll_add = (LinearLayout) addLIstTypeData.findViewById(R.id.ll_add);
        FontTextView tv_cancel = (FontTextView) addLIstTypeData.findViewById(R.id.tv_cancel);
        FontTextView tv_add = (FontTextView) addLIstTypeData.findViewById(R.id.tv_add);
        FontBoldTextView tv_add_list_heading = (FontBoldTextView) addLIstTypeData.findViewById(R.id.tv_add_list_heading);

        tv_add.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add)));
        tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_list_element)));


        final FontEditTextView et_list_data = (FontEditTextView) addLIstTypeData.findViewById(R.id.et_list_data);
        View view_divider = addLIstTypeData.findViewById(R.id.view_divider);

        // Holds the theme colour so the button text colour can be picked for contrast below.
        String color = null;

        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // White text on a dark theme colour, black otherwise.
        if (color != null && Utils.isColorDark(Color.parseColor(color))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_add.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_add.setTextColor(Color.BLACK);

        }

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLIstTypeData.dismiss();
            }
        });

        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored and the sub-dialog stays open; any non-empty text, even a
                // duplicate, is accepted.
                if (et_list_data.getText().length() > 0) {
                    if (removeData != null && removeData.size() > 0) {
                        data.removeAll(removeData);
                    }
                    // The raw text is stored without trimming.
                    data.add(et_list_data.getText().toString());
                    buildData(data);
                    addLIstTypeData.dismiss();

                }
            }
        });
    }

    /**
     * Redraws the flow layout from the given list; a null or empty list shows a single empty-state
     * label instead. Remove icons change the list passed in, so callers pass data to keep edits in
     * the shared list.
     */
    private void buildData(final List<String> list) {
        // Every call rebuilds from scratch, so a redraw never leaves stale chips behind.
        fl_list_view.removeAllViews();
        if (list != null && list.size() > 0) {
            for (final String item : list) {
                View listItem = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) listItem.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) listItem.findViewById(R.id.iv_remove_geo);

                int mCode = Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.org_setting_tag_view));
                int mCode1 = Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.org_setting_tag_update));

                // Remove icons are hidden when the tag permission gives view without update, and
                // for every existing tag.
                if ((mCode == 0 && mCode1 == 8) || tagList != null) {
                    iv_remove_geo.setVisibility(View.GONE);
                }

                tv_geo_title.setText(item);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // Removes the first element equal to this chip's text, then
                                // redraws from the same list.
                                list.remove(item);
                                buildData(list);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)) + " \"" + item + "\"", null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
                fl_list_view.addView(listItem);
            }
        } else {
            // Empty-state label shown when there are no elements.
            TextView tv_blank_list = new TextView(baseActivity);
            tv_blank_list.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_form_list)));
            tv_blank_list.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv_blank_list.setGravity(Gravity.CENTER);
            // Height is 40 dp in pixels; for example, at a density of 2.0 this gives 80 px.
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            tv_blank_list.setLayoutParams(layoutParams);
            fl_list_view.addView(tv_blank_list);
        }
    }

    /**
     * Shows a list of SpinnerFakeModel by their values; callers read keys through the backing
     * list. Position 0 is styled as a hint because both spinners put a placeholder there.
     */
    public class TypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<SpinnerFakeModel> typeSpinnerList;

        public TypeSpinnerAdapter(List<SpinnerFakeModel> typeSpinnerList) {
            this.typeSpinnerList = typeSpinnerList;
        }

        @Override
        public int getCount() {
            return typeSpinnerList.size();
        }

        @Override
        public SpinnerFakeModel getItem(int i) {
            return typeSpinnerList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }


        /**
         * A new TextView is built on every call and the recycled view is ignored; the down-arrow
         * drawable marks the closed spinner.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SpinnerFakeModel item = getItem(i);
            TextView textView = new TextView(baseActivity);
            textView.setGravity(Gravity.LEFT);
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));

            textView.setTextSize(15);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            textView.setText(item.getValue());
            // Hint colour for the placeholder, black for real entries.
            if (i == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
            return textView;
        }

        /**
         * Dropdown rows use the same text and padding as the closed view but no arrow.
         */
        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            SpinnerFakeModel item = getItem(i);
            TextView textView = new TextView(baseActivity);
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            textView.setTextSize(15);
            textView.setGravity(Gravity.LEFT);
            textView.setText(item.getValue());
            if (i == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
            // A white background keeps dropdown rows readable over the popup.
            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return textView;
        }

    }

}
