package com.cyrobex.track.model;

import java.util.List;

/**
 * One filter condition while it is being edited: the tag, the operation key and the values.
 */
public class WorkFlowAuthentication {
    private String tagId;
    private String operation;
    private List<String> values;

    public WorkFlowAuthentication(String tagId, String operation, List<String> values) {
        this.tagId = tagId;
        this.operation = operation;
        this.values = values;
    }

    public String getTagId() {
        return tagId;
    }

    public String getOperation() {
        return operation;
    }

    public List<String> getValues() {
        return values;
    }
}
