/*
 * Immutable option of an Interval, pairing an int key with a string value.
 */
package com.cyrobex.track.model;

public class IntervalRange {
    private int key;
    private String value;

    public IntervalRange(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
