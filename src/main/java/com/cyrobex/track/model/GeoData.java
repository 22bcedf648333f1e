/*
 * Coordinates with an address. The constructor sets lat, lng and address, while placeTitle has no
 * setter and stays null for objects built with it.
 */
package com.cyrobex.track.model;

public class GeoData {
    private double lat;
    private double lng;
    private String address;
    private String placeTitle;

    public GeoData(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }
}
