package com.cyrobex.track.model;

import java.util.List;

/**
 * A saved filter condition: the tag, the values and the operation key.
 */
public class BroadcastFilter {
    private String tagId;
    private List<String> values;
    private String operation;

    public BroadcastFilter(String tagId, List<String> values, String operation) {
        this.tagId = tagId;
        this.values = values;
        this.operation = operation;
    }

    public String getTagId() {
        return tagId;
    }

    public List<String> getValues() {
        return values;
    }

    public String getOperation() {
        return operation;
    }
}
