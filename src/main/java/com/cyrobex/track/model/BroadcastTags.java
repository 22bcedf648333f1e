package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag a filter can test; data holds the choices of a list tag.
 */
public class BroadcastTags {
    private String id;
    private String name;
    private String type;
    private List<String> data = new ArrayList<>();

    public BroadcastTags(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<String> getData() {
        return data;
    }
}
