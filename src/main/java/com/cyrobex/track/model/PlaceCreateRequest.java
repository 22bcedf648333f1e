/*
 * Write-only request for a place: the id, title, coordinates and a string map of tags are each set
 * before sending.
 */
package com.cyrobex.track.model;

import java.util.Map;

public class PlaceCreateRequest {
    private String id;
    private String title;
    /**
     * These are primitive doubles, so coordinates that are never set read 0.0 rather than null.
     */
    private double lat;
    private double lng;
    private Map<String, String> tags;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }
}
