package com.cyrobex.track.model.visitor;

/**
 * An action button: key is the status it sets, value its label.
 */
public class VisitorAction {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
