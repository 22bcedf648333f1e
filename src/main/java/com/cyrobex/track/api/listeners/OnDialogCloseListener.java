/*
 * Reports a dialog closing, with two string values and an index.
 */
package com.cyrobex.track.api.listeners;

public interface OnDialogCloseListener {
    void onClose(String value, String value2, int index);
}
