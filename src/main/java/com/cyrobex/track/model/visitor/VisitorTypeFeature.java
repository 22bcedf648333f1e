package com.cyrobex.track.model.visitor;

/**
 * A switch offered for visitor types: key, label (value) and an optional help text.
 */
public class VisitorTypeFeature {
    private String key;
    private String value;
    private String hint;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getHint() {
        return hint;
    }
}
