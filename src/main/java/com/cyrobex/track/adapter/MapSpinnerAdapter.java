/*
 * Shows the entries of an insertion-ordered map in a spinner, with each position mapped to a key
 * through an array. Both the closed view and the drop-down rows display the value, not the key. A
 * new padded text view is built on every call. The first entry is drawn in the hint colour, so it
 * reads as a prompt rather than a choice.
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
import com.cyrobex.track.views.FontTextView;

import java.util.LinkedHashMap;

public class MapSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private LinkedHashMap<String, String> mData = new LinkedHashMap<String, String>();
    private String[] mKeys;
    private Context baseActivity;

    public MapSpinnerAdapter(LinkedHashMap<String, String> data, Context baseActivity) {
        this.mData = data;
        // Snapshots the key order once; LinkedHashMap keeps insertion order, so position i is the
        // i-th key inserted. getCount reads the live map size, so the map must not change after
        // construction or positions and keys drift apart.
        mKeys = mData.keySet().toArray(new String[data.size()]);
        this.baseActivity = baseActivity;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Looks up by key, returning the value. A value of null would make the toString calls
        // below throw NullPointerException.
        return mData.get(mKeys[i]);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        final String key = mKeys[position];
        final String value = getItem(position).toString();
        // convertView is not reused; each drop-down row is a fresh view.
        FontTextView itemValue = new FontTextView(baseActivity);
        itemValue.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
        itemValue.setTextSize(15);
        itemValue.setGravity(Gravity.LEFT);
        itemValue.setText(value);

        // Position 0 uses the hint colour in the list too, matching the closed view.
        if (position == 0) {
            itemValue.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else {
            itemValue.setTextColor(Color.BLACK);
        }


        // A white background is set only on drop-down rows, not on the closed view.
        itemValue.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
        return itemValue;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final String key = mKeys[position];
        final String value = getItem(position).toString();

        FontTextView itemValue = new FontTextView(baseActivity);
        itemValue.setGravity(Gravity.LEFT);
        itemValue.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));

        itemValue.setTextSize(15);
        // The arrow drawable sits to the right of the text, marking the closed spinner as
        // tappable.
        itemValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
        itemValue.setText(value);
        if (position == 0) {
            itemValue.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else {
            itemValue.setTextColor(Color.BLACK);
        }


        return itemValue;
    }

}
