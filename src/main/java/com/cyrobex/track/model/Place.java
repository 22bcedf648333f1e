package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved place. task marks a place that belongs to a task; lat/lng are null for a place built
 * from an id only.
 */
public class Place {
    private String id;
    private String title;
    private String address;
    private Double lat;
    private Double lng;
    private boolean task;
    private List<TagList> tags = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public boolean isTask() {
        return task;
    }

    public List<TagList> getTags() {
        return tags;
    }
}
