/*
 * Every member has only a getter. options and values default to empty lists rather than null.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One filled-in form field as shown read-only: type decides how value is drawn.
 */
public class FormDetails {
    private String type;
    private String title;
    private String value;
    private String dUri;
    private List<String> options = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    /**
     * range and textLimit stay null unless supplied, so readers must check them before use;
     * textLimit is a boxed Long.
     */
    private FormDateRange range;
    private Long textLimit;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getdUri() {
        return dUri;
    }

    public List<String> getOptions() {
        return options;
    }

    public List<String> getValues() {
        return values;
    }

    public FormDateRange getRange() {
        return range;
    }

    public Long getTextLimit() {
        return textLimit;
    }
}
