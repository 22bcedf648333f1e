package com.cyrobex.track.fragment.employee;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.TaskList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TaskListResponse;

import java.util.List;

/**
 * The tasks, as titles; a row opens CreateTaskDialog on that task. The task call without a task
 * id answers all the tasks, in one page.
 */
public class EmpTaskFragment extends GenericListFragment<TaskList> implements OnDateFilter {

    @Override
    protected String urlKey() {
        return null;
    }

    @Override
    protected void load(int pn) {
        TrackAPIManager.getInstance().empTaskGet(this, d.getCurrentUser(), null, 0);
    }

    @Override
    protected List<TaskList> page(GenericResponse response) {
        return ((TaskListResponse) response).getData();
    }

    @Override
    protected boolean hasMore(GenericResponse response) {
        return false;
    }

    @Override
    protected String title(TaskList row) {
        return row.getTitle();
    }

    @Override
    protected void open(TaskList row) {
        e.showTaskDetail(row.getId());
    }

    /**
     * The task call takes no search: the filter reloads the list.
     */
    public void showTaskFormFilterDialog() {
        refresh();
    }

    public void refreshView() {
        refresh();
    }
}
