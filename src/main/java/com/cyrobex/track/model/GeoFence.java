package com.cyrobex.track.model;

/**
 * One address search match; bound may be null.
 */
public class GeoFence {
    private GeoData geoData;
    private Bounds bound;

    public GeoData getGeoData() {
        return geoData;
    }

    public Bounds getBound() {
        return bound;
    }
}
