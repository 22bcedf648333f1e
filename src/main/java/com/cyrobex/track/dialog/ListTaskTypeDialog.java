package com.cyrobex.track.dialog;

import android.content.Context;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.model.FormType;

/**
 * Pick list of form types of one category ("TASK", "SERVICE") and status ("PUBLISHED"): the forms
 * of that category, from the address the form list screen (EmpFormListFragment) reads. The tapped
 * type goes back through getTaskType.
 */
public class ListTaskTypeDialog extends CollectionPickDialog<FormType> {
    private OnGetFormFields onGetFormFields;

    public ListTaskTypeDialog(Context context, OnGetFormFields onGetFormFields, FormType formType, String category,
                              String status) {
        super(context, R.string.select_task_type_name, "emp/form/list", category, formType);
        this.onGetFormFields = onGetFormFields;
    }

    @Override
    protected FormType row(String id, String title) {
        FormType formType = new FormType();
        formType.setId(id);
        formType.setTitle(title);
        return formType;
    }

    @Override
    protected String title(FormType formType) {
        return formType.getTitle();
    }

    @Override
    protected void picked(FormType formType) {
        onGetFormFields.getTaskType(formType);
    }
}
