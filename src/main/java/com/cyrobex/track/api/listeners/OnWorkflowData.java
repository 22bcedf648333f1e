/*
 * Receives a workflow search object built by the caller.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.WorkflowSearch;

public interface OnWorkflowData {
    void getWorkFlow(WorkflowSearch workflowSearch);
}
