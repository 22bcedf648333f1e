/*
 * Builds input rows for a list of tags and reads them back. tagView inflates a text field for TEXT
 * and NUMBER tags and a spinner for LIST tags. It records each input in tagData, keyed by its tag
 * in insertion order, and then applies values from a second tag list by matching id.
 * getValidateData walks tagData in that order, stops at the first empty mandatory tag, and fills
 * createTagData with tag id → entered text or chosen item. tagView must run before
 * getValidateData, and getCreateTagData has meaning only after getValidateData has run.
 */
package com.cyrobex.track.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectTypeAdapter;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TagSupport {

    /**
     * Insertion-ordered, so validation visits tags in display order and reports the topmost
     * missing field. Values are an AutoValidationEditText for TEXT and NUMBER and a Spinner for
     * LIST. tagView never clears the map, so a second call on the same instance adds to the
     * earlier entries.
     */
    private LinkedHashMap<TagList, Object> tagData = new LinkedHashMap<>();
    /**
     * Rebuilt on every getValidateData call; null until the first call.
     */
    private LinkedHashMap<String, String> createTagData;
    /**
     * Replaced by tagView's tagList1 argument, which may be null.
     */
    private List<TagList> getTagData = new ArrayList<>();
    private TrackApplication application;
    private Context context;

    public TagSupport(Context context) {
        this.context = context;
        this.application = (TrackApplication) context.getApplicationContext();
    }

    @SuppressLint("SetTextI18n")
    public View tagView(List<TagList> taglist, boolean b, List<TagList> tagList1, boolean groupedT) {
        View view = LayoutInflater.from(context).inflate(R.layout.tag_support_view, null);
        LinearLayout ll_tags_mand = view.findViewById(R.id.ll_tags_mandatory);
        LinearLayout ll_tags_opti = view.findViewById(R.id.ll_tags_optional);
        FontBoldTextView tv_optional = (FontBoldTextView) view.findViewById(R.id.tv_optional);

        // Ungrouped mode puts every row in the mandatory container and hides the optional header.
        if (groupedT) {
            tv_optional.setVisibility(View.VISIBLE);
            ll_tags_opti.setVisibility(View.VISIBLE);
            ll_tags_mand.setVisibility(View.VISIBLE);
        } else {
            tv_optional.setVisibility(View.GONE);
            ll_tags_opti.setVisibility(View.GONE);
            ll_tags_mand.setVisibility(View.VISIBLE);
        }

        this.getTagData = tagList1;
        // A null or empty taglist returns the empty container, and tagList1 is ignored too,
        // because the override pass sits inside this check.
        if (taglist != null && taglist.size() > 0) {
            for (TagList tag : taglist) {
                if (tag.getType().equals(Constants.TEXT_C) || tag.getType().equals(Constants.NUMBER_C)) {
                    View view_ch = LayoutInflater.from(context).inflate(R.layout.tag_text_field_view, null);
                    FontTextView tv_name = (FontTextView) view_ch.findViewById(R.id.tv_name);
                    AutoValidationEditText autoValidationEditText = (AutoValidationEditText) view_ch.findViewById(R.id.et_name);

                    if (tag.getType().equals(Constants.TEXT_C)) {
                        autoValidationEditText.setHint(Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_text)));
                    } else if (tag.getType().equals(Constants.NUMBER_C)) {
                        // Number class plus the decimal flag allows digits and a decimal point. No
                        // signed flag is set, so a minus sign cannot be typed.
                        autoValidationEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                        autoValidationEditText.setHint(Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_number)));
                    }
                    if (tag.getValue() != null) {
                        autoValidationEditText.setText(tag.getValue());
                    }

                    // The config flag chooses between the header bg colour and the slider colour
                    // for the input's selector background. The same choice is made for spinners.
                    if (application.getConfig().getUi().isBg()) {
                        autoValidationEditText.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        autoValidationEditText.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }

                    tagData.put(tag, autoValidationEditText);
                    if (b) {
                        autoValidationEditText.setEnabled(false);
                    }

                    // Mandatory tags are marked with a trailing "*".
                    if (tag.isMandatory()) {
                        tv_name.setText(tag.getName() + "*");
                    } else {
                        tv_name.setText(tag.getName());
                    }

                    if (groupedT) {
                        if (tag.isMandatory()) {
                            ll_tags_mand.addView(view_ch);
                        } else {
                            ll_tags_opti.addView(view_ch);
                        }
                    } else {
                        ll_tags_mand.addView(view_ch);
                    }
                } else if (tag.getType().equals(Constants.LIST_C)) {

                    View view_ch = LayoutInflater.from(context).inflate(R.layout.tag_list_field_view, null);
                    FontTextView tv_name = (FontTextView) view_ch.findViewById(R.id.tv_name);
                    Spinner spinner_tag = (Spinner) view_ch.findViewById(R.id.spn);
                    ImageView ifImageView = view_ch.findViewById(R.id.iv_arrow);

                    // This label is overwritten a few steps below according to isMandatory, so the
                    // final text follows the mandatory flag.
                    tv_name.setText(tag.getName() + "*");

                    // Position 0 holds the localized "select" placeholder, so data item i appears
                    // at spinner position i+1. Validation treats position 0 as no choice.
                    List<String> list = new ArrayList<>();
                    list.add(Utils.getLocaleValue(context, context.getResources().getString(R.string.select)));
                    // tag.getData() must be non-null here because addAll is called on it.
                    list.addAll(tag.getData());
                    ObjectTypeAdapter dataTypeAdapter = new ObjectTypeAdapter(context, new ArrayList<>(list), Constants.TAG_CLASS);
                    spinner_tag.setAdapter(dataTypeAdapter);

                    if (tag.getValue() != null && tag.getData() != null && tag.getData().size() > 0) {
                        // Example: data [A, B, C] with value "B" selects position 2. There is no
                        // break, so if the value appears twice the later position wins. The
                        // override pass below breaks on the first match instead.
                        int place = 1;
                        for (String s : tag.getData()) {
                            if (s.equals(tag.getValue())) {
                                spinner_tag.setSelection(place);
                            }
                            place++;
                        }
                    }
                    dataTypeAdapter.notifyDataSetChanged();

                    if (application.getConfig().getUi().isBg()) {

                        spinner_tag.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        // Color.parseColor throws IllegalArgumentException if the configured
                        // colour string is not valid.
                        ifImageView.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {

                        spinner_tag.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        ifImageView.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }

                    tagData.put(tag, spinner_tag);

                    if (tag.isMandatory()) {
                        tv_name.setText(tag.getName() + "*");
                    } else {
                        tv_name.setText(tag.getName());

                    }
                    if (b) {
                        spinner_tag.setEnabled(false);
                    }

                    if (groupedT) {
                        if (tag.isMandatory()) {
                            ll_tags_mand.addView(view_ch);
                        } else {
                            ll_tags_opti.addView(view_ch);
                        }
                    } else {
                        ll_tags_mand.addView(view_ch);
                    }
                }
            }

            // Runs after every row exists. For each override it scans all of tagData for a key
            // with the same id, so cost grows with both list sizes, and an override whose id
            // matches no row is skipped.
            if (tagList1 != null && tagList1.size() > 0) {
                if (tagData != null && tagData.size() > 0) {
                    for (TagList tagList : tagList1) {
                        Iterator<Map.Entry<TagList, Object>> it = tagData.entrySet().iterator();
                        while (it.hasNext()) {
                            HashMap.Entry<TagList, Object> pairs = it.next();
                            TagList key = pairs.getKey();
                            if (key.getId().equals(tagList.getId())) {
                                // The cast is chosen by the override's type, not the stored key's,
                                // so the two must agree or the cast fails.
                                if (tagList.getType().equals(Constants.TEXT_C) || tagList.getType().equals(Constants.NUMBER_C)) {
                                    AutoValidationEditText et = (AutoValidationEditText) pairs.getValue();
                                    // A null override value leaves the field empty, because
                                    // TextView treats setText(null) as empty text.
                                    if (et != null && et.getText() != null) {
                                        et.setText(tagList.getValue());
                                    }
                                } else if (tagList.getType().equals(Constants.LIST_C)) {
                                    // If the override value is not in its data list, the spinner
                                    // keeps its current selection.
                                    Spinner spinner = (Spinner) pairs.getValue();
                                    int place = 1;
                                    for (String s : tagList.getData()) {
                                        if (s.equals(tagList.getValue())) {
                                            spinner.setSelection(place);
                                            break;
                                        }
                                        place++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return view;
    }

    /**
     * Returns the live map, so changes made by the caller affect later validation.
     */
    public LinkedHashMap<TagList, Object> getTagData() {
        return tagData;
    }

    public List<TagList> getGetTagData() {
        return getTagData;
    }

    /**
     * A TEXT or NUMBER field counts as filled when its text is non-empty; text is not trimmed, so
     * spaces count. On the first empty mandatory field it shows a toast and returns false at once,
     * so createTagData keeps only the entries before that tag. Example: Name "X" filled, then Age
     * mandatory and empty, gives {nameId: "X"} and false. Empty optional tags are left out of the
     * map.
     */
    public boolean getValidateData() {

        createTagData = new LinkedHashMap<>();

        if (tagData != null && !tagData.isEmpty()) {
            Iterator<Map.Entry<TagList, Object>> it = tagData.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<TagList, Object> pairs = it.next();
                TagList key = pairs.getKey();
                if (key.getType().equals(Constants.TEXT_C) || key.getType().equals(Constants.NUMBER_C)) {
                    AutoValidationEditText et = (AutoValidationEditText) pairs.getValue();
                    if (et != null && et.getText() != null && et.getText().length() > 0) {
                        createTagData.put(key.getId(), et.getText().toString());
                    } else {
                        if (key.isMandatory()) {
                            GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.please_enter)) + " " + key.getName(), Toast.LENGTH_SHORT);
                            return false;
                        }
                    }
                } else if (key.getType().equals(Constants.LIST_C)) {
                    Spinner spinner = (Spinner) pairs.getValue();
                    // Position 0 is the placeholder, so it means nothing was chosen.
                    if (spinner.getSelectedItemPosition() != 0) {
                        // The adapter items are Strings, so this stores the chosen text rather
                        // than its position.
                        createTagData.put(key.getId(), spinner.getSelectedItem().toString());
                    } else if (key.isMandatory()) {

                        GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.pl_select)) + " " + key.getName(), Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            }
        }
        // Also reached when tagData is empty; createTagData is then an empty map.
        return true;
    }

    /**
     * Null until getValidateData has been called; after a failed call it holds only the entries
     * collected before the failing tag.
     */
    public LinkedHashMap<String, String> getCreateTagData() {
        return createTagData;
    }

}
