package com.cyrobex.track.model;

public class WorkflowSearch {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
