package com.cyrobex.track.model;

/**
 * value is the index of the chosen tone for the setting named by key.
 */
public class Ringtone {
    private String key;
    private int value;

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
