/*
 * Builds the body for creating a visitor type or changing it: its title, icon and status, its
 * feature switches by key, its companies, and two lists of reasons.
 */
package com.cyrobex.track.request.visitor;

import com.cyrobex.track.model.visitor.CreateCompany;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lists and the feature map start empty because the dialog adds to them directly; a status
 * change sets them to null so that only the status is sent.
 */
public class VisitorTypeRequest {
    private String title;
    private String icon;
    private String status;
    /**
     * The LinkedHashMap keeps feature keys in the order they are first put. Putting a key again
     * replaces its value but keeps its first position.
     */
    private Map<String, Boolean> feature = new LinkedHashMap<>();
    private List<CreateCompany> companies = new ArrayList<>();
    private List<String> reasons = new ArrayList<>();
    private List<String> reasonsO = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, Boolean> getFeature() {
        return feature;
    }

    /**
     * After setFeature(null), and likewise after any list setter is given null, the getter returns
     * null and any further put or add throws a NullPointerException.
     */
    public void setFeature(Map<String, Boolean> feature) {
        this.feature = feature;
    }

    public List<CreateCompany> getCompanies() {
        return companies;
    }

    public void setCompanies(List<CreateCompany> companies) {
        this.companies = companies;
    }

    public List<String> getReasons() {
        return reasons;
    }

    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
    }

    public List<String> getReasonsO() {
        return reasonsO;
    }

    public void setReasonsO(List<String> reasonsO) {
        this.reasonsO = reasonsO;
    }
}
