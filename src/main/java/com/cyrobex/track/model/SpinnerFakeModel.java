package com.cyrobex.track.model;

/**
 * A spinner row built from a config map entry: key is the map key, value its label.
 */
public class SpinnerFakeModel {
    private String key;
    private String value;

    public SpinnerFakeModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
