package com.cyrobex.track.model;

/**
 * A tab of the leave settings: name is its label, value the kind and query the list's filter.
 */
public class LeaveHolidayFilter {
    private String name;
    private String value;
    private String query;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getQuery() {
        return query;
    }

    public boolean isSelected() {
        return selected;
    }
}
