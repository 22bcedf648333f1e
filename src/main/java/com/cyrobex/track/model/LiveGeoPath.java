/*
 * A path point whose boxed lat and lng may be null.
 */
package com.cyrobex.track.model;

public class LiveGeoPath {
    private Double lat;
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
