package com.cyrobex.track.dialog;

import android.content.Context;

import com.cyrobex.track.R;

/**
 * Tasks of a place: their titles, from the task collection's address narrowed to the place.
 */
public class PlaceTaskListDialog extends CollectionPickDialog<String> {

    public PlaceTaskListDialog(Context context, String placeId) {
        super(context, R.string.dlg_place_tasks, "emp/task/list?placeId=" + placeId, null, null);
    }

    @Override
    protected String row(String id, String title) {
        return title;
    }

    @Override
    protected String title(String task) {
        return task;
    }

    @Override
    protected void picked(String task) {
    }
}
