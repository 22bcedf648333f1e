/*
 * Immutable point set entirely by the constructor. lat and lng are boxed Doubles, so a point can
 * be built without coordinates, and readers must check them for null.
 */
package com.cyrobex.track.model;

/**
 * A point to show on the map dialog, with its address and title.
 */
public class MapModel {
    private Double lat;
    private Double lng;
    private String address;
    private String title;
    /**
     * type is a free string; nothing here limits its values.
     */
    private String type;

    public MapModel(Double lat, Double lng, String address, String title, String type) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.title = title;
        this.type = type;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
