/*
 * Picks a workflow by specializing CollectionPickDialog, overriding the three hooks the base
 * declares. The base receives the attach_workflow string, the "workflow/list" key and the given
 * search object. row builds a WorkflowSearch holding only an id and a title. title supplies its
 * label, and picked forwards the chosen workflow to the OnWorkflowData listener.
 */
package com.cyrobex.track.dialog;

import android.content.Context;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnWorkflowData;
import com.cyrobex.track.model.WorkflowSearch;

/**
 * Pick list of the account's workflows, from the workflow collection's address. The tapped workflow
 * goes back through getWorkFlow.
 */
public class WorkflowSearchDialog extends CollectionPickDialog<WorkflowSearch> {
    private OnWorkflowData onWorkflowData;

    public WorkflowSearchDialog(Context context, WorkflowSearch workflowSearch, OnWorkflowData onWorkflowData) {
        super(context, R.string.attach_workflow, "workflow/list", null, workflowSearch);
        this.onWorkflowData = onWorkflowData;
    }

    @Override
    protected WorkflowSearch row(String id, String title) {
        WorkflowSearch workflow = new WorkflowSearch();
        workflow.setId(id);
        workflow.setTitle(title);
        return workflow;
    }

    @Override
    protected String title(WorkflowSearch workflow) {
        return workflow.getTitle();
    }

    @Override
    protected void picked(WorkflowSearch workflow) {
        onWorkflowData.getWorkFlow(workflow);
    }
}
