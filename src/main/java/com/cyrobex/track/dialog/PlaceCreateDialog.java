/*
 * Shows a full-screen dialog for creating or editing a place at a given coordinate, with a title
 * and a form of custom tags. On create it asks the API for the place tag definitions, and the
 * reply reaches onResponse, which builds text, number or list inputs and records each widget
 * against its tag in empTagsEditM, then fills in values from the tag list passed in. The done
 * button runs validate and then saveNewPlaces, which reads those widgets back into a
 * PlaceCreateRequest and calls process with 1 to create or 2 to edit. Each request's type number
 * comes back as the type in onResponse, where a successful save refreshes the host screen chosen
 * by typeF and dismisses the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.PlaceCreateRequest;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own API callback, so the request type passed to process decides which branch of
 * onResponse handles the reply.
 */
public class PlaceCreateDialog extends Dialog implements APICallBack {


    /**
     * The host activity, used for resources, toasts, layout inflation and the refresh calls after
     * a save; the constructor casts the context to it, so the context must be a FragmentActivity.
     */
    private FragmentActivity baseActivity;
    /**
     * Passed to TrackAPIManager as the listener and dismissed after a successful save, at which
     * point it is set to null.
     */
    private PlaceCreateDialog instance = this;
    private ScrollView sv_container;
    private LinearLayout ll_add_tags_mandatory, ll_add_tags_optional;
    private FontEditTextView et_add_place_name;

    /**
     * Tag values that already exist for the place; formDetailsView copies them into the matching
     * widgets after the form is built.
     */
    private List<TagList> assetTagList = new ArrayList<>();
    private TrackApplication application;
    /**
     * TEXT, NUMBER and LIST are compared with each tag's type to pick its widget, and tags of any
     * other type get no widget. PLACE is the category sent with the tag search.
     */
    private static final String LIST = "LIST", PLACE = "PLACE", NUMBER = "NUMBER", TEXT = "TEXT";
    /**
     * Maps each tag definition to its widget, an AutoValidationEditText for TEXT and NUMBER or a
     * Spinner for LIST. Insertion order is kept, so saveNewPlaces checks tags in the order the
     * form shows them.
     */
    private LinkedHashMap<TagList, Object> empTagsEditM = new LinkedHashMap<>();
    /**
     * Built by saveNewPlaces and read by process for request types 1 and 2, so it must be set
     * before either of those runs.
     */
    private PlaceCreateRequest placeCreateRequest;

    private ProgressBar pb_loader;
    private LinearLayout ll_tag_view;
    /**
     * Chooses what is refreshed after a save: 0 reloads the current channel, 1 updates the
     * customer name list, and 2 does nothing.
     */
    private int typeF;
    private Place place;
    /**
     * Coordinate of the place; saving is refused with a no-location toast while it is null.
     */
    private LatLng latLng;

    public PlaceCreateDialog(@NonNull Context context, List<TagList> assetTagList, LatLng latLng, Place place, int typeF) {
        super(context, R.style.full_screen_dialog);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Throws ClassCastException if the dialog is opened with a context that is not a
        // FragmentActivity.
        baseActivity = (FragmentActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.assetTagList.clear();
        // Keeps the caller's list itself rather than a copy, and it may be null; formDetailsView
        // checks for null before using it.
        this.assetTagList = assetTagList;
        this.latLng = latLng;
        this.place = place;
        this.typeF = typeF;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features such as the missing title were requested in the constructor because they
        // must be set before the content view.
        setContentView(R.layout.dialog_address);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Clears earlier widget bindings so saveNewPlaces reads only the widgets built for this
        // form.
        empTagsEditM.clear();

        View header_layout = findViewById(R.id.header_layout);
        ImageView img_menu = (ImageView) findViewById(R.id.btnHome);
        ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setVisibility(View.VISIBLE);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = (TextView) findViewById(R.id.title);
        // An edit needs a place with a server id, and a place without one, such as a coordinate
        // picked on a map, is treated as new; saveNewPlaces uses the same test.
        if (place != null && place.getId() != null)
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.edit_place)));
        else
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_place)));
        ll_tag_view = (LinearLayout) findViewById(R.id.ll_tag_view);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        img_menu.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        sv_container = (ScrollView) findViewById(R.id.sv_container);
        et_add_place_name = (FontEditTextView) findViewById(R.id.et_add_place_name);
        FontTextView tv_address = (FontTextView) findViewById(R.id.tv_address);
        ll_add_tags_mandatory = (LinearLayout) findViewById(R.id.ll_add_tags_mandatory);
        ll_add_tags_optional = (LinearLayout) findViewById(R.id.ll_add_tags_optional);
        FontTextView tv_place_heading = (FontTextView) findViewById(R.id.tv_place_heading);
        tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_title)) + "*");
        if (application.getConfig().getUi().isBg()) {
            et_add_place_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_add_place_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        // Starts the tag definition request and shows the inline loader; the tag form is drawn
        // only when the reply arrives.
        process(0);
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });

        // Prefills only the title and address; tag values are filled later, when the tag form is
        // built.
        if (place != null) {
            if (place.getTitle() != null) {
                et_add_place_name.setText(place.getTitle());
                // Moves the cursor to the end of the prefilled title.
                et_add_place_name.setSelection(et_add_place_name.getText().length());
            }
            if (place.getAddress() != null) {
                tv_address.setText(place.getAddress());
                tv_address.setVisibility(View.VISIBLE);
            } else {
                tv_address.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs for each tag response. Both containers are emptied before drawing so a repeated
     * response does not duplicate rows, and the whole tag section is hidden when the server
     * returns no tags.
     */
    private void tagViewDraw(List<TagList> data) {
        sv_container.setVisibility(View.VISIBLE);
        ll_add_tags_optional.removeAllViews();
        ll_add_tags_mandatory.removeAllViews();
        if (data != null && data.size() > 0) {
            ll_tag_view.setVisibility(View.VISIBLE);
            formDetailsView(data, ll_add_tags_mandatory, ll_add_tags_optional);
        } else {
            ll_tag_view.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order and the first failure shows its toast. For example, "Hub" is 3
     * characters, below MIN_PLACE_TITLE_NAME of 4, so the length message is shown. Spaces count
     * toward the length, and the text is not trimmed.
     */
    private void validate() {
        if (!et_add_place_name.getText().toString().isEmpty()) {
            if (et_add_place_name.getText().length() >= MIN_PLACE_TITLE_NAME) {
                if (latLng != null)
                    saveNewPlaces(et_add_place_name.getText().toString());
                else
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_location_found)), Toast.LENGTH_SHORT);
            } else
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_title_length)), Toast.LENGTH_SHORT);
        } else
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_empty)), Toast.LENGTH_SHORT);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int type) {
        // Both loaders are hidden before the result is checked, since the tag fetch uses pb_loader
        // and saves use the blocking progress dialog.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        // The cases below run only when Utils.handleResponse returns true for this error, response
        // and type.
        if (Utils.handleResponse(this, apiError, response, null, type)) {
            switch (type) {
                case 0:
                    // Only request type 0 returns a TagResponse, so this cast depends on type 0
                    // being used solely for the tag search.
                    TagResponse tagResponse = (TagResponse) response;
                    tagViewDraw(tagResponse.getData());
                    break;
                case 1:
                case 2:
                    if (response != null) {
                        // Sets the shared REFRESH_DATA flag in Constants after a create or edit
                        // succeeds.
                        Constants.REFRESH_DATA = true;
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                        // typeF comes from the caller; for typeF 2 every branch is empty, so the
                        // dialog only closes.
                        if (typeF == 0) {
                            if (baseActivity instanceof BaseActivity)
                                ((BaseActivity) baseActivity).onMenuItemSelected(((BaseActivity) baseActivity).getCurrentChannel());
                        } else if (typeF == 1) {
                            if (baseActivity instanceof BaseActivity) {
                                ((BaseActivity) baseActivity).updateCustomerNameList();
                            }
                        } else if (typeF == 2) {
                            if (baseActivity instanceof BaseActivity) {
                            } else if (baseActivity instanceof AssetDetailActivity) {
                            } else {

                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onLogOut(int type) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int type) {
        switch (type) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                // The type is passed along so onResponse receives 0 and draws the tag form.
                TrackAPIManager.getInstance().tagSearchList(instance, application.getCurrentUser(), PLACE, type);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // The endpoint is looked up by key in the app config and cast to ApiURL, so the
                // config must hold a "place/create" entry.
                TrackAPIManager.getInstance().placeCreate(instance, placeCreateRequest, (ApiURL) application.getConfig().getUrls().get("place/create"), application.getCurrentUser(), type);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Edit also sends place.getId(); saveNewPlaces picks type 2 only when place and
                // its id are non-null.
                TrackAPIManager.getInstance().placeEdit(instance, placeCreateRequest, (ApiURL) application.getConfig().getUrls().get("place/update"), application.getCurrentUser(), place.getId(), type);
                break;
        }
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    /**
     * Builds one row for each tag, putting mandatory tags, marked with an asterisk, in
     * ll_mandatory and the rest in ll_optional. Each widget starts with the tag's own value, and
     * values from assetTagList with the same id are then written over it.
     */
    private void formDetailsView(List<TagList> list, LinearLayout ll_mandatory, LinearLayout ll_optional) {
        if (list != null && list.size() > 0) {
            ll_mandatory.setVisibility(View.VISIBLE);
            ll_optional.setVisibility(View.VISIBLE);
            for (TagList f : list) {
                if (f.getType().equals(TEXT) || f.getType().equals(NUMBER)) {
                    View tagLayoutTextView = LayoutInflater.from(baseActivity).inflate(R.layout.tag_text_field_view, null);
                    FontTextView tv_name_tag_text = (FontTextView) tagLayoutTextView.findViewById(R.id.tv_name);
                    AutoValidationEditText et_name_tag_text = (AutoValidationEditText) tagLayoutTextView.findViewById(R.id.et_name);
                    et_name_tag_text.setTextSize(12);
                    if (f.getType().equals(TEXT)) {
                        et_name_tag_text.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_text)));
                    } else if (f.getType().equals(NUMBER)) {
                        // NUMBER fields allow decimals, but the text is still submitted as a
                        // string.
                        et_name_tag_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        et_name_tag_text.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_number)));
                    }
                    if (f.getValue() != null) {
                        et_name_tag_text.setText(f.getValue());
                    }
                    if (application.getConfig().getUi().isBg()) {
                        et_name_tag_text.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        et_name_tag_text.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    // Registers the widget so saveNewPlaces can read it back under this tag.
                    empTagsEditM.put(f, et_name_tag_text);
                    if (f.isMandatory()) {
                        tv_name_tag_text.setText(f.getName() + "*");
                        ll_mandatory.addView(tagLayoutTextView);
                    } else {
                        tv_name_tag_text.setText(f.getName());
                        ll_optional.addView(tagLayoutTextView);
                    }
                } else if (f.getType().equals(LIST)) {
                    View tagLayoutListView = LayoutInflater.from(baseActivity).inflate(R.layout.tag_list_field_view, null);

                    FontTextView tv_name_tag_list = (FontTextView) tagLayoutListView.findViewById(R.id.tv_name);
                    Spinner spn_tag_list = (Spinner) tagLayoutListView.findViewById(R.id.spn);
                    ImageView iv_arrow = (ImageView) tagLayoutListView.findViewById(R.id.iv_arrow);

                    tv_name_tag_list.setText(f.getName());
                    List<String> spn_list = new ArrayList<>();
                    spn_list.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
                    // The choices come after the placeholder, so choice i of getData is spinner
                    // position i + 1.
                    spn_list.addAll(f.getData());
                    CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(spn_list);
                    spn_tag_list.setAdapter(customSpinnerAdapter);
                    if (f.getValue() != null && f.getData() != null && f.getData().size() > 0) {
                        // position 0 is the "select" placeholder
                        int check = 1;
                        // With data ["A","B","C"] and value "B", check reaches 2 and the spinner
                        // selects "B". There is no break, so when a value appears twice the later
                        // position is kept.
                        for (String s : f.getData()) {
                            if (s.equals(f.getValue())) {
                                spn_tag_list.setSelection(check);
                            }
                            check++;
                        }
                    }
                    customSpinnerAdapter.notifyDataSetChanged();
                    if (application.getConfig().getUi().isBg()) {
                        spn_tag_list.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        spn_tag_list.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    empTagsEditM.put(f, spn_tag_list);

                    if (f.isMandatory()) {
                        tv_name_tag_list.setText(f.getName() + "*");
                        ll_mandatory.addView(tagLayoutListView);
                    } else {
                        tv_name_tag_list.setText(f.getName());
                        ll_optional.addView(tagLayoutListView);
                    }
                }
            }
            // Values from the passed-in list override the tag's own default. Tags are matched by
            // id, and each widget is cast according to the passed-in tag's type.
            if (assetTagList != null && assetTagList.size() > 0 && empTagsEditM != null && empTagsEditM.size() > 0) {
                for (TagList ts : assetTagList) {
                    for (Map.Entry<TagList, Object> entry : empTagsEditM.entrySet()) {
                        if (entry.getKey().getId().equals(ts.getId())) {
                            if (ts.getType().equals(TEXT) || ts.getType().equals(NUMBER)) {
                                AutoValidationEditText et_text_view_edit = (AutoValidationEditText) entry.getValue();
                                if (et_text_view_edit != null && et_text_view_edit.getText() != null) {
                                    et_text_view_edit.setText(ts.getValue());
                                }
                            } else if (ts.getType().equals(LIST)) {
                                Spinner spn_edit = (Spinner) entry.getValue();
                                // Starts at 1 to skip the placeholder; unlike the first pass, this
                                // stops at the first match.
                                int check = 1;
                                for (String s : ts.getData()) {
                                    if (s.equals(ts.getValue())) {
                                        spn_edit.setSelection(check);
                                        break;
                                    }
                                    check++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects tag id to value pairs in form order. A blank text or number field, or a spinner
     * left on the placeholder, is left out when the tag is optional. When the tag is mandatory the
     * loop stops and a toast names that tag, so only the first missing tag is reported and nothing
     * is sent.
     */
    public void saveNewPlaces(String name) {
        boolean flag = true;
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (empTagsEditM != null && empTagsEditM.size() > 0) {
            for (Map.Entry<TagList, Object> entry : empTagsEditM.entrySet()) {
                TagList f = entry.getKey();
                if (f.getType().equals(TEXT)) {
                    AutoValidationEditText et_text_view_edit = (AutoValidationEditText) entry.getValue();
                    if (et_text_view_edit != null && et_text_view_edit.getText() != null
                            && et_text_view_edit.getText().length() > 0) {
                        map.put(f.getId(), et_text_view_edit.getText().toString());
                    } else if (f.isMandatory()) {
                        flag = false;
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_select)) + " " + f.getName(), Toast.LENGTH_SHORT);
                        break;
                    }
                } else if (f.getType().equals(NUMBER)) {
                    AutoValidationEditText et_text_view_edit = (AutoValidationEditText) entry.getValue();
                    if (et_text_view_edit != null && et_text_view_edit.getText() != null
                            && et_text_view_edit.getText().length() > 0) {
                        map.put(f.getId(), et_text_view_edit.getText().toString());
                    } else if (f.isMandatory()) {
                        flag = false;
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_select)) + " " + f.getName(), Toast.LENGTH_SHORT);
                        break;
                    }
                } else if (f.getType().equals(LIST)) {
                    Spinner spn = (Spinner) entry.getValue();
                    // Position 0 is the placeholder, so any other position is a real choice and
                    // its text is sent.
                    if (spn.getSelectedItemPosition() != 0) {
                        map.put(f.getId(), spn.getSelectedItem().toString());
                    } else if (f.isMandatory()) {
                        flag = false;
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_select)) + " " + f.getName(), Toast.LENGTH_SHORT);
                        break;
                    }
                }
            }
        }
        if (flag) {
            if (latLng != null) {
                placeCreateRequest = new PlaceCreateRequest();
                placeCreateRequest.setTitle(name);
                placeCreateRequest.setLat(latLng.latitude);
                placeCreateRequest.setLng(latLng.longitude);
                // Tags are attached only when at least one value was collected, so a form with
                // every field empty sends no tag map.
                if (map.size() > 0) {
                    placeCreateRequest.setTags(map);
                }
                // The id is copied into the request only for edits, and process(2) also passes it
                // separately for the update URL.
                if (place != null && place.getId() != null) {
                    placeCreateRequest.setId(place.getId());
                    process(2);
                } else {
                    process(1);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_location_found)), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Provides the list for each tag spinner, where item 0 is the localized placeholder and is
     * drawn in the hint colour. Each call builds a new TextView instead of reusing convertView.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<String> spn_list;

        public CustomSpinnerAdapter(List<String> spn_list) {
            this.spn_list = spn_list;
        }

        @Override
        public int getCount() {
            return spn_list.size();
        }

        @Override
        public String getItem(int i) {
            return spn_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, since the items are plain strings.
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(baseActivity);
            // Uses the same margin dimension on all four sides of each drop-down row.
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt.setTextSize(12);
            txt.setGravity(Gravity.LEFT);
            txt.setText(spn_list.get(position));
            if (position == 0) {
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                txt.setTextColor(Color.BLACK);
            }
            txt.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(baseActivity);
            txt.setGravity(Gravity.LEFT);
            txt.setTextSize(12);
            txt.setText(spn_list.get(i));
            if (i == 0) {
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                txt.setTextColor(Color.BLACK);
            }
            return txt;
        }

    }

    /**
     * Minimum title length in characters that validate accepts.
     */
    private static final int MIN_PLACE_TITLE_NAME = 4;
}
