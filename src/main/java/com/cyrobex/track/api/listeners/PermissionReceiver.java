/*
 * Called with the request code once a permission is received.
 */
package com.cyrobex.track.api.listeners;

public interface PermissionReceiver {
    void onPermissionReceived(int requestCode);
}
