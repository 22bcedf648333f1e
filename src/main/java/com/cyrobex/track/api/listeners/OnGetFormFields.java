/*
 * Receives a form's picked values one at a time: a place, a task type, and the asset to assign.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.Place;

public interface OnGetFormFields {
    void getPlace(Place place);

    void getTaskType(FormType formType);

    void getToAssign(Asset asset);
}
