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
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list of form types of one category ("TASK", "SERVICE") and status ("PUBLISHED"). No call
 * in the first commit lists forms, so the choices are the type handed in. The tapped type goes
 * back through getTaskType.
 */
public class ListTaskTypeDialog extends Dialog {
    private OnGetFormFields onGetFormFields;
    private List<FormType> formTypes = new ArrayList<>();

    public ListTaskTypeDialog(Context context, OnGetFormFields onGetFormFields, FormType formType, String category,
                              String status) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.onGetFormFields = onGetFormFields;
        if (formType != null) {
            formTypes.add(formType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.select_task_type_name)));
        List<String> titles = new ArrayList<>();
        for (FormType formType : formTypes) {
            titles.add(formType.getTitle());
        }
        if (titles.isEmpty()) {
            TextView tv_message = (TextView) findViewById(R.id.tv_message);
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(Utils.getLocaleValue(getContext(), getContext().getString(R.string.no_data_found)));
        }
        ListView lv_items = (ListView) findViewById(R.id.lv_items);
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                onGetFormFields.getTaskType(formTypes.get(index));
                dismiss();
            }
        });
    }
}
