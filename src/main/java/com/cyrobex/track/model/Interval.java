/*
 * The constructor sets only key and value; range starts as an empty list, and callers add
 * IntervalRange entries through the list that getRange returns.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A task repeat frequency and the intervals it offers.
 */
public class Interval {
    private String key;
    private String value;
    private List<IntervalRange> range = new ArrayList<>();

    public Interval(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public List<IntervalRange> getRange() {
        return range;
    }
}
