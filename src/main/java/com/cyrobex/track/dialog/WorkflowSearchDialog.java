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
import com.cyrobex.track.api.listeners.OnWorkflowData;
import com.cyrobex.track.model.WorkflowSearch;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list of workflows. No call in the first commit lists workflows, so the choices are the
 * workflow handed in. The tapped workflow goes back through getWorkFlow.
 */
public class WorkflowSearchDialog extends Dialog {
    private OnWorkflowData onWorkflowData;
    private List<WorkflowSearch> workflows = new ArrayList<>();

    public WorkflowSearchDialog(Context context, WorkflowSearch workflowSearch, OnWorkflowData onWorkflowData) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.onWorkflowData = onWorkflowData;
        if (workflowSearch != null) {
            workflows.add(workflowSearch);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.attach_workflow)));
        List<String> titles = new ArrayList<>();
        for (WorkflowSearch workflow : workflows) {
            titles.add(workflow.getTitle());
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
                onWorkflowData.getWorkFlow(workflows.get(index));
                dismiss();
            }
        });
    }
}
