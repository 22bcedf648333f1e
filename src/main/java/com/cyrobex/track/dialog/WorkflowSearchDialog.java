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
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnWorkflowData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.WorkflowSearch;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list of workflows. The choices are the account's workflows, from the list call at the
 * workflow collection's address; the workflow handed in stays the choice until they arrive. The
 * tapped workflow goes back through getWorkFlow.
 */
public class WorkflowSearchDialog extends Dialog implements APICallBack {
    private OnWorkflowData onWorkflowData;
    private List<WorkflowSearch> workflows = new ArrayList<>();
    private TrackOlapActivity activity;
    private ListView lv_items;

    public WorkflowSearchDialog(Context context, WorkflowSearch workflowSearch, OnWorkflowData onWorkflowData) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.onWorkflowData = onWorkflowData;
        this.activity = (TrackOlapActivity) context;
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
        lv_items = (ListView) findViewById(R.id.lv_items);
        showWorkflows(null);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                onWorkflowData.getWorkFlow(workflows.get(index));
                dismiss();
            }
        });
        process(0);
    }

    private void showWorkflows(String message) {
        List<String> titles = new ArrayList<>();
        for (WorkflowSearch workflow : workflows) {
            titles.add(workflow.getTitle());
        }
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
        tv_message.setText(Utils.isNotEmpty(message) ? message
                : Utils.getLocaleValue(getContext(), getContext().getString(R.string.no_data_found)));
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void process(int type) {
        ApiURL url = ((TrackApplication) getContext().getApplicationContext()).getConfig().getUrls().get("workflow/list");
        if (url == null) {
            JsonObject path = new JsonObject();
            path.addProperty("url", "workflow/list");
            url = new Gson().fromJson(path, ApiURL.class);
        }
        TrackAPIManager.getInstance().placeList(this, url, ((TrackApplication) getContext().getApplicationContext()).getUser_2(),
                0, 100, false, null, type);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        if (isShowing() && Utils.handleResponse(this, error, response, activity, type)) {
            workflows.clear();
            for (Place place : ((PlacesResponse) response).getData()) {
                WorkflowSearch workflow = new WorkflowSearch();
                workflow.setId(place.getId());
                workflow.setTitle(place.getTitle());
                workflows.add(workflow);
            }
            showWorkflows(response.getEd());
        }
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return isShowing();
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onLogOut(int type) {
    }
}
