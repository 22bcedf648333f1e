/*
 * Callback that hands a list of selected form values to a listener.
 */
package com.cyrobex.track.api.listeners;

import java.util.List;

public interface OnFomMulData {
    void getMulSelectedData(List<String> formData);
}
