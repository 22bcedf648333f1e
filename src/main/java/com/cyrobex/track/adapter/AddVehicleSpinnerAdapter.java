/*
 * Turns a list of strings into spinner rows, building a new FontTextView for every row on every
 * call rather than reusing convertView. getView and getDropDownView share buildRow for padding,
 * size, text and colour. The closed view then may add the arrow, and each drop-down row gets a
 * white background. The constructors taking a flag or an edit request first run the two-argument
 * one and then overwrite showArrow.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.cyrobex.track.R;
import com.cyrobex.track.model.AssetCreateRequest;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

/**
 * Spinner over a list of strings whose first entry is the prompt, drawn in hint colour. The closed
 * view shows a down arrow, except inside the tag-value dialogs (isDialog) and for a spinner whose
 * value can't be changed while editing (edit snapshot given).
 */
public class AddVehicleSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private List<String> spn_list;
    private Context baseActivity;
    private boolean showArrow;

    public AddVehicleSpinnerAdapter(List<String> spn_list, Context baseActivity) {
        this.spn_list = spn_list;
        this.baseActivity = baseActivity;
        this.showArrow = true;
    }

    public AddVehicleSpinnerAdapter(List<String> spn_list, Context baseActivity, boolean isDialog) {
        this(spn_list, baseActivity);
        // The chained constructor has set showArrow to true, so a true isDialog turns it off here.
        this.showArrow = !isDialog;
    }

    public AddVehicleSpinnerAdapter(List<String> spn_list, Context baseActivity, AssetCreateRequest editRequest) {
        this(spn_list, baseActivity);
        // A null request, meaning a new record, keeps the arrow; any non-null request hides it.
        this.showArrow = editRequest == null;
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
        // The position doubles as the id, so an id matches a row only while the list order is
        // unchanged.
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        FontTextView itemValue = buildRow(position);
        itemValue.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
        return itemValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontTextView itemValue = buildRow(position);
        if (showArrow) {
            // The arrow goes in the right-hand slot (left, top, right, bottom order), sized to its
            // own bounds.
            itemValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
        }
        return itemValue;
    }

    private FontTextView buildRow(int position) {
        FontTextView itemValue = new FontTextView(baseActivity);
        // getDimension gives pixels as a float; the cast drops the fraction, e.g. 16.5 becomes 16.
        int padding = (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin);
        itemValue.setPadding(padding, padding, padding, padding);
        itemValue.setTextSize(15);
        itemValue.setGravity(Gravity.LEFT);
        itemValue.setText(spn_list.get(position));
        // Position 0 stays in hint colour even when selected, so the closed spinner shows the
        // prompt greyed.
        if (position == 0) {
            itemValue.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else {
            itemValue.setTextColor(Color.BLACK);
        }
        return itemValue;
    }
}
