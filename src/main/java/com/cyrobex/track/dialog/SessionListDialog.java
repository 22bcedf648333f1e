/*
 * Lists the date ranges handed in as a single-choice list and reports the choice by returning the
 * whole list. The selected flag on each EmpDateRange is shared with the caller. That flag picks
 * the row that starts checked, and a tap rewrites every flag before the callback runs.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnSessionSelect;
import com.cyrobex.track.model.EmpDateRange;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list over the session date ranges handed in. The tapped range becomes the only selected
 * one and the list goes back through sessionRangeSelection.
 */
public class SessionListDialog extends Dialog {
    private List<EmpDateRange> dateRangeList;
    private OnSessionSelect onSessionSelect;

    public SessionListDialog(Context context, List<EmpDateRange> dateRangeList, OnSessionSelect onSessionSelect) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dateRangeList = dateRangeList;
        this.onSessionSelect = onSessionSelect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.sl_date_range)));
        List<String> ranges = new ArrayList<>();
        for (EmpDateRange range : dateRangeList) {
            ranges.add(range.getDateRange());
        }
        ListView lv_items = (ListView) findViewById(R.id.lv_items);
        lv_items.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, ranges));
        // If more than one range is flagged, each is checked in turn and the last one stays
        // checked.
        for (int i = 0; i < dateRangeList.size(); i++) {
            if (dateRangeList.get(i).isSelected()) {
                lv_items.setItemChecked(i, true);
            }
        }
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                for (int i = 0; i < dateRangeList.size(); i++) {
                    // Sets every flag in one pass. With three ranges and index 1 tapped, the flags
                    // become false, true, false.
                    dateRangeList.get(i).setSelected(i == index);
                }
                // The callback gets the same list object, now flagged, rather than the tapped
                // range alone.
                onSessionSelect.sessionRangeSelection(dateRangeList);
                dismiss();
            }
        });
    }
}
