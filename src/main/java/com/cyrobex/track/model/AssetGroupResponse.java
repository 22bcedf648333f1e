/*
 * Holds an asset group as an id and title, plus a selection flag that list screens toggle through
 * the only setter.
 */
package com.cyrobex.track.model;

public class AssetGroupResponse {
    private String id;
    private String title;
    private boolean selection;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelection() {
        return selection;
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
    }
}
