/*
 * Names one report by key and name and holds its sub-types, each of which carries its own filters.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ReportConfig {
    private String key;
    private String name;
    private List<ReportSubType> subType = new ArrayList<>();

    public ReportConfig(String key, String name, List<ReportSubType> subType) {
        this.key = key;
        this.name = name;
        // Replaces the default empty list with the caller's list, so passing null makes getSubType
        // return null.
        this.subType = subType;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<ReportSubType> getSubType() {
        return subType;
    }
}
