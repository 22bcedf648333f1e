/*
 * Two-way answer to a yes/no question: onYes or onNo.
 */
package com.cyrobex.track.api.callbacks;

public interface ConfirmDialogCallBack {
    void onYes();

    void onNo();
}
