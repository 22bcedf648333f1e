/*
 * Holds one form field's description (title, type, order, id, choices, text limit, start and end,
 * date range, location) together with its current value or values. The constructor and setters
 * cover only some of these properties, so the rest keep their defaults unless they are filled by
 * some other means.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class AddFormField {
    private boolean o;
    private String title;
    private String type;
    private String value;
    /**
     * option and options are two separate lists, and the constructor fills only options. Both
     * start empty, so their getters return a non-null list unless a null is passed in.
     */
    private List<String> option = new ArrayList<>();
    private int order;
    private String id;
    private List<String> values = new ArrayList<>();
    private List<String> options = new ArrayList<>();
    private String dUri;
    /**
     * Boxed, so it may be null; unboxing a null into a long throws NullPointerException.
     */
    private Long textLimit;
    private String start;
    private String end;
    private GeoData geoData;
    private FormDateRange range;

    public AddFormField() {
    }

    public AddFormField(boolean o, String title, String type, List<String> options, Long textLimit, String start, String end) {
        this.o = o;
        this.title = title;
        this.type = type;
        // Stores the caller's list reference, so later changes to that list show through
        // getOptions.
        this.options = options;
        this.textLimit = textLimit;
        this.start = start;
        this.end = end;
    }

    public FormDateRange getRange() {
        return range;
    }

    public List<String> getValues() {
        return values;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public GeoData getGeoData() {
        return geoData;
    }

    public Long getTextLimit() {
        return textLimit;
    }

    public void setTextLimit(Long textLimit) {
        this.textLimit = textLimit;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public String getdUri() {
        return dUri;
    }

    public String getValue() {
        return value;
    }

    public int getOrder() {
        return order;
    }

    public String getId() {
        return id;
    }

    public boolean isO() {
        return o;
    }

    public List<String> getOption() {
        return option;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setO(boolean o) {
        this.o = o;
    }

    public void setOption(List<String> option) {
        this.option = option;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
