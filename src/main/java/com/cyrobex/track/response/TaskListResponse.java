/*
 * Reply holding TaskList records beside the GenericResponse fields; data starts as an empty list
 * rather than null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.TaskList;

import java.util.ArrayList;
import java.util.List;

public class TaskListResponse extends GenericResponse {
    private List<TaskList> data = new ArrayList<>();

    public List<TaskList> getData() {
        return data;
    }
}
