/*
 * Holds one alert entry: title, number, type, asset type, raw and friendly dates, detail text and
 * location, with getters for each.
 */
package com.cyrobex.track.model;

public class Alert {
    private String title;
    private String number;
    private String type;
    private String assetType;
    private String date;
    private String friendlyDate;
    private String detail;
    /**
     * The only field with a setter, so it can be toggled after the object is built; it starts
     * false.
     */
    private boolean isVisible;
    private GeoData geoData;

    public GeoData getGeoData() {
        return geoData;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getDetail() {
        return detail;
    }
}
