package com.cyrobex.track.model;

/**
 * A picture answer, sent as JSON: how it was taken (actionType) and the uploaded file's key.
 */
public class MultiplePicture {
    private int actionType;
    private String url;

    public MultiplePicture(int actionType, String url) {
        this.actionType = actionType;
        this.url = url;
    }
}
