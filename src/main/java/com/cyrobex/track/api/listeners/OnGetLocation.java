/*
 * Callback that delivers a resolved location as a GeoData object.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.GeoData;

public interface OnGetLocation {
    void getLocationAddress(GeoData geoData);
}
