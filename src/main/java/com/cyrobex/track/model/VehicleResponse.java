package com.cyrobex.track.model;

/**
 * A vehicle a document can be attached to.
 */
public class VehicleResponse {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
