/*
 * Copies latitude and longitude out of a Google Maps LatLng into plain doubles; a null LatLng
 * throws NullPointerException.
 */
package com.cyrobex.track.model;

import com.google.android.gms.maps.model.LatLng;

public class MapCoordinate {
    private double lat;
    private double lng;

    public MapCoordinate(LatLng latLng) {
        this.lat = latLng.latitude;
        this.lng = latLng.longitude;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
