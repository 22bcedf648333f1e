package com.cyrobex.track.model;

/**
 * A circular geofence: centre and radius in metres.
 */
public class GeoTargetCircle {
    private MapCoordinate center;
    private int radius;

    public GeoTargetCircle(MapCoordinate center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    public MapCoordinate getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }
}
