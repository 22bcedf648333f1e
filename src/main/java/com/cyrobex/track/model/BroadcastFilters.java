/*
 * Plain holder: the constructor sets only type, and tags and operations start as empty lists.
 * There are no setters, so callers fill these lists through the references the getters return.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter type with the tags and operations it offers.
 */
public class BroadcastFilters {
    private String type;
    private List<BroadcastTags> tags = new ArrayList<>();
    private List<KeyValue> operations = new ArrayList<>();

    public BroadcastFilters(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<BroadcastTags> getTags() {
        return tags;
    }

    public List<KeyValue> getOperations() {
        return operations;
    }
}
