/*
 * A date-range label with a selected flag; the label has no setter, so only the selection can
 * change.
 */
package com.cyrobex.track.model;

public class EmpDateRange {
    private String dateRange;
    private boolean selected;

    public String getDateRange() {
        return dateRange;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
