/*
 * Immutable latitude and longitude pair, used for the corners of Bounds; neither value is
 * range-checked.
 */
package com.cyrobex.track.model;

public class GeoLatLng {
    private double lat;
    private double lng;

    public GeoLatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
