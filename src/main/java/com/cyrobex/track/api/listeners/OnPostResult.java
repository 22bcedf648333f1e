/*
 * Delivers a single result string back to the caller.
 */
package com.cyrobex.track.api.listeners;

public interface OnPostResult {
    void sendResult(String result);
}
