/*
 * Receives the id and title of the picked vehicle.
 */
package com.cyrobex.track.api.listeners;

public interface OnVehicleSelectedListener {
    void onVehicleSelect(String id, String title);
}
