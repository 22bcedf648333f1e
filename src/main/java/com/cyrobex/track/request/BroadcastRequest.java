/*
 * Builds the body for saving a broadcast: its text fields, picture, status and audience filter
 * list. It is filled only through setters, so any string never set stays null and rThumb stays
 * false.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.BroadcastFilter;

import java.util.List;

/**
 * rThumb asks the server to remove the current picture.
 */
public class BroadcastRequest {
    private String title;
    private String desc;
    private String type;
    private String thumb;
    private String status;
    private boolean rThumb;
    /**
     * Stored by reference, not copied, so changes made to the list after setFilter are part of
     * this request.
     */
    private List<BroadcastFilter> filter;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setrThumb(boolean rThumb) {
        this.rThumb = rThumb;
    }

    public void setFilter(List<BroadcastFilter> filter) {
        this.filter = filter;
    }
}
