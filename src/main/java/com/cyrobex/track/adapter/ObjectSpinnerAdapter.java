/*
 * Lets one spinner adapter show several model types: the int type picks which class each item is
 * cast to and which getter supplies its text. Two optional flags change the look. arrowInvisible
 * drops the arrow from the closed view, and hintInvisible stops position 0 from being shown in the
 * hint colour. Both default to false in the shorter constructors. Views are created new on each
 * call rather than recycled.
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
import com.cyrobex.track.model.Interval;
import com.cyrobex.track.model.IntervalRange;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Role;
import com.cyrobex.track.model.TicketStatus;
import com.cyrobex.track.model.UserRole;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

public class ObjectSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private List< Object > spinnerVehicle;
    private Context baseActivity;
    /**
     * Codes are 0 Role title, 1 UserRole title, 2 TicketStatus status, 3 Interval value, 4
     * IntervalRange value, 5 KeyValue value and 6 a plain String. Every item in the list must
     * match the chosen class.
     */
    private int type;
    private boolean arrowInvisible=false;
    private boolean hintInvisible=false;
    /**
     * Uses the default false for both flags, so the arrow and the position-0 hint colour are
     * shown.
     */
    public ObjectSpinnerAdapter(List< Object > spinnerVehicle, Context baseActivity, int type) {
        this.spinnerVehicle = spinnerVehicle;
        this.baseActivity = baseActivity;
        this.type=type;
    }
    public ObjectSpinnerAdapter(List< Object > spinnerVehicle, Context baseActivity, int type,boolean arrowInvisible) {
        this.spinnerVehicle = spinnerVehicle;
        this.baseActivity = baseActivity;
        this.type=type;
        this.arrowInvisible = arrowInvisible;
    }
    /**
     * With both flags true, the closed view has no arrow and every row, including the first, is
     * black.
     */
    public ObjectSpinnerAdapter(List< Object > spinnerVehicle, Context baseActivity, int type,boolean arrowInvisible,boolean hintInvisible) {
        this.spinnerVehicle = spinnerVehicle;
        this.baseActivity = baseActivity;
        this.type=type;
        this.arrowInvisible = arrowInvisible;
        this.hintInvisible = hintInvisible;
    }
    @Override
    public int getCount() {
        return spinnerVehicle.size();
    }

    @Override
    public Object getItem(int i) {
        return spinnerVehicle.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        FontTextView itemValue = new FontTextView(baseActivity);
        itemValue.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
        itemValue.setTextSize(15);
        itemValue.setGravity(Gravity.LEFT);
        // A wrong type code for the items throws ClassCastException here. A code outside 0 to 6
        // leaves the row with no text.
        if(type==0) {
            itemValue.setText(((Role) getItem(position)).getTitle());
        }else if(type==1){
            itemValue.setText(((UserRole) getItem(position)).getTitle());
        }else if(type==2){
            itemValue.setText(((TicketStatus) getItem(position)).getStatus());
        }else if(type==3){
            itemValue.setText(((Interval) getItem(position)).getValue());
        }else if(type==4){
            itemValue.setText((( IntervalRange) getItem(position)).getValue());
        }else if(type==5){
            itemValue.setText((( KeyValue) getItem(position)).getValue());
        }else if(type==6){
            itemValue.setText((( String) getItem(position)));
        }

        // Unless hints are turned off, position 0 is greyed as a prompt. For example, with
        // hintInvisible false, row 0 uses textHint and row 1 is black.
        if(!hintInvisible){
            if (position == 0) {
                itemValue.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                itemValue.setTextColor(Color.BLACK);
            }
        }else{
            itemValue.setTextColor(Color.BLACK);
        }

        // Only drop-down rows get a white background and padding; the closed view below gets
        // neither.
        itemValue.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
        return  itemValue;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontTextView itemValue = new FontTextView(baseActivity);
        itemValue.setGravity(Gravity.LEFT);

        itemValue.setTextSize(15);
        // The arrow is added only when arrowInvisible is false.
        if(!arrowInvisible){
            itemValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
        }
        // Same type dispatch as the drop-down, so both views always show the same text for a
        // position.
        if(type==0) {
            itemValue.setText(((Role) getItem(position)).getTitle());
        }else if(type==1){
            itemValue.setText(((UserRole) getItem(position)).getTitle());
        }else if(type==2){
            itemValue.setText(((TicketStatus) getItem(position)).getStatus());
        }else if(type==3){
            itemValue.setText(((Interval) getItem(position)).getValue());
        }else if(type==4){
            itemValue.setText((( IntervalRange) getItem(position)).getValue());
        }else if(type==5){
            itemValue.setText((( KeyValue) getItem(position)).getValue());
        }else if(type==6){
            itemValue.setText((( String) getItem(position)));
        }

        if(!hintInvisible){
            if (position == 0) {
                itemValue.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                itemValue.setTextColor(Color.BLACK);
            }
        }else{
            itemValue.setTextColor(Color.BLACK);
        }
        return itemValue;
    }

}
