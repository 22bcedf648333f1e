/*
 * Immutable pair of start and end strings fixed by the constructor; nothing here checks their
 * format or that start comes before end.
 */
package com.cyrobex.track.model;

public class FormDateRange {
    private String start;
    private String end;

    public FormDateRange(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
