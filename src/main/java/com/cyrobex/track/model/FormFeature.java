/*
 * A key and value pair with a selected flag; key and value are read-only, and only the selection
 * can be changed.
 */
package com.cyrobex.track.model;

public class FormFeature {
    private String key;
    private String value;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
