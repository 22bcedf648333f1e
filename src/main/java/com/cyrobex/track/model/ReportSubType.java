/*
 * One report sub-type: a key, a name and the filters that apply to it.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ReportSubType {
    private String key;
    private String name;
    private List<ReportFilters> filter = new ArrayList<>();

    public List<ReportFilters> getFilter() {
        return filter;
    }

    /**
     * Takes the filter list first, unlike ReportConfig, whose list comes last. The list is stored
     * as given, so a null argument makes getFilter return null.
     */
    public ReportSubType(List<ReportFilters> filter, String key, String name) {
        this.filter = filter;
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
