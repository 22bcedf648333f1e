package com.cyrobex.track.model;

/**
 * The box around a searched address, by its north-east and south-west corners.
 */
public class Bounds {
    private GeoLatLng northeast;
    private GeoLatLng southwest;

    public GeoLatLng getNortheast() {
        return northeast;
    }

    public GeoLatLng getSouthwest() {
        return southwest;
    }
}
