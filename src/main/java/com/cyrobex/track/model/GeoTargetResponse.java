/*
 * Mutable pair of a type string and a circle; the circle is a GeoTargetCircle with a centre and a
 * radius in metres.
 */
package com.cyrobex.track.model;

public class GeoTargetResponse {
    private String type;
    private GeoTargetCircle circle;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GeoTargetCircle getCircle() {
        return circle;
    }

    public void setCircle(GeoTargetCircle circle) {
        this.circle = circle;
    }
}
