/*
 * Shows a list of arbitrary objects in a spinner, where className decides how an item becomes
 * display text. Both views build a new TextView and get their text from setValue. Position 0 is
 * drawn in the hint colour. Drop-down rows are padded at text size 15 on white, while the closed
 * view uses size 16 with no padding.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;

import java.util.List;

public class ObjectTypeAdapter extends BaseAdapter implements SpinnerAdapter {
    private List< Object > objectList;
    /**
     * Selects the text conversion in setValue; only "TAG_CLASS" is handled.
     */
    private String className;
    private Context context;
    public ObjectTypeAdapter(Context context, List< Object > objectList,String className) {
        this.objectList = objectList;
        this.context=context;
        this.className=className;
    }



    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public Object getItem(int i) {
        return objectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so a fresh row is built on every call.
        TextView itemValue = new TextView(context);
        itemValue.setPadding((int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin));
        itemValue.setTextSize(15);
        itemValue.setGravity(Gravity.LEFT);
        itemValue.setText(setValue(position));
        // The first item is greyed so it reads as a prompt.
        if (position == 0) {
            itemValue.setTextColor(context.getResources().getColor(R.color.textHint));
        } else {
            itemValue.setTextColor(Color.BLACK);
        }


        itemValue.setBackgroundColor(context.getResources().getColor(R.color.white));
        return itemValue;

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemValue = new TextView(context);
        itemValue.setGravity(Gravity.LEFT);
        itemValue.setTextSize(16);
        itemValue.setText(setValue(position));
        if (position == 0) {
            itemValue.setTextColor(context.getResources().getColor(R.color.textHint));
        } else {
            itemValue.setTextColor(Color.BLACK);
        }
        return itemValue;
    }
    /**
     * Returns the item cast to String when className is "TAG_CLASS", and null otherwise. TextView
     * shows null as empty text, so any other class name gives blank rows. Switching on a null
     * string throws NullPointerException, so className is tested first. For "TAG_CLASS", items
     * that are not Strings throw ClassCastException.
     */
    private String setValue(int pos){

        if(Utils.isNotEmpty(className)){
            switch (className){
                case "TAG_CLASS":{
                    return (String)objectList.get(pos);
                }

            }

        }
        return null;
    }

}
