/*
 * Lets the user check any number of a form field's options and returns the checked ones. The
 * constructor only stores the option list, the current values and the callback. onCreate builds
 * the list, pre-checks each option found in values and wires the Done button. Done reads the
 * checked rows back by index, reports them once and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple choice over a form field's options, the current values checked. Done hands the checked
 * options, in option order, back through getMulSelectedData.
 */
public class FormMultipleDataDialog extends Dialog {
    /**
     * Option texts in display order. Row i in the list stands for options.get(i), so this list
     * must not change while the dialog is shown.
     */
    private List<String> options;
    /**
     * Values already chosen. It may be null, in which case no row starts checked.
     */
    private List<String> values;
    private OnFomMulData onFomMulData;

    public FormMultipleDataDialog(Context context, List<String> options, List<String> values, OnFomMulData onFomMulData) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.options = options;
        this.values = values;
        this.onFomMulData = onFomMulData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.pl_select)));
        final ListView lv_items = (ListView) findViewById(R.id.lv_items);
        lv_items.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, options));
        for (int i = 0; i < options.size(); i++) {
            // Matching uses equals on the text. With options [A, B, C] and values [C, A], rows 0
            // and 2 start checked. An option listed twice is checked at both of its rows.
            lv_items.setItemChecked(i, values != null && values.contains(options.get(i)));
        }
        Button btn_done = (Button) findViewById(R.id.btn_done);
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setText(Utils.getLocaleValue(getContext(), getContext().getString(R.string.ok)));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selected = new ArrayList<>();
                // The result follows option order, not tap order or the order of values. With rows
                // 0 and 2 checked the callback gets [A, C]; with none checked it gets an empty
                // list.
                for (int i = 0; i < options.size(); i++) {
                    if (lv_items.isItemChecked(i)) {
                        selected.add(options.get(i));
                    }
                }
                onFomMulData.getMulSelectedData(selected);
                dismiss();
            }
        });
    }
}
