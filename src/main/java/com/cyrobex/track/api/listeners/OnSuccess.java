/*
 * Signals that an operation finished successfully, carrying no data.
 */
package com.cyrobex.track.api.listeners;

public interface OnSuccess {
    void success();
}
