/*
 * Holds a task's details with its form fields. details stays null until it is filled, while data
 * starts empty.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.TaskList;

import java.util.ArrayList;
import java.util.List;

public class EmpTaskDetailResponse extends GenericResponse {
    private TaskList details;
    private List<AddFormField> data = new ArrayList<>();

    public TaskList getDetails() {
        return details;
    }

    public List<AddFormField> getData() {
        return data;
    }
}
